/*
 * Pairs an approval detail with the People record of its approver, as a change-detectable entity
 * for list adapters. Both fields are final and set once; the approver may be null.
 */
package drataren.workmates.task.taskList.models;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.people.models.People;

public class ApprovalDetailUIModel extends DetectableChangeEntity {
    public final People approver;
    public final ApprovalDetail detail;

    public ApprovalDetailUIModel(ApprovalDetail detail, People approver) {
        this.approver = approver;
        this.detail = detail;
    }
}
