/*
 * Shows the paged list of wallet transactions from WalletHelper.obsWalletTransaction, with
 * loading, empty and no-internet views and a loading row as footer. Syncing runs through
 * SyncWalletTransAction: each resume, each swipe refresh and each request for the next page starts
 * one, each with its own pair of flags. onAfterInitView builds the footer holder, whose visibility
 * follows the store's hasWalletTransMore. addDataInfo then passes that holder's stream to the base
 * fragment along with its other data sources.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.SimpleItemAnimator

import io.reactivex.Observable

import java.util.ArrayList

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.workmates.R
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.kotlin.wallet.action.SyncWalletTransAction
import drataren.workmates.kotlin.wallet.model.WalletTransactionUIModel
import drataren.workmates.kotlin.wallet.store.WalletHelper
import drataren.workmates.kotlin.wallet.store.WalletStore
import drataren.workmates.shared.utilities.UIHelper

class WalletTransactionFragment : PagingListFragment<WalletTransactionUIModel, PagingViewHolder<WalletTransactionUIModel>>() {
    /**
     * Set from the #showPadding argument; it decides between offsetting the refresh spinner and
     * removing the list's top spacing.
     */
    private var showPadding = false
    private var footerHolder: WalletTransFooterViewHolder? = null

    override fun onSyncNext() {
        super.onSyncNext()
        SyncWalletTransAction(false, false).start()
    }

    override fun onSwipeRefresh() {
        super.onSwipeRefresh()
        SyncWalletTransAction(true, true).start()
    }

    override fun onInitArguments() {
        super.onInitArguments()
        showPadding = arguments?.getBoolean("#showPadding") ?: false
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // Each resume resets isFirst and starts a new sync.
        isFirst = true
        SyncWalletTransAction(false, true).start()
    }

    override fun getViewResId(): Int {
        return R.layout.view_wallet_trans_fragment
    }

    override fun onAfterInitView(rootView: View) {
        super.onAfterInitView(rootView)

        val loadingView: View = rootView.findViewById(R.id.loadingView)
        emptyView = rootView.findViewById(R.id.emptyView)
        internetView = rootView.findViewById(R.id.noInternetView)
        loadingHolder = LoadingWalletTransHolder(loadingView)

        val imgEmpty = emptyView?.findViewById<ImageView>(R.id.imgEmpty)
        val txtEmpty = emptyView?.findViewById<TextView>(R.id.txtEmptyText)

        // With padding, the refresh spinner appears 60dp down. Without it, the list padding and
        // the top margins of the no-internet, loading and empty views are set to 0.
        if(showPadding) {
            val topMargin = UIHelper.convertDpToPx(rootView, 60)
            swipeRefreshLayout?.setProgressViewOffset(false, 0, topMargin)
        } else{
            recyclerView.setPadding(0, 0, 0, 0)
            clearMarginTop(internetView)
            clearMarginTop(loadingView)
            clearMarginTop(emptyView)
        }

        imgEmpty?.setImageResource(R.drawable.img_point)
        txtEmpty?.text = getString(R.string.no_transaction_yet)

        val adapter = adapter
        if (adapter is WalletTransactionAdapter) {
            val footerView = LayoutInflater.from(recyclerView.context)
                .inflate(R.layout.view_wallet_trans_loading_item, recyclerView, false)
            // This is null when the store is missing, which leaves the footer without a source.
            val viewToggle = StoreFactory.getStore(WalletStore::class.java)
                ?.obsState()
                ?.map { it.hasWalletTransMore }

            footerHolder = WalletTransFooterViewHolder(footerView, viewToggle)
            adapter.setFooterHolder(footerHolder!!)
        }

        val itemAnimator = recyclerView.itemAnimator
        if (itemAnimator is SimpleItemAnimator) {
            // With change animations off, changed rows redraw in place instead of cross-fading.
            itemAnimator.supportsChangeAnimations = false
        }

        val itemSpacing = UIHelper.convertDpToPx(rootView, 1)
        val itemDecoration = UIHelper.createItemDecoration(itemSpacing)

        recyclerView.addItemDecoration(itemDecoration)

        loadingHolder?.toggleLoading(true)
    }

    override fun addDataInfo(dataInfos: ArrayList<DataInfo<*>>) {
        super.addDataInfo(dataInfos)
        // footerHolder is null until onAfterInitView creates it for a WalletTransactionAdapter, so
        // the footer's source is added only when this runs after that point.
        footerHolder?.dataInfo?.let {
            dataInfos.add(it)
        }
    }

    /**
     * Only SyncWalletTransAction counts as this list's sync action.
     */
    override fun isSyncAction(action: ActionBase<*>): Boolean {
        return action is SyncWalletTransAction
    }

    override fun obsSource(): Observable<Collection<WalletTransactionUIModel>>? {
        return WalletHelper.obsWalletTransaction()
    }

    override fun createAdapter(): DetectRecyclerAdapter<WalletTransactionUIModel, PagingViewHolder<WalletTransactionUIModel>> {
        return WalletTransactionAdapter()
    }

    /**
     * Only margin-based layout params are changed; a null view, or a view with other params, is
     * left as it is.
     */
    private fun clearMarginTop(view: View?){
        val layoutParams = view?.layoutParams
        if(layoutParams is ViewGroup.MarginLayoutParams){
            layoutParams.topMargin = 0
        }
    }
}
