/*
 * A yes/no dialog built from confirm_action_dialog. Each button dismisses and then runs its own
 * optional callback. The title can be set or removed from the layout, and the description takes
 * styled text.
 */
package drataren.workmates.shared.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import drataren.workmates.R;

import rx.functions.Action0;

public class ConfirmActionDialog extends Dialog {
    private TextView _txtNo;
    private TextView _txtYes;
    private TextView _txtTitle;
    private TextView _txtMessage;

    private Action0 _actionAcceptClick;
    private Action0 _actionCancelClick;

    /**
     * Only a tap on No runs the cancel callback. The dialog stays cancelable, so closing it with
     * back or an outside touch dismisses it without calling either action.
     */
    private View.OnClickListener _onNoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if(_actionCancelClick != null)
                _actionCancelClick.call();

        }
    };
    /**
     * It dismisses first and then runs the accept callback. If the callback is null, the tap only
     * closes the dialog.
     */
    private View.OnClickListener _onYesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if(_actionAcceptClick != null)
                _actionAcceptClick.call();
        }
    };

    public ConfirmActionDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_action_dialog);
        getWindow().setBackgroundDrawableResource(drataren.android.common.R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        _txtNo = findViewById(R.id.txtNo);
        _txtYes = findViewById(R.id.txtYes);
        _txtTitle = findViewById(R.id.txtTitle);
        _txtMessage = findViewById(R.id.txtMessage);

        _txtNo.setOnClickListener(_onNoClickListener);
        _txtYes.setOnClickListener(_onYesClickListener);
    }

    public void setAcceptClickListener(Action0 action){
        _actionAcceptClick = action;
    }
    public void setCancelClickListener(Action0 action){
        _actionCancelClick = action;
    }
    public void setTitle(String title){_txtTitle.setText(title);}
    /**
     * It takes a CharSequence, so spans such as bold or links survive in the message.
     */
    public void setDescription(CharSequence description){
        _txtMessage.setText(description);
    }
    public void setAcceptText(String text){_txtYes.setText(text);}
    public void setCancelText(String text){_txtNo.setText(text);}
    /**
     * Passing false uses GONE, so the hidden title also gives up its space in the layout.
     */
    public void setTitleVisibility(boolean visibility) {_txtTitle.setVisibility(visibility ? View.VISIBLE : View.GONE);}

}
