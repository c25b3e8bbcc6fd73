/*
 * Renders one step of an approval chain as a step marker beside a group of approvers. Every
 * constructor ends in init, which inflates the layout and caches the child views, so bindData can
 * then fill them and showAction can toggle the action icon on its own. bindData treats any status
 * other than Pending as done. It then picks the marker's icon and background from the status and
 * highlights the whole row when the step is the actionable one.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.view.GroupPeopleView;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.taskList.models.ApprovalStep;
import drataren.workmates.timeOff.model.TimeOffStatusType;

public class TaskGroupApproveView extends FrameLayout {
    private GroupPeopleView _groupPeopleView;
    private TextView _txtStep;
    private ImageView _imgStep;
    private ImageView _imgAction;
    private View _stepView;

    public TaskGroupApproveView(Context context) {
        this(context, null);
    }

    public TaskGroupApproveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskGroupApproveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.task_group_approve_view, this);
        _groupPeopleView = findViewById(R.id.groupPeopleView);
        _imgAction = findViewById(R.id.imgAction);
        _stepView=findViewById(R.id.stepView);
        _txtStep=findViewById(R.id.txtStep);
        _imgStep=findViewById(R.id.imgStep);
    }

    public void showAction(boolean visible) {
        ShareHelper.INSTANCE.visibleView(_imgAction, visible);
    }

    public void bindData(ApprovalStep item, List<People> peopleList, String pendingNameForOne, int step, boolean isAction, boolean isAllowPendings) {

        // A null status counts as not done, the same as Pending, so the step number shows instead
        // of the icon.
        boolean isDone =item.approvalStatus != null
                && item.approvalStatus != TimeOffStatusType.Pending;

        // Approved, Applied and Denied override this starting background below, while Canceled and
        // unhandled statuses keep it.
        int bgStep = isAction ? R.drawable.bg_time_off_apply_round : R.drawable.bg_time_off_step_round;


        // Runs before binding so the group view receives the list with the signed-in user's entry
        // moved to the end.
        PeopleHelper.moveCurrentToLast(peopleList, AuthenticationStore.getUserId());
        _groupPeopleView.bindData(peopleList, pendingNameForOne, isAllowPendings);
        _txtStep.setText(String.valueOf(step));
        // Exactly one of icon and number is visible: for a done step the icon shows and the number
        // is hidden.
        UIHelper.setVisibility(_imgStep,isDone);
        UIHelper.setVisibility(_txtStep,!isDone);
        // Zero leaves the marker without an image for any status that has no case below, including
        // null and Pending.
        int iconResId = 0;
        if(item.approvalStatus!=null){
            switch (item.approvalStatus){
                case Approved:
                case Applied:
                    iconResId= R.drawable.ic_check;
                    bgStep=R.drawable.bg_time_off_approve_round;
                    break;
                // Canceled gets the close icon but keeps the apply or plain background chosen
                // earlier.
                case Canceled:
                    iconResId= R.drawable.ic_close;
                    break;
                case Denied:
                    iconResId= R.drawable.ic_close;
                    bgStep=R.drawable.bg_time_off_deny_round;
                    break;
            }
        }

        _imgStep.setImageResource(iconResId);
        _stepView.setBackgroundResource(bgStep);

        // Zero is transparent, so a row that is no longer the actionable one loses a highlight set
        // by an earlier bind.
        setBackgroundColor(isAction? getResources().getColor(R.color.bg_highlight_color):0);

    }
}
