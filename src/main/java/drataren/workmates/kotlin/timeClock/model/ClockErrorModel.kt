/*
 * Extends the shared error model with an optional clock-settings payload.
 */
package drataren.workmates.kotlin.timeClock.model

import drataren.workmates.kotlin.share.model.ErrorModel

class ClockErrorModel : ErrorModel() {
    var settings: ClockSettingModel? = null
}
