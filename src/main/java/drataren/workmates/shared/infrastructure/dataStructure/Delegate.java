/*
 * A callback that receives the sender and an event argument of type T.
 */
package drataren.workmates.shared.infrastructure.dataStructure;

public interface Delegate<T> {
    void execute(Object sender, T args);
}
