/*
 * Wraps a Collator as a two-argument function that compares two channels by name through
 * LocalizeUtil.compare, so lists can be sorted by name with that Collator.
 */
package drataren.workmates.kotlin.channel.ui

import java.text.Collator
import drataren.workmates.kotlin.channel.model.ChannelUIModel
import drataren.workmates.shared.localize.LocalizeUtil

internal class ChannelNameCollatorFunction(
        private val collator: Collator): Function2<ChannelUIModel, ChannelUIModel, Int> {

    override operator fun invoke(channel1: ChannelUIModel, channel2: ChannelUIModel): Int {
        return LocalizeUtil.compare(collator, channel1.channel.name, channel2.channel.name)
    }
}
