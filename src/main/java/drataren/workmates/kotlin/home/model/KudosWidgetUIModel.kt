/*
 * Pairs given and received kudos lists with their counts, which are set separately rather than
 * derived from the list sizes.
 */
package drataren.workmates.kotlin.home.model

import drataren.workmates.kudos.models.GivenKudosUIModel
import drataren.workmates.kudos.models.ReceivedKudosUIModel

class KudosWidgetUIModel {
    var givenCount = 0
    var given: List<GivenKudosUIModel>? = null
    var receivedCount = 0
    var received: List<ReceivedKudosUIModel>? = null

}
