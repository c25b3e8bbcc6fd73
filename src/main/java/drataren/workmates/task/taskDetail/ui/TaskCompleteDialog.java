/*
 * Title-less confirmation dialog with yes and no buttons, whose title, message, button labels and
 * upload line visibility the caller sets. Both buttons dismiss it; yes then runs the action given
 * to setAcceptClickListener, if one was set.
 */
package drataren.workmates.task.taskDetail.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import drataren.workmates.R;

import rx.functions.Action0;

public class TaskCompleteDialog extends Dialog
{

    private TextView _txtTitle, _txtMessage, _txtYes, _txtNo, _txtUpload;
    /**
     * Null until setAcceptClickListener is called; in that case yes only dismisses the dialog.
     */
    private Action0 _actionClick;

    public TaskCompleteDialog(@NonNull Context context)
    {
        super(context);


        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.complete_task_dialog);
        // A transparent window background lets only the layout's own drawing show.
        getWindow().setBackgroundDrawableResource(drataren.android.common.R.color.transparent);

        // Full screen width with height fitted to content; set after the content view is in place.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        _txtNo = findViewById(R.id.txtNo);
        _txtYes = findViewById(R.id.txtYes);
        _txtTitle = findViewById(R.id.txtTitle);
        _txtMessage = findViewById(R.id.txtMessage);
        _txtUpload = findViewById(R.id.txtUpload);


        _txtNo.setOnClickListener(_onNOClickListener);
        _txtYes.setOnClickListener(_onYesClickListener);
    }


    public void setAcceptClickListener(Action0 action)
    {
        _actionClick = action;
    }

    public void setTitleAndMessageDialog(String title, CharSequence message)
    {
        _txtTitle.setText(title);
        _txtMessage.setText(message);
    }

    public void setUploadVisibility(boolean isVisible)
    {
        _txtUpload.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setActionText(String no, String yes)
    {
        _txtNo.setText(no);
        _txtYes.setText(yes);
    }


    private View.OnClickListener _onNOClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            dismiss();
        }
    };

    private View.OnClickListener _onYesClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The dialog is dismissed first, then the accept action runs.
            dismiss();
            if (null != _actionClick)
                _actionClick.call();
        }
    };
}
