/*
 * Renders a kudos feed entry on top of the inherited text layout. The constructor inflates the
 * badge, background and recipient views into the header. bindData colors and fills those views
 * from the feed model. employeeText builds the sentence that names the giver and the recipients.
 * Recipients are shown through a GivenPeopleHolder, and tapping the others link opens the
 * recipient ids under the Kudos Received title.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import drataren.android.framework.function.IFunction1
import drataren.workmates.R
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.kudos.store.KudosHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.social.timeline.ui.list.GivenPeopleHolder

class KudosViewHolder(itemView: View,
                      extra: ExtraFeedHolder) : TextViewHolder(itemView, extra) {

    private val overlayView: ViewGroup
    private val imgKudosBg: ImageView
    private val imgBadge: ImageView
    private val txtBadge: TextView
    private val holder: GivenPeopleHolder

    init {
        // inflate with a non-null root attaches the layout to headerView and returns headerView
        // itself, so the lookups below search the header's subtree.
        val view = LayoutInflater.from(headerView.context).inflate(R.layout.view_kudos_feed_item, headerView)
        overlayView = view.findViewById(R.id.overlayView)
        imgKudosBg = view.findViewById(R.id.imgKudosBg)
        imgBadge = view.findViewById(R.id.imgBadge)
        txtBadge = view.findViewById(R.id.txtBadge)

        txtText.textAlignment = View.TEXT_ALIGNMENT_CENTER

        // The recipient strip starts with the header text color; bindData later recolors it to
        // match the badge text.
        holder = GivenPeopleHolder(view.findViewById(R.id.givenEmployeeView),
                ShareHelper.getColor(itemView.context, R.color.black_text_header_color))
        holder.setOpenTitle(view.resources.getString(R.string.Kudos_Received))
    }

    override fun getSubText(): String {
        return ","
    }

    /**
     * Does nothing unless the feed has a non-null, non-empty recipient id list; the ids are copied
     * into an ArrayList for the call.
     */
    override fun openOtherEmployees() {
        model?.feed?.let {
            it.givenToEmployeeIds?.let {
                if (it.isNotEmpty())
                    EmployeeHelper.openEmployeeByIds(itemView.context, ArrayList(it),
                            itemView.context.getString(R.string.Kudos_Received))
            }
        }
    }

    override fun bindData(model: FeedUIModel) {
        super.bindData(model)

        // The text color comes from the feed's kudos setting, with the header color passed as the
        // default; the overlay defaults to transparent, which leaves the background image
        // untinted.
        val badgeColor = ShareHelper.getColorHex(model.feed.kudosBackgroundTextColor,
                ShareHelper.getColor(itemView.context, R.color.black_text_header_color))
        val overlayColor = ShareHelper.getColorHex(model.feed.kudosBackgroundOverlayColor, Color.TRANSPARENT)
        txtBadge.setTextColor(badgeColor)
        // The badge text and the recipient names get the same color.
        holder.changeTextColor(badgeColor)
        txtBadge.text = model.feed.badge?.name
        overlayView.setBackgroundColor(overlayColor)
        holder.bindNewGivenPeople(model.givenToEmployees)
        KudosHelper.loadKudosBadgeImage(imgBadge, model.feed.badge, null)
        KudosHelper.loadKudosBg(imgKudosBg, model.feed.kudosBackgroundImageId,
                model.feed.kudosBackgroundImageName, model.feed.kudosBackgroundCropParameters)
    }

    /**
     * Picks a template by recipient count and then turns its placeholders into clickable spans
     * inside the returned builder.
     */
    override fun employeeText(model: FeedUIModel): CharSequence {
        val func = LocalizeFunc()
        val context = itemView.context
        val count = model.givenToEmployees.size

        val builder = SpannableStringBuilder()
        val employee = LocalizeHelper.employeeAction(context, model.author)
        // The first recipient is null when the list is empty, so index 0 is never read from an
        // empty list.
        val employee1 = LocalizeHelper.employeeAction(context, if (count > 0) model.givenToEmployees[0] else null)
        var text: String?
        when (count) {
            1 -> {
                text = LocalizeHelper.strFormat(ShareHelper.getString(itemView, R.string.name_gave_a_kudos_to_name),
                        employee.text, employee.value,
                        employee1.text, employee1.value)
            }
            2 -> {
                val employee2 = LocalizeHelper.employeeAction(context, model.givenToEmployees[1])
                text = LocalizeHelper.strFormat(ShareHelper.getString(itemView, R.string.name_gave_a_kudos_to_name_and_name),
                        employee.text, employee.value,
                        employee1.text, employee1.value,
                        employee2.text, employee2.value)
            }
            else -> {
                // Any count other than one or two uses the others template. With 5 recipients it
                // names the first recipient and passes 4 as the others count.
                text = LocalizeHelper.strFormat(ShareHelper.getString(itemView, R.string.name_gave_a_kudos_to_name_and_others),
                        employee.text, employee.value,
                        employee1.text, employee1.value,
                        count - 1, LocalizeHelper.employeeOtherAction())
            }
        }

        // detail formats the employee placeholders with employeeClick1, and other1 formats the
        // others placeholder with otherEmployeeClick; null results become empty strings.
        func.detail = IFunction1 { eAction -> FeedHelper.employeeText(context, eAction, employeeClick1) ?: "" }
        func.other1 = IFunction1 { eAction -> FeedHelper.otherText(context, eAction, otherEmployeeClick) ?: "" }
        LocalizeHelper.format(text, builder, func)
        return builder
    }

    /**
     * Removes the line limit on the badge name so a long name wraps in full.
     */
    fun showFullKudosName() {
        txtBadge.maxLines = Integer.MAX_VALUE
    }

}
