/*
 * Shows the passcode lock settings screen and keeps its switches and labels in step with the
 * shared PassCodeSettingHelper.model. Turning the lock switch on opens SetPasscodeActivity, and
 * turning it off opens ConfirmPasscodeActivity. The activity-result callback registered in
 * attachedLifeCycle then either applies the outcome or flips the switch back when the user
 * cancels. The lock-time row opens PasscodeLockDialog, and the fingerprint switch writes straight
 * to the model; both then call updateSharePreference to persist. A settings subscription decides,
 * per tenant, whether the lock controls or only a description are visible.
 */
package drataren.workmates.setting.ui.passcodeLock;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Action3;

public class PasscodeLockActivity extends ActivityBase {

    private String _setPasscodeSuccessText;
    private String _changePasscodeSuccessText;
    private View _passcodeMenuLayout;
    private Switch _swtPasscodeLock;
    private Switch _swtAllowFingerprint;
    private TextView _txtLockValue;
    private View _txtChangePasscode;
    private View _lockLayout;
    private View _fingerFrintLayout;
    private View _passcodeLockLayout;
    private TextView _txtPasscodeLockDesc;
    private String _passcodeLockText;
    /**
     * This listener does not change the model itself. It only opens a sub-screen when the new
     * switch state disagrees with model.isPasscodeEnable, and the result handler later keeps or
     * reverts the switch. When _bindData or the result handler sets the switch so that it matches
     * the model, neither branch runs, so those calls do not loop back into another sub-screen.
     */
    private CompoundButton.OnCheckedChangeListener _onPasscodeLockCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, boolean b) {
            if (!PassCodeSettingHelper.model.isPasscodeEnable && b)
                SetPasscodeActivity.startActivity(PasscodeLockActivity.this, true);

            if (PassCodeSettingHelper.model.isPasscodeEnable && !b)
                ConfirmPasscodeActivity.startActivity(PasscodeLockActivity.this);
        }
    };
    private View.OnClickListener _onLockLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog opens with the current timeout already checked. It emits null on Cancel,
            // so only Apply changes the model, the label and the saved preferences.
            new PasscodeLockDialog(PasscodeLockActivity.this, PassCodeSettingHelper.model.timeout, R.layout.passcode_locktime_dialog).showForResult().subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    if (integer != null) {
                        PassCodeSettingHelper.model.timeout = integer;
                        _txtLockValue.setText(_formatTimeoutString(integer));
                        PassCodeSettingHelper.updateSharePreference(PasscodeLockActivity.this);
                    }
                }
            });
        }
    };
    private CompoundButton.OnCheckedChangeListener _onAllowFingerPrintCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            // The model is updated and persisted on every toggle, including the initial setChecked
            // in _bindData whenever that call actually changes the switch state.
            PassCodeSettingHelper.model.allowFingerprint = b;
            PassCodeSettingHelper.updateSharePreference(PasscodeLockActivity.this);
        }
    };
    private View.OnClickListener _onChangePasscodeClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ChangePasscodeActivity.startActivity(PasscodeLockActivity.this);
        }
    };

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<SettingsModel>() {
                    @Override
                    protected Observable<SettingsModel> createDataSource() {
                        return SettingStore.instance.settingModel(false);
                    }


                    @Override
                    protected void onDataChanging(SettingsModel data) {
                        // For a Workmate tenant, the lock controls are shown and the standalone
                        // description is hidden. For any other tenant, only the description is
                        // visible.
                        boolean reverse = data.tenant.isWorkmateTenant();
                        _passcodeLockLayout.setVisibility(reverse ? View.VISIBLE : View.GONE);
                        _txtPasscodeLockDesc.setVisibility(reverse ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    protected ActionBase onSyncData() {
                        return new GetSettingsAction();
                    }
                }
        };
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.passcode_lock_activity);

        _setPasscodeSuccessText = getResources().getString(R.string.set_passcode_success);
        _changePasscodeSuccessText = getResources().getString(R.string.change_passcode_success);
        _passcodeLockText = getResources().getString(R.string.passcode_lock);
        Toolbar _toolbar = (Toolbar) findViewById(R.id.toolbar);
        _toolbar.setTitle(_passcodeLockText);
        setSupportActionBar(_toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        _passcodeLockLayout = findViewById(R.id.passcodeLockLayout);
        _swtPasscodeLock = (Switch) findViewById(R.id.swtPasscodeLock);
        _passcodeMenuLayout = findViewById(R.id.passcodeMenuLayout);
        _txtPasscodeLockDesc = (TextView) findViewById(R.id.txtPasscodeLockDesc);

        _swtAllowFingerprint = (Switch) findViewById(R.id.swtAllowFingerprint);
        _fingerFrintLayout = findViewById(R.id.fingerFrintLayout);

        _lockLayout = findViewById(R.id.lockLayout);
        _txtLockValue = (TextView) findViewById(R.id.txtLockValue);
        _txtChangePasscode = findViewById(R.id.passcodeLock);

        // The fingerprint row is shown only when the system service exists and at least one
        // fingerprint is enrolled. The switch is still bound to the model's allowFingerprint value
        // when the row is hidden.
        boolean fingerprint = false;
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints()) {
            fingerprint = true;
        }

        _fingerFrintLayout.setVisibility(fingerprint ? View.VISIBLE : View.GONE);
        _swtPasscodeLock.setOnCheckedChangeListener(_onPasscodeLockCheckChangeListener);
        _lockLayout.setOnClickListener(_onLockLayoutClick);
        _swtAllowFingerprint.setOnCheckedChangeListener(_onAllowFingerPrintCheckChangeListener);
        _txtChangePasscode.setOnClickListener(_onChangePasscodeClick);

        // The same localized description, with the app name filling both placeholders, is put into
        // two text views. Only _txtPasscodeLockDesc is toggled by the tenant check.
        String desc = LocalizeHelper.INSTANCE.strFormat(getString(R.string.passcode_lock_desc),
                getString(R.string.app_name),
                getString(R.string.app_name));

        TextView txtPasscodeLockDesc1 = (TextView) findViewById(R.id.txtPasscodeLockDesc1);

        _txtPasscodeLockDesc.setText(desc);
        txtPasscodeLockDesc1.setText(desc);

        // Binding happens after every listener is attached. It is safe for the lock switch because
        // the switch is set to exactly the model's value, so the mismatch test in its listener
        // fails.
        _bindData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        lifeCycle.addOnActivityResult(new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent intent) {
                // The three request codes come from the sub-screens' own constants. Any other
                // request code is ignored here.
                if (requestCode == SetPasscodeActivity.SET_PASSCODE_CODE) {
                    if (resultCode == RESULT_OK) {
                        _passcodeMenuLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(PasscodeLockActivity.this, _setPasscodeSuccessText, Toast.LENGTH_LONG).show();
                    }

                    // Cancelling the set flow unchecks the switch again. The model still reads
                    // disabled, so the listener sees no mismatch and opens nothing.
                    if (resultCode == RESULT_CANCELED)
                        _swtPasscodeLock.setChecked(false);
                }

                if (requestCode == ConfirmPasscodeActivity.TURN_OFF_PASSCODE_CODE) {
                    if (resultCode == RESULT_OK) {
                        _passcodeMenuLayout.setVisibility(View.GONE);

                        // The menu is hidden and the stored passcode settings are reset only after
                        // the turn-off is confirmed. A cancel instead re-checks the switch, which
                        // matches the still-enabled model.
                        PassCodeSettingHelper.resetPassCodeSetting(PasscodeLockActivity.this);
                    }

                    if (resultCode == RESULT_CANCELED)
                        _swtPasscodeLock.setChecked(true);
                }

                if (requestCode == ChangePasscodeActivity.CHANGE_PASSCODE_CODE) {
                    if (resultCode == RESULT_OK) {
                        Toast.makeText(PasscodeLockActivity.this, _changePasscodeSuccessText, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Copies the model into the views: the menu layout is visible only while a passcode is
     * enabled.
     */
    private void _bindData() {
        _passcodeMenuLayout.setVisibility(PassCodeSettingHelper.model.isPasscodeEnable ? View.VISIBLE : View.GONE);
        _swtPasscodeLock.setChecked(PassCodeSettingHelper.model.isPasscodeEnable);
        _swtAllowFingerprint.setChecked(PassCodeSettingHelper.model.allowFingerprint);
        _txtLockValue.setText(_formatTimeoutString(PassCodeSettingHelper.model.timeout));
    }

    /**
     * Example: 0 gives the "Immediately" text, 1 fills the singular format with 1, and 5 fills the
     * plural format with 5. Negative values also fall through to the plural form.
     */
    private String _formatTimeoutString(int timeout) {
        if (timeout == 0)
            return getString(R.string.Immediately);
        else if (timeout == 1)
            return String.format(getString(R.string.After_number_minute), 1);
        else
            return String.format(getString(R.string.After_number_minutes), timeout);
    }

}
