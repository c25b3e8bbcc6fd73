/*
 * Requests comments after a caller-given anchor, with isNewer and includeAnchorId both false.
 */
package drataren.workmates.social.comment.store.actions;

public class SyncNextCommentAction extends SyncCommentListAction {
    public SyncNextCommentAction( String groupId, String postId, String anchorId, int page) {
        super(groupId, postId, anchorId, page, false, false);
    }
}
