/*
 * Shows the email address an instruction will go to and sends a password-update instruction for it
 * when the send button is tapped. The request runs on a new thread and its result is handled on
 * the main thread, where the progress indicator is hidden and a snackbar reports the outcome. A
 * not-found reply on the US server, in the HR_CLOUD app type, switches the configured server and
 * calls the send method again.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.kotlin.share.helper.ConfigHelper;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SentInstructionDataView extends DataView<String> {
    private final TextView _txtEmail;
    /**
     * Fixed at construction; every send, including the one made after a server switch, uses this
     * same address.
     */
    private final String _email;
    private final Context _context;

    public SentInstructionDataView(Context context, View container, String email) {
        _email = email;
        _context = context;
        _txtEmail = (TextView) findViewById(container, R.id.txtCompanyEmail);
        _txtEmail.setText(email);

        View btnSendInstruction = findViewById(container, R.id.btnSendInstruction);
        btnSendInstruction.setOnClickListener(v -> _sendInstruction());
    }

    private void _sendInstruction() {
        // Returns before the progress indicator is shown, so nothing needs hiding when
        // isShowOffline reports true.
        if (NetworkMessageHelper.isShowOffline()) {
            return;
        }

        UIHelper.showProgress(_context, null, "");

        AccountHelper.createObsForSendInstructionToUpdatePassword(_email)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {
                            UIHelper.hideProgress();

                            // Only the literal reply HTTP_OK counts as success; any other string
                            // falls through to the not-found check below.
                            if (StringHelper.equals(message, "HTTP_OK")) {
                                SnackBarMessage.show(String.format(_context.getString(R.string.Verification_sent_to_email), _email),
                                        SnackBarMessage.MessageType.Notification);
                                return;
                            }

                            // Not found on the US server: switch server and retry once
                            if (StringHelper.equals(message, AccountHelper.notFound())
                                    && ConfigHelper.INSTANCE.isUSServer()
                                    && UIHelper.getCurrentAppType() == UIHelper.AppType.HR_CLOUD) {
                                // After the server switch the method calls itself, which reruns
                                // the offline check and shows the progress indicator again after
                                // it was hidden above.
                                ConfigHelper.INSTANCE.updateConfigServer(false);
                                _sendInstruction();
                            } else {
                                SnackBarMessage.showGenericError();
                            }
                        }, error -> {
                            UIHelper.hideProgress();
                            SnackBarMessage.showGenericError();
                        }
                );
    }

    @Override
    protected void onDataChanging(String model) {
    }

    @Override
    protected Observable<String> createDataSource() {
        return null;
    }

    @Override
    protected ActionBase onSyncData() {
        return null;
    }
}
