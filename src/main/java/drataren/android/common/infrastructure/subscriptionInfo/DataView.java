/*
 * Adds actions on top of the data-source subscription. On subscribe it starts the action returned
 * by onSyncData, and startAction runs any action while watching the shared action event stream for
 * its outcome. The outcome is delivered on the main thread, first to an optional per-call callback
 * and then to the onActionExecuted hook. Subscriptions from action.start() and from the outcome
 * watches are kept in two separate lists; unsubscribe releases the first and unsubscribeAction
 * releases the second.
 */
package drataren.android.common.infrastructure.subscriptionInfo;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.eventStore.EventType;
import drataren.android.redux.eventStore.OnErrorActionEvent;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;

public abstract class DataView<T> extends SubscriptionInfo<T> {
    /**
     * Holds the subscriptions returned by action.start(); unsubscribe cancels and clears them.
     */
    private final List<Subscription> _subscriptions = new ArrayList<>();
    /**
     * Holds the outcome watches created in startAction; only unsubscribeAction cancels them, and
     * unsubscribe leaves them running.
     */
    private final List<Subscription> _subscriptionActions = new ArrayList<>();

    @Override
    public void subscribe() {
        super.subscribe();
        // A null from onSyncData means there is nothing to sync, so no action is started.
        ActionBase action = onSyncData();
        if (action != null) {
            startAction(action);
        }
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();

        for (Subscription subscription : _subscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        _subscriptions.clear();
    }

    @Override
    public void unsubscribeAction() {
        super.unsubscribeAction();
        for (Subscription subscription : _subscriptionActions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        _subscriptionActions.clear();
    }

    /**
     * Returns the action that loads data on each subscribe, or null for none.
     */
    protected abstract ActionBase onSyncData();

    protected void startAction(ActionBase action) {
        startAction(action, null);
    }

    /**
     * Ignores a null action, so callers can pass on a hook's null result. Events are matched with
     * action.equals, and first() ends the watch after the first event for this action; only a
     * COMPLETED or an ERROR event leads to callbacks.
     */
    protected void startAction(final ActionBase action, final Action2<Boolean, Throwable> onExecuted) {
        if (action == null) return;

        // Watches the action event stream for this action. The watch is subscribed before the
        // action starts, so a fast result is not missed, and is delivered on the main thread.
        final Subscription subscription = ActionEvent.actionLifecycle
                .filter(new Func1<ActionEvent, Boolean>() {
                    @Override
                    public Boolean call(ActionEvent actionEvent) {
                        return actionEvent.action.equals(action);
                    }
                })
                .first()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ActionEvent>() {
                    @Override
                    public void call(ActionEvent actionEvent) {
                        // In both the success and the error case, the per-call callback runs
                        // before the onActionExecuted hook.
                        if (actionEvent.type == EventType.COMPLETED) {
                            if (onExecuted != null) {
                                onExecuted.call(true, null);
                            }
                            onActionExecuted(actionEvent.action, null);
                        } else if (actionEvent.type == EventType.ERROR) {
                            // An ERROR event is cast to OnErrorActionEvent to read the failure it
                            // carries.
                            Throwable error = ((OnErrorActionEvent) actionEvent).error;
                            if (onExecuted != null) {
                                onExecuted.call(false, error);
                            }
                            onActionExecuted(actionEvent.action, error);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        _subscriptionActions.add(subscription);
        _subscriptions.add(action.start());
    }

    /**
     * Hook called on the main thread after each watched action completes or fails; error is null
     * on success.
     */
    protected void onActionExecuted(ActionBase action, Throwable error) {

    }

    /**
     * The return type is inferred from the call site, so callers need no cast.
     */
    protected static <V extends View> V findViewById(View view, int resId) {
        return view.findViewById(resId);
    }

    public void startExternalAction(ActionBase action) {
        startAction(action);
    }

    public void startExternalAction(ActionBase action, Action2<Boolean, Throwable> onExecuted) {
        startAction(action, onExecuted);
    }
}
