/*
 * Serializable, cloneable request body for a new leave, holding the type, date range, employee,
 * per-date entries, visibility lists, text and approval status.
 */
package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.List;

public class CreateLeaveModel implements Serializable, Cloneable {
    public String timeOffTypeId;
    public String startDate;
    public String endDate;
    public String employeeId;
    public List<CreateEntryModel> dateEntries;
    public boolean isPostedToWorkmates;
    public String privacyType;

    public List<String> visibleForDepartmentIds;
    public List<String> visibleForLocationIds;
    public List<String> visibleForDivisionIds;

    public String description;
    public String message;
    public String approvalStatus;

    @Override
    public CreateLeaveModel clone() {
        try {
            // Object.clone makes a shallow copy, so the clone shares the same list instances as
            // this model.
            return (CreateLeaveModel) super.clone();
        } catch (CloneNotSupportedException ignored) {
        }
        // Returns an empty model if super.clone throws, which does not happen for a Cloneable
        // class.
        return new CreateLeaveModel();
    }
}
