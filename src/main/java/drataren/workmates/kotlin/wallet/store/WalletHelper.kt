/*
 * Turns the stored wallet and employee states into sorted, UI-ready observables and holds small
 * mapping helpers for redeem orders and statuses. Each obs method fetches WalletStore (and
 * sometimes EmployeeStore) from StoreFactory and returns null when a store is unavailable.
 * combineLatest emits nothing until both sources have emitted once, then rebuilds the whole list
 * or item on every emission of either source. The remaining functions are pure conversions from
 * models to strings, resource ids or network models.
 */
package drataren.workmates.kotlin.wallet.store

import android.content.Context

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import kotlin.collections.Collection

import kotlin.Pair

import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.wallet.model.GiftCardModel
import drataren.workmates.kotlin.wallet.model.GiftCardUIModel
import drataren.workmates.kotlin.wallet.model.PointUIModel
import drataren.workmates.kotlin.wallet.model.RedeemTransaction
import drataren.workmates.kotlin.wallet.model.RedeemTransactionUIModel
import drataren.workmates.kotlin.wallet.model.RewardUIModel
import drataren.workmates.kotlin.wallet.model.TransactionStatusType
import drataren.workmates.kotlin.wallet.model.WalletTransactionDetail
import drataren.workmates.kotlin.wallet.model.WalletTransactionDetailUIModel
import drataren.workmates.kotlin.wallet.model.WalletTransactionUIModel
import drataren.workmates.shared.localize.LocalizeUtil
import drataren.workmates.wallet.model.Reward
import drataren.workmates.wallet.model.RewardBrand

object WalletHelper {
	/**
	 * Pairs every gift card with the current points value and sorts them by item name using the
	 * locale collator, so the list reorders whenever the wallet state or the points change.
	 */
	fun obsGiftCard(obsPoint: Observable<PointUIModel>): Observable<Collection<GiftCardUIModel>>? {
		return StoreFactory.getStore(WalletStore::class.java)?.obsState()?.let { obsWallet ->
			Observable.combineLatest(
					obsWallet,
					obsPoint,
					BiFunction<WalletState, PointUIModel, Collection<GiftCardUIModel>> { wallet, pointUIModel ->
						val ret: MutableList<GiftCardUIModel> = mutableListOf()
						
						wallet.giftCards.forEach {
							ret.add(GiftCardUIModel(it, pointUIModel.points))
						}
						
						val collator = LocalizeUtil.getCollator()
						ret.sortWith { p0, p1 -> LocalizeUtil.compare(collator, p0?.item?.name, p1?.item?.name) }
						
						ret
					}
			)
		}
	}
	
	/**
	 * Same flow as obsGiftCard for custom rewards, but each RewardUIModel also receives
	 * pointUIModel.lastChanged.
	 */
	fun obsCustomReward(obsPoint: Observable<PointUIModel>): Observable<Collection<RewardUIModel>>? {
		return StoreFactory.getStore(WalletStore::class.java)?.obsState()?.let { obsWallet ->
			Observable.combineLatest(
				obsWallet,
				obsPoint,
				BiFunction<WalletState, PointUIModel, Collection<RewardUIModel>> { wallet, pointUIModel ->
					val ret: MutableList<RewardUIModel> = mutableListOf()
					
					wallet.customRewards.forEach {
						ret.add(RewardUIModel(it, pointUIModel.points, pointUIModel.lastChanged))
					}
					
					val collator = LocalizeUtil.getCollator()
					ret.sortWith { p0, p1 -> LocalizeUtil.compare(collator, p0?.item?.name, p1?.item?.name) }
					
					ret
				}
			)
		}
	}
	
	/**
	 * Both stores must exist, or the method returns null; each wallet transaction is wrapped and
	 * given the employee map so it can resolve the people it refers to.
	 */
	fun obsWalletTransaction(): Observable<Collection<WalletTransactionUIModel>>? {
		val obsEmployee: Observable<EmployeeState>? = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()
		val obsWallet: Observable<WalletState>? = StoreFactory.getStore(WalletStore::class.java)?.obsState()
		
		if(obsEmployee != null && obsWallet != null) {
			return Observable.combineLatest(
					obsWallet,
					obsEmployee,
					BiFunction<WalletState, EmployeeState, Collection<WalletTransactionUIModel>> { walletStateState, employeeState ->
						val ret: MutableList<WalletTransactionUIModel> = mutableListOf()
						
						//1.Get & map data
						walletStateState.walletTransactions.forEach {
							val m = WalletTransactionUIModel(it)
							m.updateEmployee(employeeState.employeeMap)
							ret.add(m)
						}
						
						//2.Sort
						ret.sortWith(java.util.Comparator { takeTransUI, takeTransUIOther ->
							var ret = DateHelper.compare(takeTransUIOther!!.item.updatedOn, takeTransUI!!.item.updatedOn)
							// The dates are compared with the arguments swapped (other before
							// this), so the order is the reverse of DateHelper.compare; equal
							// updatedOn values fall back to the ids, also reversed, which keeps
							// the order stable.
							if(ret == 0) {
								ret = StringHelper.compare(takeTransUIOther!!.item.id, takeTransUI!!.item.id)
							}
							ret
						})
						
						ret
					}
			)
		}
		//Error
		return null
	}
	
	/**
	 * Wraps only the wallet state, so it emits on each wallet change, sorted with the same
	 * reversed createdOn-then-id rule as obsWalletTransaction.
	 */
	fun obsRedeemTransaction(): Observable<Collection<RedeemTransactionUIModel>>? {
		return StoreFactory.getStore(WalletStore::class.java)?.obsState()?.map { walletState ->
			val ret: MutableList<RedeemTransactionUIModel> = mutableListOf()
			
			//1.Get & map data
			walletState.redeemTransactions.forEach {
				val m = RedeemTransactionUIModel(it)
				ret.add(m)
			}
			
			//2.Sort
			ret.sortWith(java.util.Comparator { takeTransUI, takeTransUIOther ->
				var ret = DateHelper.compare(takeTransUIOther!!.item.createdOn, takeTransUI!!.item.createdOn)
				if(ret == 0) {
					ret = StringHelper.compare(takeTransUIOther!!.item.id, takeTransUI!!.item.id)
				}
				ret
			})
			
			ret
		}
	}
	
	/**
	 * Always emits a non-null model: when no redeem transaction has transId, an item built from an
	 * empty RedeemTransaction is emitted instead.
	 */
	fun obsRedeemTransactionById(transId: String): Observable<RedeemTransactionUIModel>? {
		val obsEmployee: Observable<EmployeeState>? = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()
		val obsWallet: Observable<WalletState>? = StoreFactory.getStore(WalletStore::class.java)?.obsState()
		
		if(obsEmployee == null || obsWallet == null) {
			return null
		}
		
		return Observable.combineLatest(
				obsWallet,
				obsEmployee,
				BiFunction<WalletState, EmployeeState, RedeemTransactionUIModel> { walletStateState, employeeState ->
					var transItem: RedeemTransactionUIModel? = null
					for (item in walletStateState.redeemTransactions) {
						if(item.id == transId) {
							transItem = RedeemTransactionUIModel(item)
							
							// Update gift card
							if(item.giftCardOrder != null) {
								for (it in walletStateState.giftCards) {
									if(StringHelper.equals(item.giftCardOrder?.brandName, it.name)) {
										transItem.giftCard = it
										break
									}
								}
							}
							else if(item.customReward != null) {
								for (it in walletStateState.customRewards) {
									if(StringHelper.equals(item.customReward?.id, it.id)) {
										transItem.customReward = it
										break
									}
								}
							}
							
							// Stops at the first transaction whose id equals transId.
							break
						}
					}
					
					if(transItem == null) {
						transItem = RedeemTransactionUIModel(RedeemTransaction())
					}
					
					transItem
				}
		)
	}
	
	/**
	 * Unlike obsRedeemTransactionById, this loop has no break after a match, so if several details
	 * share transId the last one wins; a null transId only matches details whose id is null.
	 */
	fun obsWalletTransDetail(transId: String?): Observable<WalletTransactionDetailUIModel>? {
		val obsEmployee: Observable<EmployeeState>? = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()
		val obsWallet: Observable<WalletState>? = StoreFactory.getStore(WalletStore::class.java)?.obsState()
		
		if(obsEmployee == null || obsWallet == null) {
			return null
		}
		
		return Observable.combineLatest(
						obsWallet,
						obsEmployee,
						BiFunction<WalletState, EmployeeState, WalletTransactionDetailUIModel> { walletStateState, employeeState ->
							var transItem: WalletTransactionDetailUIModel? = null
							for (item in walletStateState.walletTransDetails) {
								if(item.id == transId) {
									transItem = WalletTransactionDetailUIModel(item)
									transItem.updateEmployee(employeeState.employeeMap)

									//Update gift card
									if(item.reward != null) {
										for (it in walletStateState.giftCards) {
											if(StringHelper.equals(item.reward?.brand?.name, it.name)) {
												transItem.giftCard = it
												break
											}
										}
									}
									else if(item.customReward != null) {
										for (it in walletStateState.customRewards) {
											if(StringHelper.equals(item.customReward?.id, it.id)) {
												transItem.customReward = it
												break
											}
										}
									}
								}
							}

							// Falls back to an empty WalletTransactionDetail so subscribers always
							// get a model.
							if(transItem == null) {
								transItem = WalletTransactionDetailUIModel(WalletTransactionDetail())
							}

							transItem
						}
		)
	}
	
	/**
	 * Returns null for a null orderId; otherwise "#" plus the id is formatted into the Order_id
	 * string, e.g. "123" fills the format argument with "#123".
	 */
	fun getOrderString(ctx: Context, orderId: String?): String? {
		return orderId?.let {
			ctx.getString(R.string.Order_id).format("#$it")
		}
	}
	
	/**
	 * Builds a RewardBrand from a GiftCardModel by copying the brand fields and each reward's id,
	 * name, price bounds and availability.
	 */
	fun getRewardBrand(model: GiftCardModel): RewardBrand {
		return RewardBrand()
				.apply {
					name = model.name
					imageUrl = model.imageUrl
					// The rewards list is only replaced when the model has rewards; otherwise
					// RewardBrand keeps its own default.
					model.rewards?.let { itRewards ->
						rewards = mutableListOf()
						itRewards.forEach {
							rewards.add(Reward().apply {
								id = it.id
								name = it.name
								price = it.price
								minPrice = it.minPrice
								maxPrice = it.maxPrice
								available = it.available
							})
						}
					}
				}
	}
	
	/**
	 * Maps a status to a (string resource, background drawable) pair; null and any unlisted status
	 * give the none label with the same background as COMPLETED.
	 */
	fun getRedeemTransactionStatus(type: TransactionStatusType?): Pair<Int, Int> {
		return when(type) {
			TransactionStatusType.COMPLETED -> Pair(R.string.completed, R.drawable.bg_time_off_approve_round_4)
			TransactionStatusType.INCOMPLETE -> Pair(R.string.incomplete, R.drawable.bg_time_off_cancel_round_4)
			TransactionStatusType.CANCELED -> Pair(R.string.canceled, R.drawable.bg_cancel_round_4)
			TransactionStatusType.DELETED -> Pair(R.string.deleted, R.drawable.bg_time_off_deny_round_4)
			
			else -> Pair(R.string.none, R.drawable.bg_time_off_approve_round_4)
		}
	}
}
