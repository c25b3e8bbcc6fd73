/*
 * Shows a single gift card and lets the user enter a number of points to redeem for it. onInitView
 * binds the views and wires the header: the input view's validity toggles the redeem button, and
 * the cancel button calls closeAction. bindData then fills the card name, image, wallet text and
 * point bounds, and stores the reward id. A tap on redeem sends that id and the entered value to
 * the callback given to setRedeemAction.
 */
package drataren.workmates.kotlin.wallet.ui

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.TextView
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.kotlin.share.view.RadiusImageView
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.ui.view.HeaderActionView
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.wallet.model.RedeemPointsUIModel

class RedeemGiftCardSliderFragment : FragmentBase() {
    private lateinit var txtGiftCard: TextView
    private lateinit var imgGiftCard: RadiusImageView
    private lateinit var inputInfoView: InputPointView
    private lateinit var headerActionView: HeaderActionView
    private lateinit var loadingIndicator: LoadingIndicator
    /**
     * Stays null until setRedeemAction is called; a valid tap then only hides the keyboard.
     */
    private var redeemAction: IAction2<in String, in Int>? = null

    /**
     * Taken from the latest bindData call; while it is null, the redeem callback is never called.
     */
    private var selectedId: String? = null

    override fun getViewResId(): Int {
        return R.layout.view_gift_card_slider_fragment
    }

    override fun onInitView(view: View) {
        txtGiftCard = view.findViewById(R.id.txtGiftCard)
        imgGiftCard = view.findViewById(R.id.imgGiftCard)
        inputInfoView = view.findViewById(R.id.inputInfoView)
        loadingIndicator = view.findViewById(R.id.loadingIndicator)
        headerActionView = view.findViewById(R.id.headerActionView)

        // Starts disabled, so redeem can't be tapped before the input view first reports a valid
        // value.
        headerActionView.enableAction(false)
        headerActionView.setCancelText(getString(R.string.back))
        headerActionView.setActionText(getString(R.string.redeem))
        headerActionView.setTitle(getString(R.string.redeem_points))
        imgGiftCard.setRadius(UIHelper.convertDpToPx(resources, 4f))
        headerActionView.setTextColor(ShareHelper.getColor(view.context, R.color.colorPrimary))

        // The redeem action is only enabled while the entered points are valid
        inputInfoView.setValidAction(object : IAction1<Boolean?> {
            override fun call(t: Boolean?) {
                headerActionView.enableAction(t == true)
            }
        })

        headerActionView.setActionListener({
            // The local copy lets the null check smart-cast the mutable field.
            val id = selectedId
            val value = inputInfoView.getValue()
            // All three checks must pass, so valid input of 0 points, or a model without a
            // variable reward, is ignored.
            if (inputInfoView.isValid && id != null && value > 0) {
                redeemAction?.call(id, value)
                UIHelper.hideKeyboard(inputInfoView)
            }
        }, {
            // Cancel only calls closeAction if it is set; nothing is redeemed.
            closeAction?.call()
        })
    }

    fun bindData(model: RedeemPointsUIModel) {
        val localizeFunc = LocalizeFunc()
        val spanableText = SpannableStringBuilder()
        // The singular or plural resource is picked by StringHelper.isPlural on currentPoints,
        // then filled in with that count.
        val walletPointsText = LocalizeHelper.strFormat(
            resources.getString(
                if (StringHelper.isPlural(model.brandUIModel.currentPoints)) R.string.Your_Wallets else R.string.Your_Wallet),
            model.brandUIModel.currentPoints)

        selectedId = model.brandUIModel?.variableReward?.id
        // format writes the localized result into spanableText, which becomes the input view's
        // info text.
        LocalizeHelper.format(walletPointsText, spanableText, localizeFunc)
        inputInfoView.setInfoText(spanableText)
        txtGiftCard.text = model.brandUIModel.brand.name

        // The loading indicator is hidden when the load callback fires, whatever arguments it
        // gets.
        ImageHelper.loadImageFromApi(imgGiftCard, model.brandUIModel.brand.imageUrl) { _, _ ->
            loadingIndicator.hideIndicator()
        }

        // Upper bound is limited by the points currently in the wallet
        inputInfoView.setValues(model.brandUIModel.minPrice, model.brandUIModel.maxPrice.coerceAtMost(model.brandUIModel.currentPoints), 0)
    }

    fun setRedeemAction(action: IAction2<in String, in Int>) {
        redeemAction = action
    }
}
