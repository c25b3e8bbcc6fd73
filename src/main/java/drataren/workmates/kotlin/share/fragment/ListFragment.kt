/*
 * Base for screens that show a store-backed list in a RecyclerView with a header, pull-to-refresh,
 * and offline or empty states. onInitView wires the views, builds the adapter and the
 * ListDataInfo, then registers a connectivity callback, which onFragmentDestroy removes. Data
 * changes, sync actions and network changes each set hasData, isSynced or isOnline and then call
 * updateUI, which passes every flag to ShareHelper.updateSyncUI. Subclasses supply createAdapter
 * and obsSource and may override the open hooks for search, refresh and columns.
 */
package drataren.workmates.kotlin.share.fragment

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.util.Date

import drataren.android.common.infrastructure.lifeCycle.ApplicationState
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.RecyclerViewHolder
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.ActionEvent
import drataren.android.framework.database.store.IChanged
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.fragment.ListDataInfo
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.LogHelper
import drataren.android.framework.helper.ThreadHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.holder.LoadingHolder
import drataren.workmates.kotlin.share.view.HeaderView
import drataren.workmates.shared.utilities.NetworkMessageHelper

abstract class ListFragment<T : IChanged, VH : RecyclerViewHolder<T>>
    : FragmentBase() {

    protected var headerView: HeaderView? = null

    protected lateinit var recyclerView: RecyclerView
    protected lateinit var adapter: DetectRecyclerAdapter<T, VH>


    protected var txtOffline: TextView? = null
    protected var offlineView: View? = null
    protected var internetView: View? = null
    protected var emptyView: View? = null
    protected var emptySearchView: View? = null
    /**
     * The state views and holder start null and are never assigned here, so updateUI receives
     * nulls unless a subclass sets them.
     */
    protected var loadingHolder: LoadingHolder? = null
    protected var swipeRefreshLayout: SwipeRefreshLayout? = null
    protected var dataView: ListDataInfo<T>? = null

    protected var isSearch = false
    protected var hasData = false
    protected var isAppResume = false
    protected var isOnline = true
    /**
     * Starts at false, so a subscriber gets "not synced" until updateSynced is called.
     */
    protected val syncSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)
    /**
     * Has no value until registerNetworkCallback pushes the current state with a timestamp; the
     * callback then adds one entry per onAvailable or onLost event.
     */
    protected val networkSubject: BehaviorSubject<Pair<Boolean, Date>> = BehaviorSubject.create()
    protected var isSynced: Boolean = false

    /**
     * Doc toi app background
     * */
    override fun onFragmentStart() {
        super.onFragmentStart()

        // isAppResume is true only between a start that came from background and the next
        // onFragmentResumed, which clears it.
        isAppResume = ApplicationState.isInBackground
    }

    override fun onFragmentResume() {
        super.onFragmentResume()

        // Clears any spinner left running, so the refresh indicator does not stay on after
        // returning to this fragment.
        swipeRefreshLayout?.isRefreshing = false
    }

    /**
     * Huy network callback
     * */
    override fun onFragmentDestroy() {
        // The callback is removed before the base teardown runs.
        this.unregisterNetworkCallback()

        super.onFragmentDestroy()
    }

    /**
     * Don't open for inherit
     * */
    final override fun onFragmentResumed() {
        super.onFragmentResumed()

        this.isAppResume = false
    }

    final override fun onInitView(view: View) {
        this.headerView = view.findViewById(R.id.headerView)
        this.recyclerView = view.findViewById<View>(R.id.recyclerView) as RecyclerView
        this.swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)

        // Order matters: getListDataInfo reads recyclerView and adapter, so both must be assigned
        // first or the lateinit access throws.
        this.adapter = createAdapter()
        this.dataView = getListDataInfo()

        // Header views and the refresh layout are optional; a layout without them just skips the
        // wiring.
        this.swipeRefreshLayout?.setOnRefreshListener { this.onSwipeRefresh() }

        this.headerView?.setSearchClickAction(object : IAction0 {
            override fun call() {
                this@ListFragment.onSearchClickAction()
            }
        })

        this.headerView?.setBackSearchClickAction(object : IAction0 {
            override fun call() {
                this@ListFragment.onBackSearchAction()
            }
        })

        this.headerView?.setSearchChangedAction(object : IAction1<String?> {
            override fun call(t: String?) {
                this@ListFragment.onSearchChangedAction(t)
            }
        })

        this.onAfterInitView(view)
        // Registered last, so the first networkSubject value and isOnline are set after subclass
        // view setup has run.
        this.registerNetworkCallback()
    }

    override fun onSubscribeAction(action: ActionEvent) {
        super.onSubscribeAction(action)

        // Only actions that the subclass marks as sync actions end the refresh and flip the
        // fragment to synced; in the base class, isSyncAction is false for every action.
        if (isSyncAction(action.action)) {
            this.swipeRefreshLayout?.isRefreshing = false

            updateSynced(true)

            updateUI()
        }
    }

    final override fun setupDataInfo(): ArrayList<DataInfo<*>> {
        val items = ArrayList<DataInfo<*>>()

        // When dataView is null, only the subclass's extra entries from addDataInfo are returned.
        if (dataView != null) {
            items.add(dataView!!)
        }

        this.addDataInfo(items)

        return items
    }

    override fun onFilterAction(action: ActionBase<*>, throwable: Throwable?): Boolean {
        // Uses the same test as isSyncAction, so by default it returns false for every action.
        return isSyncAction(action)
    }

    protected open fun onBackSearchAction() {}

    protected open fun onSearchChangedAction(value: String?) {}

    protected open fun onSearchClickAction() {}

    protected open fun isSyncAction(action: ActionBase<*>): Boolean {
        return false
    }

    /**
     * Khi network thay doi thi bat notify cho thang con
     * */
    private fun registerNetworkCallback() {
        try {
            val manager = this.context?.getSystemService(Context.CONNECTIVITY_SERVICE)

            // Seeds the online flag from the current connection, because the callback reports only
            // later changes.
            isOnline = ShareHelper.isNetworkAvailable(manager as? ConnectivityManager)

            this.networkSubject.onNext(Pair(isOnline, Date()))
            (manager as? ConnectivityManager)?.registerDefaultNetworkCallback(this.networkCallback)
        } catch (error: Throwable) {
            // Failures are logged and swallowed, so the fragment keeps the default isOnline of
            // true.
            LogHelper.error(error)
        }
    }

    /**
     * Bo dang ky network callback
     * */
    private fun unregisterNetworkCallback() {
        try {
            val manager = this.context?.getSystemService(Context.CONNECTIVITY_SERVICE)

            (manager as? ConnectivityManager)?.unregisterNetworkCallback(this.networkCallback)
        } catch (error: Throwable) {
            LogHelper.error(error)
        }
    }

    /**
     * Khi doi network
     * */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)

            // The flag and the UI are changed only inside ThreadHelper.runMain, and updateUI runs
            // only when the state actually flips, so repeated onAvailable events do not redraw.
            ThreadHelper.runMain {
                if (!this@ListFragment.isOnline) {
                    this@ListFragment.isOnline = true

                    this@ListFragment.updateUI()
                }
            }

            // Unlike the UI update, this emits on the callback's own thread and on every event,
            // even when isOnline does not change.
            this@ListFragment.networkSubject.onNext(Pair(true, Date()))
        }

        override fun onLost(network: Network) {
            super.onLost(network)

            ThreadHelper.runMain {
                if (this@ListFragment.isOnline) {
                    this@ListFragment.isOnline = false

                    this@ListFragment.updateUI()
                }
            }

            this@ListFragment.networkSubject.onNext(Pair(false, Date()))
        }
    }

    protected open fun updateUI() {
        // The sync, search and online flags and the optional state views all go to one helper,
        // which decides which view is visible.
        ShareHelper.updateSyncUI(this.hasData,
            isSynced,
            this.isSearch,
            this.isOnline,
            this.loadingHolder,
            this.recyclerView,
            this.emptyView,
            this.emptySearchView,
            this.internetView,
            this.offlineView,
            this.txtOffline)
    }

    protected open fun onAfterInitView(view: View) {}

    protected open fun onSwipeRefresh() {
        // Khong co internet
        if (NetworkMessageHelper.isShowOffline()) {
            // The base only stops when offline; overrides add the actual refresh work after
            // calling super.
            return
        }
    }

    protected open fun getColumnSize(): Int {
        // A value of 0 is passed unchanged to ListDataInfo as the column count; subclasses that
        // need a grid return a positive number.
        return 0
    }

    protected open fun addDataInfo(items: ArrayList<DataInfo<*>>) {
        // Do nothing
    }

    protected open fun onDataSourceChanged(items: Collection<T>?) {}

    /**
     * Set da sync hay chua
     * */
    protected fun updateSynced(value: Boolean) {
        // Setting the field and emitting together keeps isSynced and syncSubject in step.
        isSynced = value
        syncSubject.onNext(value)
    }

    /**
     * Tao source data
     * */
    protected open fun getListDataInfo(): ListDataInfo<T> {
        return object : ListDataInfo<T>(this.recyclerView, this.adapter, GridLayoutManager.VERTICAL,
            getColumnSize()) {
            @Suppress("UNCHECKED_CAST")
            override fun source(): Observable<Collection<T>> {
                // A missing store gives no source, so nothing is shown.
                return (this@ListFragment.obsSource() ?: Observable.empty<Collection<T>>()) as Observable<Collection<T>>
            }

            override fun onDataChanged(data: Collection<T>) {
                // An empty collection sets hasData to false, so updateUI can show the empty state.
                this@ListFragment.hasData = (data?.size ?: 0) > 0

                this@ListFragment.onDataSourceChanged(data)
                this@ListFragment.updateUI()
            }
        }
    }

    protected abstract fun createAdapter(): DetectRecyclerAdapter<T, VH>

    protected abstract fun obsSource(): Observable<out Collection<T>?>?

    /**
     * Cuon ve vi tri top
     * */
    fun scrollToTop() {
        // Does nothing when dataView is not yet built.
        this.dataView?.let { this.dataView?.scrollToTop() }
    }
}
