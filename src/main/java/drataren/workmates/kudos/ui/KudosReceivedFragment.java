/*
 * Fragment listing the kudos one employee has received, with paging, pull to refresh and an empty
 * state. A PagingDataView joins the people map with the store's received-kudos set into UI models
 * and supplies the sync actions for refresh and for paging. A footer MoreItemsDataView shows a
 * loading indicator while the store reports more items. setupSubscribers returns both views so the
 * base fragment subscribes them, and each data change switches between the list and the empty
 * view.
 */
package drataren.workmates.kudos.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kudos.action.SyncReceivedKudosAction;
import drataren.workmates.kudos.models.ReceivedKudos;
import drataren.workmates.kudos.models.ReceivedKudosUIModel;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.MoreItemsDataView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Func2;

public class KudosReceivedFragment extends FragmentBase {
    private View rootView;
    private RecyclerView _recyclerView;
    private PagingDataView<ReceivedKudosUIModel> _pagingDataView;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private String _employeeId;
    private MoreItemsDataView<Boolean> _hasMoreItemsView;

    private View _emptyView;
    private TextView _txtEmpty ,_txtEmptyDesc;
    private LoadingIndicator _loadingIndicator;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a later call returns the same view and data views and
        // the setup below runs only once.
        if (this.rootView != null)
            return this.rootView;

        this.rootView = inflater.inflate(R.layout.kudos_detail_fragment, container, false);
        // The employee id comes from the fragment arguments under the ActivityHelper key, so
        // arguments must be set before the view is created.
        _employeeId = getArguments().getString(ActivityHelper.INSTANCE.employeeId());

        _swipeRefreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipeRefreshLayout);
        _loadingIndicator = (LoadingIndicator) this.rootView.findViewById(R.id.loadingIndicator);
        _recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recyclerView);
        _txtEmptyDesc = this.rootView.findViewById(R.id.txtEmptyDesc);

        _emptyView = this.rootView.findViewById(R.id.emptyView);
        _txtEmpty = this.rootView.findViewById(R.id.txtEmpty);
        _txtEmpty.setText(getString(R.string.No_Kudos_Received));
        _txtEmptyDesc.setText(getString(R.string.looks_like_there_are_not_any_received_kudos));

        // The three actions below differ only in their boolean flags and all target _employeeId:
        // next paging, previous paging and the initial sync.
        _pagingDataView = new PagingDataView<ReceivedKudosUIModel>(_recyclerView, new KudosReceivedAdapter()) {
            @Override
            protected ActionBase onNextAction() {
                return new SyncReceivedKudosAction(_employeeId, false);
            }

            @Override
            protected ActionBase onPreviousAction() {
                NetworkMessageHelper.isShowOffline();
                return new SyncReceivedKudosAction(_employeeId, true, true);
            }

            @Override
            protected ActionBase onSyncData() {
                return new SyncReceivedKudosAction(_employeeId, true);
            }

            @Override
            protected Observable<Collection<ReceivedKudosUIModel>> createDataSource() {
                // If either store cannot be resolved, no data source is created.
                TempPeopleStore storePeople = StoreFactory.get(TempPeopleStore.class);
                KudosStore storeReceivedKudos = StoreFactory.get(KudosStore.class);

                if (storePeople != null && storeReceivedKudos != null) {
                    // Any emission from the people map or from the employee's kudos set rebuilds
                    // the whole list. Ordering is left to the adapter's onSort.
                    return Observable.combineLatest(
                            storePeople.obsTempPeople,
                            storeReceivedKudos.getReceivedKudosSource(_employeeId),
                            new Func2<Map<String, People>, ImmutableSet<ReceivedKudos>, Collection<ReceivedKudosUIModel>>() {
                                @Override
                                public Collection<ReceivedKudosUIModel> call(Map<String, People> people, ImmutableSet<ReceivedKudos> kudosList) {
                                    // When either input is null the combiner emits null, and
                                    // onDataChanged then leaves the views unchanged.
                                    if(people != null && kudosList != null) {
                                        List<ReceivedKudosUIModel> listResult = new ArrayList<ReceivedKudosUIModel>();
                                        for (ReceivedKudos receivedKudos : kudosList) {
                                            // The giver is looked up in the people map by
                                            // givenByEmployeeId and stored with the kudos for
                                            // display.
                                            People employeeGiven = PeopleHelper.getPeople(people, receivedKudos.givenByEmployeeId);
                                            listResult.add(new ReceivedKudosUIModel( receivedKudos, employeeGiven ));
                                        }
                                        return listResult;
                                    }
                                    return null;
                                }
                            });
                }
                return null;
            }

            @Override
            protected void onDataChanged(Collection<ReceivedKudosUIModel> value) {
                super.onDataChanged(value);

                // A null value skips the updates below, so the loading indicator stays visible
                // until a real collection arrives.
                if(value != null){
                    boolean isEmpty = CollectionHelper.isEmpty(value);
                    _loadingIndicator.hideIndicator();
                    // An empty list shows the empty view and hides the refresh layout with the
                    // list; a non-empty list does the reverse.
                    UIHelper.setVisibility(_emptyView, isEmpty);
                    UIHelper.setVisibility(_swipeRefreshLayout, !isEmpty);
                }
            }

        };

        // The footer is inflated against the recycler for its layout params but not attached;
        // footer() below hands it to the paging view.
        View footer = LayoutInflater.from(_recyclerView.getContext()).inflate(R.layout.social_list_footer_view, _recyclerView, false);

        _hasMoreItemsView = new MoreItemsDataView<Boolean>(footer) {
            private LoadingIndicator _indicator;

            @Override
            protected void onInitialize(View view) {
                _indicator = (LoadingIndicator) view.findViewById(R.id.indLoadOldPost);
            }

            @Override
            protected Observable<Boolean> createDataSource() {
                return StoreFactory.get(KudosStore.class).getReceivedItemsLeftSource(_employeeId);
            }

            @Override
            protected void onDataChanging(Boolean value) {
                // A null value is treated as "more items", so the indicator shows until the store
                // reports otherwise.
                boolean hasMoreItems = value == null? true: value.booleanValue();
                _indicator.showOrHideIndicator(hasMoreItems);
            }
        };

        _pagingDataView.footer(footer).swipeRefreshLayout(_swipeRefreshLayout);

        return this.rootView;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Both data views are subscribed through the fragment base, which ties their updates to
        // the fragment's lifecycle.
        return new SubscriptionInfo[]{ _pagingDataView, _hasMoreItemsView };
    }
}
