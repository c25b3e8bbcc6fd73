/*
 * Shows a non-cancelable, untitled, full-width fingerprint prompt and records how it ended, so the
 * caller can read the flags after dismissal. The constructor builds the views and a
 * FingerprintUiHelper that calls back into this dialog. onStart starts listening, and success, an
 * error or the cancel button stops it and dismisses the dialog. onStart reads the stage and crypto
 * object, so set them before showing.
 */
package drataren.workmates.setting.ui;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.R;
import drataren.workmates.setting.business.FingerprintUiHelper;

public class FingerPrintDialog extends Dialog implements TextView.OnEditorActionListener, FingerprintUiHelper.Callback
{
    /**
     * setStage changes only this field, so the visibility applied in the constructor is not
     * recomputed; onStart still reads it.
     */
    private Stage mStage = Stage.FINGERPRINT;
    private Button mCancelButton;
    private View mFingerprintContent;
    private FingerprintManager.CryptoObject mCryptoObject;
    private FingerprintUiHelper mFingerprintUiHelper;
    /**
     * Set only by onAuthenticated, so it stays false after cancel or error.
     */
    private boolean isAuthenticate = false;
    private boolean isMaximumFailed = false;
    public boolean isError = false;

    public FingerPrintDialog(Context context)
    {
        super(context);
        // Back key and outside touches cannot close it; only the cancel button or a helper
        // callback can.
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.finger_print_dialog_container);
        getWindow().setBackgroundDrawableResource(drataren.android.common.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mCancelButton = (Button) findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Listening is stopped here because closeDialog only dismisses and does not stop
                // the helper.
                mFingerprintUiHelper.stopListening();
                closeDialog();
            }
        });

        mFingerprintContent = findViewById(R.id.fingerprint_container);
        // The current activity supplies the FingerprintManager, so an activity must be current
        // when this dialog is built.
        mFingerprintUiHelper = new FingerprintUiHelper(
                ApplicationState.getCurrentActivity().getSystemService(FingerprintManager.class),
                (ImageView) findViewById(R.id.fingerprint_icon),
                (TextView) findViewById(R.id.fingerprint_status), this);
        // mStage is still FINGERPRINT here, so the fingerprint content starts visible.
        updateStage();

        // Fall back to the backup stage when fingerprint authentication is not available.
        if (!mFingerprintUiHelper.isFingerprintAuthAvailable()) {
            goToBackup();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // After a new enrollment the caller's cipher is not initialised and cannot be used.
        mFingerprintUiHelper.startListening(mStage == Stage.FINGERPRINT ? mCryptoObject : null);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Returning false leaves the editor action to default handling.
        return false;
    }

    @Override
    public void onAuthenticated()
    {
        isAuthenticate = true;
        closeDialog();
    }

    @Override
    public void onError()
    {
        // Listening stops and the stage is re-applied before dismissal; isError is set after the
        // dismiss attempt.
        goToBackup();
        closeDialog();
        isError = true;
    }

    @Override
    public void setMaximumFailed()
    {
        // Only records the flag and leaves the dialog open.
        isMaximumFailed = true;
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject)
    {
        this.mCryptoObject = cryptoObject;
    }

    public void setStage(Stage mStage)
    {
        this.mStage = mStage;
    }

    public boolean isAuthenticate()
    {
        return isAuthenticate;
    }

    public boolean isMaxFailed()
    {
        return isMaximumFailed;
    }

    public enum Stage {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
    }

    /**
     * Does not change mStage; it re-applies the current stage's visibility and stops the helper.
     */
    private void goToBackup() {
        updateStage();
        mFingerprintUiHelper.stopListening();
    }

    private void updateStage() {
        switch (mStage)
        {
            case FINGERPRINT:
                mFingerprintContent.setVisibility(View.VISIBLE);
                break;
            case NEW_FINGERPRINT_ENROLLED:
                mFingerprintContent.setVisibility(View.GONE);
                break;
        }
    }

    private void closeDialog()
    {
        // A dismiss failure is printed and swallowed, so callers of closeDialog never see it.
        try {
            dismiss();
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
