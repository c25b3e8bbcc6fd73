/*
 * Change-detectable row that is either a title or a week, with one Date field per weekday plus
 * further single dates and date lists.
 */
package drataren.workmates.timeOff.model;

import java.util.Date;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

public class WeekUIModel extends DetectableChangeEntity {
    public boolean isTitle;
    public Date date;
    public Date sun, mon, tue, wed, thu, fri, sat, sStart, sEnd;
    public List<Date> pStarts, pEnds;
}
