/*
 * Exposes a group id for types tied to a group.
 */
package drataren.workmates.group.model;

public interface IGroupInformation {

    String getGroupId();
}
