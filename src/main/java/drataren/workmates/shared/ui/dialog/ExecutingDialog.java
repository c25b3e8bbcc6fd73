/*
 * A dialog that cannot be cancelled, with a title, a description, an execute text and a cancel
 * text. Execute runs the optional action and then dismisses. Cancel only dismisses. The second
 * constructor takes a caller's layout, which must provide all four view ids, because each one gets
 * a text or a listener.
 */
package drataren.workmates.shared.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import drataren.workmates.R;

import rx.functions.Action0;

public class ExecutingDialog extends Dialog {
    private TextView _txtCancel;
    private TextView _txtExecute;
    private TextView _txtTitle;
    private TextView _txtDescription;

    private Action0 _actionExecute;

    public ExecutingDialog(@NonNull Context context) {
        // The one-argument form uses the executing_dialog layout.
        this(context, R.layout.executing_dialog);
    }

    public ExecutingDialog(@NonNull Context context, int customLayout) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(drataren.android.common.R.color.transparent);
        setContentView(customLayout);
        // Back presses and outside touches are ignored, so only the two buttons can close the
        // dialog.
        setCancelable(false);

        _txtTitle = findViewById(R.id.txtTitle);
        _txtCancel = findViewById(R.id.txtCancel);
        _txtExecute = findViewById(R.id.txtExecute);
        _txtDescription = findViewById(R.id.txtDescription);

        _txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                dismiss();
            }
        });
        _txtExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs before dismiss. A null action makes the tap a plain close.
                if(_actionExecute != null)
                    _actionExecute.call();
                dismiss();
            }
        });
    }

    public void setCancelText(String text){_txtCancel.setText(text);}
    public void setTitle(String text){_txtTitle.setText(text);}
    public void setDescription(CharSequence text){
        _txtDescription.setText(text);
    }
    public void setExecute(String text) { _txtExecute.setText(text); }
    /**
     * Hiding uses GONE, which leaves only the execute button as a way to close the dialog.
     */
    public void showCancel(boolean visible) {
        _txtCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    public void showTitle(boolean visible) {
        _txtTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setExecuteAction(Action0 action){
        _actionExecute = action;
    }

}
