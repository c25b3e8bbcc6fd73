/*
 * Shows one reward's details with a redeem action in the header, which is enabled only when the
 * points, cost, stock and unlimited values passed in as arguments allow it. onInitArguments has to
 * run before onInitView, because isValidRedeem reads those fields to enable the action and to
 * choose a warning. setupDataInfo turns each WalletStore state into a RewardUIModel for the
 * matching rewardId, and onData fills the views from it. The redeem check uses only the argument
 * values, while the cost and stock that are shown come from the store item.
 */
package drataren.workmates.kotlin.wallet.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import io.reactivex.Observable
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RatioFrameView
import drataren.workmates.kotlin.wallet.model.CustomReward
import drataren.workmates.kotlin.wallet.model.RewardUIModel
import drataren.workmates.kotlin.wallet.store.WalletStore
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.ui.SnackBarMessage
import drataren.workmates.shared.ui.view.HeaderActionView
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.wallet.ui.RedeemRewardActivity

class RewardDetailFragment : FragmentBase()
{
    private lateinit var txtName: TextView
    private lateinit var txtDescription: TextView
    private lateinit var txtAvailability: TextView
    private lateinit var txtUnitCost: TextView

    private lateinit var imgEmpty: ImageView
    private lateinit var imgReward: ImageView
    private lateinit var frameView: RatioFrameView

    private lateinit var headerActionView: HeaderActionView

    private var rewardId: String? = null
    private var points = 0
    private var cost = 0
    private var inStock = 0
    private var unlimited = false

    override fun onInitArguments()
    {
        super.onInitArguments()

        // If arguments is null, each numeric field becomes 0 and unlimited becomes false, so
        // redeeming stays disabled unless cost is also 0 and the reward is unlimited.
        cost = arguments?.getInt("#cost") ?: 0
        points = arguments?.getInt("#points") ?: 0
        inStock = arguments?.getInt("#inStock") ?: 0
        rewardId =  arguments?.getString("#rewardId")
        unlimited = arguments?.getBoolean("#unlimited") ?: false
    }

    override fun getViewResId(): Int = R.layout.view_reward_detail_fragment

    override fun onInitView(view: View)
    {
        txtName = view.findViewById(R.id.txtName)
        imgEmpty = view.findViewById(R.id.imgEmpty)
        imgReward = view.findViewById(R.id.imgReward)
        frameView = view.findViewById(R.id.frameView)
        txtUnitCost = view.findViewById(R.id.txtUnitCost)
        txtDescription = view.findViewById(R.id.txtDescription)
        txtAvailability = view.findViewById(R.id.txtAvailability)
        headerActionView = view.findViewById(R.id.headerActionView)

        frameView.setScaleWidth(0.54f)

        headerActionView.showBack(true)
        headerActionView.showCancel(false)
        headerActionView.setCancelText(getString(R.string.cancel))
        headerActionView.setActionText(getString(R.string.redeem))
        headerActionView.setTitle(getString(R.string.reward_details))
        headerActionView.enableAction(isValidRedeem())
        // The action listener checks isValidRedeem again before launching, and it returns without
        // launching when the fragment has no activity. The second lambda runs closeAction only if
        // one is set.
        headerActionView.setActionListener({ if(isValidRedeem())RedeemRewardActivity.startActivity(this.activity ?: return@setActionListener, rewardId, points, 900) }, { this.closeAction?.call() })

        headerActionView.setTextColor(ShareHelper.getColor(view.context, R.color.white))
        headerActionView.setTitleColor(ShareHelper.getColor(view.context, R.color.white))

        // The stock warning wins over the points warning. For example, with inStock 0, unlimited
        // false, points 10 and cost 20, only the stock message appears. When unlimited is true the
        // stock check is skipped.
        if (!unlimited && inStock < 1)
        {
            SnackBarMessage.showWarning(resources.getString(R.string.redeem_stock_warning_message))
        }
        else if (points < cost)
        {
            SnackBarMessage.showWarning(resources.getString(R.string.not_enough_points))
        }
    }

    override fun setupDataInfo(): ArrayList<DataInfo<*>> {
        return arrayListOf(object : DataInfo<RewardUIModel>() {
            override fun source(): Observable<RewardUIModel>? {
                // If no WalletStore is found, the source is null. On each state emission,
                // customRewards is scanned in order and the first reward whose id equals rewardId
                // is used.
                return StoreFactory.getStore(WalletStore::class.java)?.obsState()?.map {
                    var uiModel: RewardUIModel? = null
                    for (reward in it.customRewards) {
                        if (reward.id == rewardId) {
                            // The point balance comes from the arguments, not from the store
                            // state.
                            uiModel = RewardUIModel(reward, points, 0L)
                            break
                        }
                    }

                    // Fall back to an empty reward when the id is not in the store
                    if (uiModel == null) {
                        // A missing id still produces a model, so onData runs and shows the blank
                        // reward's fields rather than keeping the views unchanged.
                        uiModel = RewardUIModel(CustomReward(), points, 0L)
                    }

                    return@map uiModel
                }
            }

            override fun onData(data: RewardUIModel) {
                val item = data.item
                val isEmpty = StringHelper.isEmpty(item.imageResourceId)

                if (!isEmpty)
                {
                    // The image is requested only when a resource id exists. The crop parameters
                    // are passed along so the image loads already cropped.
                    val imageUrl = WebApiUrl.getCropResourceUrl(data.item.imageResourceId, data.item.imageResourceCropParametersCsv)
                    ImageHelper.loadImageFromApi(imgReward, imageUrl, null)
                }

                txtName.text = item.name
                // The singular or plural format string is chosen from ShareHelper.isPlural on the
                // item's cost, and the cost is formatted through StringHelper.getDoubleStr.
                txtUnitCost.text = String.format(getString(if (ShareHelper.isPlural(item.cost)) R.string.value_pts else R.string.value_pt), StringHelper.getDoubleStr(item.cost))
                txtDescription.text = data.item.description

                val availability = item.quantityInStock
                // A null quantityInStock is treated the same as an unlimited reward, and both show
                // the unlimited label.
                if(item.unlimited || availability==null){
                    txtAvailability.text = getString(R.string.unlimited)
                }else{
                    txtAvailability.text = StringHelper.getDoubleStr(availability)
                }

                // The reward image and the empty placeholder are shown in opposite states, so
                // exactly one of them is visible.
                UIHelper.setVisibility(imgReward, !isEmpty)
                UIHelper.setVisibility(imgEmpty, isEmpty)
            }
        })
    }

    private fun isValidRedeem(): Boolean
    {
        // Both conditions must hold. For example, points 50, cost 40, inStock 0 and unlimited
        // false gives false, and the same values with unlimited true give true.
        return (points >= cost) && (unlimited || inStock > 0)
    }
}
