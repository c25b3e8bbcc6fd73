/*
 * One page of the media carousel: it shows a loading indicator, clears the old image and loads the
 * item's resource from the web API into the image view, hiding the indicator when the load
 * callback fires.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import drataren.workmates.R
import drataren.workmates.kotlin.share.model.MediaItem
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.utilities.Image.ImageHelper

class MediaWidgetItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val loadIndicator: LoadingIndicator
    private val imgMedia: ImageView
    private var model: MediaItem? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_media_widget_item, this)

        loadIndicator = findViewById(R.id.loadIndicator)
        imgMedia = findViewById(R.id.imgMedia)
    }

    /**
     * A null item only clears the stored model; the current image and indicator stay as they were.
     */
    fun bindMedia(item: MediaItem?) {
        this.model = item

        model?.let {
            loadIndicator.showIndicator()
            // Clearing first keeps the previous picture from showing while the new one loads.
            imgMedia.setImageDrawable(null)
            // The callback hides the indicator whatever its two arguments report.
            ImageHelper.loadImageFromApi(imgMedia, WebApiUrl.getResourceUrl(it.resourceId)) { _, _ ->
                loadIndicator.hideIndicator()
            }
        }
    }
}
