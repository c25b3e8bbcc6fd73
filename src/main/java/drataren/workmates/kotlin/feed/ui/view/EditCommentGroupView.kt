/*
 * Comment editor container that inflates view_edit_comment_group into itself and exposes four of
 * its children. These are the attachment area, the image area, the mention-aware text box and the
 * GIF view. They are exposed as read-only properties so that callers can fill and read them
 * directly.
 */
package drataren.workmates.kotlin.feed.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import drataren.workmates.R
import drataren.workmates.shared.ui.giphy.GiphyItemView
import drataren.workmates.social.ui.widget.customEditText.MentionEditText

class EditCommentGroupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {
    val attachContentView: View
    val imgContentView: ViewGroup
    val txtComment: MentionEditText
    val giphyView: GiphyItemView

    init {
        // Passing this as the root attaches the inflated views as children, which lets the lookups
        // below find them by id.
        LayoutInflater.from(context).inflate(R.layout.view_edit_comment_group, this)

        attachContentView = findViewById(R.id.attachContentView)
        imgContentView = findViewById(R.id.imgContentView)
        txtComment = findViewById(R.id.txtComment)
        giphyView = findViewById(R.id.giphyView)
    }
}
