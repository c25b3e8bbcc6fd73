/*
 * Wraps a Task for a detail screen. The constructor computes the hidden, past-due and due-soon
 * flags once through TaskHelper, then calls updateReference to turn the task's employee ids into
 * People objects from the given map. updateReference and updateApprovers can be called again with
 * a newer map to refresh the resolved people. Equality comes from the task alone.
 */
package drataren.workmates.task.taskList.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.task.business.TaskHelper;

public class TaskDetailUIModel  extends DetectableChangeEntity {
    public final Task task;
    public Map<String, People> peopleMap;

    public People relatedPeople;
    public People createdPeople;
    public People updatedPeople;
    public List<People> assignedPeoples;

    public People givenPeople;// For Kudos
    public People receivePeople;// For Kudos

    /**
     * Maps each step id to the approvers resolved for it; stays null until updateApprovers runs,
     * because the constructor never calls it.
     */
    public Map<String, List<People>> approvers;
    public final String taskStatusDescription;

    public final boolean isLoaded;
    public final boolean isHidden;
    public final boolean isPastDue;
    public final boolean isDueSoon;

    public TaskDetailUIModel(Task task, String taskStatusDescription, boolean isLoaded, Map<String, People> peopleMap) {
        this.task = task;
        this.isLoaded = isLoaded;
        this.isHidden = TaskHelper.isHidden(task);
        this.isPastDue = TaskHelper.isPastDue(task);
        this.isDueSoon = TaskHelper.isDueSoon(task);
        this.taskStatusDescription = taskStatusDescription;
        updateReference(peopleMap);
    }

    /**
     * Equality and hash rest only on the task, so two models for one task match whatever people,
     * status or flags they hold.
     */
    @Override
    public int hashCode() {
        return task.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        TaskDetailUIModel instance = object instanceof TaskDetailUIModel ? (TaskDetailUIModel) object : null;
        return instance != null && task.equals(instance.task);
    }

    /**
     * Builds a new map on each call; when task.approvalSteps is null, the earlier map is kept.
     */
    public void updateApprovers(Map<String, People> peopleMap) {
        if (task.approvalSteps != null) {
            approvers = new HashMap<>();
            for (ApprovalStep approvalStep : task.approvalSteps) {
                List<People> peoples = new ArrayList<>();
                if(!CollectionHelper.isEmpty(approvalStep.assigneeEmployeeIds)) {
                    for (String approver : approvalStep.assigneeEmployeeIds) {
                        People people = PeopleHelper.getPeople(peopleMap, approver);
                        // Ids that resolve to null are dropped, so a step's list can be shorter
                        // than its id list, or empty.
                        if (people != null)
                            peoples.add(people);
                    }
                }
                // Every step gets an entry even with an empty list; a repeated stepId keeps only
                // the last step's list.
                approvers.put(approvalStep.stepId, peoples);

            }
        }
    }

    public void updateReference(Map<String, People> peopleMap) {
        this.peopleMap = peopleMap;

        // The peopleMap field is overwritten even when null, but with a null map the people
        // resolved by an earlier call stay in place.
        if(task != null && peopleMap != null) {
            assignedPeoples = new ArrayList<>();

            relatedPeople = PeopleHelper.getPeople(peopleMap, task.relatedEmployeeId);
            createdPeople = PeopleHelper.getPeople(peopleMap, task.createdByEmployeeId);
            updatedPeople = PeopleHelper.getPeople(peopleMap, task.updatedByEmployeeId);

            if(!CollectionHelper.isEmpty(task.assignees)) {
                for (String id : task.assignees) {
                    People people = PeopleHelper.getPeople(peopleMap, id);
                    if (people != null)
                        assignedPeoples.add(people);
                }
            }


            // Without kudos details, givenPeople and receivePeople keep their earlier values.
            if(task.kudosDetails != null) {
                givenPeople = PeopleHelper.getPeople(peopleMap, task.kudosDetails.kudosGiver);
                receivePeople = PeopleHelper.getPeople(peopleMap, task.kudosDetails.kudosReceiver);
            }
    }
}
}
