/*
 * Binds one social feed post to a card view, covering the author header, the announcement banner,
 * an optional embedded shared post, reaction and comment counts, pending-approval controls and a
 * pluggable body holder. The constructor inflates the card and hands its child container to the
 * content holder, onInitialize looks up the views and caches the current user, and onBindData sets
 * visibility and click handlers from the model and from the configuration flags. The setters only
 * store those flags, so they take effect on the next onBindData. The reaction handlers share
 * state: a long press sets startReaction, and the touch listener then tracks and commits the pick.
 * The like click reads the user's own reaction, which the last bind stored in reaction. Subclasses
 * supply the main text and may add header children.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kotlin.Pair;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.android.framework.function.IAction1;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.home.action.DeleteReactHomeAction;
import drataren.workmates.home.action.UpdateReactHomeAction;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.models.api.ApiReaction;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.constants.ReactionType;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.store.actions.DeleteReactAction;
import drataren.workmates.social.timeline.store.actions.UpdateReactAction;
import drataren.workmates.social.timeline.ui.list.PostActionDialog;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.AttachmentContentViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.contentViewHolder.ContentViewHolderBase;
import drataren.workmates.social.timeline.ui.reaction.ReactionDetailsActivity;
import drataren.workmates.social.ui.BundleActivity;
import drataren.workmates.social.ui.SeePostActivity;
import drataren.workmates.social.ui.widget.ReactionView;

import rx.functions.Action0;
import rx.functions.Action1;

public abstract class SocialItemViewHolder<T extends SocialItem> extends RecyclerViewHolder<SocialItemUIModel<T>> {
    /**
     * Optional body renderer; every use except getContentHolder checks it for null first, so a
     * subclass may pass null to show a header-only card.
     */
    protected final ContentViewHolderBase<T> _contentViewHolder;
    protected FrameLayout mainContainer;
    protected TextView txtEdited;
    protected ViewGroup viewHeader;
    protected TextView txtElapsedTime;
    protected View imgOverlayView;
    protected View likeView;
    protected TextView txtDelete;
    protected TextView txtApprove;
    protected View requestView;
    protected ViewGroup sharePostView;
    protected View requestActionView;
    protected View requestPaddingView;
    protected View requestSeparateView;
    protected TextView txtSub;
    protected TextView txtMain;
    protected TextView txtStatus;
    protected View timeView;
    protected TextView txtWaitingApprove;
    protected ImageView imgSub;
    protected ImageView imgMain;
    protected View separateView;
    protected View viewStatusWrapper;
    protected ViewGroup layoutAvatarWrapper;
    protected FrameLayout mainOverlapContainer;
    protected View btnPostAction;
    protected TransformImage imgPostingTo;
    protected ReactionView reactionView;
    protected ViewGroup likeContentView;
    protected ViewGroup commentContentView;
    protected ImageView imgComment;
    protected ViewGroup reactionDetailView;
    protected ViewGroup reactCollectionView;
    protected TextView txtCommentCount;
    protected TextView txtReactCount;
    protected TextView txtReact;
    protected ImageView imgAddReaction;
    protected View viewAnnouncement;
    protected TextView txtAnnouncement;
    protected ImageView imgAnnouncement;
    protected ViewGroup shareContentView;
    protected TextView txtComment;
    protected LinearLayout offlineMessageContainer;
    /**
     * Set from outside before binding; onBindData and the click handlers read these flags, so a
     * change shows only after the next bind.
     */
    protected boolean isExternalSource;
    protected boolean isFromHomePage;
    protected boolean disableOpenProfileDetail;
    protected boolean disableOpenSocialDetail;
    protected Action1<Integer> scrollAction;
    protected boolean showPending;
    protected Action0 _deleteAction;
    protected boolean showRequest;
    protected Delegate<SocialItem> actionGroupListener;
    protected boolean isShowContent;
    protected boolean isExpandedPost;
    /**
     * Defaults to true, so a post with related bundle posts gets the bot avatar, bundle padding
     * and background, and no action button unless showBundle(false) is called.
     */
    protected boolean showBundle = true;

    /**
     * Top padding in pixels, 12dp converted once in onInitialize and applied only to bundled
     * posts.
     */
    protected int paddingTop;

    public SocialItemViewHolder(ViewGroup parent, ContentViewHolderBase<T> holder) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        this(LayoutInflater.from(parent.getContext()).inflate(R.layout.social_item_view, parent, false), holder);
    }

    public SocialItemViewHolder(View view, ContentViewHolderBase<T> holder) {
        super(view);
        context = view.getContext();
        // Runs before _contentViewHolder is assigned and before any subclass field initializers,
        // so an override of this hook sees those fields unset.
        onCreateHeaderChildView(findViewById(R.id.headerChildContainer));

        _contentViewHolder = holder;
        if (_contentViewHolder != null) {
            // The content holder inflates into childContainer; a null holder leaves that container
            // empty.
            _contentViewHolder.init(findViewById(R.id.childContainer));
        }
    }

    /**
     * Empty default hook; subclasses add extra header views into the given container.
     */
    protected void onCreateHeaderChildView(final ViewGroup container) {
    }

    @Override
    protected void onInitialize() {
        txtEdited = findViewById(R.id.txtEdited);
        viewHeader = findViewById(R.id.viewHeader);
        txtElapsedTime = findViewById(R.id.txtElapsedTime);
        imgOverlayView = findViewById(R.id.imgOverlayView);
        likeView = findViewById(R.id.likeView);
        txtDelete = findViewById(R.id.txtDelete);
        txtApprove = findViewById(R.id.txtApprove);
        requestView = findViewById(R.id.requestView);
        sharePostView = findViewById(R.id.sharePostView);
        requestActionView = findViewById(R.id.requestActionView);
        requestPaddingView = findViewById(R.id.requestPaddingView);
        requestSeparateView = findViewById(R.id.requestSeparateView);
        txtSub = findViewById(R.id.txtSub);
        txtMain = findViewById(R.id.txtMain);
        txtStatus = findViewById(R.id.txtStatus);
        timeView = findViewById(R.id.timeView);
        txtWaitingApprove = findViewById(R.id.txtWaitingApprove);
        imgSub = findViewById(R.id.imgSub);
        imgMain = findViewById(R.id.imgMain);
        separateView = findViewById(R.id.separateView);
        viewStatusWrapper = findViewById(R.id.viewStatusWrapper);
        layoutAvatarWrapper = findViewById(R.id.layoutAvatarWrapper);
        mainOverlapContainer = findViewById(R.id.mainOverlapContainer);
        btnPostAction = findViewById(R.id.btnPostAction);
        imgPostingTo = findViewById(R.id.imgPostingTo);
        reactionView = findViewById(R.id.reactionView);
        likeContentView = findViewById(R.id.likeContentView);
        commentContentView = findViewById(R.id.commentContentView);
        imgAddReaction = findViewById(R.id.imgAddReaction);
        imgComment = findViewById(R.id.imgComment);
        reactCollectionView = findViewById(R.id.reactCollectionView);
        reactionDetailView = findViewById(R.id.reactionDetailView);
        txtCommentCount = findViewById(R.id.txtCommentCount);
        txtReactCount = findViewById(R.id.txtReactCount);
        txtComment = findViewById(R.id.txtComment);
        txtReact = findViewById(R.id.txtReact);

        // Gives the reaction picker the hint text and image views it uses while the user picks a
        // reaction.
        reactionView.setShareElement(findViewById(R.id.txtReactionHint), findViewById(R.id.imgReactView), findViewById(R.id.imgReactViewHolder));

        viewAnnouncement = findViewById(R.id.viewAnnouncement);
        mainContainer = findViewById(R.id.mainContainer);
        offlineMessageContainer = findViewById(R.id.offlineMessageContainer);
        txtAnnouncement = findViewById(R.id.txtAnnouncement);
        imgAnnouncement = findViewById(R.id.imgAnnouncement);
        shareContentView = findViewById(R.id.shareContentView);

        // Read once per holder, so these values keep what they were when the views were looked up.
        isHrAdmin = AuthenticationStore.isHrAdminUser();
        currentUserId = AuthenticationStore.getUserId();

        paddingTop = UIHelper.convertDpToPx(itemView, 12);
    }

    @Override
    public void onBindData(final SocialItemUIModel<T> model) {
        // Stored so the click and touch listeners act on the currently bound post, since a
        // recycled holder is rebound to other posts.
        this.model = model;
        final T item = model.socialItem;

        final Resources resources = itemView.getResources();
        final boolean isAutoGenerated = model.socialItem.isAutoGenerated;
        final boolean isAdvocacy = item.contentType == ContentType.AdvocacyPost;
        final boolean hasBundle = !CollectionHelper.isEmpty(model.socialItem.relatedBundlePosts);
        // True for any post that is not a mandatory-read post, and for a mandatory-read post only
        // once acknowledged; an unacknowledged mandatory post gets the mandatory banner
        // background.
        final boolean isAcknowledged = !(item.contentType == ContentType.MandatoryReadPost && !item.isAcknowledged);

        // Rebuilds the embedded shared post first, removing any shared view left from the previous
        // binding.
        _bindSharePost(model);

        txtSub.setVisibility(View.GONE);
        imgSub.setVisibility(View.GONE);

        shareContentView.setVisibility(isAdvocacy ? View.VISIBLE : View.GONE);

        viewAnnouncement.setVisibility(item.isCompanyAnnouncement && !disableOpenSocialDetail ? View.VISIBLE : View.GONE);
        // The action button needs all five: actions allowed, the user in memberIds (a null list
        // counts as yes), a synchronized item, no bundle or bundles not shown, and enableAction
        // passing. A bundled post with showBundle true never shows it.
        btnPostAction.setVisibility(model.allowAction && checkInGroup(AuthenticationStore.getUserId(), model.memberIds) && item.isSynchronized() && (!hasBundle || !showBundle) && enableAction(item) ? View.VISIBLE : View.GONE);

        imgAnnouncement.setImageResource(isAdvocacy ? R.drawable.ic_advocacy : R.drawable.ic_announcement);
        txtAnnouncement.setText(resources.getString(isAdvocacy ? R.string.employee_advocacy : R.string.Company_Announcement));
        // Precedence is advocacy first, then acknowledged announcement, else the mandatory
        // background.
        viewAnnouncement.setBackgroundResource(isAdvocacy ? R.drawable.advocacy_bg : isAcknowledged ? R.drawable.announcement_bg : R.drawable.mandatory_bg);

        txtMain.setText(onCreateMainText(item));
        // This touch listener is what makes mention spans in the main text react to taps.
        txtMain.setOnTouchListener(UIHelper.customTouchForMentionSpan);

        // Prefers the published date and falls back to the creation date for the elapsed time.
        final Date createdDate = item.publishedDate == null ? item.createdOn : item.publishedDate;

        if (isAutoGenerated || (hasBundle && showBundle))
            imgMain.setImageResource(R.drawable.bot_place_holder);
        else if (item.author != null)
            UIHelper.setPeopleImageView(imgMain, PeopleHelper.getPeopleImageResourceUrl(item.author));
        else
            imgMain.setImageResource(R.drawable.profile_place_holder);

        txtElapsedTime.setText(DateTimeHelper.getElapsedTime(itemView.getResources(), createdDate.getTime()));
        // Keeps the raw timestamp in milliseconds on the view next to the formatted text.
        txtElapsedTime.setTag(createdDate.getTime());

        _bindReactionView(item, hasBundle);

        // Both branches set padding and background, so a recycled view never keeps the bundle
        // styling of a previous post.
        if (hasBundle && showBundle) {
            layoutAvatarWrapper.setPadding(0, paddingTop, 0, 0);
            viewStatusWrapper.setPadding(viewStatusWrapper.getPaddingLeft(), paddingTop, 0, 0);
            viewStatusWrapper.setBackgroundResource(R.drawable.bg_bundle_white);
        } else {
            layoutAvatarWrapper.setPadding(0, 0, 0, 0);
            viewStatusWrapper.setPadding(viewStatusWrapper.getPaddingLeft(), 0, 0, 0);
            viewStatusWrapper.setBackgroundColor(itemView.getResources().getColor(R.color.background_sub_color));
        }

        // Dims the react and comment controls to 40% when actions are not allowed; their clicks
        // then go to actionGroupListener instead.
        float alpha = model.allowAction ? 1.0f : 0.4f;
        txtReact.setAlpha(alpha);
        txtComment.setAlpha(alpha);
        imgComment.setAlpha(alpha);
        imgAddReaction.setAlpha(alpha);

        imgPostingTo.setImageResource(SocialItemHelper.isPostToGroup(item.groupId) ? R.drawable.ic_channel : SocialUIHelper.isPostToEveryone(item.privacyType) ? R.drawable.ic_world : R.drawable.ic_people);
        // With showRequest false and showPending true, the status line and request padding show
        // while the like bar, separator and request view hide. With showRequest true and
        // showPending false, the request view shows and the separator depends only on hasBundle.
        txtStatus.setVisibility(showRequest || !showPending ? View.GONE : View.VISIBLE);
        requestActionView.setVisibility(item.canApprovePending ? View.VISIBLE : View.GONE);
        txtWaitingApprove.setVisibility(item.canApprovePending ? View.GONE : View.VISIBLE);
        requestSeparateView.setVisibility(item.canApprovePending ? View.VISIBLE : View.GONE);
        requestPaddingView.setVisibility(showRequest || !showPending ? View.GONE : View.VISIBLE);
        likeView.setVisibility(showRequest || showPending || hasBundle ? View.GONE : View.VISIBLE);
        separateView.setVisibility((!showRequest && showPending) || hasBundle ? View.GONE : View.VISIBLE);
        requestView.setVisibility(!showRequest || (showPending && item.canApprovePending) ? View.GONE : View.VISIBLE);
        txtEdited.setVisibility(item.isPostEdited ? View.VISIBLE : View.GONE);
        // Unsynchronized items get an overlay, and most click handlers ignore them.
        imgOverlayView.setVisibility(item.isSynchronized() ? View.GONE : View.VISIBLE);
        mainOverlapContainer.setVisibility(item.isSynchronized() ? View.GONE : View.VISIBLE);
        commentContentView.setVisibility(SocialUIHelper.checkCreateComment(model) ? View.VISIBLE : View.GONE);
        // The offline notice shows only when the item is unsynchronized and the model is offline.
        offlineMessageContainer.setVisibility(item.isSynchronized() || model.isOnline ? View.GONE : View.VISIBLE);
        // Hides the posting-to icon for external-source posts that belong to a group.
        imgPostingTo.setVisibility(isExternalSource && !StringHelper.isEmpty(item.groupId) ? View.GONE : View.VISIBLE);

        // The listeners are fields, so the same instances are set on each bind; they read model
        // when clicked rather than capturing this item.
        txtDelete.setOnClickListener(_onDeleteClick);
        txtApprove.setOnClickListener(_onApproveClick);
        imgMain.setOnClickListener(_onImageMainClickListener);
        itemView.setOnClickListener(_onItemViewClickListener);
        btnPostAction.setOnClickListener(_onActionClickListener);
        likeContentView.setOnTouchListener(_onLikeTouchListener);
        likeContentView.setOnClickListener(_onLikeClickListener);
        imgPostingTo.setOnClickListener(_onPostingToClickListener);
        shareContentView.setOnClickListener(_onShareClickListener);
        commentContentView.setOnClickListener(_onCommentClickListener);
        likeContentView.setOnLongClickListener(_onLikeLongClickListener);
        txtCommentCount.setOnClickListener(_onCommentCountClickListener);
        reactCollectionView.setOnClickListener(_onReactionDetailClickListener);

        if (_contentViewHolder != null) {
            _contentViewHolder.onBindData(model);
        }
    }

    /**
     * Passes the given strings to the reaction picker's bindReaction.
     */
    public void setReactions(ArrayList<String> stringTimeline) {
        reactionView.bindReaction(stringTimeline);
    }

    protected abstract CharSequence onCreateMainText(T item);

    /**
     * Sets both horizontal margins only when the view's layout params support margins; other
     * params are left as they are.
     */
    public void setMarginLeftRight(View view, int margin) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = margin;
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = margin;
        }
    }

    /**
     * Strips the footer controls for nested use. _bindSharePost calls it with true on the embedded
     * holder, which also narrows the card margins to 1dp and zeroes the avatar margins.
     */
    public void hideBottomView(boolean isShareView) {
        likeView.setVisibility(View.GONE);
        separateView.setVisibility(View.GONE);
        btnPostAction.setVisibility(View.GONE);
        reactionDetailView.setVisibility(View.GONE);

        if (isShareView) {
            int recyclerViewAdapterMarginDp = UIHelper.convertDpToPx(itemView, 1);
            setMarginLeftRight(viewAnnouncement, recyclerViewAdapterMarginDp);
            setMarginLeftRight(viewStatusWrapper, recyclerViewAdapterMarginDp);
            setMarginLeftRight(layoutAvatarWrapper, 0);
            setMarginLeftRight(offlineMessageContainer, recyclerViewAdapterMarginDp);
        }
    }

    public void setOnReactionListener(Delegate<Boolean> listener) {
        // Receives true when a long press starts picking and the current tracking state during
        // that touch sequence.
        likeTouchListener = listener;
    }

    public void setFromExternalSource(boolean value) {
        // Propagated to the content holder so the header and body agree on the source.
        isExternalSource = value;

        if (_contentViewHolder != null) {
            _contentViewHolder.setFromExternalSource(value);
        }
    }

    public void setFromHomePage(boolean value) {
        isFromHomePage = value;

        if (_contentViewHolder != null) {
            _contentViewHolder.setFromHomePage(value);
        }
    }

    public void setDisableOpenProfileDetail(boolean value) {
        disableOpenProfileDetail = value;
    }

    public void setDisableOpenSocialDetail(boolean value) {
        disableOpenSocialDetail = value;
    }

    /**
     * Only attachment bodies react here, by expanding their attachment list; a null or other
     * holder is skipped.
     */
    public void setExpandedPost(boolean value) {
        isExpandedPost = value;

        if (_contentViewHolder instanceof AttachmentContentViewHolder) {
            ((AttachmentContentViewHolder) _contentViewHolder).setExpandAttachmentList();
        }
    }

    public void setActionGroupListener(Delegate<SocialItem> event) {
        actionGroupListener = event;
    }

    public void setScrollAction(Action1<Integer> event) {
        scrollAction = event;

        if (_contentViewHolder != null) {
            _contentViewHolder.setScrollAction(event);
        }
    }

    public void setShowPending(boolean value) {
        showPending = value;
    }

    public void setShowRequest(boolean value) {
        // Also forwarded to the content holder, unlike setShowRequestDetail, which changes only
        // this header.
        showRequest = value;

        if (_contentViewHolder != null) {
            _contentViewHolder.setShowRequest(value);
        }
    }

    public void setShowRequestDetail(boolean value) {
        // Updates showRequest for the header alone and leaves the content holder's flag untouched.
        showRequest = value;
    }

    public void setDeleteAction(Action0 value) {
        // Handed to PostActionDialog when the action button is clicked.
        _deleteAction = value;
    }

    public void showDetail(boolean value) {
        isShowContent = value;

        if (_contentViewHolder != null) {
            _contentViewHolder.showDetail(value);
        }
    }

    public void showBundle(boolean value) {
        // Read by onBindData and the avatar click; the item click opens bundles whatever this flag
        // is.
        showBundle = value;
    }

    public ContentViewHolderBase<T> getContentHolder() {
        return _contentViewHolder;
    }

    public void setMainBackground() {
        // Depends on viewAnnouncement's visibility, which onBindData sets, so call this after
        // binding. With a banner above it, only the bottom corners are rounded.
        if (viewAnnouncement.getVisibility() == View.VISIBLE) {
            viewStatusWrapper.setBackgroundResource(R.drawable.bg_border_bottom_round_4);
        } else {
            viewStatusWrapper.setBackgroundResource(R.drawable.bg_border_round_4);
        }
    }

    public void setContentFixedSize(int width, int height) {
        if (_contentViewHolder != null) {
            _contentViewHolder.setFixedSize(width, height);
        }
    }

    public void setStaticPost(boolean value) {
        if (_contentViewHolder != null) {
            _contentViewHolder.setStaticPost(value);
        }
    }

    /**
     * A null member list means no group restriction, so any user passes.
     */
    private boolean checkInGroup(final String currentUserId, final List<String> memberIds) {
        return memberIds == null || memberIds.contains(currentUserId);
    }

    /**
     * Any one of three grants is enough. The shared post, if any, is visible to the current
     * employee, the user may toggle comments, or the user may delete or view analytics. A post
     * with no shared post always passes.
     */
    private boolean enableAction(final SocialItem socialItem) {
        boolean allowToViewComment = (socialItem.sharedPost == null || socialItem.sharedPost.isCurrentEmployeeAudience);
        boolean allowToEditComment = (socialItem.settingsPermissions != null && socialItem.settingsPermissions.canUpdateAreCommentsEnabledSetting);

        boolean canDelete = (socialItem.postPermissions != null && (socialItem.postPermissions.canDelete || socialItem.postPermissions.canViewAnalytic));

        return allowToViewComment || canDelete || allowToEditComment;
    }

    private void _bindSharePost(SocialItemUIModel<T> uiModel) {
        sharePostView.removeAllViews();
        sharePostView.setVisibility(View.GONE);

        // An empty share shows a placeholder layout with no background instead of a nested card.
        if (uiModel.emptySharePost) {

            LayoutInflater.from(sharePostView.getContext()).inflate(R.layout.view_empty_share_feed, sharePostView);
            sharePostView.setBackground(null);
            sharePostView.setVisibility(View.VISIBLE);

        } else if (uiModel.shared != null) {

            // Builds a new nested holder of the type matching the shared item on each bind. Its
            // own onBindData can nest a further shared post in the same way.
            int viewType = ViewHolderFactory.viewType(uiModel.shared.socialItem);
            SocialItemViewHolder holder = ViewHolderFactory.getView(sharePostView, viewType);

            sharePostView.setBackgroundResource(R.drawable.bg_border_round_4);
            sharePostView.setVisibility(View.VISIBLE);
            sharePostView.addView(holder.itemView);
            holder.onBindData(uiModel.shared);
            // Runs after binding because onBindData makes the footer views visible again.
            holder.hideBottomView(true);
        }
    }

    private void _bindReactionView(SocialItem socialItem, boolean isBundle) {
        // Counts are hidden for bundles; the detail row shows when there is at least one reaction
        // or comment.
        reactionDetailView.setVisibility(((socialItem.totalReactionCount > 0 || socialItem.commentCount > 0) && !isBundle) ? View.VISIBLE : View.GONE);
        txtReactCount.setVisibility((socialItem.totalReactionCount > 0 && !isBundle) ? View.VISIBLE : View.GONE);
        txtCommentCount.setVisibility((socialItem.commentCount > 0 && !isBundle) ? View.VISIBLE : View.GONE);

        // Zero renders as empty text, so a hidden count never shows a stale number.
        txtReactCount.setText(_getNumberText(socialItem.totalReactionCount));
        txtCommentCount.setText(_getNumberText(socialItem.commentCount));

        reactCollectionView.removeAllViews();
        _bindReactionDetailView(socialItem.assignedReactions);

        // showReactAnimation is set only by a committed reaction pick. The count flashes blue and
        // returns to dark gray when the animation ends.
        if (showReactAnimation) {
            txtReactCount.clearAnimation();
            txtReactCount.setTextColor(itemView.getResources().getColor(R.color.blue900));
            Animation anim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.reaction_count_changed);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    txtReactCount.setTextColor(itemView.getResources().getColor(R.color.darkGray));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            txtReactCount.startAnimation(anim);
        }

        // Reset on every bind so the flash plays once, not on later rebinds of the same holder.
        showReactAnimation = false;
    }

    private void _bindReactionDetailView(List<ApiReaction> assignedReactions) {
        // Cleared first so a post with no reaction by the user shows the plain Like state.
        reaction = null;

        if (!CollectionHelper.isEmpty(assignedReactions)) {
            // Sorts the model's own list by count, highest first, so the first three positions
            // hold the most used reactions.
            Collections.sort(assignedReactions, new Comparator<ApiReaction>() {
                @Override
                public int compare(ApiReaction lhs, ApiReaction rhs) {
                    return rhs.count - lhs.count;
                }
            });

            int imageSize = UIHelper.convertPxToDp(itemView, 20);
            int imageMarginRight = UIHelper.convertPxToDp(itemView, 5);

            int index = 0;

            for (ApiReaction item : assignedReactions) {

                // Every item is checked for the user's reaction, not just the first three; if
                // several are flagged, the last one wins.
                if (item.isReactedByLoggedInUser) {
                    reaction = item;
                }

                // index counts every item, including zero counts, so only sorted positions 0 to 2
                // can add an icon. With counts 5, 3, 0, 2 sorted to 5, 3, 2, 0, three icons are
                // added.
                if (item.count > 0 && index < 3) {

                    Pair<String, Integer> pair = FeedHelper.INSTANCE.getReactInfo(context, item.reactionType);

                    ImageView imageView = SocialUIHelper.getReactImageView(itemView.getContext(), pair.getSecond(), imageSize, 0, imageMarginRight);

                    reactCollectionView.addView(imageView);
                }
                index++;
            }
        }

        // Without a user reaction the button reads Like in gray; otherwise it shows that
        // reaction's icon and label in the primary color.
        if (reaction == null) {
            imgAddReaction.setImageResource(R.drawable.react_unlike);
            txtReact.setText(itemView.getContext().getString(R.string.Like));
            txtReact.setTextColor(itemView.getResources().getColor(R.color.darkGray));
        } else {

            Pair<String, Integer> pair = FeedHelper.INSTANCE.getReactInfo(context, reaction.reactionType);

            txtReact.setTextColor(itemView.getResources().getColor(R.color.colorPrimary));
            imgAddReaction.setImageResource(pair.getSecond());
            txtReact.setText(pair.getFirst());
        }
    }

    private String _getNumberText(int number) {
        // 0 gives "", 12 gives "12".
        return number == 0 ? "" : String.valueOf(number);
    }

    private void _openPostDetailActivity(boolean showKeyboard) {
        // showKeyboard is true from the comment button and false from the comment count and item
        // clicks.
        FeedDetailActivity.Companion.startActivity(
                itemView.getContext(), model.socialItem.groupId, model.socialItem.getId(), showKeyboard);
    }

    /**
     * For subclasses; opens a profile only for a non-null, active person.
     */
    protected Action1<People> onEmployeeClicked = new Action1<People>() {
        @Override
        public void call(People people) {
            if (people != null && people.isActive)
                PeopleDetailActivity.startActivity(itemView.getContext(), people.getId(), null);
        }
    };

    /**
     * For subclasses; opens a profile by id, ignoring null ids.
     */
    protected IAction1<String> onEmployeeClick = new IAction1<String>() {
        @Override
        public void call(String value) {
            if (value != null) {
                PeopleDetailActivity.startActivity(itemView.getContext(), value, null);
            }
        }
    };

    private View.OnClickListener _onActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null || model == null || model.socialItem == null) return;

            PostActionDialog dialog = new PostActionDialog(view.getContext());
            // The dialog gets the delete callback set through setDeleteAction, which may be null.
            dialog.setDeleteAction(_deleteAction);
            dialog.setSocialItem(model);
            dialog.show();
        }
    };

    private View.OnClickListener _onImageMainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (disableOpenProfileDetail || model == null || model.socialItem.isAutoGenerated) return;

            if (model.socialItem.author == null || !model.socialItem.author.isActiveUser())
                return;

            // Bundled posts open the bundle from the item click instead
            if (showBundle && !CollectionHelper.isEmpty(model.socialItem.relatedBundlePosts)) {
                return;
            }

            PeopleDetailActivity.startActivity(itemView.getContext(), model.socialItem.author.getId(), imgMain);
        }
    };

    private View.OnClickListener _onCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (model == null || !model.socialItem.isSynchronized()) return;

            // When actions are not allowed, the tap goes to actionGroupListener, if set, and
            // nothing opens.
            if (!model.allowAction) {
                if (actionGroupListener != null)
                    actionGroupListener.execute(view, model.socialItem);

                return;
            }

            if (disableOpenSocialDetail) return;

            _openPostDetailActivity(true);
        }
    };

    private View.OnClickListener _onCommentCountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (model == null || model.socialItem == null || disableOpenSocialDetail || !model.socialItem.isSynchronized()) return;

            _openPostDetailActivity(false);
        }
    };

    private View.OnLongClickListener _onLikeLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Returns true even when it does nothing, consuming the long press so the click
            // listener does not also fire.
            if (!model.allowAction || !model.socialItem.isSynchronized()) return true;

            // Tells _onLikeTouchListener to start tracking the finger for the picker.
            startReaction = true;

            reactionView.startReact();

            if (likeTouchListener != null)
                likeTouchListener.execute(view, startReaction);

            return true;
        }
    };

    private View.OnTouchListener _onLikeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only between a long press and the lift or cancel of that touch; other touches
            // return false and fall through to the click handlers.
            if (startReaction && model.socialItem.isSynchronized()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        reactionView.touchMoveEvent(event.getX(), event.getY());
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Cleared before committing, so this method returns false for the lift and
                        // the listener is told tracking ended.
                        startReaction = false;

                        reactionView.react(new Action1<String>() {
                            @Override
                            public void call(String value) {
                                // Makes the next bind of this holder flash the reaction count.
                                showReactAnimation = true;

                                // Home-page cards dispatch the home variant; both use
                                // getIdOrTempId, which identifies the post even before it has a
                                // server id.
                                if (isFromHomePage)
                                    new UpdateReactHomeAction(model.socialItem.groupId, model.socialItem.getIdOrTempId(), value).start();
                                else
                                    new UpdateReactAction(model.socialItem.groupId, model.socialItem.getIdOrTempId(), value).start();
                            }
                        });
                        break;
                }

                if (likeTouchListener != null)
                    likeTouchListener.execute(v, startReaction);
            }

            // True while picking, which consumes the move events so the like click does not see
            // them.
            return startReaction;
        }
    };

    private View.OnClickListener _onLikeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (model == null || !model.socialItem.isSynchronized()) return;

            if (!model.allowAction) {
                if (actionGroupListener != null)
                    actionGroupListener.execute(view, model.socialItem);

                return;
            }

            // A tap toggles reactions. If the user already reacted, that reaction type is removed;
            // otherwise ThumbsUp is added.
            if (reaction != null) {
                if (isFromHomePage)
                    new DeleteReactHomeAction(model.socialItem.groupId, model.socialItem.getIdOrTempId(), reaction.reactionType).start();
                else
                    new DeleteReactAction(model.socialItem.groupId, model.socialItem.getIdOrTempId(), reaction.reactionType).start();
            } else {
                if (isFromHomePage)
                    new UpdateReactHomeAction(model.socialItem.groupId, model.socialItem.getIdOrTempId(), ReactionType.ThumbsUp.toString()).start();
                else
                    new UpdateReactAction(model.socialItem.groupId, model.socialItem.getIdOrTempId(), ReactionType.ThumbsUp.toString()).start();
            }
        }
    };

    private View.OnClickListener _onItemViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (model == null || disableOpenSocialDetail || !model.socialItem.isSynchronized()) return;

            final boolean hasBundle = !CollectionHelper.isEmpty(model.socialItem.relatedBundlePosts);

            // Without related bundle posts the tap opens the post detail; with them it opens the
            // bundle screen listing their post ids.
            if (!hasBundle) {
                _openPostDetailActivity(false);
            } else {

                ArrayList<String> items = new ArrayList<>();

                for (SocialItem item : model.socialItem.relatedBundlePosts) {
                    items.add(item.postId);
                }

                // The bundle screen is told whether this is a birthday bundle and whether the
                // group is the company feed.
                boolean isBirthday = model.socialItem.contentType == ContentType.BirthdayPost;
                boolean isCompanyFeed = GroupHelper.isCompanyFeed(model.socialItem.groupId);

                BundleActivity.startActivity(itemView.getContext(), items, isBirthday, isCompanyFeed);
            }
        }
    };

    private View.OnClickListener _onReactionDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (model == null || !model.socialItem.isSynchronized()) return;

            ReactionDetailsActivity.startActivity(itemView.getContext(), model.socialItem.getId());
        }
    };

    private View.OnClickListener _onPostingToClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null || model == null || model.socialItem == null || !model.socialItem.isSynchronized()) return;

            // Passes whether the post is to everyone and whether it is pending to the audience
            // screen; the last flag is always false here.
            SeePostActivity.startActivity(view.getContext(), model.socialItem.getId(), model.socialItem.groupId,
                    isExternalSource, SocialUIHelper.isPostToEveryone(model.socialItem.privacyType), model.socialItem.isPending, false);
        }
    };

    private View.OnClickListener _onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null || model == null || model.socialItem == null) return;

            SocialItemHelper.sharePost(view.getContext(),  model.socialItem.postId);
        }
    };

    private View.OnClickListener _onDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null || model == null || model.socialItem == null) return;

            // false runs the pending-post action as a decline or delete; _onApproveClick uses the
            // same call with true.
            GroupHelper.executePendingPostAction(view.getContext(), false, model.socialItem.groupId, model.socialItem, null);
        }
    };

    private View.OnClickListener _onApproveClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null || model == null || model.socialItem == null) return;

            GroupHelper.executePendingPostAction(view.getContext(), true, model.socialItem.groupId, model.socialItem, null);
        }
    };

    /**
     * Declared here but set in onInitialize, which caches the user id and HR-admin flag for
     * subclasses.
     */
    protected String currentUserId;
    protected boolean isHrAdmin;
    /**
     * Shared between the long-click and touch listeners; only a long press sets it and only a lift
     * or cancel clears it.
     */
    protected boolean startReaction;
    protected Delegate<Boolean> likeTouchListener;
    /**
     * The user's own reaction from the last bind, or null; the like click uses its type to decide
     * between removing and adding.
     */
    protected ApiReaction reaction;
    protected boolean showReactAnimation;
    /**
     * Taken from the item view in the constructor and used for reaction icon lookups.
     */
    protected Context context;
}
