/*
 * Immutable pairing of an employee id with a set of BalanceItem entries; both references are fixed
 * at construction.
 */
package drataren.workmates.timeOff.model;

import drataren.android.utils.structure.ImmutableSet;

public class TimeOffBalanceModel {

    public final String employeeId;
    public final ImmutableSet<BalanceItem> items;

    public TimeOffBalanceModel(String employeeId, ImmutableSet<BalanceItem> items) {
        this.employeeId = employeeId;
        this.items = items;
    }
}
