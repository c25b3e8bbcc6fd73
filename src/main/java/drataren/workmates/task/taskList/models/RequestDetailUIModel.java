/*
 * Display model for a task request. It resolves the people referenced by the task into People
 * records, using a map keyed by employee id. updateReference fills in the related employee and the
 * approvers of each approval step, and it can be called again with a newer map.
 */
package drataren.workmates.task.taskList.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.CollectionHelper;

public class RequestDetailUIModel {
    public final Task task;
    /**
     * Keyed by approval step id. Each list holds only the assignees that were found, so it may be
     * empty.
     */
    public Map<String, List<People>> approvers;
    public People givenPeople;
    public People receivePeople;
    public People relatedPeople;
    /**
     * givenPeople, receivePeople and badgeName are not set by any code in this class.
     */
    public String badgeName;
    public Map<String, People> peopleMap;

    public RequestDetailUIModel(Task task, Map<String, People> peopleMap) {
        this.task = task;
        this.peopleMap = peopleMap;
        // The constructor fills the references at once. A null task or map leaves them null.
        updateReference(peopleMap);
    }

    /**
     * The argument is only read, and the peopleMap field is not replaced. With a null task or map,
     * the method returns early and keeps the earlier values.
     */
    public void updateReference(Map<String, People> peopleMap) {
        if (task == null || peopleMap == null) {
            return;
        }

        if (task.leaveRequestDetails != null) {
            this.relatedPeople = PeopleHelper.getPeople(peopleMap, task.leaveRequestDetails.employeeId);
        }
        if (task.approvalSteps != null) {
            // A new map replaces the previous approvers on each call rather than being merged into
            // it.
            this.approvers = new HashMap<>();
            for (ApprovalStep approvalStep : task.approvalSteps) {
                List<People> peoples = new ArrayList<>();
                if (!CollectionHelper.isEmpty(approvalStep.assigneeEmployeeIds)) {
                    for (String id : approvalStep.assigneeEmployeeIds) {
                        People people = PeopleHelper.getPeople(peopleMap, id);
                        if (people != null) {
                            peoples.add(people);
                        }
                    }
                }
                // Steps that share a stepId overwrite each other, so only the last one kept. A
                // step with no assignees gets an empty list.
                this.approvers.put(approvalStep.stepId, peoples);
            }
        }
    }
}
