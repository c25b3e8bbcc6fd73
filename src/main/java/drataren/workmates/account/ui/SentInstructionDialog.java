/*
 * Full-screen dialog that titles itself for a forgotten or an unset password and hosts a
 * SentInstructionDataView in its body, which does the actual sending. Showing the dialog also
 * announces, in a notification snackbar, that verification was sent to the given email.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.dialog.SupportedToastDialog;

public class SentInstructionDialog extends SupportedToastDialog {
    private String _emailSent;

    private SentInstructionDataView _dataView;

    public SentInstructionDialog(Context context, String email, boolean forgotPassword) {
        // Delegates to the private constructor so the layout is set before the views below are
        // looked up.
        this(context, R.layout.sent_instruction_dialog);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(context.getString(forgotPassword ? R.string.Forgot_Password : R.string.Set_Password));

        _dataView = new SentInstructionDataView(context, findViewById(R.id.viewBody), email);
        findViewById(R.id.txtCancel).setOnClickListener(view -> dismiss());

        _emailSent = email;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    private SentInstructionDialog(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_dataView};
    }

    @Override
    public void show() {
        super.show();

        SnackBarMessage.show(String.format(getContext().getString(R.string.Verification_sent_to_email), _emailSent),
                SnackBarMessage.MessageType.Notification);
    }
}
