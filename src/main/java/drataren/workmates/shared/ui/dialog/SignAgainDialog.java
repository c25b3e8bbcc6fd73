/*
 * Shows a notice dialog with one Yes button; taps outside do not close it, and Yes hides it.
 */
package drataren.workmates.shared.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import drataren.workmates.R;

public class SignAgainDialog extends Dialog
{
    private TextView _txtYes;

    public SignAgainDialog(Context context)
    {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.signagain_dialog);

        this.getWindow().setBackgroundDrawableResource(drataren.android.common.R.color.transparent);

        // Sets full width with height fitted to content, applied after the content view is in
        // place.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        this._txtYes = (TextView) this.findViewById(R.id.txtYes);

        this._txtYes.setOnClickListener(this._onYesListener);

        this.setCanceledOnTouchOutside(false);
    }

    private View.OnClickListener _onYesListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // hide() makes the window invisible without dismissing the dialog, so the same
            // instance can be shown again.
            hide();
        }
    };
}
