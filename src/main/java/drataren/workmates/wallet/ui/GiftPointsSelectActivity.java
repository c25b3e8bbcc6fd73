/*
 * Screen for choosing how many points to gift to a selected employee. It reads the employee, the
 * preset points and the fromResult flag from the extras written by buildIntent, fills a
 * SelectPointsUIModel with them, and hands that model to a SelectPointsHeaderDataView. While
 * online it starts a wallet sync. Each value from the wallet store's point stream then updates the
 * header view and the "N Points Available" label. A child result with request code 888 and
 * RESULT_OK is passed back to this screen's caller, and the screen closes.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.kudos.ui.SelectPointsHeaderDataView;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.wallet.model.SelectPointsUIModel;
import drataren.workmates.wallet.store.WalletStore;
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction;

import rx.Observable;
import rx.functions.Action3;

public class GiftPointsSelectActivity extends ProcessActivity {
    private TextView _txtAvailablePts;
    private SelectPointsHeaderDataView _dataView;
    private SelectPointsUIModel _model;

    /**
     * Holds the initial points from the intent; it is passed again with every wallet update.
     */
    private int _selectedPoints;

    @Override
    protected void onCreateContentView(Bundle state) {
        setContentView(R.layout.gift_points_select_activity);
        UIHelper.updateStatusBarColor(getWindow(), getResources().getColor(R.color.bg_gift_point));

        _model = new SelectPointsUIModel();
        // These extra keys must match the ones written in buildIntent. A missing flag reads as
        // false and missing points read as 0.
        _model.setFromResult(getIntent().getBooleanExtra("fromResult", false));
        _model.setSelectedEmployee((People)getIntent().getSerializableExtra("selectedEmployee"));
        _selectedPoints = getIntent().getIntExtra("giftPoints", 0);
        _model.setPoint(_selectedPoints);

        _txtAvailablePts = (TextView)findViewById(R.id.txtAvailablePoints);
        // Singular only for exactly one point: 1 gives "1 Point Available", while 0 or 5 give "0
        // Points Available" and "5 Points Available". At this moment the value comes from the
        // model before any wallet data has arrived.
        _txtAvailablePts.setText(
            String.format("%d Point", _model.getMaxPoints()).concat(_model.getMaxPoints() != 1 ? "s " : " ").concat("Available"));

        _dataView = new SelectPointsHeaderDataView(this.findViewById(R.id.rootView), this, _model);

        // The wallet sync runs only when not offline. Offline, the label keeps the value computed
        // above until the store emits.
        if (!NetworkMessageHelper.isOffline()) {
            new SyncEmployeeWalletAction().start();
        }
        NetworkMessageHelper.isShowOffline();
    }

    @Override
    public void onBackPressedCallback() {
        finish();

        // The exit animation depends on how the screen was opened: when fromResult is false it
        // slides in from the left and out to the right, and when true it uses the opposite
        // direction.
        if (!_model.getFromResult()) {
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        } else {
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        lifeCycle.addOnActivityResult(_onActivityResult());
    }

    /**
     * Only results carrying this request code are forwarded to the caller; others are dropped.
     */
    private final int CLOSE_GIFT_REQUEST_CODE = 888;

    private Action3<Integer, Integer, Intent> _onActivityResult() {

        return new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent data) {
                // Any result other than RESULT_OK is ignored, whatever its request code.
                if(resultCode != RESULT_OK) return;

                if(requestCode == CLOSE_GIFT_REQUEST_CODE) {
                    // The child's data intent is handed to this screen's caller unchanged before
                    // this screen closes.
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        };
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Two subscribers: the header data view, and an inline one that follows the wallet
        // balance.
        return new SubscriptionInfo[]{
            _dataView,
            new SubscriptionInfo<Integer>() {
                private WalletStore _walletStore = StoreFactory.get(WalletStore.class);

                @Override
                protected Observable<Integer> createDataSource() {
                    return _walletStore.walletPointSource;
                }

                @Override
                protected void onDataChanging(Integer data) {
                    // The label is rebuilt from the model after update runs, so it shows the
                    // maximum as it stands after this wallet value. It uses the same plural rule
                    // as at creation.
                    _dataView.update(data, _selectedPoints);
                    _txtAvailablePts.setText(String.format("%d Point", _model.getMaxPoints()).
                            concat(_model.getMaxPoints() != 1 ? "s " : " ").concat("Available"));
                }
            }
        };
    }

    /**
     * The keys written here are the ones read in onCreateContentView; the employee must be
     * serializable to travel as an extra.
     */
    public static Intent buildIntent(Context context, People selectedEmployee, int giftPoints, boolean fromResult) {
        Intent intent = new Intent(context, GiftPointsSelectActivity.class);
        intent.putExtra("selectedEmployee", selectedEmployee);
        intent.putExtra("giftPoints", giftPoints);
        intent.putExtra("fromResult", fromResult);

        return intent;
    }
}
