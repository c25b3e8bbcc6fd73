/*
 * Serializable flags saying whether comments may be created, replied to or deleted.
 */
package drataren.workmates.social.models.api;

import java.io.Serializable;

public class CommentPermission implements Serializable {
    public boolean canCreate;
    public boolean canReply;
    public boolean canDelete;
}
