/*
 * Immutable pairing of an employee id with a list of TimeOffTypeItem entries.
 */
package drataren.workmates.timeOff.model;

import java.util.List;

public class TimeOffTypeModel {
    public final String employeeId;
    public final List<TimeOffTypeItem> items;

    public TimeOffTypeModel(String employeeId, List<TimeOffTypeItem> items) {
        this.employeeId = employeeId;
        this.items = items;
    }
}
