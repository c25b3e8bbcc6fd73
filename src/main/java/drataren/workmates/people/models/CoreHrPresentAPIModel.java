/*
 * Reports whether a tenant has the feature active. The tenant id serves as the entity id, and
 * isActive defaults to true.
 */
package drataren.workmates.people.models;

import drataren.workmates.shared.model.EntityBase;

public class CoreHrPresentAPIModel extends EntityBase<Long> {
    public long tenantId = 0l;
    public boolean isActive = true;

    @Override
    public Long getId() {
        // getId and setId read and write tenantId, so both names refer to one value.
        return tenantId;
    }

    @Override
    public void setId(Long aLong) {
        tenantId = aLong;
    }
}
