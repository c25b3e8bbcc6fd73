/*
 * Runs the compose screen for a leave status. The user picks a leave type from a status menu,
 * writes text with mentions and link previews, can set leave dates, and can choose whether to also
 * post to the feed; the result is submitted through a CreateStatusAction. Mention search works as
 * a pipeline: filters go into an RxJava 2 subject and are searched off the main thread, and the
 * employees found are converted to people and pushed into an RxJava 1 subject that serves as this
 * DataView's data source. That data source feeds the edit text's mention list. All screen state
 * lives in the shared StatusUIModel, and each Anvil mount reads it again whenever Anvil.render()
 * runs.
 */
package drataren.workmates.social.leaveStatus.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.framework.function.IAction1;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.kotlin.employee.model.EmployeeFilter;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.SyncType;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.model.ApiFileInfo;
import drataren.workmates.shared.model.ImageFileInfo;
import drataren.workmates.shared.model.SelectFileInfo;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.UnsafeLinkWatcher;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.PatternHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.actions.CreateStatusAction;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.helpers.AnvilHelper;
import drataren.workmates.social.helpers.ScheduleLeaveHelper;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.SocialMedia;
import drataren.workmates.social.models.StatusUIModel;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.LeaveStatusType;
import drataren.workmates.social.socialPost.store.actions.GenerateArticleAction;
import drataren.workmates.social.ui.widget.StatusMenu;
import drataren.workmates.social.ui.widget.customEditText.EditTextEventArgument;
import drataren.workmates.social.ui.widget.customEditText.EditTextWithSuffix;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

import trikita.anvil.Anvil;
import trikita.anvil.BaseDSL;
import trikita.anvil.DSL;

/**
 * Its data type is the mention candidate list, so each list the data source emits replaces the
 * suggestions offered while typing an @-mention.
 */
public class CreateStatusMainView extends DataView<List<PeopleUIModel>> {
    private ViewGroup _postingToView, _extraView;
    private EditTextWithSuffix _txtStatus;
    private TextView _txtExtraDesc;
    private ImageView _imgUser;
    private StatusMenu _menu;
    private StatusUIModel _model;
    private ConfirmDialog _warningChangeStatusDlg;

    /**
     * Set from the leave-date picker result. The update click reads it to decide whether an
     * ongoing leave still needs the change-status warning.
     */
    private boolean _hasOngoingLeave;
    private boolean _mustApprovePost;

    /**
     * Carries each mention search filter. Because it is a BehaviorSubject, the filter pushed at
     * the end of the constructor is replayed to the stream built later in subscribe().
     */
    private final BehaviorSubject<EmployeeFilter> _mentionFilter = BehaviorSubject.create();
    /**
     * Posting targets grouped by posting type. setPostingTo replaces the whole map, and the map is
     * passed unchanged into CreateStatusAction.
     */
    private final Map<PostingType, ArrayList<String>> _selectedItems = new HashMap<>();
    /**
     * Connects the RxJava 2 mention results to the RxJava 1 data source returned by
     * createDataSource().
     */
    private final rx.subjects.BehaviorSubject<List<PeopleUIModel>> _mentionSource = rx.subjects.BehaviorSubject.create();
    /**
     * URLs already turned into article previews. Entries are only ever added, so each URL starts
     * at most one preview request for the life of this view.
     */
    private List<String> _alreadyParse = new ArrayList<>();
    private long searchCode = System.currentTimeMillis();
    /**
     * The current mention filter. _executeMentionSearch replaces it with the filter derived for
     * each new search or page.
     */
    private EmployeeFilter _filter = new EmployeeFilter();
    private Disposable _mentionDisposable;
    private UnsafeLinkWatcher _linkWatcher;

    //////////////////////////////////////////////////
    /// publish events
    //////////////////////////////////////////////////
    public enum Event {
        CancelClick,
        Completed
    }

    /**
     * Holds only the latest subscriber from obsEvents(). It stays null until someone subscribes,
     * so every emit checks for null first.
     */
    private Subscriber<? super Event> eventSubscriber;

    /**
     * Each new subscription overwrites the stored subscriber, so CancelClick and Completed reach
     * only the most recent subscriber.
     */
    public Observable<Event> obsEvents() {
        return Observable.create((Observable.OnSubscribe<Event>) subscriber -> eventSubscriber = subscriber);
    }

    @Override
    public void subscribe() {
        super.subscribe();
        // Moves the filter stream onto a new thread before the employee lookup runs.
        io.reactivex.Observable<EmployeeFilter> obs = ShareHelper.INSTANCE.observeOnNewThread(_mentionFilter);
        // Every filter emission yields an employee list. The list is mapped to people models and
        // fed into the data source, which ends in onDataChanging.
        _mentionDisposable = ShareHelper.INSTANCE.obsBGStore(EmployeeHelper.INSTANCE.obsMentionEmployees(obs), employees -> _mentionSource.onNext(PeopleHelper.employeeToPeople(employees)));
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
        // Disposing and then nulling the field makes a repeated unsubscribe harmless, and a later
        // subscribe() builds a fresh stream.
        if (_mentionDisposable != null) {
            _mentionDisposable.dispose();
        }
        _mentionDisposable = null;
    }

    @Override
    public void unsubscribeAction() {
        super.unsubscribeAction();
        // _linkWatcher is always assigned in the constructor, so it is set by the time this runs.
        _linkWatcher.release();
    }

    @Override
    protected ActionBase onSyncData() {
        // There is nothing to sync; all data arrives through the mention subject.
        return null;
    }

    @Override
    protected Observable<List<PeopleUIModel>> createDataSource() {
        return _mentionSource.asObservable();
    }

    @Override
    protected void onDataChanging(List<PeopleUIModel> value) {
        // for mention
        _txtStatus.initMentionLst(value);
    }

    /**
     * Wires the child views, then registers listeners and Anvil bindings. It ends by pushing the
     * first mention filter, so suggestions can load before the user types.
     */
    public CreateStatusMainView(View contentView, StatusUIModel model, ViewGroup postingToView) {
        _model = model;
        _postingToView = postingToView;

        _imgUser = (ImageView) contentView.findViewById(R.id.imgUser);
        _extraView = (ViewGroup) contentView.findViewById(R.id.extraView);
        _txtExtraDesc = (TextView) contentView.findViewById(R.id.txtExtraDesc);
        _txtStatus = (EditTextWithSuffix) findViewById(contentView, R.id.txtMain);
        _menu = (StatusMenu) findViewById(contentView, R.id.menuStatus);
        _menu.setInitialize(_onMenuStatusInitialize);
        // The warning text is built once, from the status held at construction time.
        _warningChangeStatusDlg = new ConfirmDialog(contentView.getContext(), R.drawable.attention, ScheduleLeaveHelper.getChangeCurrentStatusWarningMsg(contentView.getContext(), _model.editingEvent.status), contentView.getContext().getString(R.string.Update));
        UIHelper.setPeopleImageView(_imgUser, EmployeeHelper.INSTANCE.getEmployeeImageUrl(AuthStore.Companion.getInstance().getEmployee()));

        // set listener
        _menu.setSelectionChange((newSelection, previousSelection) -> {
            _model.editingEvent.status = (LeaveStatusType) newSelection;
            LeaveTypeDisplayConfig config = SocialItemUIHelper.getLeaveDisplayConfig(_model.editingEvent.status);
            _txtStatus.setHintTxt(SocialItemUIHelper.getLeaveStatusHint(contentView.getContext(), _model.editingEvent.status));
            _model.iconHighlightColor = config.iconPrimaryColor;
            Anvil.render();
        });

        //mount anvil
        AnvilHelper.mount(_menu, () -> {
            // Passes the model's cover flag to the menu on each render.
            DSL.attr((View v, Boolean isExpanded, Boolean old) -> ((StatusMenu) v).setDisplayCover(isExpanded), _model.isCoverExpanded);
        });

        // Starts the menu on the status being edited, when there is one.
        if (_model.editingEvent != null)
            _menu.setMenuByType(_model.editingEvent.status);

        final View activityRootView = findViewById(contentView, R.id.rootLayout);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Compares the root view height with this layout's height. For example, at a
                // density of 3 the threshold is 600 px, so a 1920 px root over an 1800 px layout
                // (difference 120) keeps the cover expanded.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                // a height difference of 200 dp or more means the keyboard is shown
                _model.isCoverExpanded = heightDiff < drataren.android.utils.ui.UIHelper.dp2Px(200);
                Anvil.render();
            }
        });

        // for mention
        RecyclerView mentionListView = (RecyclerView) findViewById(contentView, R.id.mentionLst);
        _txtStatus.addLinkedElements(mentionListView, false, true);

        // Existing content with a people map goes through setEditContentTxt, so earlier mentions
        // can be restored. Without a map the content is set as plain text.
        if (!StringHelper.isEmpty(_model.entity.content))
            if (_model.peopleMap != null && !_model.peopleMap.isEmpty())
                _txtStatus.setEditContentTxt(_model.entity.content, _model.peopleMap);
            else
                _txtStatus.setContentTxt(_model.entity.content);

        _txtStatus.eventChangeSource().subscribe(new Action1<EditTextEventArgument>() {
            @Override
            public void call(EditTextEventArgument e) {
                // The show and hide events drive the separator and the post-to-feed row through
                // isVisibleMentionList.
                switch (e.event) {
                    case ON_SHOW_MENTION_LST:
                        _model.isVisibleMentionList = true;
                        Anvil.render();
                        break;
                    case ON_HIDE_MENTION_LST:
                        _model.isVisibleMentionList = false;
                        Anvil.render();
                        break;
                    case WHITE_SPACE_INSERTED:
                    case PASTED_EVEN:
                        //try parse link
                        if (!_model.hasImageAttached() && !_model.hasArticleAttached())
                            _tryParseLink(e.content);
                        break;
                    default:
                        break;
                }
            }
        });

        // The watcher is assigned inline so that unsubscribeAction() can release it later.
        _txtStatus.addTextChangedListener(_linkWatcher = new UnsafeLinkWatcher() {
            @Override
            public void onCheckResult(Boolean isSafe) {
                // isContentSafe is one of the inputs to whether the update button is enabled. An
                // unsafe result also shows an error snackbar.
                _model.isContentSafe = isSafe;
                if (!isSafe) {
                    SnackBarMessage.show(contentView.getContext().getResources().getString(R.string.link_unsafe), SnackBarMessage.MessageType.Error);
                }
                Anvil.render();
            }
        });

        AnvilHelper.mount(_txtStatus, () -> {
            // Each edit copies the processed content back into the entity. The update button's
            // character count is computed from that copy.
            DSL.onTextChanged((BaseDSL.SimpleTextWatcher) s -> _model.entity.content = _txtStatus.getContentTxt());
            DSL.attr((View v, Boolean isCreatePost, Boolean old) -> {
                // Turning off post-to-feed drops focus from the text field.
                if (!isCreatePost) {
                    v.clearFocus();
                }
            }, _model.isCreatePost);
            DSL.attr((View v, CharSequence text, CharSequence old) -> {
                // The extra description row is shown only while the model has non-empty suffix
                // text, and its label mirrors that text.
                ShareHelper.INSTANCE.visibleView(_extraView, !StringHelper.isEmpty(text));
                _txtExtraDesc.setText(text);
            }, _model.getSuffixText());
        });

        AnvilHelper.mount(findViewById(contentView, R.id.mentionListSeparator), () -> {
            DSL.visibility(_model.isVisibleMentionList);
        });

        _initAnvil(contentView);

        _filter.setCode(searchCode);
        _mentionFilter.onNext(_filter);
    }

    private void _initAnvil(View contentView) {
        Context context = contentView.getContext();
        AnvilHelper.mount(findViewById(contentView, R.id.viewattachmentOverlay), () -> {
            //hide option when update
            DSL.visibility(!_model.isCreatePost);
        });

        AnvilHelper.mount(findViewById(contentView, R.id.txtCancel), () -> {
            DSL.onClick(v -> {
                // Cancel only emits an event; whoever subscribed to obsEvents() decides what
                // happens next.
                if (eventSubscriber != null)
                    eventSubscriber.onNext(Event.CancelClick);
            });
            DSL.textColor(SocialItemUIHelper.getLeaveDisplayConfig(_model.editingEvent.status).iconPrimaryColor);
        });

        AnvilHelper.mount(findViewById(contentView, R.id.txtTitle), () -> {
            DSL.text(SocialItemUIHelper.getLeaveStatusText(context, _model.editingEvent.status));
            // Tapping the title can only expand the cover. Collapsing happens in the global layout
            // listener when the keyboard appears.
            DSL.onClick(v -> {
                if (!_model.isCoverExpanded)
                    _model.isCoverExpanded = true;
            });
        });

        AnvilHelper.mount(findViewById(contentView, R.id.dropdownImg), () -> {
            DSL.visibility(!_model.isCoverExpanded);
        });

        // Read once here and captured by the update button's render block below.
        int max_char = context.getResources().getInteger(R.integer.post_max_char);
        AnvilHelper.mount(findViewById(contentView, R.id.txtUpdate), () -> {
            // Runs only when isAllowPost() changes. It enables or disables the button and dims it
            // to half opacity when disabled.
            DSL.attr((View v, Boolean enable, Boolean old) -> {
                v.setEnabled(enable);
                v.setAlpha(enable ? 1.0f : 0.5f);
            }, _model.isAllowPost());

            DSL.onClick(v -> {
                // Taps are ignored unless posting is allowed and the model is online.
                if (_model.isAllowPost() && _model.isOnline) {
                    // Confirmation is needed when the user is currently on a leave status and the
                    // edit would replace it. That is the case when there is no event, the event is
                    // empty, or the event is ongoing but the date picker did not report an ongoing
                    // leave. Only a yes answer submits.
                    if (SocialItemUIHelper.isLeaveStatus(AuthenticationStore.getUser().leaveStatus) &&
                            (_model.editingEvent == null ||
                                    _model.editingEvent.isEmpty() ||
                                    (ScheduleLeaveHelper.isOngoingLeave(_model.editingEvent) &&
                                            !_hasOngoingLeave))) {
                        _warningChangeStatusDlg.showForResult().subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean isYes) {
                                if (isYes) {
                                    _createStatus(context, contentView);
                                }

                            }
                        });
                    } else {
                        _createStatus(context, contentView);
                    }
                }
            });

            String content = _model.entity.content;
            // Characters left is the limit minus the content length, with empty content counting
            // as 0. For example, a limit of 500 with 120 characters leaves 380.
            int charLeft = max_char - (StringHelper.isEmpty(content) ? 0 : content.length());
            // When creating a post, the button needs to be online, have charLeft ≥ 0 and have safe
            // content. When only updating the status, being online is enough. For example, 380
            // characters left with safe content while online gives true.
            boolean enable = _model.isOnline && (_model.isCreatePost ? (charLeft >= 0) && _model.isContentSafe : !_model.isCreatePost);
            DSL.enabled(enable);
            // A disabled button is grey; an enabled one takes the current status colour.
            DSL.textColor(!enable ? context.getResources().getColor(R.color.gray400) : SocialItemUIHelper.getLeaveDisplayConfig(_model.editingEvent.status).iconPrimaryColor);
        });

        AnvilHelper.bindClickEvent(findViewById(contentView, R.id.btnSetLeaveDates), v -> {
            // The picker opens on the event being edited. Its result replaces that event and
            // records whether an ongoing leave was reported.
            SelectLeaveDatesActivity.start(contentView.getContext(), _model.editingEvent, _model.editingEvent.status).subscribe(wrapper -> {
                _model.editingEvent = wrapper.calendarLeaveEvent;
                _hasOngoingLeave = wrapper.hasOnogingLeave;
            });
        });

        AnvilHelper.mount(findViewById(contentView, R.id.iconScheduledLeave), () -> {
            DSL.attr((View v, LeaveStatusType type, LeaveStatusType old) -> {
                ((TransformImage) v).setTransformColor(_model.editingEvent != null && !_model.editingEvent.isEmpty() ? Integer.valueOf(SocialItemUIHelper.getLeaveDisplayConfig(_model.editingEvent.status).iconPrimaryColor) : null);
            }, _model.editingEvent.status);
        });

        AnvilHelper.mount(findViewById(contentView, R.id.txtScheduledLeave), () -> {
            // A range is shown only when both leave dates are set; otherwise a prompt to pick
            // dates appears.
            if (_model.editingEvent != null && _model.editingEvent.leavingOn != null && _model.editingEvent.returningOn != null) {
                String datePattern = "MMM dd";
                // If either date falls outside the current year, both dates show the year, so the
                // range is never ambiguous.
                if (!DateTimeHelper.isInCurrentYear(_model.editingEvent.leavingOn) || !DateTimeHelper.isInCurrentYear(_model.editingEvent.returningOn)) {
                    datePattern = "MMM dd, yyyy";
                }
                DSL.text(DateTimeHelper.format(_model.editingEvent.leavingOn, datePattern).concat(" - ").concat(DateTimeHelper.format(_model.editingEvent.returningOn, datePattern)));
                DSL.textColor(SocialItemUIHelper.getLeaveDisplayConfig(_model.editingEvent.status).iconPrimaryColor);
            } else {
                DSL.text(contentView.getResources().getString(R.string.specify_leave_date));
            }
        });

        //For edit status
        AnvilHelper.mount(findViewById(contentView, R.id.viewDisableOverlay), () -> DSL.visibility(!_model.isCreatePost));
        AnvilHelper.mount(findViewById(contentView, R.id.switchPostToFeed), () -> {
            // The switch writes isCreatePost and sets the posting-to view directly, without
            // waiting for a render.
            DSL.onCheckedChange((CompoundButton compoundButton, boolean checked) -> {
                _model.isCreatePost = checked;
                _postingToView.setVisibility(_model.isCreatePost ? View.VISIBLE : View.GONE);
            });
            DSL.checked(_model.isCreatePost);
        });

        AnvilHelper.mount(findViewById(contentView, R.id.viewPostToFeed), () -> {
            // The post-to-feed row appears only while the cover is expanded and no mention list is
            // open.
            DSL.visibility(_model.isCoverExpanded && !_model.isVisibleMentionList);
        });
    }

    /**
     * Hides the keyboard and shows progress, then turns the model's images and files into upload
     * descriptors plus media entries on the entity, and starts the action.
     */
    private void _createStatus(final Context context, final View containerView) {
        UIHelper.hideKeyboard(context, containerView);
        UIHelper.showProgress(context, null, "");

        ApiSocialItem entity = _model.entity;
        ArrayList<ApiFileInfo> images = new ArrayList<>();
        ArrayList<ApiFileInfo> attachments = new ArrayList<>();
        List<SelectFileInfo> _attachments = this._model.getAttachments();
        if (!CollectionHelper.isEmpty(_model.getAttachImages())) {
            // Media entries are appended to the entity's list, which is created first if needed.
            if (entity.media == null) entity.media = new ArrayList<>();
            for (ImageFileInfo file : _model.getAttachImages()) {
                // Items with a local file become full upload descriptors that copy size, type and
                // dimensions. The path doubles as the media resource id.
                if (file != null && file.file != null) {
                    ApiFileInfo apiFileInfo = new ApiFileInfo();
                    apiFileInfo.path = file.file.getPath();
                    apiFileInfo.extension = file.extension;
                    apiFileInfo.hasScale = file.hasScale;
                    apiFileInfo.mimeType = file.mimeType;
                    apiFileInfo.width = file.width;
                    apiFileInfo.height = file.height;
                    apiFileInfo.name = file.fileName;
                    apiFileInfo.fileSize = file.fileSize;
                    apiFileInfo.videoScaleSize = file.videoScaleSize;
                    // Video is recognised from the MIME type.
                    apiFileInfo.isVideo = drataren.workmates.shared.business.ShareHelper.isVideo(file.mimeType);
                    SocialMedia media = new SocialMedia();
                    media.resourceId = apiFileInfo.path;
                    media.thumbnailResourceId = file.thumbnail;
                    media.durationInSeconds = file.durationInSecond;
                    entity.media.add(media);
                    images.add(apiFileInfo);
                } else if (!StringHelper.isEmpty(file.resourceId)) {
                    ApiFileInfo apiFileInfo = new ApiFileInfo();
                    apiFileInfo.resourceId = file.resourceId;

                    SocialMedia media = new SocialMedia();
                    media.resourceId = apiFileInfo.resourceId;
                    media.thumbnailResourceId = file.thumbnail;
                    media.durationInSeconds = file.durationInSecond;

                    entity.media.add(media);
                    images.add(apiFileInfo);
                }
            }
        }

        if (!CollectionHelper.isEmpty(_attachments)) {
            // Each selected file is copied field by field into an upload descriptor. Files are not
            // added to entity.media.
            for (SelectFileInfo file : _attachments) {
                ApiFileInfo apiFileInfo = new ApiFileInfo();
                apiFileInfo.fileSize = file.sizeInBytes;
                apiFileInfo.resourceId = file.resourceId;
                apiFileInfo.extension = file.extension;
                apiFileInfo.mimeType = file.mimeType;
                apiFileInfo.path = file.path;
                apiFileInfo.name = file.name;
                attachments.add(apiFileInfo);
            }
        }

        // The text is sent as raw text produced from the spans, so mentions are converted rather
        // than sent as display text. The editing event, the post-to-feed flag and the posting
        // targets go along with it.
        startAction(new CreateStatusAction(entity.groupId, _model.entity, images, attachments, SocialItemHelper.spanToRawText(_txtStatus.getContentTxtWithSpans()), this._model.editingEvent, _model.isCreatePost, _selectedItems), (result, throwable) -> {
            // Progress is hidden before the result is checked, on both success and failure.
            UIHelper.hideProgress();

            if (result) {
                if (eventSubscriber != null)
                    eventSubscriber.onNext(Event.Completed);
            } else if (throwable instanceof ActionThrowable) {
                // Error codes 404 and 400 get specific messages. "Unsafe" shows nothing here, and
                // any other code appends the throwable's message.
                switch (((ActionThrowable) throwable).errorCode) {
                    case "404":
                        SnackBarMessage.show("Your leave status no longer exist!", SnackBarMessage.MessageType.Error);
                        break;
                    case "400":
                        SnackBarMessage.show("Your leave status is already posted and can\u2019t be deleted!", SnackBarMessage.MessageType.Error);
                        break;
                    case "Unsafe":
                        break;
                    default:
                        SnackBarMessage.show("Error happen when update status " + throwable.getMessage(), SnackBarMessage.MessageType.Error);
                        break;
                }
            }
        });
    }

    /**
     * Returns the same field as getTextView().
     */
    public EditTextWithSuffix getStatusText() {
        return _txtStatus;
    }

    /**
     * The three arrays are parallel, with six entries each in the same order. Index i of the
     * icons, covers and colours describes the same leave type, so reordering one array means
     * reordering all three.
     */
    private final StatusMenu.OnInitialize _onMenuStatusInitialize = new StatusMenu.OnInitialize() {
        @Override
        public int[] setIcons() {
            return new int[]{
                    R.drawable.ic_out_of_office,
                    R.drawable.ic_sick,
                    R.drawable.ic_remote,
                    R.drawable.ic_vacation,
                    R.drawable.ic_business_trip,
                    R.drawable.ic_parental_leave,
            };
        }

        @Override
        public int[] setCovers() {
            return new int[]{
                    R.drawable.office_illustration,
                    R.drawable.sick_illustration,
                    R.drawable.remote_illustration,
                    R.drawable.vacation_illustration,
                    R.drawable.business_illustration,
                    R.drawable.parental_illustration
            };
        }

        @Override
        public int[] getColors() {
            return new int[]{
                    R.color.leave_status_out_of_office,
                    R.color.leave_status_sick,
                    R.color.leave_status_remote,
                    R.color.leave_status_vacation,
                    R.color.leave_status_business_trip,
                    R.color.leave_status_parental
            };
        }
    };

    private void _tryParseLink(String textNeedParse) {
        // Scans the text for URLs in order of appearance.
        Matcher m = PatternHelper.URL_REGEX.matcher(textNeedParse);
        String link;

        while (m.find()) {
            link = m.group();
            // Only the first URL not seen before is used. It becomes a pending website preview on
            // the model and starts GenerateArticleAction, and the loop stops so at most one
            // request starts per call.
            if (!_alreadyParse.contains(link)) {
                _alreadyParse.add(link);
                ArticleDetails attachment = new ArticleDetails(link, ArticleDetails.AttachmentType.Website, ArticleDetails.ParseResult.NotComplete);
                _model.setArticleDetails(attachment);
                new GenerateArticleAction(link).start();
                break;
            }
        }
    }

    public EditTextWithSuffix getTextView() {
        return _txtStatus;
    }

    public void setHasChanged(Boolean value) {
        // Stores the flag and re-renders so that bindings reading it update.
        _model.hasChanged = value;
        Anvil.render();
    }

    public void setSearchAction(IAction1<String> onSearchChanged) {
        _txtStatus.setSearchAction(onSearchChanged);
        // Loading more reuses the current filter with SyncType.MORE and does not change the search
        // text.
        _txtStatus.setLoadMoreAction(() -> _executeMentionSearch(null, SyncType.MORE));
    }

    private void _executeMentionSearch(IAction1<EmployeeFilter> action, SyncType syncType) {
        // FeedHelper derives the next filter from the current one, the sync type, the group and
        // the optional mutation. The new filter is pushed to the search stream and then becomes
        // the current filter.
        EmployeeFilter filter = FeedHelper.INSTANCE.searchMention(_filter, syncType, _model.entity.groupId, action);

        _mentionFilter.onNext(filter);
        _filter = filter;
    }

    public void setPostingTo(Map<PostingType, ArrayList<String>> items) {
        _selectedItems.clear();
        _selectedItems.putAll(items);
    }


    /**
     * Starts a fresh LATEST mention search only when the trimmed query differs from the current
     * one, or when no search has run yet.
     */
    public void searchTextChanged(String p) {
        String search = _filter.getSearch();

        // trim surrounding whitespace from p
        if (p != null) p = p.trim();
        else p = "";

        if (search == null || EmployeeHelper.INSTANCE.hasSearchChanged(search, p)) {
            // Copied into an effectively final local so the lambda can capture it.
            String searchKey = p;
            _executeMentionSearch(f -> f.setSearch(searchKey), SyncType.LATEST);
        }
    }
}
