/*
 * A bottom-sheet menu of actions for one timeline post: edit, delete, pin, favorite, toggle
 * comments, publish or unpublish, translate, share, give kudos, reschedule, post settings,
 * analytics and report. A caller fills it from one of two models, either updateMenuAction with a
 * FeedUIModel or setSocialItem with a SocialItemUIModel. Both store the post's ids and item in
 * fields and show or hide rows, and the click handlers set up in the constructor read those fields
 * later. Several handlers check _socialItem first and fall back to the feed fields. The show*
 * setters must be called before updateMenuAction, because only that method reads their flags.
 * onStart subscribes to posting info and action events, and onStop disposes of both.
 */
package drataren.workmates.social.timeline.ui.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import drataren.android.redux.eventStore.ActionEvent;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.favorite.action.UpdateFavoriteFeedAction;
import drataren.workmates.kotlin.feed.action.DeleteFeedAction;
import drataren.workmates.kotlin.feed.action.PublishAnnouncementAction;
import drataren.workmates.kotlin.feed.action.PublishPostAction;
import drataren.workmates.kotlin.feed.action.RemoveFeedTranslateAction;
import drataren.workmates.kotlin.feed.action.SyncFeedAction;
import drataren.workmates.kotlin.feed.action.SyncFeedTranslateAction;
import drataren.workmates.kotlin.feed.action.UnPublishAnnouncementAction;
import drataren.workmates.kotlin.feed.action.UpdatePinPostAction;
import drataren.workmates.kotlin.feed.model.FeedFilter;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.model.FeedUIModel;
import drataren.workmates.kotlin.feed.model.PostingInfo;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.feed.ui.activity.FeedSettingActivity;
import drataren.workmates.kotlin.kudos.model.KudosBackgroundItem;
import drataren.workmates.kotlin.kudos.model.KudosBadgeItem;
import drataren.workmates.kotlin.kudos.store.KudosHelper;
import drataren.workmates.kotlin.kudos.ui.KudosBadgeActivity;
import drataren.workmates.kotlin.share.activity.SelectDateActivity;
import drataren.workmates.kotlin.share.dialog.ConfirmDialog;
import drataren.workmates.kotlin.share.dialog.DeleteDialog;
import drataren.workmates.kotlin.share.helper.NetworkHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.helper.UrlHelper;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.kotlin.share.model.ErrorModel;
import drataren.workmates.kotlin.share.model.SyncType;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.api.PostPermission;
import drataren.workmates.social.models.api.SettingPermission;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.socialPost.ui.CreatePostActivity;
import drataren.workmates.social.timeline.store.actions.UpdateSocialCommentAction;
import drataren.workmates.social.ui.ReportActivity;

import rx.Subscription;
import rx.functions.Action0;

/**
 * Rows are looked up once in the constructor, and each handler is wired to them there. The two
 * setters only change row visibility, labels and the fields the handlers read, so the same dialog
 * can be reused for another post.
 */
public class PostActionDialog extends BottomSheetDialog {

    //region Variables
    private final Context _context;
    private final View _editView;
    private final View _reportView;
    private final View _deleteView;
    private final TextView _txtPinPost;
    private final ImageView _imgPinPost;
    private final ImageView _imgFavorite;
    private final View _pinPostView;
    private final View _publishView;
    private final View _commentView;
    private final View _favoriteView;
    private final View _analyticView;
    private final View _sharePostView;
    private final View _unPublishView;
    private final View _translateView;
    private final TextView _txtTranslation;
    private final View _shareKudosView;
    private final View _rescheduleView;
    private final View _publishPostView;
    private final View _postSettingView;
    private final TextView _txtCancel;
    private final TextView _txtComment;
    private final ImageView _imgComment;
    private final TextView _txtFavorite;
    /**
     * Set by both setters. Only setSocialItem reads it, for its edit and delete rows.
     */
    private boolean _isSynced;
    /**
     * Read only when Share Post is tapped with posting info present, to choose whether the new
     * post gets no group.
     */
    private boolean _isCompany;
    /**
     * Group id, post id and comment state of the post the menu was last filled for by
     * updateMenuAction. These are the fallbacks when _socialItem is null.
     */
    private String _groupId;
    private String _postId;
    /**
     * Id of the post that a share or kudos refers to: the inner shared post when there is one,
     * otherwise the post itself.
     */
    private String _sharePostId;
    /**
     * Id of the author of that shared-or-own post. The kudos row does nothing when it is empty.
     */
    private String _shareAuthorId;
    private boolean _commentEnabled;
    /**
     * When non-null, the edit, comment, analytics, share and kudos handlers use it in place of the
     * feed fields. Cancel and Analytics set it back to null.
     */
    private SocialItem _socialItem;
    private FeedItem _feedItem;
    private FeedUIModel _feedModel;
    /**
     * Latest posting info pushed by the store while the dialog is started. Share Post reads it at
     * tap time, and null means no posting targets are passed.
     */
    private PostingInfo _postingInfo;
    private Disposable _postingToDisposable;
    /**
     * Runs only after the user confirms deletion in the DeleteDialog, right after DeleteFeedAction
     * is started.
     */
    private Action0 _deleteAction;
    /**
     * Kudos background built in updateMenuAction from the feed item's background fields, passed on
     * when a kudos post is edited.
     */
    private KudosBackgroundItem _bgItem;

    private Subscription _subscription;

    /**
     * These flags are read only inside updateMenuAction, so changing them has no effect until the
     * next call. _showPublish starts false, so the publish and unpublish rows stay hidden unless
     * showPublish(true) is called first.
     */
    private boolean _showPublish = false;
    private boolean _showFavorite = true;
    private boolean _showTranslate = true;
    /**
     * True when the post has no translation applied yet, so tapping the row requests one. False
     * means tapping removes the translation and restores the original.
     */
    private boolean _showTranslation;
    private boolean _showReschedule = true;
    //endregion

    //region Constructors
    public PostActionDialog(@NonNull Context context) {
        super(context, R.style.WmBottomSheetDialogTheme);

        // The layout must be set before the findViewById calls below, or they would not find the
        // rows.
        setContentView(R.layout.social_action_dialog);

        _context = context;
        _editView = findViewById(R.id.editView);
        _reportView = findViewById(R.id.reportView);
        _deleteView = findViewById(R.id.deleteView);
        _txtPinPost = (TextView) findViewById(R.id.txtPinPost);
        _imgPinPost = (ImageView) findViewById(R.id.imgPinPost);
        _imgFavorite = (ImageView) findViewById(R.id.imgFavorite);
        _pinPostView = findViewById(R.id.pinPostView);
        _publishView = findViewById(R.id.publishView);
        _commentView = findViewById(R.id.commentView);
        _favoriteView = findViewById(R.id.favoriteView);
        _analyticView = findViewById(R.id.analyticView);
        _sharePostView = findViewById(R.id.sharePostView);
        _unPublishView = findViewById(R.id.unPublishView);
        _translateView = findViewById(R.id.translateView);
        _txtTranslation = (TextView) findViewById(R.id.txtTranslation);
        _shareKudosView = findViewById(R.id.shareKudosView);
        _rescheduleView = findViewById(R.id.rescheduleView);
        _publishPostView = findViewById(R.id.publishPostView);
        _postSettingView = findViewById(R.id.postSettingView);
        _txtCancel = findViewById(R.id.txtCancel);
        _txtComment = findViewById(R.id.txtComment);
        _imgComment = findViewById(R.id.imgComment);
        _txtFavorite = findViewById(R.id.txtFavorite);

        // Opens the post editor. An unpublished post passes its scheduled publish date so the
        // editor keeps the schedule, and a published post passes null.
        _editView.setOnClickListener(view -> {
            if (_socialItem != null) {
                Date date = _socialItem.isPublished ? null : _socialItem.publishedDate;
                // Kudos posts are rebuilt into a badge, a recipient list and a background.
                // item.badge is dereferenced directly, so a kudos social item must carry a badge.
                if (_socialItem instanceof KudosSocialItem) {
                    ArrayList<String> list = new ArrayList<>();
                    KudosSocialItem item = (KudosSocialItem) _socialItem;
                    // A null recipient list is passed on as an empty list rather than null.
                    if (item.givenToEmployeeIds != null) {
                        list.addAll(item.givenToEmployeeIds);
                    }
                    String sharedPostId = item.sharedPost != null ? item.sharedPost.postId : null;
                    KudosBadgeItem badge = new KudosBadgeItem();
                    KudosBackgroundItem bg = KudosHelper.INSTANCE.getKudosBgItem(item.kudosBackgroundImageId, item.kudosBackgroundTextColor, item.kudosBackgroundOverlayColor, item.kudosBackgroundCropParameters);
                    badge.setPredefinedMessage(item.badge.predefinedMessage);
                    badge.setName(item.badge.name);
                    badge.setId(item.badge.id);
                    context.startActivity(CreatePostActivity.getIntent(context, item.groupId, item.postId, sharedPostId, badge, null, list, true, _socialItem.kudosBackgroundImageName, date, bg));
                }
                else
                    CreatePostActivity.startActivity(context, _socialItem.groupId, _socialItem.postId, _socialItem.contentType, true, date, _socialItem.isCompanyAnnouncement);
            }
            else if (_feedItem != null) {
                // Same date rule as above, applied to the feed item.
                Date date = _feedItem.isPublished() ? null : _feedItem.getPublishedDate();
                // For a kudos feed post, the ids and background come from fields stored by
                // updateMenuAction, not from the feed item directly.
                if (_feedItem.getContentType() == drataren.workmates.kotlin.feed.model.ContentType.KudosPost) {
                    KudosBadgeItem badge = _feedItem.getBadge();
                    ArrayList<String> list = new ArrayList<>();
                    List<String> ids = _feedItem.getGivenToEmployeeIds();
                    if (ids != null) {
                        list.addAll(ids);
                    }
                    context.startActivity(CreatePostActivity.getIntent(context, _groupId, _postId, _sharePostId, badge, null, list, true, _feedItem.getKudosBackgroundImageName(), date, _bgItem));
                }
                else {
                    // Only promotion and announce-hire posts are mapped onto the older ContentType
                    // enum. Every other feed type passes a null type.
                    ContentType type = null;
                    if(_feedItem.getContentType() == drataren.workmates.kotlin.feed.model.ContentType.PromotionPost) {
                        type = ContentType.PromotionPost;
                    } else if(_feedItem.getContentType() == drataren.workmates.kotlin.feed.model.ContentType.AnnounceHirePost) {
                        type = ContentType.AnnounceHirePost;
                    }
                    CreatePostActivity.startActivity(context, _groupId, _postId, type, true, date, _feedItem.isCompanyAnnouncement());
                }
            }

            // The sheet closes even when neither item is set and nothing was opened.
            dismiss();
        });

        // Clearing _socialItem matters because updateMenuAction never resets it. Without this,
        // handlers that check _socialItem first would keep acting on an old social item.
        _txtCancel.setOnClickListener(view -> {
            _socialItem = null;

            dismiss();
        });

        _reportView.setOnClickListener(view -> {
            dismiss();

            ReportActivity.startActivity(_context);
        });

        // Only feed items get a delete confirmation. With just a social item set, tapping Delete
        // only closes the sheet. The DeleteDialog is shown first and this sheet is dismissed right
        // after.
        _deleteView.setOnClickListener(view -> {
            if (_feedItem != null) {
                DeleteDialog deleteDialog = new DeleteDialog(_context);
                deleteDialog.setDeleteAction(() -> {
                    new DeleteFeedAction(_feedItem).start();

                    if (_deleteAction != null) {
                        _deleteAction.call();
                    }
                });
                deleteDialog.show();
            }

            dismiss();
        });

        // When offline the handler returns early and the sheet stays open. Otherwise it shows a
        // progress indicator and does not dismiss here; the lifecycle subscriber in onStart hides
        // the progress and closes the sheet once an UpdateSocialCommentAction event arrives. The
        // new state is the negation of the current one.
        _commentView.setOnClickListener(view -> {
            if (NetworkMessageHelper.isShowOffline())
                return;

            UIHelper.showWorkingProgress(_context);

            if (_socialItem != null)
                new UpdateSocialCommentAction(_socialItem.postId, !_socialItem.areCommentsEnabled).start();
            else
                new UpdateSocialCommentAction(_postId, !_commentEnabled).start();
        });

        // Only company announcements are handled. For any other post this row just closes the
        // sheet.
        _publishView.setOnClickListener(view -> {
            dismiss();

            if (_feedItem != null && _feedItem.isCompanyAnnouncement()) {

                // A null read flag counts as unread, so the announcement is published without the
                // republish confirmation.
                Boolean read = _feedItem.getHasAnnouncementBeenRead();
                if (read != null && read) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(_context);
                    confirmDialog.setTitle(_context.getString(R.string.Republish_this_announcement));
                    confirmDialog.setText(_context.getString(R.string.By_republish_this_announcement));
                    confirmDialog.setMainButtonColor(
                            R.drawable.bg_border_error_round_24,
                            ShareHelper.INSTANCE.getColor(_context, R.color.errorBackground)
                    );
                    confirmDialog.setActionText(_context.getString(R.string.Publish));
                    confirmDialog.setConfirmAction(() -> {
                        final String id = _feedItem.getId();
                        String groupId = _feedItem.getGroupId();

                        // The offline warning does not stop the action. PublishAnnouncementAction
                        // is still started after it.
                        if (NetworkMessageHelper.isOffline()) {
                            SnackBarMessage.showWarning(context.getString(R.string.No_internet_connection_publish_announcement));
                        }

                        new PublishAnnouncementAction(groupId,id).start();
                    });

                    confirmDialog.show();
                } else {
                    if (NetworkMessageHelper.isOffline()) {
                        SnackBarMessage.showWarning(context.getString(R.string.No_internet_connection_publish_announcement));
                    }

                    final String id = _feedItem.getId();
                    String groupId = _feedItem.getGroupId();
                    new PublishAnnouncementAction(groupId,id).start();
                }

            }

        });
        // The first attempt passes false. The confirm dialog in pinPost retries with true after
        // the server reports the pin limit.
        _pinPostView.setOnClickListener(view -> pinPost(false));

        // Toggles the favorite state to the opposite of the feed item's current value. This row
        // does nothing for a social-item-only menu.
        _favoriteView.setOnClickListener(view -> {
            if (_feedItem == null)
                return;

            new UpdateFavoriteFeedAction(_feedItem, !_feedItem.isFavorite()).start();

            dismiss();
        });

        // Opens analytics for the social item's post if one is set, otherwise for _postId. Then it
        // clears _socialItem, as Cancel does.
        _analyticView.setOnClickListener(view -> {
            if (_socialItem != null)
                SocialItemHelper.openAnalyticPost(_context, _socialItem.postId);
            else
                SocialItemHelper.openAnalyticPost(_context, _postId);

            _socialItem = null;

            dismiss();
        });

        _translateView.setOnClickListener(view -> {
            if (_feedItem == null)
                return;

            // With no translation shown, a translation is fetched, unless the offline check
            // returns true. In that case the sheet still closes but nothing is requested.
            if (_showTranslation) {
                if (!NetworkMessageHelper.isShowOffline())
                    new SyncFeedTranslateAction(_feedItem, false).start();
            }
            else
                new RemoveFeedTranslateAction(_feedItem).start();

            dismiss();
        });

        // Picks the target for a new post that shares this one. A social item uses its own group.
        // Without posting info the stored group is used. With posting info the target depends on
        // the channel.
        _sharePostView.setOnClickListener(view -> {
            PostingInfo posting = _postingInfo;

            if (_socialItem != null) {
                CreatePostActivity.startActivity(context, _socialItem.groupId, _socialItem.postId, _sharePostId);
            }
            else if (posting == null)
                CreatePostActivity.startActivity(context, _groupId, _postId, _sharePostId);
            else {
                String channelId = posting.getChannelId();
                // The && binds tighter than ||, so the condition reads as: channelId is null, OR
                // (the channel is not the company feed AND _isCompany is set). For example, a
                // non-company channel with _isCompany false skips this branch and posts to that
                // channel. With _isCompany true it posts with a null group instead.
                if (channelId == null || (!GroupHelper.isCompanyFeed(channelId)) && _isCompany)
                    CreatePostActivity.startActivity(context, null, _postId, _sharePostId, null, null, null, false, true, false, false, false, null, false, null, _groupId);
                else {
                    if (GroupHelper.isCompanyFeed(channelId)) {
                        // A company-feed channel posts to the company id, carrying the location,
                        // division and department targets from the posting info.
                        HashMap<PostingType, ArrayList<String>> postingTo = _getPosting(posting);
                        CreatePostActivity.startActivity(context, GroupHelper.getCompanyId(), _postId, _sharePostId, null, postingTo, null, false, true, false, false, false, null, false, null, _groupId);
                    }
                    else {
                        HashMap<PostingType, ArrayList<String>> postingTo = _getPosting(posting);
                        CreatePostActivity.startActivity(context, posting.getChannelId(), _postId, _sharePostId, null, postingTo, null, false, true, false, false, false, null, false, null, _groupId);
                    }
                }
            }

            dismiss();
        });

        // Like publish, only company announcements are handled, behind a confirmation dialog. The
        // offline warning is shown but UnPublishAnnouncementAction still starts.
        _unPublishView.setOnClickListener(view -> {
            dismiss();

            if (_feedItem != null && _feedItem.isCompanyAnnouncement()) {
                ConfirmDialog confirmDialog = new ConfirmDialog(_context);
                confirmDialog.setText(_context.getString(R.string.Once_published_this_announcement));
                confirmDialog.setMainButtonColor(
                        R.drawable.bg_border_error_round_24,
                        ShareHelper.INSTANCE.getColor(_context, R.color.errorBackground)
                );
                confirmDialog.setActionText(_context.getString(R.string.Unpublish));
                confirmDialog.setConfirmAction(() -> {
                    final String id = _feedItem.getId();
                    String groupId = _feedItem.getGroupId();

                    if (NetworkMessageHelper.isOffline()) {
                        SnackBarMessage.showWarning(context.getString(R.string.No_internet_connection_Will_unpublish_the_announcement));
                    }

                    new UnPublishAnnouncementAction(groupId, id).start();
                });

                confirmDialog.show();
            }

        });

        // Opens the date picker in reschedule mode, seeded with this feed item's id and its
        // current publish date.
        _rescheduleView.setOnClickListener(view -> {
            if (_feedItem == null)
                return;

            dismiss();
            DataParams params = new DataParams(DataParamType.DATE);
            params.setRescheduled(true);
            params.setFeedId(_feedItem.getId());
            params.setDate(_feedItem.getPublishedDate());

            SelectDateActivity.Companion.startActivity(_context, params);
        });

        _shareKudosView.setOnClickListener(view -> {
            // Without an author id there is no one to give kudos to, so the tap is ignored and the
            // sheet stays open.
            if (StringHelper.isEmpty(_shareAuthorId))
                return;

            // Kudos go to exactly one recipient: the author of the shared-or-own post.
            ArrayList<String> employeeIds = new ArrayList<>();
            employeeIds.add(_shareAuthorId);

            if (_socialItem != null)
                KudosBadgeActivity.Companion.startActivity(context, _socialItem.groupId, _socialItem.postId, _sharePostId, employeeIds);
            else
                KudosBadgeActivity.Companion.startActivity(context, _groupId, _postId, _sharePostId, employeeIds, true);

            dismiss();
        });

        // The sheet is dismissed before the null check, so it closes even when there is no feed
        // item to publish. An offline warning does not stop the publish.
        _publishPostView.setOnClickListener(view -> {
            dismiss();

            if (_feedItem == null)
                return;

            if (NetworkMessageHelper.isOffline()) {
                SnackBarMessage.showWarning(context.getString(R.string.No_internet_connection_publish_post));
            }
            final String id = _feedItem.getId();
            String groupId = _feedItem.getGroupId();
            new PublishPostAction(groupId, id).start();
        });

        _postSettingView.setOnClickListener(view -> {
            dismiss();

            if (_feedItem == null)
                return;
            // Opens feed settings with the request flag on and the commenting and
            // audience-notification toggles disabled, pre-filled with the post's current comment
            // and SMS, push and email notification values.
            DataParams dataParams = new DataParams(DataParamType.POST_SETTING);
            dataParams.setShowRequest(true);
            dataParams.setCommentingEnabled(false);
            dataParams.setNotifyAudienceEnabled(false);
            dataParams.setAreCommentsEnabled(_feedItem.getAreCommentsEnabled());
            dataParams.setNotifyAudienceUsingSms(_feedItem.getNotifyAudienceUsingSms());
            dataParams.setNotifyAudienceUsingPush(_feedItem.getNotifyAudienceUsingPush());
            // hasComment is false when no feed model has been set.
            dataParams.setHasComment(_feedModel != null && _feedModel.getCommentEnabled());
            dataParams.setNotifyAudienceUsingEmail(_feedItem.getNotifyAudienceUsingEmail());

            FeedSettingActivity.Companion.startActivity(context, dataParams);
        });
    }
    //endregion

    //region Interface
    @Override
    protected void onStart() {
        super.onStart();

        // If the store offers no posting-info stream, _postingInfo keeps whatever value it last
        // had.
        Observable<PostingInfo> observable = FeedHelper.INSTANCE.obsPostingInfo();
        if (observable != null)
            _postingToDisposable = ShareHelper.INSTANCE.obsStore(observable, data -> _postingInfo = data);

        // Any UpdateSocialCommentAction event closes the sheet and hides the progress indicator,
        // not only the one started by this dialog's comment row.
        _subscription = ActionEvent.actionLifecycle.subscribe(event -> {
            if (event != null && event.action instanceof UpdateSocialCommentAction) {
                UIHelper.hideProgress();

                dismiss();
            }});
    }

    @Override
    protected void onStop() {
        // Both subscriptions end here so store updates and action events stop reaching a hidden
        // dialog. onStart creates new ones when the dialog is shown again.
        super.onStop();

        if (_subscription != null)
            _subscription.unsubscribe();

        if (_postingToDisposable != null)
            _postingToDisposable.dispose();
    }
    //endregion

    //region Private methods
    private void pinPost(boolean checkPinCount) {
        // Pinning needs a synced feed item. A social-item-only menu does nothing here and the
        // sheet stays open.
        if (_feedItem == null || !_feedItem.isSynced())
            return;

        dismiss();

        // An already pinned post is unpinned with a DELETE; an unpinned post is pinned with a PUT
        // to the same pin URL.
        boolean unPin = _feedItem.getPinnedDate() != null;
        // The pin flag is only sent when pinning
        Boolean pinFlag = unPin ? null : Boolean.valueOf(checkPinCount);
        // For example, pinning with checkPinCount false passes Boolean.FALSE, and the retry passes
        // TRUE. Unpinning passes null whatever checkPinCount is.
        String url = UrlHelper.INSTANCE.pinPostUrl(_feedItem.getId(), pinFlag);
        Observable<FeedItem> observable = unPin ? NetworkHelper.INSTANCE.obsDelete(url, FeedItem.class, null) : NetworkHelper.INSTANCE.obsPut(url, null, FeedItem.class, null);

        // A null result only hides the progress indicator. A returned item is applied through
        // UpdatePinPostAction before SyncFeedAction starts a sync of changed items with an empty
        // filter.
        ShareHelper.INSTANCE.executeActionType(_context, observable, result -> {
            if (result == null)
                UIHelper.hideProgress();
            else {
                SyncFeedAction syncFeedAction = new SyncFeedAction(SyncType.CHANGED, new FeedFilter(), _groupId, _groupId == null, false, null);
                new UpdatePinPostAction(result).start();
                syncFeedAction.start();
            }
        }, (error) -> {
            // A null error is ignored. The "ReachedMaximumPinnedPosts" error code opens a confirm
            // dialog whose action calls pinPost(true). Any other error, or one without an error
            // model, shows the generic error snackbar.
            if (error != null) {
                ErrorModel err = error.getError();
                if (err == null || !StringHelper.equals(err.getError(), "ReachedMaximumPinnedPosts"))
                    SnackBarMessage.showGenericError();
                else {
                    ConfirmDialog confirmDialog = new ConfirmDialog(_context);
                    confirmDialog.setConfirmAction(() -> pinPost(true));
                    confirmDialog.setText(_context.getString(R.string.Pinning_this_post_will_unpin_the_last_one));
                    confirmDialog.setCancelText(_context.getString(R.string.take_me_back));
                    confirmDialog.setActionText(_context.getString(R.string.Pin_This_Post));
                    confirmDialog.show();
                }
            }
        });
    }

    private boolean allowEdit(SocialItem item) {
        ContentType contentType = item.contentType;
        return !item.isAutoGenerated &&
                (contentType == ContentType.TextPost ||
                contentType == ContentType.PollPost ||
                contentType == ContentType.KudosPost ||
                contentType == ContentType.LeaveRequestPost ||
                contentType == ContentType.MandatoryReadPost ||
                contentType == ContentType.AvailabilityStatusPost);
    }
    //endregion

    //region Public methods
    public void updateMenuAction(@Nullable final FeedUIModel item) {
        if(item == null)
            return;
        FeedItem feedItem = item.getFeed();
        boolean isSynced = feedItem.isSynced();
        FeedUIModel sharedItem = item.getShare();
        boolean emptySharePost = item.getEmptySharePost();
        boolean isUnPublished = feedItem.isPending() || !feedItem.isPublished();

        // For a shared post, author, content type and alert status come from the inner shared
        // post. Permissions, pin state and publish state come from the outer post.
        if (sharedItem == null)
            sharedItem = item;

        Employee author = sharedItem.getAuthor();
        drataren.workmates.kotlin.feed.model.ContentType contentType = sharedItem.getFeed().getContentType();
        PostPermission permissions = feedItem.getPostPermissions();
        SettingPermission settingsPermissions = feedItem.getSettingsPermissions();
        boolean isAlert = sharedItem.getFeed().getWeatherAlertFeatureId() != null;
        boolean isPin = feedItem.getPinnedDate() != null;
        boolean isAnnouncement = feedItem.isCompanyAnnouncement();
        // A null isInGroup counts as true. This flag gates delete, analytics, favorite, edit,
        // comments and both share rows, not only pinning.
        boolean canPinPost = item.isInGroup() != null ? item.isInGroup() : true;
        boolean canViewAnalytic = permissions != null && permissions.canViewAnalytic;
        // Compares the shared-or-own post's author with the signed-in user, so sharing someone
        // else's post does not make the user its author here.
        boolean isAuthor = StringHelper.equals(author != null ? author.getId() : null, AuthenticationStore.getUserId());
        boolean isTest = SettingHelper.isTestTenant(SettingStore.instance.getSettingsModel());
        boolean canUpdateComments = settingsPermissions != null && settingsPermissions.canUpdateAreCommentsEnabledSetting;
        // The user's own posts can always be deleted. Another author's post needs to be
        // non-pending and to grant delete permission. For example, a pending post by a colleague
        // gives false even with canDelete set.
        boolean canDelete = !StringHelper.equals(feedItem.getAuthorId(), AuthenticationStore.getUserId()) ? !feedItem.isPending() && permissions != null && permissions.canDelete : true;
        boolean isKudosTenant = SettingHelper.isKudosTenant(SettingStore.instance.getSettingsModel().tenant);
        // Kudos cannot be given on a kudos post, to an inactive or missing author, or to oneself.
        boolean canShareKudos = contentType != drataren.workmates.kotlin.feed.model.ContentType.KudosPost && author != null && author.isActive() && !isAuthor;
        // Depends on _showPublish, so showPublish must be called before this method.
        boolean canPublish = _showPublish && permissions != null && permissions.canPublishOrUnpublish;

        _feedItem = feedItem;
        _feedModel = item;
        _postId = feedItem.getId();
        _isSynced = feedItem.isSynced();
        _groupId = feedItem.getGroupId();
        _sharePostId = sharedItem.getFeed().getId();
        _commentEnabled = feedItem.getAreCommentsEnabled();
        _shareAuthorId = author != null ? author.getId() : null;
        // A null or false hasTranslate sets _showTranslation to true, giving the "View
        // Translation" label and a fetch on tap.
        _showTranslation = item.getHasTranslate() == null || !item.getHasTranslate();
        _bgItem = KudosHelper.INSTANCE.getKudosBgItem(feedItem.getKudosBackgroundImageId(), feedItem.getKudosBackgroundTextColor(), feedItem.getKudosBackgroundOverlayColor(), feedItem.getKudosBackgroundCropParameters());

        // Each icon and label below shows what the tap will do next. A favorited post shows the
        // unfavorite icon, and enabled comments show "Turn Off Commenting".
        _imgFavorite.setImageResource(feedItem.isFavorite() ? R.drawable.icn_unfavorite : R.drawable.icn_favorite);
        _imgComment.setImageResource(_commentEnabled ? R.drawable.ic_no_comment : R.drawable.ic_comment_blue);
        _imgPinPost.setImageResource(isPin ? R.drawable.icn_unpin : R.drawable.icn_pin);

        _txtPinPost.setText(_context.getString(isPin ? R.string.Unpin_from_Top : R.string.Pin_to_Top));
        _txtComment.setText(_context.getString(_commentEnabled ? R.string.Turn_Off_Commenting : R.string.Turn_On_Commenting));
        _txtTranslation.setText(_context.getString(_showTranslation ? R.string.View_Translation : R.string.Show_Original));
        _txtFavorite.setText(_context.getString(feedItem.isFavorite() ? R.string.Remove_from_Favorites : R.string.Add_to_Favorites));

        // An unsynced post always shows Delete. A synced one needs both canDelete and canPinPost.
        UIHelper.setVisibility(_deleteView, !isSynced || (canDelete && canPinPost));
        UIHelper.setVisibility(_analyticView, canViewAnalytic && isSynced && canPinPost);
        UIHelper.setVisibility(_postSettingView, isSynced && item.getShowRequest());
        UIHelper.setVisibility(_publishPostView, !feedItem.isPublished() && !isAnnouncement);
        UIHelper.setVisibility(_publishView, !feedItem.isPublished() && canPublish);
        UIHelper.setVisibility(_unPublishView, feedItem.isPublished() && canPublish);
        // Pin visibility comes only from the model's own flags, not from sync state or
        // permissions. pinPost still requires a synced item.
        UIHelper.setVisibility(_pinPostView,item.getCanPinPost() && item.getSortPinPost());
        UIHelper.setVisibility(_favoriteView, isSynced && canPinPost && !isUnPublished && _showFavorite);
        UIHelper.setVisibility(_editView, canPinPost && permissions != null && permissions.canUpdate);
        UIHelper.setVisibility(_commentView, canUpdateComments && isSynced && canPinPost && item.getCommentEnabled());
        UIHelper.setVisibility(_rescheduleView, _showReschedule && !feedItem.isPublished() && feedItem.getPublishedDate() != null);
        UIHelper.setVisibility(_reportView, isTest && !isAuthor && PeopleHelper.isTestEmail(AuthenticationStore.getUser()));
        UIHelper.setVisibility(_sharePostView, !isKudosTenant && !emptySharePost && !isUnPublished && isSynced && item.getCanSharePost() && canPinPost);
        UIHelper.setVisibility(_shareKudosView, canShareKudos && !isAlert && !emptySharePost && !isUnPublished && isSynced && item.getCanShareKudos() && canPinPost && SettingHelper.isKudosEnabled());
        // Translation needs localization enabled, a valid translate language, the _showTranslate
        // flag, and something to translate: a title, content, a poll or spotlight answers.
        UIHelper.setVisibility(_translateView, drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.isLocalizationEnabled() && ShareHelper.INSTANCE.validTranslateLanguage() && _showTranslate && (!StringHelper.isEmpty(feedItem.getTitle()) || !StringHelper.isEmpty(feedItem.getContent()) || feedItem.getPollDetails() != null || feedItem.getSpotlightQuestionsAndAnswers() != null));
    }

    /**
     * Read on the next updateMenuAction call. Combined with the publish-or-unpublish permission,
     * it decides the publish and unpublish rows.
     */
    public void showPublish(boolean showPublish) {
        _showPublish = showPublish;
    }

    /**
     * Read when Share Post is tapped, so it can be set at any time before then.
     */
    public void setIsCompany(boolean isCompany) {
        _isCompany = isCompany;
    }

    /**
     * Read on the next updateMenuAction call, together with sync, group and publish state, for the
     * favorite row.
     */
    public void showFavorite(boolean showFavorite) {
        _showFavorite = showFavorite;
    }

    /**
     * Read on the next updateMenuAction call as one of the conditions for the translate row.
     */
    public void showTranslate(boolean showTranslate) {
        _showTranslate = showTranslate;
    }

    /**
     * Read on the next updateMenuAction call. The reschedule row also needs an unpublished feed
     * item with a publish date.
     */
    public void showReschedule(boolean showReschedule) {
        _showReschedule = showReschedule;
    }

    /**
     * Passing null removes the callback. Deletion itself still starts without it.
     */
    public void setDeleteAction(@Nullable Action0 deleteAction) {
        _deleteAction = deleteAction;
    }

    /**
     * Fills the menu from a social item. item.socialItem must be non-null, since it is
     * dereferenced on the first lines. Feed fields such as _feedItem and _postId are not cleared.
     * The pin, favorite, translate, post-settings and publish rows are not touched here, so they
     * keep whatever visibility they already had.
     */
    public <T extends SocialItem> void setSocialItem(SocialItemUIModel<T> item) {
        SocialItem socialItem = item.socialItem;
        _isSynced = socialItem.isSynchronized();

        SocialItemUIModel sharedItem = item.shared;
        boolean isUnPublished = item.socialItem.isPending || !item.socialItem.isPublished;
        boolean commentEnabled = socialItem != null && socialItem.areCommentsEnabled;
        boolean isTest = SettingHelper.isTestTenant(SettingStore.instance.getSettingsModel());
        boolean isKudosTenant = SettingHelper.isKudosTenant(SettingStore.instance.getSettingsModel().tenant);
        // Editing a social item needs an editable type and the signed-in user to be the author of
        // this post itself, not of a shared inner post.
        boolean allowEdit = allowEdit(socialItem) && StringHelper.equals(AuthenticationStore.getUserId(), socialItem.author != null ? socialItem.author.getId() : null);

        // As in updateMenuAction, the author and content type used for sharing and kudos come from
        // the inner shared post when there is one.
        if (sharedItem == null)
            sharedItem = item;

        _socialItem = socialItem;
        _sharePostId = sharedItem.socialItem.postId;
        _txtComment.setText(_context.getString(commentEnabled ? R.string.Turn_Off_Commenting : R.string.Turn_On_Commenting));
        _imgComment.setImageResource(commentEnabled ? R.drawable.ic_no_comment : R.drawable.ic_comment_blue);

        People author = sharedItem.socialItem.author;
        _shareAuthorId = author != null ? author.employeeId : null;

        boolean isAuthor = StringHelper.equals(author != null ? author.employeeId : null, AuthenticationStore.getUserId());
        ContentType contentType = sharedItem.socialItem.contentType;
        boolean canShareKudos = author != null && author.isActive && contentType != ContentType.KudosPost && !isAuthor;
        // Same rule as the feed version: the user's own post always passes, and another author's
        // post needs to be non-pending with delete permission.
        boolean canDelete = !StringHelper.equals(socialItem.authorId, AuthenticationStore.getUserId()) ? !socialItem.isPending && socialItem.postPermissions != null && socialItem.postPermissions.canDelete : true;

        UIHelper.setVisibility(_editView, _isSynced && allowEdit);
        // Unlike the feed menu, Delete shows only for an unsynced social item. Even then, the
        // delete handler only confirms for a feed item.
        UIHelper.setVisibility(_deleteView, !_isSynced && canDelete);
        UIHelper.setVisibility(_publishPostView, isAuthor && !socialItem.isPublished);
        UIHelper.setVisibility(_sharePostView, !isKudosTenant && !item.emptySharePost && !isUnPublished);
        UIHelper.setVisibility(_rescheduleView, isAuthor && !socialItem.isPublished && socialItem.publishedDate != null);
        UIHelper.setVisibility(_shareKudosView, canShareKudos && !item.emptySharePost && !isUnPublished && SettingHelper.isKudosEnabled());
        UIHelper.setVisibility(_reportView, isTest && !isAuthor && PeopleHelper.isTestEmail(AuthenticationStore.getUser()));
        // Comment and analytics rows depend only on the item's permission objects, not on sync
        // state.
        UIHelper.setVisibility(_commentView, socialItem != null && socialItem.settingsPermissions != null && socialItem.settingsPermissions.canUpdateAreCommentsEnabledSetting);
        UIHelper.setVisibility(_analyticView, socialItem != null && socialItem.postPermissions != null && socialItem.postPermissions.canViewAnalytic);
        // Unpublish shows only to the author of a published company announcement, without the
        // _showPublish flag used by the feed menu.
        UIHelper.setVisibility(_unPublishView, isAuthor && socialItem.isPublished && socialItem.isCompanyAnnouncement);
    }
    //endregion

    private HashMap<PostingType, ArrayList<String>> _getPosting(PostingInfo info) {
        ArrayList<String> locationIds = info.getLocationIds();
        ArrayList<String> divisionIds = info.getDivisionIds();
        ArrayList<String> departmentIds = info.getDepartmentIds();
        HashMap<PostingType, ArrayList<String>> postingTo = new HashMap<>();

        if (!CollectionHelper.isEmpty(locationIds)) {
            postingTo.put(PostingType.LOCATION, locationIds);
        }
        if (!CollectionHelper.isEmpty(divisionIds)) {
            postingTo.put(PostingType.DIVISION, divisionIds);
        }
        if (!CollectionHelper.isEmpty(departmentIds)) {
            postingTo.put(PostingType.DEPARTMENT, departmentIds);
        }

        return postingTo;
    }

}
