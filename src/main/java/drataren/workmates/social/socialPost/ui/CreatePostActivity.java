/*
 * Composes, edits or shares one feed post, covering plain posts, polls, kudos, new-hire and
 * promotion posts and rich-text company announcements, with the mode chosen by intent extras read
 * in onCreateContentView. onCreateContentView fills the KudosPostUIModel `_model` and wires the
 * views; `_initEditorView` sets up the announcement editor and `_initAnvil` sets up the
 * Anvil-bound controls, and `setupSubscribers` returns the stream subscribers that keep audience,
 * mentions, settings and edit data current. The resume handler in attachedLifeCycle opens the
 * RxJava subscriptions that feed the subjects those subscribers read, and the pause handler
 * disposes them. Pickers started for a result report back through one result handler, keyed by
 * request code or by DataParamType, which updates `_model` and the posting, kudos and attachment
 * state. `_createPost` turns the model into a FeedItem plus CreateFeedInfo, dispatches
 * CreateFeedAction and finishes, while `_back` asks before a dirty model is dropped.
 */
package drataren.workmates.social.socialPost.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.common.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import kotlin.Triple;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.database.Dispatcher;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.function.IAction1;
import drataren.android.framework.function.IFunction1;
import drataren.android.framework.helper.JsonHelper;
import drataren.android.framework.helper.LogHelper;
import drataren.android.framework.helper.ThreadHelper;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.chat.chatDetail.models.GifData;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupPostRestriction;
import drataren.workmates.group.model.GroupSetting;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.group.model.constants.MemberType;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.channel.model.ChannelFileItem;
import drataren.workmates.kotlin.channel.model.CheckMemberModel;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.channel.ui.SelectChannelActivity;
import drataren.workmates.kotlin.employee.action.SyncNewHireAnnounceAction;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.employee.model.EmployeeFilter;
import drataren.workmates.kotlin.employee.model.EmployeeUIModel;
import drataren.workmates.kotlin.employee.model.GhostWriterChannel;
import drataren.workmates.kotlin.employee.model.GhostWriterRestriction;
import drataren.workmates.kotlin.employee.model.OrganizationParam;
import drataren.workmates.kotlin.employee.model.OrganizationType;
import drataren.workmates.kotlin.employee.model.SelectEmployeeType;
import drataren.workmates.kotlin.employee.model.SelectExtraModel;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.employee.store.EmployeeStore;
import drataren.workmates.kotlin.employee.ui.OrganizationActivity;
import drataren.workmates.kotlin.employee.ui.SelectEmployeeActivity;
import drataren.workmates.kotlin.feed.action.CreateFeedAction;
import drataren.workmates.kotlin.feed.action.UpdatePostingAction;
import drataren.workmates.kotlin.feed.model.CreateFeedInfo;
import drataren.workmates.kotlin.feed.model.FeedItem;
import drataren.workmates.kotlin.feed.model.FeedUIModel;
import drataren.workmates.kotlin.feed.model.MentionModel;
import drataren.workmates.kotlin.feed.model.PollAnswer;
import drataren.workmates.kotlin.feed.model.PollDetail;
import drataren.workmates.kotlin.feed.model.PostingInfo;
import drataren.workmates.kotlin.feed.model.SuggestPromotionModel;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.feed.store.FeedState;
import drataren.workmates.kotlin.feed.store.FeedStore;
import drataren.workmates.kotlin.feed.ui.AnnouncementDialog;
import drataren.workmates.kotlin.feed.ui.activity.AnnounceHeaderActivity;
import drataren.workmates.kotlin.feed.ui.activity.FeedSettingActivity;
import drataren.workmates.kotlin.feed.ui.activity.PostingToActivity;
import drataren.workmates.kotlin.feed.ui.holder.NewHireHolder;
import drataren.workmates.kotlin.feed.ui.holder.PromotionHolder;
import drataren.workmates.kotlin.feed.ui.holder.TextViewHolder;
import drataren.workmates.kotlin.feed.ui.view.AnnouncementEditorView;
import drataren.workmates.kotlin.kudos.action.SyncKudosGroupPointsAction;
import drataren.workmates.kotlin.kudos.model.KudosBackgroundItem;
import drataren.workmates.kotlin.kudos.model.KudosBadgeItem;
import drataren.workmates.kotlin.kudos.model.KudosGroupPointModel;
import drataren.workmates.kotlin.kudos.model.KudosPointModel;
import drataren.workmates.kotlin.kudos.store.KudosHelper;
import drataren.workmates.kotlin.kudos.ui.KudosBackgroundActivity;
import drataren.workmates.kotlin.kudos.ui.KudosBadgeActivity;
import drataren.workmates.kotlin.kudos.ui.KudosPointsActivity;
import drataren.workmates.kotlin.kudos.ui.KudosRecipientActivity;
import drataren.workmates.kotlin.org.model.Organization;
import drataren.workmates.kotlin.org.store.OrganizationStore;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.share.activity.SelectDateActivity;
import drataren.workmates.kotlin.share.dialog.AttachmentDialog;
import drataren.workmates.kotlin.share.dialog.CameraDialog;
import drataren.workmates.kotlin.share.dialog.ConfirmDialog;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.NetworkHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.helper.UrlHelper;
import drataren.workmates.kotlin.share.holder.AttachFileHolder;
import drataren.workmates.kotlin.share.menu.CameraPopupMenu;
import drataren.workmates.kotlin.share.menu.TextFormatPopupMenu;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.kotlin.share.model.SyncType;
import drataren.workmates.kotlin.share.params.FeedParams;
import drataren.workmates.kotlin.share.view.RichEditorView.FormatType;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.kudos.models.KudosPostUIModel;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.model.ImageFileInfo;
import drataren.workmates.shared.model.SelectFileInfo;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.UnsafeLinkWatcher;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.media.ImageWrapper;
import drataren.workmates.shared.ui.view.PostingToView;
import drataren.workmates.shared.utilities.CameraHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.PatternHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.social.models.EditPostModel;
import drataren.workmates.social.models.EventDetails;
import drataren.workmates.social.models.PollAnswerModel;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictModel;
import drataren.workmates.social.models.SocialMedia;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.item.KudosSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.models.item.TextSocialItem;
import drataren.workmates.social.socialPost.store.actions.GenerateArticleAction;
import drataren.workmates.social.timeline.store.SocialStore;
import drataren.workmates.social.timeline.ui.list.GivenPeopleHolder;
import drataren.workmates.social.ui.SocialPollView;
import drataren.workmates.social.ui.widget.customEditText.EditTextWithSuffix;

import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import trikita.anvil.Anvil;
import trikita.anvil.DSL;

public class CreatePostActivity extends ProcessActivity {
    /**
     * Request codes for pickers started from this screen. The result handler in attachedLifeCycle
     * switches on the request code, so these values must stay different from each other and from
     * the other request codes that switch matches.
     */
    private final int REQUEST_NEW_HIRE = 907;
    private final int REQUEST_PROMOTION = 908;
    private final int REQUEST_POSTING_TO = 906;
    private final int REQUEST_POSITION_CODE = 910;
    /**
     * Intent extra keys written by the static getIntent/startActivity builders and read back in
     * onCreateContentView. If a key is renamed on one side only, the value is lost without an
     * error, because every read falls back to a default such as false or null.
     */
    private static final String EMPLOYEE_IDS = "$employeeId";
    private static final String IS_EDIT = "$isEdit";
    private static final String BACKGROUND_NAME = "$backgroundName";
    private static final String BACKGROUND_ITEM = "#backgroundItem";
    private static final String POST_ID = "$postId";
    private static final String SHOW_PHOTO = "$photo";
    private static final String NEW_HIRE_ID = "$newHireId";
    private static final String AUTHOR_ID = "$authorId";
    private static final String SHARE_GROUP_ID = "$shareGroupId";
    private static final String COMPANY_FEED = "$companyFeed";
    private static final String SHOW_POLL = "$poll";
    private static final String POSTING = "$posting";
    private static final String SHOW_NEW_HIRE = "$newHire";
    private static final String SHOW_PROMOTION = "$promotion";

    private static final String SHOW_ANNOUNCEMENT = "#announcement";
    private static final String KUDOS_BADGE = "$kudosBadge";
    private static final String CHANGE_POSTING = "$changePosing";
    /**
     * Request codes for the kudos recipient, badge and background pickers, handled by the same
     * result switch as the codes above.
     */
    private static final int EMPLOYEE_REQUEST_CODE = 903;
    private static final int BADGE_REQUEST_CODE = 902;
    private static final int BACKGROUND_REQUEST_CODE = 904;
    private static final String SHARE_POST_ID = "$sharePostId";
    private ViewGroup _attachmentView;
    private ViewGroup _addAnswerView;
    private ViewGroup _sharePostView;
    private ViewGroup _postPollView;
    private ViewGroup _imageCollectionView;
    private ViewGroup _normalEditView;
    private ViewGroup _kudosOverlayView;
    private EditTextWithSuffix _txtStatus;
    private ImageView _imgUser;
    private TextView _txtPost;
    private TextView _txtExtraDesc;
    private ImageView _imgBadge;
    private ImageView _imgKudosBg;
    private TextView _txtGiftPoint;
    private TextView _txtPointText;
    private TextView _txtBadgeName;
    private TextView _txtLoading;
    private View _kudosView;
    private View _giftPointInfoView;
    private View _giftPointView;
    private View _extraView;
    private View _givenEmployeeView;
    private View _editBackgroundView;
    private View _announcementMenuView;
    private View _announceSeparateView;
    private View _announcementBottomView;

    private ImageView _imgBold;
    private ImageView _imgLink;
    private ImageView _imgItalic;
    private ImageView _imgCamera;
    private ImageView _imgForward;
    private ImageView _imgBackward;
    private ImageView _imgTextAlignLeft;
    private ImageView _imgTextAlignRight;
    private ImageView _imgTextAlignCenter;
    /**
     * Rich-text editor used when the post is an announcement. Its callbacks are wired in
     * `_initEditorView` and report the title, HTML, format state and censor-check result back to
     * `_model` and to this activity.
     */
    private AnnouncementEditorView _webEditView;
    private ImageView _imgUnderline;
    private ImageView _imgListNumber;
    private ImageView _imgListBullet;
    private ImageView _imgTextFormat;
    private ImageView _imgQuoteOpening;
    private ImageView _imgStrikeThrough;
    private ImageView _imgIncreaseIndent;
    private ImageView _imgDecreaseIndent;
    private ImageView _imgAnnounceSetting;
    private ImageView _imgAnnounceAttachment;
    private ImageView _imgGiftPoint;
    private ImageView _imgBadgeContent;
    /**
     * Poll answer editor. Its answers are copied into `_model` through addPollDetails whenever its
     * poll action fires.
     */
    private SocialPollView _answerContentView;
    /**
     * Links already handed to GenerateArticleAction by `_tryParseLink`. A link found in this list
     * is skipped, so pasting or retyping the same URL does not start a second preview request.
     */
    private final List<String> _alreadyParse = new ArrayList<>();
    private PostingToView _postingToView;
    /**
     * Attachment toolbar below the text. It is also one of the SubscriptionInfo objects returned
     * by setupSubscribers, and it calls back here for picked files, links, post settings and
     * feelings.
     */
    private AttachmentDataView _attachmentDataView;
    /**
     * Both flags are recomputed from the channel's settings in restrictInfo. They are only handed
     * to the settings screen in `_openPostSettings`.
     */
    private boolean _isNotifyAudienceEnabled = true;
    private boolean _isCommentingEnabled = true;
    private NewHireHolder _newHireHolder;
    private PromotionHolder _promotionHolder;
    /**
     * Set by the editor's censor callback. True lets the next `_createPost` call skip the
     * asynchronous announcement censor check; `_createPost` resets it to false once it is past
     * that check.
     */
    private boolean _validText = false;
    /**
     * Censored words with commas turned into '|' by censorInfo, so "foo,bar" arrives as "foo|bar".
     * A null or empty value turns off the censor check in `_createPost`.
     */
    private String _censorWord;
    /**
     * True once a position has been picked by hand or filled from the promotion suggestion. While
     * it is true, the resume handler neither reloads the promoted employee nor asks for a
     * suggested position, so the choice is not overwritten on the next resume.
     */
    private boolean _changedPosition;

    private boolean _isCompanyFeed;
    /**
     * When false, the posting-to row ignores clicks and `_initAnvil` hides its more indicator.
     */
    private boolean _changePosting;
    private boolean _isAnnouncement;
    private GivenPeopleHolder _peopleHolder;
    private String _groupName;
    /**
     * Group id used to look up the post detail in the resume handler. It comes from the share
     * group extra, or from the starting group id when that extra is absent.
     */
    private String _firstGroupId;
    private TextViewHolder _viewHolder;
    private String _sharePostId;
    private String _postId;
    /**
     * Post being shared. It is set from the preview in the resume handler and attached to the new
     * FeedItem as its shared post.
     */
    private FeedItem _shareFeed;
    private String _authorId;
    private String _groupId;
    private KudosBadgeItem _badgeItem;
    /**
     * Kudos recipient ids. They drive the recipient chips in peopleInfo, the points sync on resume
     * and the per-recipient points maths.
     */
    private ArrayList<String> _givenPeopleIds;
    private boolean _isNewHire;
    private boolean _isPromotion;
    private boolean _isKudos;
    private boolean _isPostCreated;
    private boolean _isFeelingEnabled;
    private String _kudosBgName;
    private String _employeeName;
    private String _employeeGroupId;
    /**
     * Whether the current channel requires approval. Copied into CreateFeedInfo and into
     * SocialItemHelper.isShowApproval for new, unscheduled posts.
     */
    private boolean _mustApprovePost;
    /**
     * Keeps the draft flag across the asynchronous announcement censor check, so the editor's
     * callback can call `_createPost` again with the same value.
     */
    private boolean _saveAsDraft;
    /**
     * Points per recipient, not the total. `_openKudosPoints` multiplies this value by the
     * recipient count, and the KUDOS_POINTS result divides the total back down.
     */
    private int _kudosPoints;
    private ArrayList<String> _givenInvalidIds;
    /**
     * Subscriptions opened in the resume handler and disposed in the pause handler. The next
     * resume assigns a new subscription to each field.
     */
    private Disposable _postDisposable;
    private Disposable _checkDisposable;
    private Disposable _positionDisposable;
    private Disposable _employeeDisposable;
    private Disposable _ghostWriterDisposable;
    private Disposable _channelDisposable;
    private Disposable _mentionDisposable;
    private Disposable _wordCensorDispose;
    private Disposable _kudosPointDisposable;
    private boolean _isEdit;
    private int _primaryDarkColor;
    /**
     * Created once per screen instance and set as the mention filter's code in
     * onCreateContentView.
     */
    private long searchCode = System.currentTimeMillis();
    private final List<FormatType> _formatList = new ArrayList<>();
    /**
     * Posting audience inside the company feed, as ids grouped by location, division or
     * department. An empty map means the whole company. updatePolicy and restrictInfo clear and
     * refill this same map object.
     */
    private final HashMap<PostingType, ArrayList<String>> _selectedItems = new HashMap<>();
    /**
     * Scheduled publish time in local time, or null to publish now. When set, the post button
     * reads Schedule, and `_createPost` refuses to run offline or for a time already past.
     */
    private Date _publishedDate;
    /**
     * -1 means the point limits are unknown: not loaded yet, or the sync returned no model.
     * `_enableGiftPoints` and `_openKudosPoints` treat any negative value as unavailable.
     */
    private int _kudosMaxPoints = -1;
    private int _kudosAvailablePoints = -1;
    /**
     * Result of the last kudos recipient check. Together with `_model.isAllowPost()`, it enables
     * the post button in `_initAnvil`.
     */
    private boolean _isKudosRecipientValid = true;
    /**
     * Passed to SocialItemHelper.updatePostSetting in restrictInfo. It is set to true after a new
     * posting target is picked, and afterwards stays true only while the matched channel has no
     * settings.
     */
    private boolean _hasPostingChanged = true;
    private boolean _kudosPointLoaded;
    /**
     * True while the status text is non-empty because of typing. While it is false, picking a new
     * badge replaces the content with that badge's predefined message.
     */
    private boolean _isTextChange;
    /**
     * Asks for a recheck of kudos recipients against the audience on the next `_checkKudosValid`
     * call. It is cleared when a check finishes.
     */
    private boolean _checkKudos;
    private KudosBackgroundItem _kudosBgItem = null;
    /**
     * Current mention search filter. `_executeMentionSearch` replaces it and also pushes the new
     * filter into `_mentionFilter`.
     */
    private EmployeeFilter _filter = new EmployeeFilter();
    private KudosPostUIModel _model;
    /**
     * Delete action shared by every attachment row built in `_addAttachmentViews`. It removes the
     * file from the model and removes its row, then refreshes the toolbar highlight and its
     * enabled state. Rows and model entries have to stay in the same order, because
     * `_addAttachmentViews` adds new rows by index.
     */
    private final IAction1<AttachFileHolder> _deleteAttachment = holder -> {
        SelectFileInfo selectedInfo = holder != null ? holder.getSelectedInfo() : null;
        if (selectedInfo == null) {
            return;
        }
        _model.removeAttachment(selectedInfo);
        View itemView = holder.getView();
        _attachmentView.removeView(itemView);
        _attachmentDataView.highlightAttachment(_model.hasAttachments());
        _attachmentDataView.disableAttachment(_model.validAttachmentSize());
    };
    /**
     * Raw mention queries from the status field. mentionFilterInfo debounces them before
     * searching.
     */
    private final PublishSubject<String> _searchSource = PublishSubject.create();
    /**
     * Seeded with an empty restriction so that restrictInfo's combineLatest can emit for authors
     * without a ghost writer. The resume handler pushes the real restriction when the author has
     * one.
     */
    private final rx.subjects.BehaviorSubject<GhostWriterRestriction> _gwSubject = rx.subjects.BehaviorSubject.create(new GhostWriterRestriction());
    /**
     * Mention filters watched by the resume handler. Each new filter starts an employee query, and
     * its result is pushed into `_mentionSource`.
     */
    private final io.reactivex.subjects.BehaviorSubject<EmployeeFilter> _mentionFilter = io.reactivex.subjects.BehaviorSubject.create();
    /**
     * Censored words from FeedState, pushed by the resume handler and mapped by censorInfo.
     */
    private final rx.subjects.BehaviorSubject<String> _wordCensorSubject = rx.subjects.BehaviorSubject.create();
    /**
     * Post item being edited, or null when the detail lookup found nothing. editPostInfo cannot
     * emit until this subject has a value, so it stays idle when no post id was given.
     */
    private final rx.subjects.BehaviorSubject<SocialItem> _editPostSubject = rx.subjects.BehaviorSubject.create();
    /**
     * Channels the user belongs to, as GroupUIModels. The subject has no seed, so restrictInfo
     * only emits after the first channel list arrives.
     */
    private final BehaviorSubject<List<GroupUIModel>> _groupSource = BehaviorSubject.create();
    private final BehaviorSubject<List<PeopleUIModel>> _mentionSource = BehaviorSubject.create();

    @Override
    protected boolean handleMessage() {
        return false;
    }

    /**
     * Registers the result, destroy, resume and pause handlers on the lifecycle helper. Streams
     * opened in the resume handler are disposed in the pause handler, so store data reaches this
     * screen only between the two.
     */
    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
            // A cancelled result, or one without data, is ignored and the previous selection
            // stays.
            if (resultCode == Activity.RESULT_OK && data != null) {
                switch (requestCode) {
                    // New posting target. An absent channel id means the company channel, which
                    // the entity stores as a null group.
                    case REQUEST_POSTING_TO:
                        _hasPostingChanged = true;
                        boolean hasPolicy = false;
                        _groupId = data.getStringExtra(ActivityHelper.INSTANCE.channelId());
                        Serializable serializable = data.getSerializableExtra(ActivityHelper.INSTANCE.postingTo());
                        if (_groupId == null) {
                            _groupId = ChannelHelper.INSTANCE.getCompanyChannelId();
                        }

                        _model.entity.groupId = ChannelHelper.INSTANCE.isCompanyChannel(_groupId) ? null : _groupId;
                        // A posting map means the company feed with a location, division or
                        // department selection, and updatePolicy also clears the entity's group.
                        // For any other result, kudos recipients are marked for recheck only when
                        // a real channel was chosen.
                        if (serializable instanceof HashMap) {
                            HashMap posting = (HashMap) serializable;
                            if (posting != null) {
                                updatePolicy(posting);
                            }
                        } else {
                            hasPolicy = _model.entity.groupId != null;
                            _checkKudos = hasPolicy;
                        }

                        // Drops mentions that fall outside the new audience. If some users were
                        // dropped, the warning is shown; otherwise the remaining ids are checked
                        // against the channel by `_checkValidMember`.
                        ArrayList<String> ids = _model.checkValidPeople();
                        // Restarts the mention search from the first page so that suggestions
                        // match the new channel.
                        _executeMentionSearch(null, SyncType.LATEST);
                        if (_model.userNotPartCount != 0) {
                            _showUserNotPart();
                        } else {
                            _checkValidMember(_groupId, ids, null);
                        }
                        Anvil.render();
                        break;
                    // Hand-picked position. Setting `_changedPosition` stops the resume handler
                    // from replacing it with the suggested one.
                    case REQUEST_POSITION_CODE:
                        _model.positionId = data.getStringExtra(ActivityHelper.INSTANCE.positionId());
                        _changedPosition = true;
                        Anvil.render();
                        break;
                    // A new promoted employee. Clearing the position and the flag lets the next
                    // resume load this employee and ask for a suggested position.
                    case REQUEST_PROMOTION:
                        _model.positionId = null;
                        _changedPosition = false;
                        _model.entity.promotedEmployeeId = data.getStringExtra(ActivityHelper.INSTANCE.employeeId());
                        Anvil.render();
                        break;
                    // Starts the announce sync for the chosen new hire and enables posting. The
                    // resume handler's employee observer may disable posting again if this
                    // employee cannot be announced.
                    case REQUEST_NEW_HIRE:
                        String newHireId = data.getStringExtra(ActivityHelper.INSTANCE.employeeId());
                        _model.entity.newHireId = newHireId;
                        if (newHireId != null) {
                            new SyncNewHireAnnounceAction(newHireId, _authorId).start();
                        }
                        _model.setValid(true);
                        break;
                    // New recipients reset the points to zero, since points are counted per
                    // recipient, and mark the recipients for the next audience check.
                    case EMPLOYEE_REQUEST_CODE:
                        _kudosPoints = 0;
                        _checkKudos = true;
                        _givenPeopleIds = data.getStringArrayListExtra(ActivityHelper.INSTANCE.employeeIds());
                        _updateKudosPoint();
                        break;
                    // A new badge replaces the post text with the badge's predefined message only
                    // while the user has not typed anything.
                    case BADGE_REQUEST_CODE:
                        Serializable badgeData = data.getSerializableExtra(ActivityHelper.INSTANCE.badgeItem());
                        KudosBadgeItem kudosBadgeItem = badgeData instanceof KudosBadgeItem ? (KudosBadgeItem) badgeData : null;
                        if (kudosBadgeItem != null) {
                            _badgeItem = kudosBadgeItem;
                            _txtBadgeName.setText(kudosBadgeItem.getName());
                            if (_badgeItem != null && !_isTextChange) {
                                _model.entity.content = _badgeItem.getPredefinedMessage();
                                _txtStatus.setContentTxt(_model.entity.content);
                                _isTextChange = false;
                            }
                            KudosHelper.INSTANCE.loadKudosBadgeImage(_imgBadge, kudosBadgeItem, null);
                        }
                        break;
                    // The background picker returns a name and, optionally, a full item.
                    // `_setKudosBgInfo` falls back to default colours when no item is returned.
                    case BACKGROUND_REQUEST_CODE:
                        Serializable bgItemData = data.getSerializableExtra(ActivityHelper.INSTANCE.bgItem());
                        String bgName = data.getStringExtra(ActivityHelper.INSTANCE.bgName());
                        _kudosBgName = bgName;

                        KudosBackgroundItem bgItem = bgItemData instanceof KudosBackgroundItem ? (KudosBackgroundItem) bgItemData : null;
                        _kudosBgItem = bgItem;
                        _setKudosBgInfo(bgItem, bgName);
                        break;
                    default:
                        break;
                }

                // Screens that return a DataParams bundle all use ActivityHelper's requestData
                // code, and their results are told apart by the bundle's type.
                if (requestCode == ActivityHelper.INSTANCE.requestData()) {
                    Serializable s = data.getSerializableExtra(ActivityHelper.INSTANCE.dataParams());
                    DataParams params = s instanceof DataParams ? ((DataParams) s) : null;
                    if (params != null && params.getType() != null) {
                        switch (params.getType()) {
                            // Cover crop. It needs both crop CSVs and the cropped bitmap kept by
                            // AnnounceHeaderActivity; a missing bitmap returns from the whole
                            // handler. The entity keeps the resource id and crop parameters, and
                            // the editor shows the cropped image.
                            case CROP:
                                String coverCsvParameters = params.getListCsv();
                                String path = params.getImagePath();
                                String coverHeaderCsvParameters = params.getHeaderCsv();
                                if (coverCsvParameters != null && coverHeaderCsvParameters != null) {
                                    Bitmap bitmap = AnnounceHeaderActivity.Companion.getCrop();
                                    if (bitmap == null) {
                                        return;
                                    }
                                    _model.entity.coverImageId = params.getResourceId();
                                    _model.entity.coverResourceCropParametersCsv = coverCsvParameters;
                                    _model.entity.coverResourceCropParametersCsvHeaderView = coverHeaderCsvParameters;
                                    long fileSize = params.getFileSize() != null ? params.getFileSize() : 0L;
                                    _webEditView.setHeaderImage(ShareHelper.INSTANCE.getImageGifBase64(bitmap));
                                    _model.setCoverImage(path, params.getResourceId(), params.getCropImagePath(), params.getMimeType(), params.getFileName(), fileSize);
                                }
                                break;
                            // The points screen returns a total, and dividing by the recipient
                            // count gives points per recipient. For example, 30 points for 4 users
                            // gives 7, with the remainder dropped. With zero users the previous
                            // value is kept.
                            case KUDOS_POINTS:
                                _kudosMaxPoints = params.getMaxPoints() != null ? params.getMaxPoints() : 0;
                                int users = params.getQuantity() != null ? params.getQuantity() : 0;
                                int points = params.getPoints() != null ? params.getPoints() : 0;
                                _employeeGroupId = params.getEmployeeGroupId();
                                if (users != 0) {
                                    _kudosPoints = points / users;
                                }
                                _updateKudosPoint();
                                break;
                            // Stores the chosen schedule time and relabels the post button through
                            // `_updateScheduleView`.
                            case DATE:
                                _publishedDate = params.getDate();
                                _updateScheduleView(params.getDate());
                                break;
                            // Channel files become attachment entries. Announcements list them
                            // inside the editor, and other posts get one attachment row per new
                            // file.
                            case CHANNEL_FILE:
                                ArrayList<ChannelFileItem> attachments = params.getChannelFiles();
                                if (!CollectionHelper.isEmpty(attachments)) {
                                    List<SelectFileInfo> attachFiles = new ArrayList<>();
                                    for (ChannelFileItem file : attachments) {
                                        SelectFileInfo fileInfo = new SelectFileInfo();
                                        fileInfo.extension = ShareHelper.INSTANCE.getFileExtension(file.getName());
                                        fileInfo.sizeInBytes = (long) file.getSizeInBytes();
                                        fileInfo.resourceId = file.getResourceId();
                                        fileInfo.type = file.getResourceType();
                                        fileInfo.name = file.getName();
                                        attachFiles.add(fileInfo);
                                    }
                                    _model.addAttachments(attachFiles);
                                    if (_isAnnouncement) {
                                        _webEditView.setAttachments(_model.getAttachments());
                                        ShareHelper.INSTANCE.enableView(_imgAnnounceAttachment, _model.validAttachmentSize());
                                        _attachmentDataView.highlightAttachment(_model.hasAttachments());
                                    } else {
                                        _addAttachmentViews();
                                    }
                                }
                                break;
                            // Null flags from the settings screen count as false. For
                            // announcements, mandatory read switches the content type, and
                            // signature-required is kept only while mandatory read is on.
                            case POST_SETTING:
                            case ANNOUNCE_POST_SETTING:
                                Boolean areCommentsEnabled = params.getAreCommentsEnabled();
                                String notificationSmsText = params.getNotificationSmsText();
                                Boolean notifyAudienceUsingSms = params.getNotifyAudienceUsingSms();
                                Boolean notifyAudienceUsingPush = params.getNotifyAudienceUsingPush();
                                Boolean notifyAudienceUsingEmail = params.getNotifyAudienceUsingEmail();

                                _model.entity.areCommentsEnabled = areCommentsEnabled != null && areCommentsEnabled;
                                _model.entity.notificationSmsText = notificationSmsText;
                                _model.entity.notifyAudienceUsingSms = notifyAudienceUsingSms != null && notifyAudienceUsingSms;
                                _model.entity.notifyAudienceUsingPush = notifyAudienceUsingPush != null && notifyAudienceUsingPush;
                                _model.entity.notifyAudienceUsingEmail = notifyAudienceUsingEmail != null && notifyAudienceUsingEmail;
                                if (_isAnnouncement) {
                                    Boolean isSignatureRequired = params.isSignatureRequired();
                                    Boolean mandatoryReadPost = params.isMandatoryReadPost();
                                    _model.entity.contentType = mandatoryReadPost != null && mandatoryReadPost ? ContentType.MandatoryReadPost : ContentType.TextPost;
                                    _model.entity.isSignatureRequired = mandatoryReadPost != null && mandatoryReadPost && isSignatureRequired != null && isSignatureRequired;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        lifeCycle.addOnDestroy(() -> {
            // Unmounts Anvil from the screen root and clears the preview bitmaps in the image
            // grid.
            View rootView = findViewById(R.id.giphySearchView);
            Anvil.unmount(rootView);

            _disposeImageViews();
        });
        lifeCycle.addOnResume(() -> {
            // Points apply only to kudos with rewards enabled. A points sync is requested for the
            // current recipients, and its result is picked up from the dispatcher's action stream.
            if (_isKudos && SettingHelper.INSTANCE.isKudosWithRewardsEnabled()) {
                if (!CollectionHelper.isEmpty(_givenPeopleIds)) {
                    new SyncKudosGroupPointsAction(_givenPeopleIds).start();
                }
                _kudosPointDisposable = Dispatcher.Companion.getActionSubject()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(event -> {
                            if (event.getAction() instanceof SyncKudosGroupPointsAction) {
                                KudosPointModel model = ((SyncKudosGroupPointsAction) event.getAction()).getKudosPointModel();
                                if (model == null) {
                                    _kudosMaxPoints = -1;
                                    _employeeGroupId = null;
                                    _kudosAvailablePoints = -1;
                                } else {
                                    // Adds up the available points over all groups and picks one
                                    // group as the source of the maximum. That is the group
                                    // matching `_employeeGroupId` if one is in the list, otherwise
                                    // the group with the most points. For example, A=10, B=25 and
                                    // C=5 with no match give 40 available and a maximum of 25 from
                                    // B; if C matched, its 5 would be used.
                                    List<KudosGroupPointModel> list = model.getEmployeeGroupPointsLimits();
                                    if (!CollectionHelper.isEmpty(list)) {
                                        KudosGroupPointModel employeeModel = list.get(0);
                                        boolean changed = false;
                                        _kudosAvailablePoints = 0;
                                        for (KudosGroupPointModel item : list) {
                                            String groupId = item.getEmployeeGroupId();
                                            _kudosAvailablePoints = _kudosAvailablePoints + item.getAvailablePoints();
                                            if (StringHelper.equals(groupId, _employeeGroupId)) {
                                                employeeModel = item;
                                                changed = true;
                                            }

                                            if (!changed && employeeModel.getAvailablePoints() < item.getAvailablePoints()) {
                                                employeeModel = item;
                                            }
                                        }
                                        _kudosMaxPoints = employeeModel.getAvailablePoints();
                                        _employeeGroupId = employeeModel.getEmployeeGroupId();
                                    } else {
                                        _kudosMaxPoints = model.getPoints();
                                        _kudosAvailablePoints = _kudosMaxPoints;
                                        _employeeGroupId = null;
                                    }
                                }
                                _kudosPointLoaded = true;
                                _enableGiftPoints();
                            }
                        }, LogHelper.INSTANCE::error);
            }
            // For ghost-written posts, the writer's restriction replaces the seed in `_gwSubject`,
            // which narrows channels and audience in restrictInfo.
            if (EmployeeHelper.INSTANCE.hasGhostWriter(_authorId)) {
                Observable<GhostWriterRestriction> obsGW = EmployeeHelper.INSTANCE.obsGWRestriction(_authorId);
                if (obsGW != null) {
                    _ghostWriterDisposable = ShareHelper.INSTANCE.obsBGStore(obsGW, _gwSubject::onNext);
                }
            }
            if (!StringHelper.isEmpty(_postId)) {
                // Loads the post detail when editing or sharing. When editing, the post goes to
                // editPostInfo and to the promotion and new-hire holders. When sharing, the post's
                // own shared item is previewed, or the post itself if it has none.
                _postDisposable = FeedHelper.INSTANCE.obsFeedDetailUI(_firstGroupId, _postId, null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(item -> {
                            // A missing detail still emits null, so editPostInfo can fall back to
                            // a pending post with the same id.
                            if (item == null) {
                                _editPostSubject.onNext(null);
                                return;
                            }

                            FeedUIModel share = item.getShare();
                            if (_isEdit) {
                                SocialItem postItem = SocialItemFactory.getSocialItem(SocialItemHelper.createItem(item.getFeed()));
                                _editPostSubject.onNext(postItem);

                                _updateFeedUIModel(item);
                                _bindEditFeed(item);
                            } else if (share == null) {
                                share = item;
                            }

                            if (share == null) {
                                return;
                            }

                            _updateFeedUIModel(share);

                            // The preview holder is built once. Later emissions, including those
                            // after a pause and resume, only rebind it.
                            if (_viewHolder == null) {
                                int type = FeedHelper.INSTANCE.getViewType(share);
                                _viewHolder = FeedHelper.INSTANCE.getViewHolder(_sharePostView, type, true, false, holder -> {
                                    if (holder != null) {
                                        holder.setHasBundle(false);
                                    }
                                });
                                _sharePostView.addView(_viewHolder.itemView);

                                // Overlay that swallows clicks on the shared post preview
                                FrameLayout mask = new FrameLayout(this);
                                mask.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                _sharePostView.addView(mask);
                                _sharePostView.setVisibility(View.VISIBLE);
                                mask.setOnClickListener(v -> {

                                });

                                // Share post
                                _shareFeed = item.getFeed().getSharedPost();
                                // If the previewed post is itself a share, the share points at its
                                // original, so chained shares refer to the source post.
                                if (_shareFeed == null) {
                                    _shareFeed = item.getFeed();
                                }

                                // Convert feed item to social item
                                ApiSocialItem shareItem = SocialItemHelper.createItem(_shareFeed);
                                _model.entity.sharedPost = shareItem;
                                // When posting to the company feed with a policy, the shared
                                // post's location, division and department restrictions become the
                                // starting audience selection.
                                if (_model.entity.groupId == null && _model.hasPolicy) {
                                    _groupId = GroupHelper.getCompanyId();

                                    Map<PostingType, ArrayList<String>> selectedItems = new HashMap<>();
                                    List<RestrictModel> privacy = share.getFeed().getPrivacies();
                                    if (!CollectionHelper.isEmpty(privacy)) {
                                        for (RestrictModel model : privacy) {
                                            List<String> ids = model.entityIds == null ? new ArrayList<>() : model.entityIds;
                                            if (SocialUIHelper.isLocation(model.entityName)) {
                                                selectedItems.put(PostingType.LOCATION, new ArrayList<>(ids));
                                            }
                                            if (SocialUIHelper.isDivision(model.entityName)) {
                                                selectedItems.put(PostingType.DIVISION, new ArrayList<>(ids));
                                            }
                                            if (SocialUIHelper.isDepartment(model.entityName)) {
                                                selectedItems.put(PostingType.DEPARTMENT, new ArrayList<>(ids));
                                            }
                                        }
                                    }

                                    updatePolicy(selectedItems);
                                }
                            }

                            _viewHolder.bindModel(share);
                            _viewHolder.hideActionView();
                        }, LogHelper.INSTANCE::error);
            }

            // New-hire and promotion posts load the chosen employee and the position data.
            if (_isNewHire || _isPromotion) {
                OrganizationStore orgStore = StoreFactory.INSTANCE.getStore(OrganizationStore.class);
                EmployeeStore employeeStore = StoreFactory.INSTANCE.getStore(EmployeeStore.class);
                if (employeeStore != null) {
                    if (_model.entity.newHireId != null) {
                        // If the server reports that this employee cannot be announced, an error
                        // is shown and posting is disabled. A null flag leaves validity as it was.
                        _employeeDisposable = EmployeeHelper.INSTANCE.obsEmployee(_model.entity.newHireId)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(empUIModel -> {
                                    _newHireHolder.bindData(empUIModel);
                                    Boolean canAnnounce = empUIModel.getCanAnnounce();
                                    if (canAnnounce != null) {
                                        if (!canAnnounce) {
                                            SnackBarMessage.showError(EmployeeHelper.INSTANCE.selectEmployeeAnnounceText(this, true));
                                        }
                                        _model.setValid(canAnnounce);
                                    }
                                }, LogHelper.INSTANCE::error);
                    }

                    if (_model.entity.promotedEmployeeId != null) {
                        // On create, and before any position has been chosen, the promoted
                        // employee is loaded, and their current position is preselected when the
                        // holder shows one.
                        if (!_isEdit && !_changedPosition) {
                            if (NetworkMessageHelper.isOffline()) {
                                SnackBarMessage.showWarning(getString(R.string.You_are_offline_You_might_need_an_internet_connection));
                            }
                            _employeeDisposable = EmployeeHelper.INSTANCE.obsEmployee(_model.entity.promotedEmployeeId)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(employee -> {
                                        _promotionHolder.bindData(employee);
                                        _promotionHolder.showEditPosition(true);
                                        if (_promotionHolder.hasPosition()) {
                                            _model.positionId = employee.getEmployee().getPositionId();
                                        }
                                        Anvil.render();
                                    }, LogHelper.INSTANCE::error);
                        }

                        if (!_isEdit && orgStore != null && !_changedPosition) {
                            String url = UrlHelper.INSTANCE.suggestPromotionUrl(_model.entity.promotedEmployeeId);
                            // Combines the suggested position from the server with the
                            // organization state to resolve the position. A result for an employee
                            // other than the current one is dropped, and a match locks the
                            // position through `_changedPosition`.
                            Observable<Pair<String, Organization>> positionObs = Observable.combineLatest(
                                    NetworkHelper.INSTANCE.<SuggestPromotionModel>obsGet(url, SuggestPromotionModel.class, null)
                                            .subscribeOn(Schedulers.newThread()),
                                    orgStore.obsState(), (model, state) -> {
                                        if (model == null) {
                                            return null;
                                        }

                                        Organization position = state.getPositions().get(model.getPositionId());
                                        return new Pair<>(model.getEmployeeId(), position);
                                    });

                            _checkDisposable = positionObs.observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(pair -> {
                                        if (pair == null || !StringHelper.equals(pair.first, _model.entity.promotedEmployeeId)) {
                                            return;
                                        }

                                        _promotionHolder.bindPosition(pair.second.getTitle());
                                        _model.positionId = pair.second.getId();
                                        _changedPosition = true;
                                    }, LogHelper.INSTANCE::error);
                        }
                    }
                }

                // Keeps the promotion holder's position title in sync with the organization store,
                // using a blank title when the id is unknown.
                if (orgStore != null && _model.positionId != null) {
                    _positionDisposable = orgStore.obsState()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(state -> {
                                Organization position = state.getPositions().get(_model.positionId);
                                _promotionHolder.bindPosition(position != null ? position.getTitle() : null);
                            }, LogHelper.INSTANCE::error);
                }
            }

            // Feeds the user's channels to `_groupSource` for restrictInfo.
            _channelDisposable = ShareHelper.INSTANCE.obsStore(ChannelHelper.INSTANCE.obsMyChannels(null, null), data -> {
                _groupSource.onNext(GroupHelper.toGroups(data));
            });

            // Mention queries run on a new thread for each filter pushed to `_mentionFilter`.
            Observable<EmployeeFilter> observable = ShareHelper.INSTANCE.observeOnNewThread(_mentionFilter);
            _mentionDisposable = ShareHelper.INSTANCE.obsBGStore(EmployeeHelper.INSTANCE.obsMentionEmployees(observable), data -> {
                _mentionSource.onNext(PeopleHelper.employeeToPeople(data));
            });

            // Censored words come from the feed state and are mapped by censorInfo.
            FeedStore feedStore = StoreFactory.INSTANCE.getStore(FeedStore.class);
            if (feedStore != null) {
                Observable<FeedState> censorObs = feedStore.obsState();
                _wordCensorDispose = ShareHelper.INSTANCE.obsBGStore(censorObs, data -> {
                    _wordCensorSubject.onNext(data.getCensoredWords());
                });
            }
        });
        lifeCycle.addOnPause(() -> {
            // Only the channel and mention fields are set back to null below; the others are
            // replaced on the next resume.
            if (_postDisposable != null) {
                _postDisposable.dispose();
            }
            if (_checkDisposable != null) {
                _checkDisposable.dispose();
            }
            if (_positionDisposable != null) {
                _positionDisposable.dispose();
            }
            if (_employeeDisposable != null) {
                _employeeDisposable.dispose();
            }
            if (_kudosPointDisposable != null) {
                _kudosPointDisposable.dispose();
            }
            if (_ghostWriterDisposable != null) {
                _ghostWriterDisposable.dispose();
            }
            if (_channelDisposable != null) {
                _channelDisposable.dispose();
            }
            if (_mentionDisposable != null) {
                _mentionDisposable.dispose();
            }
            if (_wordCensorDispose != null) {
                _wordCensorDispose.dispose();
            }
            _channelDisposable = null;
            _mentionDisposable = null;
        });
    }

    @Override
    public void onBackPressedCallback() {
        setResult(Activity.RESULT_OK);
        _back();
    }

    @Override
    protected void onDestroyView() {
        AnnounceHeaderActivity.Companion.clear();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_OK);
            _back();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Basic intent for a new post, a share, or a start with the photo picker or poll open. Kudos,
     * posting and author extras are left out, so they take their defaults.
     */
    public static Intent getIntent(Context context, String groupId, String postId, String sharePostId, boolean showPhoto, boolean showPoll, boolean isEdit) {
        Intent intent = new Intent(context, CreatePostActivity.class);
        intent.putExtra("$groupId", groupId);
        intent.putExtra(SHARE_POST_ID, sharePostId);
        intent.putExtra(SHOW_PHOTO, showPhoto);
        intent.putExtra(SHOW_POLL, showPoll);
        intent.putExtra(POST_ID, postId);
        intent.putExtra(IS_EDIT, isEdit);
        return intent;
    }

    public static void startActivity(Context context, String groupId) {
        // New post in the given group, with no share, photo, poll or edit mode.
        startActivity(context, groupId, null, false, false, false);
    }

    public static void startActivity(Context context, String groupId, String postId, String sharePostId) {
        context.startActivity(getIntent(context, groupId, postId, sharePostId, false, false, false));
    }

    /**
     * Intent for kudos and posting-aware starts. The recipient ids, posting map, badge, background
     * and date are read back in onCreateContentView.
     */
    public static Intent getIntent(Context context, String groupId, String postId, String sharePostId, KudosBadgeItem badgeItem,
            HashMap<PostingType, ArrayList<String>> posting, ArrayList<String> employeeIds, boolean isEdit, String backgroundName, Date date,
            KudosBackgroundItem backgroundItem) {
        Intent intent = new Intent(context, CreatePostActivity.class);
        intent.putExtra(ActivityHelper.INSTANCE.date(), date);
        intent.putStringArrayListExtra(EMPLOYEE_IDS, employeeIds);
        intent.putExtra("$groupId", groupId);
        intent.putExtra(SHARE_POST_ID, sharePostId);
        intent.putExtra(BACKGROUND_NAME, backgroundName);
        intent.putExtra(BACKGROUND_ITEM, backgroundItem);
        intent.putExtra(KUDOS_BADGE, badgeItem);
        intent.putExtra(POSTING, posting);
        intent.putExtra(POST_ID, postId);
        intent.putExtra(IS_EDIT, isEdit);
        return intent;
    }

    /**
     * Kudos or edit start with an author (for ghost-written posts) and explicit posting-change and
     * company-feed flags.
     */
    public static void startActivity(Context context, String groupId, String postId, String authorId, String sharePostId, KudosBadgeItem badgeItem,
            HashMap<PostingType, ArrayList<String>> posting, ArrayList<String> employeeIds, boolean isEdit, boolean changePosting, boolean isCompanyFeed) {
        Intent intent = getIntent(context, groupId, postId, sharePostId, badgeItem, posting, employeeIds, isEdit, null, null, null);
        intent.putExtra(CHANGE_POSTING, changePosting);
        intent.putExtra(COMPANY_FEED, isCompanyFeed);
        intent.putExtra(AUTHOR_ID, authorId);
        context.startActivity(intent);
    }

    /**
     * Full start that also selects the new-hire or promotion mode from the content type and sets
     * the announcement flag.
     */
    public static void startActivity(Context context, String groupId, String postId, String authorId, String sharePostId, KudosBadgeItem badgeItem,
            HashMap<PostingType, ArrayList<String>> posting, ArrayList<String> employeeIds, boolean isEdit, boolean changePosting, boolean isCompanyFeed,
            boolean showPhoto, boolean showPoll, ContentType type, boolean isAnnouncement, String newHireId) {
        Intent intent = getIntent(context, groupId, postId, sharePostId, badgeItem, posting, employeeIds, isEdit, null, null, null);
        intent.putExtra(SHOW_NEW_HIRE, type == ContentType.AnnounceHirePost);
        intent.putExtra(SHOW_PROMOTION, type == ContentType.PromotionPost);
        intent.putExtra(SHOW_ANNOUNCEMENT, isAnnouncement);
        intent.putExtra(CHANGE_POSTING, changePosting);
        intent.putExtra(COMPANY_FEED, isCompanyFeed);
        intent.putExtra(NEW_HIRE_ID, newHireId);
        intent.putExtra(SHOW_PHOTO, showPhoto);
        intent.putExtra(SHOW_POLL, showPoll);
        intent.putExtra(AUTHOR_ID, authorId);
        context.startActivity(intent);
    }

    /**
     * Like the overload above but with no author id, so onCreateContentView falls back to the
     * signed-in user. The share group id is used to look up the shared post.
     */
    public static void startActivity(Context context, String groupId, String postId, String sharePostId, KudosBadgeItem badgeItem,
            HashMap<PostingType, ArrayList<String>> posting, ArrayList<String> employeeIds, boolean isEdit, boolean changePosting, boolean isCompanyFeed,
            boolean showPhoto, boolean showPoll, ContentType type, boolean isAnnouncement, String newHireId, String shareGroupId) {
        Intent intent = getIntent(context, groupId, postId, sharePostId, badgeItem, posting, employeeIds, isEdit, null, null, null);
        intent.putExtra(SHOW_NEW_HIRE, type == ContentType.AnnounceHirePost);
        intent.putExtra(SHOW_PROMOTION, type == ContentType.PromotionPost);
        intent.putExtra(SHOW_ANNOUNCEMENT, isAnnouncement);
        intent.putExtra(CHANGE_POSTING, changePosting);
        intent.putExtra(SHARE_GROUP_ID, shareGroupId);
        intent.putExtra(COMPANY_FEED, isCompanyFeed);
        intent.putExtra(NEW_HIRE_ID, newHireId);
        intent.putExtra(SHOW_PHOTO, showPhoto);
        intent.putExtra(SHOW_POLL, showPoll);
        context.startActivity(intent);
    }

    /**
     * The posting target can be changed only when the screen starts from no group or from the
     * company feed.
     */
    public static void startActivity(Context context, String groupId, String authorId, boolean isCompanyFeed, boolean showPhoto, boolean showPoll) {
        Intent intent = new Intent(context, CreatePostActivity.class);
        intent.putExtra("$groupId", groupId);
        intent.putExtra(CHANGE_POSTING, groupId == null || GroupHelper.isCompanyFeed(groupId));
        intent.putExtra(COMPANY_FEED, isCompanyFeed);
        intent.putExtra(SHOW_PHOTO, showPhoto);
        intent.putExtra(AUTHOR_ID, authorId);
        intent.putExtra(SHOW_POLL, showPoll);
        context.startActivity(intent);
    }

    /**
     * Edit or reschedule start. The date extra becomes `_publishedDate`.
     */
    public static void startActivity(Context context, String groupId, String postId, ContentType type, boolean isEdit, Date date,
            boolean isAnnouncement) {
        Intent intent = getIntent(context, groupId, postId, null, false, false, isEdit);
        intent.putExtra(SHOW_NEW_HIRE, type == ContentType.AnnounceHirePost);
        intent.putExtra(SHOW_PROMOTION, type == ContentType.PromotionPost);
        intent.putExtra(ActivityHelper.INSTANCE.date(), date);
        intent.putExtra(SHOW_ANNOUNCEMENT, isAnnouncement);
        context.startActivity(intent);
    }

    /**
     * New-hire or promotion start, where the company-feed flag is derived from the group id.
     */
    public static void startActivity(Context context, String groupId, String authorId, ContentType type, boolean isAnnouncement, String newHireId) {
        Intent intent = new Intent(context, CreatePostActivity.class);
        intent.putExtra(CHANGE_POSTING, groupId == null || GroupHelper.isCompanyFeed(groupId));
        intent.putExtra(SHOW_NEW_HIRE, type == ContentType.AnnounceHirePost);
        intent.putExtra(SHOW_PROMOTION, type == ContentType.PromotionPost);
        intent.putExtra(COMPANY_FEED, GroupHelper.isCompanyFeed(groupId));
        intent.putExtra(SHOW_ANNOUNCEMENT, isAnnouncement);
        intent.putExtra("$groupId", groupId);
        intent.putExtra(NEW_HIRE_ID, newHireId);
        intent.putExtra(AUTHOR_ID, authorId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.create_post_activity);
        setSupportActionBar(findViewById(R.id.toolbar));

        // The extras are read first because the model set-up below depends on the mode flags.
        boolean showPoll = getIntent().getBooleanExtra(SHOW_POLL, false);
        boolean fromGallery = getIntent().getBooleanExtra(SHOW_PHOTO, false);
        _authorId = getIntent().getStringExtra(AUTHOR_ID);
        _firstGroupId = getIntent().getStringExtra(SHARE_GROUP_ID);
        _isNewHire = getIntent().getBooleanExtra(SHOW_NEW_HIRE, false);
        _isPromotion = getIntent().getBooleanExtra(SHOW_PROMOTION, false);
        _isAnnouncement = getIntent().getBooleanExtra(SHOW_ANNOUNCEMENT, false);

        ApiSocialItem socialItem = SocialItemHelper.createSocialItem();
        Serializable posting = getIntent().getSerializableExtra(POSTING);

        Serializable kudosBadgeData = getIntent().getSerializableExtra(KUDOS_BADGE);
        Serializable dateData = getIntent().getSerializableExtra(ActivityHelper.INSTANCE.date());
        _isCompanyFeed = getIntent().getBooleanExtra(COMPANY_FEED, false);
        // Defaults to true, so callers that do not pass the extra can still change the posting
        // target.
        _changePosting = getIntent().getBooleanExtra(CHANGE_POSTING, true);
        _badgeItem = kudosBadgeData instanceof KudosBadgeItem ? (KudosBadgeItem) kudosBadgeData : null;

        _model = new KudosPostUIModel(socialItem, this, ShareHelper.INSTANCE.getColor(this, R.color.highlight_text_color));
        // A non-null answers list is what marks the model as a poll; null means no poll.
        _model.answers = showPoll ? new ArrayList<>() : null;
        _model.entity.isCompanyAnnouncement = _isAnnouncement;
        _model.setCheckPeopleAction(this::_showUserNotPart);
        _kudosBgName = getIntent().getStringExtra(BACKGROUND_NAME);
        // Creation time is stored in UTC.
        _model.entity.createdOn = DateTimeHelper.localToUtc(new Date());
        _model.entity.newHireId = getIntent().getStringExtra(NEW_HIRE_ID);
        // Only HR admins see the announcement option.
        _model.isVisibleAnnouncement = AuthenticationStore.isHrAdminUser();
        _publishedDate = dateData instanceof Date ? (Date) dateData : null;
        _model.entity.groupId = getIntent().getStringExtra("$groupId");
        _model.entity.contentType = showPoll ? ContentType.PollPost : ContentType.TextPost;
        _model.entity.content = _badgeItem != null ? _badgeItem.getPredefinedMessage() : null;
        // Ghost-written posts use the author passed in; otherwise the signed-in user is the
        // author.
        _model.entity.authorId = _authorId != null ? _authorId : AuthenticationStore.getUserId();
        Serializable newItem = getIntent().getSerializableExtra(BACKGROUND_ITEM);
        if (newItem instanceof KudosBackgroundItem) {
            _kudosBgItem = (KudosBackgroundItem) newItem;
        }
        _groupId = _model.entity.groupId;
        if (_firstGroupId == null) {
            _firstGroupId = _model.entity.groupId;
        }
        _postId = getIntent().getStringExtra(POST_ID);
        _isEdit = getIntent().getBooleanExtra(IS_EDIT, false);
        _sharePostId = getIntent().getStringExtra(SHARE_POST_ID);
        _primaryDarkColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);
        // The company feed is stored as a null group on the entity, while `_groupId` keeps the
        // original id for channel lookups.
        if (GroupHelper.isCompanyFeed(_model.entity.groupId)) {
            _model.entity.groupId = null;
        }
        // Ui init
        _imgUser = findViewById(R.id.imgUser);
        _extraView = findViewById(R.id.extraView);
        _txtExtraDesc = findViewById(R.id.txtExtraDesc);
        _postPollView = findViewById(R.id.postPollView);
        _addAnswerView = findViewById(R.id.addAnswerView);
        _sharePostView = findViewById(R.id.sharePostView);
        _attachmentView = findViewById(R.id.attachmentView);
        _normalEditView = findViewById(R.id.normalEditView);
        _kudosOverlayView = findViewById(R.id.kudosOverlayView);
        _answerContentView = findViewById(R.id.answerContentView);
        _announcementMenuView = findViewById(R.id.announcementMenuView);
        _announceSeparateView = findViewById(R.id.announceSeparateView);
        _announcementBottomView = findViewById(R.id.announcementBottomView);

        _postPollView.setVisibility(showPoll ? View.VISIBLE : View.GONE);
        _newHireHolder = new NewHireHolder(findViewById(R.id.newHireView));
        _newHireHolder.visible(_isNewHire);
        _newHireHolder.bindData(null);

        _promotionHolder = new PromotionHolder(findViewById(R.id.promotionView));
        _promotionHolder.visible(_isPromotion);
        _promotionHolder.bindData(null);

        // Must run before the visibility calls below, which use `_webEditView` and
        // `_imgAnnounceSetting`.
        _initEditorView();
        // New-hire and promotion posts get a set content type, and new ones also get default text;
        // edits keep the text they already have.
        if (_isNewHire) {
            _model.entity.contentType = ContentType.AnnounceHirePost;
            if (!_isEdit) {
                _model.entity.content = getString(R.string.We_are_excited_to_have_you_join_our_team);
            }
        }
        if (_isPromotion) {
            _model.entity.contentType = ContentType.PromotionPost;
            if (!_isEdit) {
                _model.entity.content = getString(R.string.Congratulations_on_your_promotion);
            }
        }

        ShareHelper.INSTANCE.visibleView(_webEditView, _isAnnouncement);
        ShareHelper.INSTANCE.visibleView(_imgAnnounceSetting, !_isEdit);
        ShareHelper.INSTANCE.visibleView(_normalEditView, !_isAnnouncement);
        ShareHelper.INSTANCE.visibleView(_announcementBottomView, _isAnnouncement);
        UIHelper.setPeopleImageView(_imgUser, EmployeeHelper.INSTANCE.getEmployeeImageUrl(AuthStore.Companion.getInstance().getEmployee()));
        // New-hire picker for single selection, with the current hire preselected and the author
        // passed in. It is blocked in edit mode.
        _newHireHolder.setSelectEmployeeAction(() -> {
            if (_isEdit || !ShareHelper.INSTANCE.validClick()) {
                return;
            }

            ArrayList<String> employeeIds = new ArrayList<>();
            if (_model.entity.newHireId != null) {
                employeeIds.add(_model.entity.newHireId);
            }

            SelectExtraModel extra = new SelectExtraModel();
            extra.setEmployeeId(_model.entity.authorId);
            extra.setSingleSelect(true);
            SelectEmployeeActivity.Companion.startActivityForResult(this, SelectEmployeeType.NEW_HIRE, employeeIds, extra, REQUEST_NEW_HIRE);
        });
        // Position picker that preselects the current position id or, failing that, the entity
        // title.
        _promotionHolder.setEditPositionAction(() -> {
            if (!ShareHelper.INSTANCE.validClick()) {
                return;
            }

            OrganizationParam parameter = new OrganizationParam();
            ArrayList<String> selectedItems = new ArrayList<>();
            if (_model.positionId != null) {
                selectedItems.add(_model.positionId);
            } else if (_model.entity.title != null) {
                selectedItems.add(_model.entity.title);
            }
            parameter.setSelectedIds(selectedItems);
            parameter.setSingleSelect(true);
            OrganizationActivity.Companion.startActivityForResult(this, OrganizationType.POSITION, parameter, REQUEST_POSITION_CODE);
        });
        // Picker for the promoted employee among all employees, with single selection and the
        // current one preselected.
        _promotionHolder.setSelectEmployeeAction(() -> {
            if (_isEdit || !ShareHelper.INSTANCE.validClick()) {
                return;
            }

            ArrayList<String> employeeIds = new ArrayList<>();
            if (_model.entity.promotedEmployeeId != null) {
                employeeIds.add(_model.entity.promotedEmployeeId);
            }

            SelectExtraModel extra = new SelectExtraModel();
            extra.setSingleSelect(true);
            SelectEmployeeActivity.Companion.startActivityForResult(this, SelectEmployeeType.ALL, employeeIds, extra, REQUEST_PROMOTION);
        });
        _givenPeopleIds = getIntent().getStringArrayListExtra(EMPLOYEE_IDS);
        // If no background name was passed, a random one is picked.
        if (_kudosBgName == null) {
            _kudosBgName = FeedHelper.INSTANCE.randomKudosBackgroundId();
        }
        // A badge passed at start is what turns the screen into kudos mode.
        _isKudos = _badgeItem != null;
        _imgBadge = findViewById(R.id.imgBadge);
        _kudosView = findViewById(R.id.kudosView);
        _txtLoading = findViewById(R.id.txtLoading);
        _imgKudosBg = findViewById(R.id.imgKudosBg);
        _txtGiftPoint = findViewById(R.id.txtGiftPoint);
        _txtPointText = findViewById(R.id.txtPointText);
        _txtBadgeName = findViewById(R.id.txtBadgeName);
        _imgGiftPoint = findViewById(R.id.imgGiftPoint);
        _giftPointView = findViewById(R.id.giftPointView);
        _imgBadgeContent = findViewById(R.id.imgBadgeContent);
        _giftPointInfoView = findViewById(R.id.giftPointInfoView);
        _givenEmployeeView = findViewById(R.id.givenEmployeeView);
        _editBackgroundView = findViewById(R.id.editBackgroundView);
        _peopleHolder = new GivenPeopleHolder(_givenEmployeeView, ShareHelper.INSTANCE.getColor(this, R.color.black_text_header_color));

        // Copies the badge item into the model's KudosBadge, sets the recipients and switches the
        // content type to a kudos post.
        if (_isKudos) {
            KudosBadge badge = new KudosBadge();
            badge.id = _badgeItem.getId();
            badge.name = _badgeItem.getName();
            badge.isActive = _badgeItem.isActive();
            badge.predefinedMessage = _badgeItem.getPredefinedMessage();
            _checkKudos = true;
            _enableGiftPoints();
            _model.setKudosBadge(badge);
            _model.setGivenPeopleIds(_givenPeopleIds);
            _txtBadgeName.setText(_badgeItem.getName());
            _model.entity.contentType = ContentType.KudosPost;
            KudosHelper.INSTANCE.loadKudosBadgeImage(_imgBadge, _badgeItem, null);
        }

        // Applies the starting background, even outside kudos mode, because the kudos view is only
        // shown or hidden afterwards.
        _setKudosBgInfo(_kudosBgItem, _kudosBgName);
        UIHelper.setVisibility(_kudosView, _isKudos);
        // The recipient picker gets the current audience and the last invalid ids, so it can show
        // who is outside the audience.
        _peopleHolder.setClickAction(() -> {
            if (_isEdit || !ShareHelper.INSTANCE.validClick()) {
                return;
            }
            KudosRecipientActivity.Companion.startActivityForResult(this, _model.entity.groupId, _authorId, _givenPeopleIds, _model.locationIds, _model.divisionIds, _model.departmentIds, _givenInvalidIds, EMPLOYEE_REQUEST_CODE);
        });
        _imgKudosBg.setOnClickListener(v -> {
            if (_isEdit || !ShareHelper.INSTANCE.validClick()) {
                return;
            }

            String id = _kudosBgItem == null ? null : _kudosBgItem.getId();
            KudosBackgroundActivity.Companion.startActivityForResult(this, id, _kudosBgName, BACKGROUND_REQUEST_CODE);
        });
        _txtBadgeName.setOnClickListener(v -> {
            if (_isEdit || !ShareHelper.INSTANCE.validClick()) {
                return;
            }
            KudosBadgeActivity.Companion.startActivityForResult(this, _badgeItem.getId(), BADGE_REQUEST_CODE);
        });
        _giftPointView.setOnClickListener(v -> _openKudosPoints());
        _imgBadgeContent.setOnClickListener(v -> {
            if (_isEdit || !ShareHelper.INSTANCE.validClick()) {
                return;
            }

            KudosBadgeActivity.Companion.startActivityForResult(this, _badgeItem.getId(), BADGE_REQUEST_CODE);
        });
        _giftPointInfoView.setOnClickListener(v -> _openKudosPoints());

        // KUDOS: Edit Background
        _editBackgroundView.setOnClickListener(v -> {
            // Both the background image and the edit button open the same picker with the current
            // id and name.
            if (_isEdit || !ShareHelper.INSTANCE.validClick()) {
                return;
            }

            String id = _kudosBgItem == null ? null : _kudosBgItem.getId();
            KudosBackgroundActivity.Companion.startActivityForResult(this, id, _kudosBgName, BACKGROUND_REQUEST_CODE);
        });

        // Add poll
        _model.setSharedPostId(_sharePostId);
        // The first call passes false and the poll callback passes true. That flag is the only
        // difference between the initial fill and later changes.
        _model.addPollDetails(_answerContentView.getAnswers(), false);
        _answerContentView.setPollAction(canAddAnswer -> {
            _model.addPollDetails(_answerContentView.getAnswers(), true);
            // The add-answer button is shown only while the poll view says more answers can be
            // added.
            _addAnswerView.setVisibility(canAddAnswer != null && canAddAnswer ? View.VISIBLE : View.GONE);
        });
        _addAnswerView.setOnClickListener(v -> _answerContentView.addAnswer());

        // Setup create action
        _txtPost = findViewById(R.id.txtPost);
        TextView txtTitle = findViewById(R.id.txtTitle);
        // The title depends on edit mode and on whether this is an announcement or kudos.
        if (_isEdit) {
            if (_isAnnouncement) {
                txtTitle.setText(R.string.Edit_Announcement);
            } else {
                txtTitle.setText(_isKudos ? R.string.Edit_Kudos : R.string.Edit_Post);
            }
        } else {
            if (_isAnnouncement) {
                txtTitle.setText(R.string.New_Announcement);
            } else {
                txtTitle.setText(_isKudos ? R.string.Kudos : R.string.create_post);
            }
        }

        _attachmentDataView = new AttachmentDataView(findViewById(R.id.rootView), _model, this);
        _imageCollectionView = findViewById(R.id.imageCollectionView);
        // Picked files are added only if every file passes the size check.
        _attachmentDataView.setAttachmentAction(attachments -> {
            if (_checkAttachFileSize(attachments)) {
                _model.addAttachments(attachments);
                _addAttachmentViews();
            }
        });
        _attachmentDataView.setSelectedLink(() -> _txtStatus.getTextLinkModel());
        _attachmentDataView.setLinkAction(model -> _txtStatus.insertLink(model));
        _attachmentDataView.setSettingAction(() -> _openPostSettings(DataParamType.POST_SETTING));
        _attachmentDataView.setFeelingAction(() -> {
            // When feelings are turned off but the post already has one, a confirmation sheet
            // offers to remove it and the handler returns true. Otherwise it returns false.
            if (!_isFeelingEnabled && _model.hasFeeling()) {
                BottomSheetDialog sheetDialog = new BottomSheetDialog(this, R.style.WmBottomSheetDialogTheme);
                sheetDialog.setContentView(R.layout.dialog_bottom_confirm);
                sheetDialog.findViewById(R.id.deleteView).setOnClickListener(v -> {
                    TempPeopleStore store = drataren.android.redux.stores.StoreFactory.get(TempPeopleStore.class);
                    if (store != null) {
                        _attachmentDataView.showFeeling(false);
                        _model.setFeeling(null, store.getPeopleMap());
                    }
                    sheetDialog.dismiss();
                });
                sheetDialog.findViewById(R.id.txtCancel).setOnClickListener(v -> sheetDialog.dismiss());
                sheetDialog.show();
                return true;
            } else {
                return false;
            }
        });
        _attachmentDataView.visible(!_isAnnouncement);
        _attachmentDataView.showSetting(!_isEdit);
        _attachmentDataView.showTag(!_isKudos);

        // Assigns `_txtStatus` and `_postingToView`, so it must come before the content, schedule
        // and posting set-up below.
        _initAnvil();

        if (_model.entity.content != null) {
            // Prefilled text (a badge message or a default text) does not count as typed, so a
            // later badge change can still replace it.
            _txtStatus.setContentTxt(_model.entity.content);
            _isTextChange = false;
        }
        if (fromGallery) {
            _attachmentDataView.showPhoto();
        }
        // The same view as `_txtStatus`, found again by id.
        EditTextWithSuffix txtStatus = findViewById(R.id.txtMain);
        if (showPoll) {
            txtStatus.setHintTxt(getString(R.string.What_is_your_poll_question));
        }
        txtStatus.requestFocus();
        _updateScheduleView(_publishedDate);
        // Opens the posting picker unless editing or posting is locked. Company-feed starts use
        // the audience picker with the current selection; others use the channel picker.
        _postingToView.findViewById(R.id.postingView).setOnClickListener(v -> {
            if (_isEdit || !_changePosting || !ShareHelper.INSTANCE.validClick()) {
                return;
            }

            FeedParams params = new FeedParams();
            params.setAuthorId(_authorId);
            params.setChannelId(_groupId);
            params.setAnnouncement(_isAnnouncement);
            if (GroupHelper.isCompanyFeed(_groupId)) {
                params.setHasEveryone(_model.hasEveryone);
            }
            params.setHasRestriction(_model.hasPolicy);
            params.setContentType(_model.entity.contentType);
            if (GroupHelper.isCompanyFeed(_groupId)) {
                params.setPosting(new HashMap<>(_selectedItems));
            }
            if (_isCompanyFeed) {
                PostingToActivity.Companion.startActivityForResult(this, params, true, false, REQUEST_POSTING_TO);
            } else {
                SelectChannelActivity.Companion.startActivityForResult(this, params, true, REQUEST_POSTING_TO);
            }
        });

        // Starting audience. A posting map with no group sets a company selection, a company-feed
        // start with a group means the whole company, and anything else shows the target as
        // required.
        if (posting instanceof HashMap && _model.entity.groupId == null) {
            HashMap posts = (HashMap) posting;
            if (posts != null) {
                updatePolicy(posts);
            }
        } else if (_isCompanyFeed && _groupId != null) {
            updatePolicy(new HashMap<>());
        } else {
            _updatePostingTo(false, false, false, null);
        }

        // Mentions are limited to the channel's members when a real channel is chosen, and search
        // company-wide otherwise.
        _filter.setChannelId(_groupId != null && !ChannelHelper.INSTANCE.isCompanyChannel(_groupId) ? _groupId : null);
        _filter.setCode(searchCode);
        _mentionFilter.onNext(_filter);
        _txtStatus.setSearchAction(_searchSource::onNext);
        _txtStatus.setLoadMoreAction(() -> _executeMentionSearch(null, SyncType.MORE));
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        SubscriptionInfo<List<People>> peopleInfo = new SubscriptionInfo<List<People>>() {
            @Override
            protected rx.Observable<List<People>> createDataSource() {
                TempPeopleStore peopleStore = drataren.android.redux.stores.StoreFactory.get(TempPeopleStore.class);
                // Without recipients at set-up there is no source. Otherwise, ids are looked up on
                // each update of the temp people store, unknown ids are skipped, and the first
                // recipient's first name is kept for CreateFeedInfo.
                if (_givenPeopleIds == null || peopleStore == null) {
                    return null;
                }
                return peopleStore.obsTempPeople.map(map -> {
                    List<People> peopleList = new ArrayList<>();
                    for (String id : _givenPeopleIds) {
                        People people = PeopleHelper.getPeople(map, id);
                        if (people != null) {
                            peopleList.add(people);
                        }
                    }
                    if (!CollectionHelper.isEmpty(peopleList)) {
                        People first = PeopleHelper.getPeople(map, _givenPeopleIds.get(0));
                        _employeeName = first != null ? first.firstName : null;
                    }
                    return peopleList;
                });
            }

            @Override
            protected void onDataChanging(List<People> people) {
                _peopleHolder.bindGivenPeople(people);
            }
        };
        SubscriptionInfo<EditPostModel> editPostInfo = new SubscriptionInfo<EditPostModel>() {
            @Override
            protected rx.Observable<EditPostModel> createDataSource() {
                SocialStore socialStore = drataren.android.redux.stores.StoreFactory.get(SocialStore.class);
                TempPeopleStore peopleStore = drataren.android.redux.stores.StoreFactory.get(TempPeopleStore.class);
                // Combines the edited item with pending posts and known people, so mentions and
                // tags can be shown with names.
                return socialStore == null || peopleStore == null ? null : rx.Observable.combineLatest(_editPostSubject.asObservable(), socialStore.obsPendingPosts, peopleStore.obsTempPeople, (item, posts, people) -> {
                    // Fall back to the pending post with the same id
                    if (item == null && posts.get(_groupId) != null) {
                        // Pending posts are looked up under the current group id.
                        for (SocialItem post : posts.get(_groupId)) {
                            if (StringHelper.equals(_postId, post.postId)) {
                                item = post;
                                break;
                            }
                        }
                    }
                    return new EditPostModel(item, people);
                });
            }

            @Override
            protected void onDataChanging(EditPostModel data) {
                if (data == null || data.item == null) {
                    return;
                }
                // Applied once, while the entity has no id, so later store updates do not
                // overwrite what the user has changed.
                if (StringHelper.isEmpty(_model.entity.id)) {
                    SocialItem item = data.item;
                    _model.entity.id = item.postId;
                    _model.entity.authorId = item.authorId;
                    _model.entity.isPending = item.isPending;
                    SocialItemHelper.updateItem(_model.entity, item);
                    // A post without a group takes its privacies as the company-feed audience.
                    if (item.groupId == null) {
                        updatePolicy(SocialUIHelper.getPostPrivacy(item.privacies));
                    }
                    if (item instanceof TextSocialItem) {
                        TextSocialItem socialItem = (TextSocialItem) item;
                        // Announcement content is HTML and goes to the web editor below instead of
                        // the plain status field.
                        if (!item.isCompanyAnnouncement && !StringHelper.isEmpty(socialItem.content)) {
                            _txtStatus.setEditContentTxt(socialItem.content, data.peopleMap);
                        }
                        if (socialItem.checkin != null) {
                            _model.setCheckIn(socialItem.checkin, data.peopleMap);
                        }
                        if (socialItem.taggedEmployeeIds != null) {
                            _model.setTaggedPeople(socialItem.taggedEmployeeIds, data.peopleMap, false);
                        }
                        if (socialItem.feelingType != null) {
                            _model.setFeeling(socialItem.feelingType, data.peopleMap);
                        }
                        // A stored poll shows the poll view and loads its answers.
                        if (socialItem.pollDetails != null && !CollectionHelper.isEmpty(socialItem.pollDetails.answers)) {
                            _model.answers = new ArrayList<>();
                            UIHelper.setVisibility(_postPollView, true);
                            _answerContentView.updateAnswers(socialItem.pollDetails.answers);
                        }

                        if (socialItem.articleDetails != null) {
                            // A Giphy article is restored as a GIF; other articles are restored as
                            // link previews.
                            if (socialItem.articleDetails.type == ArticleDetails.AttachmentType.Giphy) {
                                GifData.GifImageData gifImageData = new GifData.GifImageData();
                                gifImageData.url = socialItem.articleDetails.imageUrl;
                                _model.setGifImageData(gifImageData);
                            } else {
                                _model.setArticleDetails(socialItem.articleDetails);
                            }
                        }
                        if (item.isCompanyAnnouncement) {
                            String htmlContent = socialItem.content;
                            _model.setHtmlContent(htmlContent);
                            if (htmlContent != null) {
                                // Rebuilds each stored mention as a non-editable span with the
                                // person's full name. For example, in "Hello XX!" with a mention
                                // from 6 to 8, the text becomes "Hello " + span + "!". Unknown
                                // people get an empty name.
                                int prevIndex = 0;
                                List<MentionModel> mentions = FeedHelper.INSTANCE.extractMentions(htmlContent);
                                if (mentions != null && !mentions.isEmpty()) {
                                    StringBuilder builder = new StringBuilder();
                                    for (MentionModel mention : mentions) {
                                        String fullName = "";
                                        People people = PeopleHelper.getPeople(data.peopleMap, mention.getEmployeeId());
                                        if (people != null) {
                                            fullName = PeopleHelper.getFullName(CreatePostActivity.this, people);
                                        }
                                        builder.append(htmlContent.substring(prevIndex, mention.getStart()));
                                        String node = "<span class=\"mention\" data-mention=\"" + mention.getEmployeeId() + "\" contenteditable=\"false\">" + fullName + "</span>";
                                        builder.append(node);
                                        prevIndex = mention.getEnd();
                                    }
                                    htmlContent = builder.append(htmlContent.substring(prevIndex)).toString();
                                }
                                // Escapes single quotes and newlines before the HTML is passed to
                                // setEditorHtml. For example, it's becomes it\'s, and a line break
                                // becomes the two characters \n.
                                htmlContent = htmlContent.replace("'", "\\'");
                                htmlContent = htmlContent.replace("\n", "\\n");
                            }
                            _webEditView.setTitleText(socialItem.title);
                            _webEditView.setEditorHtml(htmlContent);
                            // For unpublished announcements the stored date is converted to local
                            // time. With no date, the schedule control and the settings icon are
                            // shown.
                            if (!socialItem.isPublished) {
                                _publishedDate = DateTimeHelper.utcToLocal(socialItem.publishedDate);
                                if (socialItem.publishedDate == null) {
                                    _postingToView.showSchedule(true);
                                    ShareHelper.INSTANCE.visibleView(_imgAnnounceSetting, true);
                                }
                            }
                            _updateScheduleView(_publishedDate);
                            if (socialItem.coverImageId != null) {
                                // Shows a blank placeholder one third of the editor width in
                                // height, for example 900×300, until the real cover loads. It is
                                // skipped while the editor has no width.
                                int width = _webEditView.getWidth();
                                int height = width / 3;
                                if (width > 0 && height > 0) {
                                    Bitmap coverImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                    _webEditView.setHeaderImage(ShareHelper.INSTANCE.getImageGifBase64(coverImage));
                                }
                                _model.entity.coverImageId = socialItem.coverImageId;
                                _model.setCoverImage(null, socialItem.coverImageId, null, null, null, 0L);
                                ImageView imageView = new ImageView(CreatePostActivity.this);
                                String imageUrl = WebApiUrl.getResourceUrl(socialItem.coverImageId);
                                // Loads the stored cover and crops it on a background thread using
                                // the four header crop values x, y, width and height. The original
                                // bitmap goes to AnnounceHeaderActivity and the cropped one to the
                                // editor.
                                ImageHelper.loadImage(imageView, imageUrl, 0, false, FileHelper.Directory.IMAGES, (load, resource) -> {
                                    Bitmap coverImg = resource instanceof Bitmap ? (Bitmap) resource : null;
                                    if (coverImg == null) {
                                        return;
                                    }
                                    ThreadHelper.INSTANCE.runBackground(() -> {
                                        Bitmap rs = coverImg;
                                        if (socialItem.coverResourceCropParametersCsvHeaderView != null) {
                                            int[] values = drataren.android.framework.helper.StringHelper.INSTANCE.parseCropCsv(socialItem.coverResourceCropParametersCsvHeaderView);
                                            if (values.length == 4) {
                                                int x = values[0];
                                                int y = values[1];
                                                int w = values[2];
                                                int h = values[3];
                                                rs = ShareHelper.INSTANCE.cropBitmap(x, y, w, h, coverImg);
                                            }
                                        }
                                        final Bitmap bitmap = rs;
                                        ThreadHelper.INSTANCE.runMain(() -> {
                                            AnnounceHeaderActivity.Companion.setCurrentBitmap(coverImg);
                                            _webEditView.setHeaderImage(ShareHelper.INSTANCE.getImageGifBase64(bitmap));
                                        });
                                    });
                                });
                            }
                        }
                        // Stored attachments go through the same display path as newly picked
                        // ones: editor list for announcements, rows for other posts.
                        if (!CollectionHelper.isEmpty(socialItem.attachments)) {
                            List<SelectFileInfo> attachFiles = new ArrayList<>();
                            for (Attachment attachment : socialItem.attachments) {
                                SelectFileInfo fileInfo = new SelectFileInfo();
                                fileInfo.extension = ShareHelper.INSTANCE.getFileExtension(attachment.name);
                                fileInfo.sizeInBytes = attachment.sizeInBytes;
                                fileInfo.resourceId = attachment.id;
                                fileInfo.name = attachment.name;
                                attachFiles.add(fileInfo);
                            }
                            _model.addAttachments(attachFiles);
                            if (!_isAnnouncement) {
                                _addAttachmentViews();
                            } else {
                                _webEditView.setAttachments(_model.getAttachments());
                                ShareHelper.INSTANCE.enableView(_imgAnnounceAttachment, _model.validAttachmentSize());
                                _attachmentDataView.highlightAttachment(_model.hasAttachments());
                            }
                        }
                        if (!CollectionHelper.isEmpty(socialItem.media)) {
                            // Stored media keep both ids. `id` and `resourceId` hold the image
                            // resource, and `mResourceId` holds the media's own resource, which
                            // `_createPost` prefers.
                            List<ImageFileInfo> imageFiles = new ArrayList<>();
                            for (SocialMedia media : socialItem.media) {
                                ImageFileInfo imageFile = new ImageFileInfo();
                                imageFile.durationInSecond = media.durationInSeconds == null ? 0.0 : media.durationInSeconds;
                                imageFile.resourceId = media.getImageResourceId();
                                imageFile.mResourceId = media.resourceId;
                                imageFile.id = imageFile.resourceId;
                                imageFiles.add(imageFile);
                            }
                            _model.addAttachImages(imageFiles);
                        }

                        // Kudos posts restore recipients, badge and points.
                        if (item instanceof KudosSocialItem) {
                            KudosSocialItem kudosSocialItem = (KudosSocialItem) item;
                            _model.setKudosModel(kudosSocialItem.givenToEmployeeIds, kudosSocialItem.badge);
                            _model.setPoints(kudosSocialItem.points);
                        }
                        Anvil.render();
                    }
                }
            }
        };

        // Organization people used by the model for tagging.
        SubscriptionInfo<Map<String, People>> peopleMapInfo = new SubscriptionInfo<Map<String, People>>() {
            @Override
            protected rx.Observable<Map<String, People>> createDataSource() {
                return PeopleHelper.obsOrgPeople();
            }

            @Override
            protected void onDataChanging(Map<String, People> map) {
                _model.setTagPeople(map);
            }
        };

        SubscriptionInfo<List<PeopleUIModel>> editMentionInfo = new SubscriptionInfo<List<PeopleUIModel>>() {
            @Override
            protected rx.Observable<List<PeopleUIModel>> createDataSource() {
                return _mentionSource.asObservable();
            }

            @Override
            protected void onDataChanging(List<PeopleUIModel> model) {
                _txtStatus.initMentionLst(model);
            }
        };

        // Name of the starting group, or an empty string when it is not found.
        SubscriptionInfo<Group> editGroupInfo = GroupHelper.getSubscriptionInfoByGroupId(_model.entity.groupId, group -> {
            _model.setGroupName(group == null ? "" : group.name);
        });
        // Combines the user's channels, their posting restrictions and any ghost-writer
        // restriction into the current channel, the audience restrictions and the channel's post
        // restriction, settings and member type.
        SubscriptionInfo<Triple<GroupUIModel, List<RestrictModel>, Triple<GroupPostRestriction, GroupSetting, MemberType>>> restrictInfo = new SubscriptionInfo<Triple<GroupUIModel, List<RestrictModel>, Triple<GroupPostRestriction, GroupSetting, MemberType>>>() {
            @Override
            protected rx.Observable<Triple<GroupUIModel, List<RestrictModel>, Triple<GroupPostRestriction, GroupSetting, MemberType>>> createDataSource() {
                rx.Observable<List<RestrictModel>> obsUserRestriction = AuthenticationStore.instance.restriction;
                if (obsUserRestriction == null) {
                    return null;
                }
                return rx.Observable.combineLatest(_groupSource.asObservable(), obsUserRestriction, _gwSubject.asObservable(), (channels, restrictions, gwRestriction) -> {
                    GroupUIModel fGroup = null;
                    GroupPostRestriction postRestriction = null;
                    MemberType type = null;
                    GroupSetting groupSetting = null;
                    // Finds the current channel by `_groupId` and takes its restriction, member
                    // type and settings.
                    if (channels != null) {
                        for (GroupUIModel group : channels) {
                            if (StringHelper.equals(_groupId, group.group.id)) {
                                fGroup = group;
                                postRestriction = fGroup.group.localPostRestriction;
                                type = group.group.localMemberType;
                                groupSetting = group.group.settings;
                                break;
                            }
                        }
                    }
                    boolean valid = true;
                    // For a ghost writer, the restrictions are combined with AND, and the channel
                    // is accepted only if the writer has a permission entry for it. A null-id
                    // entry stands for the company feed and a matching id for a channel; either
                    // overrides the member type and post restriction.
                    if (gwRestriction != null && gwRestriction.getPermissions() != null) {
                        restrictions = EmployeeHelper.INSTANCE.andRestriction(restrictions, gwRestriction.getRestrictions());
                        List<GhostWriterChannel> channelRestrictions = gwRestriction.getPermissions() != null ? gwRestriction.getPermissions().getGroups() : null;
                        // The ghost writer must have a permission for the current channel
                        valid = false;
                        if (channelRestrictions != null) {
                            for (GhostWriterChannel channel : channelRestrictions) {
                                if (channel.getId() == null && GroupHelper.isCompanyFeed(_groupId)) {
                                    type = channel.getMemberType();
                                    postRestriction = channel.getLocalPostRestriction();
                                    valid = true;
                                    break;
                                }
                                if (StringHelper.equals(channel.getId(), _groupId)) {
                                    postRestriction = channel.getLocalPostRestriction();
                                    type = channel.getMemberType();
                                    valid = true;
                                    break;
                                }
                            }
                        }
                    }

                    // With no matching channel or no ghost-writer permission, onDataChanging
                    // ignores the emission.
                    if (fGroup == null || !valid) {
                        fGroup = null;
                    }

                    return new Triple<>(fGroup, restrictions, new Triple<>(postRestriction, groupSetting, type));
                });
            }

            @Override
            protected void onDataChanging(Triple<GroupUIModel, List<RestrictModel>, Triple<GroupPostRestriction, GroupSetting, MemberType>> data) {
                GroupUIModel group = data.getFirst();
                if (group == null) {
                    return;
                }
                boolean isCompanyFeed = GroupHelper.isCompanyFeed(_groupId);
                _groupName = group.group != null ? group.group.name : null;
                boolean isValidChannel = false;
                Triple<GroupPostRestriction, GroupSetting, MemberType> info = data.getThird();
                // In edit mode the channel is always accepted; otherwise the post type must be
                // allowed by the channel's restriction.
                if (_isEdit || ChannelHelper.INSTANCE.validChannelWithPostType(GroupHelper.isCompanyFeed(group.group.id),
                        info != null ? info.getFirst() : null,
                        _isAnnouncement,
                        _model.entity.contentType)) {
                    isValidChannel = true;
                }
                GroupSetting groupSetting = info != null ? info.getSecond() : null;
                // The returned pair's first value sets commenting and its second sets
                // notify-audience; a null pair turns both off.
                Pair<Boolean, Boolean> pair = SocialItemHelper.updatePostSetting(_model, _hasPostingChanged, _isEdit, groupSetting, info.getThird());
                _isNotifyAudienceEnabled = pair != null && (boolean) pair.second;
                _isCommentingEnabled = pair != null && (boolean) pair.first;
                _hasPostingChanged = groupSetting == null;

                // Company feed. Posting to everyone needs a post-to-everyone restriction and an
                // empty selection, and posting to groups needs any restriction.
                if (isCompanyFeed) {
                    boolean isCompanyPosting = _selectedItems.isEmpty();
                    boolean isEveryonePermission = false;
                    List<RestrictModel> membersModel = data.getSecond();
                    if (!CollectionHelper.isEmpty(membersModel)) {
                        for (RestrictModel restrict : data.getSecond()) {
                            isEveryonePermission = SocialUIHelper.isPostToEveryone(restrict.entityName);
                            if (isEveryonePermission) {
                                break;
                            }
                        }
                    }

                    boolean isPostToEveryone = isValidChannel && isEveryonePermission && isCompanyPosting;
                    boolean isPostToGroup = isValidChannel && !CollectionHelper.isEmpty(data.getSecond());
                    _model.setPolicy(isPostToEveryone, isPostToGroup, _selectedItems);

                    _updatePostingTo(_model.hasEveryone, _model.hasPolicy && !isCompanyPosting, false, _groupName);
                    _txtStatus.filterRestriction(_model.memberMap, _model.locationIds, _model.divisionIds, _model.departmentIds);
                } else if (_groupName != null) {
                    _selectedItems.clear();
                    _model.setPolicy(false, isValidChannel, _selectedItems);
                    _updatePostingTo(false, false, isValidChannel, _groupName);
                    _txtStatus.filterRestriction(_model.memberMap, _model.locationIds, _model.divisionIds, _model.departmentIds);
                    _checkKudosValid();
                }
                _mustApprovePost = data != null && group.mustApprovePost();
            }
        };

        // Pulls the extra settings through GetSettingsAction and turns the GIF and feeling entries
        // on or off. An existing feeling keeps its entry visible even when feelings are disabled.
        SubscriptionInfo<ExtraSettingModel> settingInfo = new DataView<ExtraSettingModel>() {
            @Override
            protected ActionBase onSyncData() {
                return new GetSettingsAction();
            }

            @Override
            protected rx.Observable<ExtraSettingModel> createDataSource() {
                return SettingStore.instance.obsExtraSetting;
            }

            @Override
            protected void onDataChanging(ExtraSettingModel model) {
                boolean isGiphyEnabled = false;
                if (model != null && model.tenant != null && model.tenant.administratorSettings != null) {
                    isGiphyEnabled = model.tenant.administratorSettings.isGiphyEnabled;
                }
                _isFeelingEnabled = SettingHelper.INSTANCE.isFeelingEnabled();
                _attachmentDataView.showGif(isGiphyEnabled);
                _attachmentDataView.showFeeling(_isFeelingEnabled || _model.hasFeeling());
            }
        };

        SubscriptionInfo<String> censorInfo = new SubscriptionInfo<String>() {
            @Override
            protected rx.Observable<String> createDataSource() {
                // A null or empty word list maps to an empty string, so the subscriber always
                // receives text.
                return _wordCensorSubject.asObservable().map(text -> {
                    if (StringHelper.isEmpty(text)) {
                        return "";
                    }
                    return text.replace(',', '|');
                });
            }

            @Override
            protected void onDataChanging(String data) {
                _censorWord = data;
            }
        };

        SubscriptionInfo<String> mentionFilterInfo = new SubscriptionInfo<String>() {
            @Override
            protected rx.Observable<String> createDataSource() {
                // Waits 300 ms after the last keystroke and drops repeats before searching.
                return _searchSource.asObservable()
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged();
            }

            @Override
            protected void onDataChanging(String search) {
                String oldSearch = _filter.getSearch();
                String newSearch = search == null ? "" : search.trim();
                // A new search starts when there was no previous query or EmployeeHelper reports a
                // change. The text is trimmed first, and null counts as empty.
                if (oldSearch == null || EmployeeHelper.INSTANCE.hasSearchChanged(oldSearch, newSearch)) {
                    _executeMentionSearch(filter -> filter.setSearch(newSearch), SyncType.LATEST);
                }
            }
        };

        // `_attachmentDataView` runs here alongside the other subscribers.
        return new SubscriptionInfo[]{_attachmentDataView, censorInfo, mentionFilterInfo, settingInfo, peopleInfo, editPostInfo, peopleMapInfo, editMentionInfo, editGroupInfo, restrictInfo};
    }

    private void _initAnvil() {
        // Cancel behaves like back: it sets OK and goes through `_back`.
        AnvilHelper.bindClickEvent(findViewById(R.id.txtCancel), v -> {
            setResult(Activity.RESULT_OK);
            _back();
        });

        AnvilHelper.mount(findViewById(R.id.txtPost), () -> {
            // The post button is enabled and coloured only when the model allows posting and the
            // kudos recipients are valid. It is re-evaluated on each Anvil render.
            DSL.enabled(_model.isAllowPost() && _isKudosRecipientValid);
            DSL.textColor(_model.isAllowPost() && _isKudosRecipientValid ? _primaryDarkColor : ContextCompat.getColor(this, R.color.gray400));
            DSL.onClick(v -> {
                boolean hasBeenRead = _model.entity.hasAnnouncementBeenRead != null && _model.entity.hasAnnouncementBeenRead;
                // Republishing an unpublished announcement that has already been read asks for
                // confirmation first, unless it is scheduled.
                if (_isAnnouncement && !_model.entity.isPublished && hasBeenRead && _publishedDate == null) {
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setTitle(getString(R.string.Republish_this_announcement));
                    dialog.setText(getString(R.string.By_republish_this_announcement));
                    dialog.setMainButtonColor(R.drawable.bg_border_error_round_24, ShareHelper.INSTANCE.getColor(this, R.color.errorBackground));
                    dialog.setActionText(getString(R.string.Publish));
                    dialog.setConfirmAction(() -> _createPost(false));
                    dialog.show();
                } else {
                    _createPost(false);
                }
            });
        });

        _txtStatus = findViewById(R.id.txtMain);
        RecyclerView mentionList = findViewById(R.id.mentionLst);
        // Links the mention list to the status field.
        _txtStatus.addLinkedElements(mentionList, false, true);
        // In announcements the status field's mention list inserts the picked person into the web
        // editor instead of the field.
        if (_isAnnouncement) {
            _txtStatus.setExternalMention(people -> {
                if (people == null) {
                    return;
                }
                _webEditView.insertMention(people.getId(), people.fullName);
            });
        }

        AnvilHelper.mount(findViewById(R.id.mentionListSeparator), () -> {
            DSL.visibility(_model.isVisibleMentionList);
        });

        // Mention list visibility follows the field's events. Pasting or typing a space triggers
        // link parsing unless an image or article is already attached.
        _txtStatus.eventChangeSource().subscribe(args -> {
            switch (args.event) {
                case ON_SHOW_MENTION_LST:
                    _model.isVisibleMentionList = true;
                    Anvil.render();
                    break;

                case ON_HIDE_MENTION_LST:
                    _model.isVisibleMentionList = false;
                    Anvil.render();
                    break;

                case PASTED_EVEN:
                case WHITE_SPACE_INSERTED:
                    if (!_model.hasImageAttached() && !_model.hasArticleAttached()) {
                        _tryParseLink(args.content);
                    }
                    break;
            }
        });
        // Each link safety result updates `_model.isContentSafe`. An unsafe link shows an error
        // snackbar.
        UnsafeLinkWatcher linkWatcher = new UnsafeLinkWatcher() {
            @Override
            public void onCheckResult(Boolean isSafe) {
                _model.isContentSafe = isSafe;
                if (!isSafe) {
                    SnackBarMessage.show(getString(R.string.link_unsafe), SnackBarMessage.MessageType.Error);
                }
                Anvil.render();
            }
        };
        _txtStatus.addTextChangedListener(linkWatcher);
        lifeCycle.addOnDestroy(linkWatcher::release);
        AnvilHelper.mount(_txtStatus, () -> {
            // On each suffix change, the author image, the extra description and the not-part
            // warning are refreshed.
            DSL.attr((view, suffixText, oldSuffixText) -> {
                UIHelper.setPeopleImageView(_imgUser, PeopleHelper.getPeopleImageResourceUrl(_model.author));
                ShareHelper.INSTANCE.visibleView(_extraView, !StringHelper.isEmpty(suffixText));
                _txtExtraDesc.setText(suffixText);
                _showUserNotPart();
            }, _model.getSuffixText());
            // Keeps the entity content in step with the field and records whether the user has
            // typed anything.
            DSL.onTextChanged(s -> {
                String content = _txtStatus.getContentTxt();
                _model.entity.content = content;
                _isTextChange = content != null && content.length() > 0;
            });
        });
        _postingToView = findViewById(R.id.postingToView);
        // The posting-to row is shown only when workmates is enabled. Scheduling is offered for
        // new posts and for posts that are already scheduled.
        ShareHelper.INSTANCE.visibleView(_postingToView, SettingHelper.INSTANCE.isWorkmatesEnabled());
        _postingToView.showSchedule(!_isEdit || _publishedDate != null);
        _postingToView.showSetting(false);
        if (!_changePosting || _isEdit) {
            _postingToView.hideMore();
        }

        // Adding or removing a mention updates the model's mention list and may show the not-part
        // warning.
        _txtStatus.setInsertMentionAction(people -> {
            _model.addMentionPeople(people);
            _showUserNotPart();
        });
        // Opens the date picker with the current schedule. Its DATE result comes back through the
        // result handler.
        _postingToView.setScheduleAction(() -> {
            if (!ShareHelper.INSTANCE.validClick()) {
                return;
            }

            DataParams params = new DataParams(null);
            params.setDate(_publishedDate);
            SelectDateActivity.Companion.startActivityForResult(this, params);
        });
        _txtStatus.setDeleteMentionAction(id -> {
            _model.removeMentionPeople(id);
            _showUserNotPart();
        });
    }

    /**
     * Validates, builds and dispatches the post, then finishes. It may return early on a repeat
     * call, offline scheduling, a past time, censored words or offline points, and announcements
     * pause here for an asynchronous censor check.
     */
    private void _createPost(Boolean saveAsDraft) {
        // Blocks a second dispatch from repeated taps or from the draft dialog.
        if (_isPostCreated) {
            return;
        }
        if (_publishedDate != null) {
            if (NetworkMessageHelper.isShowOffline()) {
                return;
            }
            // A schedule time already in the past is refused.
            if (DateHelper.INSTANCE.before(_publishedDate, new Date())) {
                SnackBarMessage.showError(getString(R.string.Scheduling_a_post_for_a_past_time_is_not_allowed));
                return;
            }
        }

        if (SettingHelper.INSTANCE.isPostCensoringEnabled() && !StringHelper.isEmpty(_censorWord)) {
            // Announcements are checked inside the editor, which is asynchronous. The draft flag
            // is saved and the method returns; the editor callback calls it again with
            // `_validText` set to true, so the check is skipped the second time.
            if (_isAnnouncement) {
                if (!_validText) {
                    _webEditView.checkWordCensoring(_censorWord);
                    _saveAsDraft = saveAsDraft;
                    return;
                }
            } else {
                // Text posts check the status field and, for polls, every answer; any hit blocks
                // posting.
                boolean isValidTxt = _txtStatus.checkWordCensoring(_censorWord);
                if (!CollectionHelper.isEmpty(_model.answers)) {
                    isValidTxt = _answerContentView.checkWordCensoring(_censorWord) && isValidTxt;
                }

                if (!isValidTxt) {
                    SnackBarMessage.showError(getString(R.string.your_post_contains_inappropriate_words));
                    return;
                }
            }
        }

        // Points cannot be given offline.
        if (_kudosPoints > 0 && NetworkMessageHelper.isShowOffline()) {
            return;
        }
        // Resets the censor pass, so the next call checks again.
        _validText = false;
        _model.entity.media = new ArrayList<>();
        ArrayList<ApiFileInfo> pictures = new ArrayList<>();
        ArrayList<ApiFileInfo> attachments = new ArrayList<>();
        List<SelectFileInfo> selectAttachments = _model.getAttachments();
        Collection<ImageFileInfo> imageLst = _model.getAttachImages();
        if (!CollectionHelper.isEmpty(imageLst)) {
            for (ImageFileInfo image : imageLst) {
                // Images with a local file are new uploads: the file path is used as the media
                // resource id, and full file details go into the picture list.
                if (image != null && image.file != null) {
                    ApiFileInfo fileInfo = new ApiFileInfo();
                    fileInfo.width = image.width;
                    fileInfo.height = image.height;
                    fileInfo.name = image.fileName;
                    fileInfo.hasScale = image.hasScale;
                    fileInfo.mimeType = image.mimeType;
                    fileInfo.fileSize = image.fileSize;
                    fileInfo.path = image.file.getPath();
                    fileInfo.extension = image.extension;
                    fileInfo.resourceId = image.resourceId;
                    fileInfo.videoScaleSize = image.videoScaleSize;
                    fileInfo.isVideo = drataren.workmates.shared.business.ShareHelper.isVideo(image.mimeType);

                    SocialMedia media = new SocialMedia();
                    media.resourceId = fileInfo.path;
                    media.resourceWidth = image.width;
                    media.resourceHeight = image.height;
                    media.thumbnailResourceId = image.thumbnail;
                    media.durationInSeconds = image.durationInSecond;
                    _model.entity.media.add(media);
                    pictures.add(fileInfo);
                } else if (!StringHelper.isEmpty(image.resourceId)) {
                    ApiFileInfo fileInfo = new ApiFileInfo();
                    fileInfo.resourceId = StringHelper.isEmpty(image.mResourceId) ? image.resourceId : image.mResourceId;

                    SocialMedia media = new SocialMedia();
                    media.resourceWidth = image.width;
                    media.resourceId = image.resourceId;
                    media.resourceHeight = image.height;
                    media.thumbnailResourceId = image.thumbnail;
                    media.durationInSeconds = image.durationInSecond;
                    _model.entity.media.add(media);
                    pictures.add(fileInfo);
                }
            }
        }

        // Attachments are copied into the upload list with their resource id, size, type, path and
        // name.
        if (!CollectionHelper.isEmpty(selectAttachments)) {
            for (SelectFileInfo attachment : selectAttachments) {
                ApiFileInfo fileInfo = new ApiFileInfo();
                fileInfo.resourceId = attachment.resourceId;
                fileInfo.fileSize = attachment.sizeInBytes;
                fileInfo.extension = attachment.extension;
                fileInfo.mimeType = attachment.mimeType;
                fileInfo.path = attachment.path;
                fileInfo.name = attachment.name;
                attachments.add(fileInfo);
            }
        }

        // Publishing an announcement while offline sets SocialItemHelper's showPublishAnnouncement
        // flag.
        if (!saveAsDraft && _isAnnouncement && NetworkMessageHelper.isOffline()) {
            SocialItemHelper.showPublishAnnouncement = true;
        }
        // Announcements send the editor's HTML; other posts convert the field's spans to raw text.
        String content = _isAnnouncement ? _model.getHtmlContent() : SocialItemHelper.spanToRawText(_txtStatus.getContentTxtWithSpans());

        FeedItem feed = FeedHelper.INSTANCE.createFeedItem(_model.entity);
        feed.setAutoGenerated(_model.entity.isAutoGenerated);
        feed.setCompanyAnnouncement(_isAnnouncement);
        feed.setPublished(_publishedDate == null);
        feed.setGroupId(_model.entity.groupId);
        feed.setTitle(_model.entity.title);
        feed.setSaveAsDraft(saveAsDraft);
        feed.setPublished(!saveAsDraft);
        feed.setSharedPost(_shareFeed);
        feed.setContent(content);

        if (_isKudos) {
            feed.setBadge(_badgeItem);
            feed.setPoints(_kudosPoints);
            // A chosen background item sends its id, colours and crop; otherwise only the
            // background name is sent.
            if (_kudosBgItem != null) {
                feed.setKudosBackgroundImageId(_kudosBgItem.getId());
                feed.setKudosBackgroundTextColor(_kudosBgItem.getTextColor());
                feed.setKudosBackgroundOverlayColor(_kudosBgItem.getOverlayColor());
                feed.setKudosBackgroundCropParameters(_kudosBgItem.getCropParameters());
            } else {
                feed.setKudosBackgroundImageName(_kudosBgName);
            }
            feed.setGivenToEmployeeIds(_givenPeopleIds);
            feed.setGivenByEmployeeId(AuthStore.Companion.getInstance().getEmployeeId());
        }

        ApiFileInfo coverImage = _model.getCoverImage();
        // Upload and audience details travel with the feed as its local create info.
        CreateFeedInfo info = new CreateFeedInfo();
        info.setEmployeeGroupId(_employeeGroupId);
        info.setMustApproved(_mustApprovePost);
        info.setPositionId(_model.positionId);
        info.setPublishedDate(_publishedDate);
        info.setEmployeeName(_employeeName);
        info.setSharedPostId(_sharePostId);
        info.setMediaMap(_model.mediaMap);
        info.updatePolicy(_selectedItems);
        info.setAttachments(attachments);
        info.setSaveAsDraft(saveAsDraft);
        info.setAnswers(_model.answers);
        info.setPictures(pictures);
        feed.setLocalCreateInfo(info);
        if (coverImage != null) {
            info.setCoverImage(coverImage);
        }
        // New posts get a unique temporary id, which is also used as the info tag. Edits reuse the
        // post id.
        if (!_isEdit) {
            feed.setTmpId(StringHelper.createUniqueString());
            feed.setPrivacyType(info.getPrivacyType());
            info.setTag(feed.getTmpId());
        } else {
            feed.setTmpId(feed.getId());
        }

        // Copies the channel and the location, division and department ids into an
        // UpdatePostingAction, dispatched before the post.
        PostingInfo postInfo = new PostingInfo();
        postInfo.setChannelId(_groupId);
        if (_model.locationIds != null) {
            postInfo.setLocationIds(new ArrayList<>(_model.locationIds));
        }
        if (_model.divisionIds != null) {
            postInfo.setDivisionIds(new ArrayList<>(_model.divisionIds));
        }
        if (_model.departmentIds != null) {
            postInfo.setDepartmentIds(new ArrayList<>(_model.departmentIds));
        }
        new UpdatePostingAction(postInfo).start();
        // Poll answers are copied with their id, sort index and content.
        if (_model.answers != null) {
            PollDetail poll = new PollDetail();
            List<PollAnswer> pollAnswerModel = new ArrayList<>();
            for (PollAnswerModel answer : _model.answers) {
                PollAnswer answerModel = new PollAnswer();
                answerModel.setSortIndex(answer.sortIndex);
                answerModel.setContent(answer.content);
                answerModel.setId(answer.id);
                pollAnswerModel.add(answerModel);
            }
            poll.setAnswers(pollAnswerModel);
            feed.setPollDetails(poll);
        }
        // Marked as created before dispatch, so that any later call returns at the first check.
        _isPostCreated = true;
        new CreateFeedAction(feed).start();
        // The approval notice flag is set only for new, unscheduled posts.
        if (StringHelper.isEmpty(_model.entity.id) && _publishedDate == null) {
            SocialItemHelper.isShowApproval = _mustApprovePost;
        }

        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Finds the announcement editor and its toolbar, and wires their callbacks. Each format button
     * calls the editor and then toggles its own highlight.
     */
    private void _initEditorView() {
        _imgBold = findViewById(R.id.imgBold);
        _imgLink = findViewById(R.id.imgLink);
        _imgItalic = findViewById(R.id.imgItalic);
        _imgCamera = findViewById(R.id.imgCamera);
        _imgForward = findViewById(R.id.imgForward);
        _imgBackward = findViewById(R.id.imgBackward);
        _webEditView = findViewById(R.id.webEditView);
        _imgUnderline = findViewById(R.id.imgUnderline);
        _imgListNumber = findViewById(R.id.imgListNumber);
        _imgListBullet = findViewById(R.id.imgListBullet);
        _imgTextFormat = findViewById(R.id.imgTextFormat);
        _imgQuoteOpening = findViewById(R.id.imgQuoteOpening);
        _imgStrikeThrough = findViewById(R.id.imgStrikeThrough);
        _imgTextAlignLeft = findViewById(R.id.imgTextAlignLeft);
        _imgTextAlignRight = findViewById(R.id.imgTextAlignRight);
        _imgIncreaseIndent = findViewById(R.id.imgIncreaseIndent);
        _imgDecreaseIndent = findViewById(R.id.imgDecreaseIndent);
        _imgTextAlignCenter = findViewById(R.id.imgTextAlignCenter);
        _imgAnnounceSetting = findViewById(R.id.imgAnnounceSetting);
        _imgAnnounceAttachment = findViewById(R.id.imgAnnounceAttachment);

        // The cover header opens a camera dialog. Picking a file opens the crop screen; remove
        // clears the cover from the model, entity and editor; edit reopens the crop screen with
        // the saved crop CSVs.
        _webEditView.setHeaderAction(() -> {
            CameraDialog dialog = new CameraDialog(this, _model.getCoverImage() != null, true, false);
            dialog.setSelectAction(attachments -> {
                if (CollectionHelper.isEmpty(attachments)) {
                    return;
                }

                ApiFileInfo info = CameraHelper.toApiFileInfo(attachments.get(0));
                if (info != null) {
                    DataParams params = new DataParams();
                    params.setImagePath(info.path);
                    AnnounceHeaderActivity.Companion.startActivityForResult(this, params);
                }
            });
            dialog.setRemoveAction(() -> {
                _model.setCoverImage(null, null, null, null, null, 0L);
                _model.entity.coverImageId = null;
                _webEditView.setHeaderImage(null);
            });
            dialog.setEditAction(() -> {
                ApiFileInfo info = _model.getCoverImage();
                DataParams params = new DataParams();
                if (info != null) {
                    params.setImagePath(info.path);
                    params.setResourceId(info.resourceId);
                    params.setListCsv(_model.entity.coverResourceCropParametersCsv);
                    params.setHeaderCsv(_model.entity.coverResourceCropParametersCsvHeaderView);
                }
                params.setEdit(true);
                AnnounceHeaderActivity.Companion.startActivityForResult(this, params);
            });
            dialog.show();
        });
        // Title and HTML changes go straight into the model.
        _webEditView.setTitleTextChanged(title -> _model.setTitle(title));
        _webEditView.setTextChanged(html -> {
            _model.setHtmlContent(html);
        });
        // The editor's format state replaces the local list, and the icons are repainted without
        // toggling anything.
        _webEditView.setStateChanged(formatList -> {
            _formatList.clear();
            _formatList.addAll(formatList);
            _updateAnnounceMenuView(null);
        });
        // Result of the editor's censor check. A pass resumes `_createPost` with the saved draft
        // flag; a fail shows an error.
        _webEditView.setCensoredWordAction(isValid -> {
            _validText = isValid;
            if (isValid) {
                _createPost(_saveAsDraft);
            } else {
                SnackBarMessage.showError(getString(R.string.your_post_contains_inappropriate_words));
            }
        });
        // While the editor has focus, the announcement menu is hidden, and so is the separator
        // when the settings icon is visible.
        _webEditView.setEditorFocus(isFocus -> {
            ShareHelper.INSTANCE.invisibleView(_announcementMenuView, isFocus);
            if (ShareHelper.INSTANCE.isVisibleView(_imgAnnounceSetting)) {
                ShareHelper.INSTANCE.invisibleView(_announceSeparateView, isFocus);
            }
        });
        // A text selection opens the link dialog. If the display text is left empty, the URL is
        // used as the text.
        _webEditView.setTextSelection(text -> {
            AnnouncementDialog dialog = new AnnouncementDialog(this);
            dialog.setApplyAction(() -> {
                String link = dialog.getUrl();
                String displayedText = dialog.getText();
                if (StringHelper.isEmpty(displayedText)) {
                    displayedText = link;
                }
                _webEditView.insertLink(displayedText, link);
            });
            dialog.setDisplayText(text);
            dialog.showLink(true);
            dialog.show();
        });
        // Editor mention queries reuse the status field's mention list and filter.
        _webEditView.setMentionAction(filter -> {
            _txtStatus.showMentionLst();
            _txtStatus.filterMentionList(filter);
        });
        // Removing an attachment in the editor updates the model, the editor's list and the
        // toolbar state.
        _webEditView.setRemoveAttachment(id -> {
            if (id != null) {
                _model.removeAttachmentById(id);
                _webEditView.setAttachments(_model.getAttachments());
                _attachmentDataView.highlightAttachment(_model.hasAttachments());
                ShareHelper.INSTANCE.enableView(_imgAnnounceAttachment, _model.validAttachmentSize());
            }
        });
        _webEditView.setCancelMentionAction(() -> _txtStatus.hideMentionList());

        _imgBackward.setOnClickListener(v -> _webEditView.undo());
        _imgForward.setOnClickListener(v -> _webEditView.redo());
        _imgLink.setOnClickListener(v -> _webEditView.backupSelection());
        _imgBold.setOnClickListener(v -> {
            _webEditView.bold();
            _updateAnnounceMenuView(FormatType.BOLD);
        });
        _imgItalic.setOnClickListener(v -> {
            _webEditView.italic();
            _updateAnnounceMenuView(FormatType.ITALIC);
        });
        _imgUnderline.setOnClickListener(v -> {
            _webEditView.underline();
            _updateAnnounceMenuView(FormatType.UNDERLINE);
        });
        // The camera menu inserts images directly. Media are first checked against the size limit,
        // then stored under a unique tag, and the editor shows a thumbnail: a video frame for
        // videos, or the decoded image scaled to the editor width.
        _imgCamera.setOnClickListener(v -> {
            CameraPopupMenu menu = new CameraPopupMenu(this, v);
            menu.setImageAction((path, fileName) -> _webEditView.insertImage(null, path, fileName));
            menu.setMediaAction(item -> {
                if (item == null) {
                    return;
                }
                if (!ShareHelper.INSTANCE.validVideoSize(item.fileSize)) {
                    SnackBarMessage.showError(String.format(getString(R.string.Upload_failed_Please_upload_documents), "500MB"));
                    return;
                }
                int width = _webEditView.getWidth();
                String tagId = StringHelper.createUniqueString();
                _model.addEditorMedia(tagId, item);
                if (item.isVideo) {
                    Bitmap coverImage = ImageHelper.decodeFile(item.thumbnail, width, 0);
                    String coverString = ShareHelper.INSTANCE.getVideoThumbnailBase64(this, coverImage);
                    _webEditView.insertImage(tagId, null, coverString);
                } else {
                    Bitmap coverImage = ImageHelper.decodeFile(item.path, width, 0);
                    _webEditView.insertImage(tagId, null, ShareHelper.INSTANCE.getImageGifBase64(coverImage));
                }
            });
            menu.show();
        });
        _imgListNumber.setOnClickListener(v -> {
            _webEditView.numberList();
            _updateAnnounceMenuView(FormatType.ORDEREDLIST);
        });
        _imgListBullet.setOnClickListener(v -> {
            _webEditView.bulletList();
            _updateAnnounceMenuView(FormatType.UNORDEREDLIST);
        });
        _imgQuoteOpening.setOnClickListener(v -> {
            _webEditView.blockQuote();
            _updateAnnounceMenuView(FormatType.BLOCKQUOTE);
        });
        _imgTextAlignLeft.setOnClickListener(v -> {
            _webEditView.justifyLeft();
            _updateAnnounceMenuView(FormatType.JUSTIFYLEFT);
        });
        // The text format menu applies colours, headings and fonts in the editor. Clearing formats
        // also empties the local list and repaints the icons.
        _imgTextFormat.setOnClickListener(v -> {
            TextFormatPopupMenu menu = new TextFormatPopupMenu(this, v);
            menu.setHighlightColorAction(color -> _webEditView.highlightColor(color));
            menu.setClearFormatAction(() -> {
                _formatList.clear();
                _webEditView.removeFormat();
                _updateAnnounceMenuView(null);
            });
            menu.setTextColorAction(color -> _webEditView.foreColor(color));
            menu.setHeadingAction(value -> _webEditView.heading(value));
            menu.setFontAction(fontName -> _webEditView.fontName(fontName));
            menu.show();
        });
        _imgStrikeThrough.setOnClickListener(v -> {
            _webEditView.strikeThrough();
            _updateAnnounceMenuView(FormatType.STRIKETHROUGH);
        });
        _imgIncreaseIndent.setOnClickListener(v -> {
            _webEditView.indent();
            _updateAnnounceMenuView(FormatType.INDENT);
        });
        _imgDecreaseIndent.setOnClickListener(v -> {
            _webEditView.outdent();
            _updateAnnounceMenuView(FormatType.OUTDENT);
        });
        _imgTextAlignRight.setOnClickListener(v -> {
            _webEditView.justifyRight();
            _updateAnnounceMenuView(FormatType.JUSTIFYRIGHT);
        });
        _imgTextAlignCenter.setOnClickListener(v -> {
            _webEditView.justifyCenter();
            _updateAnnounceMenuView(FormatType.JUSTIFYCENTER);
        });
        _imgAnnounceSetting.setOnClickListener(v -> _openPostSettings(DataParamType.ANNOUNCE_POST_SETTING));
        // Announcement attachments go through the same size check as normal posts. The button's
        // enabled state follows whether the model still accepts more attachments.
        _imgAnnounceAttachment.setOnClickListener(v -> {
            AttachmentDialog dialog = new AttachmentDialog(this);
            dialog.setSelectFileAction(files -> {
                ArrayList<SelectFileInfo> selectFiles = new ArrayList<>(files);
                if (_checkAttachFileSize(selectFiles)) {
                    _model.addAttachments(selectFiles);
                    _webEditView.setAttachments(_model.getAttachments());
                    ShareHelper.INSTANCE.enableView(_imgAnnounceAttachment, _model.validAttachmentSize());
                }
            });
            dialog.show();
        });
    }

    /**
     * Toggles the given format in the list (added if absent, removed if present; null only
     * repaints). It then resets every icon to the normal colour and highlights those in the list.
     * For example, tapping bold twice leaves bold unhighlighted.
     */
    private void _updateAnnounceMenuView(FormatType formatType) {
        int activeColor = ShareHelper.INSTANCE.getColor(this, R.color.text_header_color);
        int normalColor = ShareHelper.INSTANCE.getColor(this, R.color.text_primary_color);

        if (formatType != null) {
            if (!_formatList.contains(formatType)) {
                _formatList.add(formatType);
            } else {
                _formatList.remove(formatType);
            }
        }

        _imgBold.setColorFilter(normalColor);
        _imgItalic.setColorFilter(normalColor);
        _imgUnderline.setColorFilter(normalColor);
        _imgListNumber.setColorFilter(normalColor);
        _imgListBullet.setColorFilter(normalColor);
        _imgQuoteOpening.setColorFilter(normalColor);
        _imgStrikeThrough.setColorFilter(normalColor);
        _imgTextAlignLeft.setColorFilter(normalColor);
        _imgTextAlignRight.setColorFilter(normalColor);
        _imgIncreaseIndent.setColorFilter(normalColor);
        _imgDecreaseIndent.setColorFilter(normalColor);
        _imgTextAlignCenter.setColorFilter(normalColor);
        for (FormatType item : _formatList) {
            switch (item) {
                case BOLD:
                    _imgBold.setColorFilter(activeColor);
                    break;
                case BLOCKQUOTE:
                    _imgQuoteOpening.setColorFilter(activeColor);
                    break;
                case ITALIC:
                    _imgItalic.setColorFilter(activeColor);
                    break;
                case ORDEREDLIST:
                    _imgListNumber.setColorFilter(activeColor);
                    break;
                case UNDERLINE:
                    _imgUnderline.setColorFilter(activeColor);
                    break;
                case UNORDEREDLIST:
                    _imgListBullet.setColorFilter(activeColor);
                    break;
                case JUSTIFYLEFT:
                    _imgTextAlignLeft.setColorFilter(activeColor);
                    break;
                case JUSTIFYRIGHT:
                    _imgTextAlignRight.setColorFilter(activeColor);
                    break;
                case JUSTIFYCENTER:
                    _imgTextAlignCenter.setColorFilter(activeColor);
                    break;
                case STRIKETHROUGH:
                    _imgStrikeThrough.setColorFilter(activeColor);
                    break;
                case INDENT:
                    _imgIncreaseIndent.setColorFilter(activeColor);
                    break;
                case OUTDENT:
                    _imgDecreaseIndent.setColorFilter(activeColor);
                    break;
            }
        }
    }

    /**
     * Clears the bitmap of each image wrapper in the image grid. Other children are left alone.
     */
    private void _disposeImageViews() {
        if (_imageCollectionView == null) {
            return;
        }

        for (int i = 0; i < _imageCollectionView.getChildCount(); i++) {
            View child = _imageCollectionView.getChildAt(i);
            if (child instanceof ImageWrapper) {
                ImageView imageView = ((ImageWrapper) child).getImageView();
                if (imageView != null) {
                    imageView.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * Sets the kudos controls. Badge and recipient controls are disabled in edit mode. While
     * points load online, a loading text replaces the gift icon. The points info row shows once
     * points are chosen; the give-points row shows before that, if points are known or still
     * loading.
     */
    private void _enableGiftPoints() {
        boolean isOnline = !NetworkMessageHelper.isOffline();
        boolean isGiftPointLoading = !_kudosPointLoaded && isOnline;
        boolean hasGiftPoints = SettingHelper.INSTANCE.isKudosWithRewardsEnabled() && !EmployeeHelper.INSTANCE.hasGhostWriter(_authorId);

        ShareHelper.INSTANCE.enableView(_imgBadge, !_isEdit);
        ShareHelper.INSTANCE.enableView(_txtBadgeName, !_isEdit);
        ShareHelper.INSTANCE.enableView(_imgBadgeContent, !_isEdit);
        ShareHelper.INSTANCE.enableView(_givenEmployeeView, !_isEdit);

        ShareHelper.INSTANCE.setAlphaView(_giftPointInfoView, isOnline);
        ShareHelper.INSTANCE.setAlphaView(_giftPointView, isOnline && _kudosAvailablePoints > 0);

        ShareHelper.INSTANCE.visibleView(_txtLoading, isGiftPointLoading);
        ShareHelper.INSTANCE.visibleView(_imgGiftPoint, !_isEdit && !isGiftPointLoading);
        ShareHelper.INSTANCE.visibleView(_txtGiftPoint, !_isEdit && !isGiftPointLoading);

        ShareHelper.INSTANCE.visibleView(_giftPointInfoView, !_isEdit && hasGiftPoints && _kudosPoints > 0);
        ShareHelper.INSTANCE.visibleView(_giftPointView, !_isEdit && hasGiftPoints && _kudosPoints < 1 && (_kudosAvailablePoints > -1 || isGiftPointLoading));
    }

    /**
     * Opens the settings screen with the entity's notification, comment and signature values. The
     * channel-derived enable flags decide what the screen lets the user change.
     */
    private void _openPostSettings(DataParamType type) {
        boolean isMandatoryReadPost = _model.entity.contentType == ContentType.MandatoryReadPost;
        DataParams params = new DataParams(type);
        params.setNotifyAudienceUsingEmail(_model.entity.notifyAudienceUsingEmail);
        params.setNotifyAudienceUsingPush(_model.entity.notifyAudienceUsingPush);
        params.setNotifyAudienceUsingSms(_model.entity.notifyAudienceUsingSms);
        params.setNotificationSmsText(_model.entity.notificationSmsText);
        params.setSignatureRequired(_model.entity.isSignatureRequired);
        params.setSignatureRequired(_model.entity.isSignatureRequired);
        params.setAreCommentsEnabled(_model.entity.areCommentsEnabled);
        params.setNotifyAudienceEnabled(_isNotifyAudienceEnabled);
        params.setCommentingEnabled(_isCommentingEnabled);
        params.setMandatoryReadPost(isMandatoryReadPost);
        FeedSettingActivity.Companion.startActivityForResult(this, params);
    }

    /**
     * Builds the points label. With more than one recipient, the text has two placeholders: the
     * first call fills the points and later calls fill the recipient count. For example, 5 points
     * to 3 people fills 5 then 3. With one or no recipients, every placeholder gets the points.
     */
    private void _updateKudosPoint() {
        int length = _givenPeopleIds != null ? _givenPeopleIds.size() : 0;
        String pointStr;
        IFunction1<String, CharSequence> placeholderAction;
        if (length > 1) {
            pointStr = ShareHelper.INSTANCE.isPlural(_kudosPoints) ? getString(R.string.number_points_x_number) : getString(R.string.number_point_x_number);
            int finalLength = length;
            // First placeholder is the points, the next one the number of recipients
            placeholderAction = new IFunction1<String, CharSequence>() {
                // Starts at -1 so the first call sees index 0.
                private int index = -1;

                @Override
                public CharSequence call(String s) {
                    index++;
                    return index == 0 ? ShareHelper.INSTANCE.buildSizeSpan(String.valueOf(_kudosPoints), 16) : ShareHelper.INSTANCE.buildSizeSpan(String.valueOf(finalLength), 16);
                }
            };
        } else {
            int id = ShareHelper.INSTANCE.isPlural(_kudosPoints) ? R.string.value_points : R.string.value_point;
            pointStr = getString(id);
            placeholderAction = s -> ShareHelper.INSTANCE.buildSizeSpan(String.valueOf(_kudosPoints), 16);
        }
        _txtPointText.setText(LocalizeHelper.INSTANCE.formatStr(pointStr, placeholderAction));
        _enableGiftPoints();
    }

    /**
     * In edit mode, fills the promotion and new-hire holders from the loaded feed and copies their
     * employee ids into the entity.
     */
    private void _bindEditFeed(FeedUIModel item) {
        if (item == null) {
            return;
        }

        Employee promotedEmp = item.getPromotedEmployee();
        Employee newHireEmp = item.getNewHireEmployee();
        if (promotedEmp != null) {
            _model.entity.promotedEmployeeId = item.getFeed().getPromotedEmployeeId();

            EmployeeUIModel empUiModel = new EmployeeUIModel(promotedEmp);
            empUiModel.setPositionName(item.getFeed().getTitle());
            _promotionHolder.showEditPosition(true);
            _promotionHolder.bindData(empUiModel);
        }

        if (newHireEmp != null) {
            _model.entity.newHireId = item.getFeed().getNewHireId();

            EmployeeUIModel empUiModel = new EmployeeUIModel(newHireEmp);
            empUiModel.setLocationName(item.getLocationName());
            empUiModel.setPositionName(item.getPositionName());
            _newHireHolder.bindData(empUiModel);
        }
    }

    /**
     * Switches to the company feed with the given selection. It clears the group, member ids and
     * not-part count, shows the company target, re-filters mentions by the selection and rechecks
     * kudos recipients. An empty map means the whole company.
     */
    private void updatePolicy(Map<PostingType, ArrayList<String>> posts) {
        _selectedItems.clear();
        _selectedItems.putAll(posts);
        boolean isCompanyPosting = _selectedItems.isEmpty();
        _groupName = null;

        _model.setMemberIds(null);
        _model.userNotPartCount = 0;
        _model.entity.groupId = null;
        _model.setPolicy(true, _selectedItems);
        _updatePostingTo(isCompanyPosting, true, false, _groupName);
        _txtStatus.filterRestriction(null, _model.locationIds, _model.divisionIds, _model.departmentIds);
        _checkKudos = true;
        _checkKudosValid();
    }

    /**
     * Starts a preview for the first URL not seen before, stores it as an incomplete website
     * article and stops. Later URLs wait for the next paste or space.
     */
    private void _tryParseLink(String content) {
        Matcher matcher = PatternHelper.URL_REGEX.matcher(content);
        while (matcher.find()) {
            String link = matcher.group();
            if (_alreadyParse.contains(link)) {
                continue;
            }
            _alreadyParse.add(link);
            ArticleDetails details = new ArticleDetails(link, ArticleDetails.AttachmentType.Website, ArticleDetails.ParseResult.NotComplete);
            _model.setArticleDetails(details);
            new GenerateArticleAction(link).start();
            break;
        }
    }

    /**
     * A dirty model shows the discard dialog, which offers Save as Draft only for unpublished
     * announcements and runs `_createPost(true)` for it. A clean model finishes with OK at once.
     */
    private void _back() {
        if (_model.isDirty()) {
            String draftText = !_model.entity.isPublished && _isAnnouncement ? getString(R.string.Save_as_Draft) : null;
            CreatePostActivity activity = this;
            ShareHelper.INSTANCE.getDiscardDialog(this, R.style.AlertDialogTheme, activity::finish, draftText, () -> _createPost(true)).show();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Runs only in kudos mode when a recheck is requested and not when editing. Inside a channel
     * it asks the server and keeps the ids it reports as invalid. For the company feed, recipients
     * are checked locally against the location, division and department ids. Both paths update
     * validity, clear the request and re-render.
     */
    private void _checkKudosValid() {
        if (!_isKudos || !_checkKudos || _isEdit) {
            return;
        }
        _givenInvalidIds = null;
        String groupId = _model.entity.groupId;
        if (groupId != null) {
            _checkValidMember(groupId, _givenPeopleIds, response -> {
                ArrayList<String> ids = _peopleHolder.updateValid(response);
                boolean isKudosValid = CollectionHelper.isEmpty(ids);
                if (!isKudosValid) {
                    _givenInvalidIds = ids;
                    SnackBarMessage.showWarning(getString(R.string.The_selected_kudos_recipients_is_not_part_of_the_post_audience));
                } else {
                    _givenInvalidIds = null;
                }
                _isKudosRecipientValid = isKudosValid;
                _model.setValid(isKudosValid);
                _checkKudos = false;
                Anvil.render();
            });
        } else {
            boolean isKudosValid = _peopleHolder.updateValid(_model.locationIds, _model.divisionIds, _model.departmentIds);
            if (!isKudosValid) {
                SnackBarMessage.showWarning(getString(R.string.The_selected_kudos_recipients_is_not_part_of_the_post_audience));
            }
            _isKudosRecipientValid = isKudosValid;
            _model.setValid(isKudosValid);
            _checkKudos = false;
            Anvil.render();
        }
    }

    /**
     * Describes the target. Company or group posting shows the group name or the company feed
     * text, another valid channel shows its name, and otherwise the target is shown as required.
     * For example, updatePolicy passes (true or false, true, false, null) and gets the company
     * feed text.
     */
    private void _updatePostingTo(boolean isCompanyPosting, boolean isPostingGroups, boolean isOtherChannel, String groupName) {
        String company = groupName == null ? getString(R.string.company_feed) : groupName;
        _postingToView.setDescription(isCompanyPosting || isPostingGroups ? company : isOtherChannel ? groupName : getString(R.string.required));
        _postingToView.setPostingIcon(isCompanyPosting, isPostingGroups, isOtherChannel, getResources().getColor(R.color.darkText));
    }

    /**
     * Warns only when the model's not-part count is exactly 1, then lets the model update that
     * count.
     */
    private void _showUserNotPart() {
        if (_model.userNotPartCount != 1) {
            return;
        }
        SnackBarMessage.show(getPopupView(), getString(R.string.Users_that_are_not_part), SnackBarMessage.MessageType.Warning);
        _model.updateUserNotPart();
    }

    /**
     * Opens the points screen with the current total, for example 3 recipients × 5 points = 15,
     * with the max and group. It is blocked offline, in edit mode or while limits are unknown, and
     * warns when no points are available.
     */
    private void _openKudosPoints() {
        if (NetworkMessageHelper.isShowOffline()) {
            return;
        }

        if (_isEdit || _kudosAvailablePoints < 0 || !ShareHelper.INSTANCE.validClick()) {
            return;
        }

        if (_kudosAvailablePoints == 0) {
            SnackBarMessage.showWarning(getString(R.string.not_enough_points_for_kudos));
            return;
        }
        int quantity = _givenPeopleIds != null ? _givenPeopleIds.size() : 0;
        int points = quantity * _kudosPoints;

        DataParams params = new DataParams(DataParamType.KUDOS_POINTS);
        params.setPoints(points);
        params.setQuantity(quantity);
        params.setMaxPoints(_kudosMaxPoints);
        params.setEmployeeGroupId(_employeeGroupId);
        KudosPointsActivity.Companion.startActivityForResult(this, params);
    }

    /**
     * The button reads Schedule when a date is set. Otherwise, edits read Update, or Publish for
     * unpublished announcements, and new posts read Publish, Give or post by mode.
     */
    private void _updateScheduleView(Date publishedDate) {
        _postingToView.updateScheduleView(publishedDate != null);
        if (publishedDate != null) {
            _txtPost.setText(R.string.Schedule);
        } else {
            if (_isEdit) {
                int id = _isAnnouncement && !_model.entity.isPublished ? R.string.Publish : R.string.Update;
                _txtPost.setText(id);
            } else {
                int id = _isAnnouncement ? R.string.Publish : _isKudos ? R.string.Give : R.string.post;
                _txtPost.setText(id);
            }
        }
    }

    /**
     * Adds rows only for entries past the current row count. For example, with 2 rows and 5
     * attachments, rows are added for entries 2 to 4. This relies on rows and entries staying in
     * the same order.
     */
    private void _addAttachmentViews() {
        List<SelectFileInfo> attachFiles = _model.getAttachments();
        if (CollectionHelper.isEmpty(attachFiles)) {
            return;
        }
        // Only inflate views for attachments that are not shown yet
        int length = _attachmentView.getChildCount();
        for (int i = length; i < attachFiles.size(); i++) {
            SelectFileInfo fileItem = attachFiles.get(i);
            View view = LayoutInflater.from(this).inflate(R.layout.view_attach_file_item, _attachmentView, false);
            AttachFileHolder holder = new AttachFileHolder(view);
            holder.setDeleteAction(_deleteAttachment);
            _attachmentView.addView(view);
            holder.bindData(fileItem);
        }
        _attachmentDataView.highlightAttachment(_model.hasAttachments());
        _attachmentDataView.disableAttachment(_model.validAttachmentSize());
    }

    /**
     * Rejects the whole batch if any file fails ShareHelper's size check and shows an error that
     * names 100MB. An empty or null list passes.
     */
    private boolean _checkAttachFileSize(List<SelectFileInfo> attachFile) {
        if (CollectionHelper.isEmpty(attachFile)) {
            return true;
        }
        boolean isValid = true;
        for (SelectFileInfo file : attachFile) {
            if (!ShareHelper.INSTANCE.validFileSize(file.sizeInBytes)) {
                isValid = false;
                break;
            }
        }

        if (!isValid) {
            SnackBarMessage.showError(String.format(getString(R.string.Upload_failed_Please_upload_documents), "100MB"));
        }
        return isValid;
    }

    /**
     * Clears translation and sets the title and content shown in the preview. Event posts use
     * their event details when present.
     */
    private void _updateFeedUIModel(FeedUIModel model) {
        model.setHasTranslate(null);
        FeedItem feed = model.getFeed();
        if (feed.getContentType() == drataren.workmates.kotlin.feed.model.ContentType.CompanyEventPost) {
            EventDetails details = feed.getEventDetails();
            model.setFeedTitle(details != null ? details.title : feed.getTitle());
            model.setFeedContent(details != null ? details.description : feed.getContent());
        } else {
            model.setFeedTitle(feed.getTitle());
            model.setFeedContent(feed.getContent());
        }
    }

    /**
     * With no item, the overlay is transparent, the text uses the default header colour and the
     * background is loaded by name alone. Colour strings that fail to parse fall back to the same
     * defaults.
     */
    private void _setKudosBgInfo(KudosBackgroundItem model, String bgName) {
        String backgroundId = null;
        String textColor = null;
        String overlayColor = null;
        String cropParameters = null;
        if (model != null) {
            backgroundId = model.getId();
            textColor = model.getTextColor();
            cropParameters = model.getCropParameters();
            overlayColor = model.getOverlayColor();
        }
        int overlayValueColor = ShareHelper.INSTANCE.getColorHex(overlayColor, Color.TRANSPARENT);
        int valueColor = ShareHelper.INSTANCE.getColorHex(textColor, ShareHelper.INSTANCE.getColor(this, R.color.black_text_header_color));

        _txtBadgeName.setTextColor(valueColor);
        _peopleHolder.changeTextColor(valueColor);
        _kudosOverlayView.setBackgroundColor(overlayValueColor);
        KudosHelper.INSTANCE.loadKudosBg(_imgKudosBg, backgroundId, bgName, cropParameters);
    }

    /**
     * Builds a filter from the current one for the entity's group and sync type, applies the
     * optional change, then publishes it and keeps it as `_filter`.
     */
    private void _executeMentionSearch(IAction1<EmployeeFilter> action, SyncType syncType) {
        EmployeeFilter filter = FeedHelper.INSTANCE.searchMention(_filter, syncType, _model.entity.groupId, action);
        _mentionFilter.onNext(filter);
        _filter = filter;
    }

    /**
     * Disables posting, then checks the ids against the channel on a background thread. With no
     * ids it does nothing, and offline posting stays disabled. A caller's action gets the raw
     * response; otherwise any unavailable member triggers the not-part warning, and posting is
     * enabled again.
     */
    private void _checkValidMember(String groupId, ArrayList<String> employeeIds, IAction1<List<CheckMemberModel>> action) {
        if (CollectionHelper.isEmpty(employeeIds)) {
            return;
        }
        _model.setValid(false);
        if (NetworkMessageHelper.isShowOffline()) {
            return;
        }
        ThreadHelper.INSTANCE.runBackground(() -> {
            String input = JsonHelper.INSTANCE.jsonListString("employeeIds", JsonHelper.INSTANCE.serialize(employeeIds));
            String url = UrlHelper.INSTANCE.checkMemberValidUrl(groupId);
            Observable<List<CheckMemberModel>> validObs = NetworkHelper.INSTANCE.obsPost(url, input, new TypeToken<List<CheckMemberModel>>() {
            }.getType(), null);
            ShareHelper.INSTANCE.executeActionType(validObs, response -> {
                if (action != null) {
                    action.call(response);
                } else {
                    boolean isValid = true;
                    if (!CollectionHelper.isEmpty(response)) {
                        for (CheckMemberModel item : response) {
                            if (!item.getAvailable()) {
                                isValid = false;
                                break;
                            }
                        }
                    }
                    if (!isValid) {
                        _model.updateUserNotPart();
                        _showUserNotPart();
                    }
                    _model.setValid(true);
                    Anvil.render();
                }
            });
        });
    }
}
