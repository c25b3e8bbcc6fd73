/*
 * Serializable flags for allowed post actions: delete, update, publish or unpublish, and view
 * analytics.
 */
package drataren.workmates.social.models.api;

import java.io.Serializable;

public class PostPermission implements Serializable {
    public boolean canDelete;
    public boolean canUpdate;
    public boolean canPublishOrUnpublish;
    public boolean canViewAnalytic;
}
