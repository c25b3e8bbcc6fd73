/*
 * Drives the paged comment list for one post on top of PagingDataView. The data source comes from
 * SocialCommentUISource and is scoped by post only, or by group and post when a group id exists.
 * It supplies the actions for the initial sync, the next page and the previous page, each anchored
 * on an item already shown. Only comments flagged as already in cache reach the adapter.
 */
package drataren.workmates.social.comment.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.helper.StringHelper;
import drataren.workmates.kotlin.channel.action.SyncMyChannelAction;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.social.comment.store.SocialCommentUISource;
import drataren.workmates.social.comment.store.actions.SyncCommentListAction;
import drataren.workmates.social.comment.store.actions.SyncNextCommentAction;
import drataren.workmates.social.comment.store.actions.SyncPreviousCommentAction;
import drataren.workmates.social.models.SocialCommentUIModel;
import drataren.workmates.social.timeline.ui.list.viewHolder.SocialItemViewHolder;

import rx.Observable;

public class CommentListView extends PagingDataView<SocialCommentUIModel> {
    /**
     * Passed as the page argument of the initial sync and the next-page actions.
     */
    private final int PAGE_SIZE = 10;
    protected boolean isSync;
    protected String groupId;

    protected String socialId;
    protected SocialCommentUISource commentUISource;

    public CommentListView(boolean isSync, String groupId, String socialId, RecyclerView mRecyclerView, CommentListAdapter adapter) {
        super(mRecyclerView, adapter);
        this.isSync = isSync;
        this.groupId = groupId;
        this.socialId = socialId;
        this.commentUISource = new SocialCommentUISource();
    }

    public void setHeaderViewHolder(SocialItemViewHolder headerViewHolder) {
        _getAdapter().setHeaderViewHolder(headerViewHolder);
    }

    public void bindSocialItem(boolean isSync, String groupId, String postId) {
        this.isSync = isSync;
        this.groupId = groupId;
        this.socialId = postId;
    }

    public void notifyHeaderItem() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected ActionBase onNextAction() {
        SocialCommentUIModel lastItem = _getAdapter().getLastItem();
        // No next action when the list is empty or the last comment has no id yet.
        return lastItem != null && !StringHelper.isEmpty(lastItem.comment.getId()) ?
                new SyncNextCommentAction(groupId, socialId, lastItem.comment.getId(), PAGE_SIZE) : null;
    }

    @Override
    protected ActionBase onPreviousAction() {
        NetworkMessageHelper.isShowOffline();
        SocialCommentUIModel lastItem = _getAdapter().getLastItem();
        String anchorId = lastItem != null ? lastItem.comment.getId() : null;
        // A previous action is always returned, with a null anchor when the list is empty, and -1
        // as its page.
        return new SyncPreviousCommentAction(groupId, socialId, anchorId, -1);
    }


    @Override
    protected ActionBase onSyncData() {
        // A non-empty group id also starts a channel sync, even when isSync is false.
        if (!StringHelper.isEmpty(this.groupId)) {
            new SyncMyChannelAction(true, false).start();
        }

        SocialCommentUIModel firstItem = _getAdapter().getFirstItem();
        String anchorId = firstItem != null ? firstItem.comment.getId() : null;
        // The sync is anchored on the first item. Without isSync, no comment sync action is
        // returned.
        return isSync ? new SyncCommentListAction(groupId, socialId, anchorId, PAGE_SIZE, true, false) : null;
    }

    @Override
    protected Observable<Collection<SocialCommentUIModel>> createDataSource() {
        // An empty group id selects the post-only data source.
        if (StringHelper.isEmpty(this.groupId)) {
            return commentUISource.dataSource(socialId);
        }
        return commentUISource.dataSource(groupId, socialId);
    }

    @Override
    protected void onDataChanging(Collection<SocialCommentUIModel> data) {
        List<SocialCommentUIModel> filteredData = new ArrayList<>(data.size());

        // Comments whose isAlreadyInCache flag is false are dropped before the base class sees the
        // data.
        for (SocialCommentUIModel uiModel : data) {
            if (uiModel.comment.isAlreadyInCache) {
                filteredData.add(uiModel);
            }
        }
        super.onDataChanging(filteredData);
    }

    private CommentListAdapter _getAdapter() {
        // The cast relies on the adapter passed to the constructor, which is always a
        // CommentListAdapter.
        return (CommentListAdapter) adapter;
    }
}
