/*
 * Collects a new passcode in two steps through a single field: first the passcode, then a
 * confirmation, each advanced by the keyboard's editor action. A TextWatcher copies the field into
 * _passcode or _confirmedPasscode depending on the _isConfirmPasscode step flag. The editor action
 * checks the minimum length and then either moves to the confirm step or compares the two entries.
 * On a match it enables the passcode in the shared model, persists it, logs an analytics event and
 * returns RESULT_OK. While the screen is not resumed, a background poll watches for the
 * mandatory-task screen.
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

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.utils.thread.ThreadHelper;
import drataren.workmates.R;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.setting.models.PasscodeSettingModel;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.taskList.ui.MandatoryTaskActivity;

import rx.functions.Action0;

public class SetPasscodeActivity extends ProcessActivity {
    /**
     * Request code passed to startActivityForResult, which PasscodeLockActivity matches in its
     * result handler.
     */
    public static final int SET_PASSCODE_CODE = 1111;
    /**
     * Boolean extra that decides whether the cancel link is shown and whether back press may close
     * the screen.
     */
    public static final String PASSCODE_CANCEL = "PasscodeCancel";
    private EditText _txtPasscodeNumber;
    private TextView _lbSetPasscode;
    private String _passcode;
    private String _confirmedPasscode;
    private TextView _txtCancel;
    private boolean _isCancel;
    private boolean _isConfirmPasscode;
    private String _confirmNewPasscodeText;
    private String _enterNewPasscode;
    private String _passcodeNotMatchText;
    private String _passcodeInvalidText;
    private boolean _isResume;
    private boolean _isRunning;

    private TextInputLayout _passcodeWrapper;
    private View.OnClickListener _onCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.activity_stay, R.anim.activity_slide_down);
        }
    };
    private TextWatcher _onPasscodeChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // Only the string for the current step is overwritten. Because _updateUI clears the
            // field after switching steps, the new step's string becomes empty. Entering confirm
            // mode sets _confirmedPasscode to "", and a mismatch sets _passcode to "".
            _passcode = !_isConfirmPasscode ? editable.toString() : _passcode;
            _confirmedPasscode = _isConfirmPasscode ? editable.toString() : _confirmedPasscode;
        }
    };

    private TextView.OnEditorActionListener _onEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

            // Too-short input and a mismatch return true to consume the action. Advancing to the
            // confirm step and a successful save return false.
            if (id == EditorInfo.IME_ACTION_NEXT || id == EditorInfo.IME_ACTION_DONE) {
                // The entered passcode must have at least 4 characters
                if (_txtPasscodeNumber.length() < PasscodeSettingModel.MINIMUM_PASSCODE_CHARACTER) {
                    Toast.makeText(SetPasscodeActivity.this, _passcodeInvalidText, Toast.LENGTH_LONG).show();
                    return true;
                }

                // The length check above applies to both steps, so a short confirmation is
                // rejected before any comparison.
                if (_isConfirmPasscode) {
                    return _processConfirmPasscode();
                }
                //Try with confirm Passcode
                _processEnterPasscode();
            }

            return false;
        }
    };

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        lifeCycle.addOnResume(new Action0() {
            @Override
            public void call() {
                // The resumed flag set here makes _checkMandatory return at once. Polling
                // therefore only proceeds when the check runs while the screen is paused.
                _isResume = true;
                _checkMandatory();
            }
        });
        lifeCycle.addOnPause(new Action0() {
            @Override
            public void call() {
                _isResume = false;
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.set_passcode_activity);

        _confirmNewPasscodeText = getResources().getString(R.string.confirm_new_passcode);
        _enterNewPasscode = getResources().getString(R.string.enter_new_passcode);
        _passcodeNotMatchText = getResources().getString(R.string.passcode_not_match);
        _passcodeInvalidText = getResources().getString(R.string.passcode_invalid);

        _passcodeWrapper = (TextInputLayout) findViewById(R.id.passcodeWrapper);
        _lbSetPasscode = (TextView) findViewById(R.id.lbSetPasscode);
        _txtPasscodeNumber = (EditText) findViewById(R.id.txtPasscodNumber);
        _txtPasscodeNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        _txtCancel = (TextView) findViewById(R.id.txtSetPasscodeCancel);

        // The extra defaults to false, which hides the cancel link and makes back press do
        // nothing.
        _isCancel = getIntent().getBooleanExtra(PASSCODE_CANCEL, false);
        _txtCancel.setVisibility(!_isCancel ? View.GONE : View.VISIBLE);

        _txtPasscodeNumber.addTextChangedListener(_onPasscodeChangedListener);
        _txtPasscodeNumber.setOnEditorActionListener(_onEditorActionListener);
        _txtCancel.setOnClickListener(_onCancelClick);
        _txtPasscodeNumber.requestFocus();
        UIHelper.showKeyboard(this, _txtPasscodeNumber);

    }

    @Override
    public void onBackPressedCallback() {
        // Back press never calls setResult, so the caller receives the platform's default
        // RESULT_CANCELED and unchecks its switch.
        if (!_isCancel)
            return;
        finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_slide_down);
    }

    /**
     * While the screen is neither resumed nor already polling, a background thread checks
     * MandatoryTaskActivity.isShowing once per second. When it is showing, that activity is
     * started and _isRunning stays true, so no further polls begin. Otherwise, or after any error,
     * the flag is cleared and the method calls itself to schedule the next check.
     */
    private void _checkMandatory() {
        if (_isResume || _isRunning)
            return;

        ThreadHelper.start(new Runnable() {
            @Override
            public void run() {
                try {
                    _isRunning = true;
                    Thread.sleep(1000);
                    if (MandatoryTaskActivity.isShowing) {
                        MandatoryTaskActivity.startActivity(SetPasscodeActivity.this, false);
                    } else {
                        _isRunning = false;
                        _checkMandatory();
                    }
                } catch (Throwable err) {
                    _isRunning = false;
                    _checkMandatory();
                }
            }
        });
    }

    private void _processEnterPasscode() {
        // The flag must be set before _updateUI clears the field, so the watcher empties the
        // confirmation rather than the first entry.
        _isConfirmPasscode = true;
        _updateUI(_confirmNewPasscodeText, EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Both entries are compared after trimming whitespace. It returns true when the user must
     * start again and false after saving and finishing.
     */
    private boolean _processConfirmPasscode() {

        //Check for the confirm Code must Equal Passcode Entered
        if (!_passcode.trim().equals(_confirmedPasscode.trim())) {
            // Return for Password not equal, need to check again
            _isConfirmPasscode = false;
            // A mismatch returns to the first step, clears the field and shows the mismatch error.
            // Both entries must then be typed again.
            _updateUI(_enterNewPasscode, EditorInfo.IME_ACTION_NEXT);
            _passcodeWrapper.setError(_passcodeNotMatchText);
            return true;
        }

        // The first entry is saved exactly as typed into the shared model, and then written to
        // preferences.
        PasscodeSettingModel setttingModel = PassCodeSettingHelper.getModel();
        setttingModel.isPasscodeEnable = true;
        setttingModel.passcode = _passcode;

        PassCodeSettingHelper.updateSharePreference(this);
        new AnalyticAction(AnalyticType.Settings,
                LocalizeUtil.localize.changePassCode()).start();

        // RESULT_OK lets PasscodeLockActivity show the passcode menu and its success toast.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_slide_down);
        return false;
    }

    /**
     * Clearing the field fires the TextWatcher, which resets the current step's string. Clearing
     * the error removes a mismatch message left from an earlier attempt.
     */
    private void _updateUI(String actionName, int imeOpions) {
        _txtPasscodeNumber.setImeOptions(imeOpions);
        _lbSetPasscode.setText(actionName);
        _txtPasscodeNumber.setText("");
        _passcodeWrapper.setError(null);
    }

    /**
     * Launches the screen for a result with SET_PASSCODE_CODE, using a slide-up transition.
     * isCancel controls whether the user can back out.
     */
    public static void startActivity(Activity activity, boolean isCancel) {
        Intent intent = new Intent(activity, SetPasscodeActivity.class);
        intent.putExtra(PASSCODE_CANCEL, isCancel);
        activity.startActivityForResult(intent, SET_PASSCODE_CODE);
        activity.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stay);
    }

}
