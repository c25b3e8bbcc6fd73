package drataren.workmates.kudos.models;

import java.util.Date;

import drataren.workmates.shared.model.EntityBase;

/**
 * What a received and a given kudos share: its id, badge and creation time.
 */
public class Kudos extends EntityBase<String> {
    public String id;
    public KudosBadge badge;
    public Date createdOn;
    /**
     * The employee's total of received kudos; KudosStore sets it on every item it stores.
     */
    public int totalCount;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
