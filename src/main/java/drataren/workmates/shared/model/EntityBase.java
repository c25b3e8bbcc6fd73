/*
 * Base for entities identified by a typed id, with equality and hashing based on that id. Both
 * equals and hashCode branch on whether getId() is null: with an id they use it, and without one
 * they fall back to the superclass, so the two stay consistent. Any EntityBase subclass with an
 * equal id counts as equal.
 */
package drataren.workmates.shared.model;

import java.io.Serializable;
import java.util.Objects;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

public abstract class EntityBase<T> extends DetectableChangeEntity implements Serializable {
    public abstract T getId();

    public abstract void setId(T id);

    @Override
    public boolean equals(Object obj) {
        @SuppressWarnings("unchecked")
        EntityBase<T> entity = obj instanceof EntityBase ? (EntityBase<T>) obj : null;
        return entity != null && ((getId() != null) ? Objects.equals(getId(), entity.getId()) : super.equals(obj));
    }

    /**
     * Stricter than equals: an entity without an id never matches anything, not even itself,
     * because this method has no fallback.
     */
    protected boolean entityEquals(Object obj) {
        @SuppressWarnings("unchecked")
        EntityBase<T> entity = obj instanceof EntityBase ? (EntityBase<T>) obj : null;
        return entity != null && getId() != null && Objects.equals(getId(), entity.getId());
    }

    /**
     * Gives subclasses the superclass hash, ignoring the id.
     */
    protected int entityHashCode() {
        return super.hashCode();
    }

    @Override
    public int hashCode() {
        return (getId() != null) ? getId().hashCode() : super.hashCode();
    }
}
