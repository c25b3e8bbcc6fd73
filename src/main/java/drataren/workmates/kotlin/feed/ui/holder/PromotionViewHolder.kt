/*
 * Renders a promotion feed item on top of TextViewHolder. The constructor inflates a cover layout
 * and a promotion layout into the shared header, hides the cover layout's title and content, and
 * wires the employee taps. bindData lets the parent bind first, then fills the position, the
 * promoted employee's name, colour and photo, and loads a cover only when the feed has a cover
 * image id. employeeText replaces the parent's author line with a localized announced-a-promotion
 * message.
 */
package drataren.workmates.kotlin.feed.ui.holder

import drataren.android.framework.function.IFunction1
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper

//page 1
class PromotionViewHolder(itemView: View, extra: ExtraFeedHolder): TextViewHolder(itemView, extra, true) {

    private val txtEmployee: TextView
    private val txtPosition: TextView
    private val imgEmployeePromote: ImageView
    private val imgCover: ImageView
    private val txtTitle: TextView
    private val txtContent: TextView

    override fun getSubText(): String {
        return ","
    }

    init {
        //View 1
        val view1 = LayoutInflater.from(itemView.context).inflate(R.layout.view_feed_page_1, headerView)
        // Inflating with a non-null root attaches the layout and returns that root, so view1 and
        // view2 are both headerView, and these lookups search the whole header.
        imgCover = view1.findViewById(R.id.imgCover) as ImageView
        txtTitle = view1.findViewById(R.id.txtTitle) as TextView
        txtContent = view1.findViewById(R.id.txtContent) as TextView

        UIHelper.setVisibility(txtTitle, false)
        UIHelper.setVisibility(txtContent, false)
        //View 2
        val view2 = LayoutInflater.from(itemView.context).inflate(R.layout.view_feed_promotion, headerView)
        // txtText belongs to the parent holder and is centred only for this card.
        txtText.textAlignment = View.TEXT_ALIGNMENT_CENTER
        txtEmployee = view2!!.findViewById(R.id.txtEmployee) as TextView
        txtPosition = view2.findViewById(R.id.txtPosition) as TextView
        imgEmployeePromote = view2.findViewById(R.id.imgEmployeePromote) as ImageView
        //Action
        txtEmployee.setOnClickListener { employeeClick.call(model?.promotedEmployee) }
        imgEmployeePromote.setOnClickListener { employeeClick.call(model?.promotedEmployee) }
    }

    override fun bindData(model: FeedUIModel) {
        super.bindData(model)

        val hasCover = !StringHelper.isEmpty(model.feed.coverImageId)
        val employeeImage = EmployeeHelper.getEmployeeImageUrl(model.promotedEmployee)
        //Set content
        txtPosition.text = model.promotePositionName ?: model.feed.title
        txtEmployee.text = EmployeeHelper.getFullName(itemView.context, model.promotedEmployee)
        // A missing promoted employee counts as active when the text colour is chosen.
        txtEmployee.setTextColor(EmployeeHelper.getEmployeeBlackTextColor(itemView.context, model.promotedEmployee?.isActive ?: true))
        //Set image
        imgCover.setImageDrawable(null)
        UIHelper.setPeopleImageView(imgEmployeePromote, employeeImage)
        if (hasCover) {
            // Builds the cover URL from the image id together with its crop parameters CSV, so the
            // cover is shown cropped as the feed specifies.
            val coverImageUrl = WebApiUrl.getCropResourceUrl(model.feed.coverImageId, model.feed.coverResourceCropParametersCsv)
            ImageHelper.loadImageFromApi(imgCover, coverImageUrl, null)
        }

        ShareHelper.visibleView(imgCover, hasCover)
    }

    override protected fun employeeText(model: FeedUIModel): CharSequence {
        val func = LocalizeFunc()
        val context = itemView.context
        val action = LocalizeHelper.employeeAction(context, model.author)
        val stringMessage = LocalizeHelper.strFormat(ShareHelper.getString(itemView, R.string.name_announced_a_promotion), action.text, action.value)
        val message = SpannableStringBuilder()
        // Supplies the detail function used by LocalizeHelper.format, which turns each value p
        // into employee text through FeedHelper with employeeClick1 and uses an empty string when
        // that returns null.
        func.detail = IFunction1 { p ->
            FeedHelper.employeeText(context, p, employeeClick1) ?: ""
        }
        LocalizeHelper.format(stringMessage, message, func)
        return message
    }
}
