/*
 * Shows the animated image of an article feed entry inside a given container and opens the gallery
 * when the image is tapped. The constructor inflates the GIF layout once, adds it to the parent
 * and wires the click. bindData can then be called repeatedly to reset the view and load a new
 * image, and the click handler uses whichever model was bound last.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.ui.media.ResizeGifImageView
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.social.timeline.ui.gallery.GalleryActivity
import drataren.workmates.social.timeline.ui.list.SocialGifView

class SubArticleGifHolder(private val parent: ViewGroup){
    private var gifView : SocialGifView? = null
    private var gifImageView : ResizeGifImageView? = null
    private var indLoadGif: LoadingIndicator? = null

    private var uiModel : FeedUIModel?  = null

    init {
        // The layout is inflated without attaching so the type check can run first; if the root is
        // not a SocialGifView, the view fields stay null and every later call on them is skipped.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.social_gif_view, parent, false)
        if(view is SocialGifView){
            gifView = view
            indLoadGif = view.findViewById(R.id.indLoadGif)
            gifImageView = gifView?.findViewById(R.id.viewGifPlayer)
        }

        parent.addView(view)

        gifImageView?.setOnClickListener{
            val model = uiModel ?: return@setOnClickListener
            GalleryActivity.startActivity(parent.context, model.feed.groupId, model.feed.id, 0, null)
        }
    }

    fun bindData(model: FeedUIModel){
        val article = model.feed.articleDetails ?: return
        // The article URL is used when the image URL is empty.
        val url = if(StringHelper.isEmpty(article.imageUrl)) article.articleUrl else article.imageUrl

        uiModel = model
        indLoadGif?.showIndicator()
        gifImageView?.setImageDrawable(null)

        gifView?.setFixedSize(article.imageWidth, article.imageHeight)
        ImageHelper.loadImageFromApi(gifImageView, url){_,_ ->
            indLoadGif?.hideIndicator()
        }
    }
}
