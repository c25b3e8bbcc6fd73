/*
 * Shows a no-title, full-width dialog, on a transparent window background, telling the user that
 * fingerprint unlock failed. EnterPassCodeActivity shows it after too many fingerprint failures.
 * Touching outside does not close it, and its Yes button hides it.
 */
package drataren.workmates.setting.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import drataren.workmates.R;

public class FailedFingerPrintDialog extends Dialog
{
	private TextView _txtYes;
    public FailedFingerPrintDialog(Context context)
    {
        super(context);

        // The window feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.failedfingerprint_dialog);
        getWindow().setBackgroundDrawableResource(drataren.android.common.R.color.transparent);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        _txtYes = findViewById(R.id.txtYes);
        _txtYes.setOnClickListener(_onYesListener);
        // Only the Yes button closes the dialog, because a touch outside is ignored.
        setCanceledOnTouchOutside(false);
    }
    
	private View.OnClickListener _onYesListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// hide() only hides the window and does not dismiss the dialog, so any dismiss
			// listener would not run.
			FailedFingerPrintDialog.this.hide();
		}
	};
}
