/*
 * Screen for writing or editing a leave (availability) status post and choosing who sees it.
 * onCreateContentView reads the extras written by the two static startActivity overloads into a
 * StatusUIModel, wires the text, attachment, settings and feeling callbacks, and picks a first
 * audience. On resume the user's channels are pushed into _groupSource, and on pause that
 * subscription is dropped. setupSubscribers combines those channels with the user's restriction
 * rules to set the audience label, the policy and the post settings, and also handles debounced
 * mention search, network state, feature settings and the cancel/complete events. _selectedItems
 * is the audience map shared by _updatePolicy, the group subscriber and the posting-to picker, and
 * activity results from the settings, channel-file and posting-to screens write back into the
 * model.
 */
package drataren.workmates.social.leaveStatus.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Triple;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.function.IAction1;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.calendar.models.CalendarLeaveEvent;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupSetting;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.group.model.constants.MemberType;
import drataren.workmates.kotlin.channel.model.ChannelFileItem;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.channel.ui.SelectChannelActivity;
import drataren.workmates.kotlin.feed.ui.activity.FeedSettingActivity;
import drataren.workmates.kotlin.feed.ui.activity.PostingToActivity;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.holder.AttachFileHolder;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.kotlin.share.params.FeedParams;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.model.SelectFileInfo;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.business.SocialUIHelper;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.models.RestrictModel;
import drataren.workmates.social.models.StatusUIModel;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.constants.ContentType;
import drataren.workmates.social.models.constants.LeaveStatusType;
import drataren.workmates.social.socialPost.ui.AttachmentDataView;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

import trikita.anvil.Anvil;

public class CreateStatusActivity extends ProcessActivity {
    /**
     * Static, so every instance of this screen shares the same map; onCreateContentView assigns it
     * to the model and builds the model's suffix text from it.
     */
    public static Map<String, People> peopleMap = new HashMap<>();

    /**
     * Intent extra keys shared by the startActivity overloads and onCreateContentView; when
     * absent, CHANGE_POSTING and IS_CREATE_POST default to true.
     */
    private static final String CHANGE_POSTING = "$changePosing";
    private static final String EDITING_LEAVE_MODEL = "$editingCalendarEvent";
    private static final String EDITING_POST = "$editingPost";
    private static final String IS_CREATE_POST = "$isCreatePost";

    /**
     * Only the first startActivity overload writes these two keys, so a launch through the editing
     * overload gets a null preset audience and a false company flag.
     */
    private static String POSTING = "$posting";
    private static String COMPANY_FEED = "$companyFeed";

    /**
     * Request code for both audience pickers (PostingToActivity and SelectChannelActivity); the
     * activity-result handler matches on it.
     */
    private final int REQUEST_POSTING_TO = 906;
    private AlertDialog _discardChangeDlg;
    private Toolbar _toolbar;
    /**
     * While true, the next group emission lets SocialItemUIHelper.updatePostSetting apply the
     * group's settings; it is set again after each new posting choice and cleared once a group
     * with settings arrives.
     */
    private boolean _hasPostingChanged = true;


    private ViewGroup _postingToView;
    private TextView _txtPostingTo;
    private TransformImage _imgPostingTo;
    private ViewGroup _attachmentView;

    private Disposable _channelDisposable;
    private boolean _isEdit;
    private boolean _changePosting;
    /**
     * These enable flags come from the latest group evaluation and are passed to
     * FeedSettingActivity so it can offer or hide each option.
     */
    private boolean _isCommentingEnabled = true;
    private boolean _isNotifyAudienceEnabled = true;
    private boolean _isFeelingEnabled;
    private String _groupId;
    private CreateStatusMainView _mainView;
    private AttachmentDataView _attachmentDataView;

    private String _groupName;
    private StatusUIModel _model;
    private boolean _isCompanyChannel;
    /**
     * Removes the attachment from the model first and then its row, so the child count of
     * _attachmentView stays equal to the model's attachment count, which _addAttachmentViews
     * depends on; a holder with no selected info is ignored.
     */
    private final IAction1<AttachFileHolder> _deleteAttachment = holder -> {
        SelectFileInfo selectedInfo = holder != null ? holder.getSelectedInfo() : null;
        if (selectedInfo == null) return;

        _model.removeAttachment(selectedInfo);
        _attachmentView.removeView(holder.getView());

        _attachmentDataView.highlightAttachment(_model.hasAttachments());
        _attachmentDataView.disableAttachment(_model.validAttachmentSize());
    };

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Disposing on pause stops channel updates from reaching _groupSource while the screen is
        // hidden; nulling the field makes a second pause a no-op.
        lifeCycle.addOnPause(() -> {
            if(_channelDisposable != null) {
                _channelDisposable.dispose();
            }
            _channelDisposable = null;
        });

        // Each channel emission is converted to group models and pushed into _groupSource, which
        // feeds the combineLatest subscriber in setupSubscribers; a new subscription is made on
        // every resume.
        lifeCycle.addOnResume(() -> {
            _channelDisposable = ShareHelper.INSTANCE.obsStore(
                    ChannelHelper.INSTANCE.obsMyChannels(null, null),
                    collection -> _groupSource.onNext(GroupHelper.toGroups(collection))
            );
        });

        // Any result that is not RESULT_OK, or has no data, is dropped before the request code is
        // checked.
        lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
            if(resultCode != Activity.RESULT_OK || data == null) return;

            // Shared request code for data screens; the DataParams type tells whether the settings
            // screen (POST_SETTING) or the channel file picker (CHANNEL_FILE) answered, and params
            // without a type are ignored.
            if(requestCode == ActivityHelper.INSTANCE.requestData()){
                Serializable serializable = data.getSerializableExtra(ActivityHelper.INSTANCE.dataParams());
                DataParams params = serializable instanceof DataParams ? (DataParams) serializable : null;
                DataParamType type = params != null ? params.getType() : null;
                if(type == null) return;

                if (type == DataParamType.POST_SETTING){
                    Boolean enableComment = params.getAreCommentsEnabled();
                    Boolean enablePushNotification = params.getNotifyAudienceUsingPush();
                    Boolean enableEmailNotification = params.getNotifyAudienceUsingEmail();

                    // Each setting is boxed and may be null, so null is treated as off.
                    _model.entity.areCommentsEnabled = enableComment != null && enableComment;
                    _model.entity.notifyAudienceUsingPush = enablePushNotification != null && enablePushNotification;
                    _model.entity.notifyAudienceUsingEmail = enableEmailNotification != null && enableEmailNotification;

                    _mainView.setHasChanged(true);
                }else if(type == DataParamType.CHANNEL_FILE){
                    // Channel files are mapped field by field into SelectFileInfo, with the
                    // extension derived from the file name, so they use the same attachment path
                    // as picked files.
                    ArrayList<ChannelFileItem> fileItems = params.getChannelFiles();
                    if(!CollectionHelper.isEmpty(fileItems)){
                        List<SelectFileInfo> infoList = new ArrayList<>();
                        for (ChannelFileItem fileItem:fileItems) {
                            SelectFileInfo info = new SelectFileInfo();
                            info.extension = ShareHelper.INSTANCE.getFileExtension(fileItem.getName());
                            info.sizeInBytes = (long) fileItem.getSizeInBytes();
                            info.resourceId = fileItem.getResourceId();
                            info.type = fileItem.getResourceType();
                            info.name = fileItem.getName();
                            infoList.add(info);
                        }
                        // The model is updated before the views because _addAttachmentViews only
                        // inflates rows for attachments beyond the current child count.
                        _model.addAttachments(infoList);
                        _addAttachmentViews();
                    }
                }
            }else if(requestCode == REQUEST_POSTING_TO){
                // Marks the posting as changed so the next group emission reapplies that channel's
                // post settings.
                _hasPostingChanged = true;
                _groupId = data.getStringExtra(ActivityHelper.INSTANCE.channelId());

                Serializable serializable = data.getSerializableExtra(ActivityHelper.INSTANCE.postingTo());
                // The company feed id is stored as a null group id; any other id becomes the
                // post's group.
                _model.entity.groupId = !GroupHelper.isCompanyFeed(_groupId) ? _groupId : null;

                // When the picker also returns an audience map, _updatePolicy runs and clears the
                // group id again, so the post goes to the company feed with that audience.
                if(serializable instanceof HashMap){
                    HashMap<PostingType, ArrayList<String>> postingTo = (HashMap<PostingType, ArrayList<String>>) serializable;
                    if(postingTo != null){
                        _updatePolicy(postingTo);
                    }
                }
                _mainView.setHasChanged(true);
            }
        });
    }
    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.create_status_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar = toolbar);
        // Defaults to true, so the audience row stays clickable unless a caller disables it.
        _changePosting = getIntent().getBooleanExtra(CHANGE_POSTING, true);
        Serializable postingTo = getIntent().getSerializableExtra(POSTING);
        ApiSocialItem editingPost = (ApiSocialItem) getIntent().getSerializableExtra(EDITING_POST);

        // An editing post switches the screen to edit mode; its content is copied into both the
        // entity and originalContent so the form starts with matching values.
        if(editingPost != null){
            _model = new StatusUIModel(editingPost,this, getResources().getColor(R.color.highlight_text_color));
            _model.entity.content = editingPost.content;
            _model.originalContent = editingPost.content;
            _isEdit = true;
        }else {
            // A new post gets a fresh social item authored by the signed-in user, with empty
            // current and original content.
            _model = new StatusUIModel(SocialItemHelper.createSocialItem(), this, getResources().getColor(R.color.highlight_text_color));
            _model.entity.authorId = AuthenticationStore.getUserId();
            _model.entity.content = "";
            _model.originalContent = "";
        }

        _model.peopleMap = peopleMap;
        _model.buildSuffixText(_model.peopleMap);
        // The literal key here must match the one written by both startActivity overloads.
        _groupId = getIntent().getStringExtra("$groupId");

        _model.entity.groupId = _groupId;
        _isCompanyChannel = getIntent().getBooleanExtra(COMPANY_FEED, false);
        // For a company channel or the company feed id, the group id is cleared so the audience
        // comes from the policy instead of a channel.
        if(_isCompanyChannel || GroupHelper.isCompanyFeed(_groupId)) _model.entity.groupId = null;

        _model.setCheckPeopleAction(this::_showUserNotPart);
        // originalCreatePost keeps the starting value next to isCreatePost; the first
        // startActivity overload never writes this extra, so it is true there.
        _model.isCreatePost = getIntent().getBooleanExtra(IS_CREATE_POST, true);
        _model.originalCreatePost = _model.isCreatePost;

        // Set after both branches, so an edited post is also saved as an availability status post
        // whatever its earlier type.
        _model.entity.contentType = ContentType.AvailabilityStatusPost;

        CalendarLeaveEvent calendarLeaveEvent = (CalendarLeaveEvent) getIntent().getSerializableExtra(EDITING_LEAVE_MODEL);
        // Without a passed event, a new event uses the user's current leave status when
        // SocialItemUIHelper.isLeaveStatus accepts it, otherwise OutOfOffice; originalEvent is
        // built by a separate expression (cloneEvent or a second constructor call), not by reusing
        // the editingEvent reference.
        _model.editingEvent = calendarLeaveEvent != null ? calendarLeaveEvent : new CalendarLeaveEvent(AuthenticationStore.getUser() != null && SocialItemUIHelper.isLeaveStatus(AuthenticationStore.getUser().leaveStatus)
                ? AuthenticationStore.getUser().leaveStatus : LeaveStatusType.OutOfOffice);
        _model.originalEvent= calendarLeaveEvent != null
                ? calendarLeaveEvent.cloneEvent()
                : new CalendarLeaveEvent(AuthenticationStore.getUser() != null && SocialItemUIHelper.isLeaveStatus(AuthenticationStore.getUser().leaveStatus)
                ? AuthenticationStore.getUser().leaveStatus
                : LeaveStatusType.OutOfOffice);

        View rootView = findViewById(R.id.rootLayout);

        _postingToView = findViewById(R.id.postingToView);
        _imgPostingTo = findViewById(R.id.imgPostingTo);
        _txtPostingTo = findViewById(R.id.txtPostingTo);
        _attachmentView = findViewById(R.id.attachmentView);
        // The main view and the attachment view share the same model object, so changes made in
        // one are seen by the other.
        _mainView =  new CreateStatusMainView(rootView, _model, _postingToView);
        // Every search keystroke is pushed into _searchSource; debouncing happens in
        // setupSubscribers.
        _mainView.setSearchAction(_searchSource::onNext);

        _attachmentDataView = new AttachmentDataView(rootView,_model, this);
        // Shown on cancel only when the model reports unsaved changes.
        _discardChangeDlg = UIHelper.getFormDirtyDlg1(this, R.style.AlertDialogTheme);

        //region manage attachment
        _attachmentDataView.setSelectedLink(()-> _mainView.getTextView().getTextLinkModel());
        _attachmentDataView.setLinkAction(textLinkModel -> _mainView.getTextView().insertLink(textLinkModel));
        // The current entity flags plus the enable flags from the last group evaluation are sent
        // to FeedSettingActivity; its answer comes back through the POST_SETTING branch of the
        // result handler.
        _attachmentDataView.setSettingAction(()->{
            //region show setting view
            DataParams params = new DataParams(DataParamType.POST_SETTING);
            boolean isMandatoryRead = _model.entity.contentType == ContentType.MandatoryReadPost;
            params.setNotifyAudienceUsingEmail(_model.entity.notifyAudienceUsingEmail);
            params.setNotifyAudienceUsingPush(_model.entity.notifyAudienceUsingPush);
            params.setAreCommentsEnabled(_model.entity.areCommentsEnabled);
            params.setNotifyAudienceEnabled(_isNotifyAudienceEnabled);

            params.setCommentingEnabled(_isCommentingEnabled);
            params.setMandatoryReadPost(isMandatoryRead);
            FeedSettingActivity.Companion.startActivityForResult(this, params);
            //endregion
        });
        // Returns true when it handles the tap itself: the feeling feature is off but the post
        // already has a feeling, so a bottom sheet offers removal; otherwise it returns false.
        _attachmentDataView.setFeelingAction(()->{
            if(!_isFeelingEnabled && _model.hasFeeling()){
                BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.WmBottomSheetDialogTheme);
                dialog.setContentView(R.layout.dialog_bottom_confirm);

                dialog.findViewById(R.id.deleteView).setOnClickListener(v -> {
                    TempPeopleStore tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
                    // The feeling is removed only if a TempPeopleStore exists, and the sheet
                    // closes either way.
                    if(tempPeopleStore != null){
                        _attachmentDataView.showFeeling(false);
                        _model.setFeeling(null, tempPeopleStore.getPeopleMap());
                    }
                    dialog.dismiss();
                });
                dialog.findViewById(R.id.txtCancel).setOnClickListener(v -> {
                    dialog.dismiss();
                });
                dialog.show();

                return true;
            }
            return false;
        });
        _attachmentDataView.visible(true);
        // A picked batch is added only when every file passes the size check; a single oversized
        // file rejects the whole batch.
        _attachmentDataView.setAttachmentAction(attachmentInfos -> {
            if(_checkAttachFileSize(attachmentInfos)){
                _model.addAttachments(attachmentInfos);
                _addAttachmentViews();
            }
        });
        _postingToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored when audience changes are disabled or ShareHelper.validClick
                // rejects the tap.
                if(!_changePosting || !ShareHelper.INSTANCE.validClick()) return;

                FeedParams feedParams = new FeedParams();
                feedParams.setChannelId(_groupId);

                // The everyone flag and the selected audience are sent only for the company feed;
                // the map is copied into a new HashMap so the picker gets a snapshot, not the live
                // _selectedItems.
                if(GroupHelper.isCompanyFeed(_groupId)){
                    feedParams.setHasEveryone(_model.hasEveryone);
                }
                feedParams.setHasRestriction(_model.hasPolicy);
                feedParams.setContentType(_model.entity.contentType);
                if(GroupHelper.isCompanyFeed(_groupId)){
                    feedParams.setPosting( new HashMap<>(_selectedItems));
                }
                // A company channel opens the audience picker, while any other channel opens the
                // channel selector; both return through REQUEST_POSTING_TO.
                if (_isCompanyChannel){
                    PostingToActivity.Companion.startActivityForResult(
                            CreateStatusActivity.this,
                            feedParams, true,
                            false, REQUEST_POSTING_TO);
                } else {
                    SelectChannelActivity.Companion.startActivityForResult(CreateStatusActivity.this, feedParams, true, REQUEST_POSTING_TO);
                }
            };
        });
        //region manage mention
        _mainView.getStatusText().setInsertMentionAction(new Action1<People>() {
            @Override
            public void call(People people) {
                // Adding or removing a mention changes the model's count of users outside the
                // audience, so _showUserNotPart is checked after each change.
                _model.addMentionPeople(people);
                _showUserNotPart();
            }
        });
        _mainView.getStatusText().setDeleteMentionAction(new Action1<String>() {
            @Override
            public void call(String s) {
                _model.removeMentionPeople(s);
                _showUserNotPart();
            }
        });
        //endregion
        if(postingTo instanceof HashMap && _model.entity.groupId == null){
            HashMap<PostingType, ArrayList<String>> postingMap = (HashMap<PostingType, ArrayList<String>>) postingTo;
            if(postingMap != null){
                _updatePolicy(postingMap);
            }
        }else if(editingPost != null && editingPost.groupId == null){
            _updatePolicy(SocialUIHelper.getPostPrivacy(editingPost.privacies));
        }else if(_isCompanyChannel && _groupId != null){
            _updatePolicy(new HashMap<>());
        }else {
            _updatePostingTo(false, false, false, null);
        }
    }
    //endregion

    private final PublishSubject<String> _searchSource = PublishSubject.create();
    /**
     * The current audience selection; _updatePolicy replaces it, a regular channel emission clears
     * it, and the picker gets a copy of it.
     */
    private final Map<PostingType, ArrayList<String>> _selectedItems = new HashMap<>();
    /**
     * A BehaviorSubject replays the latest channel list, so the combineLatest subscriber gets it
     * even if it subscribes after the resume hook has pushed a list.
     */
    private final BehaviorSubject<List<GroupUIModel>> _groupSource = BehaviorSubject.create();

    @Override
    protected SubscriptionInfo[] setupSubscribers(){
        return new SubscriptionInfo[]{
                _mainView, _attachmentDataView,
                new SubscriptionInfo<String>(){
                    @Override
                    protected Observable createDataSource() {
                        // Waits 300 ms after the last keystroke and drops repeats; typing "a" then
                        // "ab" within 300 ms emits only "ab".
                        return _searchSource.asObservable()
                                .debounce(300, TimeUnit.MILLISECONDS)
                                .distinctUntilChanged();
                    }

                    @Override
                    protected void onDataChanging(String searchText) {
                        _mainView.searchTextChanged(searchText);
                    }
                },
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return StoreFactory.get(NotificationStore.class).networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean isOnline) {
                        // Every offline emission shows the offline message again; Anvil.render
                        // then redraws the bound views with the new isOnline value.
                        _model.isOnline = isOnline;
                        if(!isOnline){
                            NetworkMessageHelper.showOfflineMessage();
                        }

                        Anvil.render();
                    }
                },
                new DataView<ExtraSettingModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        // Requests a settings sync, and the extra-settings stream below then
                        // delivers the result.
                        return new GetSettingsAction();
                    }

                    @Override
                    protected Observable<ExtraSettingModel> createDataSource() {
                        return SettingStore.instance.obsExtraSetting;
                    }

                    @Override
                    protected void onDataChanging(ExtraSettingModel extraSettingModel) {
                        // GIFs are shown only when every link in the chain is non-null and the
                        // administrator flag is set.
                        boolean showGIF = extraSettingModel != null && extraSettingModel.tenant != null && extraSettingModel.tenant.administratorSettings != null && extraSettingModel.tenant.administratorSettings.isGiphyEnabled;
                        _attachmentDataView.showGif(showGIF);
                        _isFeelingEnabled = SettingHelper.INSTANCE.isFeelingEnabled();

                        // The feeling button stays visible when the feature is off but the post
                        // already has a feeling, so it can still be removed through the feeling
                        // action.
                        _attachmentDataView.showFeeling(_isFeelingEnabled || _model.hasFeeling());
                    }
                },

                new SubscriptionInfo<Map<String, People>>() {
                    @Override
                    protected Observable<Map<String, People>> createDataSource() {
                        return PeopleHelper.obsOrgPeople();
                    }

                    @Override
                    protected void onDataChanging(Map<String, People> people) {
                        // The organisation's people are handed to the model as candidates for
                        // mention tagging.
                        _model.setTagPeople(people);
                    }
                },
                new SubscriptionInfo<CreateStatusMainView.Event>() {
                    @Override
                    protected Observable<CreateStatusMainView.Event> createDataSource() {
                        return _mainView.obsEvents();
                    }

                    @Override
                    protected void onDataChanging(CreateStatusMainView.Event event) {
                        // Cancel asks for confirmation only when the model reports changes;
                        // Completed closes at once.
                        if(event == CreateStatusMainView.Event.CancelClick){
                            if(_model.isDirty()) {
                                _discardChangeDlg.show();
                            }else{
                                finish();
                            }
                        }else if(event == CreateStatusMainView.Event.Completed){
                            finish();
                        }
                    }
                },
                new SubscriptionInfo<Pair<GroupUIModel, Triple<List<RestrictModel>, GroupSetting, MemberType>>>(){
                    @Override
                    protected Observable<Pair<GroupUIModel, Triple<List<RestrictModel>, GroupSetting, MemberType>>> createDataSource() {
                        Observable<List<RestrictModel>> obsRestriction = AuthenticationStore.instance.restriction;
                        if(obsRestriction == null) return null;

                        // combineLatest emits only after both the channel list and the
                        // restrictions have emitted, then on every later change; _groupId is read
                        // at emission time, so a newly picked channel is matched on the next
                        // emission.
                        return Observable.combineLatest(_groupSource.asObservable(), obsRestriction, (groups, restrictModels) -> {
                            GroupUIModel groupUIModel = null;
                            MemberType memberType = null;
                            GroupSetting setting = null;

                            if (groups != null) {
                                for (GroupUIModel model : groups) {
                                    if (StringHelper.equals(_groupId, model.group.id)) {
                                        groupUIModel = model;
                                        memberType = model.group.localMemberType;
                                        setting = model.group.settings;
                                        break;
                                    }
                                }
                            }

                            return new Pair<>(groupUIModel, new Triple<>(restrictModels, setting, memberType));
                        });
                    }

                    @Override
                    protected void onDataChanging(Pair<GroupUIModel, Triple<List<RestrictModel>, GroupSetting, MemberType>> result) {
                        // When no channel id equals _groupId, nothing is updated, so the label and
                        // policy set earlier stay as they are.
                        if(result.first == null) return;

                        final boolean isCompanyFeed = GroupHelper.isCompanyFeed(_groupId);
                        _groupName = result.first.group != null ? result.first.group.name : null;
                        // Whether the matched channel accepts this post's content type, given its
                        // post restriction and whether it is the company feed.
                        final boolean validChannel =  ChannelHelper.INSTANCE.validChannelWithPostType(
                                GroupHelper.isCompanyFeed(result.first.group.id),
                                result.first.group.localPostRestriction,
                                false,
                                _model.entity.contentType);
                        GroupSetting groupSetting = result.second != null ? result.second.getSecond() : null;
                        // The returned pair holds (comments enabled, notify enabled); a null pair
                        // disables both options in the settings screen.
                        Pair<Boolean, Boolean> isEnableCommentPostSetting = SocialItemHelper.updatePostSetting(_model, _hasPostingChanged, _isEdit, groupSetting, result.second.getThird());
                        _isNotifyAudienceEnabled = isEnableCommentPostSetting != null ? isEnableCommentPostSetting.second : false;
                        _isCommentingEnabled = isEnableCommentPostSetting != null ? isEnableCommentPostSetting.first : false;
                        // Stays true while the matched group has no settings, so settings are
                        // applied once a group with settings arrives.
                        _hasPostingChanged = groupSetting == null;

                        // For the company feed, everyone is allowed only when the channel is
                        // valid, some restriction names the everyone entity, and no audience is
                        // selected; the label then uses the flags that the model ends up with
                        // after setPolicy.
                        if(isCompanyFeed){
                            final boolean isSelectPolicy = _selectedItems.isEmpty();
                            final boolean everyonePermission;
                            List<RestrictModel> restrictModels = result.second != null ? result.second.getFirst() : null;
                            final boolean isEmptyPolicy = CollectionHelper.isEmpty(restrictModels);
                            if(!isEmptyPolicy){
                                boolean hasEveryone = false;
                                // Stops at the first restriction that grants everyone; if none
                                // does, hasEveryone ends as false.
                                for (RestrictModel restrictModel : restrictModels) {
                                    hasEveryone = SocialUIHelper.isPostToEveryone(restrictModel.entityName);
                                    if (hasEveryone) break;
                                }
                                everyonePermission = hasEveryone;
                            }else {
                                everyonePermission = false;
                            }

                            _model.setPolicy(
                                    validChannel && everyonePermission && isSelectPolicy,
                                    validChannel && !isEmptyPolicy,
                                    _selectedItems);
                            _updatePostingTo(_model.hasEveryone,
                                    _model.hasPolicy && !isSelectPolicy
                                    , false,
                                    _groupName);
                            return;
                        }

                        // For a named regular channel, any company-feed audience is cleared and
                        // the label shows the channel name with the channel icon when the channel
                        // is valid; the member ids feed the not-part warning.
                        if (_groupName != null){
                            _selectedItems.clear();
                            _model.setPolicy(validChannel, _selectedItems);
                            _updatePostingTo(false, false,validChannel, _groupName);
                            _model.setMemberIds(GroupHelper.getMemberIds(result.first.group.memberList));
                        }
                    }
                },
                GroupHelper.getSubscriptionInfoByGroupId(_model.entity.groupId, group->{
                    _model.setGroupName(group == null ? "" : group.name);
                })
        };
    }

    private void _showUserNotPart() {
        // The warning is shown only when the count is exactly 1, then the model updates its count.
        if(_model.userNotPartCount == 1){
            SnackBarMessage.show(
                    getPopupView(),
                    getString(R.string.Users_that_are_not_part),
                    SnackBarMessage.MessageType.Warning);

            _model.updateUserNotPart();
        }
    }

    /**
     * Switches the post to a company-feed audience: it replaces the selection, clears the channel
     * name, member ids, not-part count and group id, and turns the policy on.
     */
    private void _updatePolicy(Map<PostingType, ArrayList<String>> postingTo) {
        _selectedItems.clear();
        _selectedItems.putAll(postingTo);
        _mainView.setPostingTo(_selectedItems);

        final boolean isSelectPolicy = _selectedItems.isEmpty();
        _groupName = null;
        _model.setMemberIds(null);
        _model.userNotPartCount = 0;
        _model.entity.groupId = null;
        _model.setPolicy(true, _selectedItems);

        // An empty map means everyone (world icon and company-feed text); a non-empty map shows
        // the same text with the people icon; both at full opacity.
        _updatePostingTo(isSelectPolicy, true, false, null);
    }

    /**
     * Sets the text, opacity and icon of the audience row from the three flags.
     */
    private void _updatePostingTo(
            boolean hasEveryOne,
            boolean hasRestriction,
            boolean isValidChannel,
            String groupName){
        int primaryColor = getResources().getColor(R.color.darkText);
        // For example, (false, false, true, "Design") gives the text "Design", the channel icon
        // and full opacity, while all false with a null name gives the "required" text at 0.4
        // opacity with the people icon.
        String companyFeed = groupName != null ? groupName : getString(R.string.company_feed);
        _txtPostingTo.setAlpha(hasEveryOne || hasRestriction || isValidChannel ? 1f : 0.4f);
        _txtPostingTo.setText(hasEveryOne
                || hasRestriction ? companyFeed
                : (isValidChannel ? groupName : getString(R.string.required)));
        _imgPostingTo.setTransformColor(primaryColor);
        _imgPostingTo.setImageResource(hasEveryOne
                ? R.drawable.ic_world : (isValidChannel ? R.drawable.ic_channel : R.drawable.ic_people));
    }

    private boolean _checkAttachFileSize(List<SelectFileInfo> selectFileInfoList){
        // An empty or null list passes; otherwise the loop stops at the first file that
        // ShareHelper.validFileSize rejects.
        if (CollectionHelper.isEmpty(selectFileInfoList)) return true;
        boolean isValid = true;
        for (SelectFileInfo fileInfo:selectFileInfoList) {
            isValid = ShareHelper.INSTANCE.validFileSize(fileInfo.sizeInBytes);
            if(!isValid){
                break;
            }
        }
        if(!isValid){
            // The limit text is formatted into the error message; the check itself is done by
            // ShareHelper.validFileSize.
            SnackBarMessage.showError(
                    String.format(getString(R.string.Upload_failed_Please_upload_documents), "100MB"));
        }

        return isValid;
    }
    private void _addAttachmentViews() {
        List<SelectFileInfo> selectFileInfoList = _model.getAttachments();
        if(!CollectionHelper.isEmpty(selectFileInfoList)){

            // Starts at the current child count so existing rows are kept; with 2 rows and 4
            // attachments, only indices 2 and 3 are inflated, which assumes rows and model entries
            // stay in the same order.
            for (int i = _attachmentView.getChildCount(); i < selectFileInfoList.size(); i++){
                SelectFileInfo fileInfo = selectFileInfoList.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.view_attach_file_item, _attachmentView, false);
                AttachFileHolder holder = new AttachFileHolder(view);
                holder.setDeleteAction(_deleteAttachment);
                _attachmentView.addView(view);

                holder.bindData(fileInfo);
            }
            // Highlight and the disabled state are recomputed only when the list is non-empty;
            // deletions recompute them in _deleteAttachment.
            _attachmentDataView.highlightAttachment(_model.hasAttachments());
            _attachmentDataView.disableAttachment(_model.validAttachmentSize());
        }
    }

    /**
     * Starts a new post for a group or company channel with an optional preset audience; without
     * the editing extras it creates a post and builds a default leave event.
     */
    public static void startActivity(
            Context context,
            String groupId,
            boolean isCompany,
            boolean changePosting,
            HashMap<PostingType, ArrayList<String>> postingTo) {
        Intent intent = new Intent(context, CreateStatusActivity.class);
        intent.putExtra("$groupId", groupId);
        intent.putExtra(CHANGE_POSTING, changePosting);
        intent.putExtra(COMPANY_FEED, isCompany);
        intent.putExtra(POSTING, postingTo);
        context.startActivity(intent);
    }

    /**
     * Starts with an optional post to edit and a leave event; it never writes the company flag or
     * a preset audience, so those keep their defaults.
     */
    public static void startActivity(
            Context context,
            String groupId,
            ApiSocialItem editingPost,
            boolean isCreatePost,
            boolean changePosting,
            CalendarLeaveEvent editingEvent) {
        Intent intent = new Intent(context, CreateStatusActivity.class);
        intent.putExtra("$groupId", groupId);
        intent.putExtra(EDITING_LEAVE_MODEL, editingEvent);
        intent.putExtra(CHANGE_POSTING, changePosting);
        intent.putExtra(IS_CREATE_POST, isCreatePost);
        intent.putExtra(EDITING_POST, editingPost);
        context.startActivity(intent);
    }
}
