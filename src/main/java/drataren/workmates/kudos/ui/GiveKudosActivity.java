/*
 * Composes and submits a kudos post with recipients, a badge, optional points, text with mentions,
 * images or videos, a GIF, a link preview, a feeling and a check-in. All screen state lives in one
 * KudosPostUIModel, and the Anvil-mounted views re-read it on each Anvil.render(), so code that
 * changes the model outside a DSL listener calls render itself. Picker screens return through an
 * activity-result handler keyed by request code. The subscribers from setupSubscribers feed in
 * settings, the points limit, recipient names, channel restrictions and the post being edited or
 * shared. Tapping give builds a CreateKudosAction from the model, starts it and finishes at once
 * with RESULT_OK.
 */
package drataren.workmates.kudos.ui;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.account.action.SyncRestrictionAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.chat.chatDetail.models.GifData;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupDetailsUIModel;
import drataren.workmates.group.store.GroupSocialUISource;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.kotlin.channel.action.SyncMyChannelAction;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kudos.action.CheckKudosPointsAction;
import drataren.workmates.kudos.action.CreateKudosAction;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.kudos.models.KudosPostUIModel;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.notification.models.OnlineModel;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.model.ImageFileInfo;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.UnsafeLinkWatcher;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.ui.giphy.GiphyItemView;
import drataren.workmates.shared.ui.giphy.GiphySearchView;
import drataren.workmates.shared.ui.media.ImageWrapper;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.CameraHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.PatternHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.UrlHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.AttachUIModel;
import drataren.workmates.social.models.EditPostModel;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictModel;
import drataren.workmates.social.models.RestrictUIModel;
import drataren.workmates.social.models.SocialMedia;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.socialPost.store.ArticleStore;
import drataren.workmates.social.socialPost.store.actions.GenerateArticleAction;
import drataren.workmates.social.socialPost.ui.CheckInViewHolder;
import drataren.workmates.social.socialPost.ui.FeelingViewHolder;
import drataren.workmates.social.socialPost.ui.PostSettingActivity;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.social.timeline.ui.list.viewHolder.SocialItemViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.ViewHolderFactory;
import drataren.workmates.social.ui.ChannelDialog;
import drataren.workmates.social.ui.PostingDialog;
import drataren.workmates.social.ui.widget.ArticlePreview;
import drataren.workmates.social.ui.widget.customEditText.EditTextEventArgument;
import drataren.workmates.social.ui.widget.customEditText.EditTextWithSuffix;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Action3;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

import trikita.anvil.Anvil;
import trikita.anvil.BaseDSL;
import trikita.anvil.DSL;

/**
 * Works through three overridden hooks of SettingsObserverActivity: lifecycle callbacks, view
 * setup and reactive subscribers. All three read and write the same fields, above all _model. Many
 * listeners are created before later fields are assigned, so they read those fields at event time,
 * not at setup time.
 */
public class GiveKudosActivity extends SettingsObserverActivity {

    /**
     * Caps the number of attached images and videos. The media picker is asked only for the
     * remaining slots, so with 4 attached it may return up to 6 more.
     */
    private final static int MAX_NUMBER_OF_UPLOAD_IMAGES = 10;
    /**
     * Request codes tell the picker results apart in the activity-result handler. That handler
     * also accepts 901, from which it reads only the notify and comment flags.
     */
    private final int PEOPLE_REQUEST_CODE = 800;
    private final int BADGE_REQUEST_CODE = 900;
    private final int POINTS_REQUEST_CODE = 1000;

    private AlertDialog _discardChangeDlg;
    private KudosPostUIModel _model;
    private ViewGroup _sharePostView;
    private SocialItemViewHolder _viewHolder;
    private EditTextWithSuffix _txtPost;
    private TextView _txtPostingTo;
    private View _viewPostingTo;
    private TransformImage _imgPostingTo;
    private TransformImage _imgSetting;
    private ProgressBar _progressBar;
    private ConfirmDialog _errorDialogPopup;
    private ChannelDialog _channelDialog;
    private TextView _txtReceiveKudosEmpName;
    /**
     * First name of the first resolved recipient. It is filled by the temp-people subscriber and
     * feeds the success message built when the post is given.
     */
    private String _peopleName;
    private String _groupId;
    private String _postId;
    private String _sharePostId;
    /**
     * True only when a group id was passed that is not the company feed. Outside a channel, kudos
     * go to the company feed and the posting-to row is hidden.
     */
    private boolean _isFromChannel;
    /**
     * Starts false and is set true only by the points-check subscriber, when the allowance is at
     * least 1. It is cleared when that check finds fewer than 1 point, and by enablePointsView for
     * more than one recipient.
     */
    private boolean _isGivePointsEnabled;
    /**
     * Marks that the current points check has answered. While it is false, the network subscriber
     * hides the spinner when offline and reruns the check once the device is back online.
     */
    private boolean _hasCheckKudosPoint;
    /**
     * enablePointsView resets this to empty. When the points row is tapped while giving points is
     * disabled and the message is non-empty, it is shown in the error dialog.
     */
    private String _givePointsErrorMessage;
    /**
     * True while the editor holds non-empty text the user typed. A picked badge overwrites the
     * text with its predefined message only while this is false.
     */
    private boolean _isTextChange;
    private PostingDialog _postingDialog;
    private boolean _isCompanyChannel;
    /**
     * The custom posting-to audience chosen in the posting dialog. An empty map means everyone, as
     * updatePolicy treats it, and the same map instance is passed to the model and to
     * CreateKudosAction.
     */
    private final Map<PostingType, ArrayList<String>> _selectedItems = new HashMap<>();
    private String _groupName;
    private boolean _isFeelingEnabled;
    private boolean _isKudos;
    /**
     * URLs already sent for a preview, so each URL is parsed at most once while the screen is
     * open.
     */
    private List<String> _alreadyParse;
    /**
     * The maximum points the user may give, taken from the points-check result and passed to the
     * points picker.
     */
    private int _pointsLimit;
    private boolean _isSpendingLimitEnabled;
    /**
     * Taken from the group details subscriber and passed to CreateKudosAction. For a new post it
     * is also copied into SocialItemHelper.isShowApproval.
     */
    private boolean _mustApprovePost;
    private boolean _isEdit;
    /**
     * A BehaviorSubject replays the latest item to late subscribers, so the edit and share
     * subscribers get the post even when they subscribe after onResume emitted it.
     */
    private final BehaviorSubject<SocialItem> _editPostSubject = BehaviorSubject.create();
    private final BehaviorSubject<SocialItem> _sharePostSubject = BehaviorSubject.create();
    /**
     * Holds the RxJava 2 subscription to FeedStore made on each resume; it is disposed on pause so
     * resumes do not stack subscribers.
     */
    private Disposable _disposable;
    private Subscription _subscription;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle databind) {
        // Only results with data and RESULT_OK are applied, so a cancelled picker leaves the model
        // as it was.
        databind.addOnActivityResult((Action3<Integer, Integer, Intent>) (requestCode, resultCode, data) -> {
            if (data != null && resultCode == RESULT_OK) {
                if (requestCode == PEOPLE_REQUEST_CODE) {
                    // The people picker returns the whole recipient list, which replaces the old
                    // one rather than being merged with it.
                    _model.setGivenPeopleIds((ArrayList<String>) data.getSerializableExtra("peopleIds"));

                    // New recipients can cross the one-person limit for points, so the points view
                    // is re-evaluated. enablePointsView resets the error message to empty, so the
                    // points check then runs again, for a single recipient only.
                    enablePointsView();
                    if (TextUtils.isEmpty(_givePointsErrorMessage)) {
                        _enableGivePoints();
                    }
                    Anvil.render();

                } else if (requestCode == BADGE_REQUEST_CODE) {
                    KudosBadge kudosBadge = (KudosBadge) data.getSerializableExtra("kudosBadge");
                    // The badge message fills the editor only when the user has not typed. With an
                    // empty editor, picking a badge sets its predefinedMessage as the text; with
                    // typed text the text stays and only the badge changes.
                    if (kudosBadge != null && !_isTextChange) {
                        _model.entity.content = kudosBadge.predefinedMessage;
                        _txtPost.setContentTxt(_model.entity.content);
                        // Resetting the flag after setting the text programmatically keeps a
                        // predefined message replaceable by the next badge pick, even if setting
                        // the text fired the change watcher.
                        _isTextChange = false;
                    }
                    _model.setKudosBadge(kudosBadge);
                    Anvil.render();
                } else if (requestCode == POINTS_REQUEST_CODE) {
                    // Defaults to 0 when the picker sends no points extra, which the points label
                    // renders as "Give Points".
                    int points = data.getIntExtra("kudosPoints", 0);
                    _model.setPoints(points);
                    Anvil.render();
                } else if (requestCode == 901){
                    _model.entity.notifyAudience = data.getBooleanExtra("$notify", false);
                    _model.entity.areCommentsEnabled = data.getBooleanExtra("$comment", true);
                }
            }
        });

        // The GIF search view is mounted with Anvil.mount directly in _initGifView, so it is
        // unmounted here when the activity is destroyed.
        databind.addOnDestroy(() -> {
            Anvil.unmount(findViewById(R.id.giphySearchView));
        });

        databind.addOnResume(() -> {
            // Only edit and share flows pass a post id; a fresh kudos skips the feed lookup
            // entirely.
            if (StringHelper.isEmpty(_postId)) {
                return;
            }

            FeedStore store = StoreFactory.INSTANCE.getStore(FeedStore.class);
            _disposable = store.obsState().subscribe(state -> {
                        //find the post.
                        final FeedItem item = state.getFeedById(_model.entity.groupId, _postId);
                        // Emitting null lets the edit subscriber fall back to searching the
                        // store's pending posts for the same id.
                        if (item == null) {
                            _editPostSubject.onNext(null);
                            return;
                        }

                        //get the attached post.
                        FeedItem sharePost = null;
                        if (item.getSharedPost() != null) {
                            sharePost = item.getSharedPost();
                        }

                        //create social item for edit post.
                        if (_isEdit) {
                            //the post need to be edited.
                            final ApiSocialItem post = SocialItemHelper.createItem(item);
                            _editPostSubject.onNext(SocialItemFactory.getSocialItem(post));

                            if (sharePost != null) {
                                final ApiSocialItem shareItem = SocialItemHelper.createItem(sharePost);
                                _sharePostSubject.onNext(SocialItemFactory.getSocialItem(shareItem));
                            }
                        } else {
                            //create social for the shared post.
                            final ApiSocialItem shareItem = sharePost == null ? SocialItemHelper.createItem(item) : SocialItemHelper.createItem(sharePost);
                            _sharePostSubject.onNext(SocialItemFactory.getSocialItem(shareItem));
                        }

                    }
                    , (error) -> {
                    });
        });

        databind.addOnPause(() -> {
            // Both subscriptions end on pause; the feed subscription is made again on the next
            // resume.
            if (_disposable != null){
                _disposable.dispose();
            }

            if (_subscription != null) {
                _subscription.unsubscribe();
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle bundle) {
        setContentView(R.layout.give_kudos_activity);
        UIHelper.updateStatusBarColor(getWindow(), getResources().getColor(R.color.background_kudos_color));

        // The recipients and an optional preselected badge come from the intent built by
        // buildIntent.
        final ArrayList<String> peopleIds = getIntent().getStringArrayListExtra("peopleIds");
        KudosBadge kudosBadge = (KudosBadge) getIntent().getSerializableExtra("kudosBadge");

        _alreadyParse = new ArrayList<>();

        //initial data
        _model = new KudosPostUIModel(SocialItemHelper.createSocialItem(), this, getResources().getColor(R.color.white));
        _model.entity.groupId = getIntent().getStringExtra("$groupId");
        _model.entity.content = kudosBadge == null ? null : kudosBadge.predefinedMessage;
        _model.setKudosModel(peopleIds, kudosBadge);

        // Keeps the group id as passed, even after a company-feed id is cleared below. The edit
        // subscriber uses it to look up pending posts.
        _groupId = _model.entity.groupId;
        _postId = getIntent().getStringExtra("postId");
        _isEdit = getIntent().getBooleanExtra("isEdit", false);
        _sharePostId = getIntent().getStringExtra("sharePostId");
        // For example, a non-company id gives _isFromChannel true and keeps the id, a company-feed
        // id clears it, and an empty id leaves both flags false.
        _isCompanyChannel = GroupHelper.isCompanyFeed(_model.entity.groupId);
        _isFromChannel = !_isCompanyChannel && !StringHelper.isEmpty(_model.entity.groupId);
        if (_isCompanyChannel)
            _model.entity.groupId = null;
        _model.setSharedPostId(_sharePostId);

        // Confirming the discard dialog finishes the screen with RESULT_OK, the same result as a
        // successful give.
        _discardChangeDlg = UIHelper.getFormDirtyDlg1(this, R.style.AlertDialogTheme, null, (dialogInterface, i) -> _finishWithResult());
        // The error dialog has one acknowledge button, because the secondary button is hidden.
        _errorDialogPopup = new ConfirmDialog(this, R.drawable.attention, "", "Okay");
        _errorDialogPopup.hideSubBtn();
        ((TransformImage) findViewById(R.id.btnAttachGif)).setTransformColor(ContextCompat.getColor(this, R.color.white));

        //initial views
        _sharePostView = findViewById(R.id.sharePostView);
        _progressBar = findViewById(R.id.progress_givePoints);
        _txtReceiveKudosEmpName = findViewById(R.id.txtReceiveKudosEmpName);
        _channelDialog = new ChannelDialog(this, null);

        // _initTextView assigns _txtPost, so it must run before the mention and suggestion
        // listeners below are attached to the editor.
        _initHeaderView();
        _initKudosView();
        _initArticleView();
        _initImageView();
        _initTextView();
        _initGifView();

        //init feeling result info
        FeelingViewHolder viewHolder = new FeelingViewHolder(this, findViewById(R.id.btnFeeling), _model, true);
        new CheckInViewHolder(this, findViewById(R.id.btnCheckin), _model, true);
        // Returning true consumes the click. When feelings are turned off but the post already
        // carries one, as an edited post can, a bottom sheet offers to remove it instead of
        // opening the picker.
        viewHolder.setClickAction(() -> {
            if (!_isFeelingEnabled && _model.hasFeeling()) {
                final BottomSheetDialog bottomSheet = new BottomSheetDialog(this, R.style.WmBottomSheetDialogTheme);
                bottomSheet.setContentView(R.layout.dialog_bottom_confirm);
                bottomSheet.findViewById(R.id.deleteView)
                        .setOnClickListener(v -> {
                            // This is the redux StoreFactory, not the framework one used on
                            // resume. The feeling is cleared only when the temp people store
                            // exists, and the sheet is dismissed either way.
                            TempPeopleStore tempPeopleStore = drataren.android.redux.stores.StoreFactory.get(TempPeopleStore.class);
                            if(tempPeopleStore != null){
                                UIHelper.setVisibility(findViewById(R.id.btnFeeling), false);
                                _model.setFeeling(null, tempPeopleStore.getPeopleMap());
                            }
                            bottomSheet.dismiss();
                        });
                bottomSheet.findViewById(R.id.txtCancel).setOnClickListener(v -> bottomSheet.dismiss());
                bottomSheet.show();
                return true;
            }
            return false;
        });
        // Renders once after every renderable is mounted, so all bound views show the initial
        // model.
        Anvil.render();

        //init points view
        enablePointsView();
        if (TextUtils.isEmpty(_givePointsErrorMessage)) {
            _enableGivePoints();
        }

        //init posting to view
        _imgSetting = findViewById(R.id.imgSetting);
        _imgPostingTo = findViewById(R.id.imgPostingTo);
        _txtPostingTo = findViewById(R.id.txtPostingTo);
        _viewPostingTo = findViewById(R.id.viewPostingTo);

        _postingDialog = new PostingDialog(this);
        _postingDialog.setCancelAction(() -> _channelDialog.dismiss());
        // Backing out of the posting dialog without a selection clears the channel choice.
        // Choosing the world option outside the company channel reopens the channel list.
        _postingDialog.setBackAction((isWorld) -> {
            if (!_postingDialog.hasSelected()) {
                _channelDialog.clearSelected();
            }

            if (isWorld != null && isWorld && !_isCompanyChannel && !_channelDialog.isShowing()) {
                _channelDialog.show();
            }
        });
        _postingDialog.setApplyAction(this::updatePolicy);
        // Picking the company feed hands over to the posting dialog. Picking any other channel
        // makes it the target: its members become the mention-check set, the policy is cleared,
        // and the not-part counter restarts so the warning can show again.
        _channelDialog.setSelectAction(group -> {
            if (group == null) {
                return;
            }

            if (GroupHelper.isCompanyFeed(group.id)) {
                _postingDialog.openPostingTo(_isCompanyChannel);
            } else {
                _groupName = group.name;
                _updatePostingTo(false, false, true, _groupName);

                _model.setMemberIds(GroupHelper.getMemberIds(group.memberList));
                _model.setPolicy(true, new HashMap<>());
                _model.entity.groupId = group.id;
                _model.userNotPartCount = 0;
                _model.checkPeople();
                _showUserNotPart();
                _channelDialog.dismiss();

                // Lets the editor refresh its mention data for the newly chosen channel.
                _txtPost.notifyMentionListChanged();
            }
        });
        _viewPostingTo.setOnClickListener(v -> {
            // The target is fixed in edit mode and whenever the tenant has kudos enabled.
            if(_isEdit || _isKudos){
                return;
            }

            //the posting target can only be changed for a shared post or outside a channel.
            if (StringHelper.isEmpty(_postId) && (_isFromChannel || _postingDialog == null)) {
                return;
            }
            // The company channel, or a posting selection already made, reopens the posting
            // dialog; otherwise the user picks a channel first.
            if (_isCompanyChannel || _postingDialog.hasSelected()) {
                _postingDialog.openPostingTo(_isCompanyChannel);
            } else {
                _channelDialog.show();
            }
        });
        // Mentions added or removed in the editor update the model's mention set. The warning
        // shows when that leaves a mentioned user outside the channel.
        _txtPost.setInsertMentionAction(people -> {
            //handle add mention people
            _model.addMentionPeople(people);
            _showUserNotPart();
        });
        _txtPost.setDeleteMentionAction(peopleId -> {
            //handle remove mention people
            _model.removeMentionPeople(peopleId);
            _showUserNotPart();
        });
        // The post-settings screen opens with the current comment and notify flags.
        _imgSetting.setOnClickListener(view -> PostSettingActivity
                .startActivityResult(
                        this,
                        _model.entity.areCommentsEnabled,
                        _model.entity.notifyAudience));

        _txtPost.requestFocus();
        // Editing hides post settings and locks the posting-to row; only content changes are
        // possible.
        UIHelper.setVisibility(_imgSetting, !_isEdit);
        UIHelper.enableUIView(_viewPostingTo, !_isEdit);

        TextView txtButton = findViewById(R.id.btnGive);
        if(_isEdit){
            txtButton.setText(getString(R.string.Update));
        }

        // Read once at creation from the loaded settings. The posting-to click handler and the
        // restriction subscriber read it later as well.
        _isKudos =SettingHelper.hasKudos( SettingStore.instance.getSettingsModel().tenant);

        //outside a channel, kudos are always written to the company feed.
        if(!_isFromChannel && _isKudos) {
            // _selectedItems is still empty here, which means everyone, and the label shows the
            // company feed.
            _model.setPolicy(true, _selectedItems);
            _viewPostingTo.setVisibility(View.GONE);
            _updatePostingTo(true, false, false, null);
        }
    }

    /**
     * Points-check answers that mean points cannot be given at all, so the points field is hidden
     * rather than marked as not enough.
     */
    private static final String NotASubordinate = "NotASubordinate";
    private static final String KudosWithRewardsIsDisabled = "KudosWithRewardsIsDisabled";

    /**
     * The isPointsEnabled extra is true for zero or one recipient. A postId with isEdit true opens
     * the edit flow; a postId with isEdit false previews that post as shared.
     */
    public static Intent buildIntent(Context context, ArrayList<String> peopleIds, KudosBadge kudosBadge, String postId, String sharePostId, boolean isEdit) {
        Intent intent = new Intent(context, GiveKudosActivity.class);
        intent.putExtra("isPointsEnabled", peopleIds.size() <= 1);
        intent.putStringArrayListExtra("peopleIds", peopleIds);
        intent.putExtra("sharePostId", sharePostId);
        intent.putExtra("kudosBadge", kudosBadge);
        intent.putExtra("postId", postId);
        intent.putExtra("isEdit", isEdit);
        return intent;
    }

    /**
     * With no post id, the resume lookup stays idle and the screen composes a new kudos.
     */
    public static Intent buildIntent(Context context, ArrayList<String> peopleIds, KudosBadge kudosBadge) {
        Intent intent = new Intent(context, GiveKudosActivity.class);
        intent.putExtra("isPointsEnabled", peopleIds.size() <= 1);
        intent.putExtra("peopleIds", peopleIds);
        intent.putExtra("kudosBadge", kudosBadge);
        return intent;
    }

    private void _initHeaderView() {
        ((NestedScrollView) findViewById(R.id.scrollViewParent)).setSmoothScrollingEnabled(true);

        // Cancel goes through _back, which asks for confirmation when the model is dirty.
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _back();
            }
        });
        AnvilHelper.mount(findViewById(R.id.btnGive), new Anvil.Renderable() {
            @Override
            public void view() {
                // The give button is enabled and fully opaque only while the model allows posting;
                // otherwise it is dimmed to half opacity.
                DSL.attr(new Anvil.AttrFunc<Boolean>() {
                    @Override
                    public void apply(View view, Boolean isAllow, Boolean oldValue) {
                        view.setEnabled(isAllow);
                        view.setAlpha(isAllow ? 1 : 0.5f);
                    }
                }, _model.isAllowPost());

                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Blocked offline only when points are attached; a kudos without points
                        // continues even when offline.
                        if (_model.getPoints() >= 1 && ApplicationState.isOffline()) {
                            NetworkMessageHelper.showOfflineMessage();
                            return;
                        }

                        // socialItem and _model.entity are the same object, so media added through
                        // _model.entity below ends up in socialItem.
                        ApiSocialItem socialItem = _model.entity;
                        socialItem.badge = _model.getKudosBadge();
                        List<String> peopleIds = _model.getGivenPeopleIds();
                        // Nothing is sent without a recipient list and a badge, and the user gets
                        // no message.
                        if (peopleIds == null || socialItem.badge == null)
                            return;

                        // Recipients and media are rebuilt from the model on each tap, so repeated
                        // taps do not duplicate entries.
                        socialItem.givenToEmployeeIds.clear();
                        socialItem.points = _model.getPoints();
                        socialItem.givenToEmployeeIds.addAll(peopleIds);
                        socialItem.media = new ArrayList<>();

                        //handle files
                        List<ApiFileInfo> files = new ArrayList<>();
                        // An attachment with no local file but a resource id, as restored when
                        // editing, reuses the uploaded resource. A local file is sent by path, and
                        // its media entry uses that path as the resource id.
                        if (!CollectionHelper.isEmpty(_model.getAttachImages())) {
                            for (ImageFileInfo fileInfo : _model.getAttachImages()) {
                                if (fileInfo == null || fileInfo.file == null) {
                                    // reuse a resource which has already been uploaded
                                    if (!StringHelper.isEmpty(fileInfo.resourceId)) {
                                        ApiFileInfo file = new ApiFileInfo();
                                        file.resourceId = fileInfo.resourceId;

                                        SocialMedia media = new SocialMedia();
                                        media.resourceId = file.resourceId;
                                        media.thumbnailResourceId = fileInfo.thumbnail;
                                        media.durationInSeconds = fileInfo.durationInSecond;
                                        _model.entity.media.add(media);

                                        files.add(file);

                                    }
                                } else {
                                    ApiFileInfo file = new ApiFileInfo();
                                    file.path = fileInfo.file.getPath();
                                    file.extension = fileInfo.extension;
                                    file.resourceId = fileInfo.resourceId;
                                    file.videoScaleSize = fileInfo.videoScaleSize;
                                    file.mimeType = fileInfo.mimeType;
                                    file.isVideo = ShareHelper.isVideo(file.mimeType);

                                    SocialMedia media = new SocialMedia();
                                    media.resourceId = file.path;
                                    media.thumbnailResourceId = fileInfo.thumbnail;
                                    media.durationInSeconds = fileInfo.durationInSecond;
                                    _model.entity.media.add(media);
                                    files.add(file);
                                }
                            }
                        }
                        // The text is sent in raw form converted from the editor's spans, so
                        // mentions survive as data rather than display text.
                        CreateKudosAction action = new CreateKudosAction(
                                _model.entity.groupId,
                                _sharePostId,
                                socialItem,
                                files,
                                _mustApprovePost,
                                SocialItemHelper.spanToRawText(_txtPost.getContentTxtWithSpans()),
                                socialItem.badge,
                                "",
                                getString(R.string.msg_kudosPointGiven),
                                _selectedItems);
                        // For example, "Ann" with 3 recipients gives "You've successfully given a
                        // kudos to Ann and 2 others."
                        action.setKudosInfo(_peopleName, getKudosGivenMessage(_peopleName, peopleIds.size()));

                        //pass the spending limit only when points can be given
                        if (_isGivePointsEnabled) {
                            action.setIsSpendingLimitEnabled(_isSpendingLimitEnabled);
                        }
                        action.start();

                        // Only a new post, one whose entity has no id yet, sets the approval flag
                        // from the group setting.
                        if(StringHelper.isEmpty(_model.entity.id)){
                            SocialItemHelper.isShowApproval = _mustApprovePost;
                        }

                        // The screen closes right after starting the action; the result of the
                        // action is not awaited here.
                        _finishWithResult();
                    }
                });
            }
        });
    }

    private void _initKudosView() {
        //assign content
        AnvilHelper.mount(findViewById(R.id.txtKudosName), new Anvil.Renderable() {
            @Override
            public void view() {
                // Shows the selected badge's name, or an empty label when there is no badge.
                DSL.attr(new Anvil.AttrFunc<KudosBadge>() {
                    @Override
                    public void apply(View view, KudosBadge kudosBadge, KudosBadge oldValue) {
                        TextView txtKudosName = (TextView) view;
                        txtKudosName.setText(kudosBadge != null ? kudosBadge.name : "");
                    }
                }, _model.getKudosBadge());
            }
        });
        AnvilHelper.mount(findViewById(R.id.txtKudosPoints), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<Integer>() {
                    @Override
                    public void apply(View view, Integer points, Integer oldValue) {
                        // For example, 1 gives "1 Point" and 5 gives "5 Points". The label falls
                        // back to "Give Points" when points are disabled or zero.
                        String text = points > 1 ? " Points" : " Point";

                        TextView txtKudosPoints = (TextView) view;
                        txtKudosPoints.setText(String.valueOf(_isGivePointsEnabled && points > 0 ? points + text : "Give Points"));
                    }
                }, _model.getPoints());
            }
        });

        //init click event
        final View txtKudosTypeWrapper = findViewById(R.id.viewKudosNameWrapper);
        final View txtKudosPointsWrapper = findViewById(R.id.viewKudosPointsWrapper);
        final View empReceiveKudosWrapper = findViewById(R.id.viewEmpReceiveKudosNameWrapper);

        //enable grid points view.
        AnvilHelper.mount(txtKudosPointsWrapper, new Anvil.Renderable() {
            @Override
            public void view() {
                // Dims the points row when points are disabled or in edit mode. The click still
                // reaches the handler, which decides what to show.
                DSL.attr(new Anvil.AttrFunc<Boolean>() {
                    @Override
                    public void apply(View view, Boolean enabled, Boolean oldValue) {
                        view.setAlpha(enabled ? 1f : 0.5f);
                    }
                }, _isGivePointsEnabled && !_isEdit);
            }
        });

        //assign image click action.
        empReceiveKudosWrapper.setOnClickListener(_onImagePeopleClick);
        // The three rows open the people, badge and points pickers; each handler returns early in
        // edit mode.
        txtKudosTypeWrapper.setOnClickListener(_onImageBadgeClick);
        txtKudosPointsWrapper.setOnClickListener(_onImagePointsClick);

        //disable all via edit mode.
        if(_isEdit) {
            UIHelper.enableUIView(txtKudosTypeWrapper, false);
            UIHelper.enableUIView(txtKudosPointsWrapper, false);
            UIHelper.enableUIView(empReceiveKudosWrapper, false);
        }
    }

    private void _initImageView() {
        //init btn upload image.
        AnvilHelper.mount(findViewById(R.id.imgUpload), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<Integer>() {
                    @Override
                    public void apply(View view, Integer itemCount, Integer oldValue) {
                        final TransformImage imgAttach = (TransformImage) view;
                        // A null count is treated as 0. The button stays enabled below 10
                        // attachments, and it is fully opaque only for 1 to 9, so an empty list
                        // shows it dimmed yet tappable.
                        int count = itemCount != null ? itemCount : 0;
                        imgAttach.setEnabled(count < MAX_NUMBER_OF_UPLOAD_IMAGES);
                        imgAttach.setAlpha(count > 0 && count < MAX_NUMBER_OF_UPLOAD_IMAGES ? 1f : 0.5f);
                    }
                }, _model.getAttachImages().size());
                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker is limited to the free slots, for example 10 minus 3 attached
                        // gives 7. The returned files are appended to the model.
                        CameraHelper
                                .addPhotos(GiveKudosActivity.this,
                                        MAX_NUMBER_OF_UPLOAD_IMAGES - _model.getAttachImages().size(), true)
                                .subscribe(new Action1<List<ImageFileInfo>>() {
                                    @Override
                                    public void call(List<ImageFileInfo> imageFileInfos) {
                                        _model.addAttachImages(imageFileInfos);
                                    }
                                });
                    }
                });
            }
        });

        //init image collection container
        AnvilHelper.mount(findViewById(R.id.imageCollectionContainer), new Anvil.Renderable() {
            @Override
            public void view() {
                // Keyed on the attachment count, so the whole strip is rebuilt when the number of
                // attachments changes.
                DSL.attr(new Anvil.AttrFunc<Integer>() {
                    @Override
                    public void apply(View view, Integer itemCount, Integer oldValue) {
                        final ViewGroup container = (ViewGroup) view;
                        final LinearLayout collectionView = container.findViewById(R.id.imageCollectionView);
                        collectionView.removeAllViews();

                        // Each tile is a 90dp square.
                        int imgSize = (int) (drataren.android.utils.ui.UIHelper.dp2Px(90));
                        for (ImageFileInfo fileInfo : _model.getAttachImages()) {
                            ImageWrapper imgView = new ImageWrapper(GiveKudosActivity.this);
                            // The image source goes by priority: a thumbnail path first, then the
                            // local file, then the server URL for an uploaded resource id.
                            if (!StringHelper.isEmpty(fileInfo.thumbnail)) {
                                imgView.fromFile(fileInfo.thumbnail);
                            } else if (fileInfo.file != null) {
                                imgView.fromFile(fileInfo.file.getPath());
                            } else if (!StringHelper.isEmpty(fileInfo.resourceId)) {
                                imgView.fromUrl(WebApiUrl.getResourceUrl(fileInfo.resourceId));
                            }
                            imgView.showDuration(fileInfo.durationInSecond);
                            imgView
                                    .id(fileInfo.id)
                                    .isRemovable(true)
                                    .onRemoved(new Delegate<String>() {
                                        @Override
                                        public void execute(Object target, String imageId) {
                                            ((ImageWrapper) target).dispose();
                                            container.removeView((View) target);
                                            _model.removeImage(imageId);
                                        }
                                    })
                                    .layoutWidth(imgSize)
                                    .layoutHeight(imgSize)
                                    .showPlaceHolder(true)
                                    .showLoadingIndicator(true)
                                    .build();
                            imgView.showDuration(fileInfo.durationInSecond);
                            collectionView.addView(imgView);
                        }
                    }
                }, _model.getAttachImages().size());
            }
        });
    }

    private void _initGifView() {
        AnvilHelper.mount(findViewById(R.id.btnAttachGif), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Anvil re-renders after listeners bound through its DSL, so toggling the
                        // flag is enough to show or hide the search panel.
                        _model.visibleGifSearch = !_model.visibleGifSearch;
                    }
                });
                DSL.attr(new Anvil.AttrFunc<Boolean[]>() {
                    @Override
                    public void apply(View view, Boolean[] enabled, Boolean[] oldValue) {
                        // The GIF button is fully opaque when either of the two model flags is
                        // true.
                        view.setAlpha(enabled[0] || enabled[1] ? 1 : 0.5f);
                    }
                }, _model.isBtnGifHighLight());
            }
        });

        AnvilHelper.mount(findViewById(R.id.separateGiphySearchView), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<Boolean>() {
                    @Override
                    public void apply(View view, Boolean shouldShow, Boolean oldValue) {
                        view.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
                    }
                }, _model.visibleGifSearch);
            }
        });

        Anvil.mount(findViewById(R.id.giphySearchView), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<Boolean>() {
                    @Override
                    public void apply(View view, Boolean shouldShow, Boolean oldValue) {
                        final GiphySearchView searchView = (GiphySearchView)view;
                        // Each render rebinds the search view and replaces its item listener.
                        // Picking a GIF hides the search and attaches the GIF to the post.
                        searchView.bindView(shouldShow);
                        searchView.setOnItemClickListener(new Delegate<GifData.GifImageData>() {
                            @Override
                            public void execute(Object target, GifData.GifImageData gifImageData) {
                                _model.visibleGifSearch = !_model.visibleGifSearch;
                                _model.setGifImageData(gifImageData);
                            }
                        });
                        // The keyboard follows the panel: it opens on the search field when the
                        // panel shows and closes when the panel hides.
                        if (shouldShow) {
                            searchView.getTextSearch().requestFocus();
                            UIHelper.showKeyboard(GiveKudosActivity.this, searchView.getTextSearch());
                        } else {
                            UIHelper.hideKeyboard(GiveKudosActivity.this,searchView.getTextSearch());
                        }
                    }
                }, _model.visibleGifSearch);
            }
        });

        final GiphyItemView gifItemView = findViewById(R.id.attachmentGiphyView);
        gifItemView.setRemovable(true);
        gifItemView.setItemRemoveListener(new Delegate<Void>() {
            @Override
            public void execute(Object target, Void aVoid) {
                // Removal fades the GIF out over 200 ms. The alpha is then restored so the view is
                // ready for the next GIF, and the GIF is cleared, which hides the view.
                gifItemView.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                gifItemView.setAlpha(1f);
                                _model.setGifImageData(null);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
            }
        });
        AnvilHelper.mount(gifItemView, new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<GifData.GifImageData>() {
                    @Override
                    public void apply(View view, GifData.GifImageData gifImage, GifData.GifImageData oldValue) {
                        final GiphyItemView gifView = (GiphyItemView)view;
                        if (gifImage != null){
                            gifView.setVisibility(View.VISIBLE);
                            gifView.bindData(gifImage);
                        } else {
                            gifView.setVisibility(View.GONE);
                        }
                    }
                }, _model.getGifImageData());
            }
        });
        AnvilHelper.mount(findViewById(R.id.mentionLst), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<AttachUIModel>() {
                    @Override
                    public void apply(View view, AttachUIModel model, AttachUIModel oldValue) {
                        // The mention list offset depends on the attachments. A GIF gives -160dp,
                        // neither an image nor an article gives -40dp, and anything else gives
                        // -120dp; for example, an image without a GIF gives -120dp.
                        int top = -120;
                        if(model.isGifAttached){
                            top = -160;
                        } else if(!model.hasImageAttached && !model.hasArticleAttached){
                            top = -40;
                        }

                        ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
                        layoutParam.setMargins(0, UIHelper.convertDpToPx(view, top), 0, 0);
                    }
                }, _model.hasAttachedItem());
            }
        });
    }

    private void _initArticleView() {
        final ArticlePreview articlePreview = findViewById(R.id.attachmentArticleView);
        // Dismissing the preview clears the article from the model, which hides this view on the
        // next render.
        articlePreview.onPreviewLinkRemoved(new Delegate<Void>() {
            @Override
            public void execute(Object target, Void o) {
                _model.setArticleDetails(null);
            }
        });
        AnvilHelper.mount(articlePreview, new Anvil.Renderable() {
            @Override
            public void view() {
                // Only website, image and YouTube articles show here; a GIF article is shown by
                // the GIF view instead.
                DSL.visibility(_model.entity.articleDetails != null
                        && (_model.entity.articleDetails.type == ArticleDetails.AttachmentType.Website
                        || _model.entity.articleDetails.type == ArticleDetails.AttachmentType.Image
                        || _model.entity.articleDetails.type == ArticleDetails.AttachmentType.YoutubeVideo));
                DSL.attr(new Anvil.AttrFunc<ArticleDetails>() {
                    @Override
                    public void apply(View view, ArticleDetails article, ArticleDetails oldArticle) {
                        articlePreview.bindData(article);
                    }
                }, _model.entity.articleDetails);
            }
        });
    }

    private void _initTextView() {
        _txtPost = findViewById(R.id.txtPost);
        final RecyclerView mentionLst = findViewById(R.id.mentionLst);

        // A badge message passed in the intent prefills the editor without counting as user text.
        if (_model.entity.content != null) {
            _txtPost.setContentTxt(_model.entity.content);
            _isTextChange = false;
        }
        mentionLst.setNestedScrollingEnabled(true);

        //config mention list
        _txtPost
                .addLinkedElements(mentionLst, false, true)
                .setMentionColor(getResources().getColor(R.color.white));

        //handle process paste and white space event
        _txtPost.eventChangeSource().subscribe((Action1<EditTextEventArgument>) eventArg -> {
            switch (eventArg.event) {
                case PASTED_EVEN:
                case WHITE_SPACE_INSERTED:
                    // A pasted link, or a space typed after a link, starts parsing only when no
                    // image or article is attached, so a post carries at most one preview.
                    if (!_model.hasImageAttached() && !_model.hasArticleAttached())
                        _tryParseLink(eventArg.content);
                    break;
                default:
                    break;
            }
        });
        UnsafeLinkWatcher linkWatcher = new UnsafeLinkWatcher() {
            @Override
            public void onCheckResult(Boolean isSafe) {
                // The check result is stored on the model, and render refreshes every bound view
                // that depends on it.
                if(!isSafe){
                    SnackBarMessage.show(getResources().getString(R.string.link_unsafe), SnackBarMessage.MessageType.Error);
                }
                _model.isContentSafe = isSafe;
                Anvil.render();
            }
        };
        _txtPost.addTextChangedListener(linkWatcher);
        // The watcher is released when the activity is destroyed.
        lifeCycle.addOnDestroy(linkWatcher::release);

        AnvilHelper.mount(findViewById(R.id.txtPost), new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.attr(new Anvil.AttrFunc<CharSequence>() {
                    @Override
                    public void apply(View view, CharSequence suffixText, CharSequence oldSuffix) {
                        final EditTextWithSuffix txtPost = (EditTextWithSuffix) view;
                        // The suffix text comes from the model. Each change also rechecks the
                        // warning about mentioned users outside the channel.
                        if (!StringHelper.isEmpty(suffixText)) {
                            txtPost.setSuffix(suffixText);
                        } else{
                            txtPost.removeSuffix();
                        }
                        _showUserNotPart();
                    }
                }, _model.getSuffixText());

                DSL.onTextChanged(new BaseDSL.SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s) {
                        // Every edit copies the plain text into the model. Clearing the editor
                        // sets _isTextChange false again, so a later badge pick may refill it.
                        String content = _txtPost.getContentTxt();
                        _model.entity.content = content;

                        _isTextChange = content != null && content.length() > 0;
                    }
                });
            }
        });
    }

    /**
     * Points go to one recipient only, so with none or several the check is skipped and the
     * spinner hidden. Clearing _hasCheckKudosPoint lets the network subscriber retry this check
     * after a reconnect.
     */
    private void _enableGivePoints() {
        if (_model.getGivenPeopleIds().size() != 1) {
            _progressBar.setVisibility(View.GONE);
            return;
        }
        _hasCheckKudosPoint = false;
        _progressBar.setVisibility(View.VISIBLE);
        // The answer arrives on the checkKudosPointsSource subscriber, which stores the result and
        // hides the spinner.
        new CheckKudosPointsAction(_model.getGivenPeopleIds().get(0)).start();
    }

    private void _tryParseLink(String content) {
        final Matcher urlMatcher = PatternHelper.URL_REGEX.matcher(content);
        // Only the first URL not seen before is parsed per call. For example, pasting "a.com
        // b.com" parses a.com; a later trigger with the same text skips a.com and parses b.com.
        while (urlMatcher.find()) {
            final String searchKeyword = urlMatcher.group();
            if (_alreadyParse.contains(searchKeyword))
                continue;

            _alreadyParse.add(searchKeyword);
            // A placeholder with a NotComplete result shows at once; the ArticleStore subscriber
            // replaces it when the parsed article for the same URL arrives.
            ArticleDetails articleDetails = new ArticleDetails(searchKeyword, ArticleDetails.AttachmentType.Website, ArticleDetails.ParseResult.NotComplete);
            _model.setArticleDetails(articleDetails);

            new GenerateArticleAction(searchKeyword).start();
            break;
        }
    }

    private void _finishWithResult() {
        // Cancel and discard also return RESULT_OK, so the caller cannot tell a give from a cancel
        // by the result code.
        setResult(RESULT_OK);
        finish();
    }

    private void _back() {
        if (_model.isDirty()) {
            _discardChangeDlg.show();
        } else {
            _finishWithResult();
        }
    }

    /**
     * For 1 person this gives the full name, for 2 both full names joined by "and", and for 3 or
     * more the first person's first name plus a count. For example, 4 people give "Ann and 3
     * others"; null or empty gives "".
     */
    private String getPeopleNames(List<People> peoples) {
        if (peoples == null || peoples.size() == 0) {
            return "";
        }

        int totalRecipient = peoples.size();
        if (totalRecipient == 1) {
            return peoples.get(0).fullName;
        } else if (totalRecipient == 2) {
            return peoples.get(0).fullName + " and " + peoples.get(1).fullName;
        } else {
            return peoples.get(0).firstName + " and " + String.valueOf(totalRecipient - 1) + " others";
        }

    }

    private boolean isGivePointsEnabled(SecurityRoleType securityRole) {

        // Five roles may give points; any other role has the points row hidden by
        // enablePointsView.
        return securityRole == SecurityRoleType.Manager || securityRole == SecurityRoleType.HrAdmin || securityRole == SecurityRoleType.HrUser || securityRole == SecurityRoleType.ItUser || securityRole == SecurityRoleType.Employee;
    }

    /**
     * Only hides or disables the row. Points are enabled later, by the points-check result, and
     * with more than one recipient any selected points are reset to 0.
     */
    private void enablePointsView() {
        _givePointsErrorMessage = "";
        View kudosPoint = findViewById(R.id.viewKudosPointsWrapper);
        if (isGivePointsEnabled(AuthenticationStore.getUser().securityRole)) {
            if (_model.getGivenPeopleIds().size() > 1) {
                _isGivePointsEnabled = false;
                _model.setPoints(0);
            }
        } else {
            kudosPoint.setVisibility(View.GONE);
        }
        Anvil.render();
    }

    private View.OnClickListener _onImagePeopleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(_isEdit){
                return;
            }
            // The people picker gets the target group, the current recipients and the badge, and
            // returns the full new list.
            Intent intent = GiveKudosPeopleActivity.buildIntent(
                    GiveKudosActivity.this,
                    _model.entity.groupId,
                    _model.getGivenPeopleIds(),
                    _model.getKudosBadge());
            startActivityForResult(intent, PEOPLE_REQUEST_CODE);
        }
    };
    private View.OnClickListener _onImageBadgeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(_isEdit){
                return;
            }
            // The badge picker gets the recipients and the current badge; the chosen badge comes
            // back through BADGE_REQUEST_CODE.
            Intent intent = GiveKudosBadgeActivity.buildIntent(GiveKudosActivity.this, _model.getGivenPeopleIds(), _model.getKudosBadge());
            startActivityForResult(intent, BADGE_REQUEST_CODE);
        }
    };
    private View.OnClickListener _onImagePointsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(_isEdit){
                return;
            }

            // Offline, the picker cannot open because the allowance may be stale.
            if (ApplicationState.isOffline()) {
                UIHelper.isShowOffline();
                return;
            }

            if (_isGivePointsEnabled) {
                // The picker is bounded by the allowance from the points check and starts from the
                // current selection.
                Intent intent = KudosPointsActivity.buildIntent(GiveKudosActivity.this, _pointsLimit, _model.getPoints());
                startActivityForResult(intent, POINTS_REQUEST_CODE);
            } else if (!TextUtils.isEmpty(_givePointsErrorMessage)) {
                _errorDialogPopup.msg(fromHtml(_givePointsErrorMessage));
                _errorDialogPopup.showForResult().subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        _errorDialogPopup.dismiss();
                    }
                });
            }
        }
    };

    private String getKudosGivenMessage(String peopleNames, int count) {
        String message = peopleNames;
        // For example, "Ann" with count 3 gives "Ann and 2 others", and count 1 gives "Ann".
        if (count != 1) {
            message = String.format("%s and %s others", peopleNames, String.valueOf(count - 1));
        }
        return String.format("You've successfully given a kudos to %s.", message);
    }

    public Spanned fromHtml(String html) {
        // Compact mode separates block elements with single line breaks.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
    }

    private void _updatePostingTo(boolean isEveryOne, boolean isCustom, boolean hasChannel, String channelName) {
        int color = getResources().getColor(R.color.white);

        //change alpha to light for posting to empty
        _txtPostingTo.setAlpha(isEveryOne || isCustom || hasChannel ? 1 : 0.4f);
        _txtPostingTo.setText((isEveryOne || isCustom) ? getString(R.string.company_feed) : (hasChannel ? channelName : getString(R.string.required)));

        //update color and icon
        _imgSetting.setTransformColor(color);
        _imgPostingTo.setTransformColor(color);
        _imgPostingTo.setImageResource(isEveryOne ? R.drawable.ic_world : (hasChannel ? R.drawable.ic_channel : R.drawable.ic_people));
    }

    private void _showUserNotPart() {
        // The warning snackbar appears only when exactly one mentioned user is outside the target;
        // the model is then told it has been shown.
        if (_model.userNotPartCount == 1) {
            SnackBarMessage.show(
                    getPopupView(),
                    getString(R.string.Users_that_are_not_part),
                    SnackBarMessage.MessageType.Warning);
            _model.updateUserNotPart();
        }
    }

    private void updatePolicy(Map<PostingType, ArrayList<String>> postingToPolicy) {
        _selectedItems.clear();
        _selectedItems.putAll(postingToPolicy);
        // An empty selection means everyone. Any chosen audience clears the channel target and
        // member set, and the channel dialog is told whether the audience is everyone or custom.
        boolean isPostToEveryOne = _selectedItems.isEmpty();
        _groupName = null;

        _model.setMemberIds(null);
        _model.userNotPartCount = 0;
        _model.entity.groupId = null;
        _model.setPolicy(true, _selectedItems);
        _updatePostingTo(isPostToEveryOne, true, false, _groupName);
        _channelDialog.dismiss();
        _channelDialog.setPostingTo(isPostToEveryOne ? PostingType.EVERYONE : PostingType.CUSTOM);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {

        // Each entry pairs a data source with a handler; several handlers write the same fields
        // that the listeners in onCreateContentView read.
        return new SubscriptionInfo[]{
                new SubscriptionInfo<Collection<PeopleUIModel>>() {
                    @Override
                    protected Observable<Collection<PeopleUIModel>> createDataSource() {
                        // Mention suggestions come from the people in the target group as it was
                        // when the source was created.
                        return PeopleHelper.peoplesInGroup(_model.entity.groupId, new PeopleUISource(), new GroupSocialUISource());
                    }

                    @Override
                    protected void onDataChanging(Collection<PeopleUIModel> people) {
                        _txtPost.initMentionLst(people);
                    }
                },
                new SubscriptionInfo<ArticleDetails>() {
                    private ArticleStore _articleStore = drataren.android.redux.stores.StoreFactory.get(ArticleStore.class);

                    @Override
                    protected Observable<ArticleDetails> createDataSource() {
                        return _articleStore.articles;
                    }

                    @Override
                    protected void onDataChanging(ArticleDetails article) {
                        // A preview is applied only while a placeholder is pending and the URLs
                        // match, so a late result for an older link is ignored. An empty result
                        // clears the preview.
                        if (_model.entity.articleDetails == null || article == null || article.isEmpty()) {
                            _model.setArticleDetails(null);
                        } else if (UrlHelper.equals(_model.entity.articleDetails.getUrl(), article.getUrl())) {
                            _model.setArticleDetails(article);
                        }
                    }
                },
                new DataView<SettingsModel>() {
                    @Override
                    protected Observable<SettingsModel> createDataSource() {
                        return SettingStore.instance.settingModel(false);
                    }

                    @Override
                    protected void onDataChanging(SettingsModel dataSource) {

                        //if spending limit is enabled
                        _isSpendingLimitEnabled = dataSource.tenant.applicationSettings.isSpendingLimitEnabled;

                        //assign enablement for kudo setting
                        final boolean isRewardAndKudo = dataSource.isKudosWithRewards();
                        boolean isGivePointEnable = isGivePointsEnabled(AuthenticationStore.getUser().securityRole);
                        View kudos = GiveKudosActivity.this.findViewById(R.id.viewKudosPointsWrapper);
                        if (kudos != null) {
                            kudos.setVisibility(isRewardAndKudo && isGivePointEnable ? View.VISIBLE : View.GONE);
                        }
                        UIHelper.enableUIView(kudos, !_isEdit);

                        final TextView txtKudoName = GiveKudosActivity.this.findViewById(R.id.txtKudosPoints);
                        if(!_isGivePointsEnabled) {
                            txtKudoName.setText("Give Points");
                        }
                    }

                    @Override
                    protected ActionBase onSyncData() {
                        return new GetSettingsAction();
                    }
                },
                new SubscriptionInfo<String>() {
                    @Override
                    protected Observable<String> createDataSource() {
                        return drataren.android.redux.stores.StoreFactory.get(KudosStore.class).checkKudosPointsSource;
                    }

                    @Override
                    protected void onDataChanging(String couldSpendLimit) {
                        // For example, "25" sets a limit of 25 and enables points. "0" or any text
                        // that does not parse becomes 0 and shows the not-enough label, while the
                        // two marker strings hide the row.
                        _hasCheckKudosPoint = true;
                        if (StringHelper.equals(couldSpendLimit, NotASubordinate)
                                || StringHelper.equals(couldSpendLimit, KudosWithRewardsIsDisabled)) {
                            // hide the points field when points cannot be given
                            findViewById(R.id.viewKudosPointsWrapper).setVisibility(View.GONE);
                        } else {
                            int points = StringHelper.parseInteger(couldSpendLimit, 0);
                            if (points < 1) {
                                TextView txtKudosPoint = findViewById(R.id.txtKudosPoints);
                                txtKudosPoint.setText(getString(R.string.not_enough_points_for_kudos));
                                _isGivePointsEnabled = false;
                            } else {
                                _pointsLimit = points;
                                _isGivePointsEnabled = true;
                            }
                        }

                        _progressBar.setVisibility(View.GONE);
                        Anvil.render();
                    }

                },
                GroupHelper.getSubscriptionInfoByGroupId(_model.entity.groupId, new Action1<Group>() {
                    @Override
                    public void call(Group group) {
                        // A missing group gives the model an empty group name.
                        _model.setGroupName(group == null ? "" : group.name);
                    }
                }),
                new DataView<RestrictUIModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        // Restrictions are skipped when the screen came from a channel with no
                        // post id, or when kudos are enabled. Otherwise my channels and the
                        // restriction list are synced.
                        if (_isFromChannel && StringHelper.isEmpty(_postId) || _isKudos) {
                            return null;
                        }
                        new SyncMyChannelAction(true, false).start();
                        return new SyncRestrictionAction();
                    }

                    @Override
                    protected Observable<RestrictUIModel> createDataSource() {
                        if (_isFromChannel && StringHelper.isEmpty(_postId) || _isKudos)
                            return null;

                        // Combines the restriction list with whether the user has joined any
                        // group, and emits again when either changes.
                        return Observable.combineLatest(
                                AuthenticationStore.instance.restriction,
                                drataren.android.redux.stores.StoreFactory.get(GroupStore.class).obsMyGroups,
                                new Func2<List<RestrictModel>, ImmutableSet<Group>, RestrictUIModel>() {
                                    @Override
                                    public RestrictUIModel call(List<RestrictModel> restrictModels, ImmutableSet<Group> groups) {
                                        return new RestrictUIModel(restrictModels, GroupHelper.hasJoinAnyGroup(groups));
                                    }
                                });
                    }

                    @Override
                    protected void onDataChanging(RestrictUIModel restrictUIModel) {
                        // The company option shows only when there is at least one restriction
                        // entry. The posting dialog is refreshed, and the label reset to required,
                        // only while no posting target has been chosen.
                        _channelDialog.showCompany(restrictUIModel != null && restrictUIModel.data != null && restrictUIModel.data.size() > 0);
                        if (_postingDialog != null && restrictUIModel != null && !_postingDialog.hasPosting()) {
                            _postingDialog.updateUI(restrictUIModel.data);
                            _updatePostingTo(false, false, false, null);
                        }
                    }
                },
                new SubscriptionInfo<Boolean>() {
                    // Remembers the previous network state; the handler parameter of the same name
                    // holds the new state.
                    private Boolean isOnline = null;

                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return drataren.android.redux.stores.StoreFactory.get(NotificationStore.class).networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean isOnline) {
                        if (isOnline == null || _progressBar == null) return;

                        // On first emission, only an offline state acts, by hiding the spinner. A
                        // later switch to online while the check is still pending reruns the
                        // check; for example, false then true triggers it.
                        if (!_hasCheckKudosPoint && !isOnline) {
                            _progressBar.setVisibility(View.GONE);
                        } else if (this.isOnline != null && isOnline && !_hasCheckKudosPoint) {
                            _enableGivePoints();
                        }
                        this.isOnline = isOnline;
                    }
                },
                new DataView<ExtraSettingModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        return new GetSettingsAction();
                    }

                    @Override
                    protected Observable<ExtraSettingModel> createDataSource() {
                        return SettingStore.instance.obsExtraSetting;
                    }

                    @Override
                    protected void onDataChanging(ExtraSettingModel data) {
                        // The GIF button shows only when the admin setting allows it. The feeling
                        // button shows when feelings are enabled or the post already has a
                        // feeling, so it can still be removed.
                        boolean isEnableGiphy = data != null && data.tenant != null && data.tenant.administratorSettings != null && data.tenant.administratorSettings.isGiphyEnabled;
                        _isFeelingEnabled = drataren.workmates.kotlin.setting.store.SettingHelper.INSTANCE.isFeelingEnabled();
                        UIHelper.setVisibility(GiveKudosActivity.this.findViewById(R.id.btnAttachGif), isEnableGiphy);
                        UIHelper.setVisibility(GiveKudosActivity.this.findViewById(R.id.btnFeeling), _isFeelingEnabled || _model.hasFeeling());
                    }
                },
                new SubscriptionInfo<List<People>>() {
                    @Override
                    protected Observable<List<People>> createDataSource() {
                        // Maps the recipient ids to cached people in the same order, skipping ids
                        // not in the cache; it emits null when there are no ids.
                        return drataren.android.redux.stores.StoreFactory.get(TempPeopleStore.class).obsTempPeople
                                .map(new Func1<Map<String, People>, List<People>>() {
                                    @Override
                                    public List<People> call(Map<String, People> tempPeople) {
                                        List<People> existItems = new ArrayList<>();
                                        List<String> giveKudosPeopleIds = _model.getGivenPeopleIds();

                                        if (giveKudosPeopleIds == null)
                                            return null;

                                        for (String kudosPeopleId : giveKudosPeopleIds) {
                                            People people = PeopleHelper.getPeople(tempPeople, kudosPeopleId);
                                            if (people != null)
                                                existItems.add(people);
                                        }

                                        return existItems;
                                    }
                                });
                    }

                    @Override
                    protected void onDataChanging(List<People> peopleLst) {
                        // The first recipient's first name feeds the success message; the row
                        // label uses the summary from getPeopleNames.
                        _peopleName = !CollectionHelper.isEmpty(peopleLst) ? peopleLst.get(0).firstName : "";
                        _txtReceiveKudosEmpName.setText(getPeopleNames(peopleLst));
                    }
                },
                new SubscriptionInfo<GroupDetailsUIModel>() {
                    // Becomes true after the first update, so the channel label is set only once
                    // while details for a group id arrive.
                    boolean isFirst = false;

                    @Override
                    protected Observable<GroupDetailsUIModel> createDataSource() {
                        return null;
                    }

                    @Override
                    protected void onDataChanging(GroupDetailsUIModel group) {
                        boolean isEmptyGroupId = StringHelper.isEmpty(_model.entity.groupId);
                        _groupName = group != null && group.group != null ? group.group.name : null;

                        //show the channel name on the first update only.
                        if (!isEmptyGroupId && !isFirst) {
                            _updatePostingTo(false, false, _isFromChannel, _groupName);
                        }

                        //update status
                        _mustApprovePost = (group != null && group.mustApprovePost());
                        isFirst = true;
                    }
                },
                new SubscriptionInfo<SocialItemUIModel<SocialItem>>() {
                    @Override
                    protected Observable<SocialItemUIModel<SocialItem>> createDataSource() {
                        TempPeopleStore tempPeopleStore = drataren.android.redux.stores.StoreFactory.get(TempPeopleStore.class);
                        if(tempPeopleStore == null){
                            return null;
                        }
                        return Observable.combineLatest(
                                _sharePostSubject.asObservable(),
                                tempPeopleStore.obsTempPeople,
                                (item, tempPeople) -> {
                                    // A share item whose references cannot be updated from the
                                    // cached people becomes null, which the handler ignores.
                                    if (item.updateReference(tempPeople)) {
                                        return new SocialItemUIModel<>(
                                                item,
                                                new OnlineModel(true));
                                    }
                                    return null;
                                });
                    }

                    @Override
                    protected void onDataChanging(SocialItemUIModel<SocialItem> socialItemSocialItemUIModel) {
                        if (socialItemSocialItemUIModel == null
                                || socialItemSocialItemUIModel.socialItem == null) {
                            return;
                        }

                        // The view holder is built once. Later emissions only rebind it, so the
                        // shared post is set on the entity only from the first item.
                        if (_viewHolder == null) {
                            //create holder.
                            _viewHolder = ViewHolderFactory.getView(
                                    _sharePostView, ViewHolderFactory.viewType(socialItemSocialItemUIModel.socialItem, null));

                            //add view to parent group.
                            _sharePostView.addView(_viewHolder.itemView);

                            //create overlay button to block any event.
                            FrameLayout overlay = new FrameLayout(GiveKudosActivity.this);
                            // A transparent overlay matching the parent covers the preview and
                            // swallows taps, so the embedded post cannot be used.
                            overlay.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                            _sharePostView.addView(overlay);
                            _sharePostView.setVisibility(View.VISIBLE);

                            //block any unexpected event.
                            overlay.setOnClickListener(v -> {
                            });

                            //set share post.
                            ApiSocialItem item = SocialItemHelper.convert(socialItemSocialItemUIModel.socialItem);
                            item.isCurrentEmployeeAudience = true;
                            _model.entity.sharedPost = item;
                        }
                        _viewHolder.onBindData(socialItemSocialItemUIModel);
                        _viewHolder.hideBottomView(false);
                    }
                },
                new SubscriptionInfo<EditPostModel>() {

                    @Override
                    protected Observable<EditPostModel> createDataSource() {
                        SocialStore socialStore = drataren.android.redux.stores.StoreFactory.get(SocialStore.class);
                        TempPeopleStore tempPeopleStore = drataren.android.redux.stores.StoreFactory.get(TempPeopleStore.class);
                        return socialStore == null || tempPeopleStore == null ? null : Observable.combineLatest(_editPostSubject.asObservable(),
                                socialStore.obsPendingPosts,
                                tempPeopleStore.obsTempPeople, (item, posts, people) -> {
                                    SocialItem result = item;
                                    // When the feed has no such post, the pending posts of the
                                    // original group are searched for the same id.
                                    if (result == null && posts.get(_groupId) != null) {
                                        for (SocialItem it : posts.get(_groupId)){
                                            if(StringHelper.equals(_postId, it.postId)){
                                                result = it;
                                                break;
                                            }
                                        }
                                    }
                                    return new EditPostModel(result, people);
                                });
                    }

                    @Override
                    protected void onDataChanging(EditPostModel editPost) {
                        // Ignored once the entity carries an id, and ignored when no post was
                        // found.
                        if(editPost == null || editPost.item == null ||  !StringHelper.isEmpty(_model.entity.id)){
                            return;
                        }

                        SocialItem item = editPost.item;
                        // Copies the post's fields into the entity before each part is restored
                        // into the model and the editor.
                        SocialItemHelper.updateItem(_model.entity, item);

                        //update privacy
                        if(item.groupId == null){
                            updatePolicy(SocialUIHelper.getPostPrivacy(item.privacies));
                        }

                        //kudos
                        if(item instanceof TextSocialItem) {
                            TextSocialItem textItem = (TextSocialItem)item;

                            //assign text
                            if(!StringHelper.isEmpty(textItem.content)){
                                _txtPost.setEditContentTxt(textItem.content, editPost.peopleMap);
                            }

                            //assign checkin
                            if(textItem.checkin != null){
                                _model.setCheckIn(textItem.checkin, editPost.peopleMap);
                            }

                            //tag employee
                            if(textItem.taggedEmployeeIds != null){
                                _model.setTaggedPeople(textItem.taggedEmployeeIds, editPost.peopleMap, false);
                            }

                            //feeling
                            if(textItem.feelingType != null){
                                //assign feeling type.
                                _model.setFeeling(textItem.feelingType, editPost.peopleMap);
                            }

                            //assign giphy or url
                            if(textItem.articleDetails != null){
                                // A GIF stored as an article becomes the GIF attachment again; any
                                // other article becomes the link preview.
                                if(textItem.articleDetails.type == ArticleDetails.AttachmentType.Giphy){
                                    GifData.GifImageData gifImageData = new GifData.GifImageData();
                                    gifImageData.url = textItem.articleDetails.imageUrl;
                                    _model.setGifImageData(gifImageData);
                                } else{
                                    _model.setArticleDetails(textItem.articleDetails);
                                }
                            }

                            //assign image or video
                            if(!drataren.android.utils.helper.CollectionHelper.isEmpty(textItem.media)){
                                // Restored media carry only resource ids and no local file, so
                                // submitting reuses the uploaded resources.
                                List<ImageFileInfo> fileInfoList = new ArrayList<>();
                                for(SocialMedia media : textItem.media){
                                    ImageFileInfo fileInfo = new ImageFileInfo();
                                    fileInfo.resourceId = media.resourceId;
                                    fileInfo.id = media.resourceId;
                                    fileInfoList.add(fileInfo);
                                }
                                _model.addAttachImages(fileInfoList);
                            }

                            if(item instanceof KudosSocialItem){
                                // A kudos post also restores its recipients, badge and points.
                                KudosSocialItem kudosItem = (KudosSocialItem)item;
                                _model.setKudosModel(kudosItem.givenToEmployeeIds, kudosItem.badge);
                                _model.setPoints(kudosItem.points);
                            }

                            //update
                            Anvil.render();
                        }
                    }
                }
        };
    }
}
