/*
 * A confirmation dialog with a title, a message, a cancel text and a confirm text, built from
 * accept_dialog. Cancel only dismisses. Confirm dismisses and then runs the optional action. The
 * setters change the texts and restyle the confirm button.
 */
package drataren.workmates.shared.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import drataren.workmates.R;

import rx.functions.Action0;

public class AcceptDialog extends Dialog {
    private final TextView _txtTitle;
    private final TextView _txtCancel;
    private final TextView _txtConfirm;
    private final TextView _txtMessage;
    private Action0 _confirmAction;

    public AcceptDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.accept_dialog);
        getWindow().setBackgroundDrawableResource(drataren.android.common.R.color.transparent);
        // The width fills the screen and the height wraps the content. The transparent window
        // background lets the layout's own shape show.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        _txtTitle = findViewById(R.id.txtTitle);
        _txtCancel = findViewById(R.id.txtCancel);
        _txtConfirm = findViewById(R.id.txtConfirm);
        _txtMessage = findViewById(R.id.txtMessage);
        // The dialog is dismissed before the action runs. A null action leaves the tap as a plain
        // dismiss.
        _txtConfirm.setOnClickListener((v)->{
            this.dismiss();
            if(_confirmAction != null) _confirmAction.call();
        });
        _txtCancel.setOnClickListener((v)-> this.dismiss());
    }
    /**
     * Despite its name, this changes only the confirm button's background, not the window's.
     */
    public void setBackgroundDrawable(int resId){
        _txtConfirm.setBackgroundResource(resId);
    }
    public void setConfirmAction(Action0 confirmAction) {
        this._confirmAction = confirmAction;
    }
    public void setActionText(String text) {
        _txtConfirm.setText(text);
    }
    public void setTextColor(int color){
        _txtConfirm.setTextColor(color);
    }
    public void setMessage(String message){
        _txtMessage.setText(message);
    }
    public void setTitle(String title){_txtTitle.setText(title);}
}
