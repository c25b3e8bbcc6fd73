/*
 * Shows a paged list of pages for one category, or for all pages when no category id is passed,
 * fed by PageHelper.obsPages and kept fresh by starting SyncPageAction. Arguments are read first;
 * then the view is set up and a first LATEST sync starts. Swipe refresh, new search text, the sort
 * dialog and the popup menu each start another LATEST sync, while onSyncNext asks for MORE. The
 * search filter sits in a BehaviorSubject that both the sync actions and the observed source read,
 * so every request carries the current filter. Each emission from the store copies pageOnTop and
 * lastChanged into fields, and a later change in lastChanged starts a new sync.
 */
package drataren.workmates.kotlin.page.ui

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.SimpleItemAnimator

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionEvent
import drataren.workmates.R
import drataren.workmates.kotlin.page.action.SyncPageAction
import drataren.workmates.kotlin.page.action.UpdateSortCategoryAction
import drataren.workmates.kotlin.page.model.CatIconType
import drataren.workmates.kotlin.page.model.PageUIModel
import drataren.workmates.kotlin.page.store.PageHelper
import drataren.workmates.kotlin.share.dialog.SortDialog
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.model.SearchFilterModel
import drataren.workmates.kotlin.share.model.SortModel
import drataren.workmates.kotlin.share.model.SortType
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.shared.utilities.NetworkMessageHelper
import drataren.workmates.shared.utilities.StringHelper

class PageListFragment : PagingListFragment<PageUIModel, RecyclerViewHolder<PageUIModel>>() {

    /**
     * Stays null until onAfterInitView creates it, so the adapter's sort callback reaches it only
     * through safe calls.
     */
    private var sortDialog: SortDialog? = null
    /**
     * Set once a permission error arrives and never cleared here; after that, swipe refresh only
     * stops the spinner and starts no sync.
     */
    private var hasError = false
    /**
     * An empty id means no category: the header and empty text use the all-pages wording, and
     * isSyncAction matches sync actions started with the empty id.
     */
    private var catId: String = ""
    private var title: String? = null
    private var catIcon: CatIconType? = null
    private var catColor: String? = null

    /**
     * Seeded with an empty filter so searchSubject.value is never null, even before the first
     * search, and obsPages gets a value as soon as it subscribes.
     */
    private val searchSubject: BehaviorSubject<SearchFilterModel> = BehaviorSubject.createDefault(
        SearchFilterModel()
    )
    /**
     * Mirrors the stored setting: the popup menu toggles it and every emission from obsSource
     * overwrites it.
     */
    private var pageOnTop = true
    /**
     * Zero means no emission seen yet, so the first emission only records the time and starts no
     * extra sync.
     */
    private var lastSortTime: Long = 0

    override fun onSyncNext() {
        // Passes the current filter so the next page matches the search on screen.
        SyncPageAction(catId, SyncType.MORE, searchSubject.value).start()
    }

    override fun onSwipeRefresh() {
        super.onSwipeRefresh()
        // The pull has already shown the spinner, so it must be turned off here or it would keep
        // spinning with no sync running.
        if (hasError) {
            swipeRefreshLayout?.isRefreshing = false
            return
        }
        SyncPageAction(catId, SyncType.LATEST, searchSubject.value).start()
    }

    override fun onInitArguments() {
        super.onInitArguments()
        // Missing arguments leave catId empty and title, icon and colour null.
        ActivityHelper.getSerializable<DataParams?>(arguments).run {
            catId = this?.categoryId ?: ""
            title = this?.title
            catIcon = this?.catIcon
            catColor = this?.color
        }
    }

    override fun getViewResId() = R.layout.fragment_page

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)

        headerView?.showBack(true)
        headerView?.showSearch(true)

        sortDialog = SortDialog(view.context)
        emptyView = view.findViewById(R.id.emptyView)
        internetView = view.findViewById(R.id.noInternetView)
        emptySearchView = view.findViewById(R.id.emptySearchView)
        val txtEmptyText = emptyView?.findViewById<TextView>(R.id.txtEmptyText)

        sortDialog?.hideSize()

        if (catId == "") {
            headerView?.setTitle(PageHelper.pagesText(view.context))
            txtEmptyText?.text = getString(R.string.There_are_no_Categories)
        } else {
            headerView?.setTitle(title)
            headerView?.setTextSize(16f)
            txtEmptyText?.text = getString(R.string.This_category_is_empty)
        }

        // The chosen sort is saved first, then the list is synced again from the start with the
        // current filter.
        sortDialog?.setSortAction { sortType: SortType?, showAsList: Boolean? ->
            UpdateSortCategoryAction(sortType, showAsList, null, null).start()
            SyncPageAction(catId, SyncType.LATEST, searchSubject.value).start()
        }

        // With change animations off, items that are updated in place are redrawn without a change
        // animation.
        val itemAnimator = recyclerView.itemAnimator
        if (itemAnimator is SimpleItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }

        headerView?.showAction(true)
        headerView?.setActionClickAction {
            val context = context
            val actionView = headerView?.actionView
            if (context != null && actionView != null) {
                val menu = PagePopupMenu(context, actionView)
                // The menu passes the toggled value, and null falls back to true; the choice is
                // saved and then the list is synced again.
                menu.setPageAction {
                    pageOnTop = it ?: true
                    UpdateSortCategoryAction(null, null, null, pageOnTop).start()
                    SyncPageAction(catId, SyncType.LATEST, searchSubject.value).start()
                }
                // The menu needs the current value both to draw its check icon and to work out the
                // toggled value.
                menu.setPageOnTop(pageOnTop)
                menu.show()
            }
        }
        headerView?.setActionIcon(R.drawable.ic_more_vertical)
        headerView?.setBackClickAction { closeAction?.call() }
        sortDialog?.changeDateText(getString(R.string.Recently_Updated))

        NetworkMessageHelper.isShowOffline()

        SyncPageAction(catId, SyncType.LATEST, searchSubject.value).start()
    }

    override fun onSearchChangedAction(value: String?) {
        val searchFilter = SearchFilterModel(value?.trim())

        // The trimmed text is pushed to the subject before the sync starts, so both the action and
        // the observed source see the new filter.
        isSearch = !StringHelper.isEmpty(value)
        searchSubject.onNext(searchFilter)
        updateSynced(false)
        SyncPageAction(catId, SyncType.LATEST, searchSubject.value).start()
    }

    override fun onSubscribeAction(action: ActionEvent) {
        super.onSubscribeAction(action)

        val exception = action.throwable
        // Only a PermissionException whose code PageHelper accepts shows the dialog; closing the
        // dialog closes this screen.
        if (exception is PermissionException && PageHelper.isPermissionCode(exception.code)) {
            hasError = true
            PageHelper.showPermissionDialog(context) { closeAction?.call() }
        }
    }

    override fun isSyncAction(action: ActionBase<*>): Boolean {
        // Only syncs for this fragment's own category count, so syncs for other categories do not
        // drive this list.
        return action is SyncPageAction && action.id == catId
    }

    override fun obsSource(): Observable<Collection<PageUIModel>?>? {
        return PageHelper.obsPages(catId, searchSubject.hide(), syncSubject.hide())
            ?.map {
                // Example: lastSortTime is 1000 and an emission brings 2000, so a LATEST sync
                // starts and 2000 is stored; a later emission with 2000 starts nothing.
                if (lastSortTime != 0L && lastSortTime != it.second.lastChanged) {
                    SyncPageAction(catId, SyncType.LATEST, searchSubject.value).start()
                }

                pageOnTop = it.second.pageOnTop
                lastSortTime = it.second.lastChanged

                // Only the page collection goes downstream; the sort state stays in the fields
                // above.
                it.first
            }
    }

    override fun createAdapter(): DetectRecyclerAdapter<PageUIModel, RecyclerViewHolder<PageUIModel>> {
        val adapter = PageAdapter(catIcon, catColor)
        adapter.setViewAction { sortModel: SortModel? ->
            sortModel?.run {
                // The view toggle saves the opposite of the model's showAsList; a null model does
                // nothing.
                UpdateSortCategoryAction(null, null, !this.showAsList, null).start()
            }
        }
        adapter.setSortAction {
            // The dialog is loaded with the current sort before it is shown.
            sortDialog?.updateSort(it)
            sortDialog?.show()
        }
        return adapter
    }
}
