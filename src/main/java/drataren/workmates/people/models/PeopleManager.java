package drataren.workmates.people.models;

import drataren.workmates.shared.model.EntityBase;

/**
 * One manager the employee may be assigned to.
 */
public class PeopleManager extends EntityBase<String> {
    private String id;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
