/*
 * Declares the two tracking units, Day and Hour, as plain enum constants.
 */
package drataren.workmates.timeOff.model.constant;

public enum TrackingType {
    Day,
    Hour
}
