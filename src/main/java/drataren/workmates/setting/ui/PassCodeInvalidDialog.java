/*
 * Shows a title-less, full-width dialog from the passcode_invalid_dialog layout, whose only wired
 * control, txtYes, hides it again. Touching outside the dialog does not close it.
 */
package drataren.workmates.setting.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import drataren.workmates.R;

public class PassCodeInvalidDialog extends Dialog
{
    private TextView _txtYes;
    public PassCodeInvalidDialog(Context context)
    {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.passcode_invalid_dialog);

        // The transparent window background and MATCH_PARENT width replace the default window
        // frame and size, so the layout fills the screen horizontally and sizes to its content
        // vertically.
        this.getWindow().setBackgroundDrawableResource(drataren.android.common.R.color.transparent);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        _txtYes = (TextView) findViewById(R.id.txtYes);
        _txtYes.setOnClickListener(_onYesListener);

        this.setCanceledOnTouchOutside(false);
    }

    private View.OnClickListener _onYesListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // hide() removes the window without dismissing, so the same instance can be shown
            // again with show().
            hide();
        }
    };
}
