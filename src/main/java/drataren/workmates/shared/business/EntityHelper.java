/*
 * Null-safe entity equality: two nulls count as the same, otherwise equals decides.
 */
package drataren.workmates.shared.business;

import drataren.workmates.shared.model.EntityBase;

public class EntityHelper {

    public static <T> boolean isSame(EntityBase<T> entity1, EntityBase<T> entity2){

        return entity1 == null ? entity2 == null : entity1.equals(entity2);
    }
}
