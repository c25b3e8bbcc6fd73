/*
 * Lock screen that asks for the app passcode and, where the device supports it, offers fingerprint
 * unlock. onCreateContentView wires the views, then _checkFingerprint creates Android KeyStore
 * keys, attaches the fingerprint listener and may open the fingerprint dialog straight away.
 * Pressing Done on the keyboard runs _performOk, which checks the entry against the stored
 * PasscodeSettingModel. Three wrong entries log the user out; a correct passcode or a successful
 * fingerprint closes the screen and starts LastLoginAction. The static isActive flag tells other
 * code whether this screen is up.
 */
package drataren.workmates.setting.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.R;
import drataren.workmates.account.action.LastLoginAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.setting.models.PasscodeSettingModel;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class EnterPassCodeActivity extends ProcessActivity
{
    private TextView _txtLogOut;
    private EditText _txtPassCode;
 	/**
 	 * Wrong attempts for this activity instance only; it starts at 0 each time the screen is
 	 * created.
 	 */
 	private Integer _countWrong = 0;
 	private TextView _txtWrongCode;
	private TextView _txtFingerprint;
	/**
	 * Set true in onCreateContentView and false in onDestroyView, so it reflects whether an
	 * instance is currently showing.
	 */
	public static boolean isActive = false;
	/**
	 * True only when the device check succeeded and the user allowed fingerprint; it controls the
	 * visibility of the fingerprint text.
	 */
	private boolean isShowFingerPrint = false;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.enter_passcode);
		isActive = true;

        _txtLogOut = findViewById(R.id.txtLogOut);
		_txtPassCode = findViewById(R.id.txtPassCode);
		_txtWrongCode = findViewById(R.id.txtWrongCode);
		_txtFingerprint = findViewById(R.id.txtFingerprint);
		// _txtFingerprint must already be assigned, because _checkFingerprint attaches the click
		// listener to it and may perform a click during this call.
		isShowFingerPrint = _checkFingerprint() && PassCodeSettingHelper.getModel().allowFingerprint;
        _txtLogOut.setOnClickListener(_onLogoutListener);
        _txtPassCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        _txtPassCode.setOnEditorActionListener(_onEditorActionListener);
        _txtFingerprint.setVisibility(!isShowFingerPrint ? View.INVISIBLE : View.VISIBLE);

        _txtPassCode.requestFocus();
        UIHelper.showKeyboard(this, _txtPassCode);
    }

	@Override
	protected void onDestroyView()
	{
		// Cleared here so isActive no longer reports the screen once its view is destroyed.
		isActive = false;
	}

    private View.OnClickListener _onLogoutListener = new View.OnClickListener()
	{
		@Override
        public void onClick(View v) {
            AuthenticationStore.processLogOut();
        }
    };

	/**
	 * Empty override that replaces the base back handling with nothing.
	 */
	@Override
	public void onBackPressedCallback()
	{
	}

	/**
	 * Returns true only when fingerprint hardware exists, fingerprints are enrolled, the keyguard
	 * is secure and a cipher could be obtained. Along the way it creates the keys and wires the
	 * fingerprint listener.
	 */
	private boolean _checkFingerprint()
	{
		boolean isSupportFingerprint = false;
		FingerprintManager fingerprintManager = null;
		try
		{
			// Any failure while getting the service is swallowed and leaves the manager null,
			// which makes the method return false.
			fingerprintManager = ApplicationState.getCurrentActivity().getSystemService(FingerprintManager.class);
		}
		catch(Throwable e){};

		if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
			if (fingerprintManager.hasEnrolledFingerprints()) {
				isSupportFingerprint = true;
			}
		}

		if (isSupportFingerprint)
		{
			Cipher defaultCipher = null;
			// Matches the key spec built in createKey, which uses CBC block mode with PKCS7
			// padding.
			String cipherTransformationStr = "AES/CBC/PKCS7Padding";

			//get key stored
			try
			{
				// A failure is shown as an error, but the method continues and mKeyStore may
				// remain unset.
				mKeyStore = KeyStore.getInstance("AndroidKeyStore");
			}
			catch (KeyStoreException e)
			{
				SnackBarMessage.showError(getResources().getString(R.string.failed_get_key_stored));
			}

			//get key generate
			try
			{
				mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
			}
			catch (NoSuchAlgorithmException | NoSuchProviderException e)
			{
				SnackBarMessage.showError(getResources().getString(R.string.failed_get_key_generate));
			}

			//get cipher
			try
			{
				defaultCipher = Cipher.getInstance(cipherTransformationStr);
			}
			catch (NoSuchAlgorithmException | NoSuchPaddingException e)
			{
				SnackBarMessage.showError(getResources().getString(R.string.failed_get_cipher));
			}

			KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
			// A non-secure keyguard shows the toast below and returns false even though
			// fingerprints are enrolled.
			if (keyguardManager.isKeyguardSecure() && fingerprintManager.hasEnrolledFingerprints())
			{
				if (defaultCipher != null)
				{
				    // initCipher later looks up this alias, so it must match the name passed to
				    // the click listener.
				    String DEFAULT_KEY_NAME = "default_key";
				    //key invalidated when a new fingerprint is enrolled
					createKey(DEFAULT_KEY_NAME, true);

					//key kept valid when a new fingerprint is enrolled
					String KEY_NAME_NOT_INVALIDATED = "key_not_invalidated";
					createKey(KEY_NAME_NOT_INVALIDATED, false);

					if(_txtFingerprint != null) {
						_txtFingerprint.setOnClickListener(
								new PurchaseButtonClickListener(defaultCipher, DEFAULT_KEY_NAME));
						// Opens the fingerprint dialog automatically when the user has fingerprint
						// unlock enabled.
						if (PassCodeSettingHelper.getModel().allowFingerprint)
							_txtFingerprint.performClick();
					}
					return true;
				}
			} else
			{
				Toast.makeText(this, StringHelper.fromHtml(getResources().getString(R.string.go_to_setting_finger_print)), Toast.LENGTH_LONG).show();
			}
		}
		return false;
	}

	/**
	 * Loads the Android KeyStore, fetches the named key and initialises the cipher for encryption.
	 * It returns false when the key has been permanently invalidated, for example after a new
	 * fingerprint is enrolled for a key created with invalidation on. Other failures show an error
	 * and also return false.
	 */
	private boolean initCipher(Cipher cipher, String keyName)
	{
		try
		{
			mKeyStore.load(null);
			SecretKey key = (SecretKey) mKeyStore.getKey(keyName, null);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return true;
		} catch (KeyPermanentlyInvalidatedException e)
		{
			return false;
		} catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
				| NoSuchAlgorithmException | InvalidKeyException e)
		{
			SnackBarMessage.showError(getResources().getString(R.string.failed_init_cipher));
		}
		return false;
	}

	/**
	 * Holds the cipher and key alias, and on each click opens a new FingerPrintDialog backed by
	 * that cipher.
	 */
	private class PurchaseButtonClickListener implements View.OnClickListener
	{

		Cipher mCipher;
		String mKeyName;

		PurchaseButtonClickListener(Cipher cipher, String keyName)
		{
			mCipher = cipher;
			mKeyName = keyName;
		}

		@Override
		public void onClick(View view)
		{
			FingerPrintDialog dialog = new FingerPrintDialog(EnterPassCodeActivity.this);
			// A successfully initialised cipher gives the normal fingerprint stage; an invalidated
			// key gives the new-fingerprint-enrolled stage.
			FingerPrintDialog.Stage stage = initCipher(mCipher, mKeyName) ? FingerPrintDialog.Stage.FINGERPRINT : FingerPrintDialog.Stage.NEW_FINGERPRINT_ENROLLED;
			dialog.setCryptoObject(new FingerprintManager.CryptoObject(mCipher));
			dialog.setStage(stage);
			dialog.show();
			// The result is read when the dialog closes. Success mirrors a correct passcode: the
			// screen finishes and LastLoginAction starts.
			dialog.setOnDismissListener(dialogInterface -> {
				if(dialog.isAuthenticate()) {
					finish();
					new LastLoginAction().start();
				}
				else {
					//should show message error & turn off finger print for pass code
					if(dialog.isMaxFailed()) {
						new FailedFingerPrintDialog(EnterPassCodeActivity.this).show();
						// After the maximum number of failures, fingerprint unlock is switched off
						// and the change is persisted, so the next lock screen will not offer it.
						PassCodeSettingHelper.getModel().allowFingerprint = false;
						PassCodeSettingHelper.updateSharePreference(EnterPassCodeActivity.this);
					}
					if(dialog.isMaxFailed() || dialog.isError){
						// Visibility stays as computed at creation, but the text is disabled so it
						// can't be tapped again.
						_txtFingerprint.setVisibility(isShowFingerPrint ? View.VISIBLE : View.INVISIBLE);
						_txtFingerprint.setEnabled(false);
					}
					// For an ordinary cancel, focus goes back to the passcode field.
					if(!dialog.isMaxFailed() && !dialog.isError && _txtPassCode != null)
						_txtPassCode.requestFocus();
				}
			});
		}
	}

	private void _performOk()
	{
        String pass = _txtPassCode.getText().toString();
        // Empty or too-short input clears the field and shows the invalid-passcode dialog without
        // counting as a wrong attempt.
        if(StringHelper.isEmpty(pass) || pass.length() < PasscodeSettingModel.MINIMUM_PASSCODE_CHARACTER)
        {
            _txtPassCode.setText(null);
            new PassCodeInvalidDialog(this).show();
            return;
        }

        PasscodeSettingModel model = PassCodeSettingHelper.getModel();

        // The entry is compared after trimming, while the length check above uses the untrimmed
        // text.
        if(!StringHelper.equals(pass.trim(), model.passcode))
        {
            _countWrong++;

            // Example: the first miss sets the count to 1 and shows 2 remaining, the second shows
            // 1 remaining, and the third persists is3TimesFailed and logs out.
            if(_countWrong == 3)
            {
                model.isTimeOut = false;
                model.is3TimesFailed = true;
                PassCodeSettingHelper.updateSharePreference(this);
                AuthenticationStore.processLogOut();
            }
			else
			{
				_txtPassCode.setText(null);
				_txtPassCode.setBackgroundTintList(getResources().getColorStateList(R.color.red_error));
				// The remaining count is 3 minus the misses so far, so it reads 2 or 1 here.
				_txtWrongCode.setText(_getMessage(3 - _countWrong));
				_txtWrongCode.setVisibility(View.VISIBLE);
			}
        }
		else
        {
            // A correct passcode clears both failure flags and saves them before the screen
            // closes.
            model.isTimeOut = false;
            model.is3TimesFailed = false;
            PassCodeSettingHelper.updateSharePreference(this);
            UIHelper.hideKeyboard(_txtPassCode);
            finish();
            new LastLoginAction().start();
        }
    }

	private TextView.OnEditorActionListener _onEditorActionListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent)
		{
			// Only the Done action is handled; returning false for anything else leaves other
			// editor actions to their default behaviour.
			if(actionId == EditorInfo.IME_ACTION_DONE)
			{
				_performOk();

				return true;
			}

			return false;
		}
	};

	private String _getMessage(int numberRemaining)
	{
		// ShareHelper.isPlural picks the plural or singular template, and the count is formatted
		// into it.
		return String.format(getString(ShareHelper.INSTANCE.isPlural(numberRemaining) ? R.string.Wrong_passcode_number_attempts_remaining : R.string.Wrong_passcode_number_attempt_remaining), numberRemaining);
	}

	@Override
    protected boolean handleAppLink() {
        return false;
    }

	/**
	 * Both are set in _checkFingerprint and used later by createKey and initCipher; each stays
	 * null if its getInstance call failed.
	 */
	private KeyGenerator mKeyGenerator;
	private KeyStore mKeyStore;

	public static void startActivity(Context context)
	{
		Intent intent = new Intent(context, EnterPassCodeActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Generates an AES key under the given alias in the Android KeyStore, for encryption and
	 * decryption with CBC and PKCS7, that can be used only after user authentication. The flag
	 * decides whether enrolling a new fingerprint invalidates the key. Any failure is shown as an
	 * error message.
	 */
	public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
		try
		{
			mKeyStore.load(null);
			// Set the alias of the entry in Android KeyStore where the key will appear
			// and the constrains (purposes) in the constructor of the Builder
			KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT |
					KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

			builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);

			mKeyGenerator.init(builder.build());
			mKeyGenerator.generateKey();

		} catch (Throwable e)
		{
			SnackBarMessage.showError(e.getMessage());
		}
	}
}
