/*
 * Lets the user redeem a wallet custom reward for a chosen quantity, paid from a points balance
 * passed in as an argument. onInitArguments reads the balance and reward id, and onInitView wires
 * the views. The DataInfo from setupDataInfo looks the reward up in WalletStore state and sets
 * costValue, minValue and maxValue. The quantity watcher uses those bounds to validate the input,
 * show the error row and enable the action. The action posts the quantity to the redeem URL and
 * closes with RESULT_OK on success.
 */
package drataren.workmates.kotlin.wallet.ui

import android.app.Activity
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import io.reactivex.Observable
import kotlin.math.min
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.view.RatioImageView
import drataren.workmates.kotlin.wallet.model.CustomReward
import drataren.workmates.kotlin.wallet.model.RewardUIModel
import drataren.workmates.kotlin.wallet.store.WalletStore
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.ui.view.HeaderActionView
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.NetworkMessageHelper
import drataren.workmates.shared.utilities.UIHelper

class RedeemRewardFragment : FragmentBase()
{
    /**
     * Bounds for a valid quantity. They start at 1 and onData replaces them once the reward is
     * known, so input typed before that is checked against these defaults.
     */
    private var minValue = 1
    private var maxValue = 1
    /**
     * Per-unit cost as a whole number, at least 1 once onData has run; the total shown under the
     * quantity is computed from it.
     */
    private var costValue = 0
    /**
     * Last quantity parsed from edtQuantity, and the value the action posts; it is 0 for empty or
     * leading-zero text.
     */
    private var quantity = 0L
    private var rewardId: String? = null
    /**
     * Points balance from the #points argument, 0 when absent; it caps maxValue and is shown as
     * the balance.
     */
    private var points = 0

    private lateinit var imgReward: RatioImageView
    private lateinit var txtName: TextView
    private lateinit var txtUnitCost: TextView
    private lateinit var txtTotalCost: TextView
    private lateinit var txtBalance: TextView
    private lateinit var edtQuantity: EditText
    private lateinit var txtAvailability: TextView
    private lateinit var txtError: TextView
    private lateinit var errorView: ViewGroup
    private lateinit var headerActionView: HeaderActionView
    private lateinit var imgEmpty: ImageView

    override fun onInitArguments()
    {
        super.onInitArguments()

        points = arguments?.getInt("#points") ?: 0
        rewardId = arguments?.getString("#rewardId")
    }

    override fun getViewResId(): Int
    {
        return R.layout.view_redeem_reward_fragment
    }

    override fun onInitView(view: View)
    {
        txtName = view.findViewById(R.id.txtName)
        txtError = view.findViewById(R.id.txtError)
        imgEmpty = view.findViewById(R.id.imgEmpty)
        imgReward = view.findViewById(R.id.imgReward)
        errorView = view.findViewById(R.id.errorView)
        txtBalance = view.findViewById(R.id.txtBalance)
        txtUnitCost = view.findViewById(R.id.txtUnitCost)
        edtQuantity = view.findViewById(R.id.edtQuantity)
        txtTotalCost = view.findViewById(R.id.txtTotalCost)
        txtAvailability = view.findViewById(R.id.txtAvailability)
        headerActionView = view.findViewById(R.id.headerActionView)

        val radius = UIHelper.convertDpToPx(resources, 4f)
        imgReward.setRadius(radius, 0f, radius, 0f)

        headerActionView.setActionText(getString(R.string.redeem))
        headerActionView.setCancelText(getString(R.string.cancel))
        headerActionView.setTitle(getString(R.string.redeem_points))

        // The singular or plural pattern is chosen from the balance itself.
        val balance = if (ShareHelper.isPlural(points)) {
            getString(R.string.value_pts)
        }
        else {
            getString(R.string.value_pt)
        }

        txtBalance.text = String.format(balance, points.toString())

        edtQuantity.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val quantityStr = s?.toString() ?: ""
                val emptyQuantity = StringHelper.isEmpty(quantityStr)

                // Text starting with '0', such as "05", counts as 0, so it is shown as invalid
                // rather than treated as empty. Other text goes through StringHelper.parseLong
                // with Long.MAX_VALUE as its second argument.
                quantity = if (emptyQuantity) {
                    0
                }
                else {
                    if (quantityStr[0] == '0') 0 else StringHelper.parseLong(quantityStr, Long.MAX_VALUE)
                }

                // With points 50 and a cost of 20, maxValue is 2, so 1 and 2 pass and 3 fails.
                // When maxValue is 0, no positive quantity passes and the action stays disabled.
                val validQuantity = (quantity > 0 && minValue <= quantity && quantity <= maxValue)
                // The error row stays hidden for empty input, so clearing the field disables the
                // action without showing a message.
                ShareHelper.visibleView(errorView, !emptyQuantity && !validQuantity)
                headerActionView.enableAction(validQuantity)

                val total = ShareHelper.getTotalValue(costValue.toLong(), quantity)
                // The singular or plural pattern is picked from the total, not from the quantity.
                val pattern =
                    if (ShareHelper.isPlural(total))
                        getString(R.string.Total_Cost_pts)
                    else
                        getString(R.string.Total_Cost_pt)

                SpannableStringBuilder().also {
                    val value = LocalizeHelper.strFormat(pattern, total.toString())
                    LocalizeHelper.format(value, it, null)
                    txtTotalCost.text = it
                }

                if (!validQuantity && !emptyQuantity)
                {
                    val min: Int
                    val resStrId: Int
                    // A value below minValue, including a leading-zero entry read as 0, shows the
                    // minimum. Any other invalid value is over maxValue and shows the maximum,
                    // e.g. 2 in the example above. When minValue is 0, an entry of 0 also lands in
                    // the else branch and reports a maximum of 0.
                    if (quantity < minValue)
                    {
                        min = minValue
                        resStrId = R.string.minimum_allowed_quantity
                    }
                    else
                    {
                        min = maxValue
                        resStrId = R.string.maximum_allowed_quantity
                    }

                    val rs =  String.format(resources.getString(resStrId), min.toString())
                    txtError.text = rs
                }
            }
        })

        headerActionView.setActionListener({
            val ctx = context ?: return@setActionListener
            val rewardCustomId = rewardId
            // The action is only enabled for a valid quantity, but this guard still stops a post
            // when no reward id was passed or the quantity is 0.
            if (rewardCustomId==null || quantity<=0) {
                return@setActionListener
            }

            val url = UrlHelper.redeemRewardUrl()
            // The quantity is sent as a string value alongside the reward id.
            val data = JsonHelper.jsonString("customRewardId", "quantity", rewardCustomId, quantity.toString())
            UIHelper.hideKeyboard(edtQuantity)
            // No request is made when NetworkMessageHelper.isShowOffline() returns true, and the
            // fragment stays open.
            if (!NetworkMessageHelper.isShowOffline()) {
                ShareHelper.executePostAction(ctx, url, data) { _, error ->
                    error?.also {
                        SnackBarMessage.showWarning(it.errorMessage)
                    } ?: run {
                        // On success the host activity gets RESULT_OK before the fragment closes.
                        // On error the fragment stays open and shows a warning.
                        activity?.setResult(Activity.RESULT_OK)
                        closeAction?.call()
                    }
                }
            }
        }, {
            // Cancel closes the fragment without setting a result.
            closeAction?.call()
        })

        view.context.apply {
            headerActionView.setTextColor(ShareHelper.getColor(this, R.color.colorPrimaryDark))
        }
    }

    override fun setupDataInfo(): ArrayList<DataInfo<*>> {
            return arrayListOf(
                object : DataInfo<RewardUIModel>() {
                    override fun source(): Observable<RewardUIModel>? {
                        // Each WalletStore state is mapped to the reward whose id matches
                        // rewardId. If none matches, an empty CustomReward is used so onData still
                        // runs. The source is null when the store is not found.
                        return StoreFactory.getStore(WalletStore::class.java)?.obsState()?.map {
                            it.customRewards.find { reward -> reward.id == rewardId }?.let { item ->
                                RewardUIModel(item, points, 0L)
                            } ?: run {
                                RewardUIModel(CustomReward(), points, 0L)
                            }
                        }
                    }

                    override fun onData(data: RewardUIModel) {
                        val item = data.item
                        // cost must >= 1
                        val cost = if (item.cost < 1) 1 else item.cost.toInt()
                        // Unlimited rewards, and rewards with no stock count, are capped only by
                        // the balance.
                        val quantity = if (item.unlimited) Int.MAX_VALUE else item.quantityInStock?.toInt() ?: Int.MAX_VALUE
                        val hasImage = !StringHelper.isEmpty(item.imageResourceId)

                        // Example: points 50, cost 20 and stock 5 give min(5, 2) = 2.
                        maxValue = min(quantity, (points.toFloat() / cost).toInt())
                        minValue = if (maxValue > 0) 1 else 0
                        costValue = cost

                        if (hasImage) {
                            val url = WebApiUrl.getCropResourceUrl(item.imageResourceId, item.imageResourceCropParametersCsv)
                            ImageHelper.loadImageFromApi(imgReward, url, null)
                        }

                        txtName.text = item.name

                        // The unit cost text uses item.cost as stored, not the clamped costValue.
                        val cost1 = if (ShareHelper.isPlural(item.cost)) {
                            getString(R.string.value_pts)
                        }
                        else {
                            getString(R.string.value_pt)
                        }

                        txtUnitCost.text = String.format(cost1, StringHelper.getDoubleStr(item.cost))

                        // Stock is shown only for a limited reward with a known count; otherwise
                        // the unlimited label is shown.
                        txtAvailability.text = if (!item.unlimited && item.quantityInStock!=null) StringHelper.getDoubleStr(item.quantityInStock) else getString(R.string.unlimited)

                        UIHelper.setVisibility(imgReward, hasImage)
                        UIHelper.setVisibility(imgEmpty, !hasImage)
                    }
                }
            )
    }
}
