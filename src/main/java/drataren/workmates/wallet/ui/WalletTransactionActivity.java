/*
 * Shows the full detail of one wallet transaction. Callers start it through startActivity or
 * getIntent, which put the id in the intent. onCreateContentView binds the views and shows a
 * loading state. The single DataView then syncs SyncWalletTransactionDetailAction for that id and
 * observes WalletTransactionDetailUISource, passing each emission to _bindData. _bindData switches
 * between the gift-card layout and the person layout and fills in the date, signed points and
 * message. It also records the kudos post and group ids, which the View post link uses to open
 * FeedDetailActivity.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Date;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.ui.activity.FeedDetailActivity;
import drataren.workmates.kotlin.share.helper.DateHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.view.InactiveView;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.wallet.business.WalletHelper;
import drataren.workmates.wallet.model.WalletTransactionDetail;
import drataren.workmates.wallet.model.WalletTransactionDetailUIModel;
import drataren.workmates.wallet.model.constant.TransactionPointType;
import drataren.workmates.wallet.model.constant.TransactionType;
import drataren.workmates.wallet.store.WalletTransactionDetailUISource;
import drataren.workmates.wallet.store.action.SyncWalletTransactionDetailAction;

import rx.Observable;

public class WalletTransactionActivity extends ProcessActivity {
    private static final String TRANSACTION_ID = "$transactionId";


    /**
     * The sync action and the data source both read this id, so it is set in onCreateContentView
     * from the intent extra.
     */
    private String _transactionId;
    /**
     * _postId and _groupId stay null until _bindData receives a detail that has kudos, and are
     * reset to null when it has none.
     */
    private String _postId;
    private String _groupId;

    private LoadingIndicator _indContainer;
    private InactiveView _inactiveView;
    private ViewGroup _transactionContainer;
    private TextView _txtTransactionType;
    private ViewGroup _transactionGroup;

    private LoadingIndicator _loadingIndicator;
    private ViewGroup _kudosGroup;
    private ViewGroup _gifCardGroup;

    private ImageView _imgInfo;
    private ImageView _imgGiftCard;
    private TextView _txtBrand;
    private TextView _txtBrandDate;
    private TextView _txtViewPost;
    private TextView _txtDate;

    private TextView _txtPoint;
    private TextView _txtMessage;
    private TextView _txtKudosBadgeName;

    /**
     * The point colours are resolved once at creation and then reused on every bind.
     */
    private int _positivePointColor;
    private int _negativePointColor;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.wallet_transaction_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.transaction_details));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _transactionId = getIntent().getStringExtra(TRANSACTION_ID);

        _positivePointColor = getResources().getColor(R.color.wallet_positive_point);
        _negativePointColor = getResources().getColor(R.color.wallet_negative_point);

        _inactiveView = findViewById(R.id.inactiveView);

        _indContainer = findViewById(R.id.indContainer);
        _transactionContainer = findViewById(R.id.transactionContainer);
        _gifCardGroup = findViewById(R.id.giftCardGroup);
        _transactionGroup = findViewById(R.id.transactionGroup);
        _kudosGroup = findViewById(R.id.kudosGroup);
        _loadingIndicator = findViewById(R.id.loadingIndicator);

        _imgInfo = findViewById(R.id.imgInfo);
        _imgGiftCard = findViewById(R.id.imgGiftCard);
        _txtBrand = findViewById(R.id.txtBrand);
        _txtBrandDate = findViewById(R.id.txtBrandDate);
        _txtDate = findViewById(R.id.txtDate);
        _txtPoint = findViewById(R.id.txtPoint);
        _txtMessage = findViewById(R.id.txtMessage);
        _txtViewPost = findViewById(R.id.txtViewPost);
        _txtKudosBadgeName = findViewById(R.id.txtKudosBadgeName);
        _txtTransactionType = findViewById(R.id.txtTransactionType);

        _txtViewPost.setOnClickListener(_onViewPostClickListener);

        // The screen starts in the loading state. It stays there until _bindData receives a model
        // with a transaction detail.
        _indContainer.showIndicator();
        _transactionContainer.setVisibility(View.GONE);

        NetworkMessageHelper.isShowOffline();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<WalletTransactionDetailUIModel>() {
                    // Each DataView creates its own source, which is keyed by the transaction id
                    // when the observable is built.
                    private WalletTransactionDetailUISource _transactionDetailUISource = new WalletTransactionDetailUISource();

                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncWalletTransactionDetailAction(WalletTransactionActivity.this._transactionId);
                    }

                    @Override
                    protected Observable<WalletTransactionDetailUIModel> createDataSource() {
                        return _transactionDetailUISource.dataSource(WalletTransactionActivity.this._transactionId);
                    }

                    @Override
                    protected void onDataChanging(WalletTransactionDetailUIModel model) {
                        _bindData(model);
                    }
                }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow simply finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void _bindData(WalletTransactionDetailUIModel model) {
        // A null model, or one without a detail yet, puts the screen back into the loading state
        // instead of showing partial content.
        if (model == null || model.transactionDetail == null) {
            _indContainer.showIndicator();
            _transactionContainer.setVisibility(View.GONE);
        } else {
            _indContainer.hideIndicator();
            _transactionContainer.setVisibility(View.VISIBLE);

            WalletTransactionDetail transactionDetail = model.transactionDetail;

            // updatedOn is converted from UTC to local time first. The date ("MMM dd, yyyy") and
            // time ("hh:mm aa") parts are then inserted into the day_week_at_time string.
            Date updatedOn = DateTimeHelper.utcToLocal(transactionDetail.updatedOn);
            // Only Deposit counts as incoming. Every other point type is shown with a minus sign
            // and the negative colour.
            boolean isDeposit = transactionDetail.pointsTransactionType == TransactionPointType.Deposit;
            String dateText = String.format(getString(R.string.day_week_at_time),
                    DateHelper.INSTANCE.format(updatedOn, "MMM dd, yyyy"),
                    DateHelper.INSTANCE.format(updatedOn, "hh:mm aa"));

            // The transaction's own message takes priority, then the kudos message. If both are
            // empty the message stays "".
            String message = "";
            if (!StringHelper.isEmpty(transactionDetail.message))
                message = transactionDetail.message;
            else if (transactionDetail.kudos != null && !StringHelper.isEmpty(transactionDetail.kudos.message))
                message = transactionDetail.kudos.message;

            String subTitle = "";
            boolean isGiftCard = false;
            // When type is null, this whole block is skipped. The groups, image and brand text
            // then keep whatever state they had before, and subTitle stays empty.
            if (transactionDetail.type != null) {
                isGiftCard = transactionDetail.type == TransactionType.GiftCard;
                if (isGiftCard) {
                    if (transactionDetail.reward != null) {
                        // A gift card without reward data keeps an empty subtitle.
                        subTitle = String.format(getString(R.string.Order_id),
                                transactionDetail.reward.orderId);
                    }
                } else {
                    if (model.people != null) {
                        // TransferPoints is labelled "To" the person. Every other non-gift-card
                        // type is labelled "From".
                        int messageId = transactionDetail.type == TransactionType.TransferPoints ? R.string.To_name : R.string.From_name;
                        subTitle = String.format(getString(messageId), model.people.fullName);
                    }
                }

                // Exactly one of the gift-card group and the transaction group is visible.
                _gifCardGroup.setVisibility(isGiftCard ? View.VISIBLE : View.GONE);
                _transactionGroup.setVisibility(isGiftCard ? View.GONE : View.VISIBLE);

                // The kudos badge and the View post link appear only for Kudos transactions.
                _kudosGroup.setVisibility(transactionDetail.type == TransactionType.Kudos ? View.VISIBLE : View.GONE);
                _txtViewPost.setVisibility(transactionDetail.type == TransactionType.Kudos ? View.VISIBLE : View.GONE);

                // The message row is hidden for gift cards and whenever the resolved message is
                // empty.
                _txtMessage.setVisibility(!isGiftCard && !StringHelper.isEmpty(message) ? View.VISIBLE : View.GONE);

                _imgInfo.setImageResource(isGiftCard ? R.drawable.ic_receipt : R.drawable.ic_blue_person);

                // The brand text and image are set only when both reward and brand exist. The
                // image load callback then hides the gift-card loading indicator.
                if (transactionDetail.reward != null && transactionDetail.reward.brand != null) {
                    _txtBrand.setText(String.format(getString(R.string.Gift_Card_from_name),
                            String.valueOf(transactionDetail.points), transactionDetail.reward.brand.name));

                    ImageHelper.loadImage(_imgGiftCard, transactionDetail.reward.brand.image, 0, new Delegate<Object>() {
                        @Override
                        public void execute(Object sender, Object data) {
                            _loadingIndicator.hideIndicator();
                        }
                    });
                }
            }

            // Clearing these ids for non-kudos transactions makes the View post click fall through
            // to the deleted-entry error.
            this._postId = transactionDetail.kudos != null ? transactionDetail.kudos.postId : null;
            this._groupId = transactionDetail.kudos != null ? transactionDetail.kudos.groupId : null;

            _txtDate.setText(dateText);
            _txtBrandDate.setText(dateText);
            _inactiveView.setName(subTitle);

            _txtTransactionType.setText(WalletHelper.getWalletTitle(this, transactionDetail.type));
            _txtKudosBadgeName.setText(transactionDetail.kudos != null && transactionDetail.kudos.badge != null ?
                    transactionDetail.kudos.badge.name : "");


            // isPlural chooses between the singular and plural point format strings, and the
            // points count fills the placeholder.
            String pointValue = String.format(getString(ShareHelper.INSTANCE.isPlural(transactionDetail.points)
                    ? R.string.value_points : R.string.value_point), transactionDetail.points);

            _txtPoint.setTextColor(isDeposit ? _positivePointColor : _negativePointColor);
            // The sign comes from the transaction's point type, not from the sign of the points
            // value.
            _txtPoint.setText(String.format("%s%s", isDeposit ? "+" : "-", pointValue));

            // Messages longer than 500 characters are cut. For example, a 620-character message
            // shows its first 500 characters plus "...", 503 in all.
            _txtMessage.setText(message.length() > 500 ? message.substring(0, 500) + "..." : message);
        }
    }

    private View.OnClickListener _onViewPostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty post id, including one never set because the detail had no kudos, shows the
            // deleted-entry error instead of navigating.
            if (StringHelper.isEmpty(_postId)) {
                SnackBarMessage.showError(getString(R.string.This_entry_has_been_deleted_by_the_author));
            } else {
                FeedDetailActivity.Companion.startActivity(WalletTransactionActivity.this, _groupId, _postId, false);
            }
        }
    };

    /**
     * Delegates to getIntent, so both entry points put the id under the same key.
     */
    public static void startActivity(Context activity, String transactionId) {
        activity.startActivity(getIntent(activity, transactionId));
    }

    /**
     * Returns the intent without starting it, for callers that launch it themselves.
     */
    public static Intent getIntent(Context context, String transactionId) {
        Intent intent = new Intent(context, WalletTransactionActivity.class);
        intent.putExtra(TRANSACTION_ID, transactionId);
        return intent;
    }
}
