/*
 * Serializable push notification switches, holding only the followed-post comments flag, false by
 * default.
 */
package drataren.workmates.kotlin.setting.model

import java.io.Serializable

class PushSettingModel : Serializable {

    var followPostComments: Boolean = false

}
