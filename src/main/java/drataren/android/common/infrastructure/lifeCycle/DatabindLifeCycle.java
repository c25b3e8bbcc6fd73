/*
 * Lifecycle that ties subscriptions to resume and pause. On resume it builds the subscriber array
 * from setupSubscribers once and subscribes each entry. On pause it unsubscribes each entry and
 * saves the stores. On destroy it calls unsubscribeAction on each entry. A null array or null
 * entries are skipped.
 */
package drataren.android.common.infrastructure.lifeCycle;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.stores.StoreFactory;

import rx.functions.Action0;

public abstract class DatabindLifeCycle extends LifeCycleBase {

    private SubscriptionInfo[] _subscriptionInfoList;

    public DatabindLifeCycle() {
        this.addOnResume(new Action0() {
            @Override
            public void call() {
                // Built lazily on first resume; if setupSubscribers returns null it is asked again
                // on the next resume.
                if (_subscriptionInfoList == null)
                    _subscriptionInfoList = setupSubscribers();
                if (_subscriptionInfoList != null) {
                    for (SubscriptionInfo subscription : _subscriptionInfoList) {
                        if (subscription != null)
                            subscription.subscribe();
                    }
                }
            }
        });
        this.addOnPause(new Action0() {
            @Override
            public void call() {
                if (_subscriptionInfoList != null) {
                    for (SubscriptionInfo subscription : _subscriptionInfoList) {
                        if (subscription != null)
                            subscription.unsubscribe();
                    }
                }
                // Runs on every pause, even when there are no subscriptions.
                StoreFactory.save();
            }
        });
        this.addOnDestroy(new Action0() {
            @Override
            public void call() {
                if (_subscriptionInfoList != null) {
                    for (SubscriptionInfo subscription : _subscriptionInfoList) {
                        if (subscription != null)
                            subscription.unsubscribeAction();
                    }
                }
            }
        });
    }

    abstract protected SubscriptionInfo[] setupSubscribers();
}
