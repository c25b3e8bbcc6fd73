/*
 * Asks for the current passcode before the caller turns the passcode off, returning RESULT_OK on a
 * match and RESULT_CANCELED on cancel. The TextWatcher copies the field into _passcode. On "done",
 * the editor listener checks the length and then compares the entry with
 * PassCodeSettingHelper.model.passcode. Wrong entries lower the shared attempt count and save it,
 * and the user is logged out when it reaches zero. A correct entry restores the default count.
 */
package drataren.workmates.setting.ui.passcodeLock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.workmates.R;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.setting.models.PasscodeSettingModel;

public class ConfirmPasscodeActivity extends ActivityBase {
    /**
     * The caller uses this request code to tell this result apart from other screens it starts for
     * a result.
     */
    public static final int TURN_OFF_PASSCODE_CODE = 2222;

    private TextView _lbTitlePasscode;
    private TextView _lblPasscode;
    private EditText _txtPasscodNumber;
    private TextInputLayout _passcodeWrapper;
    private TextView _txtCancel;

    private String _passcode;
    private String _enterCurrentPasscodeText;
    private String _confirmPasscodeText;
    private String _wrongPasscodeText;
    private String _attemptText;
    private String _attemptsText;
    private String _passcodeInvalidText;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        // setup window layout
        setContentView(R.layout.set_passcode_activity);

        // load texts, find views and add listeners
        this._enterCurrentPasscodeText = this.getResources().getString(R.string.enter_current_passcode);
        this._wrongPasscodeText = this.getResources().getString(R.string.wrong_passcode);
        this._attemptText = this.getResources().getString(R.string.attempt);
        this._attemptsText = this.getResources().getString(R.string.attempts);
        // Despite the field name, this holds the remove-passcode text, which becomes the screen
        // title.
        this._confirmPasscodeText = this.getResources().getString(R.string.remove_passcode);
        this._passcodeInvalidText = this.getResources().getString(R.string.passcode_invalid);
        this._lbTitlePasscode = (TextView) findViewById(R.id.lbTitlePasscode);
        this._lbTitlePasscode.setText(this._confirmPasscodeText);
        this._lblPasscode = (TextView) findViewById(R.id.lbSetPasscode);
        this._lblPasscode.setText(this._enterCurrentPasscodeText);
        this._passcodeWrapper = (TextInputLayout) findViewById(R.id.passcodeWrapper);
        this._txtPasscodNumber = (EditText) findViewById(R.id.txtPasscodNumber);
        this._txtCancel = (TextView)findViewById(R.id.txtSetPasscodeCancel);

        this._txtPasscodNumber.addTextChangedListener(this._onPasscodeChangedListener);
        this._txtPasscodNumber.setOnEditorActionListener(this._onEditorActionListener);
        this._txtCancel.setOnClickListener(this._onCancelClick);
    }

    private void _handleWrongPasscode(){
        PassCodeSettingHelper.model.attemptRemaining--;
        PassCodeSettingHelper.updateSharePreference(this);
        // Clearing the field triggers afterTextChanged, which resets _passcode to an empty string.
        this._txtPasscodNumber.setText("");

        // Reaching zero ends the session: the flag on IntroductionActivity is set, notifications
        // are cleared, then logout starts.
        if (PassCodeSettingHelper.model.attemptRemaining <= 0){
            IntroductionActivity.forceLogout = true;

            // Clear notifications
            FCMService.clearNotifications(this);

            AuthenticationStore.processLogOut();
        }
        else {
            // For example, 3 attempts left gives "3 " plus the plural word. That string fills the
            // placeholder in the wrong-passcode format.
            String attemptTxt = PassCodeSettingHelper.model.attemptRemaining + " " +
                    (PassCodeSettingHelper.model.attemptRemaining > 1 ? this._attemptsText : this._attemptText);
            String errorMsg = String.format(this._wrongPasscodeText,attemptTxt);
            this._passcodeWrapper.setError(errorMsg);
        }
    }

    private View.OnClickListener _onCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel sets RESULT_CANCELED explicitly, so the caller can tell it apart from a
            // successful check.
            ConfirmPasscodeActivity.this.setResult(RESULT_CANCELED);
            ConfirmPasscodeActivity.this.finish();
            ConfirmPasscodeActivity.this.overridePendingTransition(R.anim.activity_stay, R.anim.activity_slide_down);
        }
    };

    private TextWatcher _onPasscodeChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            _passcode = s.toString();
        }
    };

    private TextView.OnEditorActionListener _onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the "done" action is handled here. Any other editor action falls through and
            // returns false.
            if (actionId == EditorInfo.IME_ACTION_DONE){
                // Entries that are too short show a toast and consume the action without using up
                // an attempt.
                if (_txtPasscodNumber.length() < PasscodeSettingModel.MINIMUM_PASSCODE_CHARACTER){
                    Toast.makeText(ConfirmPasscodeActivity.this, _passcodeInvalidText, Toast.LENGTH_LONG).show();
                    return true;
                }

                if (!_passcode.equals(PassCodeSettingHelper.model.passcode)){
                    _handleWrongPasscode();
                    // The action is consumed after a wrong entry so the default done behaviour
                    // does not run while the user tries again.
                    return true;
                }
                else {
                    _passcodeWrapper.setError(null);
                    // A match restores the full attempt count and saves it before returning
                    // RESULT_OK.
                    PassCodeSettingHelper.model.attemptRemaining = PasscodeSettingModel.DEFAULT_ATTEMPTS;
                    PassCodeSettingHelper.updateSharePreference(ConfirmPasscodeActivity.this);
                    ConfirmPasscodeActivity.this.setResult(RESULT_OK);
                    ConfirmPasscodeActivity.this.finish();
                    ConfirmPasscodeActivity.this.overridePendingTransition(R.anim.activity_stay, R.anim.activity_slide_down);
                }
            }

            return false;
        }
    };

    public static void startActivity(Activity context) {
        Intent intent = new Intent(context, ConfirmPasscodeActivity.class);
        context.startActivityForResult(intent,TURN_OFF_PASSCODE_CODE);
        context.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stay);
    }

}
