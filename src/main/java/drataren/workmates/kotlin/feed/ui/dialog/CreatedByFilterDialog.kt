/*
 * Lets the user filter by creator through a single-choice list: init registers all three
 * CreateByType values, and a selection is stored, forwarded to the optional listener, and the
 * dialog dismissed.
 */
package drataren.workmates.kotlin.feed.ui.dialog

import android.content.Context
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.ui.dialog.SingleFilterDialog

class CreatedByFilterDialog(context: Context) :
		SingleFilterDialog<CreatedByFilterDialog.CreateByType>(context) {
	enum class CreateByType(val typeName: String) {
		OWNED_BY_ME(
			"Me"
		),
		NOT_OWNED_BY_ME(
			"Others"
		),
		OWNED_BY_ANYONE("Anyone")
	}

	private var selectAction: IAction1<in CreateByType?>? = null

	init {
		ShareHelper.visibleView(txtBack, false)
		txtTitle.text = context.getString(R.string.Created_By)
		// OWNED_BY_ANYONE goes in first, ahead of the two narrower choices, although the enum
		// declares it last.
		addHolder(CreateByType.OWNED_BY_ANYONE, context.getString(R.string.Owned_by_anyone), true)
		addHolder(CreateByType.OWNED_BY_ME, context.getString(R.string.Owned_by_me), true)
		addHolder(CreateByType.NOT_OWNED_BY_ME, context.getString(R.string.Not_owned_by_me), true)
	}

	override fun onItemSelected(key: CreateByType?) {
		selectKey(key)
		selectAction?.call(key)
		dismiss()
	}

	/**
	 * Replaces any earlier listener; only the latest one set receives later selections.
	 */
	fun setSelectAction(action: IAction1<in CreateByType?>) {
		this.selectAction = action
	}
}
