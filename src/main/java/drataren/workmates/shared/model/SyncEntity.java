package drataren.workmates.shared.model;

import drataren.workmates.shared.utilities.StringHelper;

/**
 * Base for entities created locally before the server assigns an id; tempId identifies them until
 * then.
 */
public abstract class SyncEntity<T> extends EntityBase<T> {

    public String tempId = StringHelper.createUniqueString();

    @Override
    public boolean equals(Object o) {
        // Matches by entity equality, or by the same tempId, or by identity.
        SyncEntity<T> model = o instanceof SyncEntity ? (SyncEntity<T>) o : null;

        return entityEquals(o) || (model != null && StringHelper.equals(tempId, model.tempId)) || this == o;
    }

    @Override
    public int hashCode() {
        // Equality may match by id or by tempId, so every entity shares one hash value.
        return 0;
    }

    public boolean isSynchronized() {
        return getId() != null;
    }
}
