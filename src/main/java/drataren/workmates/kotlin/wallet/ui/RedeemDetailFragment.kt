/*
 * Shows the details of one redeemed wallet transaction, whose id comes from the fragment
 * arguments. On each resume it starts a wallet sync and caches the latest point balance from the
 * wallet store. The transaction arrives through the framework's DataInfo source, and onData fills
 * the views and switches between a gift-card layout and a custom-reward layout. Tapping the image
 * reopens the redeemed item using the cached model and balance, or shows an unavailable dialog
 * whose confirmation closes the screen; taps do nothing until both the model and the balance have
 * arrived.
 */
package drataren.workmates.kotlin.wallet.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import io.reactivex.Observable
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.helper.StringHelper
import drataren.android.redux.stores.StoreFactory
import drataren.workmates.R
import drataren.workmates.home.ui.BackHeaderView
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RadiusImageView
import drataren.workmates.kotlin.share.view.RatioImageView
import drataren.workmates.kotlin.wallet.model.RedeemTransactionUIModel
import drataren.workmates.kotlin.wallet.store.WalletHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.ui.dialog.ConfirmDialog
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.NetworkMessageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.wallet.model.RewardBrandUIModel
import drataren.workmates.wallet.store.WalletStore
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction
import drataren.workmates.wallet.ui.RedeemGiftCardActivity
import drataren.workmates.wallet.ui.RewardDetailActivity
import rx.Subscription

class RedeemDetailFragment : FragmentBase() {
    private var subscription: Subscription? = null
    /**
     * Stays empty when the argument is missing, and is passed unchanged to the lookup in
     * setupDataInfo.
     */
    private var redeemId : String = ""
    /**
     * Latest wallet point balance; stays null until the store emits, and while it is null, taps on
     * the image are ignored.
     */
    private var points: Int? = null

    override fun onInitArguments() {
        super.onInitArguments()
        redeemId = arguments?.getString("#redeemId") ?: ""
    }

    override fun onFragmentResume() {
        super.onFragmentResume()

        SyncEmployeeWalletAction().start()

        // Dropping the previous subscription first keeps at most one store subscription alive when
        // the fragment resumes repeatedly.
        subscription?.unsubscribe()
        // If the store lookup or its point source is null, no subscription is made, subscription
        // becomes null and points keeps its previous value.
        subscription = StoreFactory.get(WalletStore::class.java)?.walletPointSource?.subscribe {
            points = it
        }
    }

    override fun onFragmentDestroy() {
        // Releases the balance subscription; the next onFragmentResume creates a new one.
        subscription?.unsubscribe()
        subscription = null
    }

    override fun getViewResId(): Int {
        return R.layout.view_redeem_detail_fragment
    }

    private lateinit var txtName: TextView
    private lateinit var txtDate: TextView
    private lateinit var txtPoint: TextView
    private lateinit var txtOrder: TextView
    private lateinit var txtStatus: TextView
    private lateinit var txtQuantity: TextView
    private lateinit var imgEmpty: ImageView
    private lateinit var imgReward: RatioImageView
    private lateinit var imageView: ViewGroup
    private lateinit var orderView: ViewGroup
    private lateinit var redeemView: ViewGroup
    private lateinit var imgGiftCard : RadiusImageView
    private lateinit var quantityView : ViewGroup
    private lateinit var backHeaderView : BackHeaderView
    private lateinit var loadingIndicator : LoadingIndicator

    /**
     * Resolved from resources in onInitView, so both hold 0 until the view is initialised.
     */
    private var activeColor: Int = 0
    private var inActiveColor: Int = 0

    override fun onInitView(view: View) {
        txtName = view.findViewById(R.id.txtName)
        txtDate = view.findViewById(R.id.txtDate)
        txtPoint = view.findViewById(R.id.txtPoint)
        txtOrder = view.findViewById(R.id.txtOrder)
        txtStatus = view.findViewById(R.id.txtStatus)
        txtQuantity = view.findViewById(R.id.txtQuantity)
        imgEmpty = view.findViewById(R.id.imgEmpty)
        imgReward = view.findViewById(R.id.imgReward)
        imageView = view.findViewById(R.id.imageView)
        orderView = view.findViewById(R.id.orderView)
        redeemView = view.findViewById(R.id.redeemView)
        imgGiftCard = view.findViewById(R.id.imgGiftCard)
        quantityView = view.findViewById(R.id.quantityView)
        backHeaderView = view.findViewById(R.id.backHeaderView)
        loadingIndicator = view.findViewById(R.id.loadingIndicator)

        // The same 4dp radius, converted to pixels, is applied to both the gift card image and the
        // reward image.
        val radiusStep = UIHelper.convertDpToPx(resources, 4f)
        imgReward.setScaleWidth(0.54f)
        imgGiftCard.setRadius(radiusStep)
        imgReward.setRadius(radiusStep)

        activeColor = ShareHelper.getColor(view.context, R.color.text_primary_color)
        inActiveColor = ShareHelper.getColor(view.context, R.color.text_second_color)

        backHeaderView.setTitle(getString(R.string.redeem_details))
        // When closeAction is null, the back button does nothing.
        backHeaderView.setBackAction { closeAction?.call() }

        NetworkMessageHelper.isShowOffline()

        // Tapping the image opens the redeemed item again, if it is still available
        imageView.setOnClickListener {
            // The three early returns ignore a tap when the fragment is detached, the transaction
            // has not loaded, or the balance is not yet known.
            val ct = context ?: return@setOnClickListener
            val model = this.model ?: return@setOnClickListener
            val points = this.points ?: return@setOnClickListener

            // The branch is chosen by what the transaction item recorded, but availability is
            // judged by the model's current giftCard or customReward, so a recorded item whose
            // current counterpart is null counts as unavailable.
            if (model.item.giftCardOrder != null) {
                val giftCard = model.giftCard

                if (giftCard == null) {
                    showUnavailableDialog(ct)
                } else {
                    val activity = activity ?: return@setOnClickListener
                    val brand = WalletHelper.getRewardBrand(giftCard)
                    // Pairs the brand with the current balance for the gift card screen.
                    val brandModel = RewardBrandUIModel(brand, points)
                    RedeemGiftCardActivity.startActivity(activity, brandModel)
                }
            } else if (model.item.customReward != null) {
                val customReward = model.customReward

                if (customReward == null) {
                    showUnavailableDialog(ct)
                } else {
                    val id = customReward.id
                    val qtyInStock = customReward.quantityInStock
                    // A missing stock count is passed as 0, the cost is converted with toInt, and
                    // the unlimited flag is passed alongside.
                    RewardDetailActivity.startActivity(
                        ct,
                        id,
                        points,
                        qtyInStock?.toInt() ?: 0,
                        customReward.cost.toInt(),
                        customReward.unlimited
                    )
                }
            }
        }
    }

    /**
     * Set only by onData, and only for items with a non-null id; read by the image click handler.
     */
    private var model: RedeemTransactionUIModel? = null

    override fun setupDataInfo(): ArrayList<DataInfo<*>> {
        return arrayListOf(object : DataInfo<RedeemTransactionUIModel>() {
            override fun source(): Observable<RedeemTransactionUIModel>? {
                return WalletHelper.obsRedeemTransactionById(redeemId)
            }

            override fun onData(data: RedeemTransactionUIModel) {
                // Emissions whose item has no id are dropped before any view is touched, so the
                // loading indicator stays visible and model keeps its previous value.
                if (data.item.id == null) {
                    return
                }

                model = data

                val giftCardOrder = data.item.giftCardOrder
                val customReward = data.item.customReward
                // Chooses between the reward image and the placeholder below; it only matters when
                // there is no gift card order.
                val empty = StringHelper.isEmpty(customReward?.imageResourceId)
                // The pair's first value is the label string resource and its second is the label
                // background resource.
                val status = WalletHelper.getRedeemTransactionStatus(data.item.status)

                // Picks the singular or plural resource by ShareHelper.isPlural and formats the
                // points into it; with a resource such as "%d points" and 50 points, txtPoint then
                // shows "-50 points".
                val point = getString(
                    if(ShareHelper.isPlural(data.item.points)) R.string.value_points
                    else R.string.value_point)
                    .format(data.item.points)
                txtStatus.text = getString(status.first)
                txtStatus.setBackgroundResource(status.second)

                txtPoint.text = "-%s".format(point)
                txtOrder.text = WalletHelper.getOrderString(txtOrder.context, giftCardOrder?.orderId)

                txtDate.text = DateHelper.fullDateTimeStr(resources, data.item.updatedOn)
                // For example, a quantity of 3 shows as "x 3".
                txtQuantity.text = "x %s".format(data.item.quantity.toString())

                // When an item has both a gift card order and a custom reward, the gift card
                // layout wins.
                if (giftCardOrder != null) {
                    // Gift cards show on no background, and custom rewards show on a rounded white
                    // one.
                    imageView.background = null
                    txtName.text = getString(R.string.Gift_Card_from_name).format(data.item.points.toString(), giftCardOrder.brandName)
                    ImageHelper.loadImageFromApi(imgGiftCard, giftCardOrder.imageUrl, null)
                } else if (customReward != null) {
                    txtName.text = customReward.name
                    imageView.setBackgroundResource(R.drawable.bg_round_white)

                    if (!empty) {
                        ImageHelper.loadImage(imgReward, WebApiUrl.getCropResourceUrl(customReward.imageResourceId, customReward.imageResourceCropParametersCsv))
                    }
                }

                // With a gift card order, the order row and gift card image show and the quantity
                // row is hidden. Otherwise the quantity row shows, plus either the reward image or
                // the placeholder depending on empty.
                loadingIndicator.hideIndicator()
                UIHelper.setVisibility(redeemView, true)
                UIHelper.setVisibility(orderView, giftCardOrder != null)
                UIHelper.setVisibility(imgGiftCard, giftCardOrder != null)
                UIHelper.setVisibility(quantityView, giftCardOrder == null)
                UIHelper.setVisibility(imgReward, giftCardOrder == null && !empty)
                UIHelper.setVisibility(imgEmpty,  giftCardOrder == null && empty)
            }
        })
    }

    /**
     * The dialog keeps only its main button, and any result it emits closes the screen through
     * closeAction.
     */
    private fun showUnavailableDialog(ct: Context) {
        ConfirmDialog(ct, R.drawable.attention, ct.getString(R.string.sorry_this_item_currently_unavailable), ct.getString(R.string.okay))
                .apply { hideSubBtn() }
                .showForResult()
                .subscribe {
                    closeAction?.call()
                }
    }

}
