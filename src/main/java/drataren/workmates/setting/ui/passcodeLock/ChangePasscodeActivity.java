/*
 * Replaces the app passcode in three steps: check the current code, enter a new one, then confirm
 * it. A single EditText is reused for every step. The TextWatcher copies its text into the field
 * that belongs to the current _stage, and the editor-action listener moves to the next stage when
 * the entry is long enough. The passcode and the remaining-attempts count live in the shared
 * PassCodeSettingHelper.model and are saved to preferences after every change. Wrong current codes
 * count down and log the user out at zero. A confirmed match saves the new code and finishes with
 * RESULT_OK.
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

import drataren.workmates.R;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.setting.models.PasscodeSettingModel;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.activity.ProcessActivity;

public class ChangePasscodeActivity extends ProcessActivity {
    /**
     * StageOne checks the current passcode, StageTwo takes the new one, and StageThree confirms
     * it. Stages only move forward, except that a failed confirmation returns to StageTwo.
     */
    private enum Stage{
        StageOne,
        StageTwo,
        StageThree
    }

    /**
     * Request code for startActivityForResult, so the caller's onActivityResult can recognise this
     * screen's RESULT_OK.
     */
    public static final int CHANGE_PASSCODE_CODE = 3333;
    private Stage _stage = Stage.StageOne;
    private TextView _lbTitlePasscode;
    private TextView _lblPasscode;
    private EditText _txtPasscodNumber;
    private TextInputLayout _passcodeWrapper;
    private TextView _txtCancel;

    /**
     * These three values are only written while _stage matches them. Text typed in a later stage
     * never overwrites an earlier one.
     */
    private String _passcode;
    private String _newPasscode;
    private String _confirmedPasscode;
    private String _enterCurrentPasscodeText;
    private String _enterPasscodeText;
    private String _confirmPasscodeText;
    private String _passcodeNotMatchText;
    private String _wrongPasscodeText;
    private String _attemptText;
    private String _attemptsText;
    private String _changePasscodeText;
    private String _passcodeInvalidText;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        // setup window layout
        setContentView(R.layout.set_passcode_activity);

        // load texts, find views and add listeners
        this._enterCurrentPasscodeText = this.getResources().getString(R.string.enter_current_passcode);
        this._enterPasscodeText = this.getResources().getString(R.string.enter_new_passcode);
        this._confirmPasscodeText = this.getResources().getString(R.string.confirm_new_passcode);
        this._passcodeNotMatchText = this.getResources().getString(R.string.passcode_not_match);
        this._wrongPasscodeText = this.getResources().getString(R.string.wrong_passcode);
        this._attemptText = this.getResources().getString(R.string.attempt);
        this._attemptsText = this.getResources().getString(R.string.attempts);
        this._changePasscodeText = this.getResources().getString(R.string.change_passcode);
        this._passcodeInvalidText = this.getResources().getString(R.string.passcode_invalid);
        this._lbTitlePasscode = (TextView) findViewById(R.id.lbTitlePasscode);
        this._lbTitlePasscode.setText(this._changePasscodeText);
        this._lblPasscode = (TextView) findViewById(R.id.lbSetPasscode);
        this._lblPasscode.setText(this._enterCurrentPasscodeText);
        this._passcodeWrapper = (TextInputLayout) findViewById(R.id.passcodeWrapper);
        this._txtPasscodNumber = (EditText) findViewById(R.id.txtPasscodNumber);
        // Steps one and two use "next" and the last step uses "done". _updateUI switches the
        // option as the stage changes.
        this._txtPasscodNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        this._txtCancel = (TextView)findViewById(R.id.txtSetPasscodeCancel);

        this._txtPasscodNumber.addTextChangedListener(this._onPasscodeChangedListener);
        this._txtPasscodNumber.setOnEditorActionListener(this._onEditorActionListener);
        this._txtCancel.setOnClickListener(this._onCancelClick);
    }

    private void _validateCurrentPasscode(){
        // The length check in the editor listener runs first, so text has been typed and
        // afterTextChanged has already filled _passcode.
        if (!this._passcode.equals(PassCodeSettingHelper.model.passcode)){
            _handleWrongPasscode();
        }
        else {
            this._passcodeWrapper.setError(null);
            // A correct current passcode restores the full attempt count and saves it right away.
            PassCodeSettingHelper.model.attemptRemaining = PasscodeSettingModel.DEFAULT_ATTEMPTS;
            PassCodeSettingHelper.updateSharePreference(this);
            // The stage changes before _updateUI clears the field. The clearing then writes an
            // empty string into _newPasscode and leaves the verified _passcode untouched.
            this._stage = Stage.StageTwo;
            this._updateUI(this._enterPasscodeText, EditorInfo.IME_ACTION_NEXT, null);
        }
    }

    private void _processEnterNewPasscode(){
        // Setting the stage first means the field clearing in _updateUI resets _confirmedPasscode,
        // not the new passcode just typed.
        this._stage = Stage.StageThree;
        this._updateUI(this._confirmPasscodeText, EditorInfo.IME_ACTION_DONE, null);
    }

    private boolean _processConfirmPasscode(){
        // Both entries are trimmed before comparing. On a mismatch, the user returns to StageTwo
        // with a "not match" error and must type the new code again.
        if (!(this._newPasscode.trim().equals(this._confirmedPasscode.trim()))) {
            this._stage = Stage.StageTwo;
            this._updateUI(this._enterPasscodeText, EditorInfo.IME_ACTION_NEXT, this._passcodeNotMatchText);
            // Returning true marks the done action as handled, so the default done behaviour does
            // not run while the user re-enters the code.
            return true;
        }

        // analytic- passcode changed
        new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.changePassCode()).start();

        // The new code is written to the shared model and saved before finishing, so the caller
        // sees it when it gets RESULT_OK.
        PassCodeSettingHelper.model.passcode = this._newPasscode;
        PassCodeSettingHelper.updateSharePreference(this);
        this.setResult(RESULT_OK);
        this.finish();
        this.overridePendingTransition(R.anim.activity_stay, R.anim.activity_slide_down);

        // The activity is already finishing, so the action is reported as not consumed.
        return false;
    }

    private void _handleWrongPasscode(){
        // The count goes down and is saved before the limit check, so a failed try is kept even if
        // the screen is closed. For example, with 1 attempt left, a wrong entry drops it to 0 and
        // starts logout.
        PassCodeSettingHelper.model.attemptRemaining--;
        PassCodeSettingHelper.updateSharePreference(this);
        this._txtPasscodNumber.setText("");

        if (PassCodeSettingHelper.model.attemptRemaining <= 0){
            IntroductionActivity.forceLogout = true;
            // Clear notifications
            FCMService.clearNotifications(this);

            AuthenticationStore.processLogOut();
        }
        else {
            // With 2 attempts left, this builds "2 " followed by the plural word. With 1 left, it
            // uses the singular word. The result fills the single placeholder in the
            // wrong-passcode format string.
            String attemptTxt = PassCodeSettingHelper.model.attemptRemaining + " " +
                    (PassCodeSettingHelper.model.attemptRemaining > 1 ? this._attemptsText : this._attemptText);
            String errorMsg = String.format(this._wrongPasscodeText,attemptTxt);
            this._passcodeWrapper.setError(errorMsg);
        }
    }

    private View.OnClickListener _onCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No result is set here, so the caller gets the activity's default result rather than
            // RESULT_OK.
            ChangePasscodeActivity.this.finish();
            ChangePasscodeActivity.this.overridePendingTransition(R.anim.activity_stay, R.anim.activity_slide_down);
        }
    };

    /**
     * This is shared by every stage change: set the keyboard action, show the prompt, clear the
     * entry, and set the error, where null removes any existing error.
     */
    private void _updateUI(String stage, int imeOption, String errorMsg){
        this._txtPasscodNumber.setImeOptions(imeOption);
        this._lblPasscode.setText(stage);
        this._txtPasscodNumber.setText("");
        this._passcodeWrapper.setError(errorMsg);
    }

    private TextWatcher _onPasscodeChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each assignment keeps the field's old value unless _stage matches. This also applies
            // to the empty text written when _updateUI clears the field.
            _passcode = _stage == Stage.StageOne ? s.toString() : _passcode;
            _newPasscode = _stage == Stage.StageTwo ? s.toString() : _newPasscode;
            _confirmedPasscode = _stage == Stage.StageThree ? s.toString() : _confirmedPasscode;
        }
    };

    private TextView.OnEditorActionListener _onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Both actions are accepted because the keyboard shows "next" in the first two stages
            // and "done" in the last.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT){
                // An entry that is too short only shows a toast. It does not change the stage or
                // use up an attempt.
                if (_txtPasscodNumber.length() < PasscodeSettingModel.MINIMUM_PASSCODE_CHARACTER){
                    Toast.makeText(ChangePasscodeActivity.this, _passcodeInvalidText, Toast.LENGTH_LONG).show();
                    return true;
                }

                switch (_stage){
                    case StageOne:
                        _validateCurrentPasscode();
                        break;
                    case StageTwo:
                        _processEnterNewPasscode();
                        break;
                    case StageThree:
                        return _processConfirmPasscode();
                }
            }

            // Stages one and two, and any other editor action, return false.
            return false;
        }
    };

    public static void startActivity(Activity context) {
        Intent intent = new Intent(context, ChangePasscodeActivity.class);
        // The slide-up entry animation here is undone by the slide-down animation used when this
        // screen finishes.
        context.startActivityForResult(intent,CHANGE_PASSCODE_CODE);
        context.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stay);
    }

}
