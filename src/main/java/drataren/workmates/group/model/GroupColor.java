/*
 * Pairs a color id with its color value and its original list position.
 */
package drataren.workmates.group.model;

import drataren.workmates.shared.model.EntityBase;

public class GroupColor extends EntityBase<String>{
    public String id;
    public String color;
    public int originalOrderFromAPI;

    /**
     * Does nothing, so the id can only be set through the public field.
     */
    @Override
    public void setId(String id) {
    }

    @Override
    public String getId() {
        return id;
    }
}
