/*
 * Wraps a queued action with an id, a cancellable subscription and the dependency links Dispatcher
 * uses. Equality and hashing use only the id.
 */
package drataren.android.redux.actions;

import java.io.Serializable;
import java.util.HashSet;
import java.util.UUID;

import drataren.android.utils.helper.StringHelper;

import rx.Observable;
import rx.Subscription;

public class ExecutingAction implements Serializable {
    public final ActionBase action;
    public final Subscription subscription = new ProxySubscription();

    protected String id;
    protected boolean hasNextIds;
    protected HashSet<String> previousIds;

    public ExecutingAction(ActionBase action) {
        this.action = action;
    }

    /**
     * An existing id is kept, so restored items keep the ids their dependents refer to.
     */
    public void generateId() {
        if (StringHelper.isEmpty(id)) {
            id = UUID.randomUUID().toString();
        }

    }

    protected <Action1> Observable<Action1> execute() {
        if (subscription.isUnsubscribed()) {
            // An empty observable completes at once, so the dispatcher removes a cancelled item
            // just like a finished one.
            return Observable.empty();
        }
        return action.executor();
    }

    /**
     * Makes this item wait for other: other's id joins this item's pending set, and other is
     * flagged so that its completion triggers a scan. other must already have an id.
     */
    public void after(ExecutingAction other) {
        other.hasNextIds = true;
        if (previousIds == null) {
            previousIds = new HashSet<>();
        }
        previousIds.add(other.id);
    }

    public void cancel(){
        if(!subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
    }

    @Override
    public boolean equals(Object o) {
        ExecutingAction other = o instanceof ExecutingAction ? (ExecutingAction)o : null;
        return other!= null && other.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
