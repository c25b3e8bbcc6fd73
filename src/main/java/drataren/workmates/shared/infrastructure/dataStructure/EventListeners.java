/*
 * Keeps listener sets keyed by an event id. Notifying an id calls every listener in its set with
 * the sender and an optional argument.
 */
package drataren.workmates.shared.infrastructure.dataStructure;

import java.util.HashMap;
import java.util.Map;

public class EventListeners {
    /**
     * A plain HashMap. Each per-id ConcurrentSet drops repeat registrations of an equal listener.
     */
    private Map<String, ConcurrentSet<Delegate>> _listeners;

    public EventListeners() {
        _listeners = new HashMap<>();
    }

    public void addListener(String id, Delegate listener) {
        ConcurrentSet<Delegate> listeners = _listeners.get(id);
        if(listeners == null) {
            // A set is created the first time an id is used. Removing its last listener leaves the
            // empty set in place.
            _listeners.put(id, listeners = new ConcurrentSet<>());
        }
        listeners.add(listener);
    }
    public void removeListener(String id, Delegate listener) {
        ConcurrentSet<Delegate> listeners = _listeners.get(id);
        if(listeners != null) {
            listeners.remove(listener);
        }
    }
    public void notify(String id, Object sender) {
        // Listeners receive null as their argument.
        notify(id, sender, null);
    }
    public void notify(String id, Object sender, Object param) {
        ConcurrentSet<Delegate> listeners = _listeners.get(id);
        if(listeners != null) {
            for (Delegate listener : listeners) {
                listener.execute(sender, param);
            }
        }
    }
    public void clear(){
        _listeners.clear();
    }
}
