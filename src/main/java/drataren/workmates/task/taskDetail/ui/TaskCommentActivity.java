/*
 * Collects a comment for approving or denying a task and submits it, optionally through a
 * signature step. startActivityResult passes the task id, action, approve flag and signature flag
 * as extras, which onCreateContentView reads. The header action either opens SignatureActivity
 * with request code 900, or runs the task action directly and finishes with RESULT_OK. The result
 * hook forwards SignatureActivity's success and closes this screen. The second header action
 * closes immediately when the comment is empty, or asks for confirmation first.
 */
package drataren.workmates.task.taskDetail.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.RatingHelper;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.view.HeaderActionView;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.ui.SignatureActivity;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.models.ApprovalData;

import rx.functions.Action0;
import rx.functions.Action3;

public class TaskCommentActivity extends ProcessActivity
{
    private HeaderActionView _headerView;
    private EditText _edtComment;
    private AlertDialog _discardDlg;
    private String _taskId, _action;
    private boolean _signature, _isApprove;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle databindLifeCycle)
    {
        super.attachedLifeCycle(databindLifeCycle);

        // Only request code 900, the code passed to SignatureActivity below, is handled; this
        // screen finishes even when that result is not OK, so backing out of the signature also
        // leaves the comment screen.
        databindLifeCycle.addOnActivityResult(new Action3<Integer, Integer, Intent>()
        {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent intent)
            {
                if (requestCode == 900)
                {
                    if (resultCode == RESULT_OK)
                        setResult(RESULT_OK);

                    finish();

                }//end if
            }
        });
    }


    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.task_comment_activity);

        // These extra keys must match the ones written in startActivityResult; missing booleans
        // default to false, giving a deny screen with no signature step.
        _taskId = getIntent().getStringExtra("$taskId");
        _action = getIntent().getStringExtra("$action");
        _signature = getIntent().getBooleanExtra("$signature", false);
        _isApprove = getIntent().getBooleanExtra("$isApprove", false);

        _edtComment = findViewById(R.id.edtComment);
        _headerView = findViewById(R.id.headerActionView);
        _headerView.enableAction(true);
        // The label is Next when a signature screen follows, otherwise Submit.
        _headerView.setActionText(getString(_signature ? R.string.Next : R.string.Submit));
        _headerView.setTitle(getString(_isApprove ? R.string.Approve_Request : R.string.Deny_Request));
        _headerView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        // Confirmation dialog used when leaving with unsaved text; its click listener finishes the
        // activity, discarding the comment.
        _discardDlg = UIHelper.getFormDirtyDlg1(this, R.style.AlertDialogTheme, null, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });

        _headerView.setActionListener(new Action0()
        {
            @Override
            public void call()
            {
                if (_signature)
                {
                    // The comment, task id and action are passed on so the signature screen can
                    // submit them; returning here skips the direct submission below.
                    SignatureActivity.startActivityResult(TaskCommentActivity.this, _taskId, _isApprove, _action, _edtComment.getText().toString(), 900);
                    return;
                }

                // Without a signature step the typed comment and the chosen action are sent
                // directly.
                ApprovalData data = new ApprovalData(_edtComment.getText().toString(), null, _action);
                // The completion callback updates the rating, reports RESULT_OK to the caller and
                // closes the screen.
                TaskHelper.executeTaskAction(TaskCommentActivity.this, _taskId, data, null, () ->
                {
                    RatingHelper.INSTANCE.updateRating();
                    setResult(RESULT_OK);
                    finish();

                });
            }
        }, new Action0()
        {
            @Override
            public void call()
            {
                // An empty comment has nothing to lose, so the screen closes without prompting;
                // otherwise the discard dialog is shown.
                if (StringHelper.isEmpty(_edtComment.getText()))
                {
                    finish();

                } else
                {
                    _discardDlg.show();
                }

            }
        });
    }


    /**
     * The requestCode comes back to the calling activity's onActivityResult, with RESULT_OK once
     * the action was carried out.
     */
    public static void startActivityResult(Activity activity, String taskId, boolean isApprove, boolean needSignature, String taskAction
            , int requestCode)

    {
        Intent intent = new Intent(activity, TaskCommentActivity.class);
        intent.putExtra("$isApprove", isApprove);
        intent.putExtra("$signature", needSignature);
        intent.putExtra("$taskId", taskId);
        intent.putExtra("$action", taskAction);
        activity.startActivityForResult(intent, requestCode);

    }


}
