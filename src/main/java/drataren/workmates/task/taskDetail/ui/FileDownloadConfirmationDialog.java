/*
 * Dialog with two choices, take me back and cancel download, each forwarding its click to an
 * action set by the caller. The layout and listeners are attached in the constructor. Neither
 * click closes the dialog, so the actions decide what happens next, and a click with no action
 * does nothing.
 */
package drataren.workmates.task.taskDetail.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import drataren.android.common.R;

import rx.functions.Action0;

public class FileDownloadConfirmationDialog extends Dialog
{
    private Action0 _actionTakeMeBack;
    private Action0 _actionCancelDownload;

    private TextView _txtTakeMeBack;
    private TextView _txtCancelDownload;

    /**
     * Created by field initialization before the constructor body runs, so _initialize can attach
     * it.
     */
    private View.OnClickListener _onTakeMeBackClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (_actionTakeMeBack != null)
            {
                _actionTakeMeBack.call();
            }
        }
    };

    private View.OnClickListener _onCancelDownloadClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (_actionCancelDownload != null)
            {
                _actionCancelDownload.call();
            }
        }
    };


    public FileDownloadConfirmationDialog(Context context)
    {
        super(context);
        _initialize(context);
    }


    private void _initialize(Context context)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(drataren.workmates.R.layout.task_detail_download_confirmation);
        // Back press is ignored, so only the two buttons react.
        setCancelable(false);
        _txtTakeMeBack = (TextView) findViewById(drataren.workmates.R.id.txtTakeMeBack);
        _txtCancelDownload = (TextView) findViewById(drataren.workmates.R.id.txtCancelDownload);
        _txtTakeMeBack.setOnClickListener(_onTakeMeBackClickListener);
        _txtCancelDownload.setOnClickListener(_onCancelDownloadClickListener);
    }

    public void setActionTakeMeBack(Action0 action)
    {
        _actionTakeMeBack = action;
    }


    public void setActionCancelDownload(Action0 action)
    {
        _actionCancelDownload = action;
    }
}
