/*
 * Collects first name, last name, mobile number and, for email sign-ups only, a password to finish
 * a sign-up, then logs the new user in. Signup data from SignupStore sets the sign-up type and
 * token; any non-email type also loads a third-party profile, which prefills the names and avatar.
 * The Next button runs _validate, builds a SignUpAccountModel and starts CreateSignUpAction; the
 * token that obsCreateSignUp emits then starts DirectLoginAction, and a login emission from
 * AuthenticationStore closes the activity. The back key and the cancel button both open a
 * confirmation dialog that can return to the introduction screen. obsLogin and obsNewUser are
 * subscribed in onCreateContentView and released in onDestroyView.
 */
package drataren.workmates.people.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.action.CreateSignUpAction;
import drataren.workmates.account.action.DirectLoginAction;
import drataren.workmates.account.action.LoadThirdPartyProfileAction;
import drataren.workmates.account.action.UpdateSignupInfoAction;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.model.AuthenticationModel;
import drataren.workmates.account.model.SignUpAccountModel;
import drataren.workmates.account.model.SignupDataModel;
import drataren.workmates.account.model.SignupProfileModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.account.store.SignupStore;
import drataren.workmates.account.ui.CreateProfileDataView;
import drataren.workmates.account.ui.PasswordValidation;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.model.CameraActionResult;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.form.PhoneNumberField;
import drataren.workmates.shared.ui.form.TextField;
import drataren.workmates.shared.ui.media.RoundImageView;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.CameraHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CreateProfileActivity extends ActivityBase {
    /**
     * Lets onSyncData hand out UpdateSignupInfoAction only on its first call; every later call
     * returns null.
     */
    private boolean _isFirstResume = true;
    private EditText _txtFirstName, _txtLastName, _txtPositionTitle, _txtPassword;
    private Button _btnNext;
    private RoundImageView _imgMain;
    private RelativeLayout _imgSubContainer;
    private TransformImage _btnQuit, _imgUpload;
    /**
     * _signupToken comes from the signup data and feeds _gotoTimeline. _setupToken and _privacyId
     * come from the launch extras and go into the sign-up model. _imgProfilePath holds the first
     * path returned by the photo picker.
     */
    private String _imgProfilePath, _signupToken, _privacyId, _setupToken;
    private PhoneNumberField _phoneNumberField;
    private CreateProfileDataView _dataView;
    /**
     * Stays NONE until signup data arrives, and any type other than EMAIL skips the password rule
     * in _validate.
     */
    private AccountHelper.SignUpType _signupType = AccountHelper.SignUpType.NONE;
    private LinearLayout _viewPasswordContainer;
    private PasswordValidation _passwordValidation;
    /**
     * When true, _gotoTimeline adds the terms-and-conditions step after the privacy policy is
     * accepted.
     */
    private boolean _isTenantExist;
    /**
     * Set only by _getBitmapImage, and only when the avatar loader hands back a Bitmap.
     */
    private Bitmap _bitmapImage;
    private Subscription obsLogin;
    private Subscription obsNewUser;

    /**
     * Launching without extras leaves _setupToken and _privacyId null, so the sign-up model is
     * sent with null token and privacy policy id.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, CreateProfileActivity.class));
    }

    /**
     * These extra keys must match the ones read in onCreateContentView, or both values arrive as
     * null.
     */
    public static void startActivity(Context context, String setupToken, String privacyId) {
        Intent intent = new Intent(context, CreateProfileActivity.class);
        intent.putExtra("$setupToken", setupToken);
        intent.putExtra("$privacyId", privacyId);
        context.startActivity(intent);
    }

    /**
     * Each profile emitted on the signup store's profileChanged stream hides the "Loading
     * profile..." progress and prefills the form through _bindData.
     */
    private SubscriptionInfo<SignupProfileModel> _profileSubscription = new SubscriptionInfo<SignupProfileModel>() {
        @Override
        protected Observable<SignupProfileModel> createDataSource() {
            return SignupStore.getInstance().profileChanged;
        }

        @Override
        protected void onDataChanging(SignupProfileModel model) {
            UIHelper.hideProgress();
            _bindData(model);
        }
    };

    private DataView<SignupDataModel> _signUpData = new DataView<SignupDataModel>() {
        @Override
        protected ActionBase onSyncData() {
            // The update action is created once per activity instance, because the flag is cleared
            // before the action is returned.
            if (_isFirstResume) {
                _isFirstResume = false;
                return new UpdateSignupInfoAction();
            } else
                return null;
        }

        @Override
        protected Observable<SignupDataModel> createDataSource() {
            return SignupStore.getInstance().modelProfileChanged;
        }

        @Override
        protected void onDataChanging(SignupDataModel model) {
            _signupType = model.type;
            _signupToken = model.apiSignupToken;
            // A null tenantExists counts as false, which avoids unboxing a null Boolean.
            _isTenantExist = model.tenantExists == null ? false : model.tenantExists;
            _viewPasswordContainer.setVisibility(model.type == AccountHelper.SignUpType.EMAIL ? View.VISIBLE : View.GONE);

            // Third-party sign-ups fetch their profile from the provider
            if (_signupType != AccountHelper.SignUpType.EMAIL) {
                // The progress opened here stays up until _profileSubscription receives the loaded
                // profile and hides it.
                UIHelper.showProgress(CreateProfileActivity.this, null, "Loading profile...").show();
                new LoadThirdPartyProfileAction().start();
            }
        }
    };

    /**
     * On a login emission it acts only if a user is logged in. It starts ActivityStartup if that
     * is not yet initialized, then closes this screen.
     */
    private SubscriptionInfo<AuthenticationModel> _loginSubscription = new SubscriptionInfo<AuthenticationModel>() {
        @Override
        protected Observable<AuthenticationModel> createDataSource() {
            return AuthenticationStore.instance.login;
        }

        @Override
        protected void onDataChanging(AuthenticationModel model) {
            if (AuthenticationStore.getUser() != null) {
                if(!ActivityStartup.isInitialize()) {
                   ActivityStartup.startActivity(CreateProfileActivity.this);
                }
                finish();
            }
        }
    };

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or each lookup returns null.
        setContentView(R.layout.create_profile_activity);

        // Both values are null when the activity was started through the no-extras startActivity
        // overload.
        _privacyId = getIntent().getStringExtra("$privacyId");
        _setupToken = getIntent().getStringExtra("$setupToken");

        _viewPasswordContainer = findViewById(R.id.passwordContainer);
        _btnQuit = findViewById(R.id.btnCancel);
        _btnQuit.setOnClickListener(_quitSetupProfileClick);

        _imgMain = findViewById(R.id.imgMain);

        _imgSubContainer  = findViewById(R.id.imgSubContainer);
        _imgSubContainer.setOnClickListener(_updateImageClick);

        _imgUpload = findViewById(R.id.imgUpload);

        _txtFirstName = findViewById(R.id.txtFirstName);
        // Each field listener reruns _validate, so Next stays enabled only while the whole form
        // passes.
        _txtFirstName.addTextChangedListener(_onFirstNameTextChanged);

        _txtLastName = findViewById(R.id.txtLastName);
        _txtLastName.addTextChangedListener(_onLastNameTextChanged);

        _txtPositionTitle = findViewById(R.id.txtPositionTitle);

        _txtPassword = findViewById(R.id.txtPassword);
        _txtPassword.addTextChangedListener(_onPasswordTextChanged);

        _passwordValidation = findViewById(R.id.passwordValidation);

        _btnNext = findViewById(R.id.btnNext);
        _btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _saveData();
            }
        });

        _phoneNumberField = findViewById(R.id.mobilePhoneField);
        _phoneNumberField.setOnTextFieldChangedListener(_onPhoneNumberChanged);
        _phoneNumberField.showLabel(false);

        // The data view's callback is the only caller shown for _gotoTimeline, which turns the
        // signup token into a login.
        _dataView = new CreateProfileDataView(new Action0() {
            @Override
            public void call() {
                _gotoTimeline();
            }
        });

        // A null token means the sign-up produced no login, so only the progress opened by
        // _saveData is hidden. Any other token is used at once for a direct login.
        obsNewUser = SignupStore.getInstance().obsCreateSignUp.subscribe(new Action1<String>() {
            @Override
            public void call(String token) {
                if(token == null) {
                    UIHelper.hideProgress();
                }
                else
                    new DirectLoginAction(token).start();
            }
        });

        obsLogin = AuthenticationStore.instance.login.subscribe(new Action1<AuthenticationModel>() {
            @Override
            public void call(AuthenticationModel model) {
                // hasLogin makes loginToApp run once, even if the login stream emits again before
                // finish takes effect.
                if(model != null && model.user != null && !hasLogin) {
                    ActivityStartup.loginToApp(CreateProfileActivity.this, true);
                    hasLogin = true;
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressedCallback() {
        _showCloseConfirmDialog();
    }

    @Override
    protected void onDestroyView(){
        // Both subscriptions are dropped before super so their callbacks no longer reach this
        // activity's views or call finish after teardown.
        if(obsLogin != null)
            obsLogin.unsubscribe();
        if(obsNewUser != null)
            obsNewUser.unsubscribe();
        super.onDestroyView();
    }
    /**
     * Setting the name text fires the name watchers, so the Next button state updates as well. The
     * avatar loads only for GOOGLE and MICROSOFT, and the Microsoft loader also needs
     * office365Header. Any other type leaves the default image in place.
     */
    private void _bindData(SignupProfileModel model) {
        _txtFirstName.setText(model.firstName);
        _txtLastName.setText(model.lastName);

        if (!StringHelper.isEmpty(model.avatar)) {
            if (model.type == AccountHelper.SignUpType.GOOGLE)
                ImageHelper.loadImage(_imgMain, model.avatar, 0, _getBitmapImage);
            else if (model.type == AccountHelper.SignUpType.MICROSOFT)
                ImageHelper.loadOffice365Image(model.office365Header, _imgMain, model.avatar, 0, _getBitmapImage);
        }
    }

    /**
     * Returns the first failing rule's message, or null when the form is valid. The check order
     * decides which message is shown. Names are checked trimmed here.
     */
    private String _validate() {
        String firstName = _txtFirstName.getText().toString().trim();
        String lastName = _txtLastName.getText().toString().trim();
        String phoneNumber = _phoneNumberField.getNumber();

        if (StringHelper.isEmpty(firstName))
            return "First name is required";

        if (StringHelper.isEmpty(lastName))
            return "Last name is required";

        if (StringHelper.isEmpty(phoneNumber))
            return "Phone number is required";

        // The password counts only for EMAIL sign-ups, and its validity comes from
        // PasswordValidation, not from the raw text. For example, a GOOGLE sign-up with "Ann",
        // "Lee" and a phone number returns null even with an empty password.
        if(_signupType == AccountHelper.SignUpType.EMAIL && !_passwordValidation.isValid())
            return "Password is required";

        return null;
    }

    /**
     * Names are trimmed and then cleared of newlines, so " An\nn " becomes "Ann". The password is
     * sent exactly as typed. The progress shown at the end stays up until obsCreateSignUp emits or
     * a login closes the screen.
     */
    private void _saveData() {
        String phoneNumber = _phoneNumberField.getNumber();
        String password = _txtPassword.getText().toString();
        String lastName = _txtLastName.getText().toString().trim().replace("\n","");
        String firstName = _txtFirstName.getText().toString().trim().replace("\n","");
        String error = _validate();

        // A validation message stops the save before any model is built or any action is started.
        if (!StringHelper.isEmpty(error)) {
            UIHelper.showToastMessage(this, error);
            return;
        }

        SignUpAccountModel model = new SignUpAccountModel();
        model.phoneNumber = phoneNumber;
        model.firstName = firstName;
        model.lastName = lastName;
        model.password = password;
        model.token = _setupToken;
        model.privacyPolicyId = _privacyId;

        UIHelper.showProgress(this, null, "Creating your profile.");
        new CreateSignUpAction(model).start();
    }

    /**
     * Runs a chain of steps: it gets a login token for _signupToken, accepts the privacy policy,
     * accepts the terms if a tenant exists, and then emits the original token. An empty token
     * skips the accept steps and reaches the subscriber, which shows the error.
     */
    private void _gotoTimeline() {
        AccountHelper.createObsForSignupLogin(_signupToken).flatMap(new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(final String token) {
                if (StringHelper.isEmpty(token)) {
                    // The empty or null token is passed on unchanged so the subscriber can take
                    // its failure branch.
                    return Observable.just(token);
                } else {
                    return AccountHelper.createObsForAcceptPrivacyPolicy()
                            .flatMap(new Func1<Boolean, Observable<String>>() {
                                @Override
                                public Observable<String> call(Boolean obj) {
                                    Observable<Boolean> act;

                                    if (_isTenantExist)
                                        act = AccountHelper.createObsForAcceptTermCondition();
                                    else
                                        act = Observable.just(true);

                                    // map swaps the acceptance Boolean for the captured login
                                    // token, so every branch of the flatMap emits a String.
                                    return act.map(new Func1<Boolean, String>() {
                                        @Override
                                        public String call(Boolean aBoolean) {
                                            return token;
                                        }
                                    });
                                }
                            });
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String token) {
                        if (!StringHelper.isEmpty(token))
                            new DirectLoginAction(token).start();
                        else {
                            UIHelper.hideProgress();
                            SnackBarMessage.show("Cannot create profile, please try again", SnackBarMessage.MessageType.Error);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable ex) {
                        // Any error along the chain hides the progress and shows the same message
                        // as an empty token.
                        ex.printStackTrace();
                        UIHelper.hideProgress();
                        SnackBarMessage.show("Cannot create profile, please try again", SnackBarMessage.MessageType.Error);
                    }
                });
    }

    /**
     * Only the Quit button opens the introduction screen, with true passed to it. Cancel just
     * closes the dialog and keeps the form as it was.
     */
    private void _showCloseConfirmDialog() {
        final CreateProfileDialog createProfileDialog = new CreateProfileDialog(this);
        createProfileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(createProfileDialog.isQuitDialog()) {
                    IntroductionActivity.startActivity(CreateProfileActivity.this, true);
                }
            }
        });

        createProfileDialog.show();
    }

    private TextWatcher _onFirstNameTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The same enable rule and alpha are used in every field listener. The button is fully
            // opaque when the form is valid and half transparent otherwise.
            boolean isValidate = StringHelper.isEmpty(_validate());
            _btnNext.setEnabled(isValidate);
            _btnNext.setAlpha(isValidate ? 1.0f : 0.5f);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher _onLastNameTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean isValidate = StringHelper.isEmpty(_validate());
            _btnNext.setEnabled(isValidate);
            _btnNext.setAlpha(isValidate ? 1.0f : 0.5f);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextField.TextFieldChangedListener _onPhoneNumberChanged = new TextField.TextFieldChangedListener() {
        @Override
        public void OnTextFieldChanged(View view, String newValue) {
            boolean isValidate = StringHelper.isEmpty(_validate());
            _btnNext.setEnabled(isValidate);
            _btnNext.setAlpha(isValidate ? 1.0f : 0.5f);
        }
    };

    private TextWatcher _onPasswordTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean isValidate = StringHelper.isEmpty(_validate());
            _btnNext.setEnabled(isValidate);
            _btnNext.setAlpha(isValidate ? 1.0f : 0.5f);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The validator is fed the full password text after each edit, and _validate later
            // reads its isValid result.
            _passwordValidation.updateValidation(s.toString());
        }
    };

    private View.OnClickListener _quitSetupProfileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _showCloseConfirmDialog();
        }
    };

    /**
     * Passed as the completion callback to both avatar loaders in _bindData.
     */
    private Delegate<Object> _getBitmapImage = new Delegate<Object>() {
        @Override
        public void execute(Object sender, Object result) {
            if (result instanceof Bitmap)
                _bitmapImage = (Bitmap) result;
        }
    };

    private View.OnClickListener _updateImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the first picked path is used, and it is decoded at the size of the image view.
            // The upload icon is tinted lime only after a successful decode. A failed decode shows
            // a toast only for the Choose_File action, so other actions fail silently.
            CameraHelper.showPhotoPicker(CreateProfileActivity.this)
                    .subscribe(result -> {
                        if (result != null && !CollectionHelper.isEmpty(result.filePaths)) {
                            _imgProfilePath = result.filePaths.get(0);
                            Bitmap bm = ImageHelper.decodeFile(_imgProfilePath, _imgMain.getWidth(), _imgMain.getHeight());
                            if (bm != null) {
                                _imgMain.setImageBitmap(bm);
                                _imgUpload.setTransformColor(getResources().getColor(R.color.lime500));
                            } else if(result.action == CameraActionResult.CameraAction.Choose_File)
                                Toast.makeText(CreateProfileActivity.this, "Can't load image", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    };

    /**
     * Read and set by the obsLogin callback.
     */
    private boolean hasLogin = false;
}
