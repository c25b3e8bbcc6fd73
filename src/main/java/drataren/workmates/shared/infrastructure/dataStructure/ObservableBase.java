/*
 * Lets callers add and remove Delegate handlers for change notifications.
 */
package drataren.workmates.shared.infrastructure.dataStructure;

public interface ObservableBase<T> {
    public void addOnChangedListener(Delegate<T> handler);
    public void removeOnChangedListener(Delegate<T> handler);
}
