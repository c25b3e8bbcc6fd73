/*
 * Shows a confirmation for a placed gift card order, filling labels and an image from the
 * RewardBrand and RewardResponseModel passed as arguments. The header has no back action, and its
 * done action is enabled only after the texts are set. Pressing it calls closeAction.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View
import android.widget.TextView

import drataren.android.framework.fragment.FragmentBase
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.RadiusImageView
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.ui.view.HeaderActionView
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.wallet.model.RewardBrand
import drataren.workmates.wallet.model.RewardResponseModel

class GiftCardOrderFragment: FragmentBase() {

    private var reward: RewardBrand = RewardBrand()
    private var model: RewardResponseModel = RewardResponseModel()

    private lateinit var txtCard: TextView
    private lateinit var txtPoint: TextView
    private lateinit var txtOrder: TextView
    private lateinit var txtGiftCard: TextView
    private lateinit var imgGiftCard: RadiusImageView
    private lateinit var loadingIndicator: LoadingIndicator
    private lateinit var headerActionView: HeaderActionView

    override fun onInitArguments() {
        super.onInitArguments()

        // A missing or wrongly typed argument falls back to an empty default object, so the view
        // code below always reads a non-null reward and model.
        reward = arguments?.getSerializable("#brand") as? RewardBrand ?: RewardBrand()
        model = arguments?.getSerializable("#model") as? RewardResponseModel ?: RewardResponseModel()
    }

    override fun getViewResId(): Int {
        return R.layout.view_gift_card_order_fragment
    }

    override fun onInitView(view: View) {
        txtCard = view.findViewById(R.id.txtCard)
        txtPoint = view.findViewById(R.id.txtPoint)
        txtOrder = view.findViewById(R.id.txtOrder)
        txtGiftCard = view.findViewById(R.id.txtGiftCard)
        imgGiftCard = view.findViewById(R.id.imgGiftCard)
        loadingIndicator = view.findViewById(R.id.loadingIndicator)
        headerActionView = view.findViewById(R.id.headerActionView)

        headerActionView.hideBackAction()
        headerActionView.enableAction(false)
        headerActionView.setActionText(getString(R.string.done))
        // 4 dp converted to pixels, used below as the image's corner radius.
        val addressTextSize = UIHelper.convertDpToPx(resources, 4F)
        headerActionView.setTitle(getString(R.string.order_confirmation))

        imgGiftCard.setRadius(addressTextSize)
        headerActionView.setTextColor(ShareHelper.getColor(view.context, R.color.colorPrimary))
        // ShareHelper.isPlural chooses between the plural and singular point strings for
        // model.points.
        val pointUnit: Int = if (ShareHelper.isPlural(model.points)) R.string.value_points else R.string.value_point

        txtGiftCard.text = reward.name
        txtPoint.text = String.format(getString(pointUnit), model.points)
        txtCard.text = String.format(getString(R.string.Point_Gift_Card), model.points)
        txtOrder.text = String.format(getString(R.string.order_number_value), model.orderId)
        headerActionView.enableAction(true)
        // The callback ignores both of its arguments and hides the loading indicator whenever
        // ImageHelper invokes it.
        ImageHelper.loadImageFromApi(imgGiftCard, reward.imageUrl, { _, _ ->
            loadingIndicator.hideIndicator()
        })

        // The first lambda runs closeAction only if one is set, through the safe call; the second
        // lambda is left empty.
        headerActionView.setActionListener({
            closeAction?.call()
        },{})

    }
}
