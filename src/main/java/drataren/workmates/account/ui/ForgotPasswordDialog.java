/*
 * A full-screen dialog that shows the forgot-password layout. Its only subscriber is a
 * ForgotPasswordDataView that holds the email address passed in.
 */
package drataren.workmates.account.ui;

import android.content.Context;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.shared.ui.dialog.SupportedToastDialog;

public class ForgotPasswordDialog extends SupportedToastDialog {

    private ForgotPasswordDataView _dataView;
    private String _email;

    public ForgotPasswordDialog(Context context, String email){
        // Chaining to the private constructor gives the layout to the base dialog before the data
        // view searches it for viewBody.
        this(context, R.layout.forgot_password_dialog);
        _email = email;
        _dataView = new ForgotPasswordDataView(context, findViewById(R.id.viewBody), email);
    }

    private ForgotPasswordDialog(Context context, int layoutResID){
        super(context, layoutResID);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_dataView};
    }
}
