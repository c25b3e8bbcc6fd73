/*
 * Serializable in-app notification switches, all false by default; it has no posts or daily digest
 * flags.
 */
package drataren.workmates.kotlin.setting.model

import java.io.Serializable

class InAppSettingModel : Serializable {

    var comments: Boolean = false
    var mentions: Boolean = false
    var reactions: Boolean = false
    var followPostComments: Boolean = false

}
