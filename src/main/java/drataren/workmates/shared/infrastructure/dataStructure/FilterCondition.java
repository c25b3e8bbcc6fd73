/*
 * A test that reports whether a given item meets a condition.
 */
package drataren.workmates.shared.infrastructure.dataStructure;

public interface FilterCondition<E> {
    boolean isTrue(E item);
}
