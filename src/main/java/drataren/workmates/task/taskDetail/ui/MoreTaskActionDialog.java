/*
 * Menu dialog with two task options, cancel task and back to incomplete; each closes the menu and
 * opens a TaskCompleteDialog to confirm. The chosen option is kept in _isCancelTask. Accepting the
 * follow-up dialog calls the caller's action with true for cancel and false for back to
 * incomplete. showActionButton picks which options are visible. showUploading must be called
 * before the cancel option is clicked if its texts are to reflect an upload.
 */
package drataren.workmates.task.taskDetail.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;

import rx.functions.Action0;
import rx.functions.Action1;

public class MoreTaskActionDialog extends Dialog
{
    private ViewGroup _cancelTaskView;
    private ViewGroup _backToIncompleteView;
    private Action1<Boolean> _actionClick;
    private boolean _isCancelTask;
    /**
     * Set by showUploading; it switches the upload view and the button labels of the cancel
     * confirmation.
     */
    private boolean _isUploading;
    /**
     * Keeps the cancel confirmation that was opened last.
     */
    private TaskCompleteDialog completeDialog;


    public MoreTaskActionDialog(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_task_action_dialog);
        getWindow().setBackgroundDrawableResource(drataren.android.common.R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        _cancelTaskView = findViewById(R.id.cancelTaskView);
        _backToIncompleteView = findViewById(R.id.backToIncompleteView);
        _cancelTaskView.setOnClickListener(_onCancelTaskClickListener);
        _backToIncompleteView.setOnClickListener(_onBackToIncompleteClickListener);
    }


    private View.OnClickListener _onCancelTaskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag is set before the confirmation opens, so _actionDialog reports the cancel
            // choice when it is accepted.
            _isCancelTask = true;
            dismiss();

            completeDialog = new TaskCompleteDialog(getContext());
            completeDialog.setUploadVisibility(_isUploading);
            // While uploading, the labels are the back and task-cancel strings; otherwise the
            // delete dialog's no and yes strings are used.
            completeDialog.setActionText(getContext().getString(_isUploading ? R.string.back : R.string.task_dialog_delete_btnNo),
                    getContext().getString(_isUploading ? R.string.task_cancel : R.string.task_dialog_delete_btnYes));
            completeDialog.setTitleAndMessageDialog(getContext().getResources().getString(R.string.task_cancel), (StringHelper.fromHtml(getContext().getResources().getString(R.string.task_cancel_description))));
            completeDialog.setAcceptClickListener(_actionDialog);

            completeDialog.show();
        }
    };


    private View.OnClickListener _onBackToIncompleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            _isCancelTask = false;
            dismiss();

            // Unlike the cancel path, this confirmation gets no upload visibility or button texts
            // set here.
            TaskCompleteDialog commentDialog = new TaskCompleteDialog(getContext());
            commentDialog.setTitleAndMessageDialog(getContext().getResources().getString(R.string.task_back_to_complete), StringHelper.fromHtml(getContext().getResources().getString(R.string.task_back_to_complete_description)));
            commentDialog.setAcceptClickListener(_actionDialog);
            commentDialog.show();
        }
    };


    /**
     * Both confirmations share this action. It reads _isCancelTask when accepted, so it reports
     * whichever option was clicked last.
     */
    private Action0 _actionDialog = new Action0()
    {
        @Override
        public void call()
        {
            if (_actionClick != null)
            {
                _actionClick.call(_isCancelTask);
            }
        }
    };


    public void setActionClickListener(Action1<Boolean> actionClick)
    {
        _actionClick = actionClick;
    }


    /**
     * Each option is shown or hidden on its own; hidden options use GONE and take no space.
     */
    public void showActionButton(boolean showCancelTask, boolean showBackToIncomplete)
    {
        _cancelTaskView.setVisibility(showCancelTask ? View.VISIBLE : View.GONE);
        _backToIncompleteView.setVisibility(showBackToIncomplete ? View.VISIBLE : View.GONE);
    }

    public void showUploading(boolean isUploading)
    {
        _isUploading = isUploading;
    }
}
