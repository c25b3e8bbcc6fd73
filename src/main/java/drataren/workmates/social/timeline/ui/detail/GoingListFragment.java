/*
 * Lists the people for one attendance type of an event in a RecyclerView. buildFragment stores the
 * type in the arguments under EVENT_TYPE, and onCreateContentView reads it back. It then builds a
 * ListDataView whose data comes from PeopleUISource.goingSource for that type. setupSubscribers
 * returns that view so the base class can subscribe it.
 */
package drataren.workmates.social.timeline.ui.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.ui.peopleList.PeopleListAdapter;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;

import rx.Observable;

public class GoingListFragment extends FragmentBase {

    private RecyclerView _recyclerView;
    private ListDataView<PeopleUIModel> _listDataView;
    private String _goingType;
    /**
     * Argument key shared by buildFragment and onCreateContentView; GoingEventActivity passes
     * "Attending" or "NotAttending" under it.
     */
    private static String EVENT_TYPE = "$EventType";

    public static GoingListFragment buildFragment(String goingType) {
        GoingListFragment fragment = new GoingListFragment();
        Bundle bundle =  new Bundle();
        bundle.putString(EVENT_TYPE, goingType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires creation through buildFragment; a fragment made without arguments gets null
        // from getArguments() and fails here.
        _goingType = (String) getArguments().get(EVENT_TYPE);
        View view = inflater.inflate(R.layout.going_list_fragment, container, false);

        _recyclerView = view.findViewById(R.id.recycleView);

        // Read once when the view is built and captured by every view holder the adapter creates.
        final String loginUserId = AuthenticationStore.getUserId();

        PeopleListAdapter adapter = new PeopleListAdapter(true) {
            @Override
            protected PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                // Each row inflates the shared group item layout and is given the signed-in user
                // id along with the constant flag.
                return new PeopleListViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(drataren.android.common.R.layout.group_recycler_item, parent, false),
                        loginUserId,
                        false);
            }
        };
        _listDataView = new ListDataView<PeopleUIModel>(_recyclerView, adapter) {

            @Override
            protected Observable<Collection<PeopleUIModel>> createDataSource() {
                return new PeopleUISource().goingSource(_goingType);
            }

            @Override
            protected ActionBase onSyncData() {
                // Returning null starts no sync from this list; loading is driven elsewhere, and
                // rows appear when goingSource emits.
                return null;
            }
        };
        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // _listDataView is assigned only in onCreateContentView, so the array holds null if this
        // runs before the view is created.
        return new SubscriptionInfo[]{
                _listDataView
        };
    }
}
