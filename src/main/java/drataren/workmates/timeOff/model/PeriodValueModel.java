/*
 * Holder of an hour value and a minute value, both stored as doubles.
 */
package drataren.workmates.timeOff.model;

public class PeriodValueModel {
    public double hour;
    public double minute;
}
