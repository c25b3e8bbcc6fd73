/*
 * Lets the user choose colleagues to give kudos to, with a filterable people list and a horizontal
 * strip of the people already chosen. The people adapter holds the selected ids. Each selection
 * pushes those ids into _obsSelectedIds, which is combined with the temp people store's map to
 * rebuild the strip. Pressing next opens the badge screen for a result when no badge came in the
 * intent; otherwise it hands the ids and badge back to the caller. setupSubscribers returns fields
 * that onCreateContentView assigns, so they are null if read before it runs.
 */
package drataren.workmates.kudos.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kudos.models.IKudosPeopleUIModel;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action3;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

public class GiveKudosPeopleActivity extends SettingsObserverActivity implements IKudosPeopleUIModel {

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Both list views are created in onCreateContentView. The settings subscriber comes from
        // the base activity.
        return new SubscriptionInfo[]{
                _kudosPeopleListView,
                _kudosSelectedPeopleListView,
                settingsSubscriber};
    }

    /**
     * Used when the badge screen is opened. An OK result for this code also finishes this screen,
     * so the whole flow closes together.
     */
    private final int CLOSE_KUDOS_REQUEST_CODE = 999;

    private String _loginUserId;
    private String _groupId;
    private RecyclerView _selectedRecyclerView;
    private KudosPeopleView _kudosPeopleView;
    private KudosPeopleListView _kudosPeopleListView;
    private ListDataView<People> _kudosSelectedPeopleListView;
    private KudosPeopleAdapter _adapter;
    /**
     * Only stored and returned through setSearching and getSearching; nothing else in this class
     * reads it.
     */
    private boolean _isSearching;

    private DetectChangesRecyclerAdapter<People, KudosPeopleSelectedViewHolder> _selectedAdapter;
    // data for next step
    private KudosBadge _kudosBadge;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {

        setContentView(R.layout.give_kudos_people_activity);
        UIHelper.updateStatusBarColor(getWindow(), getResources().getColor(R.color.background_kudos_color));

        // get data from intent
        _loginUserId = AuthenticationStore.getUserId();
        // The key must match what startActivity and buildIntent put, and giveKudos forwards the
        // same key to the badge screen.
        _groupId = getIntent().getStringExtra("$groupId");
        // Null when started through startActivity. That null is what sends giveKudos to the badge
        // screen instead of returning a result.
        _kudosBadge = (KudosBadge) getIntent().getSerializableExtra("kudosBadge");
        // Null when started through startActivity, which puts no ids. The adapter receives it as
        // the preselected set.
        ArrayList<String> selectedPeopleIds = (ArrayList<String>) getIntent().getSerializableExtra("peopleIds");

        _kudosPeopleView = new KudosPeopleView(findViewById(R.id.kudosContainer), this, getResources().getString(R.string.search_hint));
        _adapter = new KudosPeopleAdapter(selectedPeopleIds, _onItemSelectedListener) {
            @Override
            protected boolean isMatchedFilter(People data, String filter) {
                // Inactive users and the logged-in user are dropped before the text filter is
                // applied, so the user's own entry never appears even when their name matches the
                // search.
                return data.isActiveUser() && !StringHelper.equals(_loginUserId, data.getId()) && PeopleHelper.filterPeople(data, filter);
            }
        };

        _kudosPeopleListView = new KudosPeopleListView(findViewById(R.id.kudosContentView), _adapter, _groupId);

        _selectedRecyclerView = (RecyclerView) findViewById(R.id.recyclerBottomView);

        // Horizontal, not reversed: the strip of chosen people scrolls sideways under the list.
        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        _selectedAdapter = new DetectChangesRecyclerAdapter<People, KudosPeopleSelectedViewHolder>() {

            @Override
            protected int onSort(People data1, People data2) {
                // Every pair compares equal, so sorting puts no person ahead of another.
                return 0;
            }

            @Override
            public KudosPeopleSelectedViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                KudosPeopleSelectedViewHolder holder = new KudosPeopleSelectedViewHolder(LayoutInflater.from(GiveKudosPeopleActivity.this).inflate(R.layout.kudos_selected_people_item_view, viewGroup, false));
                // Tapping a chip's close control goes to _onItemCloseClickListener, which removes
                // that person from the adapter's selection.
                holder.setOnClickListener(_onItemCloseClickListener);
                return holder;
            }
        };
        _kudosSelectedPeopleListView = new ListDataView<People>(null, _selectedRecyclerView, _selectedAdapter, selectedLayoutManager) {
            @Override
            protected Observable<Collection<People>> createDataSource() {
                // combineLatest emits only after both sources have emitted once. After that it
                // re-emits whenever either the selected ids or the people map changes. The first
                // value for the ids comes from the seed in onCreateContentView.
                return Observable.combineLatest(_obsSelectedIds
                        , StoreFactory.get(TempPeopleStore.class).obsTempPeople, new Func2<List<String>, Map<String, People>, Collection<People>>() {
                    @Override
                    public Collection<People> call(List<String> ids, Map<String, People> dicPeople) {
                        ArrayList<People> selectedPeople = new ArrayList<>();
                        // A null id list yields an empty strip rather than an error.
                        if(ids == null) {
                            return selectedPeople;
                        }

                        for (String id : ids) {
                            // Ids missing from the map are skipped. For example, ids [a, b] with
                            // only a loaded show just a, until the map updates and combineLatest
                            // runs again.
                            People people = PeopleHelper.getPeople(dicPeople, id);
                            if(people != null) {
                                selectedPeople.add(people);
                            }
                        }

                        return selectedPeople;
                    }
                });
            }

            @Override
            protected ActionBase onSyncData() {
                // No sync action: the strip's data comes only from the combined streams.
                return null;
            }
        };

        // next button is enabled only when people are already selected
        _kudosPeopleView.enableNextButton(!CollectionHelper.isEmpty(_adapter.getSelectedIds()));
        // Seeds the subject with the preselected ids so the strip shows them at once. Without this
        // it would stay empty until the first tap.
        _obsSelectedIds.onNext(_adapter.getSelectedIds());
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        // Runs on every resume, including the return from the badge screen.
        lifeCycle.addOnResume(_onResume());
        // Lets the badge screen's result close this screen.
        lifeCycle.addOnActivityResult(_onActivityResult());
    }

    // region Activity implementation
    public static void startActivity(Context context, String groupId) {
        // No ids and no badge are put, so giveKudos will route to the badge screen.
        Intent intent = new Intent(context, GiveKudosPeopleActivity.class);
        intent.putExtra("$groupId", groupId);
        context.startActivity(intent);
    }

    /**
     * Passing a non-null badge makes giveKudos return a result instead of opening the badge
     * screen. peopleIds become the preselection.
     */
    public static Intent buildIntent(Context context, String groupId, ArrayList<String> peopleIds, KudosBadge target) {
        Intent intent = new Intent(context, GiveKudosPeopleActivity.class);
        intent.putExtra("peopleIds", peopleIds);
        intent.putExtra("kudosBadge", target);
        intent.putExtra("$groupId", groupId);
        return intent;
    }

    private Action3<Integer, Integer, Intent> _onActivityResult(){
        return new Action3<Integer, Integer, Intent>(){

            @Override
            public void call(Integer requestCode, Integer resultCode, Intent data) {
                // Only an OK result for the badge request finishes here. A cancel keeps the user
                // on this screen to change the selection.
                if(requestCode == CLOSE_KUDOS_REQUEST_CODE && resultCode == RESULT_OK){
                    finish();
                }
            }
        };
    }

    private Action0 _onResume(){
        return new Action0() {
            @Override
            public void call() {
                // Recomputed from the adapter on each resume, so the button reflects the current
                // selection.
                _kudosPeopleView.enableReturnButton(!CollectionHelper.isEmpty(_adapter.getSelectedIds()));
            }
        };
    }
    // endregion

        // region IKudosPeopleUIModel implementation
        @Override
        public void quit() {
            finish();
        }

        @Override
        public void search(String filterText) {
            // The list view applies the text; each person must also pass isMatchedFilter above.
            _kudosPeopleListView.filter(filterText);
        }

        @Override
        public boolean getSearching() {
            return _isSearching;
        }

        @Override
        public void setSearching(boolean isSearching) {
            _isSearching = isSearching;
        }

        /**
         * A BehaviorSubject replays its latest list to a late subscriber, so the strip gets the
         * current selection whenever it subscribes.
         */
        private BehaviorSubject<List<String>> _obsSelectedIds = BehaviorSubject.create();
        @Override
        public void giveKudos() {

            // A null badge means this screen was started without one, so the badge still has to be
            // chosen.
            if(_kudosBadge == null) {
                // go to select badge screen
                Intent intent = GiveKudosBadgeActivity.buildIntent(this, _adapter.getSelectedIds());
                intent.putExtra("$groupId", _groupId);
                // The group id is added separately because GiveKudosBadgeActivity.buildIntent here
                // takes only the ids.
                startActivityForResult(intent, CLOSE_KUDOS_REQUEST_CODE);
            } else {
                Intent intent = new Intent();
                // Uses the same keys as buildIntent, so the caller reads the ids and badge back
                // the same way it sent them.
                intent.putExtra("peopleIds", _adapter.getSelectedIds());
                intent.putExtra("kudosBadge", _kudosBadge);

                // The result must be set before finish so the caller receives it.
                setResult(RESULT_OK, intent);

                finish();
            }
        }
        // endregion

        // region listeners
    private Action1<People> _onItemSelectedListener = new Action1<People>() {
        @Override
        public void call(People dataModel) {
            // Reads the adapter's selection after it has changed and pushes it to the strip's
            // stream.
            List<String> ids = _adapter.getSelectedIds();
            _obsSelectedIds.onNext(ids);
            //clear search focus
            _kudosPeopleView.clearSearchFocus();
            // enable next button only when something is selected
            _kudosPeopleView.enableNextButton(!CollectionHelper.isEmpty(ids));
        }
    };

    private Delegate<People> _onItemCloseClickListener = new Delegate<People>() {

        @Override
        public void execute(Object sender, People data) {
            // A null item is ignored.
            if(data != null) {
                // Removes the person from the adapter's selection, then redraws every row of the
                // people list.
                _adapter.removePeople(data);
                _adapter.notifyDataSetChanged();
            }
        }
        };
    // endregion
}
