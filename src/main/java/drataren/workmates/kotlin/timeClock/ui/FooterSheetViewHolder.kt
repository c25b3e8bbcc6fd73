/*
 * Holds a list row typed on TimesheetItem. It puts its embedded sheet row into the loading
 * placeholder state once, when the holder is created. It also exposes a DataInfo that follows the
 * given Boolean stream: loadingView is shown and animated while the value is true, and hidden with
 * its animation toggled off when the value is false.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.view.View

import io.reactivex.Observable

import drataren.android.framework.fragment.DataInfo
import drataren.workmates.R
import drataren.workmates.kotlin.feed.ui.holder.EmptyViewHolder
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.timeClock.model.TimesheetItem

class FooterSheetViewHolder(itemView: View, obsSource: Observable<Boolean>?): EmptyViewHolder<TimesheetItem>(itemView) {
    val dataInfo: DataInfo<Boolean>

    init {
        val view = itemView.findViewById<View>(R.id.sheetView)
        TimesheetViewHolder(view).showLoading()
        dataInfo = object : DataInfo<Boolean>() {
            override fun source(): Observable<Boolean>? {
                return obsSource
            }

            override fun onData(data: Boolean) {
                ShareHelper.visibleView(loadingView, data)
                loadingView.toggleAnimation(data)
            }
        }
    }
}
