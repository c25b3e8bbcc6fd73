/*
 * Declares a single dispose hook for objects that can be released.
 */
package drataren.workmates.shared.business;

public interface Disposable {

    void dispose();
}
