/*
 * Abstract serializable base that wraps one EntityBase entity, given to its constructor.
 */
package drataren.workmates.shared.model;

import java.io.Serializable;

public abstract class UIModel<T extends EntityBase> implements Serializable {

    public T entity;

    public UIModel(T entity) {
        this.entity = entity;
    }
}
