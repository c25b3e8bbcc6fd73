/*
 * Base async action that pauses on UnknownHostException and completes on every other error,
 * whatever the retry count.
 */
package drataren.workmates.shared.store;

import java.net.UnknownHostException;

import drataren.android.redux.actions.AsyncActionBase;

public abstract class OnlineRetryAction<S, R> extends AsyncActionBase<S, R> {
    @Override
    protected ErrorDecision onError(Throwable error, int numberRetry) {
        boolean isOnlineRetry = error instanceof UnknownHostException;
        if (isOnlineRetry) {
            return ErrorDecision.PAUSE;
        } else {
            return ErrorDecision.COMPLETE;
        }
    }
}
