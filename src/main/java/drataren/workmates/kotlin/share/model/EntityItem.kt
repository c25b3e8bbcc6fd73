/*
 * EntityBase specialised with a String type argument, adding no members.
 */
package drataren.workmates.kotlin.share.model

import drataren.android.framework.database.store.EntityBase

class EntityItem: EntityBase<String>() {

}
