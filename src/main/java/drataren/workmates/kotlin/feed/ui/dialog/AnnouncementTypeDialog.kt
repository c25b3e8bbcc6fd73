/*
 * Offers a single-choice filter over announcement read types: init adds one entry per
 * AnnounceType, and choosing one stores it, notifies the optional listener and closes the dialog.
 */
package drataren.workmates.kotlin.feed.ui.dialog

import android.content.Context
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.ui.dialog.SingleFilterDialog

class AnnouncementTypeDialog(context: Context) :
		SingleFilterDialog<AnnouncementTypeDialog.AnnounceType>(context) {
	/**
	 * typeName holds a fixed value per constant, kept apart from the localized label that init
	 * reads from string resources.
	 */
	enum class AnnounceType(val typeName: String) {
		ALL_TYPES("All"),
		MANDATORY_READ("MandatoryRead"),
		NON_MANDATORY_READ("NonMandatoryRead")
	}

	private var selectAction: IAction1<in AnnounceType?>? = null

	init {
		ShareHelper.visibleView(txtBack, false)
		txtTitle.text = context.getString(R.string.Types)
		addHolder(AnnounceType.ALL_TYPES, context.getString(R.string.All_Types), true)
		addHolder(AnnounceType.MANDATORY_READ, context.getString(R.string.Mandatory_Read), true)
		addHolder(
			AnnounceType.NON_MANDATORY_READ,
			context.getString(R.string.Non_Mandatory_Read),
			true
		)
	}

	/**
	 * The key is stored before the listener hears of it; a missing listener leaves the
	 * store-and-close path unchanged.
	 */
	override fun onItemSelected(key: AnnounceType?) {
		selectKey(key)
		selectAction?.call(key)
		dismiss()
	}

	fun setSelectAction(action: IAction1<in AnnounceType?>) {
		this.selectAction = action
	}
}
