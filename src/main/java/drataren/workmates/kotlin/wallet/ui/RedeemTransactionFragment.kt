/*
 * Shows a paged, refreshable list of the user's redeem transactions, fed by
 * WalletHelper.obsRedeemTransaction. The base PagingListFragment drives the loading:
 * pull-to-refresh, reaching the end of the list and resuming each start a SyncRedeemTransAction
 * with a different SyncType, and isSyncAction lets the base class recognise those actions. A
 * footer row reads the hasRedeemTransMore flag from every WalletStore state emission. Its DataInfo
 * is added to the base list only once onAfterInitView has created the footer. Tapping a row opens
 * RedeemDetailActivity with the transaction id and the point balance taken from the fragment
 * arguments.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import io.reactivex.Observable
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.workmates.R
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.kotlin.wallet.action.SyncRedeemTransAction
import drataren.workmates.kotlin.wallet.model.RedeemTransactionUIModel
import drataren.workmates.kotlin.wallet.store.WalletHelper
import drataren.workmates.kotlin.wallet.store.WalletState
import drataren.workmates.kotlin.wallet.store.WalletStore
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.wallet.ui.RedeemDetailActivity

class RedeemTransactionFragment : PagingListFragment<RedeemTransactionUIModel,
        PagingViewHolder<RedeemTransactionUIModel>>() {
    /**
     * Point balance read from the "#points" argument. It is used only when it is forwarded to the
     * detail screen on a row tap.
     */
    private var points = 0
    private var footerHolder: RedeemTransFooterViewHolder? = null

    override fun onSyncNext() {
        super.onSyncNext()
        // Called by the base class when the next page is needed, so the sync asks for more items
        // with SyncType.MORE.
        SyncRedeemTransAction(SyncType.MORE).start()
    }

    override fun onSwipeRefresh() {
        super.onSwipeRefresh()
        // A pull-to-refresh reloads the list with SyncType.LATEST.
        SyncRedeemTransAction(SyncType.LATEST).start()
    }

    override fun onInitArguments() {
        super.onInitArguments()
        isFirst = true

        val args = arguments
        // Falls back to 0 both when the fragment has no arguments and when the key is absent,
        // since Bundle.getInt defaults to 0.
        points = args?.getInt("#points") ?: 0
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // Every resume, not only the first, starts a CHANGED sync.
        SyncRedeemTransAction(SyncType.CHANGED).start()
    }

    override fun getViewResId(): Int {
        return R.layout.view_redeem_trans_fragment
    }

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)

        val topMargin = UIHelper.convertDpToPx(view, 60)
        emptyView = view.findViewById<View>(R.id.emptyView)
        internetView = view.findViewById<View>(R.id.noInternetView)

        val swipeRefreshLayout = swipeRefreshLayout
        // Keeps the refresh spinner's start offset at 0 and sets its resting position to 60 dp.
        if (swipeRefreshLayout != null) swipeRefreshLayout.setProgressViewOffset(false,
            0,
            topMargin)

        val loadingHolder = LoadingWalletTransHolder(view.findViewById(R.id.loadingView))
        this.loadingHolder = loadingHolder

        val imgEmpty: ImageView? = emptyView?.findViewById<ImageView>(R.id.imgEmpty)
        val txtEmptyText: TextView? = emptyView?.findViewById<TextView>(R.id.txtEmptyText)
        imgEmpty?.setImageResource(R.drawable.img_point)
        txtEmptyText?.text = getString(R.string.no_redeem_yet)

        val adapter = this.adapter
        // The footer is attached only when the base adapter is the RedeemTransactionAdapter
        // returned by createAdapter. If WalletStore cannot be found, hasMore stays null and the
        // holder gets no stream.
        if (adapter is RedeemTransactionAdapter) {
            val footerView = LayoutInflater.from(recyclerView.context)
                .inflate(R.layout.view_redeem_trans_loading_item, recyclerView, false)
            val walletStore: WalletStore? = StoreFactory.getStore(WalletStore::class.java)
            val hasMore: Observable<Boolean>? =
                walletStore?.obsState()?.map { model: WalletState -> model.hasRedeemTransMore }
            footerHolder = RedeemTransFooterViewHolder(footerView, hasMore)
            adapter.setFooterHolder(footerHolder!!)
        }

        val animator: RecyclerView.ItemAnimator? = recyclerView.itemAnimator
        // With change animations off, a changed item is rebound in place instead of cross-faded
        // between an old view and a new one.
        if (animator is SimpleItemAnimator) {
            animator.supportsChangeAnimations = false
        }
        recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertDpToPx(view,
            1)))

        // The list opens in the loading state until data arrives.
        loadingHolder.toggleLoading(true)
    }

    override fun addDataInfo(list: ArrayList<DataInfo<*>>) {
        super.addDataInfo(list)

        // footerHolder is still null if the adapter check in onAfterInitView failed or has not run
        // yet. In that case only the base DataInfo entries are registered.
        if (footerHolder != null) {
            list.add(footerHolder!!.dataInfo)
        }
    }

    override fun isSyncAction(action: ActionBase<*>): Boolean {
        // Any SyncRedeemTransAction counts, whatever its SyncType, so refresh, paging and resume
        // syncs all report to this list.
        return action is SyncRedeemTransAction
    }

    override fun obsSource(): Observable<Collection<RedeemTransactionUIModel>>? {
        return WalletHelper.obsRedeemTransaction()
    }

    override fun createAdapter():
            DetectRecyclerAdapter<RedeemTransactionUIModel, PagingViewHolder<RedeemTransactionUIModel>> {
        // A tap is ignored when the row has no model or the fragment is no longer attached,
        // because context is null then. Otherwise the detail screen gets the transaction id and
        // the stored points.
        return RedeemTransactionAdapter { redeemTransUIModel: RedeemTransactionUIModel? ->
            if (redeemTransUIModel == null) {
                return@RedeemTransactionAdapter
            }

            val context = context ?: return@RedeemTransactionAdapter

            RedeemDetailActivity.startActivity(context,
                redeemTransUIModel.item.id,
                points)
        }
    }
}
