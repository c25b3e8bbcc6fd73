/*
 * Fills the link-preview block of a feed entry: URL, title, summary, preview image and a play
 * marker for video links. The constructor inflates the layout into the parent, looks up the views
 * once and wires both the image and the text block to open the current url. bindData refreshes
 * everything for each new entry.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.ArticleType
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.ui.media.ImageWrapper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.shared.utilities.UrlHelper
import drataren.workmates.kotlin.feed.model.FeedUIModel

class SubArticleHolder(parent: ViewGroup){

    private val txtUrl: TextView
    private val imgPlay: ImageView
    private val txtTitle: TextView
    private val imgPreview: ImageWrapper
    private val txtDescription: TextView
    private val viewInfoWrapper: View

    private var type: ArticleType? = null
    private var url:String? = null

    init {
        // Passing parent as root attaches the layout and returns the parent itself, so the lookups
        // below search the whole parent.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.article_details_layout, parent)

        txtUrl = view.findViewById(R.id.txtUrl)
        imgPlay = view.findViewById(R.id.imgPlay)
        txtTitle = view.findViewById(R.id.txtTitle)
        imgPreview = view.findViewById(R.id.viewImagePreview)
        txtDescription = view.findViewById(R.id.txtDescription)
        viewInfoWrapper = view.findViewById(R.id.viewInfoWrapper)

        // url is read at click time, so after a rebind both handlers open the newest entry's link.
        imgPreview.setOnClickListener { ShareHelper.processURL(it.context, url) }
        viewInfoWrapper.setOnClickListener { ShareHelper.processURL(it.context, url) }
    }

    fun bindData(model: FeedUIModel){
        val feed = model.feed
        type = feed.articleDetails?.type
        url = feed.articleDetails?.articleUrl

        val strImageUrl = feed.articleDetails?.imageUrl
        val isImgType = feed.articleDetails?.type == ArticleType.Image
        val isVideo = feed.articleDetails?.type == ArticleType.YoutubeVideo

        imgPreview.dispose()
        txtUrl.text = UrlHelper.getDisplayUrl(url)
        txtTitle.text = feed.articleDetails?.title
        txtDescription.text = feed.articleDetails?.summary

        // For an Image article the link itself is the picture; other types load the separate
        // preview URL.
        imgPreview.fromUrl(if(isImgType) url else strImageUrl).showLoadingIndicator(true).build()

        UIHelper.setVisibility(imgPlay, isVideo)
        UIHelper.setVisibility(txtUrl, !StringHelper.isEmpty(url))
        // The preview stays visible for Image articles even without a preview URL, matching the
        // source choice above.
        UIHelper.setVisibility(imgPreview, !StringHelper.isEmpty(strImageUrl) || isImgType)
        UIHelper.setVisibility(txtTitle, !StringHelper.isEmpty(feed.articleDetails?.title))
        UIHelper.setVisibility(txtDescription, !StringHelper.isEmpty(feed.articleDetails?.summary))
    }
}
