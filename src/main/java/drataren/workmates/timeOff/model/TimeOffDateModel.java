/*
 * Pairs an employee id with a list of ApproveDateModel items and precomputes the list of their
 * dates.
 */
package drataren.workmates.timeOff.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeOffDateModel {

    public final String employeeId;
    public final List<ApproveDateModel> models;
    public final List<Date> dates;

    public TimeOffDateModel(String employeeId, List<ApproveDateModel> models) {
        this.models = models;
        this.employeeId = employeeId;
        this.dates = new ArrayList<>();
        // A null list still yields an empty dates list. Otherwise dates holds one entry per model
        // in the same order, with duplicates and nulls kept.
        if (models != null) {
            for (ApproveDateModel model : models)
                dates.add(model.date);
        }
    }
}
