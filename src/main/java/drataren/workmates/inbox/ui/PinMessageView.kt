/*
 * Displays a pinned-message preview: an optional type icon and label, the message body, the sender
 * name and a +N count of further messages. bindData(list) hides the view when the list is empty;
 * otherwise it binds the first item and sets the count. bindData(item) builds the spannable
 * preview. Taps forward the bound model or its thread id to the registered actions, and updateUI
 * sets the line limit.
 */
package drataren.workmates.inbox.ui

import android.content.Context
import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import kotlin.math.abs

import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.inbox.business.InboxHelper
import drataren.workmates.inbox.model.MessageType
import drataren.workmates.inbox.model.MessageUIModel
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.ResourceType
import drataren.workmates.people.business.PeopleHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper

class PinMessageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val txtMessage: TextView
    private val txtCount: TextView
    private val moreView: ViewGroup
    private val txtName: TextView
    private val imgMore: ImageView
    private val imgPin: ImageView
    /**
     * Receives the bound message's thread id, or null when no model is bound.
     */
    private var moreAction: IAction1<in Int?>? = null
    private var model: MessageUIModel? = null
    private var messageAction: IAction1<in MessageUIModel?>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_pin_message, this)
        txtMessage = findViewById(R.id.txtMessage)
        txtCount = findViewById(R.id.txtCount)
        moreView = findViewById(R.id.moreView)
        txtName = findViewById(R.id.txtName)
        imgMore = findViewById(R.id.imgMore)
        imgPin = findViewById(R.id.imgPin)
        // Taps that ShareHelper.validClick rejects are dropped before either action runs.
        setOnClickListener(){
            if (!ShareHelper.validClick()) return@setOnClickListener
            messageAction?.call(model)
        }
        moreView.setOnClickListener{
            if (!ShareHelper.validClick()) return@setOnClickListener
            moreAction?.call(model?.threadId)
        }
    }
    fun setMoreAction(action: IAction1<in Int?>){
        this.moreAction = action
    }
    fun setMessageAction(action: IAction1<in MessageUIModel?>){
        this.messageAction = action
    }
    /**
     * Only the single branch changes the background, the more-area tint and the pin centring, so a
     * later call with false resets just the line limit.
     */
    fun updateUI(isSingle: Boolean){
        if (isSingle){
            // The as? cast yields null when the params are not RelativeLayout ones, and centring
            // is then skipped.
            val layoutPinCenter = imgPin.layoutParams as? RelativeLayout.LayoutParams
            val selectedColor = ShareHelper.getColor(context, R.color.bg_colorPrimary1)
            setBackgroundColor(ShareHelper.getColor(context, R.color.bg_colorPrimary2))
            layoutPinCenter?.addRule(RelativeLayout.CENTER_VERTICAL)
            moreView.backgroundTintList = ColorStateList.valueOf(selectedColor)
        }
        txtMessage.maxLines = if(isSingle) 1 else 5
        txtMessage.ellipsize = TextUtils.TruncateAt.END
    }
    fun bindData(uiModel: MessageUIModel){
        // The first matching case picks the label: attachments, then article, then media, then
        // FILE type, then GIF type. Each case sets at most one icon.
        model = uiModel
        val messageBody = uiModel.item.content
        val messageInfo = uiModel.item.messageInfo
        val sentId = uiModel.item.sentBy?.id
        var iconId: Int? = null
        val sb = SpannableStringBuilder()
        if (messageInfo != null){
            val numFiles = messageInfo.attachments?.size ?: 0
            if (numFiles > 0){
                // A plural count formats number_attachments with the number, so 3 files gives that
                // text with 3. A single file uses the plain attachment string.
                if (ShareHelper.isPlural(numFiles)) sb.append(LocalizeHelper.strFormat(ShareHelper.getString(context, R.string.number_attachments), numFiles))
                else sb.append(ShareHelper.getString(context, R.string.attachment))

                // The icon comes from the first attachment's file extension.
                iconId = messageInfo.attachments?.firstOrNull()?.let { ShareHelper.getFileIconItem(null, ShareHelper.getFileExtension(it.name)) }
            }
            else if (messageInfo.article != null) {
                if (messageInfo.article != null){
                    sb.append("GIF")
                    iconId =  ShareHelper.getFileIconItem(ResourceType.Image,null)
                }
            }
            else if (messageInfo.media != null){
                // A thumbnail marks the first media item as a video. An empty media list adds no
                // label or icon.
                messageInfo.media?.firstOrNull()?.let {
                    if (it.thumbnailResourceId != null){
                        iconId = ShareHelper.getFileIconItem(ResourceType.Video,null)
                        sb.append(ShareHelper.getString(context, R.string.Video))
                    }
                    else{
                        iconId = ShareHelper.getFileIconItem(ResourceType.Image,null)
                        sb.append(ShareHelper.getString(context, R.string.Image))
                    }
                }
            } else if (messageInfo.type == MessageType.FILE) {
                iconId = ShareHelper.getFileIconItem(ResourceType.Image,null)
                sb.append(ShareHelper.getString(context, R.string.Image))
            }
            else if(messageInfo.type == MessageType.GIF) {
                iconId = ShareHelper.getFileIconItem(ResourceType.Image,null)
                sb.append("GIF")
            }
        }
        if (!StringHelper.isEmpty(messageBody)){
            // A bullet joins the label and the body, so the Video label plus the body hi gives
            // Video • hi.
            if (sb.isNotEmpty()) sb.append(" \u2022 ")
            sb.append(messageBody)
        }
        iconId?.let {
            val drawable = ContextCompat.getDrawable(context, it)
            val iconSpace = 4
            val txtSize = UIHelper.convertDpToPx(context.resources, 16)
            drawable?.let {
                // The five-character prefix reserves room for the icon. The span covers indices 0
                // to 3 (iconSpace - 1, end exclusive), so img is drawn as the drawable and the two
                // spaces leave a gap before the text.
                sb.insert(0, "img  ")
                drawable.setBounds(0, 0, txtSize, txtSize)
                sb.setSpan(ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, iconSpace - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        txtMessage.text = sb
        // The sender shows as you for the signed-in user and as the bot label for bot ids. Anyone
        // else shows the person's full name.
        txtName.text = when {
            AuthStore.instance.isCurrent(sentId) -> ShareHelper.getString(context, R.string.you)
            InboxHelper.isBotUser(sentId) -> ShareHelper.getString(context, R.string.System_Bot)
            else -> PeopleHelper.getFullName(context, uiModel.people)
        }
    }
    fun bindData(list: List<MessageUIModel>?){
        // Cleared first so an empty list leaves no stale model for the click handlers. A non-empty
        // list rebinds it to the first item.
        model = null
        val count = list?.size ?: 0
        val firstItem = list?.firstOrNull()
        ShareHelper.visibleView(this, firstItem != null)
        if (firstItem == null) return
        bindData(firstItem)
        // The extra-message controls appear only for two or more items, so three pinned messages
        // show the more icon and +2.
        ShareHelper.visibleView(imgMore, count > 1)
        ShareHelper.visibleView(txtCount, count > 1)
        ShareHelper.invisibleView(moreView, count > 1)
        // count is at least 1 here, so the text gives the number of messages beyond the first.
        txtCount.text = LocalizeHelper.strFormat("+%d", abs(count - 1))
    }
}
