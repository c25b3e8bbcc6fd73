/*
 * A dialog that lists survey fields in a vertical RecyclerView backed by a SurveyFieldAdapter,
 * with a cancel text that dismisses it. setDataSource and setSelectAction only forward to the
 * adapter, which is created in onAfterCreate. Until that hook has run, adapter is null and the
 * null-safe calls drop both the data and the action.
 */
package drataren.workmates.kotlin.task.view

import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import drataren.android.framework.fragment.LinearLayoutManagerWrapper
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.dialog.DialogBase
import drataren.workmates.kotlin.task.adapter.SurveyFieldAdapter
import drataren.workmates.kotlin.task.model.SurveyFieldUIModel

class SurveyDialog (context: Context) : DialogBase(context, R.layout.dialog_survey) {
    private var txtCancel: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SurveyFieldAdapter? = null

    override fun onAfterCreate() {
        adapter = SurveyFieldAdapter()

        txtCancel = findViewById(R.id.txtCancel)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView?.adapter = adapter
        txtCancel?.setOnClickListener { dismiss() }
        recyclerView?.layoutManager = LinearLayoutManagerWrapper(context, RecyclerView.VERTICAL, false)
    }

    fun setDataSource(data: List<SurveyFieldUIModel>) {
        adapter?.setDataSource(data)
    }

    fun setSelectAction(action: IAction1<in SurveyFieldUIModel?>) {
        adapter?.setSelectAction(action)
    }
}
