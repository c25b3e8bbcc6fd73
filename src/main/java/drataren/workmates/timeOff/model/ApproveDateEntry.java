/*
 * Serializable holder of a day count plus a start and an end hour, all as nullable Doubles.
 */
package drataren.workmates.timeOff.model;

import java.io.Serializable;

public class ApproveDateEntry implements Serializable {
    public Double numberOfDays;
    public Double startHour;
    public Double endHour;
}
