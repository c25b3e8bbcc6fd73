/*
 * Runs the screen that creates a new group or edits one passed in through the intent, with edit
 * mode chosen by whether the group has an id. Name, description, colour, header images and the
 * join switch feed one validity check that enables the create button. Name uniqueness is checked
 * in steps: the name watcher sets _isCheckingName and starts CheckGroupAction, and the GroupStore
 * obsGroupExit subscription later clears or keeps that flag. On create, the inputs are copied into
 * the shared _group, UpdateGroupImageAction is started, and the screen waits for that action's
 * first lifecycle event to decide whether to close or show an error.
 */
package drataren.workmates.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.eventStore.EventType;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.action.CheckGroupAction;
import drataren.workmates.group.action.UpdateGroupImageAction;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.CheckGroupModel;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.GroupColor;
import drataren.workmates.group.model.GroupMember;
import drataren.workmates.group.model.constants.MemberType;
import drataren.workmates.group.store.GroupStore;
import drataren.workmates.shared.model.CameraActionResult;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ConfirmDialog;
import drataren.workmates.shared.utilities.CameraHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func1;

public class CreateGroupActivity extends ProcessActivity
{
    /**
     * Passing a Group with a non-empty id opens the screen in edit mode; a null source lands in
     * onCreateContentView as a missing extra, which yields a fresh Group.
     */
    public static void startActivity(Context context, Group source)
    {
        Intent intent = new Intent(context, CreateGroupActivity.class);
        intent.putExtra(GROUP_PARAM, source);
        context.startActivity(intent);
    }

    private TextView _txtCancel;
    private TextView _txtCreate;
    private TextView _txtTitle;
    private TextView _txtError;
    private TextView _txtNameCounter;
    private TextView _txtDescCounter;
    private ImageView _imgNameValid;
    private ProgressBar _progressNameValid;
    private TextView _txtAddMember;
    private EditText _edtGroupName;
    private EditText _edtGroupDesc;
    private GroupColorView _groupColorView;
    private GroupHeaderImageView _headerImageView;
    private Switch _joinSwitch;
    private ViewGroup _joinGroupView;
    /**
     * Intent extra key shared by startActivity, which writes the source group, and
     * onCreateContentView, which reads it back.
     */
    private static final String GROUP_PARAM = "$group";
    /**
     * Subscription for the single save-result event; it is kept so onDestroy can cancel it before
     * its callback hides progress or finishes the activity.
     */
    private Subscription _createSubscription;

    /**
     * True while a name check is pending, and also after a check reports the name as taken;
     * _isValidGroup keeps create disabled in both cases.
     */
    private boolean _isCheckingName;
    /**
     * Group being created or edited; the colour listener and the create click write into it
     * directly, so it holds the latest choices.
     */
    private Group _group;
    /**
     * Name the group had when the screen opened; typing exactly this name again skips the server
     * check.
     */
    private String _groupName;

    /**
     * Both limits feed _isValidGroup and the counters; the counters show the remaining count,
     * which goes negative past the limit.
     */
    private final int MAX_NAME_LENGTH = 40;
    private final int MAX_DESC_LENGTH = 500;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.create_group_activity);

        // Any extra that is not a Group, including a missing extra, gives a new Group.
        Object object = getIntent().getSerializableExtra(GROUP_PARAM);
        if (object instanceof Group)
            _group = (Group)object;
        else
            _group = new Group();

        // setDefault runs on both the passed and the new group before the name is captured, so
        // _groupName sees whatever name it leaves.
        _group.setDefault();

        _groupName = _group.name;

        _txtTitle = findViewById(R.id.txtTitle);
        _txtError = findViewById(R.id.txt_error);
        _txtCancel = findViewById(R.id.txtCancel);
        _txtCreate = findViewById(R.id.txtCreate);
        _txtAddMember = findViewById(R.id.btn_add_members);
        _txtNameCounter = findViewById(R.id.txt_char_counter);
        _txtDescCounter = findViewById(R.id.txt_desc_counter);

        _edtGroupDesc = findViewById(R.id.txt_desc);
        _edtGroupName = findViewById(R.id.et_group_name);
        _groupColorView = findViewById(R.id.groupColorView);
        _joinSwitch = findViewById(R.id.swt_join);
        _joinGroupView = findViewById(R.id.joinGroupView);
        _imgNameValid = findViewById(R.id.img_name_validation);
        _progressNameValid = findViewById(R.id.prg_validation);
        _headerImageView = findViewById(R.id.headerImageView);
        _txtCancel.setOnClickListener(_onCancelClickListener);
        _txtCreate.setOnClickListener(_onCreateClickListener);
        _txtAddMember.setOnClickListener(_onAddMemberClickListener);
        // The watchers are attached before the edit-mode setText calls below, so filling the
        // fields fires them as if the user had typed.
        _edtGroupName.addTextChangedListener(_onGroupNameWatcherListener);
        _edtGroupDesc.addTextChangedListener(_onGroupDescWatcherListener);
        _groupColorView.setSelectedActionListener(_onSelectedColorListener);

        _headerImageView.setOnSubImageClickListener(_onSubImageListener);
        _headerImageView.setOnAddImageListener(_onAddHeaderImageListener);
        _headerImageView.setOnMainImageClickListener(_onMainImageListener);

        // A non-empty id means edit mode. Filling the name field fires the name watcher, but the
        // text equals _groupName, so no check starts and create is not blocked by it.
        if(!StringHelper.isEmpty(_group.id))
        {
            _joinGroupView.setVisibility(View.GONE);
            _txtTitle.setText(getString(R.string.edit_group_title));
            _txtCreate.setText(getString(R.string.save));
            // In edit mode the switch mirrors whether the current user is already in memberList;
            // the create click later adds or removes the user to match it.
            _joinSwitch.setChecked(GroupHelper.containInGroup(_group.memberList, AuthenticationStore.getUserId()));
            _edtGroupName.setText(_group.name);
            _edtGroupDesc.setText(_group.description);
            _headerImageView.showImagePreview(null, _group.header);
            _updateMemberText(_group.memberList != null ? _group.memberList.size() : 0);
        }
        else
            _joinSwitch.setChecked(true);
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle)
    {
        super.attachedLifeCycle(lifeCycle);

        // Crop screens return their drop point as a float array in the "$dropPoint" extra.
        // Cancelled results and request codes other than the two crop codes are ignored.
        lifeCycle.addOnActivityResult((requestCode, resultCode, intent) ->
        {
            if(resultCode != Activity.RESULT_OK)
                return;

            // 998: main header image crop, 999: sub image crop
            if(requestCode == 998 || requestCode == 999)
            {
                // The request code alone decides which image receives the new drop point.
                boolean isHeader = (requestCode == 998);
                float[] dropPointArr = intent.getFloatArrayExtra("$dropPoint");
                if(isHeader)
                    _headerImageView.updateMainImage(dropPointArr);
                else
                    _headerImageView.updateSubImage(dropPointArr);
            }
        });
        // Cancels a save that is still being waited on, so its callback cannot touch the UI after
        // destroy.
        lifeCycle.addOnDestroy(() -> 
        {
            if(_createSubscription != null && !_createSubscription.isUnsubscribed())
                _createSubscription.unsubscribe();
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        // Two store feeds: the name check result, and the colour list used by the colour picker.
        return new SubscriptionInfo[] {
                new SubscriptionInfo<CheckGroupModel>() {
                    @Override
                    protected Observable<CheckGroupModel> createDataSource() {
                        return StoreFactory.get(GroupStore.class).obsGroupExit;
                    }

                    @Override
                    protected void onDataChanging(CheckGroupModel checkGroupModel) {
                        if(checkGroupModel == null)
                            return;

                        // A failed check clears the flag and hides both the spinner and the icon,
                        // so a network failure does not keep create disabled.
                        if(checkGroupModel.isError)
                        {
                            _isCheckingName = false;
                            _showCheckGroup(false, false);
                            _enableCreate();
                            return;
                        }

                        // A result for a name other than the current field text is stale because
                        // the user kept typing. It is dropped, and the flag stays set until the
                        // matching result arrives.
                        if(!StringHelper.equals(checkGroupModel.groupName, _getGroupName()))
                            return;

                        if(!checkGroupModel.isExist)
                        {
                            _txtError.setText("");
                            _txtError.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            _txtError.setVisibility(View.VISIBLE);
                        }
                        // A taken name leaves _isCheckingName true, so it blocks create the same
                        // way a pending check does. A free name clears the flag. The icon shows a
                        // green check or a red cancel.
                        _isCheckingName = checkGroupModel.isExist;
                        _showValidGroup(!checkGroupModel.isExist);
                        _showCheckGroup(false, true);
                        _enableCreate();
                    }
                },
                new SubscriptionInfo<List<GroupColor>>() {
                    @Override
                    protected Observable<List<GroupColor>> createDataSource() {
                        // The store's set is copied into a list sorted by originalOrderFromAPI,
                        // ascending, so orders 3, 1, 2 come out as 1, 2, 3. An empty set gives an
                        // empty list.
                        return StoreFactory.get(GroupStore.class).obsGroupColors.map(new Func1<ImmutableSet<GroupColor>, List<GroupColor>>() {
                            @Override
                            public List<GroupColor> call(ImmutableSet<GroupColor> groupColors) {

                                if(CollectionHelper.isEmpty(groupColors))
                                    return new ArrayList<>();

                                List<GroupColor> list = groupColors.toList();
                                Collections.sort(list, new Comparator<GroupColor>() {
                                    @Override
                                    public int compare(GroupColor o1, GroupColor o2) {
                                        return o1.originalOrderFromAPI - o2.originalOrderFromAPI;
                                    }
                                });
                                return list;
                            }
                        });
                    }

                    @Override
                    protected void onDataChanging(List<GroupColor> groupColors) {
                        // The group's current colour id is passed along with the list, so the view
                        // receives the existing choice in edit mode.
                        _groupColorView.setColor(groupColors, _group.colorId);
                    }
                }
        };
    }

    @Override
    public void onBackPressedCallback()
    {
        // The prompt appears when the group or the input fields hold a name, description or
        // members, and otherwise the screen closes at once.
        if((_group != null && !StringHelper.isEmpty(_group.name)) ||
                !StringHelper.isEmpty(_group.description) ||
                !StringHelper.isEmpty(_getGroupName()) ||
                !StringHelper.isEmpty(_getGroupDesc()) ||
                !CollectionHelper.isEmpty(_group.memberList))
        {
            (new ConfirmDialog(this, R.drawable.attention, getString(R.string.You_have_unsaved_changes), getString(R.string.Discard)))
                    .showForResult().subscribe(confirm -> {
                        // Only a confirmed discard closes the screen; dismissing the dialog leaves
                        // the inputs as they were.
                        if(confirm)
                            finish();
            });
        }
        else
            finish();
    }

    /**
     * Called after every input change and every check result. The button's state comes only from
     * _isValidGroup, and when disabled it is shown grey at half opacity.
     */
    private void _enableCreate()
    {
        boolean enable = _isValidGroup();
        _txtCreate.setEnabled(enable);
        _txtCreate.setTextColor(enable ? getResources().getColor(R.color.colorPrimaryDark) : getResources().getColor(R.color.gray550));
        _txtCreate.setAlpha(enable ? 1.0f : 0.5f);
    }

    /**
     * Always returns a non-null string, empty when the field has no text, so callers can take its
     * length directly.
     */
    private String _getGroupName()
    {
        String name = _edtGroupName.getText() != null ? _edtGroupName.getText().toString() : "";
        return name != null ? name : "";
    }

    private String _getGroupDesc()
    {
        String desc = _edtGroupDesc.getText() != null ? _edtGroupDesc.getText().toString() : "";
        return desc != null ? desc : "";
    }

    /**
     * Create needs all of the following: no pending or taken-name check, a description of at most
     * 500 characters, a chosen colour, and a name of 1 to 40 characters. For example, a
     * 41-character name or an empty colour id fails the check.
     */
    private boolean _isValidGroup()
    {
        String groupName = _getGroupName();
        String groupDesc = _getGroupDesc();
        int nameLength = groupName.length();
        int descLength = groupDesc.length();


        return !_isCheckingName && descLength <= MAX_DESC_LENGTH && !StringHelper.isEmpty(_group.colorId) &&  nameLength > 0 && nameLength <= MAX_NAME_LENGTH;
    }

    /**
     * The label reads "add members" for new groups and "members" for existing ones, with the count
     * in parentheses unless it is zero; a count of 3 appends " (3)".
     */
    private void _updateMemberText(int count)
    {
        String memText = getString(StringHelper.isEmpty(_group.id) ? R.string.add_members : R.string.members);
        if(count != 0)
            memText = memText + " (" + count + ")";
        _txtAddMember.setText(memText);
    }

    private void _showValidGroup(boolean valid)
    {
        _imgNameValid.setImageResource(valid ? R.drawable.green_check_circle: R.drawable.red_check_cancel);
    }

    /**
     * checking controls the spinner and forceShow controls the result icon, so the watcher's call
     * with false hides the previous icon while typing.
     */
    private void _showCheckGroup(boolean checking, boolean forceShow)
    {
        _imgNameValid.setVisibility(forceShow ? View.VISIBLE : View.GONE);
        _progressNameValid.setVisibility(checking ? View.VISIBLE : View.GONE);
    }

    private void _updateCharCounter(TextView textView, int maxVal, int currentVal)
    {
        // Remaining characters; for example, a limit of 40 with 42 typed shows -2, coloured red
        // because it is below zero.
        int diffLength = maxVal - currentVal;
        textView.setText(String.valueOf(diffLength));
        textView.setTextColor(diffLength > -1 ? getResources().getColor(R.color.gray350) : getResources().getColor(R.color.red));
    }

    private View.OnClickListener _onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener _onCreateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validity is checked again at click time rather than relying only on the button's
            // enabled state.
            if(!_isValidGroup())
                return;

            // The inputs reach _group only here; until then the edits exist only in the fields.
            _group.name = _getGroupName();
            _group.description = _getGroupDesc();

            // The join switch decides the current user's membership. When on, a Member entry is
            // added only if the user is absent, so no duplicate is created. When off, the first
            // entry with the user's id is removed.
            if(_joinSwitch.isChecked())
            {
                if (!GroupHelper.containInGroup(_group.memberList, AuthenticationStore.getUserId())) {
                    GroupMember groupMember = new GroupMember();
                    groupMember.memberType = MemberType.Member;
                    groupMember.memberId = AuthenticationStore.getUserId();
                    _group.memberList.add(groupMember);
                }
            }
            else
            {
                if(_group.memberList != null) {
                    GroupMember removeItem = null;
                    for (GroupMember groupMember : _group.memberList) {
                        if (StringHelper.equals(groupMember.memberId, AuthenticationStore.getUserId())) {
                            removeItem = groupMember;
                            break;
                        }
                    }
                    _group.memberList.remove(removeItem);
                }
            }

            // The crop parameters from the header view are written into the group's header before
            // the action starts, so the action receives them together with the group.
            String imagePath = _headerImageView.getImagePath();
            _group.header.listResourceCropParametersCsv = _headerImageView.getSubDropCsv();
            _group.header.headerResourceCropParametersCsv = _headerImageView.getMainDropCsv();

                // Saving goes through UpdateGroupImageAction with the group and the picked image
                // path; its outcome is read from the action lifecycle stream below.
                new UpdateGroupImageAction(_group, imagePath).start();

            UIHelper.showWorkingProgress(CreateGroupActivity.this);
            // first keeps only the first event whose action is an UpdateGroupImageAction and then
            // ends the subscription. Events are observed on the main thread so the UI calls are
            // allowed. If the stream ends without a match, RxJava's first signals an error, which
            // reaches the error callback.
            _createSubscription = ActionEvent.actionLifecycle
                    .observeOn(AndroidSchedulers.mainThread())
                    .first(new Func1<ActionEvent, Boolean>() {
                        @Override
                        public Boolean call(ActionEvent event) {
                            return event.action instanceof UpdateGroupImageAction;
                        }
                    })
                    .subscribe(new Action1<ActionEvent>() {
                        @Override
                        public void call(ActionEvent event) {
                            UIHelper.hideProgress();

                            // COMPLETED closes the screen only when the action carries this same
                            // Group object (a reference comparison); a completion with another
                            // object leaves it open. Any other event type shows a generic error.
                            if(event.type == EventType.COMPLETED)
                            {
                                Group group = ((UpdateGroupImageAction)event.action).getGroup();
                                if(_group == group)
                                    finish();
                                return;
                            }

                            SnackBarMessage.showGenericError();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            UIHelper.hideProgress();
                            // An unknown-host failure hides the progress without a snackbar; every
                            // other failure also shows the generic error.
                            if(!(throwable instanceof UnknownHostException))
                                SnackBarMessage.showGenericError();
                        }
                    });

        }
    };

    private View.OnClickListener _onAddMemberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private GroupNameWatcher _onGroupNameWatcherListener = new GroupNameWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            String groupName = _getGroupName();
            int length = groupName.length();

            // An empty name, or the original name, needs no server check, so the flag and the
            // error text are cleared. Any other text marks a check as pending and disables create.
            // For example, changing "Team" to "Teams" disables create, and changing it back
            // re-enables it.
            if(length == 0 || StringHelper.equals(groupName, _groupName))
            {
                _isCheckingName = false;
                _txtError.setText("");
            }
            else
                _isCheckingName = true;
            _enableCreate();
            _showCheckGroup(_isCheckingName, false);
            _updateCharCounter(_txtNameCounter, MAX_NAME_LENGTH, length);
        }

        @Override
        public void onCheckResult(String groupName) {
            String inputName = _getGroupName();
            if(_isCheckingName)
                new CheckGroupAction(inputName, _group.id).start();
        }
    };

    private TextWatcher _onGroupDescWatcherListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only updates the counter and the button; the description needs no server check.
            String groupDesc = _getGroupDesc();
            int length = groupDesc.length();

            _updateCharCounter(_txtDescCounter, MAX_DESC_LENGTH, length);
            _enableCreate();
        }
    };

    private Action2<String, String> _onSelectedColorListener = new Action2<String, String>() {
        @Override
        public void call(String colorId, String colorHex) {
            // The colour id goes into the group at once, which can enable create because
            // _isValidGroup requires a colour. The status bar is tinted unless getColorHex returns
            // 0.
            _group.colorId = colorId;
            _enableCreate();

            int color = GroupHelper.getColorHex(colorHex);
            if(color != 0)
                UIHelper.updateStatusBarColor(getWindow(), color);
        }
    };

    private Action0 _onAddHeaderImageListener = new Action0() {
        @Override
        public void call() {
            // Only the first picked path is used; a null result or an empty path list sends null
            // to the preview.
            CameraHelper.showPhotoPicker(CreateGroupActivity.this).subscribe(new Action1<CameraActionResult>() {
                @Override
                public void call(CameraActionResult result) {
                    String path = result != null && !CollectionHelper.isEmpty(result.filePaths) ? result.filePaths.get(0) : null;
                    _headerImageView.showImagePreview(path, null);
                }
            });
        }
    };

    private Action0 _onSubImageListener = new Action0() {
        @Override
        public void call() {
            CameraHelper.showSmallPhotoPicker(CreateGroupActivity.this).subscribe(new Action1<CameraActionResult>() {
                @Override
                public void call(CameraActionResult cameraActionResult) {
                    // The small picker handles only Edit and Remove; any other action leaves the
                    // sub image unchanged.
                    if(cameraActionResult.action == CameraActionResult.CameraAction.Edit)
                        _headerImageView.editSubImage();
                    else if(cameraActionResult.action ==  CameraActionResult.CameraAction.Remove)
                        _headerImageView.clearSubImage();
                }
            });
        }
    };

    private Action0 _onMainImageListener = new Action0() {
        @Override
        public void call() {
            CameraHelper.showFullPhotoPicker(CreateGroupActivity.this).subscribe(new Action1<CameraActionResult>() {
                @Override
                public void call(CameraActionResult cameraActionResult) {
                    // Edit reopens the main image, Remove clears the preview, and any other action
                    // is treated as a new pick that shows its first path.
                    if(cameraActionResult.action == CameraActionResult.CameraAction.Edit)
                        _headerImageView.editMainImage();
                    else if(cameraActionResult.action ==  CameraActionResult.CameraAction.Remove)
                        _headerImageView.clearImagePreview();
                    else
                    {
                        String path = cameraActionResult != null && !CollectionHelper.isEmpty(cameraActionResult.filePaths) ? cameraActionResult.filePaths.get(0) : null;
                        _headerImageView.showImagePreview(path, null);
                    }
                }
            });
        }
    };
}
