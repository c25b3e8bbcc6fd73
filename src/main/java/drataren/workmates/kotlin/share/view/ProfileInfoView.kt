/*
 * Inflates a post header row with the author avatar, post text, a time line, an audience icon, an
 * optional ghost-writer line, an edited marker, a status badge and an action button. The click
 * listeners are installed once in init. They read feedId, channelId, employeeId, isEveryone and
 * action only when tapped, so taps do nothing useful until bindData and setAction have supplied
 * those values. bindData fills the text, time, avatar and audience icon, and the show, toggle and
 * bind helpers switch single views on their own. showLoading swaps in placeholder text and a gray
 * avatar while content is pending.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import drataren.android.framework.function.IAction0
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity
import drataren.workmates.shared.ui.media.RoundImageView
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.ui.SeePostActivity
import java.util.Date

class ProfileInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val imgPostingTo: ImageView
    private val imgAction: ImageView
    private val txtWriter: TextView
    private val txtEdited: TextView
    private val txtMain: TextView
    private val txtTime: TextView
    private val imgMain: RoundImageView
    private val imgSub: ImageView
    /**
     * Set by bindData and read by the audience icon tap; while it is null that tap returns at
     * once.
     */
    private var feedId: String? = null
    private var channelId: String? = null
    private var employeeId: String? = null
    private var isEveryone: Boolean = false
    /**
     * Called from the action icon tap, but only when ShareHelper.validClick() allows it; while
     * null the tap does nothing.
     */
    private var action: IAction0? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_profile_info, this)

        imgPostingTo = findViewById(R.id.imgPostingTo)
        imgAction = findViewById(R.id.imgAction)
        txtWriter = findViewById(R.id.txtWriter)
        txtEdited = findViewById(R.id.txtEdited)
        txtMain = findViewById(R.id.txtMain)
        txtTime = findViewById(R.id.txtTime)
        imgMain = findViewById(R.id.imgMain)
        imgSub = findViewById(R.id.imgSub)

        imgMain.setOnClickListener {
            if (!StringHelper.isEmpty(employeeId)) {
                PeopleDetailActivity.startActivity(context, employeeId, imgMain)
            }
        }

        imgAction.setOnClickListener {
            if (ShareHelper.validClick()) {
                action?.call()
            }
        }

        imgPostingTo.setOnClickListener {
            val actualFeedId = feedId ?: return@setOnClickListener
            SeePostActivity.startActivity(context, actualFeedId, channelId, false, isEveryone, false, false)
        }

        txtMain.setOnTouchListener(FeedHelper.customTouchForSpan())
    }

    fun bindStatus(@DrawableRes resId: Int?) {
        // A null id sets resource 0, which clears the badge image, and the visibility call below
        // hides the view.
        imgSub.setImageResource(resId ?: 0)
        ShareHelper.visibleView(imgSub, resId != null)
    }

    fun showEdited(show: Boolean) {
        ShareHelper.visibleView(txtEdited, show)
    }

    /**
     * Has the same effect as toggleAction; both pass the flag straight to ShareHelper.visibleView.
     */
    fun showAction(show: Boolean) {
        ShareHelper.visibleView(imgAction, show)
    }

    /**
     * Loading mode hides the action icon, but the false branch does not show it again, so call
     * showAction afterwards if the icon is wanted. The false branch only restores the texts and
     * the placeholder avatar image.
     */
    fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            UIHelper.setLoadingText(txtMain, 40)
            UIHelper.setLoadingText(txtTime, 12)
            ShareHelper.visibleView(imgAction, false)
            imgMain.setImageResource(R.drawable.bg_gray_round_4)
            imgMain.setMainColor(ShareHelper.getColor(context, R.color.background_loading_color))
        } else {
            UIHelper.removeLoadingText(txtMain)
            UIHelper.removeLoadingText(txtTime)
            imgMain.setImageResource(R.drawable.profile_place_holder)
        }
    }

    fun setAction(action: IAction0) {
        this.action = action
    }

    fun toggleAction(show: Boolean) {
        ShareHelper.visibleView(imgAction, show)
    }

    fun bindGhostWriter(employee: Employee?) {
        // A null employee leaves the text null and hides the row. Otherwise the employee's full
        // name is put into the Ghostwriter format string.
        txtWriter.text = employee?.run { String.format(context.getString(R.string.Ghostwriter), EmployeeHelper.getFullName(context, this)) }
        ShareHelper.visibleView(txtWriter, employee != null)
    }

    fun bindData(feedId: String?,
                 channelId: String?,
                 text: CharSequence?,
                 employee: Employee?,
                 publishDate: Date?,
                 isEveryone: Boolean,
                 isAutoGenerated: Boolean,
                 isPublished: Boolean) {

        this.feedId = feedId
        this.channelId = channelId
        this.isEveryone = isEveryone
        this.employeeId = if (!isAutoGenerated && employee?.isActive == true) employee.id else null

        txtMain.text = text

        // Published posts show the time elapsed since publishDate. Unpublished ones show the
        // publish time inside the Post_on_date format.
        if (isPublished)
            txtTime.text = DateHelper.getElapsedTime(resources, publishDate)
        else
            txtTime.text = String.format(resources.getString(R.string.Post_on_date), DateHelper.getPublishTime(publishDate))

        if (isAutoGenerated) {
            imgMain.setImageResource(R.drawable.bot_place_holder)
        } else {
            UIHelper.setPeopleImageView(imgMain, EmployeeHelper.getEmployeeImageUrl(employee))
        }

        // The channel takes precedence over the audience flag: a non-empty channelId shows the
        // channel icon even when isEveryone is true.
        if (!StringHelper.isEmpty(channelId)) {
            imgPostingTo.setImageResource(R.drawable.ic_channel)
        } else {
            imgPostingTo.setImageResource(if (isEveryone) R.drawable.ic_world else R.drawable.ic_people)
        }
    }
}
