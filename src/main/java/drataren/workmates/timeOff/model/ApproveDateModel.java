/*
 * Serializable pairing of one date with its list of ApproveDateEntry values; TimeOffDateModel
 * collects these dates.
 */
package drataren.workmates.timeOff.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ApproveDateModel implements Serializable {
    public Date date;
    public List<ApproveDateEntry> entries;
}
