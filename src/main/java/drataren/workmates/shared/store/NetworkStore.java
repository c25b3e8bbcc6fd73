/*
 * Callbacks for stores that react to the network turning off or on.
 */
package drataren.workmates.shared.store;

public interface NetworkStore {
    void onNetworkTurnOff();
    void onNetworkTurnOn();
}
