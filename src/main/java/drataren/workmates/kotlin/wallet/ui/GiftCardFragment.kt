/*
 * Lists gift cards from WalletHelper.obsGiftCard, which is driven by the point balance in
 * pointSubject, and opens RedeemGiftCardActivity when a card's action fires. The balance is seeded
 * from the "#points" argument and then updated from WalletStore's walletPointSource while the
 * fragment is resumed. That subscription is replaced on each resume and cancelled on pause. A
 * SyncGiftCardAction starts when the view is built, on each resume and on swipe refresh. A resume
 * also syncs the employee wallet so the store can report a fresh balance.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.SimpleItemAnimator

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import rx.Subscription

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.function.IAction1
import drataren.android.redux.stores.StoreFactory
import drataren.workmates.R
import drataren.workmates.kotlin.share.fragment.ListFragment
import drataren.workmates.kotlin.share.holder.LoadingHolder
import drataren.workmates.kotlin.wallet.action.SyncGiftCardAction
import drataren.workmates.kotlin.wallet.model.GiftCardUIModel
import drataren.workmates.kotlin.wallet.model.PointUIModel
import drataren.workmates.kotlin.wallet.store.WalletHelper
import drataren.workmates.wallet.model.RewardBrandUIModel
import drataren.workmates.wallet.store.WalletStore
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction
import drataren.workmates.wallet.ui.RedeemGiftCardActivity

class GiftCardFragment : ListFragment<GiftCardUIModel, GiftCardViewHolder>() {

    private var points: Int = 0
    /**
     * Replays its latest balance to each new subscriber and starts at 0 until the arguments or the
     * store give a real one.
     */
    private val pointSubject = BehaviorSubject.createDefault(PointUIModel(0))
    private var subscription: Subscription? = null

    override fun onSwipeRefresh() {
        super.onSwipeRefresh()

        SyncGiftCardAction().start()
    }

    override fun onInitArguments() {
        super.onInitArguments()

        points = arguments?.getInt("#points") ?: 0
        pointSubject.onNext(PointUIModel(points))
    }

    override fun onFragmentPause() {
        super.onFragmentPause()

        subscription?.unsubscribe()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()

        SyncGiftCardAction().start()
        SyncEmployeeWalletAction().start()

        subscription = StoreFactory.get(WalletStore::class.java)?.walletPointSource?.subscribe {
            // A missing value counts as 0, since elvis binds tighter than !=. For example, a held
            // 0 and a store value of 300 differ, so PointUIModel(300) is pushed, while a repeated
            // 300 pushes nothing.
            if (pointSubject.value?.points ?: 0 != it) {
                pointSubject.onNext(PointUIModel(it))
            }
        }
    }

    override fun getViewResId(): Int {
        return R.layout.view_gift_card_fragment
    }

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)

        emptyView = view.findViewById(R.id.emptyView)
        internetView = view.findViewById(R.id.noInternetView)

        val loadingView = view.findViewById<View>(R.id.loadingView)
        loadingHolder = LoadingHolder(loadingView)

        val empty = emptyView?.findViewById<ImageView>(R.id.imgEmpty)
        val txtEmpty = emptyView?.findViewById<TextView>(R.id.txtEmptyText)

        // disable the default change animation
        if (recyclerView.itemAnimator is SimpleItemAnimator) {
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }

        empty?.setImageResource(R.drawable.img_gift_card)
        txtEmpty?.text = getString(R.string.there_are_no_gift_cards)
        SyncGiftCardAction().start()
    }

    override fun isSyncAction(action: ActionBase<*>): Boolean {
        // Only SyncGiftCardAction counts as this list's sync action; the wallet sync started
        // alongside it does not.
        return action is SyncGiftCardAction
    }

    override fun getColumnSize(): Int {
        return 2
    }

    override fun obsSource(): Observable<Collection<GiftCardUIModel>>? {
        return WalletHelper.obsGiftCard(pointSubject)
    }

    override fun createAdapter(): DetectRecyclerAdapter<GiftCardUIModel, GiftCardViewHolder> {
        return GiftCardAdapter(object: IAction1<RewardBrandUIModel?> {
            override fun call(t: RewardBrandUIModel?) {
                // Nothing opens when the fragment has no activity or the clicked model is null.
                activity?.let { context ->
                    t?.let {
                        RedeemGiftCardActivity.startActivity(context, t)
                    }
                }
            }
        })
    }
}
