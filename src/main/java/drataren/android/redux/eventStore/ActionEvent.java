/*
 * Publishes action lifecycle events on one process-wide stream that any code can subscribe to. The
 * stream is exposed as a read-only Observable, and the static send methods cast it back to its
 * PublishSubject to emit. The shared lock keeps emissions from concurrent threads one at a time,
 * as Rx subjects require. Any Throwable raised while emitting is caught and dropped, so callers
 * never see it.
 */
package drataren.android.redux.eventStore;

import drataren.android.redux.actions.ActionBase;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ActionEvent {
    private static final Object lock = new Object();
    public static final Observable<ActionEvent> actionLifecycle = PublishSubject.create();

    public final ActionBase action;
    public final EventType type;

    public ActionEvent(ActionBase action, EventType type) {
        this.action = action;
        this.type = type;
    }

    public static void sendCompletedEvent(ActionBase action) {
        try {
            synchronized (lock){
                ((PublishSubject<ActionEvent>) actionLifecycle).onNext(new OnCompletedEvent(action));
            }
        } catch (Throwable ex) {
        }
    }

    public static void sendErrorEvent(ActionBase action, Throwable error) {
        try {
            synchronized (lock){
                ((PublishSubject<ActionEvent>) actionLifecycle).onNext(new OnErrorActionEvent(action, error));
            }

        } catch (Throwable ex) {
        }
    }
}
