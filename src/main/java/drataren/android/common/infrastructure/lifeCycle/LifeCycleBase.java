/*
 * Keeps per-event lists of callbacks for lifecycle, activity-result and permission-result events,
 * and invokes them when the matching notify method is called. The add methods append a listener to
 * a list keyed by an event string. Each notify method looks up that key and calls every listener
 * in the order it was added. Activity-result callbacks that implement ResultCallback and report
 * themselves finished are dropped after each result pass. startActivityForResult builds on this to
 * turn one launch into an Observable that emits the matching result once.
 */
package drataren.android.common.infrastructure.lifeCycle;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import drataren.android.utils.helper.CollectionHelper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action3;

public class LifeCycleBase {
    protected final static String CREATE = "CREATE";
    protected final static String START = "START";
    protected final static String RESUME = "RESUME";
    protected final static String RESULT = "RESULT";
    protected final static String STOP = "STOP";
    protected final static String PAUSE = "PAUSE";
    protected final static String DESTROY = "DESTROY";
    protected final static String DESTROY_VIEW = "DESTROY_VIEW";
    protected final static String REQUEST_PERMISSION = "REQUEST_PERMISSION";


    /**
     * Maps an event name to its listener list. A list is created on the first add for its key, so
     * a missing key means nothing was ever added and the notify call does nothing. Listeners under
     * one key must all have the Action type that the key's notify method casts them to.
     */
    protected final HashMap<String, List> listeners = new HashMap<>();
    /**
     * Holds the last request code handed out by startActivityForResult; it is incremented before
     * use, so the first code is 1.
     */
    private int _activityResultCount;

    public void addOnCreate(Action1<Bundle> listener) {
        addListener(CREATE, listener);
    }

    /**
     * Iterates the live list, so listeners run in the order they were added, and a listener added
     * twice runs twice.
     */
    void notifyOnCreate(Bundle bundle) {
        List listeners = this.listeners.get(CREATE);
        if (listeners != null) {
            for (Object obj : listeners) {
                ((Action1<Bundle>) obj).call(bundle);
            }
        }
    }

    public void addOnStart(Action0 listener) {
        addListener(START, listener);
    }

    void notifyOnStart() {
        notifyLister(START);
    }

    public void addOnResume(Action0 listener) {
        addListener(RESUME, listener);
    }

    void notifyOnResume() {
        notifyLister(RESUME);
    }

    public void addOnActivityResult(Action3<Integer, Integer, Intent> listener) {
        addListener(RESULT, listener);
    }

    /**
     * Every listener sees every result and must check requestCode itself.
     */
    void notifyOnActivityResult(int requestCode, int resultCode, Intent data) {
        List listeners = this.listeners.get(RESULT);
        if (listeners != null) {
            // Iterating a copy lets the callbacks run while the finished ones are collected,
            // without touching the stored list.
            final List list = new ArrayList(listeners);
            List<Action3> removed = new ArrayList();

            for (Object obj : list) {
                Action3 item = ((Action3<Integer, Integer, Intent>) obj);
                item.call(requestCode, resultCode, data);
                if (item instanceof ResultCallback && ((ResultCallback) item).isFinishCallback()) {
                    removed.add(item);
                }
            }
            // Finished ResultCallbacks are removed, and the trimmed copy replaces the stored list,
            // so a one-shot callback fires for at most one matching result.
            list.removeAll(removed);
            this.listeners.put(RESULT, list);
        }
    }

    public void removeOnActivityResult(Object listener) {
        removeListener(RESULT, listener);
    }

    public void addOnPause(Action0 listener) {
        addListener(PAUSE, listener);
    }

    void notifyOnPause() {
        notifyLister(PAUSE);
    }

    public void addOnStop(Action0 listener) {
        addListener(STOP, listener);
    }

    void notifyOnStop() {
        notifyLister(STOP);
    }

    public void addOnDestroy(Action0 listener) {
        addListener(DESTROY, listener);
    }

    void notifyOnDestroy() {
        notifyLister(DESTROY);
    }

    void notifyOnDestroyView() {
        notifyLister(DESTROY_VIEW);
    }

    public void addOnRequestPermissionResult(Action3<Integer, String[], Integer[]> listener) {
        addListener(REQUEST_PERMISSION, listener);
    }

    void notifyOnRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        List listeners = this.listeners.get(REQUEST_PERMISSION);
        if (listeners != null) {
            // Iterates a copy so a listener can remove itself during the call; the int[] grants go
            // through CollectionHelper.toObjects to fit the Integer[] parameter.
            for (Object obj : new ArrayList(listeners)) {
                ((Action3<Integer, String[], Integer[]>) obj).call(requestCode, permissions, CollectionHelper.toObjects(grantResults));
            }
        }
    }

    public void removeOnRequestPermissionResult(Object listener) {
        removeListener(REQUEST_PERMISSION, listener);
    }

    /**
     * Ignores a null listener; the same listener can be added twice and is then called twice.
     */
    protected void addListener(String event, Object listener) {
        if (listener == null) {
            return;
        }
        List listeners = this.listeners.get(event);
        if (listeners == null) {
            listeners = new ArrayList();
            this.listeners.put(event, listeners);
        }
        listeners.add(listener);
    }

    /**
     * Removes one entry equal to the listener, as List.remove does; a null listener or an event
     * with no list is a no-op.
     */
    protected void removeListener(String event, Object listener) {
        if (listener == null) {
            return;
        }
        List listeners = this.listeners.get(event);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Serves the events that carry no arguments: each listener under the event is cast to Action0
     * and called.
     */
    public void notifyLister(String event) {
        final List listeners = this.listeners.get(event);
        if (listeners != null) {
            for (Object obj : listeners) {
                ((Action0) obj).call();
            }
        }
    }

    /**
     * Returns a cold Observable: nothing is registered or launched until it is subscribed, and
     * each subscription gets its own request code. The caller's startActivityForResult action
     * receives the intent, that code and the options, and does the launch.
     */
    public Observable<Instrumentation.ActivityResult> startActivityForResult(Intent intent, Bundle options, Action3<Intent, Integer, Bundle> startActivityForResult) {
        return Observable.create(new Observable.OnSubscribe<Instrumentation.ActivityResult>() {
            Action3<Integer, Integer, Intent> onResult = null;

            @Override
            public void call(Subscriber<? super Instrumentation.ActivityResult> subscriber) {
                // For example, the first subscription gets code 1 and a second one gets 2, so
                // their results are not confused.
                final int code = ++_activityResultCount;

                // The callback is registered before the launch, so a listener is already in place
                // when the result comes back.
                addOnActivityResult(onResult = new ResultCallback<Integer, Integer, Intent>() {
                    protected boolean finishedCallback;

                    @Override
                    public boolean isFinishCallback() {
                        return this.finishedCallback;
                    }

                    @Override
                    public void call(Integer requestCode, Integer resultCode, Intent data) {
                        // Results carrying other codes are ignored. On a match the result is
                        // emitted once, the stream completes, and the finished flag lets
                        // notifyOnActivityResult drop this callback.
                        if (requestCode == code) {
                            finishedCallback = true;
                            subscriber.onNext(new Instrumentation.ActivityResult(resultCode, data));
                            subscriber.onCompleted();
                        }
                    }
                });
                startActivityForResult.call(intent, code, options);
            }
        });
    }
}
