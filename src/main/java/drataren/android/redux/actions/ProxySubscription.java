/*
 * Subscription that records cancellation and forwards it to an inner subscription supplied later.
 * Once cancelled, any inner subscription handed in is unsubscribed immediately.
 */
package drataren.android.redux.actions;

import java.io.Serializable;

import rx.Subscription;

class ProxySubscription implements Subscription, Serializable{
    private boolean _isCancel;
    private Subscription _executingSubscription;
    @Override
    public void unsubscribe() {
        _isCancel = true;
        if(_executingSubscription != null && !_executingSubscription.isUnsubscribed()){
            _executingSubscription.unsubscribe();
        }
    }

    @Override
    public boolean isUnsubscribed() {
        // Checking a cancelled proxy repeats the unsubscribe, so an inner subscription that is
        // still active gets stopped.
        if(_isCancel){
            unsubscribe();
        }
        return _isCancel;
    }

    public void setExecutingSubscription(Subscription subscription) {
        if(_isCancel) {
            subscription.unsubscribe();
        } else {
            _executingSubscription = subscription;
        }
    }
}
