/*
 * Builds a gift card redemption screen where the user picks one point amount from a grid of
 * buttons and confirms it through a header action. bindData fills the grid, three amounts per
 * inflated row. For custom-amount brands the amounts come from the brand's minimum, the user's
 * points capped at the maximum, and a fixed list of preset values. Otherwise they come from the
 * brand's reward list, sorted by price. A click on any row button goes through the shared
 * giftCardAction, which resets every row and stores the choice. The confirm button then hands the
 * stored id and value to the callback set with setRedeemAction.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RadiusImageView
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.ui.view.HeaderActionView
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.wallet.model.RedeemPointsUIModel
import drataren.workmates.wallet.model.Reward
import drataren.workmates.wallet.model.RewardBrandUIModel
import drataren.workmates.wallet.ui.RedeemGiftCardSliderActivity

class RedeemGiftCardFragment: FragmentBase() {
    private lateinit var txtPoint: TextView
    private lateinit var txtGiftCard: TextView
    private lateinit var imgGiftCard: RadiusImageView
    private lateinit var separateLine: View
    private lateinit var containerView: ViewGroup
    private lateinit var loadingIndicator: LoadingIndicator
    private lateinit var customAmountView: View
    private lateinit var headerActionView: HeaderActionView

    /**
     * The current choice, copied from the clicked GiftCardInfo. Redeem only fires when both this
     * and selectedValue are non-null, so the confirm button does nothing before the first pick.
     */
    private var selectedId: String? = null
    private var selectedValue: Int? = null
    /**
     * Every row holder created by bindData, kept so that one selection can clear the highlight in
     * all rows.
     */
    private val holders = ArrayList<GiftCardHolder>()

    /**
     * One button's reward id and point value. Holders overwrite these fields on each bind, so the
     * fragment copies them out instead of keeping the object.
     */
    private class GiftCardInfo(var id: String?, var value: Int)
    /**
     * Shared by all holders. It clears every row before the holder highlights its own button, so
     * at most one button looks selected.
     */
    private val giftCardAction = object : IAction1<GiftCardInfo?> {
        override fun call(t: GiftCardInfo?) {
            if (t == null) return
            holders.forEach { it.clearAllSelected() }
            selectedId = t.id
            selectedValue = t.value
            headerActionView.enableAction(true)
        }
    }
    private var redeemAction: IAction2<in String, in Int>? = null
    private var reward: RewardBrandUIModel? = null
    /**
     * Preset amounts offered for custom-amount brands. Only values strictly between the brand's
     * min and max are used.
     */
    private val predefinedValues = intArrayOf(5, 10, 15, 20, 25, 50, 100)


    override fun getViewResId(): Int = R.layout.view_gift_card_redeem_fragment

    override fun onInitView(view: View) {
        txtPoint = view.findViewById(R.id.txtPoint)
        txtGiftCard = view.findViewById(R.id.txtGiftCard)
        imgGiftCard = view.findViewById(R.id.imgGiftCard)
        separateLine = view.findViewById(R.id.separateLine)
        containerView = view.findViewById(R.id.containerView)
        loadingIndicator = view.findViewById(R.id.loadingIndicator)
        customAmountView = view.findViewById(R.id.customAmountView)
        headerActionView = view.findViewById(R.id.headerActionView)

        // Confirm stays disabled until giftCardAction runs for the first time.
        headerActionView.enableAction(false)
        headerActionView.setActionText(getString(R.string.redeem))
        headerActionView.setCancelText(getString(R.string.cancel))
        headerActionView.setTitle(getString(R.string.redeem_points))

        imgGiftCard.setRadius(UIHelper.convertDpToPx(resources, 4f))
        headerActionView.setTextColor(ShareHelper.getColor(view.context, R.color.colorPrimary))

        // Opens the slider screen for the current reward only when the view is enabled, which
        // bindData sets from the user's points.
        customAmountView.setOnClickListener {
            activity?.let { ac ->
                if (it.isEnabled) {
                    RedeemGiftCardSliderActivity.startActivity(ac, reward)
                }
            }
        }

        // The first lambda handles confirm and the second handles cancel.
        headerActionView.setActionListener({
            val iSelectedId = selectedId
            val iSelectedValue = selectedValue
            if (iSelectedId != null && iSelectedValue != null) {
                redeemAction?.call(iSelectedId, iSelectedValue)
            }
        }, {
            closeAction?.call()
        })
    }

    fun bindData(model: RedeemPointsUIModel) {
        containerView.removeAllViews()
        val currentPoints = model.brandUIModel.currentPoints
        var isDisableCustomAmount = false
        if (model.brandUIModel.isAllowCustomAmount) {
            val values = ArrayList<Int>()
            val min = model.brandUIModel.minPrice
            val max = model.brandUIModel.maxPrice
            val varReward = model.brandUIModel.variableReward
            // The user's balance capped at the brand maximum. It is added as its own choice only
            // if it is above min.
            val minPrice = currentPoints.coerceAtMost(max)
            values.add(min)
            if (minPrice > min)
                values.add(minPrice)
            // With min 5 and 30 points, this gives true, which is passed to enableView for the
            // custom amount view.
            isDisableCustomAmount = currentPoints > min
            // Example: min 5, max 100, 30 points gives the values 5 and 30, plus 10, 15, 20, 25
            // and 50. 100 is left out because the check is it < max.
            predefinedValues.forEach {
                if (it > min && it != minPrice && it < max) {
                    values.add(it)
                }
            }
            // Sorted, the example list becomes 5, 10, 15, 20, 25, 30, 50. That fills rows
            // [5,10,15], [20,25,30] and [50,0,0].
            values.sortBy { it }

            // Each inflated row shows up to three values
            values.count().let { size ->
                for (index in 0 until size step 3) {
                    val value1 = values[index]
                    // The guards check that index+1 and index+2 exist. With size 7 and index 6,
                    // both fail, so the row is padded with 0 values.
                    val value2 = if (index < size - 1) values[index + 1] else 0
                    val value3 = if (index < size - 2) values[index + 2] else 0
                    val layoutView = LayoutInflater.from(containerView.context).inflate(R.layout.view_gift_card_point_item, containerView, false)
                    val holder = GiftCardHolder(layoutView, currentPoints, giftCardAction).apply {
                        bindValue1(varReward.id, value1)
                        bindValue2(varReward.id, value2)
                        bindValue3(varReward.id, value3)
                    }
                    containerView.addView(layoutView)
                    holders.add(holder)
                }
            }
        } else {
            val values = model.brandUIModel.rewards
            values.count().let { size ->
                values.sortBy {
                    it.price
                }
                for (index in 0 until size step 3) {
                    val value = values[index]
                    // Missing cells in the last row are filled with a default Reward.
                    val value2 = if (index < size - 1) values[index + 1] else Reward()
                    val value3 = if (index < size - 2) values[index + 2] else Reward()
                    val layoutView = LayoutInflater.from(containerView.context).inflate(R.layout.view_gift_card_point_item, containerView, false)
                    val holder = GiftCardHolder(layoutView, currentPoints, giftCardAction). apply {
                        bindValue1(value.id, value.price)
                        bindValue2(value2.id, value2.price)
                        bindValue3(value3.id, value3.price)
                    }
                    containerView.addView(layoutView)
                    holders.add(holder)
                }
            }

        }

        txtGiftCard.text = model.brandUIModel.brand.name
        ImageHelper.loadImageFromApi(imgGiftCard, model.brandUIModel.brand.imageUrl) { _, _ ->
            loadingIndicator.hideIndicator()
        }
        // The singular or plural format is chosen by StringHelper.isPlural on the point balance.
        txtPoint.text = String.format(
            resources.getString(
                if (StringHelper.isPlural(model.brandUIModel.currentPoints)) R.string.Your_Wallet_pts
                else R.string.Your_Wallet_pt
            ), model.brandUIModel.currentPoints.toString())

        // Stored so that the custom amount click can pass it to the slider activity.
        this@RedeemGiftCardFragment.reward = model.brandUIModel

        UIHelper.setVisibility(separateLine, model.brandUIModel.isAllowCustomAmount)
        UIHelper.setVisibility(customAmountView, model.brandUIModel.isAllowCustomAmount)
        // Enablement uses the flag computed above. For brands without custom amounts it stays
        // false, though the view is also hidden by the previous line.
        ShareHelper.enableView(customAmountView, isDisableCustomAmount)
    }

    /**
     * Wraps one inflated row of three amount buttons. It holds a copy of the user's points so that
     * it can refuse amounts the user cannot afford.
     */
    private class GiftCardHolder {
        var view: View
        var points: Int = 0
        private var txtText1: TextView
        private var txtText2: TextView
        private var txtText3: TextView
        /**
         * Starts empty. bindValue fills these in before the row is shown.
         */
        private var info1: GiftCardInfo = GiftCardInfo("", 0)
        private var info2: GiftCardInfo = GiftCardInfo("", 0)
        private var info3: GiftCardInfo = GiftCardInfo("", 0)

        constructor(view: View, points: Int, action: IAction1<in GiftCardInfo>) {
            this.view = view
            txtText1 = view.findViewById(R.id.txtText1)
            txtText2 = view.findViewById(R.id.txtText2)
            txtText3 = view.findViewById(R.id.txtText3)
            this.points = points

            // A click on an amount above the user's points is ignored. Otherwise the fragment is
            // notified first, which clears all rows, and only then is this button highlighted.
            txtText1.setOnClickListener {
                if (info1.value > this.points) {
                    return@setOnClickListener
                }
                action.call(info1)
                showSelected(txtText1)
            }
            txtText2.setOnClickListener {
                if (info2.value > this.points) {
                    return@setOnClickListener
                }
                action.call(info2)
                showSelected(txtText2)
            }
            txtText3.setOnClickListener {
                if (info3.value > this.points) {
                    return@setOnClickListener
                }
                action.call(info3)
                showSelected(txtText3)
            }
        }

        private fun showSelected(txt: TextView) {
            txt.setBackgroundResource(R.drawable.bg_round_primary)
            txt.setTextColor(ShareHelper.getColor(view.context, R.color.white))
        }

        private fun clearSelected(txt: TextView) {
            txt.setBackgroundResource(R.drawable.bg_round_filter)
            txt.setTextColor(ShareHelper.getColor(view.context, R.color.text_header_color))
        }

        /**
         * Stores the id and value in the button's info object and shows the value with a dollar
         * sign.
         */
        private fun bindValue(txt: TextView, info: GiftCardInfo, id: String?, value: Int) {
            info.id = id
            info.value = value
            txt.text = String.format("$%s", value)
            // Padding cells have value 0, so they get false here.
            ShareHelper.invisibleView(txt, value > 0)
            // A button is enabled only when its value is no more than the user's points. The click
            // check in the constructor enforces the same limit.
            ShareHelper.enableView(txt, value <= points)
        }

        fun clearAllSelected() {
            clearSelected(txtText1)
            clearSelected(txtText2)
            clearSelected(txtText3)
        }

        fun bindValue1(id: String?, value: Int) {
            bindValue(txtText1, info1, id, value)
        }

        fun bindValue2(id: String?, value: Int) {
            bindValue(txtText2, info2, id, value)
        }

        fun bindValue3(id: String?, value: Int) {
            bindValue(txtText3, info3, id, value)
        }
    }

    /**
     * Receives the selected reward id and point value when the user confirms.
     */
    fun setRedeemAction(action: IAction2<in String, in Int>) {
        this.redeemAction = action
    }
}
