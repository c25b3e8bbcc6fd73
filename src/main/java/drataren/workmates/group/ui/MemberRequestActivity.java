/*
 * Shows the pending membership requests of one group, whose id and a first request count come from
 * the intent extras built by getIntent. A ListDataView turns the group info stream plus the
 * temporary people store into MemberRequestUIModel rows for MemberRequestAdapter, and asks for a
 * SyncPendingMemberAction. Three flags are kept up to date: _hasData by the list and the sync
 * result, _isSyncing by the sync result, and _isOnline by a network-state subscription. Each
 * update calls _switchStateView, which chooses between the placeholder, the list, the no-internet
 * view and the empty view.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.group.action.SyncPendingMemberAction;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.MemberRequestUIModel;
import drataren.workmates.group.model.PendingMemberItem;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class MemberRequestActivity extends ProcessActivity
{
    private RecyclerView _recyclerView;
    private View _placeHolderLayout, _emptyDataView, _noInternetView;
    private LoadingLayout _placeHolderView1, _placeHolderView2, _placeHolderView3;
    private BackHeaderView _headerView;
    private ListDataView<MemberRequestUIModel> _listDataView;

    /**
     * Written by two sources: the emitted list and the sync action's own hasData result. Whichever
     * comes last wins.
     */
    private boolean _hasData ;
    private String _groupId;
    /**
     * Starts as online, so the no-internet view stays hidden until the network stream says
     * otherwise.
     */
    private boolean _isOnline = true;
    /**
     * Starts true so the placeholder runs until the sync for this group finishes. Only
     * onActionExecuted clears it, and nothing here sets it back.
     */
    private boolean _isSyncing = true;

    @Override
    protected void onCreateContentView(@Nullable Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.member_request_activity);
        // The key must match the one written in getIntent. Without the extra this is null, and the
        // sync and the data stream run with a null id.
        _groupId = getIntent().getStringExtra("$groupId");
        _headerView = findViewById(R.id.headerView);
        _headerView.showNumber(true);
        _headerView.setTitle(getResources().getString(R.string.membership_requests));
        // A first value from the caller, with 0 when the extra is missing. onDataChanging replaces
        // it with the real row count once data arrives.
        _headerView.setNumber(getIntent().getIntExtra("$requestCount", 0));
        _recyclerView = findViewById(R.id.recyclerView);
        _emptyDataView = findViewById(R.id.emptyDataView);
        _noInternetView = findViewById(R.id.noInternetView);
        _placeHolderLayout = findViewById(R.id.placeHolderLayout);
        _placeHolderView1 = findViewById(R.id.placeHolderViewFirst);
        _placeHolderView2 = findViewById(R.id.placeHolderViewSecond);
        _placeHolderView3 = findViewById(R.id.placeHolderViewThird);
        TextView emptyText = _emptyDataView.findViewById(R.id.txtEmptyText);
        emptyText.setText(LocalizeHelper.INSTANCE.strFormat(getString(R.string.no_membership_requests)));

        // This subclass is returned from setupSubscribers, so it is subscribed together with the
        // network subscription. Its callbacks write into the activity's fields.
        _listDataView = new ListDataView<MemberRequestUIModel>(_recyclerView, new MemberRequestAdapter(_groupId)){

            @Override
            protected ActionBase onSyncData(){
                // The sync this list asks for. When it completes, the result comes back through
                // onActionExecuted below.
                return new SyncPendingMemberAction(_groupId);
            }

            @Override
            protected Observable<Collection<MemberRequestUIModel>> createDataSource(){
                // combineLatest emits nothing until both streams have emitted once. After that it
                // rebuilds the whole list whenever the group info or the people map changes.
                return Observable.combineLatest(GroupHelper.obsGroupInfo(_groupId),StoreFactory.get(TempPeopleStore.class).obsTempPeople,
                    (groupInfoModel, tempPeopleMap) -> {
                        // Stays null when the group has no memberRequests list at all.
                        // onDataChanging then treats it as no data but leaves the header number as
                        // it was.
                        List<MemberRequestUIModel> dataSource = null;
                        if (groupInfoModel.memberRequests != null) {
                            dataSource = new ArrayList<>();
                            for (PendingMemberItem memberItem : groupInfoModel.memberRequests) {
                                // A request whose member is not in the people map is dropped. For
                                // example, 3 requests with one unknown member give 2 rows, and the
                                // header shows 2.
                                People people = PeopleHelper.getPeople(tempPeopleMap, memberItem.memberId);
                                if (people != null) {
                                    dataSource.add(new MemberRequestUIModel(people, memberItem));
                                }
                            }
                        }
                        return dataSource;
                });
            }

            @Override
            protected void onDataChanging(Collection<MemberRequestUIModel> dataSource){
                super.onDataChanging(dataSource);
                // Null and empty both count as no data. Only a non-null list updates the header
                // count, so an empty list sets it to 0.
                _hasData = dataSource != null && dataSource.size() > 0;
                if(dataSource != null) {
                    _headerView.setNumber(dataSource.size());
                }
                _switchStateView();
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable errors){
                // Other action types are ignored, and so is a pending-member sync for a different
                // group.
                SyncPendingMemberAction syncPendingMemberAction = action instanceof SyncPendingMemberAction ? (SyncPendingMemberAction)action  : null;
                if(syncPendingMemberAction != null && StringHelper.equals(syncPendingMemberAction.getGroupId(), _groupId)){
                    // The sync result can set _hasData before the data stream has produced rows.
                    _hasData = syncPendingMemberAction.hasData();
                    _isSyncing = false;
                    _switchStateView();
                }
            }
        };

        _headerView.setBackAction(()->MemberRequestActivity.this.finish());
        // Shows the placeholder at once, matching the starting state of _isSyncing true and
        // _hasData false.
        _startPlaceHolderView();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers(){
        return new SubscriptionInfo[]{
            _listDataView,
            new SubscriptionInfo<Boolean>() {
                @Override
                protected Observable<Boolean> createDataSource(){
                    return StoreFactory.get(NotificationStore.class).networkState;
                }

                @Override
                protected void onDataChanging(Boolean dataSource){
                    // A null network value counts as offline.
                    _isOnline = dataSource != null && dataSource;
                    _switchStateView();
                }
            }
        };
    }

    /**
     * Works the same whatever the call order. While syncing without data the placeholder runs. The
     * list shows only with data. No-internet shows when there is no data and the device is
     * offline. The empty view shows only when the sync is done, there is no data and the device is
     * online. For example, a finished sync with no rows while offline shows only the no-internet
     * view.
     */
    private void _switchStateView(){
        if(_isSyncing && !_hasData) {
            _startPlaceHolderView();
        }
        else{
            _finishPlaceHolderView();
        }
        _recyclerView.setVisibility(_hasData ? View.VISIBLE : View.GONE);
        _noInternetView.setVisibility(!_hasData && !_isOnline? View.VISIBLE : View.GONE);
        _emptyDataView.setVisibility(_isSyncing || _hasData || !_isOnline? View.GONE : View.VISIBLE);
    }

    private void _startPlaceHolderView(){
        // The layout is made visible before the three shimmer views start, so the animation is
        // seen.
        _placeHolderLayout.setVisibility(View.VISIBLE);
        _placeHolderView1.startAnimation();
        _placeHolderView2.startAnimation();
        _placeHolderView3.startAnimation();
    }

    private void _finishPlaceHolderView(){
        // The animations are stopped before the layout is hidden, so they do not keep running on a
        // view that is gone.
        _placeHolderView1.finishAnimation();
        _placeHolderView2.finishAnimation();
        _placeHolderView3.finishAnimation();
        _placeHolderLayout.setVisibility(View.GONE);
    }

    /**
     * Writes the two extras that onCreateContentView reads back under the same keys.
     */
    public static Intent getIntent(Context context, String groupId, int  requestCount){
        Intent intent = new Intent(context, MemberRequestActivity.class);
        intent.putExtra("$requestCount", requestCount);
        intent.putExtra("$groupId", groupId);
        return intent;
    }

    public static void startActivity(Context context, String groupId, int  requestCount){
        context.startActivity(getIntent(context, groupId, requestCount));
    }
}
