/*
 * Full-screen dialog that hosts a VerifyEmailDataView and dismisses on cancel; showByEmail fills
 * in the address, shows the dialog and announces that verification was sent.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.view.View;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.dialog.SupportedToastDialog;

public class VerifyEmailDialog extends SupportedToastDialog {
    private String _email;

    private VerifyEmailDataView _dataView;

    @Override
    protected boolean isFullScreen(){
        return true;
    }

    public VerifyEmailDialog(Context context) {
        this(context, R.layout.verify_email_dialog);

        _dataView = new VerifyEmailDataView(context, findViewById(R.id.viewBody));
        findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private VerifyEmailDialog(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_dataView};
    }

    public void showByEmail(String email) {
        // The address is set before super.show, so the dialog opens with it already displayed and
        // the resend button using it; calling the inherited show instead skips this and leaves the
        // address unset.
        _dataView.setEmail(email);

        super.show();

        SnackBarMessage.show("Verification has been sent.", SnackBarMessage.MessageType.Notification);
    }
}
