/*
 * Shows a verification notice for an email address. startActivity puts the email and an action
 * string into the intent, and onCreate binds the views and copies those extras into the email and
 * title texts. onResume then shows a snackbar naming the email. The back text finishes the
 * activity, and the resend button shows a progress indicator.
 */
package drataren.workmates.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import drataren.workmates.R;
import drataren.workmates.shared.ui.RoundButton;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.UIHelper;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra keys shared by startActivity and onCreate; both must use the same strings.
     */
    public static final String KEY_EMAIL = "email";
    public static final String KEY_ACTION = "action";
    TextView txtCancel;
    TextView txtCompanyEmail;
    TextView txtTitle;
    RoundButton btnResendVerification;
    LinearLayout _parentLayout;
    /**
     * Limits the snackbar to one showing per instance, since onResume runs again each time the
     * activity comes back to the foreground.
     */
    private boolean _isSuccesMessageShown;

    public static void startActivity(Activity context, String email, String action) {
        Intent intent = new Intent(context, ForgotPasswordActivity.class);
        intent.putExtra(KEY_EMAIL, email);
        intent.putExtra(KEY_ACTION, action);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        _parentLayout = findViewById(R.id.activity_email_verification);
        // The views must be looked up before the extras are written into them below.
        _init();
        String email = getIntent().getStringExtra(KEY_EMAIL);
        String action = getIntent().getStringExtra(KEY_ACTION);
        txtCompanyEmail.setText(email);
        // The action extra becomes the screen's title text.
        txtTitle.setText(action);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!_isSuccesMessageShown) {
            // Reads the email back from the text view, so it depends on onCreate having set it; a
            // missing extra gives an empty name in the message.
            SnackBarMessage.show(String.format(getString(R.string.Verification_sent_to_email), txtCompanyEmail.getText().toString()), SnackBarMessage.MessageType.Notification);
            _isSuccesMessageShown = true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One listener serves both clickable views and picks the action by view id.
        if (id == R.id.txtBackReVerify) {
            finish();
        } else if (id == R.id.btnReSendVerification) {
            _sendRequest();
        }
    }

    private void _init() {
        txtCancel = findViewById(R.id.txtBackReVerify);
        txtCompanyEmail = findViewById(R.id.tvCompanyReVerifyEmail);
        txtTitle = findViewById(R.id.textView3);
        btnResendVerification = findViewById(R.id.btnReSendVerification);
        txtCancel.setOnClickListener(this);
        btnResendVerification.setOnClickListener(this);
    }


    private void _sendRequest() {
        UIHelper.showProgress(this,null, "");
    }

}
