/*
 * An ActionEvent fixed to COMPLETED, emitted by sendCompletedEvent.
 */
package drataren.android.redux.eventStore;

import drataren.android.redux.actions.ActionBase;

public class OnCompletedEvent extends ActionEvent {

    public OnCompletedEvent(ActionBase action) {
        super(action, EventType.COMPLETED);
    }
}
