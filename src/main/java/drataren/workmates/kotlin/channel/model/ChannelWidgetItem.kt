/*
 * Describes one channel widget as a stored entity: a type plus optional title, description, icon,
 * links and pictures, each of which may be null.
 */
package drataren.workmates.kotlin.channel.model

import java.util.ArrayList

import drataren.android.framework.database.store.EntityBase
import drataren.workmates.kotlin.page.model.CatIconType
import drataren.workmates.kotlin.share.model.MediaItem

class ChannelWidgetItem : EntityBase<String>(){
    var type : ChannelWidgetType? = null
    var title: String? = null
    var links: ArrayList<ChannelLinkItem>? = null
    var pictures: ArrayList<MediaItem>? = null
    var description: String? = null
    var icon: CatIconType? = null
}
