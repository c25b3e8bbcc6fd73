/*
 * Holds a single resourceId string, unset until assigned.
 */
package drataren.workmates.social.models.item;

public class ResourceModel {
    public String resourceId;
}
