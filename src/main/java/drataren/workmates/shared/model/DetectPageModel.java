/*
 * Mutable pair of a page index and a date, both public.
 */
package drataren.workmates.shared.model;

import java.util.Date;

public class DetectPageModel {
    public int pageIndex;
    public Date lastDate;
}
