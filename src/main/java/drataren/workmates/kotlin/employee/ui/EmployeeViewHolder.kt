/*
 * Binds one employee row of a paged list and handles taps on it in one of three modes fixed at
 * construction. Plain rows open the person's detail screen, showSelect rows toggle a pair of
 * checked and unchecked images, and showChecked rows drive a CheckBox. bindData stores the model
 * that the other public methods read. isSelected is the selection state shared by the row click,
 * the CheckBox listener and showSelected, and tap-driven changes are reported through the action
 * given to setSelectAction.
 */
package drataren.workmates.kotlin.employee.ui

import android.graphics.Typeface
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction3
import drataren.workmates.R
import drataren.workmates.group.model.constants.MemberType
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.home.model.KudosLeaderType
import drataren.workmates.kotlin.setting.store.SettingStore
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kudos.ui.KudosDetailActivity
import drataren.workmates.people.business.PeopleHelper
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.business.SocialItemUIHelper

class EmployeeViewHolder internal constructor(
    itemView: View,
    private val loginId: String?,
    private val showHeader: Boolean = false,
    private val showSelect: Boolean = false,
    private val showChecked: Boolean = false
) : PagingViewHolder<EmployeeUIModel>(itemView) {
    private val txtSub: TextView = itemView.findViewById(R.id.txtSub)
    private val txtName: TextView = itemView.findViewById(R.id.txtName)
    private val imgMain: ImageView = itemView.findViewById(R.id.imgMain)
    private val txtHeader: TextView = itemView.findViewById(R.id.txtHeader)
    private val imgStatus: ImageView = itemView.findViewById(R.id.imgStatus)
    private val txtSubName: TextView = itemView.findViewById(R.id.txtSubName)
    private val imgPresence: ImageView = itemView.findViewById(R.id.imgPresence)

    private val selectView: View = itemView.findViewById(R.id.selectView)
    private val imgChecked: ImageView = itemView.findViewById(R.id.imgChecked)
    private val chkSelected: CheckBox = itemView.findViewById(R.id.chkSelected)
    private val imgUnChecked: ImageView = itemView.findViewById(R.id.imgUnChecked)

    private val kudosView: View = itemView.findViewById(R.id.kudosView)
    private val imgKudos: ImageView = itemView.findViewById(R.id.imgKudos)
    private val txtKudosCount: TextView = itemView.findViewById(R.id.txtKudosCount)

    /**
     * Receives this holder, its model and the new state, and is called only when showSelect or
     * showChecked is on.
     */
    private var selectAction: IAction3<in EmployeeViewHolder, in EmployeeUIModel, in Boolean>? = null
    private var isSelected = false

    /**
     * Pushes a state to the views without changing isSelected. With showSelect off it sets the
     * CheckBox, which fires its change listener, so callers must update isSelected first.
     */
    private fun bindSelected(isSelected: Boolean) {
        if (showSelect) {
            UIHelper.setVisibility(imgChecked, isSelected)
            UIHelper.setVisibility(imgUnChecked, !isSelected)
        } else
            chkSelected.isChecked = isSelected
    }

    /**
     * Called by row taps and by the CheckBox, and does nothing until bindData has stored a model.
     */
    private fun onSelectedChanged(isSelected: Boolean) {
        val model: EmployeeUIModel = this.model ?: return
        if (showSelect || showChecked) {
            // This is set before bindSelected so that the CheckBox listener sees isChecked equal
            // to isSelected and does not re-enter this method.
            this.isSelected = isSelected
            bindSelected(isSelected)
            selectAction?.call(this, model, isSelected)
            return
        }

        // With neither selection mode on, a tap opens the detail screen and passes imgMain along.
        PeopleDetailActivity.startActivity(itemView.context, model.employee.id, imgMain)
    }

    override fun bindData(model: EmployeeUIModel) {
        val positionName = model.positionName
        // Only moderators and admins get a role label, and a null roleName also hides txtSubName
        // further down.
        val roleName = when (model.memberType) {
            MemberType.Moderator -> itemView.context.getString(R.string.Moderator)
            MemberType.Admin -> itemView.context.getString(R.string.Admin)
            else -> null
        }

        val isActive = EmployeeHelper.isActiveUser(model.employee)
        // isTimeOffEnabled makes these two flags exclusive: when it is on, only isTimeOff counts,
        // and otherwise only isOnLeave counts.
        val shouldShowLeaveStatus =
            !SettingStore.isTimeOffEnabled && model.employee.isOnLeave()
        val shouldShowTimeOffStatus =
            SettingStore.isTimeOffEnabled && model.employee.isTimeOff()
        this.model = model

        txtSub.text = positionName
        txtSubName.text = roleName
        txtName.text = model.employee.fullName
        // The row whose employee id equals loginId is drawn bold.
        txtName.setTypeface(if (loginId == model.employee.id) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)

        imgPresence.setImageResource(if (model.isOnline) R.drawable.status_online else R.drawable.status_offline)
        if (shouldShowLeaveStatus) {
            val leave = PeopleHelper.getLeaveStatus(model.employee.leaveStatus)
            val leaveStatusConfig = SocialItemUIHelper.getLeaveDisplayConfig(leave)
            if (leaveStatusConfig != null) {
                imgStatus.setImageResource(leaveStatusConfig.iconId)
            }
        } else if (shouldShowTimeOffStatus) {
            imgStatus.setImageResource(R.drawable.ic_time_off_list)
        }

        val showPosition = roleName != null

        txtHeader.text = model.headerLetter

        UIHelper.setVisibility(txtHeader, showHeader)
        ShareHelper.visibleView(txtSubName, showPosition)
        UIHelper.setVisibility(txtSub, !StringHelper.isEmpty(positionName))
        // The status icon shows only for an active user with a leave or time-off state, so an
        // inactive employee on leave shows none.
        UIHelper
            .setVisibility(imgStatus, isActive && (shouldShowLeaveStatus || shouldShowTimeOffStatus))
        UIHelper.setPeopleImageView(imgMain, EmployeeHelper.getEmployeeImageUrl(model.employee))
    }

    /**
     * Replaces the position text from bindData with position and location combined, and hides
     * txtSub when that text is empty. It has no effect before bindData.
     */
    fun showPositionAndLocation() {
        val model = this.model ?: return

        val locationPositionText = EmployeeHelper.getPositionAndLocation(model)
        txtSub.text = locationPositionText
        ShareHelper.visibleView(txtSub, !StringHelper.isEmpty(locationPositionText))
    }

    /**
     * Returns whether the bound employee id is in ids. With no model bound, the lookup is for
     * null. Because isSelected is set before bindSelected, this change never reaches selectAction.
     */
    fun showSelected(ids: ArrayList<String>): Boolean {
        isSelected = ids.contains(model?.employee?.id)
        bindSelected(isSelected)
        return isSelected
    }

    /**
     * Shows the kudos count and a medal in place of presence. GOLD and SILVER have their own
     * icons, and any other type gets bronze.
     */
    fun bindKudosLeader(kudosCount: Int, leaderType: KudosLeaderType) {
        UIHelper.setVisibility(kudosView, true)
        UIHelper.setVisibility(imgPresence, false)
        txtKudosCount.text = kudosCount.toString()
        val icon = when (leaderType) {
            KudosLeaderType.SILVER -> R.drawable.ic_kudos_silver
            KudosLeaderType.GOLD -> R.drawable.ic_kudos_gold
            else -> R.drawable.ic_kudos_bronze
        }
        imgKudos.setImageResource(icon)
    }

    fun setSelectAction(action: IAction3<in EmployeeViewHolder, in EmployeeUIModel, in Boolean>) {
        this.selectAction = action
    }

    init {
        itemView.setOnClickListener { onSelectedChanged(!isSelected) }
        kudosView.setOnClickListener {
            val model = this.model ?: return@setOnClickListener
            KudosDetailActivity
                .startActivity(itemView.context, model.employee.id, model.employee.fullName)
        }
        chkSelected.setOnCheckedChangeListener { _, isChecked ->
            if (isSelected != isChecked)
                onSelectedChanged(isChecked)
        }
        if (showSelect) txtName.setPadding(0, 0, 0, 0)
        ShareHelper.visibleView(selectView, showSelect)
        ShareHelper.visibleView(chkSelected, showChecked)
        // Presence shows only in plain mode.
        ShareHelper.visibleView(imgPresence, !showSelect && !showChecked)
    }
}
