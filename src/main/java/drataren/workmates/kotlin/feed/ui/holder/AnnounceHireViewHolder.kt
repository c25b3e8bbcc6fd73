/*
 * Renders a feed post announcing new hires in one of two layouts, picked once at construction by
 * hasBundle. The bundled layout lists several hires through a GivenPeopleHolder on a coloured
 * card. The single layout shows one hire's photo, name, a location/position line and a see-profile
 * button. The init block inflates the chosen layout into headerView and keeps only that layout's
 * views, so fields for the other layout stay null. bindData runs the parent's binding first, then
 * fills whichever layout exists; employeeText supplies the localized headline, and
 * openOtherEmployees opens the full hire list.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.function.IFunction1
import drataren.workmates.R
import drataren.workmates.kotlin.analytic.store.AnalyticHelper
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.ActionModel
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.timeline.ui.list.GivenPeopleHolder

/**
 * hasBundle comes from TextViewHolder and is read in init, so it must already be set when this
 * constructor body runs; the layout is never switched afterwards.
 */
class AnnounceHireViewHolder(itemView: View,
                             extra: ExtraFeedHolder)
    : TextViewHolder(itemView, extra) {

    /**
     * The single-hire views are assigned only when hasBundle is false, so every later access uses
     * ?. and does nothing in the bundled layout.
     */
    private var imgBackground: ImageView? = null
    private var imgEmployeeHire: ImageView? = null
    private var txtEmployee: TextView? = null
    private var txtHireInfo: TextView? = null
    private var separatorView: View? = null
    private var btnSeeProfile: Button? = null
    /**
     * Set only in the bundled layout; in the single layout it stays null and bindBundleHire has no
     * effect.
     */
    private var employeeHolder: GivenPeopleHolder? = null

    init {
        val inflater = LayoutInflater.from(itemView.context)
        val layoutRes = if (hasBundle) R.layout.view_bundle_new_hire else R.layout.view_new_hire
        // Passing headerView as root attaches the inflated layout to it and returns headerView
        // itself, so the findViewById calls below search inside headerView.
        val view = inflater.inflate(layoutRes, headerView)

        txtText.textAlignment = View.TEXT_ALIGNMENT_CENTER
        if (hasBundle) {
            val newHires = ShareHelper.getString(itemView, R.string.new_hires)
            val givenGroupView = view.findViewById<ViewGroup>(R.id.givenGroupView)
            employeeHolder = GivenPeopleHolder(givenGroupView, Color.BLACK)
            // This is the same new_hires string that openOtherEmployees passes as the list title.
            employeeHolder!!.setOpenTitle(newHires)

            val txtColor = ShareHelper.getColor(itemView.context, R.color.white)
            val groupHireView = view.findViewById<ViewGroup>(R.id.groupHireView)
            val txtHireDesc = view.findViewById<TextView>(R.id.txtHireDesc)
            val txtNewHire = view.findViewById<TextView>(R.id.txtNewHire)
            val groupView = view.findViewById<ViewGroup>(R.id.groupView)
            val imgBundle = view.findViewById<View>(R.id.imgBundle)
            // The margins are cleared only when the params support margins. The height below is
            // set in either case.
            val param = groupView.layoutParams
            if (param is ViewGroup.MarginLayoutParams) {
                param.setMargins(0, 0, 0, 0)
            }

            txtNewHire.setTextColor(txtColor)
            txtHireDesc.setTextColor(txtColor)
            employeeHolder!!.changeTextColor(txtColor)
            UIHelper.setVisibility(imgBundle, false)
            // Gives the bundled card a fixed height of 320 dp, converted to pixels for the layout
            // params.
            param.height = UIHelper.convertDpToPx(itemView, 320)
            groupView.setBackgroundResource(R.drawable.bg_new_hire)
            groupHireView.setBackgroundColor(ShareHelper.getColor(itemView.context, R.color.colorPrimary))
        } else {
            imgBackground = view.findViewById(R.id.imgBackground)
            txtEmployee = view.findViewById(R.id.txtEmployee)
            txtHireInfo = view.findViewById(R.id.txtHireInfo)
            separatorView = view.findViewById(R.id.separatorView)
            btnSeeProfile = view.findViewById<Button>(R.id.btnSeeProfile)
            imgEmployeeHire = view.findViewById<ImageView>(R.id.imgEmployeeHire)
            // The model is read at click time rather than bind time, so the listener follows
            // rebinding. A missing or inactive hire ignores the tap.
            imgEmployeeHire?.setOnClickListener {
                val employee = this@AnnounceHireViewHolder.model?.newHireEmployee
                if (employee != null && employee.isActive) {
                    val context = this@AnnounceHireViewHolder.itemView.context
                    PeopleDetailActivity.startActivity(context, employee.id, imgEmployeeHire)
                }
            }
            // This listener has no active check. bindNewHire shows the button only for an active
            // hire on an unpinned post.
            btnSeeProfile?.setOnClickListener {
                this@AnnounceHireViewHolder.employeeClick.call(this@AnnounceHireViewHolder.model?.newHireEmployee)
            }
        }
    }

    override fun updateReach() {
        // Reports reach for the ids of the posts grouped in this bundle.
        AnalyticHelper.addReachPost(model?.bundleIds)
    }

    override fun getSubText(): String {
        return ","
    }

    override fun openOtherEmployees() {
        // Stops early when there is no model or hire list, and again below when no ids result.
        val hireEmployees = model?.hireEmployees ?: return
        val employeeIds = EmployeeHelper.getEmployeeIds(hireEmployees)
        if (employeeIds.isEmpty()) return
        val context = this@AnnounceHireViewHolder.itemView.context
        val newHires = ShareHelper.getString(this@AnnounceHireViewHolder.itemView, R.string.new_hires)
        // The ids are copied into an ArrayList because that is the list type handed to
        // openEmployeeByIds.
        val list = ArrayList(employeeIds)
        EmployeeHelper.openEmployeeByIds(context, list, newHires)
    }

    override fun bundleTitle(): String {
        val context = itemView.context
        return context.resources.getString(R.string.new_hires)
    }

    override fun bindData(model: FeedUIModel) {
        // The parent binding runs first so shared parts are filled before the layout-specific
        // ones.
        super.bindData(model)
        if (hasBundle) {
            bindBundleHire(model)
        } else {
            bindNewHire(model)
        }
    }

    /**
     * Picks a string template by layout and hire count, then expands its placeholders into
     * clickable spans. For example, 2 bundled hires use welcome_name_and_name; 3 use the "other"
     * template with count 2; 5 use the "others" template with count 4.
     */
    override fun employeeText(model: FeedUIModel): CharSequence {
        val context = itemView.context
        val name = LocalizeFunc()

        val employeeCount = model.hireEmployees.size
        val builder = SpannableStringBuilder()

        var format: String

        if (!hasBundle || employeeCount <= 1) {
            if (model.feed.isAutoGenerated) {
                val action = LocalizeHelper.employeeAction(context, model.newHireEmployee)
                format = LocalizeHelper.strFormat(ShareHelper.getString(context, R.string.welcome_name), action.text, action.value)
            } else {
                val action = LocalizeHelper.employeeAction(context, model.author)
                format = LocalizeHelper.strFormat(ShareHelper.getString(context, R.string.name_announced_a_new_hire), action.text, action.value)
            }
        } else {
            val action = LocalizeHelper.employeeAction(context, model.hireEmployees[0])

            when (employeeCount) {
                2 -> {
                    val action2 = LocalizeHelper.employeeAction(context, model.hireEmployees[1])
                    format = LocalizeHelper.strFormat(ShareHelper.getString(context, R.string.welcome_name_and_name), action.text, action.value,
                            action2.text, action2.value)
                }
                3 -> {
                    format = LocalizeHelper.strFormat(ShareHelper.getString(context, R.string.welcome_name_and_other_new_hires),
                            action.text, action.value, employeeCount - 1, LocalizeHelper.employeeOtherAction())
                }
                else -> {
                    format = LocalizeHelper.strFormat(ShareHelper.getString(context, R.string.welcome_name_and_others_new_hires),
                            action.text, action.value, employeeCount - 1, LocalizeHelper.employeeOtherAction())
                }
            }
        }

        // Employee placeholders become text wired to employeeClick1; a null result becomes "" so
        // the formatter never receives null.
        name.detail = IFunction1 { action: ActionModel ->
            FeedHelper.employeeText(context, action, employeeClick1) ?: ""
        }
        name.other1 = IFunction1 { action: ActionModel ->
            FeedHelper.otherText(context, action, otherEmployeeClick) ?: ""
        }

        // Fills builder in place, which is then returned as the CharSequence.
        LocalizeHelper.format(format, builder, name)
        return builder
    }

    private fun bindNewHire(model: FeedUIModel) {
        val employeeHire = model.newHireEmployee
        val active = employeeHire?.isActive ?: false
        // A true flag means the value is empty, so each flag must be negated before use below.
        val empLocation = StringHelper.isEmpty(model.locationName)
        val empPosition = StringHelper.isEmpty(model.positionName)

        txtEmployee?.let {
            val fullname = EmployeeHelper.getFullName(itemView.context, employeeHire)
            it.text = fullname
        }

        if (!empLocation && !empPosition) {
            txtHireInfo?.let {
                // With both values present this yields, for example, "Sales • Designer". With only
                // one present, that one is shown alone.
                val hireInfo = String.format("%s • %s", model.locationName, model.positionName)
                it.text = hireInfo
            }
        } else if (!empLocation) {
            txtHireInfo?.text = model.locationName
        } else if (!empPosition) {
            txtHireInfo?.text = model.positionName
        }

        ShareHelper.enableView(txtEmployee, active)
        // When both values are empty the old text is not cleared, but the view is hidden.
        UIHelper.setVisibility(txtHireInfo, (!empLocation || !empPosition))
        // The profile button and its separator appear only for an active hire on a post with
        // pinCount 0.
        UIHelper.setVisibility(btnSeeProfile, (active && model.pinCount == 0))
        UIHelper.setVisibility(separatorView, (active && model.pinCount == 0))
        UIHelper.setPeopleImageView(imgEmployeeHire, EmployeeHelper.getEmployeeImageUrl(employeeHire))
    }

    private fun bindBundleHire(model: FeedUIModel) {
        // Passes the whole hire list to the given-people row.
        employeeHolder?.bindNewGivenPeople(model.hireEmployees)
    }
}
