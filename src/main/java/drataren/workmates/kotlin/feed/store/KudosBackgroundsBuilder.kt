/*
 * Turns the feed state's background list into rows for a kudos background picker. The first row
 * names three built-in system backgrounds, and each following row holds up to three entries from
 * the list.
 */
package drataren.workmates.kotlin.feed.store

import kotlin.jvm.functions.Function1
import drataren.workmates.kotlin.kudos.model.KudosBackgroundUIModel

internal object KudosBackgroundsBuilder : Function1<FeedState, Collection<KudosBackgroundUIModel>> {
    override fun invoke(it: FeedState): Collection<KudosBackgroundUIModel> {
        val backgrounds = arrayListOf<KudosBackgroundUIModel>()

        KudosBackgroundUIModel().let {
            it.bgName1 = "innovation"
            it.bgName2 = "congratulations"
            it.bgName3 = "performance"
            it.isSystem = true
            backgrounds.add(it)
        }

        // isSystem is true only while the first grouped row is built, so only that row gets
        // isSystem explicitly set to false; later rows keep the model's default.
        var isSystem = true
        val size = it.backgrounds.size
        it.backgrounds.forEachIndexed { index, _ ->
            // Group the backgrounds three per row
            if (index % 3 == 0) {
                KudosBackgroundUIModel().let { ui ->
                    if (isSystem) ui.isSystem = false
                    // Indices past the end become null. For example, 7 backgrounds give rows
                    // holding 0–2, 3–5, and 6 followed by two nulls.
                    ui.item1 = if (index < size) it.backgrounds[index] else null
                    ui.item2 = if (index + 1 < size) it.backgrounds[index + 1] else null
                    ui.item3 = if (index + 2 < size) it.backgrounds[index + 2] else null
                    backgrounds.add(ui)
                }
                isSystem = false
            }
        }

        return backgrounds
    }
}
