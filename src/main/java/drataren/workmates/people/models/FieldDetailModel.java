/*
 * Describes a profile field by name and label. The field name doubles as the entity id.
 */
package drataren.workmates.people.models;

import drataren.workmates.shared.model.EntityBase;

public class FieldDetailModel extends EntityBase<String> {
    public String fieldName;
    public String fieldLabel;

    @Override
    public String getId() {
        return fieldName;
    }

    @Override
    public void setId(String id) {
        this.fieldName = id;
    }
}
