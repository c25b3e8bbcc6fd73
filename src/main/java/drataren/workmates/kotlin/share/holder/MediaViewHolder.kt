/*
 * A paged grid cell that loads a media item's image from the web API by resource id, showing a
 * loading indicator until the load callback fires. setClickAction attaches the tap handler
 * separately and passes both the view and this holder.
 */
package drataren.workmates.kotlin.share.holder

import android.view.View

import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.share.model.MediaItem
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.ui.media.AnimateImageView
import drataren.workmates.shared.utilities.Image.ImageHelper

class MediaViewHolder(view: View) : PagingViewHolder<MediaItem>(view) {

    private val imgImage: AnimateImageView = view.findViewById(R.id.imgImage)
    private val loadIndicator: LoadingIndicator = view.findViewById(R.id.loadIndicator)

    override fun bindData(model: MediaItem) {
        loadIndicator.showIndicator()
        // Clearing the drawable first keeps a recycled cell from showing the previous item's image
        // while the new one loads.
        imgImage.setImageDrawable(null)
        // The callback hides the indicator whatever its two arguments are.
        ImageHelper.loadImageFromApi(imgImage, WebApiUrl.getResourceUrl(model.resourceId))
        { _, _ -> loadIndicator.hideIndicator() }
    }

    fun setClickAction(action: IAction2<in View, in MediaViewHolder>) {
        itemView.setOnClickListener { action.call(itemView, this) }
    }
}
