/*
 * Shows the people who have one leave status (sick, business trip, out of office, parental,
 * vacation or remote) in two lists, one for today and one for upcoming leave, under a header
 * styled for that status. buildFragment stores the status and an optional channel id in the
 * arguments. onCreateContentView reads them, inflates the layout, styles the header through _init,
 * and builds two ListDataViews that setupSubscribers hands to FragmentBase. The IndicatorBar
 * reports tab changes to onSelectedTab, which shows one child of the personal container at a time.
 * Each list's onDataChanged switches between its RecyclerView and an empty-state message.
 */
package drataren.workmates.people.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.PeopleLeaveUIModel;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.ui.peopleList.PeopleListAdapter;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.constants.LeaveStatusType;

import rx.Observable;

public class PeopleOutFragment extends FragmentBase implements IndicatorBar.OnSelectionChangedListener {
    /**
     * Argument key for the status type, written by buildFragment and read in onCreateContentView.
     */
    private static String STATUS_TYPE = "$status_type";
    private IndicatorBar _indPersonOut;
    private TextView _txtTodayEmpty;
    private TextView _txtComingEmpty;
    private ViewGroup _viewHolder;
    private LinearLayout _headerContainer;
    private TextView _txtNumber;
    private TextView _txtStatus;
    private ImageView _imgStatus;

    private RecyclerView _recyclerPeopleToday;
    private ListDataView<PeopleUIModel> _lstTodayDataView;

    private RecyclerView _recyclerPeopleUpcoming;
    private ListDataView<PeopleLeaveUIModel> _lstUpcomingDataView;

    private LeaveStatusType _statusType;
    /**
     * Header fill and stroke colour chosen by _init from the status; it stays 0 if no case
     * matches.
     */
    private int _headerBackground;
    /**
     * When this is null, the today list reads everyone from PeopleUISource instead of one channel.
     */
    private String _channelId;

    private String _loginUserId;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the arguments set by buildFragment; _init switches on this value, so a missing
        // status cannot reach the switch safely.
        _statusType = (LeaveStatusType) getArguments().get(STATUS_TYPE);
        _loginUserId = AuthenticationStore.getUserId();
        _channelId = getArguments().getString("$channelId");

        View rootView = inflater.inflate(R.layout.people_out_fragment, container, false);
        _headerContainer = rootView.findViewById(R.id.headerContainer);
        _txtNumber = rootView.findViewById(R.id.txtNumber);
        _txtStatus = rootView.findViewById(R.id.txtStatus);
        _imgStatus = rootView.findViewById(R.id.imgStatus);

        _txtTodayEmpty = rootView.findViewById(R.id.txtTodayEmpty);
        _txtComingEmpty = rootView.findViewById(R.id.txtUpcomingEmpty);
        _viewHolder = rootView.findViewById(R.id.viewPersonalContainer);
        _indPersonOut = rootView.findViewById(R.id.indPersonOut);
        // The listener is registered before the first item is set, so selection changes go to
        // onSelectedTab.
        _indPersonOut.addOnSelectionChanged(this);
        _indPersonOut.setEnableIndicator(true);
        _indPersonOut.setCurrentItem(0);
        // Must run after the header views and the indicator are found and _statusType is read,
        // because _init writes into all of them.
        _init();

        _recyclerPeopleToday = rootView.findViewById(R.id.recyclerPeopleToday);
        // The override builds each row from group_recycler_item and passes the signed-in user's id
        // to the holder.
        PeopleListAdapter adapter = new PeopleListAdapter(null, false) {
            @Override
            public PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                return new PeopleListViewHolder(LayoutInflater.from(getContext()).inflate(drataren.android.common.R.layout.group_recycler_item, parent, false), _loginUserId, false, false);
            }
        };

        // The today list has no sync action; its data comes only from the PeopleUISource stream
        // picked in createDataSource.
        _lstTodayDataView = new ListDataView<PeopleUIModel>(_recyclerPeopleToday, adapter) {
            private final PeopleUISource _peopleUISource = new PeopleUISource();

            @Override
            protected ActionBase onSyncData() {
                return null;
            }

            @Override
            protected Observable<Collection<PeopleUIModel>> createDataSource() {
                // With no channel id, peoples() is used; with "abc", peoples("abc") is used.
                return _channelId == null ? _peopleUISource.peoples() : _peopleUISource.peoples(_channelId);
            }

            @Override
            protected void onDataChanged(Collection<PeopleUIModel> peopleUIModels) {
                super.onDataChanged(peopleUIModels);
                boolean isEmptyList = CollectionHelper.isEmpty(peopleUIModels);
                // The counter in the header mirrors the list size: an empty collection shows "0",
                // and three people show "3".
                String counter = isEmptyList ? "0" : String.valueOf(peopleUIModels.size());
                _txtNumber.setText(counter);

                // The empty message and the list are shown in turn, so only one of them is visible
                // at any time.
                _txtTodayEmpty.setVisibility(isEmptyList ? View.VISIBLE : View.GONE);
                _recyclerPeopleToday.setVisibility(isEmptyList ? View.GONE : View.VISIBLE);
            }
        };

        _recyclerPeopleUpcoming = rootView.findViewById(R.id.recyclerPeopleUpcoming);
        // Rows come from general_recycler_item, and the filter decides which leave entries appear.
        PeopleLeaveListAdapter peopleLeaveListAdapter = new PeopleLeaveListAdapter() {
            @Override
            public PeopleLeaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new PeopleLeaveViewHolder(LayoutInflater.from(getContext()).inflate(drataren.android.common.R.layout.general_recycler_item, parent, false), false);
            }

            @Override
            protected boolean isMatchedFilter(PeopleLeaveUIModel e, String filterKeywordUpper) {
                // The search keyword is ignored. An entry is kept only if its leave status equals
                // this fragment's status and its person is present and active, so a Sick fragment
                // drops Vacation entries and entries of inactive users.
                return e.peopleLeave.status == _statusType && e.people != null && e.people.isActiveUser();
            }
        };
        // No sync action and no data source are defined here; only the empty-state toggling is
        // customised.
        _lstUpcomingDataView = new ListDataView<PeopleLeaveUIModel>(_recyclerPeopleUpcoming, peopleLeaveListAdapter) {
            @Override
            protected ActionBase onSyncData() {
                return null;
            }

            @Override
            protected Observable<Collection<PeopleLeaveUIModel>> createDataSource() {
                return null;
            }

            @Override
            protected void onDataChanged(Collection<PeopleLeaveUIModel> items) {
                super.onDataChanged(items);
                boolean isEmptyList = CollectionHelper.isEmpty(items);
                _txtComingEmpty.setVisibility(isEmptyList ? View.VISIBLE : View.GONE);
                _recyclerPeopleUpcoming.setVisibility(isEmptyList ? View.GONE : View.VISIBLE);
            }
        };

        return rootView;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Both list views are given to FragmentBase, which manages their subscriptions.
        return new SubscriptionInfo[]{_lstTodayDataView, _lstUpcomingDataView};
    }

    @Override
    public void onSelectedTab(int position) {
        for (int i = 0; i < _viewHolder.getChildCount(); i++) {
            View childView = _viewHolder.getChildAt(i);
            childView.setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFocusSelectedTab(int position) {

    }

    @Override
    public void onUnSelectedTab(int position) {

    }

    /**
     * Applies the status colour to the indicator and the header, and sets the status label, the
     * illustration and both empty-state messages.
     */
    private void _init() {
        // Both stay 0 when _statusType matches none of the six cases, leaving the header colour at
        // 0.
        int backgroundColor = 0;
        int illustrationImage = 0;
        Resources resources = getResources();

        switch (_statusType) {
            case Sick:
                backgroundColor = resources.getColor(R.color.social_sick);
                _headerBackground = resources.getColor(R.color.social_sick);
                _indPersonOut.setBackgroundColor(backgroundColor);
                illustrationImage = R.drawable.sick_animal;
                _txtStatus.setText(R.string.Sick);
                _txtTodayEmpty.setText(getString(R.string.Looks_like_no_one_is_Sick));
                _txtComingEmpty.setText(getString(R.string.Looks_like_no_one_will_be_Sick));
                break;
            case BusinessTrip:
                backgroundColor = resources.getColor(R.color.social_business);
                _headerBackground = resources.getColor(R.color.social_business);
                _indPersonOut.setBackgroundColor(backgroundColor);
                illustrationImage = R.drawable.business_animal;
                _txtStatus.setText(R.string.Business_Trip);
                _txtTodayEmpty.setText(getString(R.string.Looks_like_no_one_is_on_Business_Trip));
                _txtComingEmpty.setText(getString(R.string.Looks_like_no_one_will_be_on_Business_Trip));
                break;
            case OutOfOffice:
                backgroundColor = resources.getColor(R.color.social_out_office);
                _headerBackground = resources.getColor(R.color.social_out_office);
                _indPersonOut.setBackgroundColor(backgroundColor);
                illustrationImage = R.drawable.office_animal;
                _txtStatus.setText(R.string.Out_of_Office);
                _txtTodayEmpty.setText(getString(R.string.Looks_like_no_one_is_Out_Of_Office));
                _txtComingEmpty.setText(getString(R.string.Looks_like_no_one_will_be_Out_Of_Office));
                break;
            case Parental:
                backgroundColor = resources.getColor(R.color.social_parental);
                _headerBackground = resources.getColor(R.color.social_parental);
                _indPersonOut.setBackgroundColor(backgroundColor);
                illustrationImage = R.drawable.parental_animal;
                _txtStatus.setText(R.string.Parental_Leave);
                _txtTodayEmpty.setText(getString(R.string.Looks_like_no_one_is_on_Parental_Leave));
                _txtComingEmpty.setText(getString(R.string.Looks_like_no_one_will_be_on_Parental_Leave));
                break;
            case Vacation:
                backgroundColor = resources.getColor(R.color.social_vacation);
                _headerBackground = resources.getColor(R.color.social_vacation);
                _indPersonOut.setBackgroundColor(backgroundColor);
                illustrationImage = R.drawable.vacation_animal;
                _txtStatus.setText(R.string.Vacation);
                _txtTodayEmpty.setText(getString(R.string.Looks_like_no_one_is_on_Vacation));
                _txtComingEmpty.setText(getString(R.string.Looks_like_no_one_will_be_on_Vacation));
                break;
            case Remote:
                backgroundColor = resources.getColor(R.color.social_remote);
                _headerBackground = resources.getColor(R.color.social_remote);
                _indPersonOut.setBackgroundColor(backgroundColor);
                illustrationImage = R.drawable.remote_animal;
                _txtStatus.setText(R.string.Remote);
                _txtTodayEmpty.setText(getString(R.string.Looks_like_no_one_is_working_Remote));
                _txtComingEmpty.setText(getString(R.string.Looks_like_no_one_will_be_working_Remote));
                break;
        }

        // Applied after the switch, so the indicator gets the same transparency for every status.
        _indPersonOut.setAlpha(0.8f);
        _imgStatus.setImageResource(illustrationImage);
        UIHelper.setVisibility(_imgStatus, false);
        Drawable backgroundDrawable = _headerContainer.getBackground();
        // The value UIHelper derives from 3 for this view is used as the header border width.
        int width = UIHelper.convertPxToDp(_headerContainer, 3);
        // Only a GradientDrawable background is recoloured; any other background is left as it is.
        // Stroke and fill get the same colour, so the border blends into the fill.
        if (backgroundDrawable instanceof GradientDrawable) {
            GradientDrawable containerDrawable = (GradientDrawable) backgroundDrawable;
            containerDrawable.setStroke(width, _headerBackground);
            containerDrawable.setColor(_headerBackground);
        }
    }

    /**
     * Factory that puts the channel id, which may be null, and the serialized status into the
     * arguments read by onCreateContentView.
     */
    public static PeopleOutFragment buildFragment(LeaveStatusType statusType, String channelId) {
        Bundle bundle = new Bundle();
        bundle.putString("$channelId", channelId);
        bundle.putSerializable(STATUS_TYPE, statusType);
        PeopleOutFragment peopleOutFragment = new PeopleOutFragment();
        peopleOutFragment.setArguments(bundle);
        return peopleOutFragment;
    }
}
