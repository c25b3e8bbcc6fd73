/*
 * A bottom dialog that shows reactions in a grid. Tapping an item makes the adapter pass a
 * Pair<String, Int>, which goes unchanged to selectAction before the dialog dismisses. bindData
 * wraps each string in a ReactionUIModel.
 */
package drataren.workmates.kotlin.share.dialog

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.adapter.ReactionAdapter
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.ReactionUIModel

class ReactionDialog(context: Context) : BottomDialog(context, R.layout.dialog_reaction) {
    private var reactRecyclerView: RecyclerView? = null
    /**
     * The `in` projection accepts callbacks that take any supertype of Pair<String, Int>.
     */
    private var selectAction: IAction1<in Pair<String, Int>>? = null
    private var adapter: ReactionAdapter? = null

    override fun onAfterContentView() {
        super.onAfterContentView()

        adapter = ReactionAdapter(object : IAction1<Pair<String, Int>> {
            override fun call(data: Pair<String, Int>) {
                selectAction?.call(data)
                dismiss()
            }
        })
        reactRecyclerView = findViewById(R.id.reactRecyclerView)
        reactRecyclerView?.adapter = adapter
        reactRecyclerView?.setItemViewCacheSize(0)

        // The layout manager comes from ShareHelper with 7 as its argument, unlike
        // GhostWriterDialog, which sets a LinearLayoutManager directly.
        ShareHelper.setGridLayoutRecyclerView(reactRecyclerView, 7)
    }

    fun setSelectAction(action: IAction1<in Pair<String, Int>>) {
        selectAction = action
    }

    fun bindData(list: List<String>?) {
        // A null list returns early and leaves the adapter's current data, while an empty list is
        // still passed on.
        if (list == null) return
        adapter?.setDataSource(list.map { ReactionUIModel(it) })
    }
}
