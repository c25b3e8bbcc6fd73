/*
 * Presents three sort choices (name, date and size), each row wrapped in a SortHolder that shows a
 * checked or unchecked mark and a direction arrow and forwards taps. A tap goes through
 * updateSelect, which flips the direction when the already selected row is tapped again, marks
 * only that row, passes the type and direction to the action given by setSortAction, and dismisses
 * the dialog. updateSort sets the shown state from a SortModel without calling that action. The
 * holders are only created in onAfterContentView, so hideSize and changeDateText have no effect
 * before it runs.
 */
package drataren.workmates.kotlin.share.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.SortModel
import drataren.workmates.kotlin.share.model.SortType

class SortDialog(context: Context) : BottomDialog(context, R.layout.dialog_sort) {
    /**
     * The marked row; updateSelect compares the tapped row with it to decide whether the tap
     * reverses direction.
     */
    private var selectedHolder: SortHolder? = null
    private var sortAction: IAction2<in SortType?, in Boolean>? = null
    private var dateHolder: SortHolder? = null
    private var sizeHolder: SortHolder? = null
    private var nameHolder: SortHolder? = null

    override fun onAfterContentView() {
        super.onAfterContentView()
        nameHolder = SortHolder(findViewById(R.id.nameView), context.getString(R.string.name))
        dateHolder = SortHolder(findViewById(R.id.dateView), context.getString(R.string.Date))
        sizeHolder = SortHolder(findViewById(R.id.sizeView), context.getString(R.string.Size))
        // Name starts as the selection: it is checked, and the date and size arrows are hidden.
        selectedHolder = nameHolder
        dateHolder?.showSort(false)
        sizeHolder?.showSort(false)
        nameHolder?.setChecked(true)
        nameHolder?.setSelectAction(object : IAction0 {
            override fun call() {
                updateSelect(SortType.NAME, nameHolder)
            }
        })
        dateHolder?.setSelectAction(object : IAction0 {
            override fun call() {
                updateSelect(SortType.DATE, dateHolder)
            }
        })
        sizeHolder?.setSelectAction(object : IAction0 {
            override fun call() {
                updateSelect(SortType.SIZE, sizeHolder)
            }
        })
    }

    /**
     * Example: with name selected and ascending (true), tapping name again stores false and
     * reports NAME, false. Tapping date instead keeps date's stored direction, which starts as
     * true, and reports DATE, true.
     */
    private fun updateSelect(type: SortType, holder: SortHolder?) {
        var isAsc = true
        if (selectedHolder == holder) {
            isAsc = if (selectedHolder != null) selectedHolder!!.getAscSort() else true
            selectedHolder?.setAscSort(!isAsc) //revert
        }
        selectedHolder = holder

        //update selector
        nameHolder?.showSort(false)
        nameHolder?.setChecked(false)
        dateHolder?.showSort(false)
        dateHolder?.setChecked(false)
        sizeHolder?.showSort(false)
        sizeHolder?.setChecked(false)
        selectedHolder?.showSort(true)
        selectedHolder?.setChecked(true)

        // The direction is read after the flip above, so the action receives the new direction.
        if (sortAction != null) {
            sortAction!!.call(type, if (holder != null) holder.getAscSort() else true)
        }
        // The dialog closes after every tap, even when no action is set.
        dismiss()
    }

    fun hideSize() {
        sizeHolder?.hide()
    }

    fun changeDateText(text: String) {
        dateHolder?.changeText(text)
    }

    fun updateSort(model: SortModel?) {
        if (model == null) return
        var targetHolder: SortHolder? = null
        // The model's type must be non-null, or the !! throws a NullPointerException.
        when (model.type!!) {
            SortType.NAME -> targetHolder = nameHolder
            SortType.DATE -> targetHolder = dateHolder
            SortType.SIZE -> targetHolder = sizeHolder
        }
        // Unlike updateSelect, this clears only the previous row, applies the model's direction
        // directly without flipping, and does not call sortAction.
        selectedHolder?.setChecked(false)
        selectedHolder?.showSort(false)
        targetHolder?.setChecked(true)
        targetHolder?.showSort(true)
        targetHolder?.setAscSort(model.ascSort)
        selectedHolder = targetHolder
    }

    fun setSortAction(action: IAction2<in SortType?, in Boolean>) {
        this.sortAction = action
    }

    /**
     * Wraps one row view. Its fields stay null when the view is null, and every method then has no
     * effect on that part.
     */
    private class SortHolder(private val view: View?, text: String) {
        private var txtSort: TextView? = null
        private var imgSort: ImageView? = null
        private var imgChecked: ImageView? = null
        private var imgUnChecked: ImageView? = null
        private var selectAction: IAction0? = null
        fun setSelectAction(action: IAction0) {
            this.selectAction = action
        }

        /**
         * Overwritten to true in init, so each row starts ascending.
         */
        private var ascSort = false
        fun getAscSort(): Boolean {
            return ascSort
        }

        fun setAscSort(value: Boolean) {
            ascSort = value
            // The arrow is rotated 270 degrees for ascending and 90 for descending.
            if (imgSort != null) imgSort!!.rotation =
                (if (ascSort) 270 else 90).toFloat()
        }

        init {
            txtSort = if (view != null) view.findViewById(R.id.txtSort) else null
            imgSort = if (view != null) view.findViewById(R.id.imgSort) else null
            imgChecked = if (view != null) view.findViewById(R.id.imgChecked) else null
            imgUnChecked = if (view != null) view.findViewById(R.id.imgUnChecked) else null
            ascSort = true
            if (txtSort != null) txtSort!!.text = text
            // Taps that arrive before setSelectAction is called are ignored.
            if (view != null) view.setOnClickListener(View.OnClickListener {
                if (selectAction != null) selectAction!!.call()
            })
        }

        fun hide() {
            ShareHelper.visibleView(view, false)
        }

        fun showSort(value: Boolean) {
            ShareHelper.visibleView(imgSort, value)
        }

        fun changeText(text: String) {
            if (txtSort != null) txtSort!!.text = text
        }

        fun setChecked(value: Boolean) {
            // The checked and unchecked images always get opposite flags.
            ShareHelper.visibleView(imgChecked, value)
            ShareHelper.visibleView(imgUnChecked, !value)
        }
    }

}
