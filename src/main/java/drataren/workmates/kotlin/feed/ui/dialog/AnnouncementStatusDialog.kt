/*
 * Presents a single-choice status filter: init fills the inherited list with one entry per
 * StatusType, and a pick records the key, passes it to an optional callback, then dismisses.
 */
package drataren.workmates.kotlin.feed.ui.dialog

import android.content.Context
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.ui.dialog.SingleFilterDialog

class AnnouncementStatusDialog(context: Context) :
		SingleFilterDialog<AnnouncementStatusDialog.StatusType>(context) {
	enum class StatusType(val typeName: String) {
		DRAFT("Draft"),
		ALL_STATES("All"),
		SCHEDULED("Scheduled"),
		PUBLISHED("Published")
	}

	private var selectAction: IAction1<in StatusType?>? = null

	init {
		ShareHelper.visibleView(txtBack, false)
		txtTitle.text = context.getString(R.string.Statuses)
		// Entries go in this order, ALL_STATES first, which differs from the enum's declaration
		// order.
		addHolder(StatusType.ALL_STATES, context.getString(R.string.All_Statuses), true)
		addHolder(StatusType.PUBLISHED, context.getString(R.string.Published), true)
		addHolder(StatusType.DRAFT, context.getString(R.string.Draft), true)
		addHolder(StatusType.SCHEDULED, context.getString(R.string.Scheduled), true)
	}

	/**
	 * selectKey runs before the callback, so the recorded key is already set when the listener
	 * reacts; with no listener set, the dialog still closes.
	 */
	override fun onItemSelected(key: StatusType?) {
		selectKey(key)
		selectAction?.call(key)
		dismiss()
	}

	fun setSelectAction(action: IAction1<in StatusType?>) {
		this.selectAction = action
	}
}
