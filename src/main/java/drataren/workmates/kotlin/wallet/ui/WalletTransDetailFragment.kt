/*
 * Shows the details of one wallet transaction: a gift card, a custom reward, or a points movement
 * (kudos, transfer or receive). The transaction id comes from the fragment arguments. Each resume
 * starts the wallet and transaction-detail sync actions and subscribes to the wallet point stream
 * to keep the current balance; pause unsubscribes. The DataInfo source supplies the detail model,
 * and onData stores it, fills the text fields and toggles each section's visibility. Tapping the
 * image uses the stored model and balance to open the redeem or reward-detail screen, or shows an
 * unavailable dialog that closes the fragment.
 */
package drataren.workmates.kotlin.wallet.ui

import android.content.Context
import android.view.Gravity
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
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RadiusImageView
import drataren.workmates.kotlin.share.view.RatioImageView
import drataren.workmates.kotlin.wallet.action.SyncWalletTransDetailAction
import drataren.workmates.kotlin.wallet.model.WalletTransactionDetailUIModel
import drataren.workmates.kotlin.wallet.store.WalletHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.ui.dialog.ConfirmDialog
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.wallet.model.RewardBrandUIModel
import drataren.workmates.wallet.model.constant.TransactionPointType
import drataren.workmates.wallet.model.constant.TransactionType
import drataren.workmates.wallet.store.WalletStore
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction
import drataren.workmates.wallet.ui.RedeemGiftCardActivity
import drataren.workmates.wallet.ui.RewardDetailActivity
import rx.Subscription

class WalletTransDetailFragment : FragmentBase() {
    private lateinit var imgReward: RatioImageView
    private lateinit var personView: View
    private lateinit var imageView: ViewGroup
    private lateinit var orderView: View
    private lateinit var pointView: View
    private lateinit var kudosView: View
    private lateinit var postView: View
    private lateinit var imgGiftCard: RadiusImageView
    private lateinit var txtKudos: TextView
    private lateinit var txtOrder: TextView
    private lateinit var txtQuantity: TextView
    private lateinit var quantityView: ViewGroup
    private lateinit var txtViewPost: TextView
    private lateinit var txtTransType: TextView
    private lateinit var txtMessage: TextView
    private lateinit var txtPoint: TextView
    private lateinit var txtName: TextView
    private lateinit var imgEmpty: ImageView
    private lateinit var txtDate: TextView
    private lateinit var backHeaderView: BackHeaderView
    private lateinit var loadingIndicator: LoadingIndicator
    private lateinit var transactionView: ViewGroup
    private lateinit var txtPerson: TextView
    /**
     * Read from the serializable argument; stays null if that argument is missing, and null is
     * then passed to both the sync action and the detail source.
     */
    private var transactionId: String? = null
    /**
     * Last detail model accepted by onData; the image tap handler does nothing until it is set.
     */
    private var model: WalletTransactionDetailUIModel? = null
    /**
     * Latest wallet balance from WalletStore; null until the first emission, and the image tap
     * does nothing while it is null.
     */
    private var points: Int? = null
    /**
     * Kept so onFragmentPause can stop the point stream; each resume replaces it with a new
     * subscription.
     */
    private var subscription: Subscription? = null
    /**
     * Set from the transaction's kudos in onData, so both stay null for non-kudos transactions.
     */
    private var postId: String? = null
    private var groupId: String? = null
    /**
     * Resolved in onInitView; they are zero until then.
     */
    private var inActiveColor: Int = 0
    private var activeColor: Int = 0
    private var activePointColor: Int = 0

    override fun onInitArguments() {
        val obj = ActivityHelper.getSerializable(arguments)
        transactionId = obj?.transactionId
    }

    override fun onFragmentPause() {
        super.onFragmentPause()
        // Stops balance updates while paused; the matching subscribe happens again on the next
        // resume, so only one subscription is active per resume cycle.
        subscription?.unsubscribe()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()

        //Sync wallet to get points first
        SyncEmployeeWalletAction().start()
        // The result of this sync reaches the screen through the detail observable in
        // setupDataInfo, not through this call.
        SyncWalletTransDetailAction(transactionId).start()

        val walletStore = StoreFactory.get(WalletStore::class.java)
        // If the store lookup returns null, no subscription is made and points keeps whatever
        // value it last had.
        subscription = walletStore?.walletPointSource?.subscribe { value -> points = value }
    }

    override fun getViewResId(): Int {
        return R.layout.view_wallet_trans_detail_fragment
    }

    override fun onInitView(view: View) {
        txtDate = view.findViewById(R.id.txtDate)
        txtName = view.findViewById(R.id.txtName)
        txtPoint = view.findViewById(R.id.txtPoint)
        txtOrder = view.findViewById(R.id.txtOrder)
        imgEmpty = view.findViewById(R.id.imgEmpty)
        postView = view.findViewById(R.id.postView)
        txtKudos = view.findViewById(R.id.txtKudos)
        txtPerson = view.findViewById(R.id.txtPerson)
        imgReward = view.findViewById(R.id.imgReward)
        pointView = view.findViewById(R.id.pointView)
        orderView = view.findViewById(R.id.orderView)
        kudosView = view.findViewById(R.id.kudosView)
        imageView = view.findViewById(R.id.imageView)
        personView = view.findViewById(R.id.personView)
        txtMessage = view.findViewById(R.id.txtMessage)
        txtQuantity = view.findViewById(R.id.txtQuantity)
        txtViewPost = view.findViewById(R.id.txtViewPost)
        imgGiftCard = view.findViewById(R.id.imgGiftCard)
        txtTransType = view.findViewById(R.id.txtTransType)
        quantityView = view.findViewById(R.id.quantityView)
        backHeaderView = view.findViewById(R.id.backHeaderView)
        transactionView = view.findViewById(R.id.transactionView)
        loadingIndicator = view.findViewById(R.id.loadingIndicator)

        // activeColor is used for debit amounts and active employees, inActiveColor for inactive
        // employees, and activePointColor for deposit amounts.
        activeColor = ShareHelper.getColor(view.context, R.color.text_primary_color)
        inActiveColor = ShareHelper.getColor(view.context, R.color.text_second_color)
        activePointColor = ShareHelper.getColor(view.context, R.color.wallet_positive_point)

        // 4dp converted to pixels, used below as the corner radius of both the gift card and
        // reward images.
        val margin = UIHelper.convertDpToPx(resources, 4f)

        imgReward.setScaleWidth(0.54f)

        imgGiftCard.setRadius(margin)
        imgReward.setRadius(margin)

        backHeaderView.setTitle(getString(R.string.transaction_details))
        // closeAction is nullable; when it is null, the back action does nothing.
        backHeaderView.setBackAction { closeAction?.call() }

        txtViewPost.setOnClickListener {
            // Non-kudos transactions leave postId null, so this tap returns without opening
            // anything.
            if (StringHelper.isEmpty(postId)) return@setOnClickListener
            FeedDetailActivity.startActivity(it.context, groupId, postId, false)
        }

        // The tap needs a context, a received model and a known balance; if any of them is
        // missing, it does nothing.
        imageView.setOnClickListener {
            val ct = context ?: return@setOnClickListener
            val model = model ?: return@setOnClickListener

            val points = points ?: return@setOnClickListener

            // The branch is chosen from the transaction item: reward leads to gift card
            // redemption, customReward leads to reward detail, and neither means the tap has no
            // effect.
            if (model.item.reward != null) {
                // Without a gift card on the model, no brand can be built, so the unavailable
                // dialog is shown instead; dismissing it closes this fragment.
                if (model.giftCard == null) {
                    showUnavailableDialog(ct)
                    return@setOnClickListener
                }
                val activity = activity ?: return@setOnClickListener

                // The !! cannot fail here, because the null case returned above.
                val rewardBrand = WalletHelper.getRewardBrand(model.giftCard!!)
                val uiModel = RewardBrandUIModel(rewardBrand, points)
                RedeemGiftCardActivity.startActivity(activity, uiModel)

            } else if (model.item.customReward != null) {
                val reward = model.customReward
                if (reward == null) {
                    showUnavailableDialog(ct)
                    return@setOnClickListener
                }

                // A missing stock quantity is passed as 0, and the current balance is passed along
                // with the reward's cost and unlimited flag.
                RewardDetailActivity.startActivity(
                    ct,
                    reward.id,
                    points,
                    reward.quantityInStock?.toInt() ?: 0,
                    reward.cost.toInt(),
                    reward.unlimited
                )
            }

        }
    }

    override fun setupDataInfo(): ArrayList<DataInfo<*>> {
        return arrayListOf(
            object : DataInfo<WalletTransactionDetailUIModel>() {
                override fun source(): Observable<WalletTransactionDetailUIModel>? {
                    return WalletHelper.obsWalletTransDetail(transactionId)
                }

                override fun onData(data: WalletTransactionDetailUIModel) {
                    // Models with an empty item id are ignored, so the previous content and the
                    // loading indicator stay as they were.
                    if (StringHelper.isEmpty(data.item.id)) return

                    model = data

                    val trans = data.item
                    val reward = trans.reward
                    val employee = data.employee
                    val customReward = trans.customReward
                    val message = trans.message ?: trans.kudos?.message

                    // These three types count as point movements: they get a type label, a
                    // start-aligned date and no reward image.
                    val isPoint = (trans.type == TransactionType.Kudos
                            || trans.type == TransactionType.TransferPoints
                            || trans.type == TransactionType.ReceivePoints)
                    val hasImage = !StringHelper.isEmpty(customReward?.imageResourceId)
                    val isDeposit = trans.pointsTransactionType == TransactionPointType.Deposit

                    // Only TransferPoints uses the "To" pattern; every other type uses "From".
                    val namePattern = getString(
                        if (trans.type == TransactionType.TransferPoints) R.string.To_name
                        else R.string.From_name
                    )
                    // The singular or plural pattern is chosen by ShareHelper.isPlural applied to
                    // the transaction's point amount.
                    val pointPattern = getString(
                        if (ShareHelper.isPlural(trans.points)) R.string.value_points
                        else R.string.value_point
                    )
                    // This local value is the formatted amount text and shadows the balance field
                    // of the same name inside this method.
                    val points = String.format(pointPattern, trans.points)

                    // Both ids are overwritten on every accepted model, so a later non-kudos model
                    // clears them.
                    postId = trans.kudos?.postId

                    groupId = trans.kudos?.groupId

                    txtKudos.text = trans.kudos?.badge?.name
                    txtDate.text = DateHelper.fullDateTimeStr(resources, trans.updatedOn)
                    txtOrder.text =
                        WalletHelper.getOrderString(txtOrder.context, reward?.orderId)
                    // Messages over 500 characters are cut. A 620-character message shows its
                    // first 500 characters plus "...", while one of exactly 500 is shown whole.
                    txtMessage.text = if (message != null && message.length > 500) {
                        "${message.substring(0, 500)}..."
                    } else {
                        message
                    }

                    // A null employee sets the text to null; personView is hidden for that case
                    // further down.
                    txtPerson.text = employee?.run {
                        String.format(namePattern, EmployeeHelper.getFullName(context, this))
                    }

                    // If both reward kinds were present, the gift card branch wins and the custom
                    // reward fields are not filled.
                    if(reward != null) {
                        imageView.background = null
                        // The gift card title is built from the transaction's points and the brand
                        // name, with an empty name if the brand is missing.
                        txtName.text = String.format(getString(R.string.Gift_Card_from_name), trans.points.toString(), reward.brand?.name ?: "")
                        ImageHelper.loadImageFromApi(imgGiftCard, reward.brand?.image, null)
                    }else if(customReward != null) {
                        txtName.text = customReward.brandName
                        imageView.setBackgroundResource(R.drawable.bg_round_white)
                        // For example, quantity 3 is shown as "x 3".
                        txtQuantity.text = String.format("x %s", customReward.quantity)

                        // With no image resource id, nothing is loaded: imgReward is hidden and
                        // imgEmpty is shown by the visibility block below.
                        if (!StringHelper.isEmpty(customReward.imageResourceId)) {
                            ImageHelper.loadImage(
                                imgReward,
                                WebApiUrl.getCropResourceUrl(
                                    customReward.imageResourceId,
                                    customReward.imageResourceCropParametersCsv
                                )
                            )
                        }
                    }

                    if (isPoint) {
                        // The else branch cannot be reached, because isPoint already limits the
                        // type to these three values.
                        txtTransType.text = when (trans.type) {
                            TransactionType.Kudos -> getString(R.string.Kudos)
                            TransactionType.TransferPoints -> getString(R.string.transfer_points)
                            TransactionType.ReceivePoints -> getString(R.string.Receive_Points)
                            else -> ""
                        }
                    }

                    // Point movements align the date to the start; reward transactions center it.
                    txtDate.gravity = if (isPoint) Gravity.START else Gravity.CENTER

                    txtPoint.setTextColor(if (isDeposit) activePointColor else activeColor)
                    // Deposits get "+" and the positive colour, and any other point type gets "-".
                    // For example, a deposit shows "+" followed by the formatted amount text.
                    txtPoint.text = String.format("%s%s", if (isDeposit) "+" else "-", points)

                    // A null employee or a null isActive flag both count as inactive and use the
                    // secondary colour.
                    txtPerson.setTextColor(if (employee?.isActive == true) activeColor else inActiveColor)

                    // The indicator is hidden only once a model with a non-empty id arrives.
                    loadingIndicator.hideIndicator()

                    UIHelper.setVisibility(imgReward, hasImage)
                    UIHelper.setVisibility(transactionView, true)
                    UIHelper.setVisibility(orderView, reward != null)
                    UIHelper.setVisibility(imgGiftCard, reward != null)
                    UIHelper.setVisibility(txtTransType, isPoint)
                    UIHelper.setVisibility(personView, data.employee != null)
                    UIHelper.setVisibility(quantityView, customReward != null)
                    // imgEmpty appears when there is neither a gift card nor a custom image, for
                    // example on a point transaction or a custom reward without an image.
                    UIHelper.setVisibility(imgEmpty, reward == null && hasImage == false)
                    UIHelper.setVisibility(txtMessage, !StringHelper.isEmpty(message))
                    UIHelper.setVisibility(postView, trans.type == TransactionType.Kudos)
                    UIHelper.setVisibility(kudosView, trans.type == TransactionType.Kudos)
                    UIHelper.setVisibility(txtName, reward != null || customReward != null)
                    // The image container is shown only for the two reward kinds, matching the two
                    // branches of its tap handler.
                    UIHelper.setVisibility(imageView, reward != null || customReward != null)
                }
            }
        )
    }
    /**
     * Builds a one-message confirm dialog with an attention icon and an okay label; every result
     * it emits triggers closeAction, leaving the detail screen.
     */
    private fun showUnavailableDialog(ct: Context) {
        val dialog = ConfirmDialog(
            ct,
            R.drawable.attention,
            ct.getString(R.string.sorry_this_item_currently_unavailable),
            ct.getString(R.string.okay)
        )
        dialog.hideSubBtn()

        dialog.showForResult().subscribe { closeAction?.call() }
    }
}
