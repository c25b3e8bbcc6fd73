/*
 * Lists the kudos an employee has given, with pull-to-refresh, paging and an empty-state view. The
 * employee id comes from the fragment arguments set by KudosDetailActivity. A PagingDataView joins
 * the temp people map with the store's given-kudos list into UI models, each pairing a kudos with
 * its resolved receivers. A footer view shows a loading indicator while the store reports more
 * items left. Both are built in onCreateContentView and returned from setupSubscribers, so that
 * method depends on the view having been created.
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

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kudos.action.SyncGivenKudosAction;
import drataren.workmates.kudos.models.GivenKudos;
import drataren.workmates.kudos.models.GivenKudosUIModel;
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

public class KudosGivenFragment extends FragmentBase {
    private PagingDataView<GivenKudosUIModel> _pagingDataView;
    private MoreItemsDataView<Boolean> _hasMoreItemsView;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private LoadingIndicator _loadingIndicator;
    private RecyclerView _recyclerView;
    private TextView _txtEmpty;
    private TextView _txtEmptyDesc;
    private View rootView;
    private String _employeeId;
    private View _emptyView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view and everything built from it are cached. When the activity swaps this
        // fragment back in, the same views and data views are returned rather than rebuilt.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.kudos_detail_fragment, container, false);
        _employeeId = getArguments().getString(ActivityHelper.INSTANCE.employeeId());
        _swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        _loadingIndicator = rootView.findViewById(R.id.loadingIndicator);
        _recyclerView = rootView.findViewById(R.id.recyclerView);
        _txtEmptyDesc = rootView.findViewById(R.id.txtEmptyDesc);
        _emptyView = rootView.findViewById(R.id.emptyView);
        _txtEmpty = rootView.findViewById(R.id.txtEmpty);

        _txtEmpty.setText(getString(R.string.No_Kudos_Given));
        _txtEmptyDesc.setText(getString(R.string.looks_like_there_are_not_any_given_kudos));
        // Each of the three paging hooks builds a SyncGivenKudosAction for this employee with a
        // different flag combination. The previous-page hook uses the same arguments as the
        // activity's initial sync.
        _pagingDataView = new PagingDataView<GivenKudosUIModel>(_recyclerView, new KudosGivenAdapter()) {
            @Override
            protected ActionBase onNextAction() {
                return new SyncGivenKudosAction(_employeeId, false);
            }

            @Override
            protected ActionBase onPreviousAction() {
                NetworkMessageHelper.isShowOffline();
                return new SyncGivenKudosAction(_employeeId, true, true);
            }

            @Override
            protected ActionBase onSyncData() {
                return new SyncGivenKudosAction(_employeeId, true);
            }

            @Override
            protected Observable<Collection<GivenKudosUIModel>> createDataSource() {
                TempPeopleStore peopleStore = StoreFactory.get(TempPeopleStore.class);
                KudosStore kudosStore = StoreFactory.get(KudosStore.class);
                // If either store is unavailable, no data source is created.
                if (peopleStore == null || kudosStore == null) {
                    return null;
                }
                // The combined list is re-emitted whenever the people map or the kudos list
                // changes.
                return Observable.combineLatest(peopleStore.obsTempPeople,
                        kudosStore.getGivenKudosSource(_employeeId),
                        (tempPeopleMap, kudosList) -> {
                            // Until both inputs exist the combined value is null, which
                            // onDataChanged ignores, so the loading indicator stays visible.
                            if (tempPeopleMap == null || kudosList == null) {
                                return null;
                            }
                            List<GivenKudosUIModel> result = new ArrayList<>();
                            List<People> receiver;
                            People people;
                            for (GivenKudos kudos : kudosList) {
                                receiver = new ArrayList<>();
                                // Receiver ids that PeopleHelper cannot resolve from the map are
                                // dropped. A kudos given to a, b and c where b is unknown yields
                                // receivers [a, c], and a kudos still appears even if none of its
                                // receivers resolve.
                                for (String id : kudos.receivedEmployeeIds) {
                                    people = PeopleHelper.getPeople(tempPeopleMap, id);
                                    if (people != null) {
                                        receiver.add(people);
                                    }
                                }
                                result.add(new GivenKudosUIModel(kudos, receiver));
                            }
                            return result;
                        });
            }

            @Override
            protected void onDataChanged(Collection<GivenKudosUIModel> data) {
                super.onDataChanged(data);
                // A non-null result hides the indicator and shows either the empty view or the
                // list, never both.
                if (data != null) {
                    boolean empty = CollectionHelper.isEmpty(data);
                    _loadingIndicator.hideIndicator();
                    UIHelper.setVisibility(_emptyView, empty);
                    UIHelper.setVisibility(_swipeRefreshLayout, !empty);
                }
            }
        };
        View footerView = LayoutInflater.from(_recyclerView.getContext()).inflate(R.layout.social_list_footer_view, _recyclerView, false);
        _hasMoreItemsView = new MoreItemsDataView<Boolean>(footerView) {
            private LoadingIndicator _indicator;

            @Override
            protected void onInitialize(View container) {
                _indicator = container.findViewById(R.id.indLoadOldPost);
            }

            @Override
            protected Observable<Boolean> createDataSource() {
                return StoreFactory.get(KudosStore.class).getGivenItemsLeftSource(_employeeId);
            }

            @Override
            protected void onDataChanging(Boolean hasMore) {
                // A null value counts as having more items, so the footer indicator stays visible
                // until the store reports false.
                boolean showIndicator = hasMore == null || hasMore;
                _indicator.showOrHideIndicator(showIndicator);
            }
        };
        // Attaches the footer and the refresh layout to the paging view.
        _pagingDataView.footer(footerView).swipeRefreshLayout(_swipeRefreshLayout);
        return rootView;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_pagingDataView, _hasMoreItemsView};
    }
}
