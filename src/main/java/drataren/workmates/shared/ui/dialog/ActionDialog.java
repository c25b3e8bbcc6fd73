/*
 * A dialog that cannot be cancelled, built from action_dialog_view, with a description and two
 * buttons. Execute runs the optional action and then dismisses. Cancel only dismisses.
 */
package drataren.workmates.shared.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import drataren.android.common.R;

import rx.functions.Action0;

public class ActionDialog extends Dialog {
    private TextView _txtCancel;
    private TextView _txtExecute;
    private TextView _txtDescription;

    private Action0 _actionExecute;

    public ActionDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(drataren.workmates.R.layout.action_dialog_view);
        // Back presses and outside touches are ignored, so only the two buttons can close the
        // dialog.
        setCancelable(false);

        _txtCancel = findViewById(drataren.workmates.R.id.txtCancel);
        _txtExecute = findViewById(drataren.workmates.R.id.txtExecute);
        _txtDescription = findViewById(drataren.workmates.R.id.txtDescription);

        _txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                dismiss();
            }
        });
        _txtExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs before dismiss, the reverse of AcceptDialog. If the action is
                // null, the tap only dismisses.
                if(_actionExecute != null)
                    _actionExecute.call();
                dismiss();
            }
        });
    }

    /**
     * Sets all three labels in one call. Passing null for any of them leaves that view empty.
     */
    public void setText(String description, String executeText, String cancelText){
        _txtDescription.setText(description);
        _txtExecute.setText(executeText);
        _txtCancel.setText(cancelText);
    }

    public void setExecuteAction(Action0 action){
        _actionExecute = action;
    }

}
