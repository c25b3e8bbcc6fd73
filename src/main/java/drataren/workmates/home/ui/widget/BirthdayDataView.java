/*
 * Shows a short list of upcoming employee birthdays or work anniversaries on a home or channel
 * screen. The constructor inflates the widget, starts its loading animation, and sets the title,
 * icon and empty text from the event type; a header tap opens the full list once rows exist.
 * createDataSource uses the home events stream when no event observable was given, and otherwise
 * derives people from the supplied events, capping both at 5. onDataChanging stops the loader and
 * rebuilds the rows through _addBirthdays, which inserts a date header before each run of same-day
 * entries. syncData picks the sync action from the channel id, the company-feed flag and the event
 * type.
 */
package drataren.workmates.home.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.action.SyncEventHomeAction;
import drataren.workmates.home.model.HomeEventModel;
import drataren.workmates.home.model.HomeEventType;
import drataren.workmates.home.store.HomeUISource;
import drataren.workmates.home.ui.BirthdayListActivity;
import drataren.workmates.kotlin.channel.action.SyncSystemEventAction;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;

public class BirthdayDataView extends DataView<List<PeopleUIModel>> {
    private final Context _context;
    private final ImageView _imgIcon;
    private final TextView _txtEmptyDesc;
    private final ImageView _imgBirthdayMore;
    private final TextView _txtBirthdayTitle;
    private final ViewGroup _birthdayContentView;
    private final View _emptyHomeEventView, _headerBirthdayView;
    private final HomeEventType _eventType;
    private final Observable<List<HomeEventModel>> _obsEvents;
    private final HomeUISource _uiSource = new HomeUISource();
    private final LoadingLayout _loadingBirthdayView;
    private final String _channelId;
    private final boolean _isCompanyFeed;
    /**
     * Cleared by setHasSync(false), which turns syncData into a no-op.
     */
    private boolean _hasSync = true;

    public BirthdayDataView(ViewGroup parentLayout, boolean isCompanyFeed, Observable<List<HomeEventModel>> obsEvents, String channelId, HomeEventType eventType) {
        _obsEvents = obsEvents;
        _eventType = eventType;
        _channelId = channelId;
        _isCompanyFeed = isCompanyFeed;
        _context = parentLayout.getContext();

        LayoutInflater inflater = LayoutInflater.from(_context);
        View rootView = inflater.inflate(R.layout.view_birthday_widget, parentLayout, false);

        _imgIcon = rootView.findViewById(R.id.imgIcon);
        _txtEmptyDesc = rootView.findViewById(R.id.txtEmptyDesc);
        _imgBirthdayMore = rootView.findViewById(R.id.imgBirthdayMore);
        _txtBirthdayTitle = rootView.findViewById(R.id.txtBirthdayTitle);
        _emptyHomeEventView = rootView.findViewById(R.id.emptyHomeEventView);
        _headerBirthdayView = rootView.findViewById(R.id.headerBirthdayView);
        _loadingBirthdayView = rootView.findViewById(R.id.loadingBirthdayView);
        _birthdayContentView = rootView.findViewById(R.id.birthdayContentView);
        // The loader keeps animating until the first onDataChanging call stops and hides it.
        _loadingBirthdayView.startAnimation();

        _headerBirthdayView.setOnClickListener(v -> {
            // The child count includes the date header TextViews as well as the rows, so any
            // content enables navigation. An empty list leaves no children, because _addBirthdays
            // removes all views first.
            if (_birthdayContentView.getChildCount() < 1) return;
            BirthdayListActivity.startActivity(_context, _channelId, _eventType);
        });

        parentLayout.addView(rootView);

        // Only these two event types set the texts and icon. Any other type, including the null
        // passed by the one-argument constructor, keeps what the layout already defines.
        if (eventType == HomeEventType.EmployeeBirthdays) {
            _txtBirthdayTitle.setText(_context.getString(R.string.Birthdays));
            _txtEmptyDesc.setText(_context.getString(R.string.no_birthday_description));
        }
        else if (eventType == HomeEventType.EmployeeAnniversaries) {
            _txtBirthdayTitle.setText(_context.getString(R.string.Anniversaries));
            _imgIcon.setImageResource(R.drawable.icn_anniversary);
            _txtEmptyDesc.setText(_context.getString(R.string.no_anniversary_description));
        }
    }

    public BirthdayDataView(ViewGroup parentLayout) {
        // Passes a null observable, channel and event type, so createDataSource reads the home
        // events stream and syncData starts SyncEventHomeAction.
        this(parentLayout, false, null, null, null);
    }

    public void setHasSync(boolean hasSync) {
        _hasSync = hasSync;
    }

    public void syncData() {
        if (!_hasSync) return;
        // The home screen and the company feed both use the general home event sync whatever the
        // event type. Only a specific channel syncs by type, passing true for birthdays and false
        // for anniversaries.
        if (_channelId == null || _isCompanyFeed) {
            new SyncEventHomeAction(null).start();
        }
        else if (_eventType != null) {
            if (_eventType == HomeEventType.EmployeeBirthdays) {
                new SyncSystemEventAction(_channelId, true).start();
            }
            else if (_eventType == HomeEventType.EmployeeAnniversaries) {
                new SyncSystemEventAction(_channelId, false).start();
            }
        }
    }

    @Override
    protected ActionBase onSyncData() {
        syncData();
        return null;
    }

    @Override
    protected Observable<List<PeopleUIModel>> createDataSource() {
        if (_obsEvents == null) {
            // The limit of 5 given to the data source matches the five-row cap in _addBirthdays.
            return _uiSource.homeEvents(5, _eventType);
        }

        return _uiSource.events(5, _eventType, _obsEvents);
    }

    @Override
    protected void onDataChanging(List<PeopleUIModel> peoples) {
        // Whether the list is empty decides which of the empty view and the content view is
        // visible. The header becomes visible in either case once data has arrived.
        boolean isEmpty = CollectionHelper.isEmpty(peoples);

        _addBirthdays(peoples);

        _loadingBirthdayView.finishAnimation();
        _loadingBirthdayView.setVisibility(View.GONE);

        _headerBirthdayView.setVisibility(View.VISIBLE);
        _emptyHomeEventView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        _birthdayContentView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void _addBirthdays(List<PeopleUIModel> peoples) {
        // All children are removed on every call, so a new emission replaces the old rows rather
        // than appending to them.
        _birthdayContentView.removeAllViews();

        boolean empty = CollectionHelper.isEmpty(peoples);
        // The "more" arrow is visible only when at least one person is present.
        ShareHelper.INSTANCE.visibleView(_imgBirthdayMore, !empty);

        if (empty) return;

        Resources resources = _context.getResources();
        List<PeopleListViewHolder> viewHolders = new ArrayList<>();
        Date today = new Date(System.currentTimeMillis());

        // The current year goes to the header formatter along with each event date.
        int year = DateTimeHelper.getNumberYear(today);
        // Header padding is 16dp horizontally and 8dp vertically, converted to pixels against the
        // content view.
        int paddingHorizontal = UIHelper.convertDpToPx(_birthdayContentView, 16);
        int paddingVertical = UIHelper.convertDpToPx(_birthdayContentView, 8);
        Date previousDate = null;

        // At most five people are shown, with a date header whenever the date changes
        for (int index = 0, size = peoples.size(); index < size; index++) {
            if (index == 5) break;

            PeopleUIModel event = peoples.get(index);
            Date eventDate = DateTimeHelper.getDateWithoutTime(event.eventDate);

            // Dates are compared with the time stripped, so events on the same day share one
            // header. For example, dates 3 May, 3 May and 7 May give headers before the first and
            // third rows only.
            if (previousDate == null || DateTimeHelper.compareDate(previousDate, eventDate) != 0) {
                String headerDate = DateTimeHelper.getHeaderDateString(resources, event.eventDate, year);
                TextView txtHeader = new TextView(_birthdayContentView.getContext());
                txtHeader.setTextColor(resources.getColor(R.color.colorPrimary));
                txtHeader.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                txtHeader.setTypeface(Typeface.DEFAULT_BOLD);
                txtHeader.setAllCaps(true);
                txtHeader.setTextSize(14);

                txtHeader.setText(headerDate);
                _birthdayContentView.addView(txtHeader);
            }

            // Each row is inflated and added at once, so headers and rows interleave in list
            // order. Binding data to the rows happens in the second loop.
            View view = LayoutInflater.from(_birthdayContentView.getContext()).inflate(drataren.android.common.R.layout.group_recycler_item, _birthdayContentView, false);
            _birthdayContentView.addView(view);

            PeopleListViewHolder viewHolder = new PeopleListViewHolder(view, AuthenticationStore.getUserId(), false);
            viewHolders.add(viewHolder);

            previousDate = DateTimeHelper.getDateWithoutTime(event.eventDate);
        }

        // A holder's position in viewHolders equals its person's index in peoples, because each
        // person adds exactly one holder, in order, and headers add none. bindData receives that
        // index and the whole list.
        for (int index = 0; index < viewHolders.size(); index++) {
            PeopleListViewHolder viewHolder = viewHolders.get(index);
            // The holder's selection checkbox, when it has one, is hidden in this widget.
            View viewChkSelected = viewHolder.chkSelected != null ? viewHolder.chkSelected.getView() : null;
            if (viewChkSelected != null) viewChkSelected.setVisibility(View.GONE);
            viewHolder.bindData(index, peoples);
            // Only birthday rows call showPosition; anniversary rows skip it.
            if (_eventType == HomeEventType.EmployeeBirthdays) {
                viewHolder.showPosition();
            }
        }
    }
}
