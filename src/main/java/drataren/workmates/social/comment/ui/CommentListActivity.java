/*
 * Shows one post as a header above its comment list, with a composer for writing, editing, liking
 * and deleting comments. The launch extras read in onCreateContentView set flags that choose the
 * post's data source (home page detail, pending group post, or feed state pushed through
 * _sharePostSubject) and whether a sync action runs. Each time the post arrives, _socialDataView
 * stores it in _socialItem, recomputes whether commenting is allowed, rebinds the comment list and
 * builds or refreshes the header view holder. The camera, Giphy, edit and post handlers share the
 * composer state in _pictures, _articleDetails, _selectedComment and _currentEditPostId, and
 * clearComment resets all of it. While the screen is resumed, every feed store state is forwarded
 * into the reaction and share subjects.
 */
package drataren.workmates.social.comment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.chat.chatDetail.models.GifData;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.store.GroupSocialUISource;
import drataren.workmates.home.store.HomeUISource;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kotlin.setting.model.SettingModel;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.model.ImageFileInfo;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.MoreItemsDataView;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.UnsafeLinkWatcher;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.ui.giphy.GiphyItemView;
import drataren.workmates.shared.ui.giphy.GiphySearchView;
import drataren.workmates.shared.ui.media.ImageWrapper;
import drataren.workmates.shared.utilities.CameraHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.comment.store.actions.CreateCommentAction;
import drataren.workmates.social.comment.store.actions.DeleteCommentAction;
import drataren.workmates.social.comment.store.actions.LikeCommentAction;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.MoreSocialCommentModel;
import drataren.workmates.social.models.PictureModel;
import drataren.workmates.social.models.RestrictModel;
import drataren.workmates.social.models.SocialComment;
import drataren.workmates.social.models.SocialCommentUIModel;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.store.external.actions.SyncExternalSocialItemAction;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.social.timeline.store.SocialUISource;
import drataren.workmates.social.timeline.store.actions.SyncSocialItemAction;
import drataren.workmates.social.timeline.store.actions.UpdateSocialItemAction;
import drataren.workmates.social.timeline.ui.list.viewHolder.SocialItemViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.ViewHolderFactory;
import drataren.workmates.social.timeline.ui.reaction.ReactRecyclerView;
import drataren.workmates.social.ui.widget.customEditText.MentionEditText;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The data views returned by setupSubscribers are fields assigned in _initDataView, so they are
 * only non-null once onCreateContentView has run _initialize.
 */
public class CommentListActivity extends ProcessActivity {
    private String _groupId;
    private String _socialId;
    private String _authorId;
    /**
     * Id of the comment currently loaded into the composer for editing, null while composing a new
     * one; it stops the edit stream from refilling the text when it emits again for the same
     * comment.
     */
    private String _currentEditPostId;
    /**
     * Starts from the launch extra and is then replaced by the post's own synchronized state each
     * time the post arrives; it gates onSyncData and is passed to the comment list.
     */
    private boolean _isSync;
    private boolean _isPending;
    private boolean _isHomePage;
    /**
     * One-shot request to focus the composer, consumed on the first resume so later resumes leave
     * the focus alone.
     */
    private boolean _addNewComment;
    /**
     * Last visibility passed to _showComment; starting at true means the warning snackbar appears
     * only when the composer goes from shown to hidden.
     */
    private boolean _isShowComment = true;
    /**
     * Recomputed from each post and also combined with the result of each sync action before the
     * composer is shown.
     */
    private boolean _canComment = true;
    private boolean _isExternalSource;
    private boolean _showRequest;
    /**
     * Comment chosen from the action sheet; while it is non-null and has an id, Post updates that
     * comment instead of adding a new one.
     */
    private SocialComment _selectedComment;
    private Toolbar _toolbar;
    private BottomSheetDialog _dlgDeleteComment;
    private View _btnDialogEdit;
    private View _btnDialogDelete;
    private View _btnDialogCancel;
    private View _separateDialogEdit;
    private View _separateLineView;
    private ConfirmDialog _confirmDialog;
    private MentionEditText _txtComment;
    private DataView<SocialItemUIModel<SocialItem>> _socialDataView;
    /**
     * Audience restrictions of the current post, read by the mention filter set up in _initialize.
     */
    private List<RestrictModel>  _privacies;
    private SubscriptionInfo<MoreSocialCommentModel> _moreCommentDataView;
    private CommentListView _commentListDataView;
    private TextView _btnPost;
    private TextView _btnCancel;
    /**
     * Holds at most one picture, because both places that add to it clear it first.
     */
    private List<PictureModel> _pictures = new ArrayList<>();
    /**
     * Giphy attachment for the draft; the camera handler clears it before attaching a photo, and
     * the Giphy pick handler clears _pictures before setting it.
     */
    private ArticleDetails _articleDetails;
    private ViewGroup _commentView;
    private View _pendingView;
    private TextView _txtText;
    private TextView _txtApprove;
    private TextView _txtDelete;
    private ImageView _imgCamera;
    private ImageView _imgGif;
    private ViewGroup _imgContentView;
    private View _attachContentView;
    private GiphySearchView _giphySearchView;
    private GiphyItemView _giphyView;
    private ReactRecyclerView _reactRecyclerView;
    private SocialItem _socialItem;
    private SocialItemViewHolder _viewHolder;
    /**
     * Latest reactions, cached so a header view holder created after they arrived can still
     * receive them.
     */
    private ArrayList<String> _reactions;
    /**
     * PublishSubject, so only comments sent after the edit stream subscribes reach it; the sheet's
     * Edit button feeds it.
     */
    private final PublishSubject<SocialComment> _editPostSubject = PublishSubject.create();
    /**
     * BehaviorSubject replays the latest post to a new subscriber, so the feed data source still
     * gets the post if it subscribes after the feed state has emitted.
     */
    private final BehaviorSubject<SocialItem> _sharePostSubject = BehaviorSubject.create();
    /**
     * Also a BehaviorSubject, so the reactions subscriber gets the last list even if it subscribes
     * after the feed state emitted.
     */
    private final BehaviorSubject<ArrayList<String>> _reactionSubject = BehaviorSubject.create();
    /**
     * Feed store subscription made on each resume and disposed on each pause.
     */
    private Disposable _disposable;

    /**
     * Opens the screen with sync on and every other flag off.
     */
    public static void startActivity(Context context, String groupId, String socialId) {
        startActivity(context, groupId, socialId, true, false, false, false);
    }

    /**
     * Leaves isPending, showRequest and isHomePage off.
     */
    public static void startActivity(Context context, String groupId, String socialId, boolean sync, boolean updateUI, boolean addNewComment, boolean externalSource) {
        Intent intent = _getIntent(context, groupId, socialId, sync, updateUI, addNewComment, externalSource, false, false, false);

        context.startActivity(intent);
    }

    public static void startActivity(Context context, String groupId, String socialId, boolean sync, boolean updateUI, boolean addNewComment, boolean externalSource,
                                     boolean isPending, boolean showRequest) {
        Intent intent = _getIntent(context, groupId, socialId, sync, updateUI, addNewComment, externalSource, isPending, showRequest, false);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String groupId, String socialId, boolean sync, boolean updateUI, boolean addNewComment, boolean externalSource,
                                     boolean isPending, boolean showRequest, boolean isHomePage) {
        Intent intent = _getIntent(context, groupId, socialId, sync, updateUI, addNewComment, externalSource, isPending, showRequest, isHomePage);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as the three-argument startActivity for callers that start the
     * activity themselves.
     */
    public static Intent getIntent(Context context, String groupId, String socialId) {
        return _getIntent(context, groupId, socialId, true, false, false, false, false, false, false);
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        // Runs on every resume and subscribes anew each time, which is why the pause hook below
        // disposes the subscription.
        lifeCycle.addOnResume(() -> {
            // Focuses the composer only on the first resume after launch with addNewComment.
            if (_addNewComment) {
                _addNewComment = false;
                _txtComment.requestFocus();
            }

            FeedStore feedStore = StoreFactory.INSTANCE.getStore(FeedStore.class);

            // With no FeedStore registered the resume hook stops here and no feed state reaches
            // the subjects.
            if (feedStore == null) {
                return;
            }

            _disposable = feedStore.obsState().subscribe(state -> {
                // Reactions are pushed for every state, before the post lookup, so they update
                // even when this post is absent from the feed.
                _reactionSubject.onNext(state.getReactions());

                ApiSocialItem apiItem = SocialItemHelper.createItem(state.getFeedById(_groupId, _socialId));

                // When no API item results for this group and post id, only the reactions were
                // pushed for this state.
                if (apiItem == null) {
                    return;
                }

                // Only reaches the header when createDataSource chose the feed branch, which reads
                // from _sharePostSubject.
                _sharePostSubject.onNext(SocialItemFactory.getSocialItem(apiItem));
            }, e -> {

            });
        });
        lifeCycle.addOnPause(() -> {
            // Null check covers a resume that returned before subscribing because no FeedStore was
            // found.
            if (_disposable != null) {
                _disposable.dispose();
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.comment_list_activity);
        _toolbar = (Toolbar)findViewById(R.id.toolbar);
        // Placeholder title; onDataChanging replaces it with "Company Announcement" for
        // announcement posts.
        _toolbar.setTitle("Post");
        setSupportActionBar(_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Current user id, used as the author of new comments and to decide which comments the
        // user may edit.
        _authorId = AuthenticationStore.getUserId();

        Intent intent = getIntent();
        // Keys match those written in _getIntent; a missing boolean extra reads as false.
        _groupId = intent.getStringExtra("$groupId");
        _socialId = intent.getStringExtra("$socialId");
        _isSync = intent.getBooleanExtra("$isSync", false);
        _isPending = intent.getBooleanExtra("$isPending", false);
        _isHomePage = intent.getBooleanExtra("$isHomePage", false);
        _showRequest = intent.getBooleanExtra("$showRequest", false);
        _addNewComment = intent.getBooleanExtra("$addNewComment", false);
        _isExternalSource = intent.getBooleanExtra("$externalSource", false);

        // Must follow the extras, because the comment list view is built with the current _isSync,
        // _groupId and _socialId values.
        _initialize();

        // Posts with no group id are logged under Feed, all others under Channels.
        new AnalyticAction(StringHelper.isEmpty(_groupId) ? AnalyticType.Feed : AnalyticType.Channels, LocalizeUtil.localize.viewPost()).start();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
            _socialDataView,
            _commentListDataView,
            _moreCommentDataView,
            new DataView<ExtraSettingModel>() {

                // Requests a settings sync so the GIF button reflects the tenant's current
                // configuration.
                @Override
                protected ActionBase onSyncData() {
                    return new GetSettingsAction();
                }

                @Override
                protected Observable<ExtraSettingModel> createDataSource() {
                    return SettingStore.instance.obsExtraSetting;
                }

                @Override
                protected void onDataChanging(ExtraSettingModel model) {
                    // Any missing level of the settings chain counts as Giphy disabled, which
                    // hides the GIF button.
                    boolean isGiphyEnabled = model != null && model.tenant != null && model.tenant.administratorSettings != null && model.tenant.administratorSettings.isGiphyEnabled;

                    UIHelper.setVisibility(_imgGif, isGiphyEnabled);
                }
            },
            new SubscriptionInfo<ArrayList<String>>() {

                @Override
                protected Observable<ArrayList<String>> createDataSource() {
                    return _reactionSubject.asObservable();
                }

                @Override
                protected void onDataChanging(ArrayList<String> reactions) {
                    _reactions = reactions;

                    if (_viewHolder != null) {
                        _viewHolder.setReactions(reactions);
                    }
                }
            },
            new SubscriptionInfo<Collection<PeopleUIModel>>() {
                @Override
                protected Observable<Collection<PeopleUIModel>> createDataSource() {
                    // People in this group feed the mention suggestions of the composer.
                    return PeopleHelper.peoplesInGroup(_groupId, new PeopleUISource(), new GroupSocialUISource());
                }

                @Override
                protected void onDataChanging(Collection<PeopleUIModel> data) {
                    // Replaces the mention candidates each time the group's people change.
                    _txtComment.initMentionLst(data);
                }
            },
            new SubscriptionInfo<Pair<SocialComment, Map<String, People>>>() {
                @Override
                protected Observable<Pair<SocialComment, Map<String, People>>> createDataSource() {
                    // Edit mode needs the temporary people map to turn stored mentions back into
                    // formatted text.
                    TempPeopleStore tempPeopleStore = drataren.android.redux.stores.StoreFactory.get(TempPeopleStore.class);
                    // With no TempPeopleStore this subscriber gets no data source.
                    if (tempPeopleStore == null) {
                        return null;
                    }

                    // combineLatest emits only after both the edit subject and the people map have
                    // produced a value, then again whenever either changes.
                    return Observable.combineLatest(_editPostSubject, tempPeopleStore.obsTempPeople, (editComment, tempPeople) ->
                        new Pair<>(editComment, tempPeople));
                }

                @Override
                protected void onDataChanging(Pair<SocialComment, Map<String, People>> data) {
                    // Ignores emissions missing the comment or the people map.
                    if (data == null || data.first == null || data.second == null) {
                        return;
                    }

                    // Once comment c1 is loaded, _currentEditPostId is c1, so a later emission
                    // pairing c1 with a refreshed people map matches and leaves the user's draft
                    // untouched; clearComment resets the id so the same comment can be edited
                    // again.
                    if (!StringHelper.equals(_currentEditPostId, data.first.getId())) {
                        _txtComment.updateFormatText(data.first.content, data.second);
                        // Switches the composer into edit mode: Post becomes Update and Cancel
                        // appears.
                        _btnPost.setText(getString(R.string.Update));
                        _btnCancel.setVisibility(View.VISIBLE);
                        _currentEditPostId = data.first.getId();
                        // Restores a Giphy attachment of the edited comment; _bindArticle ignores
                        // other attachment types.
                        _bindArticle(data.first.articleDetails);
                    }
                }
            }
        };
    }

    //region Event handlers
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen, and the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Given to the header holder; the screen closes once the post itself is deleted.
     */
    private Action0 _deleteAction = new Action0() {
        @Override
        public void call() {
            finish();
        }
    };

    private Action1<Integer> _onScrollAction = new Action1<Integer>() {
        @Override
        public void call(Integer position) {
            // Whatever position is reported, the list is scrolled so adapter position 1 sits at
            // the top with zero offset, provided a linear layout manager is in use.
            if (position != null && _reactRecyclerView != null && _reactRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager)_reactRecyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 0);
            }
        }
    };

    private Delegate<Boolean> _onReactionListener = new Delegate<Boolean>() {
        @Override
        public void execute(Object value, Boolean args) {
            // Forwards the header holder's flag so the list's touch interception follows the
            // reaction interaction.
            _reactRecyclerView.setInterceptOnTouch(args);
        }
    };

    /**
     * Post is enabled only when the text is non-empty and the last link check reported safe; both
     * callbacks recompute this, so whichever fires last decides.
     */
    private UnsafeLinkWatcher _onTextCommentListener = new UnsafeLinkWatcher() {

        private String _text;
        private boolean _isSafe = true;

        @Override
        public void afterTextChanged(Editable editable) {
            super.afterTextChanged(editable);

            // A null editable counts as empty text, which disables Post.
            _text = editable != null ? editable.toString() : "";
            _setPostEnabled(_isAllowPost());
        }

        @Override
        public void onCheckResult(Boolean isSafe) {
            // An unsafe link shows an error and keeps Post disabled until a later check reports
            // safe.
            if (!isSafe) {
                SnackBarMessage.show(getString(R.string.link_unsafe), SnackBarMessage.MessageType.Error);
            }

            _isSafe = isSafe;

            _setPostEnabled(_isAllowPost());
        }

        private boolean _isAllowPost() {
            return _isSafe && !StringHelper.isEmpty(_text);
        }
    };

    /**
     * Builds a SocialComment from the draft and sends one create action for both new comments and
     * edits; the copied id tells them apart.
     */
    private View.OnClickListener _onPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mention spans are converted to raw text first; if nothing remains, the tap does
            // nothing.
            String postText = SocialItemHelper.spanToRawText(_txtComment.getText());
            if (_socialItem != null && !StringHelper.isEmpty(postText)) {

                String commentId = _selectedComment != null ? _selectedComment.getId() : null;

                // Copied because clearComment below clears _pictures, which would otherwise empty
                // the list handed to the action.
                ArrayList<PictureModel> picturesId = new ArrayList<>(_pictures);
                // A selected comment with an id means an edit; no selection or an empty id means a
                // new comment.
                boolean isAddComment = StringHelper.isEmpty(commentId);
                SocialComment socialComment = new SocialComment();
                List<String> localPictures = new ArrayList<>();

                if (_pictures != null) {
                    for (PictureModel picture : _pictures) {
                        if (!StringHelper.isEmpty(picture.resourceId)) {
                            localPictures.add(picture.resourceId);
                        } else {
                            localPictures.add(picture.path);
                        }
                    }
                }

                socialComment.articleDetails = _articleDetails;
                socialComment.createdOn = new Date();
                socialComment.authorId = _authorId;
                socialComment.content = postText;

                if (!isAddComment) {
                    socialComment.setId(_selectedComment.getId());
                }

                if (_selectedComment != null) {
                    socialComment.createdOn = _selectedComment.createdOn;
                }

                // The post is addressed by its id or temp id, so comments can be added to a post
                // that has not synced yet.
                new CreateCommentAction(_groupId, _socialItem.getIdOrTempId(), socialComment, picturesId).start();

                // Only new comments raise the post's count and push the updated item; an edit
                // leaves the count unchanged.
                if(isAddComment){//case add new comment.
                    _socialItem.commentCount++;
                    new UpdateSocialItemAction(_groupId, _socialItem).start();
                }
                // Resets the composer, then scrolls the list back to the top.
                clearComment();
                _reactRecyclerView.scrollToPosition(0);
            }
        }
    };

    private View.OnClickListener _onDeletePostComment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Lowers the local count, sends the delete with the comment's id or temp id and its
            // synchronized flag, then pushes the updated post.
            if(_socialItem != null && _selectedComment != null){
                _socialItem.commentCount--;
                new DeleteCommentAction(_groupId, _socialItem.getIdOrTempId(), _selectedComment.getIdOrTempId(), _selectedComment.isSynchronized()).start();
                new UpdateSocialItemAction(_groupId, _socialItem).start();
            }

            // Selection is cleared in every case so the next post is treated as a new comment.
            _selectedComment = null;
            _dlgDeleteComment.dismiss();
        }
    };

    private View.OnClickListener _onCancelDeletePostComment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _selectedComment = null;
            _dlgDeleteComment.dismiss();
        }
    };

    private Delegate<SocialCommentUIModel> _onItemClickListener = new Delegate<SocialCommentUIModel>() {
        @Override
        public void execute(Object value, SocialCommentUIModel args) {
            // Any draft or edit in progress is discarded before the tapped comment is considered.
            clearComment();
            if(_socialItem == null || args == null || args.comment == null){
                return;
            }

            // Users without permission to act in the post get the membership dialog instead of the
            // action sheet.
            if (!args.allowAction) {
                _confirmDialog.show();
                return;
            }

            // Delete follows the server permission on the comment; edit is allowed only for the
            // user's own comments.
            boolean canDelete = args.comment.permissions != null && args.comment.permissions.canDelete;
            boolean canEdit = StringHelper.equals(args.comment.authorId, _authorId);

            // The sheet opens only if at least one action applies, and the separator shows only
            // when both do; someone else's comment with canDelete shows Delete alone.
            if(canDelete || canEdit){
                UIHelper.setVisibility(_btnDialogEdit, canEdit);
                UIHelper.setVisibility(_btnDialogDelete, canDelete);
                UIHelper.setVisibility(_separateDialogEdit, canEdit && canDelete);
                _selectedComment = args.comment;
                _dlgDeleteComment.show();
            }
        }
    };

    private Delegate<SocialCommentUIModel> _onLikeClickListener = new Delegate<SocialCommentUIModel>() {
        @Override
        public void execute(Object value, SocialCommentUIModel args) {
            if(args == null){
                return;
            }

            // Same membership check as tapping a comment.
            if (!args.allowAction) {
                _confirmDialog.show();
                return;
            }

            if(args.comment != null){
                SocialComment comment = args.comment;

                // Optimistic toggle before the action runs: unliked with likeCount 3 becomes liked
                // with 4, and a second tap returns it to unliked with 3.
                comment.isLikedByLoggedInUser = !comment.isLikedByLoggedInUser;
                comment.likeCount = comment.isLikedByLoggedInUser ? comment.likeCount + 1 : comment.likeCount - 1;

                // Uses _socialId, which onDataChanging keeps at the post's current id or temp id.
                new LikeCommentAction(_socialId, comment.getIdOrTempId()).start();
            }
        }
    };

    private Action1<SocialComment> _onAttachClickAction = new Action1<SocialComment>() {
        @Override
        public void call(SocialComment socialComment) {

        }
    };

    private Delegate<SocialItem> _onActionGroupListener = new Delegate<SocialItem>() {
        @Override
        public void execute(Object sender, SocialItem socialItem) {
            // Any action attempted in the header by someone without access shows the membership
            // dialog.
            _confirmDialog.show();
        }
    };

    private View.OnClickListener _onDeleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _approveOrDeletePost(false);
        }
    };

    private View.OnClickListener _onApproveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _approveOrDeletePost(true);
        }
    };

    private View.OnClickListener _onGifClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _toggleGiphySearch();
        }
    };

    private View.OnClickListener _onTextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the Giphy search panel if it is open so the text field is visible again
            // before it takes focus.
            if (_giphySearchView.getVisibility() == View.VISIBLE) {
                _toggleGiphySearch();
            }

            _txtComment.requestFocus();
            UIHelper.showKeyboard(CommentListActivity.this, _txtComment);
        }
    };

    private View.OnClickListener _onCameraClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Requests one photo; only the first returned file is used, and an empty result or
            // missing file leaves the draft untouched.
            CameraHelper.addPhotos(CommentListActivity.this, 1, false)
                .subscribe(new Action1<List<ImageFileInfo>>() {
                    @Override
                    public void call(List<ImageFileInfo> fileInfos) {
                        if (CollectionHelper.isEmpty(fileInfos)) {
                            return;
                        }

                        ImageFileInfo fileInfo = fileInfos.get(0);

                        if (fileInfo == null || fileInfo.file == null) {
                            return;
                        }

                        // A new photo replaces any earlier photo or GIF attachment.
                        _pictures.clear();
                        _articleDetails = null;
                        _imgContentView.removeAllViews();

                        _giphyView.setVisibility(View.GONE);

                        // The thumbnail is a 100dp square converted to pixels for this display.
                        int height = UIHelper.convertDpToPx(_imgContentView, 100);
                        ImageWrapper imageWrapper = new ImageWrapper(CommentListActivity.this);

                        imageWrapper.fromFile(fileInfo.file.getPath());
                        // A local file is stored as a path with no resource id; the post handler
                        // relies on the same two fields of PictureModel.
                        _pictures.add(new PictureModel(fileInfo.file.getPath(), null));
                        imageWrapper
                            .id(fileInfo.id)
                            .isRemovable(true)
                            .onRemoved(new Delegate<String>() {
                                @Override
                                public void execute(Object sender, String imageId) {
                                    // Removing the thumbnail drops the picture, frees the wrapper
                                    // and hides the attachment row.
                                    _pictures.clear();
                                    ((ImageWrapper)sender).dispose();
                                    _imgContentView.removeView((View)sender);
                                    _attachContentView.setVisibility(View.GONE);
                                }
                            })
                            .layoutWidth(height)
                            .layoutHeight(height)
                            .showPlaceHolder(true)
                            .showLoadingIndicator(true)
                            .build();

                        // The attachment row is shown only after the thumbnail is added.
                        _imgContentView.addView(imageWrapper);
                        _attachContentView.setVisibility(View.VISIBLE);

                        _txtComment.requestFocus();
                        UIHelper.showKeyboard(CommentListActivity.this, _txtComment);
                    }
                });
        }
    };

    private Delegate<GifData.GifImageData> _onGifItemClick = new Delegate<GifData.GifImageData>() {
        @Override
        public void execute(Object value, GifData.GifImageData args) {
            // Picking a GIF replaces any photo; a null pick just clears the attachment and hides
            // the GIF preview.
            _pictures.clear();
            _articleDetails = null;

            if (args != null) {
                // The GIF url fills both of the last two ArticleDetails arguments, and the type
                // marks it so _bindArticle can restore it when editing.
                _articleDetails = new ArticleDetails(null, null, args.url, args.url);
                _articleDetails.type = ArticleDetails.AttachmentType.Giphy;
                _articleDetails.imageHeight = args.height;
                _articleDetails.imageWidth = args.width;
            }

            _attachContentView.setVisibility(args != null ? View.VISIBLE : View.GONE);
            _giphyView.setVisibility(args == null ? View.GONE : View.VISIBLE);
            _imgContentView.removeAllViews();
            _giphyView.bindData(args);

            // The pick came from the open search panel, so toggling here closes it.
            _toggleGiphySearch();

            _txtComment.requestFocus();
            UIHelper.showKeyboard(CommentListActivity.this, _txtComment);
        }
    };

    private Delegate<Void> _onGifDelete = new Delegate<Void>() {
        @Override
        public void execute(Object value, Void args) {
            // Only the GIF attachment is cleared; _pictures is left as it is.
            _articleDetails = null;
            _attachContentView.setVisibility(View.GONE);
        }
    };

    //endregion

    //region Private methods
    private void _initialize() {
        // Finds the views, wires the handlers, builds the dialogs and data views;
        // onCreateContentView calls it once, after reading the extras.
        _reactRecyclerView = (ReactRecyclerView) findViewById(R.id.recyclerCommentView);
        _separateLineView = findViewById(R.id.separateLineView);
        _commentView = (ViewGroup) findViewById(R.id.commentView);
        _pendingView = findViewById(R.id.pendingView);
        _txtApprove = (TextView)findViewById(R.id.txtApprove);
        _txtDelete = (TextView)findViewById(R.id.txtDelete);
        _txtComment = (MentionEditText) findViewById(R.id.txtComment);
        _txtComment.addTextChangedListener(_onTextCommentListener);
        // The link watcher is released when the activity is destroyed.
        lifeCycle.addOnDestroy(_onTextCommentListener::release);
        _imgGif = (ImageView)findViewById(R.id.imgGif);
        _txtText = (TextView)findViewById(R.id.txtText);
        _imgCamera = (ImageView)findViewById(R.id.imgCamera);
        _giphyView = (GiphyItemView)findViewById(R.id.giphyView);
        _imgContentView = (ViewGroup)findViewById(R.id.imgContentView);
        _giphySearchView = (GiphySearchView)findViewById(R.id.giphySearchView);
        _attachContentView = findViewById(R.id.attachContentView);

        // The GIF preview is removable and fixed at 100dp high.
        _giphyView.setRemovable(true);
        _giphyView.setFixedHeight(UIHelper.convertDpToPx(getResources(), 100));

        _imgGif.setOnClickListener(_onGifClick);
        _txtText.setOnClickListener(_onTextClick);
        _imgCamera.setOnClickListener(_onCameraClick);
        _giphyView.setItemRemoveListener(_onGifDelete);
        _giphySearchView.setOnItemClickListener(_onGifItemClick);
        // Mention suggestions are shown in this linked list.
        RecyclerView mentionLst = (RecyclerView) findViewById(R.id.mentionLst);
        _txtComment.addLinkedElements(mentionLst, true, false);
        // When the post has restrictions and none of them is everyone, a person is mentionable
        // only if their location, division or department id appears in a matching restriction;
        // otherwise everyone is.
        _txtComment.setFilterAction(people -> {
            List<RestrictModel> privacies = _privacies;

            if (!CollectionHelper.isEmpty(privacies) && !SocialUIHelper.hasEveryOne(privacies)) {
                boolean isVisible = false;

                // Each matching restriction overwrites isVisible and the loop stops at the first
                // true: with [location {L1}, department {D2}], a person in L2 and D2 gets false
                // and then true, so they are visible.
                for (RestrictModel restrict : privacies) {
                    List<String> ids = restrict.entityIds;

                    // A restriction without an id list is skipped.
                    if (ids == null) {
                        continue;
                    }

                    if (SocialUIHelper.isLocation(restrict.entityName)) {
                        isVisible = ids.contains(people.locationId);
                    }

                    if (SocialUIHelper.isDivision(restrict.entityName)) {
                        isVisible = ids.contains(people.divisionId);
                    }

                    if (SocialUIHelper.isDepartment(restrict.entityName)) {
                        isVisible = ids.contains(people.departmentId);
                    }

                    if (isVisible) {
                        break;
                    }
                }

                return isVisible;
            }

            return true;
        });

        // Shows the composer at start, unless the post is pending; since _isShowComment starts
        // true no warning appears.
        _showComment(true);

        _btnPost = (TextView)findViewById(R.id.btnPost);
        _btnCancel = (TextView)findViewById(R.id.btnCancel);
        _btnPost.setOnClickListener(_onPostClickListener);
        // Cancel abandons the draft or the edit and resets the Post label.
        _btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearComment();
            }
        });

        _txtDelete.setOnClickListener(_onDeleteClick);
        _txtApprove.setOnClickListener(_onApproveClick);

        // One bottom sheet offers Edit, Delete and Cancel; the comment click handler sets which of
        // them are visible on each tap.
        _dlgDeleteComment = new BottomSheetDialog(this, R.style.WmBottomSheetDialogTheme);
        _dlgDeleteComment.setContentView(R.layout.social_item_action_dlg_layout);
        _btnDialogEdit = _dlgDeleteComment.findViewById(R.id.btnEdit);
        _btnDialogDelete = _dlgDeleteComment.findViewById(R.id.btnDelete);
        _btnDialogCancel = _dlgDeleteComment.findViewById(R.id.btnCancel);
        _separateDialogEdit = _dlgDeleteComment.findViewById(R.id.editSeparator);

        _btnDialogEdit.setVisibility(View.VISIBLE);
        _separateDialogEdit.setVisibility(View.VISIBLE);
        // Edit keeps _selectedComment set, so the next Post updates that comment; the edit stream
        // fills the composer.
        _btnDialogEdit.setOnClickListener(v -> {
            if (_selectedComment == null) {
                return;
            }
            _dlgDeleteComment.dismiss();
            _editPostSubject.onNext(_selectedComment);
            UIHelper.showKeyboard(this, _txtComment);
        });

        _btnDialogDelete.setOnClickListener(_onDeletePostComment);
        _btnDialogCancel.setOnClickListener(_onCancelDeletePostComment);

        // Creates the data views before setupSubscribers reads them; the list view needs
        // _reactRecyclerView, found above.
        _initDataView();
        // Single-button dialog shown whenever the user may not post, react or comment in this
        // feed.
        _confirmDialog = new ConfirmDialog(
            this,
            R.drawable.attention,
            LocalizeHelper.INSTANCE.strFormat(getString(R.string.Only_members_can_post_react_and_comment_in_channel_feed)),
            getString(R.string.okay));

        _confirmDialog.hideSubBtn();
        NetworkMessageHelper.isShowOffline();
    }

    private void _initDataView() {
        _initCommentDataView();
        _initCommentListDataView();
    }

    private void _initCommentDataView() {
        // Header data view: it optionally syncs the post, reacts to the sync result and binds each
        // post value into the screen.
        _socialDataView = new DataView<SocialItemUIModel<SocialItem>>() {

            protected final HomeUISource _uiSource = new HomeUISource();
            protected final SocialUISource _socialUISource = new SocialUISource();

            @Override
            protected ActionBase onSyncData() {
                // No sync unless requested; _isSync is later replaced by the post's synchronized
                // state.
                if(!_isSync){
                    return null;
                }

                // External posts use their own sync action, which needs only the post id.
                return !_isExternalSource ? new SyncSocialItemAction(_groupId, _socialId, _isHomePage) : new SyncExternalSocialItemAction(_socialId);
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable error) {
                // Failed syncs change nothing on screen.
                if (error != null) {
                    return;
                }

                // Both branches do the same work, each for its own action type: check deletion by
                // the author, then set composer and post visibility from the result.
                if (_isExternalSource) {
                    if (action instanceof SyncExternalSocialItemAction) {
                        SyncExternalSocialItemAction syncAction = (SyncExternalSocialItemAction)action;

                        _showDeleteMessage(syncAction.getSocialId(), syncAction.isDeleteByAuthor());

                        if (_commentView != null) {
                            // The composer needs both the post's own rules and the sync result to
                            // allow comments.
                            _showComment(_canComment && syncAction.showCommentView());
                        }

                        if (_reactRecyclerView != null) {
                            _reactRecyclerView.setVisibility(syncAction.showPostView() ? View.VISIBLE : View.GONE);
                        }
                    }
                } else if (action instanceof SyncSocialItemAction) {
                    SyncSocialItemAction syncAction = (SyncSocialItemAction)action;

                    _showDeleteMessage(syncAction.getSocialId(), syncAction.isDeleteByAuthor());

                    if (_commentView != null) {
                        _showComment(_canComment && syncAction.showCommentView());
                    }

                    if (_reactRecyclerView != null) {
                        _reactRecyclerView.setVisibility(syncAction.showPostView() ? View.VISIBLE : View.GONE);
                    }
                }
            }

            @Override
            protected Observable<SocialItemUIModel<SocialItem>> createDataSource() {
                // Home page uses the post detail source, a group with a pending post uses the
                // pending source, and no group or a company feed uses the feed state from
                // _sharePostSubject; any other group yields no data source.
                if (_isHomePage) {
                    return _uiSource.getPostDetail(_socialId);
                } else if (!StringHelper.isEmpty(_groupId) && _isPending) {
                    return GroupHelper.obsPendingPost(_groupId, _socialId);
                } else if (StringHelper.isEmpty(_groupId) || GroupHelper.isCompanyFeed(_groupId)) {
                    return _socialUISource.getSocialItem(_sharePostSubject.asObservable());
                }

                return null;
            }

            @Override
            protected void onDataChanging(SocialItemUIModel<SocialItem> socialItem) {
                // Values without a post are ignored.
                if (socialItem != null && socialItem.socialItem != null) {
                    _socialItem = socialItem.socialItem;
                    _privacies = _socialItem.privacies;
                    _isSync = socialItem.socialItem.isSynchronized();
                    // Takes the id or temp id, so a post that has synced since launch is addressed
                    // by its current id afterwards.
                    _socialId = socialItem.socialItem.getIdOrTempId();
                    // Commenting needs all of: access to act, not pending, comments enabled and
                    // create permission on comments.
                    _canComment = socialItem.allowAction && !_socialItem.isPending && _socialItem.areCommentsEnabled && _socialItem.commentPermissions != null && _socialItem.commentPermissions.canCreate;

                    // Rebinding the list keeps it pointed at the current post id and sync state.
                    _commentListDataView.bindSocialItem(_isSync, _groupId, _socialId);
                    _showComment(_canComment);

                    _toolbar.setTitle(_socialItem.isCompanyAnnouncement ? "Company Announcement" : "Post");

                    // The first value builds the header holder and hands over any cached
                    // reactions; later values re-read the static post setting and rebind the
                    // existing holder.
                    if (_viewHolder == null) {
                        _initSocialItemView(_reactRecyclerView, socialItem);
                        _viewHolder.setReactions(CommentListActivity.this._reactions);
                    } else {
                        SettingModel settingModel = drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().getSettingModel();
                        _viewHolder.setStaticPost(SettingHelper.INSTANCE.isWorkmatesStaticPostStyleEnabled(settingModel));
                        _viewHolder.onBindData(socialItem);
                    }

                    // The approve and delete bar appears only when launched with showRequest and
                    // the user can approve this pending post.
                    _pendingView.setVisibility(_showRequest && socialItem.socialItem.canApprovePending ? View.VISIBLE : View.GONE);
                }
            }
        };
    }

    private void _initCommentListDataView() {
        ((SimpleItemAnimator)_reactRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Every comment row holder is wired to this activity's click, like and attach handlers.
        _commentListDataView = new CommentListView(_isSync, _groupId, _socialId, _reactRecyclerView, new CommentListAdapter() {
            @Override
            protected SocialCommentViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                View commentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_comment_item, parent, false);
                SocialCommentViewHolder commentViewHolder = new SocialCommentViewHolder(commentView);

                commentViewHolder.setOnClickListener(_onItemClickListener);
                commentViewHolder.setOnLikeClickListener(_onLikeClickListener);
                commentViewHolder.setAttachAction(_onAttachClickAction);

                return commentViewHolder;
            }
        });

        // The same footer view is given to the list and to the more-items view, so the load-more
        // indicator lives inside the list footer.
        View footerView = LayoutInflater.from(this).inflate(R.layout.social_list_footer_view, _reactRecyclerView, false);

        _commentListDataView
            .footer(footerView)
            .swipeRefreshLayout((SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout));

        _moreCommentDataView = new MoreItemsDataView<MoreSocialCommentModel>(footerView) {

            private LoadingIndicator _indicator;
            // SocialStore is looked up when this data view is created.
            private SocialStore _socialStore = drataren.android.redux.stores.StoreFactory.get(SocialStore.class);

            @Override
            protected void onInitialize(View view) {
                _indicator = (LoadingIndicator) view.findViewById(R.id.indLoadOldPost);
            }

            @Override
            protected Observable<MoreSocialCommentModel> createDataSource() {
                // _socialId is read when the source is created.
                return _socialStore.moreCommentChanged(_socialId);
            }

            @Override
            protected void onDataChanging(MoreSocialCommentModel data) {
                // The indicator shows only for events about this post that still report more
                // comments.
                _indicator.showOrHideIndicator(StringHelper.equals(_socialId, data.postId) && data.hasMoreItems);
            }
        };
    }

    private void _initSocialItemView(ViewGroup parent, SocialItemUIModel<SocialItem> socialItem) {
        SettingModel settingModel = drataren.workmates.kotlin.setting.store.SettingStore.Companion.getInstance().getSettingModel();
        // The holder type is picked from the post, so each post kind gets its matching header
        // layout.
        _viewHolder = ViewHolderFactory.getView(parent, ViewHolderFactory.viewType(socialItem.socialItem, null));
        _viewHolder.setStaticPost(SettingHelper.INSTANCE.isWorkmatesStaticPostStyleEnabled(settingModel));
        _viewHolder.setActionGroupListener(_onActionGroupListener);
        _viewHolder.setOnReactionListener(_onReactionListener);
        _viewHolder.setScrollAction(_onScrollAction);
        // Configured as a detail header: tapping does not open detail again, the post is expanded,
        // the bundle is hidden and details are shown.
        _viewHolder.setDisableOpenSocialDetail(true);
        _viewHolder.setDeleteAction(_deleteAction);
        _viewHolder.setFromHomePage(_isHomePage);
        _viewHolder.setShowRequest(_showRequest);
        _viewHolder.setShowPending(_isPending);
        _viewHolder.setExpandedPost(true);
        _viewHolder.showBundle(false);
        _viewHolder.showDetail(true);

        ViewGroup.LayoutParams layoutParams = _viewHolder.itemView.getLayoutParams();
        // Adds a 2dp bottom margin when the layout params support margins.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams)layoutParams).setMargins(0, 0, 0, UIHelper.convertDpToPx(_viewHolder.itemView, 2));
        }
        _viewHolder.onBindData(socialItem);
        // Registers the holder as the list header and notifies the list so it appears.
        _commentListDataView.setHeaderViewHolder(_viewHolder);
        _commentListDataView.notifyHeaderItem();
    }

    private void _setPostEnabled(boolean enabled) {
        _btnPost.setEnabled(enabled);
        // A disabled Post button is drawn at half opacity.
        _btnPost.setAlpha(enabled ? 1.0f : 0.5f);
    }

    private void _showComment(boolean isShowComment) {
        // A pending post always hides the composer and its separator, whatever is passed in.
        _commentView.setVisibility(_isPending || !isShowComment ? View.GONE : View.VISIBLE);
        _separateLineView.setVisibility(_isPending || !isShowComment ? View.GONE : View.VISIBLE);

        // Warns only on a change from shown to hidden: true then false shows the snackbar, and a
        // second false does not.
        if (isShowComment != _isShowComment && !isShowComment) {
            SnackBarMessage.showWarning(getResources().getString(R.string.insufficient_post_settings));
        }

        _isShowComment = isShowComment;
    }

    private void _showDeleteMessage(String socialId, boolean isDeleteByAuthor) {
        // Acts only when the event concerns this post and it was deleted by its author.
        if (StringHelper.equals(socialId, _socialId) && isDeleteByAuthor) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this, R.drawable.attention_small, getString(R.string.post_not_found), getString(R.string.ok));
            confirmDialog.hideSubBtn().subMsg(getString(R.string.post_has_been_deleted_message));
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setCancelable(false);
            // The dialog cannot be cancelled; any result closes the screen.
            confirmDialog.showForResult().subscribe(result -> finish());
        }
    }

    private void _approveOrDeletePost(boolean isApprove) {
        // Pending actions need a group and a loaded post; otherwise nothing happens.
        if (StringHelper.isEmpty(_groupId) || _socialItem == null) {
            return;
        }

        // The screen closes once the approve or delete action completes.
        GroupHelper.executePendingPostAction(this, isApprove, _groupId, _socialItem, new Action0() {
            @Override
            public void call() {
                finish();
            }
        });
    }

    private void _toggleGiphySearch() {
        // Opening the search hides the text field, turns the GIF icon blue, greys the text tab and
        // moves the keyboard to the search box; closing reverses each of these.
        boolean isOpened = _giphySearchView.getVisibility() == View.VISIBLE;

        _giphySearchView.bindView(!isOpened);
        _txtComment.setVisibility(isOpened ? View.VISIBLE : View.GONE);
        _imgGif.setImageResource(isOpened ? R.drawable.white_gif : R.drawable.blue_gif);
        _txtText.setTextColor(getResources().getColor(isOpened ? R.color.colorPrimary : R.color.gray500));

        if (!isOpened) {
            _giphySearchView.getTextSearch().requestFocus();
            UIHelper.showKeyboard(this, _giphySearchView.getTextSearch());
        } else {
            UIHelper.hideKeyboard(this, _giphySearchView.getTextSearch());
        }
    }

    private void _bindPicture(List<String> resources) {
        // An empty list leaves the current attachment as it is.
        if (CollectionHelper.isEmpty(resources)) {
            return;
        }

        // A server picture replaces any earlier photo or GIF, as with the camera.
        _pictures.clear();
        _articleDetails = null;
        _imgContentView.removeAllViews();

        _giphyView.setVisibility(View.GONE);

        String resourceId = resources.get(0);
        int height = UIHelper.convertDpToPx(_imgContentView, 100);
        ImageWrapper imageWrapper = new ImageWrapper(CommentListActivity.this);

        // A server picture is stored as a resource id with no path, and only the first resource is
        // shown.
        _pictures.add(new PictureModel(null, resourceId));
        imageWrapper.fromUrl(WebApiUrl.getResourceUrl(resourceId));
        imageWrapper.id(resourceId)
            .isRemovable(true)
            .onRemoved((Delegate<String>) (sender, data) -> {
                // Removing it drops the picture, frees the wrapper and hides the attachment row.
                _pictures.clear();
                ((ImageWrapper)sender).dispose();
                _imgContentView.removeView((View)sender);
                _attachContentView.setVisibility(View.GONE);
            })
            .layoutWidth(height)
            .layoutHeight(height)
            .showPlaceHolder(true)
            .showLoadingIndicator(true)
            .build();

        _imgContentView.addView(imageWrapper);
        _attachContentView.setVisibility(View.VISIBLE);
        _txtComment.requestFocus();
        UIHelper.showKeyboard(CommentListActivity.this, _txtComment);
    }

    private void _bindArticle(ArticleDetails articleDetails) {
        // Only Giphy attachments are restored; anything else leaves the composer unchanged.
        if (articleDetails == null || articleDetails.type != ArticleDetails.AttachmentType.Giphy) {
            return;
        }

        GifData.GifImageData giphy = new GifData.GifImageData();

        giphy.height = articleDetails.imageHeight;
        giphy.width = articleDetails.imageWidth;
        giphy.url = articleDetails.imageUrl;

        // Keeps the comment's existing attachment so posting the edit sends it again.
        _articleDetails = articleDetails;
        _attachContentView.setVisibility(View.VISIBLE);
        _giphyView.setVisibility(View.VISIBLE);
        _imgContentView.removeAllViews();
        _giphyView.bindData(giphy);
    }

    private void clearComment() {
        // Resets every piece of draft state, including edit mode, so the next Post creates a new
        // comment.
        _pictures.clear();
        _articleDetails = null;
        _selectedComment = null;
        _currentEditPostId = null;
        _txtComment.setText(null);
        _imgContentView.removeAllViews();
        _btnCancel.setVisibility(View.GONE);
        _btnPost.setText(getString(R.string.post));
        _attachContentView.setVisibility(View.GONE);
        UIHelper.hideKeyboard(this, _txtComment);
    }

    //endregion
    private static Intent _getIntent(
        Context context,
        String groupId,
        String socialId,
        boolean sync,
        boolean updateUI,
        boolean addNewComment,
        boolean isExternal,
        boolean isPending,
        boolean showRequest,
        boolean isHomePage) {
        // The keys written here must match those read in onCreateContentView.
        Intent intent = new Intent(context, CommentListActivity.class);

        intent.putExtra("$isSync", sync);
        intent.putExtra("$groupId", groupId);
        intent.putExtra("$isExpand", updateUI);
        intent.putExtra("$socialId", socialId);
        intent.putExtra("$isPending", isPending);
        intent.putExtra("$isHomePage", isHomePage);
        intent.putExtra("$showRequest", showRequest);
        intent.putExtra("$externalSource", isExternal);
        intent.putExtra("$addNewComment",addNewComment);
        return intent;
    }

    @Override
    public int getBottomMargin() {
        // The composer's height counts only while it is visible; otherwise the margin is 0.
        return _commentView != null && _commentView.getVisibility() == View.VISIBLE ? _commentView.getHeight() : 0;
    }
}
