/*
 * Wraps fingerprint authentication and shows its progress on an icon and a text view, reporting
 * outcomes through Callback. A caller checks isFingerprintAuthAvailable, then calls
 * startListening, and the framework reports results through the overridden callbacks on this
 * object. Errors and help messages go through showError, which resets the view to the hint after
 * 1100 ms. A success shows the success state, then calls onAuthenticated 1300 ms later.
 * stopListening cancels the session and sets mSelfCancelled, so the cancellation error that
 * follows is not reported.
 */
package drataren.workmates.setting.business;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;

public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback
{
    private final FingerprintManager mFingerprintManager;
    private final ImageView mIcon;
    private final TextView mErrorTextView;
    private final Callback mCallback;
    /**
     * Counts fingers rejected by onAuthenticationFailed; only a lockout error clears it, so the
     * count carries over across successive startListening calls.
     */
    private int numberFail;

    private CancellationSignal mCancellationSignal;

    /**
     * Set by stopListening so that the error the framework reports for this object's own cancel is
     * neither shown nor passed to onError.
     */
    private boolean mSelfCancelled;

    public FingerprintUiHelper(FingerprintManager fingerprintManager, ImageView icon, TextView errorTextView, Callback callback)
    {
        mFingerprintManager = fingerprintManager;
        mIcon = icon;
        mErrorTextView = errorTextView;
        mCallback = callback;
    }

    /**
     * Listener called when an attempt to authenticate via the fingerprint reader succeeds or fails.
     */
    public interface Callback
    {
        void onAuthenticated();

        void onError();

        void setMaximumFailed();
    }

    /**
     * True only when the device has fingerprint hardware and at least one enrolled finger; without
     * both, startListening returns without changing the icon.
     */
    public boolean isFingerprintAuthAvailable()
    {
        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject)
    {
        if (!isFingerprintAuthAvailable()) return;

        // A cancelled CancellationSignal cannot be reused, so each session gets a new one;
        // resetting mSelfCancelled turns error reporting back on for this session.
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManager.authenticate(
                cryptoObject, mCancellationSignal, 0 /* flags */, this, null);
        mIcon.setImageResource(R.drawable.ic_fp_40px);
    }

    public void stopListening()
    {
        // Calling this twice, or before startListening, does nothing because the signal is nulled
        // after the cancel.
        if (mCancellationSignal != null)
        {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString)
    {
        // Lockout is handled even after a self cancel. setMaximumFailed fires only if at least one
        // finger was rejected since the last lockout; onError then follows every time and the
        // count restarts at zero.
        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) //7
        {
            if (numberFail > 0)
                mCallback.setMaximumFailed();
            mCallback.onError();
            numberFail = 0;
        }
        else
        {
            // Other errors stay on screen for 1600 ms before onError is called; when stopListening
            // caused them, they are skipped entirely.
            if (!mSelfCancelled)
            {
                showError(errString);
                mIcon.postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        mCallback.onError();
                    }
                }, 1600L);
            }
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
    {
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed()
    {
        // For example, two rejected fingers leave numberFail at 2, so a later lockout also calls
        // setMaximumFailed.
        numberFail++;
        showError(mIcon.getResources().getString(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
    {
        // Cancels a pending reset so the hint text and idle icon cannot replace the success state.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mIcon.setImageResource(R.drawable.ic_fingerprint_success);
        mErrorTextView.setTextColor(mErrorTextView.getResources().getColor(R.color.success_color, null));
        mErrorTextView.setText(mErrorTextView.getResources().getString(R.string.fingerprint_success));
        // onAuthenticated runs 1300 ms later so the success icon and text are visible first.
        mIcon.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mCallback.onAuthenticated();
            }
        }, SUCCESS_DELAY_MILLIS);
    }

    private void showError(CharSequence error)
    {
        mIcon.setImageResource(R.drawable.ic_fingerprint_error);
        mErrorTextView.setText(error);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.warning_color, null));
        // Removing the runnable before posting it restarts the timer, so after several quick
        // errors the last message stays for a full 1100 ms.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }

    /**
     * Puts back the idle hint colour, hint text and icon, the same icon startListening sets.
     */
    private Runnable mResetErrorTextRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mErrorTextView.setTextColor(
                    mErrorTextView.getResources().getColor(R.color.hint_color, null));
            mErrorTextView.setText(
                    mErrorTextView.getResources().getString(R.string.fingerprint_hint));
            mIcon.setImageResource(R.drawable.ic_fp_40px);
        }
    };
    
    private static final long ERROR_TIMEOUT_MILLIS = 1100;
    private static final long SUCCESS_DELAY_MILLIS = 1300;
}
