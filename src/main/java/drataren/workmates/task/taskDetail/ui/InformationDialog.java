/*
 * Single-button information dialog: the caller sets the message, the button label and the action
 * to run on click. It can't be cancelled with back press, and the button does not close it by
 * itself.
 */
package drataren.workmates.task.taskDetail.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import drataren.workmates.R;

import rx.functions.Action0;

public class InformationDialog extends Dialog
{
    private Action0 _actionListener;
    private TextView _txtAction;
    private TextView _txtInformationMsg;


    public InformationDialog(Context context)
    {
        super(context);
        _initialize(context);
    }


    public void setMessage(String message)
    {
        _txtInformationMsg.setText(message);
    }


    public void setButtonActionName(String actionName)
    {
        _txtAction.setText(actionName);
    }


    private void _initialize(Context context)
    {
        // The no-title feature has to be requested before setContentView, which is why this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.information_dialog);
        getWindow().setBackgroundDrawableResource(drataren.android.common.R.color.transparent);
        // The width fills the screen and the height wraps the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCancelable(false);
        _txtAction = (TextView) findViewById(R.id.txtAction);
        _txtAction.setOnClickListener(_onActionClickListener);
        _txtInformationMsg = (TextView) findViewById(R.id.txtInformationMsg);
    }


    private View.OnClickListener _onActionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (_actionListener != null)
            {
                _actionListener.call();
            }
        }
    };


    /**
     * The action is read at click time, so it can be set even after the dialog is shown.
     */
    public void setOnActionClickListener(Action0 action)
    {
        _actionListener = action;
    }
}
