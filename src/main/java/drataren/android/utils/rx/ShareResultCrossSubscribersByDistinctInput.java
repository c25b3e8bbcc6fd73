package drataren.android.utils.rx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribers that ask with the same input while a run for it is going share that run: the source
 * is subscribed once, on the executor, and its first value (or its error, or its end) goes to every
 * subscriber waiting for that input. The next request for the input starts a new run.
 */
public class ShareResultCrossSubscribersByDistinctInput<T> {
    private final Executor _executor;
    private final HashMap<String, List<Subscriber<? super T>>> _waiting = new HashMap<>();

    public ShareResultCrossSubscribersByDistinctInput(Executor executor) {
        _executor = executor;
    }

    public void subscribe(final String input, final Observable<T> source, Subscriber<? super T> subscriber) {
        synchronized (_waiting) {
            List<Subscriber<? super T>> subscribers = _waiting.get(input);
            if (subscribers != null) {
                subscribers.add(subscriber);
                return;
            }
            subscribers = new ArrayList<>();
            subscribers.add(subscriber);
            _waiting.put(input, subscribers);
        }

        _executor.execute(() -> source.subscribe(new Subscriber<T>() {
            @Override
            public void onNext(T value) {
                for (Subscriber<? super T> s : _take(input)) {
                    if (s.isUnsubscribed()) continue;
                    s.onNext(value);
                    s.onCompleted();
                }
                unsubscribe();
            }

            @Override
            public void onCompleted() {
                for (Subscriber<? super T> s : _take(input))
                    if (!s.isUnsubscribed()) s.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                for (Subscriber<? super T> s : _take(input))
                    if (!s.isUnsubscribed()) s.onError(e);
            }
        }));
    }

    private List<Subscriber<? super T>> _take(String input) {
        synchronized (_waiting) {
            List<Subscriber<? super T>> subscribers = _waiting.remove(input);
            return subscribers == null ? new ArrayList<Subscriber<? super T>>() : subscribers;
        }
    }
}
