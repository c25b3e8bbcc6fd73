/*
 * Declares an empty class with no fields or methods.
 */
package drataren.workmates.group.store;

public class GroupUISource {

}
