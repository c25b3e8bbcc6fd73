/*
 * Subscribes to a data-source Observable that the subclass builds on demand, and passes each
 * emitted value to onDataChanging on the main thread. The source is created on the first subscribe
 * and reused after that, while each subscribe makes a new subscription that unsubscribe cancels.
 */
package drataren.android.common.infrastructure.subscriptionInfo;

import java.util.Date;

import drataren.android.common.Config;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class SubscriptionInfo<T> {

    /**
     * Starts at epoch 0, meaning no data has arrived yet; it is updated in place on each emission.
     */
    protected Date lastDataChanged = new Date(0);
    private Observable<T> _dataSource;
    private Subscription _dataSourceSubscription;

    protected abstract Observable<T> createDataSource();

    public void subscribe() {
        // Does nothing until Config.isInit is set, so a subscribe made too early loads nothing.
        if (!Config.isInit) {
            return;
        }

        if (_dataSource == null) {
            // createDataSource may return null; then no subscription is made, and the next
            // subscribe asks again.
            _dataSource = createDataSource();
        }

        if (_dataSource != null) {
            // The source runs on a new thread for each subscription and values come back on the
            // main thread, so onDataChanging may touch views; an error is only printed and ends
            // the stream.
            _dataSourceSubscription = _dataSource
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<T>() {
                        @Override
                        public void call(T data) {
                            lastDataChanged.setTime(System.currentTimeMillis());
                            onDataChanging(data);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    public void unsubscribe() {
        if (_dataSourceSubscription != null && !_dataSourceSubscription.isUnsubscribed()) {
            _dataSourceSubscription.unsubscribe();
        }
    }

    protected abstract void onDataChanging(T data);

    /**
     * An empty hook that DataView overrides to cancel its action watches.
     */
    public void unsubscribeAction(){

    }
}
