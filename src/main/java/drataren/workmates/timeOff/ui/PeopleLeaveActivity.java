/*
 * Shows who in one channel is out today and who is out later, on two tabs switched by an indicator
 * bar. On resume it subscribes to three store streams and disposes them on pause. One stream fills
 * the headline count text. The other two push lists into two behavior subjects, and each list data
 * view reads its subject. Each list view's sync hook starts a time-off or leave-status sync
 * action, chosen by the time-off setting read at creation. The static starter writes the channel
 * id and tab-focus extras that creation reads back.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.Disposable;

import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.home.action.SyncLeaveStatusOutAction;
import drataren.workmates.kotlin.home.action.SyncTimeOffOutAction;
import drataren.workmates.kotlin.home.store.HomeHelper;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.kotlin.share.model.LocalizeFunc;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.ui.peopleList.PeopleListAdapter;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.people.ui.peopleList.PeopleLoadingViewHolder;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.ui.recyclerView.StickyHeaderDecoration;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.subjects.BehaviorSubject;

public class PeopleLeaveActivity extends SettingsObserverActivity implements IndicatorBar.OnSelectionChangedListener {
    private String _channelId;
    private boolean _isTimeOff;

    private TransformImage _btnClose;
    private ImageView _imgStatusIcon;
    private TextView _txtStatus;
    private TextView _txtTodayEmpty;
    private TextView _txtUpcomingEmpty;
    private ViewGroup _todayGroupView;
    private ViewGroup _upcomingGroupView;

    private RecyclerView _recyclerViewToday;
    private RecyclerView _recyclerViewUpcoming;
    /**
     * Intent extra key shared by startActivity and onCreateContentView; a true value opens the
     * upcoming tab first.
     */
    private static String FOCUS_UPCOMING = "$upcoming";

    private ListDataView<PeopleUIModel> _lstTodayDataView;
    private ListDataView<PeopleUIModel> _lstUpcomingView;
    private IndicatorBar _indPersonOut;
    private Disposable _leaveDisposable;
    private Disposable _todayLeaveDisposable;
    private Disposable _upcomingLeaveDisposable;
    /**
     * A BehaviorSubject replays its latest list to each new subscriber, so the list view still
     * gets the last emitted list even if it subscribes after the store stream has emitted.
     */
    private final BehaviorSubject<List<PeopleUIModel>> _todaySource = BehaviorSubject.create();
    private final BehaviorSubject<List<PeopleUIModel>> _upcomingSource = BehaviorSubject.create();


    /**
     * Subscriptions live only between resume and pause: each is created on resume and disposed on
     * pause, so no store updates reach hidden views.
     */
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        lifeCycle.addOnPause(() -> {
            if(_leaveDisposable != null)
                _leaveDisposable.dispose();
            // Nulling after dispose lets the null checks skip a handle that was already disposed
            // on a later pause.
            _leaveDisposable = null;

            if (_todayLeaveDisposable != null)
                _todayLeaveDisposable.dispose();
            _todayLeaveDisposable = null;

            if (_upcomingLeaveDisposable != null)
                _upcomingLeaveDisposable.dispose();
            _upcomingLeaveDisposable = null;
        });

        lifeCycle.addOnResume(() -> {
            NetworkMessageHelper.isShowOffline();

            // Drives the headline and today's empty state from the store's total count, not from
            // the today list, so these can differ while the list is still loading.
            _leaveDisposable = ShareHelper.INSTANCE.obsStore(HomeHelper.INSTANCE.obsTodayLeave(_channelId), model -> {
                LocalizeFunc func = new LocalizeFunc();
                int todayTotalLeaves = model.getItem().getTodayTotalLeaves();
                SpannableStringBuilder strBuilder = new SpannableStringBuilder();
                // Picks the singular string for exactly one person and the plural string
                // otherwise, so a count of 1 uses the person-out text and 0 or 3 use the
                // people-out text; the number is then formatted into it.
                int strFormat = todayTotalLeaves == 1 ? R.string.time_off_person_out : R.string.time_off_people_out;

                String fullStr = getResources().getString(strFormat);
                fullStr = LocalizeHelper.INSTANCE.strFormat(fullStr, todayTotalLeaves);

                // For an int count these two conditions agree: a count of 0 shows the empty text
                // and hides the list, and a count of 2 does the reverse.
                _txtTodayEmpty.setVisibility(todayTotalLeaves < 1 ? View.VISIBLE : View.GONE);
                _recyclerViewToday.setVisibility(todayTotalLeaves <= 0 ? View.GONE : View.VISIBLE);
                // Text styled as bold by the localized format is wrapped in a size span of 30
                // instead.
                func.setBoldStyle(txt -> ShareHelper.INSTANCE.buildSizeSpan(txt, 30));
                LocalizeHelper.INSTANCE.format(fullStr, strBuilder, func);
                _txtStatus.setText(strBuilder);
            });

            // Each list the store emits is forwarded into the matching subject, which is what the
            // today and upcoming list data views observe.
            _todayLeaveDisposable = ShareHelper.INSTANCE.obsBGStore(HomeHelper.INSTANCE.obsLeaveToday(_channelId, _isTimeOff), _todaySource::onNext);

            _upcomingLeaveDisposable = ShareHelper.INSTANCE.obsBGStore(HomeHelper.INSTANCE.obsLeaveUpcoming(_channelId, _isTimeOff), _upcomingSource::onNext);
        });
    }

    /**
     * Must run before the resume subscriptions, which read the channel id and the time-off flag
     * set here.
     */
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.time_off_people_leave_activity);
        UIHelper.updateStatusBarColor(getWindow(), getResources().getColor(R.color.bg_time_off_header_color));

        // Null if the activity was started without this extra; the value is passed to every store
        // query and sync action unchecked.
        _channelId = getIntent().getStringExtra("#channelId");
        // Read once here; it fixes the queries, the sync action type and the status icon for the
        // life of this screen.
        _isTimeOff = SettingHelper.INSTANCE.isTimeOffEnabled();
        String userId = AuthenticationStore.getUserId();
        boolean isUpcoming = getIntent().getBooleanExtra(FOCUS_UPCOMING, false);

        _btnClose = findViewById(R.id.btnClose);
        _btnClose.setOnClickListener(onCloseClickListener);

        _imgStatusIcon = findViewById(R.id.imgStatusIcon);
        _txtStatus = findViewById(R.id.txtStatus);
        _txtTodayEmpty = findViewById(R.id.txtTodayEmpty);
        _txtUpcomingEmpty = findViewById(R.id.txtUpcomingEmpty);
        _todayGroupView = findViewById(R.id.todayGroupView);
        _upcomingGroupView = findViewById(R.id.upcomingGroupView);
        _recyclerViewToday = findViewById(R.id.recyclerViewToday);
        _recyclerViewUpcoming = findViewById(R.id.recyclerViewUpcoming);

        _indPersonOut = findViewById(R.id.indPersonOut);
        _indPersonOut.setEnableIndicator(true);
        _indPersonOut.addOnSelectionChanged(this);
        // Index 1 is the upcoming tab and 0 is today, matching the index test in onSelectedTab.
        _indPersonOut.setCurrentItem(isUpcoming ? 1 : 0);
        _indPersonOut.setBackgroundColor(getResources().getColor(R.color.bg_time_off_color));
        _imgStatusIcon.setImageResource(_isTimeOff ? R.drawable.ic_time_off : R.drawable.ic_leave_status);

        PeopleListAdapter todayListAdapter = new PeopleListAdapter() {
            // Empty placeholder models are shown with a dedicated loading view type
            protected int onGetItemViewType(PeopleUIModel model) {
                // Integer.MIN_VALUE serves as a reserved view type that onCreateDataViewHolder
                // checks for.
                return model.isEmpty ? Integer.MIN_VALUE : super.onGetItemViewType(model);
            }

            public PeopleListViewHolder onCreateDataViewHolder(ViewGroup viewGroup, int itemViewType) {
                // The reserved type gets a loading holder; every other type gets a normal people
                // row built with the signed-in user id.
                if (itemViewType == Integer.MIN_VALUE) {
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_loading_employee_item, viewGroup, false);
                    return new PeopleLoadingViewHolder(view);
                }
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(drataren.android.common.R.layout.group_recycler_item, viewGroup, false);
                return new PeopleListViewHolder(view, userId, false);
            }

            public void onBindDataViewHolder(PeopleListViewHolder viewHolder, int position) {
                // Loading holders are bound with null data and return early, skipping the
                // leave-type setup that real rows get.
                if (viewHolder instanceof PeopleLoadingViewHolder) {
                    viewHolder.bindData(position, null);
                    return;
                }
                super.onBindDataViewHolder(viewHolder, position);
                viewHolder.showImageStatusType(false);
                viewHolder.showLeaveType();
            }
        };

        // The same adapter instance also serves as the header source for the sticky header
        // decoration added at the end.
        UpcomingAdapter upcomingListAdapter = new UpcomingAdapter(userId);
        _lstTodayDataView = new ListDataView<PeopleUIModel>(_recyclerViewToday, todayListAdapter) {

            protected rx.Observable<Collection<PeopleUIModel>> createDataSource() {
                // The identity map only widens List to Collection to match the return type.
                return _todaySource.asObservable().map(data -> data);
            }

            // The true flag marks this as the today sync. The action is started directly and null
            // is returned rather than the action.
            protected ActionBase onSyncData() {
                if (_isTimeOff)
                    new SyncTimeOffOutAction(_channelId, true).start();
                else
                    new SyncLeaveStatusOutAction(_channelId, true).start();
                return null;
            }
        };

        _lstUpcomingView = new ListDataView<PeopleUIModel>(_recyclerViewUpcoming, upcomingListAdapter) {
            @Override
            protected void onDataChanged(Collection<PeopleUIModel> p0) {
                super.onDataChanged(p0);
                boolean isEmpty = CollectionHelper.isEmpty(p0);
                _txtUpcomingEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                _recyclerViewUpcoming.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            }

            protected rx.Observable<Collection<PeopleUIModel>> createDataSource() {
                return _upcomingSource.asObservable().map(data -> data);
            }

            protected ActionBase onSyncData() {
                if (_isTimeOff)
                    new SyncTimeOffOutAction(_channelId, false).start();
                else
                    new SyncLeaveStatusOutAction(_channelId, false).start();
                return null;
            }
        };

        _recyclerViewUpcoming.addItemDecoration(new StickyHeaderDecoration(upcomingListAdapter));
    }

    public void onSelectedTab(int index) {
        // Index 0 shows the today group; any other index shows the upcoming group.
        boolean isShowToday = index == 0;
        _todayGroupView.setVisibility(isShowToday ? View.VISIBLE : View.GONE);
        _upcomingGroupView.setVisibility(isShowToday ? View.GONE : View.VISIBLE);
    }

    public void onUnSelectedTab(int index) {

    }

    public void onFocusSelectedTab(int index) {

    }

    protected View.OnClickListener onCloseClickListener = view -> finish();

    /**
     * Both list data views are handed to the base class as its subscribers.
     */
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{_lstTodayDataView, _lstUpcomingView};
    }

    /**
     * The extra keys written here must match the ones read in onCreateContentView.
     */
    public static void startActivity(Context context, String channelId, boolean isUpcoming) {
        Intent intent = new Intent(context, PeopleLeaveActivity.class);
        intent.putExtra(FOCUS_UPCOMING, isUpcoming);
        intent.putExtra("#channelId", channelId);
        context.startActivity(intent);
    }
}
