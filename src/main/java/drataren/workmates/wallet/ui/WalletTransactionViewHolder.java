/*
 * Binds one wallet transaction into a row of the transaction list. onInitialize looks up the row's
 * views and caches three colours. onBindData derives the icon, label, counterparty, signed points
 * and date from the model's transaction type and fields. Tapping the row opens
 * WalletTransactionActivity for that transaction's id.
 */
package drataren.workmates.wallet.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.ui.view.InactiveView;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.wallet.business.WalletHelper;
import drataren.workmates.wallet.model.WalletRewardUIModel;
import drataren.workmates.wallet.model.WalletTransactionUIModel;
import drataren.workmates.wallet.model.constant.TransactionPointType;
import drataren.workmates.wallet.model.constant.TransactionType;

public class WalletTransactionViewHolder extends RecyclerViewHolder<WalletTransactionUIModel> {
    private TextView _txtDate;
    private TextView _txtPoint;
    private TextView _txtReward;

    private TransformImage _imgReward;
    private ViewGroup _imgRewardContainer;
    private InactiveView _inactiveView;

    private int _primaryColor;
    private int _positivePointColor;
    private int _negativePointColor;

    public WalletTransactionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void onInitialize() {
        _txtDate = findViewById(R.id.txtDate);
        _txtPoint = findViewById(R.id.txtPoint);
        _txtReward = findViewById(R.id.txtReward);
        _imgReward = findViewById(R.id.imgReward);
        _inactiveView = findViewById(R.id.inactiveView);
        _imgRewardContainer = findViewById(R.id.imgRewardContainer);

        _primaryColor = itemView.getResources().getColor(R.color.colorPrimary);
        _positivePointColor = itemView.getResources().getColor(R.color.wallet_positive_point);
        _negativePointColor = itemView.getResources().getColor(R.color.wallet_negative_point);
    }

    @Override
    public void onBindData(WalletTransactionUIModel model) {
        // The label, icon and container background all come from WalletHelper, chosen by
        // transaction type.
        WalletRewardUIModel rewardUIModel = WalletHelper.getWalletRewardUIModel(model.transaction.type);

        TransactionType transactionType = model.transaction.type;
        boolean isDeposit = model.transaction.pointsTransactionType == TransactionPointType.Deposit;
        // Uses the person's full name when a person is attached, otherwise the transaction's brand
        // string.
        String fullName = model.people == null ? model.transaction.brand : model.people.fullName;
        // Gift cards get no subtitle. TransferPoints reads "To" the name, and every other type
        // reads "From" it.
        @SuppressWarnings("ConstantConditions")
        String subName = transactionType == TransactionType.GiftCard ? "" : String.format(itemView.getContext().getString(
                transactionType == TransactionType.TransferPoints ? R.string.To_name : R.string.From_name
        ), fullName);

        _inactiveView.setName(subName);

        _txtReward.setText(rewardUIModel.transactionName);

        _imgReward.setImageResource(rewardUIModel.resourceIcon);
        _imgRewardContainer.setBackgroundResource(rewardUIModel.resourceContainer);
        _txtPoint.setTextColor(isDeposit ? _positivePointColor : _negativePointColor);
        // Kudos icons keep their own colours, because a null transform is passed. Every other type
        // is tinted with the primary colour.
        _imgReward.setTransformColor(transactionType == TransactionType.Kudos ? null : _primaryColor);

        // Only the signed number is shown, for example "+5" for a deposit of 5. The word "point"
        // is not added here, unlike on the detail screen.
        _txtPoint.setText(String.format("%s%s", isDeposit ? "+" : "-", String.valueOf(model.transaction.points)));

        // Only the local date is shown in the row; the time appears only on the detail screen.
        _txtDate.setText(DateTimeHelper.format(DateTimeHelper.utcToLocal(model.transaction.updatedOn), "MMM dd, yyyy"));

        // The same listener is reattached on every bind. It reads the holder's model field at
        // click time, not a value captured here.
        itemView.setOnClickListener(_onItemViewClickListener);
    }

    private View.OnClickListener _onItemViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored until the holder holds a model with a transaction.
            if (model != null && model.transaction != null) {
                WalletTransactionActivity.startActivity(itemView.getContext(), model.transaction.getId());
            }
        }
    };
}
