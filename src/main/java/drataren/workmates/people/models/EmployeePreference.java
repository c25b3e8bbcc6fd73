/*
 * Names a preference keyed by a numeric id that getId and setId expose through the entity base.
 */
package drataren.workmates.people.models;

import java.io.Serializable;

import drataren.workmates.shared.model.EntityBase;

public class EmployeePreference extends EntityBase<Long> implements Serializable {
    public long id;
    public String name;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long aLong) {
        id = aLong;
    }
}
