/*
 * Yes/no confirmation dialog: its title, message and button texts come from a DialogData or from
 * setMessage, and its two buttons run actions set by the caller. The constructor builds the view,
 * so setMessage and bindData work right after construction. Each listener reads its action field
 * when clicked, so the actions can be set at any time before a click. Back press can't cancel the
 * dialog, and neither button dismisses it, so closing is left to the actions or the caller.
 */
package drataren.workmates.task.taskDetail.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import drataren.android.common.R;
import drataren.workmates.task.taskDetail.models.DialogData;

import rx.functions.Action0;

public class ConfirmationDialog extends Dialog
{
    private TextView _txtTitle;
    private TextView _txtMessage;
    private Action0 _actionNoListener;
    private Action0 _actionYesListener;
    private TextView _txtNo;
    private TextView _txtYes;


    public ConfirmationDialog(Context context)
    {
        super(context);
        _initialize();
    }


    public void setMessage(String message)
    {
        _txtMessage.setText(message);
    }


    private void _initialize()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent color comes from the common library's R, while the layout and view ids
        // come from the app's R.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(drataren.workmates.R.layout.confirmation_dialog);
        setCancelable(false);
        _txtTitle = (TextView) findViewById(drataren.workmates.R.id.txtTitle);
        _txtMessage = (TextView) findViewById(drataren.workmates.R.id.txtMessage);
        _txtNo = (TextView) findViewById(drataren.workmates.R.id.txtNo);
        // Both listener fields are already set here because field initializers run before the
        // constructor body calls _initialize.
        _txtNo.setOnClickListener(_onNoClickListener);
        _txtYes = (TextView) findViewById(drataren.workmates.R.id.txtYes);
        _txtYes.setOnClickListener(_onAcceptClickListener);
    }


    public void bindData(DialogData dialogData)
    {
        // A null DialogData leaves the current texts unchanged.
        if (dialogData == null)
            return;

        // The title is hidden only when it is null; an empty string keeps it visible with no text.
        _txtTitle.setVisibility(dialogData.txtTitle == null ? View.GONE : View.VISIBLE);

        _txtTitle.setText(dialogData.txtTitle);
        _txtMessage.setText(dialogData.txtMessage);
        _txtNo.setText(dialogData.txtNo);
        _txtYes.setText(dialogData.txtYes);
    }


    private View.OnClickListener _onNoClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // With no action set, the click does nothing and the dialog stays open.
            if (_actionNoListener != null)
            {
                _actionNoListener.call();
            }
        }
    };

    private View.OnClickListener _onAcceptClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (_actionYesListener != null)
            {
                _actionYesListener.call();
            }
        }
    };


    public void setOnActionNoClickListener(Action0 action)
    {
        _actionNoListener = action;
    }


    public void setOnActionYesClickListener(Action0 action)
    {
        _actionYesListener = action;
    }
}
