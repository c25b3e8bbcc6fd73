/*
 * Lists the reward brands the user can spend points on, plus an optional transfer-points entry. A
 * ListDataView issues one SyncRewardBrandsAction and renders RewardBrandSource's brand stream
 * sorted by localized name. It also shows or hides an empty view once the sync succeeds. A second
 * subscriber copies the NotificationStore network state into _isOnline, which gates both brand
 * taps and the transfer tap; offline taps show a message instead. A successful redemption or
 * transfer finishes this screen, and the transfer also passes its result data back.
 */
package drataren.workmates.wallet.ui;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.Collection;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.LoadingIndicator;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.setting.store.SettingStore;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.wallet.model.RewardBrandUIModel;
import drataren.workmates.wallet.store.RewardBrandSource;
import drataren.workmates.wallet.store.action.SyncRewardBrandsAction;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class SpendPointsActivity extends ProcessActivity {
    private ListDataView<RewardBrandUIModel> _lstDataView;
    private View _viewTransferPoint;
    /**
     * Written only by the network-state subscriber; until that first emits it keeps the default
     * false, so early taps report offline.
     */
    private boolean _isOnline;

    /**
     * Shared by every brand row's view holder; it opens the amount picker for the tapped brand.
     */
    private Action1<RewardBrandUIModel> _onItemClick = new Action1<RewardBrandUIModel>() {
        @Override
        public void call(RewardBrandUIModel model) {
            if (_isOnline) {
                // The Action0 applies the right-to-left slide for the launch, and the returned
                // Observable delivers the picker's result.
                startActivityForResult(RedeemPointsPickerActivity.buildIntent(SpendPointsActivity.this, model), new Action0() {
                    @Override
                    public void call() {
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }
                }).subscribe(new Action1<Instrumentation.ActivityResult>() {
                    @Override
                    public void call(Instrumentation.ActivityResult result) {
                        // A successful redemption closes this list too, but unlike the transfer
                        // path it sets no result, so the caller gets no data from it.
                        if (result.getResultCode() == RESULT_OK) {
                            finish();
                        }
                    }
                });
            } else {
                NetworkMessageHelper.showOfflineMessage();
            }
        }
    };

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.spend_points_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // Clears the built-in title so that only the custom txtTitle view inside the toolbar shows
        // text.
        toolbar.setTitle("");
        TextView txtTitle = toolbar.findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.spend_points));

        setSupportActionBar(toolbar);

        _viewTransferPoint = findViewById(R.id.viewTransferPoint);

        toolbar.findViewById(R.id.txtCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Cancel leaves with the mirror of the slide used for forward navigation.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });

        _viewTransferPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_isOnline) {
                    // Opens GiftPointsPeopleActivity behind the same online check and with the
                    // same slide transition as a brand tap.
                    startActivityForResult(GiftPointsPeopleActivity.buildIntent(SpendPointsActivity.this, null, 0), new Action0() {
                        @Override
                        public void call() {
                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }
                    }).subscribe(new Action1<Instrumentation.ActivityResult>() {
                        @Override
                        public void call(Instrumentation.ActivityResult result) {
                            if (result.getResultCode() == RESULT_OK) {
                                // Forwards the transfer's result data as this activity's own
                                // RESULT_OK, so whoever started SpendPointsActivity for a result
                                // receives it.
                                setResult(RESULT_OK, result.getResultData());
                                finish();
                                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                            }
                        }
                    });
                } else {
                    NetworkMessageHelper.showOfflineMessage();
                }
            }
        });

        DetectChangesRecyclerAdapter<RewardBrandUIModel, RedeemBrandViewHolder> adapter = new DetectChangesRecyclerAdapter<RewardBrandUIModel, RedeemBrandViewHolder>() {
            @Override
            protected int onSort(RewardBrandUIModel model1, RewardBrandUIModel model2) {
                // Rows are ordered by brand name through LocalizeUtil.compare, not by the order
                // they arrive.
                return LocalizeUtil.compare(model1.brand.name, model2.brand.name);
            }

            @Override
            public RedeemBrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_list_item, parent, false);
                RedeemBrandViewHolder viewHolder = new RedeemBrandViewHolder(v);
                viewHolder.setOnItemClickListener(_onItemClick);

                return viewHolder;
            }
        };

        RecyclerView lstRecycler = findViewById(R.id.giftList);
        // Row spacing comes from converting 12 through UIHelper; the next line turns off change
        // animations so rows updated in place are redrawn without a cross-fade.
        lstRecycler.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertPxToDp(lstRecycler, 12)));
        ((SimpleItemAnimator) lstRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        View emptyGiftView = findViewById(R.id.emptyGiftCardView);
        // The anonymous ListDataView keeps its own brand source and first-sync flag, both set in
        // the instance initializer before any callback runs.
        _lstDataView = new ListDataView<RewardBrandUIModel>((LoadingIndicator) findViewById(R.id.loadingIndicator), lstRecycler, adapter) {
            RewardBrandSource _brandsSource;
            boolean isFirstSync;

            {
                _brandsSource = new RewardBrandSource();
                isFirstSync = true;
            }

            @Override
            protected ActionBase onSyncData() {
                // Returns the sync action only on the first call and null on every later call, so
                // later sync requests get no new action.
                if (isFirstSync) {
                    isFirstSync = false;
                    return new SyncRewardBrandsAction();
                }

                return null;
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable error) {
                // Reacts only to a brand sync that finished without error; on failure the
                // indicator and the empty view stay as they were. For example, a successful sync
                // with no brands shows emptyGiftCardView, and one with brands hides it.
                if (action instanceof SyncRewardBrandsAction && error == null) {
                    if (loadingIndicator != null) {
                        loadingIndicator.hideIndicator();
                    }

                    SyncRewardBrandsAction syncAction = (SyncRewardBrandsAction) action;
                    emptyGiftView.setVisibility(syncAction.isEmptyResult() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            protected Observable<Collection<RewardBrandUIModel>> createDataSource() {
                return _brandsSource.rewardBrands();
            }
        };

        // Transfer-entry visibility is read from the settings once here and is not updated if the
        // settings change later.
        UIHelper.setVisibility(_viewTransferPoint, SettingHelper.INSTANCE.isTransferPointEnabled(SettingStore.Companion.getInstance().getSettingModel()));

        NetworkMessageHelper.isShowOffline();
    }

    //back btn
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Finishes on the home button but still returns the superclass's result.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Both the list view and the network-state subscriber are returned for the base activity's
        // subscription handling.
        return new SubscriptionInfo[] {
                _lstDataView,
                new SubscriptionInfo<Boolean>() {
                    @Override
                    protected Observable<Boolean> createDataSource() {
                        return StoreFactory.get(NotificationStore.class).networkState;
                    }

                    @Override
                    protected void onDataChanging(Boolean isOnline) {
                        _isOnline = isOnline;
                    }
                }
        };
    }

    public static Intent buildIntent(Context context) {
        return new Intent(context, SpendPointsActivity.class);
    }
}
