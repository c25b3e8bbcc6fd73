/*
 * Sync entity keyed by a String id, holding balance figures for one type; getId and setId read and
 * write the public id field directly.
 */
package drataren.workmates.timeOff.model;

import drataren.workmates.shared.model.SyncEntity;

public class BalanceItem extends SyncEntity<String> {
    @Override
    public String getId() {
        return id;
    }

    public String id;

    /**
     * Each measure is a pair of nullable Doubles, one in days and one in hours, so a missing
     * figure stays null rather than reading as zero.
     */
    public Double currentBalanceDays;

    public Double currentBalanceHours;

    public String typeId;
    public String type;

    public Double availableDays;
    public Double availableHours;

    public Double pendingDays;
    public Double pendingHours;

    public Double usedHours;
    public Double usedDays;

    public Double approvedForFutureUseDays;
    public Double approvedForFutureUseHours;

    @Override
    public void setId(String value) {
        id = value;
    }
}
