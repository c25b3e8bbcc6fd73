/*
 * A single requested day with its number of hours, added on top of the shared approval date entry.
 */
package drataren.workmates.task.taskList.models;

import java.util.Date;

import drataren.workmates.timeOff.model.ApproveDateEntry;

public class RequestDateEntry extends ApproveDateEntry {
    public Date date;
    public Double numberOfHours;
}
