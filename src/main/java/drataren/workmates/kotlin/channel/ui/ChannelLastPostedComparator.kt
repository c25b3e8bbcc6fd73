/*
 * Sorts channels newest first by their lastPostedOn value; the swapped arguments to compareValues
 * put channels with a null time last.
 */
package drataren.workmates.kotlin.channel.ui

import kotlin.comparisons.compareValues
import drataren.workmates.kotlin.channel.model.ChannelUIModel

internal class ChannelLastPostedComparator: Comparator<ChannelUIModel> {
    override fun compare(channel1: ChannelUIModel, channel2: ChannelUIModel): Int {
        return compareValues(channel2.channel.lastPostedOn, channel1.channel.lastPostedOn)
    }
}
