/*
 * Shows a dialog that can't be dismissed with the back key or by touching outside it. Its only
 * button opens SetPasscodeActivity with a slide-up animation and then dismisses the dialog. The
 * button text and message come from string resources.
 */
package drataren.workmates.setting.ui.passcodeLock;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.dialog.DialogBase;
import drataren.workmates.R;

public class ForcePasscodeSettingDialog extends DialogBase {
    private String _setPasscodeText;
    private String _forceSetPasscodeText;
    private Activity _context;

    public ForcePasscodeSettingDialog(Activity context) {
        // The layout constructor has to run first, so the buttons and message views below exist
        // before they are found.
        this(context,R.layout.passcode_setting_dialog);
        this._context = context;
        this._setPasscodeText = context.getResources().getString(R.string.set_passcode);
        this._forceSetPasscodeText = context.getResources().getString(R.string.force_passcode_message);

        TextView btnOk = (TextView)findViewById(R.id.txtPasscodeOkay);
        btnOk.setText(this._setPasscodeText);

        btnOk.setOnClickListener(this._onClick);

        TextView txtMsg = (TextView)findViewById(R.id.txtPasscodeDialogMsg);
        txtMsg.setText(this._forceSetPasscodeText);

        // Together with the empty onBackPressed, this leaves the button as the only way to close
        // the dialog.
        this.setCanceledOnTouchOutside(false);
    }

    public ForcePasscodeSettingDialog(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[0];
    }

    private View.OnClickListener _onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The animation is applied to the activity held by the dialog, right after the new
            // screen starts.
            SetPasscodeActivity.startActivity(_context, false);
            _context.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stay);

            ForcePasscodeSettingDialog.this.dismiss();
        }
    };

    @Override
    public void onBackPressed() {
        // Back press is ignored so the passcode has to be set.
    }
}
