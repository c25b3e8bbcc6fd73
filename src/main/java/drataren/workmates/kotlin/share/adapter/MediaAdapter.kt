/*
 * Shows paged media items and opens GalleryActivity when one is tapped, passing the adapter's
 * channelId and widgetId along with the tapped position.
 */
package drataren.workmates.kotlin.share.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.PagingDetectAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.share.holder.MediaViewHolder
import drataren.workmates.kotlin.share.model.MediaItem
import drataren.workmates.social.timeline.ui.gallery.GalleryActivity

class MediaAdapter(private val channelId: String?,
                   private val widgetId: String?)
    : PagingDetectAdapter<MediaItem, PagingViewHolder<MediaItem>>() {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): PagingViewHolder<MediaItem> {
        return MediaViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.view_media_item, parent, false)).apply {
                    // The position is read from the holder at tap time rather than captured at
                    // creation, so it follows the row's current place; a null holder opens the
                    // gallery at 0.
                    setClickAction(IAction2 { emitter, holder ->
                        GalleryActivity.startActivity(emitter?.context, channelId,
                                null, holder?.adapterPosition ?: 0, widgetId)
                    })
        }
    }
}
