/*
 * Shows an email address and resends a verification message to it when the resend button is
 * tapped. The request runs on a new thread and its reply is handled on the main thread, hiding the
 * progress indicator and reporting success, a mapped error message, or a fixed failure text in a
 * snackbar. The address comes from setEmail, not from the constructor.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VerifyEmailDataView extends DataView<String> {
    private TextView _txtEmail;
    /**
     * Null until setEmail runs; a tap before then passes null to the verification request.
     */
    private String _email;
    private Context _context;

    @Override
    protected Observable<String> createDataSource() {
        return null;
    }

    @Override
    protected ActionBase onSyncData() {
        return null;
    }

    @Override
    protected void onDataChanging(String newModel){

    }

    public VerifyEmailDataView(Context context, View container) {
        _context = context;

        _txtEmail = (TextView) findViewById(container, R.id.txtEmail);

        View btnReSendVerification = findViewById(container, R.id.btnReSendVerification);
        btnReSendVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An offline state ends the tap before any progress indicator is shown.
                if (NetworkMessageHelper.isShowOffline()) {
                    return;
                }

                UIHelper.showProgress(_context, null, "Sending verification");

                AccountHelper.createObsSendVerify(_email)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String message) {
                                UIHelper.hideProgress();
                                // Only HTTP_OK counts as success; any other reply string is passed
                                // to getSignUpMessage as an error code.
                                if (StringHelper.equals(message, "HTTP_OK"))
                                    SnackBarMessage.show("Verification has been sent.", SnackBarMessage.MessageType.Notification);
                                else
                                    SnackBarMessage.show(AccountHelper.getSignUpMessage(_context, message), SnackBarMessage.MessageType.Error);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                UIHelper.hideProgress();
                                // Reached when the request itself fails rather than replying with
                                // a non-OK string.
                                SnackBarMessage.show("Verification could not be sent. Please try again.", SnackBarMessage.MessageType.Error);
                            }
                        });
            }
        });
    }

    public void setEmail(String email) {
        // Keeps the stored address and the displayed text in step; this is the only place either
        // changes after construction.
        _email = email;
        _txtEmail.setText(email);
    }
}
