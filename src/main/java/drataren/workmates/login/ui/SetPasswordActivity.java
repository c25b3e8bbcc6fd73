/*
 * Confirms that a verification email was sent. startActivity passes the email as an extra, and
 * onCreate binds the views, shows the email and at once shows a snackbar naming it. The back text
 * finishes the activity, and the resend button shows a progress indicator. A Task field holds a
 * handler that hides progress and, on a 204 response, shows a resend notice.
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
import drataren.workmates.shared.infrastructure.dataStructure.HttpResult;
import drataren.workmates.shared.infrastructure.task.Task;
import drataren.workmates.shared.ui.RoundButton;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.UIHelper;

public class SetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String KEY_EMAIL = "email";
    TextView txtCancel;
    TextView txtCompanyEmail;
    RoundButton btnResendVerification;
    private LinearLayout _parentLayout;

    public static void startActivity(Activity context, String email) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra(KEY_EMAIL, email);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        // _init must run before the email is written, because it assigns txtCompanyEmail.
        _init();
        String email = getIntent().getStringExtra(KEY_EMAIL);
        txtCompanyEmail.setText(email);
        // Shown from onCreate, so it appears again whenever the activity is recreated, for example
        // after a configuration change.
        SnackBarMessage.show(String.format(getString(R.string.Verification_sent_to_email), txtCompanyEmail.getText().toString()), SnackBarMessage.MessageType.Notification);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both clickable views share this listener, which picks the action by view id.
        if (id == R.id.txtBackReVerify) {
            finish();
        } else if (id == R.id.btnReSendVerification) {
            txtCompanyEmail.getText().toString().trim();
            UIHelper.showProgress(this,null, "");
        }
    }

    private void _init() {
        txtCancel = findViewById(R.id.txtBackReVerify);
        txtCompanyEmail = findViewById(R.id.tvCompanyReVerifyEmail);
        btnResendVerification = findViewById(R.id.btnReSendVerification);
        txtCancel.setOnClickListener(this);
        btnResendVerification.setOnClickListener(this);
        _parentLayout = findViewById(R.id.container);
    }

    /**
     * Hides the progress indicator first, so it is cleared whatever the response code. Only a 204
     * (No Content) response shows the resend notice with the displayed email.
     */
    private Task<HttpResult, Void> _showMessageTask = new Task<HttpResult, Void>(false) {
        @Override
        protected Void execute(HttpResult httpResult) {
            UIHelper.hideProgress();
            if(httpResult.responseCode == 204){
                SnackBarMessage.show("Verification resent to " + txtCompanyEmail.getText().toString(), SnackBarMessage.MessageType.Notification);
            }
            return null;
        }
    };
}
