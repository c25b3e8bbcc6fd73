/*
 * Shows the members of one channel, identified by the "$groupId" extra that startActivity sets,
 * with a search box and an Admins/Moderators/Members filter bar in the header. While resumed,
 * _group tracks the channel store. The add action does nothing until _group is known; it then
 * opens the employee picker seeded with peopleIds. The picker's selection comes back through
 * FilterEmployeeFragment's companion state in the activity result. On success the chosen ids are
 * PUT to the group-members endpoint, a count-aware notification is shown and a channel sync is
 * started. Search text and empty-state visibility flow through _listDataView.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.helper.JsonHelper;
import drataren.android.framework.network.receiver.HttpResult;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.group.model.UpdateGroupModel;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.kotlin.channel.action.SyncMyChannelAction;
import drataren.workmates.kotlin.channel.store.ChannelHelper;
import drataren.workmates.kotlin.employee.ui.FilterEmployeeFragment;
import drataren.workmates.kotlin.share.activity.GeneralActivity;
import drataren.workmates.kotlin.share.helper.ActivityHelper;
import drataren.workmates.kotlin.share.helper.NetworkHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.DataParamType;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.ui.peopleList.PeopleListAdapter;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.ui.AutoHideKeyboardRecyclerView;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.view.HeaderFilterView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;

import io.reactivex.disposables.Disposable;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;
import rx.subjects.BehaviorSubject;

public class GroupMembersActivity extends ProcessActivity {

    private BackHeaderView _headerView;
    private String _groupId;
    private AutoHideKeyboardRecyclerView _recyclerView;
    private View _viewEmptyState;
    private ListDataView<PeopleUIModel> _listDataView;
    private String _currentFilter;
    private boolean _isCompanyChannel;
    private HeaderFilterView _filterView;
    private Group _group;
    /**
     * Ids handed to the picker as the third list of FilterEmployeeFragment.setIds when the add
     * action runs. It starts as an empty set.
     */
    private ImmutableSet<String> peopleIds = new ImmutableSet<>(new String[0]);
    private String _loginUserId;
    /**
     * Held from onResume to onPause, so the store listener is released while the screen is not
     * visible. Each resume replaces it.
     */
    private Disposable _channelDisposable;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // _group follows the channel store while the screen is resumed.
        lifeCycle.addOnResume(() -> _channelDisposable = ShareHelper.INSTANCE.obsStore(
                ChannelHelper.INSTANCE.obsChannelUIModel(_groupId), model -> _group = GroupHelper.toGroup(model).group));
        lifeCycle.addOnPause(() -> {
            if (_channelDisposable != null) _channelDisposable.dispose();
        });

        lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
            // Only results with ActivityHelper's data request code and RESULT_OK are handled. The
            // picker's ids are read from the fragment companion and then cleared with setIds(null,
            // null, null), so the next open starts from fresh shared state.
            if (requestCode == ActivityHelper.INSTANCE.requestData() && resultCode == RESULT_OK) {
                ArrayList list = FilterEmployeeFragment.Companion.getSelectedIds();
                FilterEmployeeFragment.Companion.setIds(null, null, null);

                // A null or empty selection sends no request.
                if (CollectionHelper.isEmpty(list)) {
                    return;
                }

                UpdateGroupModel object = new UpdateGroupModel(list);
                String json = JsonHelper.INSTANCE.serialize(object);
                // The body is an UpdateGroupModel built from the selected ids, serialized to JSON
                // and sent as a PUT to the members URL for _groupId.
                io.reactivex.Observable<HttpResult<String>> obs = NetworkHelper.INSTANCE.obsPut(WebApiUrl.updateGroupMembers(_groupId), json, null);
                // A null or unsuccessful result skips both the notification and the sync.
                ShareHelper.INSTANCE.executeAction(this, obs, result -> {
                    if (result == null || !result.isSuccess()) return;

                    // One added member uses the singular string. Otherwise the plural string is
                    // formatted with the count, so three ids give a message containing 3.
                    if (list.size() == 1) {
                        SnackBarMessage.showNotification(getString(R.string.You_are_successfully_added_new_member));
                    } else {
                        SnackBarMessage.showNotification(String.format(getString(R.string.You_are_successfully_added_new_members), list.size()));
                    }

                    new SyncMyChannelAction(true, false).start();
                });
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.group_members_activity);

        _loginUserId = AuthenticationStore.getUserId();
        // This key must match the one written in startActivity.
        _groupId = getIntent().getStringExtra("$groupId");
        _isCompanyChannel = GroupHelper.isCompanyFeed(_groupId);

        // The labels are filled here rather than in the field initializer because getString needs
        // the activity's resources, which are not available while fields are initialized.
        _filters[0].text = getString(R.string.Admins);
        _filters[1].text = getString(R.string.Moderators);
        _filters[2].text = getString(R.string.members);

        _headerView = (BackHeaderView) findViewById(R.id.headerView);
        _headerView.setTitle(getResources().getString(R.string.members));
        _headerView.showSearch(true);

        _filterView = (HeaderFilterView) findViewById(R.id.headerFilterView);
        _filterView.bindFilter(_filters);
        _filterView.setSingle(true);

        _recyclerView = (AutoHideKeyboardRecyclerView) findViewById(R.id.recyclerView);

        _viewEmptyState = findViewById(R.id.viewEmptyState);

        PeopleListAdapter adapter = new PeopleListAdapter() {
            @Override
            protected PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                // Each row gets the login id as it stands when the view is created.
                return new PeopleListViewHolder(LayoutInflater.from(parent.getContext()).inflate(drataren.android.common.R.layout.group_recycler_item, parent, false), AuthenticationStore.getUserId());
            }
        };

        _listDataView = new ListDataView<PeopleUIModel>(_recyclerView, adapter) {

            boolean hasFilter;
            boolean showAdd;

            @Override
            protected ActionBase onSyncData() {
                return null;
            }

            @Override
            protected Observable<Collection<PeopleUIModel>> createDataSource() {
                return null;
            }

            @Override
            protected void onDataChanged(Collection<PeopleUIModel> data) {
                super.onDataChanged(data);

                boolean isEmpty = CollectionHelper.isEmpty(data);
                // True when no search text has been entered; _currentFilter is null until the
                // first search change.
                boolean isEmptySearchData = StringHelper.isEmpty(_currentFilter);

                _headerView.showAdd(showAdd);
                _recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                // The empty-state view appears only when the list is empty and a search query or
                // filter is active. An empty list with no query shows neither the list nor the
                // empty state.
                _viewEmptyState.setVisibility(isEmpty && (!isEmptySearchData || hasFilter) ? View.VISIBLE : View.GONE);
            }
        };

        _headerView.setAddAction(_onAddAction);
        _headerView.setBackAction(_onBackAction);
        _headerView.setSearchAction(_onSearchAction);
        _headerView.setBackSearchAction(_onBackSearchAction);
        _headerView.setSearchChangedAction(_onSearchChangedAction);

        _filterView.setResetListener(_onResetListener);
        _filterView.setItemListener(_onFilterItemListener);
    }

    private final Action0 _onBackAction = () -> finish();

    private final Action0 _onAddAction = new Action0() {
        @Override
        public void call() {

            // Nothing happens until the store subscription made in onResume has delivered the
            // group.
            if (_group == null) {
                return;
            }

            // Copies the current member ids into a fresh list for the picker.
            ArrayList<String> ids = new ArrayList<>();
            for (String peopleId : peopleIds) {
                ids.add(peopleId);
            }

            DataParams param = new DataParams(DataParamType.EMPLOYEE);
            FilterEmployeeFragment.Companion.setIds(null, null, ids);
            param.setSelection(true);
            param.setChannelId(_groupId);

            GeneralActivity.Companion.startActivityForResult(GroupMembersActivity.this, param);
        }
    };

    private final Action0 _onSearchAction = new Action0() {
        @Override
        public void call() {
            // The filter bar is visible only while search is open; _onBackSearchAction hides it
            // again.
            _filterView.setVisibility(View.VISIBLE);
        }
    };

    private final Action0 _onBackSearchAction = new Action0() {
        @Override
        public void call() {
            _filterView.setVisibility(View.GONE);
        }
    };

    /**
     * Holds the selected filter index, with -1 meaning none. BehaviorSubject replays the latest
     * value to new subscribers and starts at -1.
     */
    private final BehaviorSubject<Integer> _filterSource = BehaviorSubject.create(-1);
    private final Observable<Integer> _obsFilter = _filterSource.asObservable();
    private final Action0 _onResetListener = () -> _filterSource.onNext(-1);

    private final HeaderFilterView.Filter[] _filters = {
            new HeaderFilterView.Filter("", false),
            new HeaderFilterView.Filter("", false),
            new HeaderFilterView.Filter("", false)
    };

    private final Action1<String> _onSearchChangedAction = new Action1<String>() {
        @Override
        public void call(String text) {
            // Maps null to empty and lower-cases the query, so the list filter and the empty-state
            // check in onDataChanged see the same value.
            _currentFilter = text == null ? "" : text.toLowerCase();
            _listDataView.filter(_currentFilter);
        }
    };

    private final Action2<Integer, Boolean> _onFilterItemListener = (index, selected) -> {
        if (index < 0 || index > _filters.length) {
            return;
        }

        // Deselecting a filter publishes -1, the same value a reset sends.
        _filterSource.onNext(selected ? index : -1);
    };

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // _listDataView is the only subscriber registered with the base activity.
        return new SubscriptionInfo[]{
                _listDataView
        };
    }

    /*********************
     * Public methods
     *********************/

    public static void startActivity(final Context context, String groupId) {
        // Launches this screen for groupId; onCreateContentView reads the extra back.
        Intent intent = new Intent(context, GroupMembersActivity.class);
        intent.putExtra("$groupId", groupId);
        context.startActivity(intent);
    }
}
