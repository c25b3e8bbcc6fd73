/*
 * Holder of a start Date and an end Date; the no-arg constructor leaves both null.
 */
package drataren.workmates.timeOff.model;

import java.util.Date;

public class SelectTimeOffModel {
    public Date start;
    public Date end;

    public SelectTimeOffModel() {
        this(null, null);
    }

    public SelectTimeOffModel(Date start, Date end) {
        this.end = end;
        this.start = start;
    }
}
