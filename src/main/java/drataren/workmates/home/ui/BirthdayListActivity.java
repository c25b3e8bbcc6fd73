/*
 * Shows a full-screen list of either birthdays or anniversaries, chosen by the event type passed
 * in the intent. Without a channel id, the list comes from HomeUISource.homeEvents and is synced
 * with a SyncEventHomeAction. With a channel id, each resume subscribes to ChannelStore, picks
 * that channel's widget info and pushes the list into _eventSubject, which HomeUISource.events
 * reads. onCreateContentView fills the fields from the intent before any resume. Pause disposes
 * the store subscription, and setupSubscribers hands the ListDataView to the base activity.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.framework.database.store.StoreFactory;
import drataren.android.framework.helper.LogHelper;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.action.SyncEventHomeAction;
import drataren.workmates.home.adapter.HomeEventAdapter;
import drataren.workmates.home.model.HomeEventModel;
import drataren.workmates.home.model.HomeEventType;
import drataren.workmates.home.store.HomeUISource;
import drataren.workmates.kotlin.channel.model.ChannelWidgetInfo;
import drataren.workmates.kotlin.channel.store.ChannelStore;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.recyclerView.StickyHeaderDecoration;

import rx.subjects.BehaviorSubject;

public class BirthdayListActivity extends ProcessActivity {

    /**
     * Intent extra keys written by startActivity and read back in onCreateContentView, so both
     * must use the same constants.
     */
    private static final String CHANNEL_ID = "#channelId";
    private static final String EVENT_TYPE = "#eventType";

    private BackHeaderView _headerView;
    private RecyclerView _recyclerView;

    private ListDataView<PeopleUIModel> _dataView;
    /**
     * Bridges the RxJava 2 store stream to the RxJava 1 data source; as a BehaviorSubject it
     * replays the latest list to late subscribers, so the last list stays available across pause
     * and resume.
     */
    private final BehaviorSubject<List<HomeEventModel>> _eventSubject = BehaviorSubject.create();
    private String _channelId;
    private HomeEventType _eventType;
    /**
     * Non-null only between a resume and the following pause.
     */
    private Disposable _eventDisposable;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        lifeCycle.addOnResume(() -> {
            // A missing channel id means home mode, which needs no store subscription; a missing
            // or unrecognised event type also skips it, so the subject never emits.
            if (_channelId == null || _eventType == null) return;

            ChannelStore store = StoreFactory.INSTANCE.getStore(ChannelStore.class);
            if (store == null) {
                return;
            }

            // EmployeeBirthdays takes the birthdays list and every other type takes anniversaries;
            // a channel missing from the map yields an empty list, so the screen empties rather
            // than keeping stale rows.
            Observable<List<HomeEventModel>> eventModels = store.obsState().map(state -> {
                state.getWidgetInfoMap();
                ChannelWidgetInfo channelWidgetInfo = state.getWidgetInfoMap().get(_channelId);
                if (channelWidgetInfo == null) {
                    return new ArrayList<>();
                }
                return _eventType == HomeEventType.EmployeeBirthdays ? channelWidgetInfo.getBirthdays() : channelWidgetInfo.getAnniversaries();
            });

            _eventDisposable = eventModels.subscribe(_eventSubject::onNext, LogHelper.INSTANCE::error);
        });

        lifeCycle.addOnPause(() -> {
            // Disposing on pause and nulling the field stops store updates while hidden and keeps
            // the next resume from stacking a second subscription.
            if (_eventDisposable != null) {
                _eventDisposable.dispose();
            }
            _eventDisposable = null;
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.birthday_list_activity);
        _channelId = getIntent().getStringExtra(CHANNEL_ID);

        // Only a HomeEventType value is accepted; anything else leaves _eventType null, so the
        // generic title stays and the resume subscription is skipped.
        Serializable serializable = getIntent().getSerializableExtra(EVENT_TYPE);
        if (serializable instanceof HomeEventType) {
            _eventType = (HomeEventType) serializable;
        }

        _headerView = findViewById(R.id.headerView);
        // The generic title is set first and then replaced only for the two known event types.
        _headerView.setTitle(getResources().getString(R.string.birthday_and_anniversary));
        if (_eventType == HomeEventType.EmployeeBirthdays) {
            _headerView.setTitle(getString(R.string.Birthdays));
        } else if (_eventType == HomeEventType.EmployeeAnniversaries) {
            _headerView.setTitle(getString(R.string.Anniversaries));
        }

        _recyclerView = findViewById(R.id.recyclerView);

        HomeEventAdapter adapter = new HomeEventAdapter(AuthenticationStore.getUserId()) {
            @Override
            public void onBindDataViewHolder(PeopleListViewHolder viewHolder, int position) {
                super.onBindDataViewHolder(viewHolder, position);

                // Only birthday rows call showPosition on the holder.
                if (_eventType == HomeEventType.EmployeeBirthdays) {
                    viewHolder.showPosition();
                }
            }
        };

        _dataView = new ListDataView<PeopleUIModel>(_recyclerView, adapter) {
            private final HomeUISource _uiSource = new HomeUISource();

            @Override
            protected ActionBase onSyncData() {
                // Only home mode returns a sync action; in channel mode it returns null, and the
                // data arrives through the store subscription instead.
                if (_channelId == null) {
                    return new SyncEventHomeAction(null);
                }
                return null;
            }

            @Override
            protected rx.Observable<Collection<PeopleUIModel>> createDataSource() {
                // Both sources get Integer.MAX_VALUE as their first argument; the channel source
                // also takes the subject, which the resume subscription fills.
                if (_channelId == null) {
                    return _uiSource.homeEvents(Integer.MAX_VALUE, _eventType).map(eventModels -> eventModels);
                }
                return _uiSource.events(Integer.MAX_VALUE, _eventType, _eventSubject.asObservable()).map(eventModels -> eventModels);
            }

            @Override
            protected void onDataChanged(Collection<PeopleUIModel> data) {
                super.onDataChanged(data);
            }
        };

        // The sticky headers are drawn from the same adapter that binds the rows.
        _recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));

        _headerView.setBackAction(this::finish);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The data view is the only subscriber given to the base activity.
        return new SubscriptionInfo[]{_dataView};
    }

    /**
     * Pass a null channelId to show home events; the event type is stored as a Serializable extra.
     */
    public static void startActivity(Context context, String channelId, HomeEventType eventType) {
        Intent intent = new Intent(context, BirthdayListActivity.class);
        intent.putExtra(CHANNEL_ID, channelId);
        intent.putExtra(EVENT_TYPE, eventType);
        context.startActivity(intent);
    }
}
