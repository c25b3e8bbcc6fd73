/*
 * Serializable email notification switches per category; each starts false, so an unset category
 * stays off.
 */
package drataren.workmates.kotlin.setting.model

import java.io.Serializable

class EmailSettingModel : Serializable {

    var posts = false
    var comments = false
    var mentions = false
    var reactions = false
    var dailyDigest = false
    var followPostComments = false

}
