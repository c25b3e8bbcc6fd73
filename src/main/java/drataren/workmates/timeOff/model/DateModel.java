/*
 * Plain holder of a start Date and an end Date.
 */
package drataren.workmates.timeOff.model;

import java.util.Date;

public class DateModel {

    public Date start;
    public Date end;
}
