/*
 * Full-screen dialog where a user types a new password twice and submits it with a user id and
 * token. Watchers on both fields recompute validity after each edit, enabling send only while the
 * entries match and PasswordValidation accepts the first. Send runs the update request on a new
 * thread and handles the result on the main thread: a returned temporary access token is stored
 * and the introduction screen opened, while an error either opens that screen with stashed
 * credentials or shows a message. A data view on the store's login stream reports authentication
 * to the callback.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.model.AuthenticationModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.kotlin.auth.store.AuthStore;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.RoundButton;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.dialog.SupportedToastDialog;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpdatePasswordDialog extends SupportedToastDialog {
    private TextView _txtTitle;
    private EditText _editPassword;
    private EditText _editReEnterPassword;
    private PasswordValidation _passwordValidation;
    private RoundButton _btnSend;
    /**
     * Called from the login data view with the store's authentication state; when null, nothing is
     * reported.
     */
    private Action1<Boolean> _onUpdateCompleted;
    private Delegate<Boolean> _onUpdateCompletedCallback;
    private boolean _isUpdate;
    private Context _context;
    private String _userId;
    private String _token;

    private DataView<AuthenticationModel> _dataView;

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    public UpdatePasswordDialog(Context context, String userId, String token, boolean isUpdate, Action1<Boolean> callback) {
        // Fields are assigned before _init because _init reads _context and _isUpdate.
        this(context, R.layout.view_update_password);
        _onUpdateCompleted = callback;
        _isUpdate = isUpdate;
        _context = context;
        _userId = userId;
        _token = token;

        _init();

        _dataView = new DataView<AuthenticationModel>() {
            @Override
            protected void onDataChanging(AuthenticationModel model) {
                // Reports only once a user is present in the store, and passes isAuthenticated
                // rather than a fixed true.
                if (AuthenticationStore.getUser() != null && _onUpdateCompleted != null) {
                    _onUpdateCompleted.call(AuthenticationStore.isAuthenticated());
                }
            }

            @Override
            protected Observable<AuthenticationModel> createDataSource() {
                // Emissions on the store's shared login stream are what reach onDataChanging.
                return AuthenticationStore.instance.login;
            }

            @Override
            protected ActionBase onSyncData() {
                return null;
            }
        };
    }

    private UpdatePasswordDialog(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
    }


    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_dataView};
    }

    /**
     * The watchers reference _btnSend, which is looked up further down, so they rely on no text
     * change firing before that lookup.
     */
    private void _init() {
        _txtTitle = (TextView) findViewById(R.id.txtTitle);

        _editPassword = (EditText) findViewById(R.id.editPassword);
        _passwordValidation = (PasswordValidation) findViewById(R.id.passwordValidation);

        _editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation is updated before the validity check, since _isFormValid reads the
                // PasswordValidation state.
                _passwordValidation.updateValidation(s.toString());
                _btnSend.setEnabled(_isFormValid());
            }
        });

        _editReEnterPassword = (EditText) findViewById(R.id.editReEnterPassword);
        _editReEnterPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirm field only affects the match half of the rule, so it does not touch
                // PasswordValidation.
                _btnSend.setEnabled(_isFormValid());
            }
        });

        _btnSend = (RoundButton) findViewById(R.id.btnSend);
        _btnSend.setOnClickListener(view -> {
            // Guards the request independently of the button's enabled state.
            if (!_isFormValid()) {
                return;
            }

            UIHelper.showProgress(_context, null, "");
            Subscriber<String> tokenObserver = new Subscriber<String>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    UIHelper.hideProgress();
                    UIHelper.hideKeyboard(_btnSend);

                    if (e instanceof ActionThrowable) {
                        ActionThrowable actionThrowable = (ActionThrowable) e;
                        // An ActionThrowable carrying both a verification email and a new password
                        // is treated as a login handoff: the pair is stashed in the store and the
                        // introduction screen opens instead of an error.
                        if (!StringHelper.isEmpty(actionThrowable.verificationEmail) && !StringHelper.isEmpty(actionThrowable.newPassword)) {
                            AuthenticationStore.instance.tempEmail = actionThrowable.verificationEmail;
                            AuthenticationStore.instance.tempPassword = actionThrowable.newPassword;
                            IntroductionActivity.startActivity(_context, true);
                            return;
                        }
                        // Otherwise its errorCode is mapped to a sign-up message; any other
                        // throwable gets the generic unknown sign-up text.
                        SnackBarMessage.showError(AccountHelper.getSignUpMessage(_context, actionThrowable.errorCode));
                    } else {
                        SnackBarMessage.showError(_context.getResources().getString(R.string.signup_unknown));
                    }
                }

                @Override
                public void onNext(String tempAccessToken) {
                    UIHelper.hideProgress();
                    UIHelper.hideKeyboard(_btnSend);

                    String token = tempAccessToken;
                    //Save Temp Access Token into Store
                    AuthenticationStore.instance.tempAccessToken = token;
                    // The same token goes to both stores, the temporary field and the API token,
                    // before the introduction screen starts.
                    AuthStore.Companion.getInstance().setApiToken(token);
                    IntroductionActivity.startActivity(_context, true);
                }
            };
            AccountHelper
                    .createObsForUpdatePassword(_userId, _token, _editPassword.getText().toString())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tokenObserver);
        });
        // Sets the initial state; with both fields empty the entries match, so the outcome rests
        // on PasswordValidation's initial isValid.
        _btnSend.setEnabled(_isFormValid());

        // For the set flow the button, title and both hints get set wording; otherwise the
        // layout's own texts stay.
        if (!_isUpdate) {
            _btnSend.setText(_context.getResources().getString(R.string.Set));
            _txtTitle.setText(_context.getResources().getString(R.string.Set_Password));
            _editPassword.setHint(_context.getResources().getString(R.string.password));
            _editReEnterPassword.setHint(_context.getResources().getString(R.string.Confirm_Password));
        }
    }

    @Override
    public void show() {
        // Focus and the forced soft keyboard are requested before super.show so typing can start
        // in the first field at once.
        _editPassword.setFocusable(true);
        _editPassword.requestFocus();

        InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        super.show();
    }

    private boolean _isFormValid() {
        // Example: the same text in both fields still fails if PasswordValidation rejects it,
        // while two different texts fail regardless.
        return StringHelper.equals(_editPassword.getText().toString(), _editReEnterPassword.getText().toString())
                && _passwordValidation.isValid();
    }
}
