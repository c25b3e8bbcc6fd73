/*
 * Binds one wallet transaction row in a paged list: it maps the transaction type to an icon, a
 * badge background and a label, builds the counterpart name line, and shows the points signed and
 * coloured by direction along with the formatted date. The colours are read once when the holder
 * is created and reused on every bind. Tapping the row opens the transaction detail screen for the
 * item that is bound at that moment.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.R
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.wallet.model.WalletTransactionUIModel
import drataren.workmates.shared.ui.media.TransformImage
import drataren.workmates.shared.utilities.DateTimeHelper
import drataren.workmates.wallet.model.constant.TransactionPointType
import drataren.workmates.wallet.model.constant.TransactionType
import drataren.workmates.wallet.ui.WalletTransDetailActivity

class WalletTransactionViewHolder(itemView: View) : PagingViewHolder<WalletTransactionUIModel>(itemView) {
    private val txtDate = itemView.findViewById<TextView>(R.id.txtDate)
    private val txtName = itemView.findViewById<TextView>(R.id.txtName)
    private val txtPoint = itemView.findViewById<TextView>(R.id.txtPoint)
    private val txtReward = itemView.findViewById<TextView>(R.id.txtReward)
    private val rewardView = itemView.findViewById<ViewGroup>(R.id.rewardView)
    private val imgReward = itemView.findViewById<TransformImage>(R.id.imgReward)
    private val primaryColor = ShareHelper.getColor(itemView.context, R.color.colorPrimary)
    private val kudosColor = ShareHelper.getColor(itemView.context, R.color.kudos_background)
    private val negColor = ShareHelper.getColor(itemView.context, R.color.wallet_negative_point)
    private val posColor = ShareHelper.getColor(itemView.context, R.color.wallet_positive_point)

    init {
        // The model is read when the tap happens, not when the holder is created, so a recycled
        // holder opens the item it currently shows; a tap before any bind does nothing.
        itemView.setOnClickListener { view -> this.model?.let { model -> WalletTransDetailActivity.startActivity(view.context, model.item.id) } }
    }

    override fun bindData(model: WalletTransactionUIModel) {
        val itemModel = model.item
        val type = itemModel.type

        // Types not listed fall to 0, so no icon resource is chosen for them.
        val iconId = when (type) {
            TransactionType.Kudos -> R.drawable.icn_kudos
            TransactionType.GiftCard -> R.drawable.ic_card
            TransactionType.TransferPoints -> R.drawable.ic_point
            TransactionType.ReceivePoints -> R.drawable.ic_point
            TransactionType.CustomReward -> R.drawable.ic_gift
            else -> 0
        }

        // Only Kudos gets the plain round shape; the other known types share the blue one, and
        // unknown types get 0, which leaves the badge with no background.
        val background = when (type) {
            TransactionType.Kudos -> R.drawable.wallet_transaction_round_shape
            TransactionType.GiftCard -> R.drawable.wallet_transaction_blue_round_shape
            TransactionType.TransferPoints -> R.drawable.wallet_transaction_blue_round_shape
            TransactionType.ReceivePoints -> R.drawable.wallet_transaction_blue_round_shape
            TransactionType.CustomReward -> R.drawable.wallet_transaction_blue_round_shape
            else -> 0
        }

        val reward = when (type) {
            TransactionType.Kudos -> itemView.context.getString(R.string.kudos)
            TransactionType.GiftCard -> itemView.context.getString(R.string.Gift_Card)
            TransactionType.TransferPoints -> itemView.context.getString(R.string.transfer_points)
            TransactionType.ReceivePoints -> itemView.context.getString(R.string.Receive_Points)
            TransactionType.CustomReward -> itemView.context.getString(R.string.custom_rewards)
            else -> ""
        }

        // Any points type other than Deposit counts as a deduction and gets the minus sign and the
        // negative colour.
        val isDeposit = (itemModel.pointsTransactionType == TransactionPointType.Deposit)
        // Without an employee the brand is shown, which can be null.
        var name = if (model.employee == null) itemModel.brand else EmployeeHelper.getFullName(itemView.context, model.employee)
        name = when (type) {
            // A null name is swapped for an empty string before it is put into the From template,
            // so the label never shows the text null.
            TransactionType.Kudos, TransactionType.ReceivePoints -> String.format(itemView.context.getString(R.string.From_name), if (name == null) "" else name)
            // Transfers are worded from the sender's side, using the To template instead of From.
            TransactionType.TransferPoints -> String.format(itemView.context.getString(R.string.To_name), if (name == null) "" else name)
            else -> name
        }

        txtName.text = name
        txtReward.text = reward
        imgReward.setImageResource(iconId)
        rewardView.setBackgroundResource(background)
        txtPoint.setTextColor(if (isDeposit) posColor else negColor)
        // With 50 points, a deposit shows "+50" and anything else shows "-50".
        txtPoint.text = String.format("%s%s", if (isDeposit) "+" else "-", itemModel.points.toString())
        // Only Kudos icons are tinted with the Kudos colour; every other type uses the primary
        // colour.
        imgReward.setTransformColor(if (itemModel.type == TransactionType.Kudos) kudosColor else primaryColor)
        // The date shows an abbreviated month, a two-digit day and a four-digit year.
        txtDate.text = DateTimeHelper.format(itemModel.updatedOn, "MMM dd, yyyy")
    }
}
