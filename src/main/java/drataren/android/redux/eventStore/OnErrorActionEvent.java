/*
 * An ActionEvent fixed to ERROR that also carries the failure, emitted by sendErrorEvent.
 */
package drataren.android.redux.eventStore;

import drataren.android.redux.actions.ActionBase;

public class OnErrorActionEvent extends ActionEvent {

    public final Throwable error;
    public OnErrorActionEvent(ActionBase action, Throwable error) {
        super(action, EventType.ERROR);
        this.error = error;
    }
}
