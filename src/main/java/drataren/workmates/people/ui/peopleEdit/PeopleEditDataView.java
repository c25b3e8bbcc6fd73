/*
 * Backs a profile edit form, feeding one person's record into the fields and sending the edited
 * values back to the server. The constructor looks up every widget, hides the social media block
 * unless the tenant allows it, builds the unsaved-changes dialog and then calls _initEvent to wire
 * the avatar picker, the scroll-pinned indicator bar and the Save and Cancel buttons.
 * createDataSource merges three streams into a PeopleEditUIModel, and onDataChanging binds only
 * the first non-null one; after that, field edits write straight into _model.people through
 * OnTextFieldChanged. Callers outside must feed bindCoreHrPresent and bindSpotlight, and the form
 * stays blocked until two of these calls have arrived, while bindManager draws the employee and
 * manager cards and is re-run after each manager change. Save validates, then runs a picture
 * upload, a spotlight update and a profile update in that order, and closes the activity only when
 * the profile response parses.
 */
package drataren.workmates.people.ui.peopleEdit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.framework.function.IAction1;
import drataren.android.network.HttpResult;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.StringHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.employee.model.Employee;
import drataren.workmates.kotlin.employee.model.EmployeeDetail;
import drataren.workmates.kotlin.employee.store.EmployeeHelper;
import drataren.workmates.kotlin.org.model.Organization;
import drataren.workmates.kotlin.share.dialog.CameraDialog;
import drataren.workmates.kotlin.share.helper.SQLiteHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.CoreHrPresentAPIModel;
import drataren.workmates.people.models.FieldDetailModel;
import drataren.workmates.people.models.NewPeople;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleEditUIModel;
import drataren.workmates.people.models.SavePeople;
import drataren.workmates.people.models.SkillItem;
import drataren.workmates.people.models.UpdatePeople;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.form.DateField;
import drataren.workmates.shared.ui.form.PhoneNumberField;
import drataren.workmates.shared.ui.form.TextField;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.ui.scrolling.ObservableScrollView;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PeopleEditDataView extends DataView<PeopleEditUIModel> implements IndicatorBar.OnSelectionChangedListener, TextField.TextFieldChangedListener, ObservableScrollView.Callbacks{

    /**
     * Request code checked by the activity-result handler registered in the constructor; only a
     * RESULT_OK result carrying this code writes a new manager id into the model.
     */
    private int EDIT_MANAGER_REQUEST_CODE = 888;

    /**
     * Null until a picture is picked. It holds the picked file's path, or is reset to an empty
     * string when that file cannot be decoded, and Save uploads a picture only when
     * StringHelper.isEmpty reports this as non-empty.
     */
    private String _profileImgPath = null;
    private IndicatorBar _indBar;
    /**
     * Assigned once by onDataChanging and then edited in place by every field listener; later
     * emissions from the data source never replace it, so in-progress edits survive store updates.
     */
    private PeopleEditUIModel _model;
    private View _container;
    /**
     * Built in the constructor with _onKeep and _onDiscard as its two buttons; Cancel shows it
     * only when the model differs from its original copy.
     */
    private AlertDialog _dirtyCheckDlg;
    private String _employeeId;
    private ActivityBase _activity;

    private View _editTeamView;

    private RoundImageView _imgEmployeePic;
    private TextView _txtEmployeeName;
    private TextView _txtEmployeePosition;

    private RoundImageView _imgManagerPic;
    private TextView _txtManagerName;
    private TextView _txtManagerPosition;
    private TextView _txtAddManager;
    private ImageView _imgRemoveManager;

    private View _viewManagerWrapper;

    private TextField _txtFirstName;
    private TextField _txtLastName;
    private TextField _txtPosition;
    private TextField _txtLocation;
    private TextField _txtDepartment;
    private TextField _txtWhatYouDoHere;
    private TextField _txtHiddenTalent;
    private TextField _txtDoingBefore;
    private TextField _txtAnotherJob;
    private TextField _txtFavoriteMovie;
    private TextField _txtAnimal;
    private TextField _txtWishToDo;
    private DateField _txtStartDate;

    private PhoneNumberField _txtMobile;
    private PhoneNumberField _txtWorkPhone;
    private TextField _txtPersonalEmail;
    private TextField _txtEmail;
    private TextField _txtSkype;
    private TextField _txtHangout;
    private TextField _txtViva;
    private TextField _txtFacebook;
    private TextField _txtLinkedin;
    private TextField _txtInstagram;
    private TextField _txtTwitter;
    private DateField _dateOfBirth;

    private TextField _txtAboutMe;
    private TextField _txtFunThing;
    private TextField _txtResponsibilities;
    private ObservableScrollView _mainScrollView;
    private View _viewBackDrop;
    private View _viewSpotlight;
    private LoadingIndicator _indLoading;

    /**
     * Counts the calls to bindCoreHrPresent and bindSpotlight; onSyncComplete treats a count above
     * one as the signal that the form is ready.
     */
    private int _syncCount = 0;

    public PeopleEditDataView(ActivityBase activity, View container, String employeeId){
        _activity = activity;
        _container = container;
        _employeeId = employeeId;

        // The loading indicator is shown straight away and is hidden only by onSyncComplete, after
        // two sync calls.
        _indLoading = (LoadingIndicator)findViewById(container, R.id.indLoading);
        _indLoading.showIndicator();

        _viewBackDrop = findViewById(container, R.id.viewBackDrop);
        // Returning true consumes every touch, so the form behind this backdrop cannot be used
        // until onSyncComplete hides it.
        _viewBackDrop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // These three fields are declared beside _initEvent but must be assigned here, because
        // _initEvent runs at the end of this constructor and attaches listeners to them.
        _imgView = (RoundImageView)findViewById(container, R.id.viewAvatar);
        _btnSave = (TextView)findViewById(container, R.id.btnSave);
        _btnCancel = findViewById(container, R.id.btnCancel);

        _mainScrollView = (ObservableScrollView) findViewById(container, R.id.mainScrollView);
        _viewSpotlight = findViewById(container, R.id.viewSpotlight);

        _txtFirstName = (TextField)findViewById(container, R.id.txtFirstName);
        _txtLastName = (TextField)findViewById(container, R.id.txtLastName);
        _txtPersonalEmail = (TextField)findViewById(container, R.id.txtPersonalEmail);
        _txtPosition = (TextField)findViewById(container, R.id.txtPosition);
        _txtLocation = (TextField)findViewById(container, R.id.txtLocation);
        _txtDepartment = (TextField)findViewById(container, R.id.txtDepartment);
        _txtStartDate = (DateField)findViewById(container, R.id.txtStartDate);

        _txtWhatYouDoHere = (TextField)findViewById(container, R.id.txtWhatYouDoHere);
        _txtHiddenTalent = (TextField)findViewById(container, R.id.txtHiddenTalent);
        _txtDoingBefore = (TextField)findViewById(container, R.id.txtDoingBefore);
        _txtAnotherJob = (TextField)findViewById(container, R.id.txtAnotherJob);
        _txtFavoriteMovie = (TextField)findViewById(container, R.id.txtFavoriteMovie);
        _txtAnimal = (TextField)findViewById(container, R.id.txtAnimal);
        _txtWishToDo = (TextField)findViewById(container, R.id.txtWishTodo);

        _editTeamView = findViewById(container, R.id.editTeamView);
        _imgEmployeePic = (RoundImageView) findViewById(container, R.id.imgEmployeePic);
        _txtEmployeeName = (TextView) findViewById(container, R.id.txtEmployeeName);
        _txtEmployeePosition = (TextView) findViewById(container, R.id.txtEmployeePosition);
        _imgManagerPic = (RoundImageView) findViewById(container, R.id.imgManagerPic);
        _txtManagerName = (TextView) findViewById(container, R.id.txtManagerName);
        _txtManagerPosition = (TextView) findViewById(container, R.id.txtManagerPosition);
        _txtAddManager = (TextView) findViewById(container, R.id.txtAddManager);
        _imgRemoveManager = (ImageView) findViewById(container, R.id.imgRemoveManager);
        _viewManagerWrapper = findViewById(container, R.id.viewManagerWrapper);


        _txtEmail = (TextField)findViewById(container, R.id.txtEmail);
        _txtSkype = (TextField)findViewById(container, R.id.txtSkype);
        _dateOfBirth = (DateField)findViewById(container, R.id.txtDob);
        _txtMobile = (PhoneNumberField)findViewById(container, R.id.txtMobile);
        _txtWorkPhone = (PhoneNumberField)findViewById(container, R.id.txtWorkPhone);
        _txtHangout = (TextField)findViewById(container, R.id.txtGoogleHangouts);
        _txtViva = (TextField)findViewById(container, R.id.txtViva);
        _txtFacebook = (TextField)findViewById(container, R.id.txtFacebook);
        _txtLinkedin = (TextField)findViewById(container, R.id.txtLinkedin);
        _txtInstagram = (TextField)findViewById(container, R.id.txtInstagram);
        _txtTwitter = (TextField)findViewById(container, R.id.txtTwitter);

        _txtAboutMe = (TextField)findViewById(container, R.id.txtAboutMe);
        _txtFunThing = (TextField)findViewById(container, R.id.txtFunThing);
        _txtResponsibilities = (TextField)findViewById(container, R.id.txtResponsibilities);

        SettingsModel settingsModel = SettingStore.instance.getSettingsModel();
        View viewSocialMedia = findViewById(container, R.id.socialMediaView);
        // All three conditions must hold, so a missing settings model or tenant hides the social
        // media block just as a disabled flag does.
        boolean hasSocialMediaPermission = settingsModel != null && settingsModel.tenant != null && settingsModel.tenant.areSocialNetworksEnabled;
        UIHelper.setVisibility(viewSocialMedia, hasSocialMediaPermission);

        // The listener fields passed here are field initializers, so they already exist when the
        // constructor body runs.
        _dirtyCheckDlg = UIHelper.getFormDirtyDlg(container.getContext(), R.style.AlertDialogTheme, _onKeep, _onDiscard);

        // Stores only the returned manager id and does not redraw the manager card; it
        // dereferences _model, which stays null until the first model has been bound.
        _activity.lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK && requestCode == EDIT_MANAGER_REQUEST_CODE) {
                _model.people.managerId = data.getStringExtra("manager");
            }
        });
        // Must come after all the lookups above, since it attaches listeners to _btnSave,
        // _btnCancel, _mainScrollView and the avatar view.
        _initEvent();
    }

    @Override
    protected Observable<PeopleEditUIModel> createDataSource() {
        TempPeopleStore peopleStore = StoreFactory.get(TempPeopleStore.class);
        // With no TempPeopleStore registered, no data source is built at all.
        if(peopleStore == null){
            return null;
        }
        return Observable.combineLatest(
                PeopleHelper.obsOrgPeople(), peopleStore.obsCurrentPeople, peopleStore.obsOrganization,
                (peopleMap, people, org) -> {
                    People currentPeople = PeopleHelper.getCurrentPeople(peopleMap, people, _employeeId);
                    if (currentPeople != null) {
                        // load detail people
                        EmployeeDetail detailPeople = SQLiteHelper.INSTANCE.loadEmployeeDetail(_employeeId);

                        PeopleEditUIModel model = new PeopleEditUIModel(people);
                        if (detailPeople != null) {
                            model.detail = detailPeople;
                            // The title comes from the organization's positions keyed by the
                            // detail's position id; a null organization or a missing key leaves
                            // positionName null, replacing any earlier value.
                            Organization position = org == null ? null : org.positions.get(detailPeople.getPositionId());
                            model.people.positionName = position != null ? position.getTitle() : null;
                            model.updateSocialNetwork(detailPeople.getFacebookUrl(), detailPeople.getInstagramUrl());

                        }
                        return model;
                    }
                    // A null model is passed on when the employee cannot be resolved, and
                    // onDataChanging ignores it.
                    return null;
                });
    }

    /**
     * Called once, with the bound person, at the end of _bindData; it is skipped if setDataAction
     * has not been called before the first model arrives.
     */
    private IAction1<People> _dataAction;

    @Override
    protected void onDataChanging(PeopleEditUIModel model) {
        if (model != null && _model == null) {
            _model = model;
            _bindData();
        }
    }

    @Override
    protected ActionBase onSyncData() {
        return null;
    }
    private RoundImageView _imgView;
    private TextView _btnSave;
    private View _btnCancel;
    /**
     * Wires the avatar picker, the indicator bar, scroll tracking and both buttons; it relies on
     * the fields the constructor assigned before calling it.
     */
    private void _initEvent(){

        findViewById(_container, R.id.viewAvatar).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraDialog cameraDialog = new CameraDialog(_activity, false, true, false);
                cameraDialog.setSelectAction(
                        images -> {
                            // Only the first picked image is used. It is decoded at the avatar
                            // view's current width and height, and a failed decode clears the path
                            // so that Save skips the upload.
                            if (images != null && !images.isEmpty()) {
                                _profileImgPath = images.get(0).path;
                                Bitmap bitmap = ImageHelper.decodeFile(_profileImgPath, _imgView.getWidth(), _imgView.getHeight());
                                if (bitmap != null) {
                                    _imgView.setImageBitmap(bitmap);
                                } else {
                                    _profileImgPath = "";
                                }
                            }
                        }
                );
                cameraDialog.show();
            }
        });
        _indBar = (IndicatorBar) findViewById(_container, R.id.indPerson);
        // This view registers for selection changes, but its tab callbacks are empty; the bar
        // moves only through onScrollChanged.
        _indBar.addOnSelectionChanged(this);
        _indBar.setEnableIndicator(true);
        _indBar.setCurrentItem(0);
        _mainScrollView.setCallbacks(this);
        _placeHolderView = findViewById(_container, R.id.placeHolder);

        // Re-applies the bar offset on every layout pass, so the bar sits correctly before the
        // user scrolls and after content changes height; the listener is never removed.
        _mainScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollChanged(_mainScrollView.getScrollY());
            }
        });

        _btnCancel.setOnClickListener(_onClick);
        _btnSave.setOnClickListener(_onClick);
    }

    /**
     * Save and Cancel share this listener and are told apart by view id.
     */
    private View.OnClickListener _onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if(viewId == R.id.btnSave){
                // _isValid runs first so every bad field is marked before the toast; the model
                // checks that follow guard the employee id used in the request URLs.
                if(!_isValid() || _model == null || _model.people == null || _model.people.employeeId == null){
                    Toast.makeText(_activity, "Please correct all fields and try again!", Toast.LENGTH_SHORT).show();
                    return;
                }
                UIHelper.hideKeyboard(_activity, _btnSave);
                // The progress dialog is hidden in both the success and the error callbacks below.
                UIHelper.showProgress(_activity, null, "");

                // _skillItems is whatever setSkills last stored and is merged into the update
                // here.
                UpdatePeople update = PeopleHelper.cloneUpdate(_model.people, _skillItems);
                // The social URLs are copied onto the update by hand after cloning.
                update.facebookUrl = _model.people.facebookUrl;
                update.instagramUrl = _model.people.instagramUrl;
                PeopleHelper.trim(update);
                // With no picture path this step is empty; otherwise the image is posted with 624
                // and 624 as the size arguments. ignoreElements means the step adds only
                // completion or an error to the chain.
                final Observable<HttpResult<String>> uploadPicture = StringHelper.isEmpty(_profileImgPath) ?
                        Observable.empty() :
                        NetworkHelper.rx_2.apiPostImage(WebApiUrl.getUpdateProfilePictureUrl(update.getId()), null, _profileImgPath, 624, 624).ignoreElements();
                // The spotlight is sent only when it is non-null, which bindSpotlight arranges
                // when the tenant disables the feature; its trimmed text is serialized as the
                // body, and like the upload it contributes only completion or error.
                final Observable<HttpResult<String>> updateSpotlight = update.spotlight != null ?
                        NetworkHelper.rx_2.put(WebApiUrl.getUpdateSpotlightUrl(update.employeeId), JsonHelper.serialize(update.spotlight.trim())).ignoreElements() :
                        Observable.empty();

                // The profile request body pairs the trimmed update with the cached detail from
                // the model.
                final SavePeople savePeople = new SavePeople(update, _model.detail);
                final Observable<HttpResult<String>> updateProfile = NetworkHelper.rx_2.put(WebApiUrl.getUpdateProfileUrl(update.getId()), JsonHelper.serialize(savePeople));
                // concat subscribes to each step only after the previous one completes, so the
                // order is picture, spotlight, profile. An error in any step skips the rest and
                // goes to the error callback; because the first two emit nothing, the map below
                // only ever sees the profile result.
                Observable.concat(uploadPicture, updateSpotlight, updateProfile)
                        .subscribeOn(Schedulers.newThread())
                        .map(data -> {
                            // Any missing, failed or unparsable result becomes null, which the
                            // subscriber reports as a save error rather than closing the screen.
                            NewPeople newPeople = null;
                            if(data != null){
                                HttpResult result = (HttpResult)data;
                                if(result.isSuccess()){
                                    String response = (String)result.data;
                                    newPeople = JsonHelper.deSerialize(NewPeople.class, response, null);
                                }
                            }
                            return newPeople;
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(newPeople -> {
                            UIHelper.hideProgress();
                            if(newPeople != null){

                                // update the cached skills of the employee
                                EmployeeHelper employeeHelper = EmployeeHelper.INSTANCE;
                                Employee emp = employeeHelper.getEmployee(newPeople);
                                // An unknown employee skips the skill cache update, but the screen
                                // still closes.
                                if(emp != null) {

                                    // Null skills or null skill ids are both passed to the cache
                                    // as an empty list, so updateSkill never receives null.
                                    List<String> newSkillIds = newPeople.skills != null ? newPeople.skills.skillIds : new ArrayList<>();
                                    newSkillIds = newSkillIds == null ? new ArrayList<>() : newSkillIds;
                                    SQLiteHelper.INSTANCE.updateSkill(emp.getId(), newSkillIds);
                                }
                                _activity.finish();
                            }else{
                                Toast.makeText(_activity, _activity.getString(R.string.error_saving_profile), Toast.LENGTH_LONG) .show();
                            }

                        }, exp -> {
                            UIHelper.hideProgress();
                            Toast.makeText(_activity, _activity.getString(R.string.error_saving_profile), Toast.LENGTH_LONG) .show();
                        });
            }else if(viewId == R.id.btnCancel){
                // Compares the untouched original with the edited person. For example, clearing a
                // field that started empty leaves no difference, because the listener stores empty
                // text as null.
                if(PeopleHelper.isDirty(_model.originalPeople, _model.people))
                    _dirtyCheckDlg.show();
                else
                    _activity.finish();
            }
        }
    };

    @Override
    public void OnTextFieldChanged(View field, String text) {
        int viewId = field.getId();
        // Empty text is normalized to null, so a cleared field is saved and compared as null
        // rather than as an empty string.
        if(StringHelper.isEmpty(text)) text = null;
        if(viewId == R.id.txtFirstName){
            _model.people.firstName = text;
        }else if(viewId == R.id.txtLastName){
            _model.people.lastName = text;
        }else if(viewId == R.id.txtEmail){
            _model.people.email = text;
        }else if(viewId == R.id.txtPersonalEmail){
            _model.people.personalEmail = text;
        }else if(viewId == R.id.txtWorkPhone){
            _model.people.workPhone = text;
        }else if(viewId == R.id.txtMobile){
            _model.people.cellPhone = text;
        }else if(viewId == R.id.txtSkype){
            _model.people.skypeName = text;
        }else if(viewId == R.id.txtGoogleHangouts){
            _model.people.hangoutsUsername = text;
        }else if(viewId == R.id.txtPosition){
            _model.people.positionName = text;
        }else if(viewId == R.id.txtLocation){
            _model.people.locationName = text;
        }else if(viewId == R.id.txtDepartment){
            _model.people.departmentName = text;
        }else if(viewId == R.id.txtDob){
            _model.people.birthDate = DateTimeHelper.removeHourAndMinute(((DateField)field).getDateValue());
        }else if(viewId == R.id.txtStartDate){
            _model.people.startDate = DateTimeHelper.removeHourAndMinute(((DateField)field).getDateValue());
        }else if(viewId == R.id.txtAboutMe){
            _model.people.aboutMe = text;
        }else if(viewId == R.id.txtFunThing){
            _model.people.funThingsAboutMe = text;
        }else if(viewId == R.id.txtResponsibilities){
            _model.people.responsibilitiesAtWork = text;
        }else if(viewId == R.id.txtTwitter){
            _model.people.twitterHandle = text;
        }else if(viewId == R.id.txtWhatYouDoHere){
            _model.people.spotlight.doingNow = text;
        }else if(viewId == R.id.txtHiddenTalent){
            _model.people.spotlight.hiddenTalent = text;
        }else if(viewId == R.id.txtDoingBefore){
            _model.people.spotlight.doingBefore = text;
        }else if(viewId == R.id.txtAnotherJob){
            _model.people.spotlight.anotherJob = text;
        }else if(viewId == R.id.txtFavoriteMovie){
            _model.people.spotlight.favorites = text;
        }else if(viewId == R.id.txtAnimal){
            _model.people.spotlight.animal = text;
        }else if(viewId == R.id.txtWishTodo){
            _model.people.spotlight.wishToDo = text;
        }else if(viewId == R.id.txtLinkedin){
            _model.people.linkedInUrl = text;
        }else if(viewId == R.id.txtViva){
            _model.people.yammerUrl = text;
        }else if(viewId == R.id.txtFacebook){
            _model.people.facebookUrl = text;
        }else if(viewId == R.id.txtInstagram){
            _model.people.instagramUrl = text;
        }
    }

    private View _placeHolderView;

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent() {

    }

    @Override
    public void onScrollChanged(int scrollY) {
        float transY = Math.max(_placeHolderView.getTop(), scrollY);
        _indBar.setTranslationY(transY);
    }

    /**
     * One of the two sync steps counted by onSyncComplete. It takes core HR from the model and
     * re-applies the enablement of position, location, start date and department.
     */
    public void bindCoreHrPresent(final CoreHrPresentAPIModel coreHrModel) {
        _syncCount++;
        // A null model counts as no core HR, leaving the four core fields governed only by the
        // permission flags.
        _isCoreHr = coreHrModel != null && coreHrModel.isActive;
        _setCoreHrFields();
        onSyncComplete();
    }

    /**
     * The second sync step counted by onSyncComplete. It still counts when the model or tenant is
     * null, but in that case it leaves the spotlight section and the model's spotlight untouched;
     * it dereferences _model, so it must run after the first bind.
     */
    public void bindSpotlight(final SettingsModel model){
        _syncCount++;
        if(model != null && model.tenant != null){
            _viewSpotlight.setVisibility(model.tenant.isSpotlightEnabled ? View.VISIBLE : View.GONE);
            // When enabled, an existing spotlight is kept, or an empty one is created so the
            // spotlight fields have somewhere to write; when disabled, it is set to null, which
            // later stops Save from sending the spotlight request.
            _model.people.spotlight = (model.tenant.isSpotlightEnabled) ? _model.people.spotlight == null ? new People.Spotlight() : _model.people.spotlight : null;
        }
        onSyncComplete();
    }

    /**
     * Kept so the add and remove manager listeners can redraw the cards by calling bindManager
     * again with the same map.
     */
    private Map<String, People> _peopleMap;
    /**
     * Draws the employee card and the manager slot from the people map. The employee entry is
     * dereferenced directly, so it must exist in the map. An unknown or inactive manager shows the
     * add placeholder, while an active one shows name, position and picture. Edit rights come from
     * PeopleHelper.canChangeManager and affect colours, opacity, the remove icon and whether the
     * slot can be clicked.
     */
    public void bindManager(final Map<String, People> peopleMap){
        _peopleMap = peopleMap;
        People people = PeopleHelper.getPeople(peopleMap, _model.people.employeeId);
        UIHelper.setPeopleImageView(_imgEmployeePic, PeopleHelper.getPeopleImageResourceUrl(people));
        _txtEmployeeName.setText(people.fullName);
        _txtEmployeePosition.setText(people.positionName);

        findViewById(_container, R.id.dot_line).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Update manager
        people = PeopleHelper.getPeople(peopleMap, _model.people.managerId);
        final boolean hasManagerPermission = PeopleHelper.canChangeManager(_model.people);
        if(people == null || !people.isActiveUser()){
            // Dropping an unknown or inactive manager here removes the id from the model, so a
            // later save carries no manager.
            _model.people.managerId = null;
            _txtManagerName.setVisibility(View.GONE);
            _txtManagerPosition.setVisibility(View.GONE);
            _txtAddManager.setVisibility(View.VISIBLE);
            // Without the right to change the manager, the placeholder is drawn grey at half
            // opacity instead of in the primary colour at full opacity.
            _txtAddManager.setTextColor(hasManagerPermission ? _activity.getResources().getColor(R.color.colorPrimaryDark) : _activity.getResources().getColor(R.color.gray450));
            _txtAddManager.setAlpha(hasManagerPermission ? 1 : 0.5f);
            _imgManagerPic.setImageBitmap(null);
            _imgManagerPic.setBackground( hasManagerPermission ? _activity.getResources().getDrawable(R.drawable.ic_add_manager_blue) : _activity.getResources().getDrawable(R.drawable.ic_add_manager_gray));
            _imgManagerPic.setAlpha(hasManagerPermission ? 1 : 0.5f);
            _viewManagerWrapper.setBackground(null);
        }else if(people != null){
            _txtManagerName.setVisibility(View.VISIBLE);
            _txtManagerName.setText(people.fullName);
            _txtManagerPosition.setVisibility(View.VISIBLE);;
            _txtManagerPosition.setText(people.positionName);
            UIHelper.setPeopleImageView(_imgManagerPic, PeopleHelper.getPeopleImageResourceUrl(people));
            _txtAddManager.setVisibility(View.GONE);
            _viewManagerWrapper.setBackground(_activity.getResources().getDrawable(R.drawable.gray_circle_bg));
        }

        _viewManagerWrapper.setOnClickListener(_onAddManagerClickListener);
        // The remove icon appears only when a manager id is still set after the check above and
        // the user may change it.
        _imgRemoveManager.setVisibility(StringHelper.isEmpty(_model.people.managerId) || !hasManagerPermission ?
                View.GONE :
                View.VISIBLE);
        _imgRemoveManager.setOnClickListener(_onRemoveManagerClickListener);
        // Disabling the wrapper stops its add-manager listener from reacting when the user has no
        // right to change the manager.
        _viewManagerWrapper.setEnabled(hasManagerPermission);
    }

    public void showTeamView(boolean isShow){
        _editTeamView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Stored by setSkills and merged into the update by PeopleHelper.cloneUpdate when saving; it
     * stays null if setSkills is never called.
     */
    private List<SkillItem> _skillItems;
    public void setSkills(List<SkillItem> skillItems){
        _skillItems = skillItems;
    }

    /**
     * Relabels fields with server-provided labels. Each entry is checked against every field, so
     * one entry may relabel more than one field, and a null list changes nothing. The phone fields
     * use setLabel, while the others use label.
     */
    public void bindTitle(List<FieldDetailModel> titles){
        if(titles != null){
            for (FieldDetailModel model: titles) {
                if(PeopleHelper.aboutMe(model.fieldName))
                    _txtAboutMe.label(model.fieldLabel);
                if(PeopleHelper.funThings(model.fieldName))
                    _txtFunThing.label(model.fieldLabel);
                if(PeopleHelper.responseAtWork(model.fieldName))
                    _txtResponsibilities.label(model.fieldLabel);

                if(PeopleHelper.lastName(model.fieldName))
                    _txtLastName.label(model.fieldLabel);
                if(PeopleHelper.email(model.fieldName))
                    _txtEmail.label(model.fieldLabel);
                if(PeopleHelper.personalEmail(model.fieldName))
                    _txtPersonalEmail.label(model.fieldLabel);

                if(PeopleHelper.workPhone(model.fieldName)) _txtWorkPhone.setLabel(model.fieldLabel);
                if(PeopleHelper.cellPhone(model.fieldName)) _txtMobile.setLabel(model.fieldLabel);

                if(PeopleHelper.skypeName(model.fieldName))
                    _txtSkype.label(model.fieldLabel);
                if(PeopleHelper.hangoutsUserName(model.fieldName))
                    _txtHangout.label(model.fieldLabel);

                if(PeopleHelper.positionName(model.fieldName))
                    _txtPosition.label(model.fieldLabel);
                if(PeopleHelper.locationName(model.fieldName))
                    _txtLocation.label(model.fieldLabel);
                if(PeopleHelper.departmentName(model.fieldName))
                    _txtDepartment.label(model.fieldLabel);
                if(PeopleHelper.startDate(model.fieldName))
                    _txtStartDate.label(model.fieldLabel);

                if(PeopleHelper.birthDate(model.fieldName))
                    _dateOfBirth.label(model.fieldLabel);
            }
        }
    }

    /**
     * Must be called before the first model is bound, because _bindData invokes the action only
     * once.
     */
    public void setDataAction(IAction1<People> actionData){
        _dataAction = actionData;
    }

    private void onSyncComplete(){
        // The backdrop stays visible while the count is one or less. For example, the first sync
        // call gives 1 and changes nothing, while the second gives 2, which hides the backdrop and
        // the loader and enables Save; nothing here turns them back on.
        _viewBackDrop.setVisibility(_syncCount > 1 ? View.GONE : View.VISIBLE);
        if(_syncCount > 1){
            _indLoading.hideIndicator();
            _btnSave.setEnabled(true);
            _btnSave.setAlpha(1);
            _btnSave.setTextColor(_activity.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    private void _bindData(){
        // Fills each field from the model and registers this view as its change listener.
        // Listeners are attached after the values are set, and _setPermission and the data action
        // run last.
        UIHelper.setPeopleImageView(_imgView, PeopleHelper.getPeopleImageResourceUrl(_model.people), false);
        Date bDate = DateTimeHelper.localToUtc(_model.people.birthDate);
        Date sDate = DateTimeHelper.localToUtc(_model.people.startDate);
        // The work email is shown read-only and gets no listener; _setPermission changes only its
        // visibility, so it is never made editable.
        _txtEmail.value(_model.people.email).enableText(false);
        _txtLastName.value(_model.people.lastName).setOnTextFieldChangedListener(this);
        _txtFirstName.value(_model.people.firstName).setOnTextFieldChangedListener(this);
        _txtPersonalEmail.value(_model.people.personalEmail).setOnTextFieldChangedListener(this);
        _txtMobile.setNumber(_model.people.cellPhone).setOnTextFieldChangedListener(this);
        _txtWorkPhone.setNumber(_model.people.workPhone).setOnTextFieldChangedListener(this);
        _txtSkype.value(_model.people.skypeName).setOnTextFieldChangedListener(this);
        _txtHangout.value(_model.people.hangoutsUsername).setOnTextFieldChangedListener(this);
        _txtPosition.value(_model.people.positionName).setOnTextFieldChangedListener(this);
        _txtLocation.value(_model.people.locationName).setOnTextFieldChangedListener(this);
        _txtDepartment.value(_model.people.departmentName).setOnTextFieldChangedListener(this);

        Date now = DateTimeHelper.getTodayMidnight();
        // The latest allowed date is the last millisecond of today: midnight plus ONE_DAY_TIME
        // minus 1. Today can be picked, tomorrow cannot.
        _dateOfBirth.setDateValue(bDate).setMaxDate(now.getTime() + DateTimeHelper.ONE_DAY_TIME - 1).setOnTextFieldChangedListener(this);
        _txtStartDate.setDateValue(sDate).setMaxDate(now.getTime() + DateTimeHelper.ONE_DAY_TIME - 1).setOnTextFieldChangedListener(this);

        _txtAboutMe.value(_model.people.aboutMe).setOnTextFieldChangedListener(this);
        _txtFunThing.value(_model.people.funThingsAboutMe).setOnTextFieldChangedListener(this);
        _txtResponsibilities.value(_model.people.responsibilitiesAtWork).setOnTextFieldChangedListener(this);

        //Social Media
        _txtViva.value(_model.people.yammerUrl).setOnTextFieldChangedListener(this);
        _txtFacebook.value(_model.people.facebookUrl).setOnTextFieldChangedListener(this);
        _txtLinkedin.value(_model.people.linkedInUrl).setOnTextFieldChangedListener(this);
        _txtTwitter.value(_model.people.twitterHandle).setOnTextFieldChangedListener(this);
        _txtInstagram.value(_model.people.instagramUrl).setOnTextFieldChangedListener(this);

        // Spotlight values are filled only when a spotlight object exists, but the listeners below
        // are attached either way.
        if(_model.people.spotlight != null) {
            //SpotLight
            _txtWhatYouDoHere.value(_model.people.spotlight.doingNow);
            _txtHiddenTalent.value(_model.people.spotlight.hiddenTalent);
            _txtDoingBefore.value(_model.people.spotlight.doingBefore);
            _txtAnotherJob.value(_model.people.spotlight.anotherJob);
            _txtFavoriteMovie.value(_model.people.spotlight.favorites);
            _txtAnimal.value(_model.people.spotlight.animal);
            _txtWishToDo.value(_model.people.spotlight.wishToDo);
        }

        //Spotlight
        _txtWhatYouDoHere.setOnTextFieldChangedListener(this);
        _txtHiddenTalent.setOnTextFieldChangedListener(this);
        _txtDoingBefore.setOnTextFieldChangedListener(this);
        _txtAnotherJob.setOnTextFieldChangedListener(this);
        _txtFavoriteMovie.setOnTextFieldChangedListener(this);
        _txtAnimal.setOnTextFieldChangedListener(this);
        _txtWishToDo.setOnTextFieldChangedListener(this);

        _setPermission();

        if(_dataAction != null) {
            _dataAction.call(_model.people);
        }
    }

    private boolean _isValid(){
        // Marks every failing field as invalid before returning, so the user sees all errors at
        // once. The personal email is optional and is checked only when present, while first name,
        // last name and start date are required. Because of the && chain, the spotlight length
        // checks are skipped once a required field has failed.
        if(_model == null || _model.people == null) return false;
        boolean hasPersonalEmail = !StringHelper.isEmpty(_model.people.personalEmail);
        boolean validPersonalEmail = hasPersonalEmail ? StringHelper.isValidEmail(_model.people.personalEmail) : true;
        boolean validField = validPersonalEmail;
        if(!validPersonalEmail)
            _txtPersonalEmail.setInvalid();
        if(StringHelper.isEmpty(_model.people.firstName)) {
            validField = false;
            _txtFirstName.setInvalid();
        }
        if(StringHelper.isEmpty(_model.people.lastName)) {
            validField = false;
            _txtLastName.setInvalid();
        }
        if(_model.people.startDate == null) {
            validField = false;
            _txtStartDate.setInvalid();
        }
        return validField &&
                _txtWhatYouDoHere.isValidLength() &&
                _txtHiddenTalent.isValidLength() &&
                _txtDoingBefore.isValidLength() &&
                _txtAnotherJob.isValidLength() &&
                _txtFavoriteMovie.isValidLength() &&
                _txtAnimal.isValidLength() &&
                _txtWishToDo.isValidLength();

    }

    private void _setPermission(){

        if(_model.people.permissions == null) return;
        UIHelper.setVisibility(_txtLastName, PeopleHelper.lastNamePermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtFirstName, PeopleHelper.firstNamePermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtPosition, PeopleHelper.positionPermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtLocation, PeopleHelper.locationPermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtDepartment, PeopleHelper.departmentPermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_dateOfBirth, PeopleHelper.birthDayPermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtStartDate, PeopleHelper.startDatePermission(_model.people.permissions.readableFields));

        UIHelper.setVisibility(_txtEmail, PeopleHelper.emailPermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtMobile, PeopleHelper.cellPhonePermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtWorkPhone, PeopleHelper.workPhonePermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtPersonalEmail, PeopleHelper.personalEmailPermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtSkype, PeopleHelper.skypeNamePermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtHangout, PeopleHelper.hangOutPermission(_model.people.permissions.readableFields));

        UIHelper.setVisibility(_txtAboutMe, PeopleHelper.aboutMePermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtFunThing, PeopleHelper.funThingsPermission(_model.people.permissions.readableFields));
        UIHelper.setVisibility(_txtResponsibilities, PeopleHelper.responseAtWorkPermission(_model.people.permissions.readableFields));

        _txtLastName.enableText(PeopleHelper.lastNamePermission(_model.people.permissions.editableFields));
        _txtFirstName.enableText(PeopleHelper.firstNamePermission(_model.people.permissions.editableFields));
        _dateOfBirth.enableText(PeopleHelper.birthDayPermission(_model.people.permissions.editableFields));
        _txtPersonalEmail.enableText(PeopleHelper.personalEmailPermission(_model.people.permissions.editableFields));
        _txtMobile.enable(PeopleHelper.cellPhonePermission(_model.people.permissions.editableFields));
        _txtWorkPhone.enable(PeopleHelper.workPhonePermission(_model.people.permissions.editableFields));
        _txtSkype.enableText(PeopleHelper.skypeNamePermission(_model.people.permissions.editableFields));
        _txtHangout.enableText(PeopleHelper.hangOutPermission(_model.people.permissions.editableFields));

        _txtTwitter.enableText(PeopleHelper.twitterPermission(_model.people.permissions.editableFields));
        _txtViva.enableText(PeopleHelper.yammerUrlPermission(_model.people.permissions.editableFields));
        _txtLinkedin.enableText(PeopleHelper.linkedInPermission(_model.people.permissions.editableFields));
        _txtFacebook.enableText(PeopleHelper.facebookUrlPermission(_model.people.permissions.editableFields));
        _txtInstagram.enableText(PeopleHelper.instagramUrlPermission(_model.people.permissions.editableFields));

        _txtAboutMe.enableText(PeopleHelper.aboutMePermission(_model.people.permissions.editableFields));
        _txtFunThing.enableText(PeopleHelper.funThingsPermission(_model.people.permissions.editableFields));
        _txtResponsibilities.enableText(PeopleHelper.responseAtWorkPermission(_model.people.permissions.editableFields));

        // These four are stored instead of applied directly, because the core HR answer may arrive
        // before or after this and _setCoreHrFields has to combine the two.
        _hasPosition = PeopleHelper.positionPermission(_model.people.permissions.editableFields);
        _hasLocation = PeopleHelper.locationPermission(_model.people.permissions.editableFields);
        _hasStartDate = PeopleHelper.startDatePermission(_model.people.permissions.editableFields);
        _hasDepartment = PeopleHelper.departmentPermission(_model.people.permissions.editableFields);
        _setCoreHrFields();
    }

    private void _setCoreHrFields() {
        // A field is editable only when core HR is off and permission allows it. For example, with
        // _isCoreHr true, all four are disabled whatever the permissions say; it is called from
        // both _setPermission and bindCoreHrPresent, so either order gives the same result.
        _txtPosition.enableText(!_isCoreHr && _hasPosition);
        _txtLocation.enableText(!_isCoreHr && _hasLocation);
        _txtStartDate.enableText(!_isCoreHr && _hasStartDate);
        _txtDepartment.enableText(!_isCoreHr && _hasDepartment);
    }

    @Override
    public void onSelectedTab(int position) {

    }

    @Override
    public void onFocusSelectedTab(int position) {

    }

    @Override
    public void onUnSelectedTab(int position) {

    }

    /**
     * Defaults to false, so the core fields follow permissions alone until bindCoreHrPresent
     * reports an active core HR.
     */
    private boolean _isCoreHr = false;
    /**
     * These flags default to true, so position, location, start date and department stay editable
     * until _setPermission reads the editable fields.
     */
    private boolean _hasPosition = true;
    private boolean _hasLocation = true;
    private boolean _hasStartDate = true;
    private boolean _hasDepartment = true;
    /**
     * Discards the edits: hides the keyboard, then closes the activity without saving.
     */
    private DialogInterface.OnClickListener _onDiscard = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            UIHelper.hideKeyboard(_activity, _imgView);
            _activity.finish();
        }
    };

    /**
     * Keeps the edits: closes only the dialog and leaves the form as it was.
     */
    private DialogInterface.OnClickListener _onKeep = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            _dirtyCheckDlg.dismiss();
        }
    };

    /**
     * When online, opens SelectManagerActivity with the current manager id and the employee id,
     * then writes the returned "manager" extra into the model and redraws the cards. When offline,
     * it shows the offline message instead.
     */
    private View.OnClickListener _onAddManagerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!ApplicationState.isOffline()) {
                _activity.startActivityForResult(
                        SelectManagerActivity.buildIntent(_activity, _model.people.managerId, _employeeId),
                        () -> _activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left))
                        .subscribe(result -> {
                            Intent data = result.getResultData();
                            _model.people.managerId = data.getStringExtra("manager");
                            bindManager(_peopleMap);
                        });
                _activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }else{
                NetworkMessageHelper.showOfflineMessage();
            }
        }
    };

    /**
     * Clears the manager id and redraws, which shows the add placeholder and hides the remove
     * icon; the change takes effect only when the profile is saved.
     */
    private View.OnClickListener _onRemoveManagerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _model.people.managerId = null;
            bindManager(_peopleMap);
        }
    };
}
