/*
 * Shows the passcode_setting_dialog layout as it is defined, with its button set to dismiss the
 * dialog. It subscribes to nothing.
 */
package drataren.workmates.setting.ui.passcodeLock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.dialog.DialogBase;
import drataren.workmates.R;

public class PasscodeAttemptDialog extends DialogBase {
    public PasscodeAttemptDialog(Context context) {
        this(context, R.layout.passcode_setting_dialog);

        // No text is replaced here, so the button and message show whatever the layout defines.
        TextView btnOk = (TextView)findViewById(R.id.txtPasscodeOkay);
        btnOk.setOnClickListener(this._onClick);
    }

    public PasscodeAttemptDialog(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[0];
    }

    private View.OnClickListener _onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PasscodeAttemptDialog.this.dismiss();
        }
    };
}
