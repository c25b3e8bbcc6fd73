/*
 * Adds a searchable multi-select list to the base filter dialog, with the adapter holding both the
 * data and the current selection. Search text is trimmed and passed to the adapter's filter, and
 * Apply hands the adapter's selected ids to the registered callback. Selection changes enable or
 * disable Clear, and the adapter's data-changed callback swaps the list for the empty-search view
 * when nothing matches.
 */
package drataren.workmates.shared.ui.dialog

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.model.SelectFilterModel
import drataren.workmates.shared.ui.adapter.ListFilterAdapter
import drataren.workmates.shared.utilities.UIHelper

import rx.functions.Action1

class SelectListFilterDialog(context: Context) : ListFilterDialog(context) {
    private var applyAction: Action1<List<String>>? = null
    private val adapter = ListFilterAdapter()

    init {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.setItemViewCacheSize(0)
        recyclerView.adapter = adapter
        showClear(true)
        UIHelper.enableUIView(txtApply, true)
        ShareHelper.visibleView(searchView, true)
        adapter.setSelectAction { enableClear(it) }
        adapter.setDataChangedAction {
            val isEmpty = it.isEmpty()
            ShareHelper.visibleView(recyclerView, !isEmpty)
            ShareHelper.visibleView(emptySearchView, isEmpty)
        }
    }

    override fun setupSubscribers(): Array<SubscriptionInfo<Any>>? {
        return null
    }

    override fun isValid(): Boolean {
        return true
    }

    override fun onCancel() {

    }

    override fun onApply() {
        // Nothing is delivered if setApplyAction was never called.
        applyAction?.call(adapter.getSelectedIds())
    }

    override fun onClear() {
        adapter.clear()
    }

    override fun onSearchChanged(text: String?) {
        // Leading and trailing spaces are dropped before filtering, so "  ab " filters on "ab"; a
        // null query reaches the adapter as null.
        adapter.filter(text?.trim())
    }

    fun updateSelectedIds(ids: List<String>?) {
        adapter.updateSelectedIds(ids)
    }

    fun setApplyAction(action: Action1<List<String>>) {
        applyAction = action
    }

    fun setDataSource(data: Collection<SelectFilterModel>) {
        adapter.dataSource(data)
    }
}
