/*
 * Inflates the photo layout into the parent once and passes each bound model's feed item to the
 * view inside it.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.social.timeline.ui.list.SocialPhotoView

class SubPhotoHolder (parent: ViewGroup) {
    /**
     * Inflating with a root attaches the layout and returns the parent, so the lookup searches the
     * whole parent.
     */
    private var photoView: SocialPhotoView = LayoutInflater
        .from(parent.context)
        .inflate(R.layout.social_photo_view, parent)
        .findViewById(R.id.socialPhotoView)

    fun bindData(model: FeedUIModel) {
        photoView.bindData(model.feed)
    }

}
