/*
 * Shows a paged list of time-off requests with a three-part filter bar (leave date, statuses,
 * time-off types) and, when the #showHeader argument is set, a balance header in place of that
 * bar. The current filter lives in _filter: each dialog's apply callback replaces it, then _sync
 * pushes it into _filterSource, which feeds the list observable from obsData, and starts a fresh
 * request sync. When #timeOffTypeId is present, the list, paging state and balance lookup are
 * scoped to that one type; otherwise all requests for _employeeId are listed. Balance and type
 * data arrive through extra subscribers that fill the header and the type dialog.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.Collection;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.recruit.ui.SelectDateDialog;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.ui.PagingListFragment;
import drataren.workmates.shared.ui.view.HeaderFilterView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.taskList.models.constants.LoadType;
import drataren.workmates.timeOff.action.SyncBalanceAction;
import drataren.workmates.timeOff.action.SyncTimeOffRequestAction;
import drataren.workmates.timeOff.action.SyncTimeOffTypeAction;
import drataren.workmates.timeOff.model.BalanceItem;
import drataren.workmates.timeOff.model.SelectTimeOffModel;
import drataren.workmates.timeOff.model.TimeOffRequestFilterValue;
import drataren.workmates.timeOff.model.TimeOffRequestUIModel;
import drataren.workmates.timeOff.model.TimeOffTypeItem;
import drataren.workmates.timeOff.store.TimeOffStore;
import drataren.workmates.timeOff.store.TimeOffUISource;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class TimeOffRequestFragment extends PagingListFragment<TimeOffRequestUIModel, TimeOffRequestViewHolder>
{
    /**
     * When true, a TimeOffBalanceHeaderView is added, the filter bar is hidden, recycler padding
     * is zeroed and the adapter gets an 8dp item margin.
     */
    private boolean _showHeader;
    /**
     * Only consulted when _showHeader is false; it adds 44dp of extra padding to the root view.
     */
    private boolean _showPadding;
    private SelectDateDialog _dateDialog;
    /**
     * Last date range applied in the date dialog, handed back to the dialog when it is reopened;
     * null after a reset or a cleared range.
     */
    private SelectTimeOffModel _model;
    /**
     * _employeeId selects whose requests and types are listed; a non-empty _timeOffTypeId narrows
     * the list, paging state and balance lookup to that one type.
     */
    private String _employeeId, _timeOffTypeId;
    /**
     * Created only in addHeader when _showHeader is true; the null checks on it decide whether
     * balances are synced and bound.
     */
    private TimeOffBalanceHeaderView _balanceHeaderView;
    private TimeOffTypeFilterDialog _typeFilterDialog;
    private ApprovalFilterDialog _filterDialog;
    /**
     * The active filter. Apply callbacks replace it with a new instance that carries the untouched
     * fields over, so an instance already emitted to _filterSource is not altered afterwards.
     */
    private TimeOffRequestFilterValue _filter = new TimeOffRequestFilterValue();

    /**
     * Filter bar entries in fixed order: 0 leave date, 1 statuses, 2 time-off types. Their text is
     * filled in onInitView, and the same indices are used by setCurrentFilter, clearCurrentFilter
     * and the item listener.
     */
    private final HeaderFilterView.Filter[] _filters = {
            new HeaderFilterView.Filter("", true),
            new HeaderFilterView.Filter("", true),
            new HeaderFilterView.Filter("", true)
    };

    /**
     * Replays the latest filter to obsData's subscribers; seeded in onInitView and updated by
     * _sync.
     */
    private final BehaviorSubject<TimeOffRequestFilterValue> _filterSource = BehaviorSubject.create();

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        // Besides the list and load-more subscribers, subscribes to time-off types to fill the
        // type filter dialog and, only when a balance header exists, to balances; without a header
        // that array slot holds null.
        return new SubscriptionInfo[]
                {
                        dataView, moreDataView,
                        new SubscriptionInfo<List<TimeOffTypeItem>>()
                        {
                            @Override
                            protected Observable createDataSource()
                            {
                                TimeOffUISource source = new TimeOffUISource();
                                return source.getTimeOffTypes(_employeeId);
                            }

                            @Override
                            protected void onDataChanging(List<TimeOffTypeItem> data)
                            {
                                _typeFilterDialog.bindFilter(data);
                            }
                        },

                        _balanceHeaderView == null ? null
                                : new SubscriptionInfo<BalanceItem>()
                        {
                            @Override
                            protected Observable<BalanceItem> createDataSource()
                            {
                                TimeOffUISource source = new TimeOffUISource();
                                // Balances are requested for the signed-in user and narrowed to
                                // the one entry whose typeId equals _timeOffTypeId. For example,
                                // with entries for types A and B and _timeOffTypeId B, the B entry
                                // is bound. A missing response, missing data or no match yields
                                // null.
                                return source.balances(AuthenticationStore.getUserId()).map(data -> {
                                    if (data == null || data.data == null)
                                    {
                                        return null;
                                    }

                                    for (BalanceItem item : data.data)
                                    {
                                        if (StringHelper.equals(_timeOffTypeId, item.typeId))
                                        {
                                            return item;
                                        }
                                    }

                                    return null;
                                });
                            }

                            @Override
                            protected void onDataChanging(BalanceItem balance)
                            {
                                if (_balanceHeaderView != null)
                                {
                                    _balanceHeaderView.bindData(balance);
                                }
                            }
                        }
        };
    }

    @Override
    protected void initArguments()
    {
        // Without arguments both ids stay null and both flags false, which gives the unscoped list
        // with the filter bar and no header.
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            _employeeId = bundle.getString("#employeeId");
            _timeOffTypeId = bundle.getString("#timeOffTypeId");
            _showHeader = bundle.getBoolean("#showHeader", false);
            _showPadding = bundle.getBoolean("#showPadding", false);
        }
    }

    @Override
    protected void onInitView()
    {
        // These labels also serve as dialog titles and as the base text of each entry's
        // active-filter caption.
        _filters[0].text = getString(R.string.Leave_Date);
        _filters[1].text = getString(R.string.Statuses);
        _filters[2].text = getString(R.string.Time_Off_Types);

        txtEmptyText.setText(getString(R.string.there_are_no_time_off_requests));
        // The filter bar is shown only when no balance header is used.
        UIHelper.setVisibility(filterView, !_showHeader);
        separateLineView.setVisibility(View.GONE);

        filterView.bindFilter(_filters);
        // Gives obsData its first filter value to start from.
        _filterSource.onNext(_filter);

        Context context = getContext();
        // Without a context no dialogs or listeners are created and the padding below is not
        // applied.
        if (context == null)
        {
            return;
        }

        _dateDialog = new SelectDateDialog(context, true);
        _dateDialog.setTitleText(getString(R.string.Leave_Date));
        _dateDialog.showBack(false);
        _dateDialog.showClear(true);
        // Applying the date dialog keeps statuses and types and resets both dates, then sets them
        // from the chosen range: start is truncated to the day, end is truncated and passed
        // through getEndDate. The date entry shows as active only when both ends are set; a null
        // model clears the range.
        _dateDialog.setApplyAction(model -> {
            _model = model;
            _filter = new TimeOffRequestFilterValue(null, null, _filter.statuses, _filter.typeIds);
            if (model != null)
            {
                _filter.startDate = DateTimeHelper.getDateWithoutTime(model.start);
                _filter.endDate = DateTimeHelper.getEndDate(DateTimeHelper.getDateWithoutTime(model.end));

                if (model.start != null && model.end != null)
                {
                    filterView.setCurrentFilter(0, _filters[0].text);
                }
                else
                {
                    filterView.clearCurrentFilter(0);
                }
            }
            else
            {
                _filter.endDate = null;
                _filter.startDate = null;
                filterView.clearCurrentFilter(0);
            }

            // Reset stays enabled while _filter still counts as a search.
            filterView.enableReset(_filter.isSearch());
            _sync();
        });

        _filterDialog = new ApprovalFilterDialog(context);
        _filterDialog.setTitle(getString(R.string.Statuses));
        _filterDialog.setApplyListener(data -> {
            if (!CollectionHelper.isEmpty(data))
            {
                // Statuses are stored as one string built by ShareHelper.getFilterString. The
                // caption shows the count of selected items, and an empty or null selection clears
                // the entry.
                filterView.setCurrentFilter(1, ShareHelper.getFilterMenuText(_filters[1].text, data.size()));
            }
            else
            {
                filterView.clearCurrentFilter(1);
            }

            _filter = new TimeOffRequestFilterValue(_filter.startDate, _filter.endDate, ShareHelper.getFilterString(data), _filter.typeIds);
            filterView.enableReset(_filter.isSearch());
            _sync();
        });

        _typeFilterDialog = new TimeOffTypeFilterDialog(context);
        _typeFilterDialog.setTitle(getString(R.string.Time_Off_Types));
        _typeFilterDialog.setApplyListener(data -> {
            if (!CollectionHelper.isEmpty(data))
            {
                filterView.setCurrentFilter(2, ShareHelper.getFilterMenuText(_filters[2].text, data.size()));
            }
            else
            {
                filterView.clearCurrentFilter(2);
            }

            // Same pattern as statuses, storing the selected type ids as one string in typeIds.
            _filter = new TimeOffRequestFilterValue(_filter.startDate, _filter.endDate, _filter.statuses, ShareHelper.getFilterString(data));
            filterView.enableReset(_filter.isSearch());
            _sync();
        });

        filterView.setResetListener(() -> {
            // Reset installs an empty filter and clears both list dialogs and the date dialog's
            // model, so each shows no selection when next opened.
            _filter = new TimeOffRequestFilterValue();

            _typeFilterDialog.clearFilter();
            _filterDialog.clearFilter();
            _dateDialog.setModel(null);
            _model = null;

            _sync();
        });

        // Opening an entry first pushes the current filter back into its dialog: the date range
        // from _model, or statuses and type ids split from their comma-joined strings.
        filterView.setItemListener((index, status) -> {
            if (index == null || _filter == null)
            {
                return;
            }

            if (index == 0)
            {
                _dateDialog.setModel(_model);
                _dateDialog.show();
            }
            else if (index == 1)
            {
                _filterDialog.selectFilters(ShareHelper.getListByComma(_filter.statuses));
                _filterDialog.show();
            }
            else if (index == 2)
            {
                _typeFilterDialog.selectFilters(ShareHelper.getListByComma(_filter.typeIds));
                _typeFilterDialog.show();
            }
        });

        // With a header the recycler's padding is removed; otherwise, if requested, 44dp converted
        // to pixels is added as extra padding on the root view.
        if (_showHeader)
        {
            recyclerView.setPadding(0, 0, 0, 0);
        }
        else if (_showPadding)
        {
            UIHelper.setExtraPadding(rootView, 0, UIHelper.convertDpToPx(getResources(), 44), 0, 0);
        }
    }

    @Override
    protected void onUpdateUI()
    {
        if (_balanceHeaderView != null)
        {
            // Shows or hides the header's request part depending on whether the list has data.
            _balanceHeaderView.showRequest(hasData);
        }
    }

    @Override
    protected ActionBase action()
    {
        // Also starts the balance sync when a header exists and the type sync for the signed-in
        // user, but returns only the request sync, which loads the latest page with the current
        // filter.
        if (_balanceHeaderView != null)
        {
            new SyncBalanceAction().start();
        }

        new SyncTimeOffTypeAction(AuthenticationStore.getUserId()).start();
        return new SyncTimeOffRequestAction(_timeOffTypeId, LoadType.Latest, _filter);
    }

    @Override
    protected ActionBase nextAction()
    {
        // Loads the next page for the same type and filter.
        return new SyncTimeOffRequestAction(_timeOffTypeId, LoadType.LoadMore, _filter);
    }

    @Override
    protected ActionBase previousAction()
    {
        // Refreshes balances and the latest requests, without re-syncing time-off types.
        if (_balanceHeaderView != null)
        {
            new SyncBalanceAction().start();
        }

        return new SyncTimeOffRequestAction(_timeOffTypeId, LoadType.Latest, _filter);
    }

    @Override
    protected Observable<Boolean> obsMore()
    {
        // Returns null when no TimeOffStore is available. Otherwise reads the more-items flag from
        // the shared request state, or from the per-type map entry when a type id is set, checked
        // against the current filter.
        TimeOffStore store = StoreFactory.get(TimeOffStore.class);
        if (store == null)
        {
            return null;
        }

        return StringHelper.isEmpty(_timeOffTypeId) ? store.obsRequests.map(state -> ShareHelper.hasMoreItems(state, _filter))
                : store.obsRequestsMap.map(map -> ShareHelper.hasMoreItems(map.get(_timeOffTypeId), _filter));
    }

    @Override
    protected void addHeader(Context context)
    {
        // The header exists only when #showHeader was passed; its presence then enables the
        // balance subscriber and the balance syncs.
        if (!_showHeader)
        {
            return;
        }

        _balanceHeaderView = new TimeOffBalanceHeaderView(context);
        dataView.header(_balanceHeaderView);
    }

    @Override
    protected boolean isSearch()
    {
        return _filter.isSearch();
    }

    @Override
    protected Observable<Collection<TimeOffRequestUIModel>> obsData()
    {
        TimeOffUISource source = new TimeOffUISource();
        // Both variants take the filter stream, so each filter emitted by _sync re-queries the
        // displayed list; the type-scoped variant also takes _timeOffTypeId.
        return StringHelper.isEmpty(_timeOffTypeId) ? source.getTimeOffRequests(_employeeId, _filterSource.asObservable())
                : source.getTimeOffRequests(_timeOffTypeId, _employeeId, _filterSource.asObservable());
    }

    @Override
    protected boolean isAction(ActionBase action, Throwable error)
    {
        // Only request syncs count as this list's action; the balance and type syncs started
        // alongside them are not matched.
        return action instanceof SyncTimeOffRequestAction;
    }

    @Override
    protected HeaderAndFooterRecyclerAdapter<TimeOffRequestUIModel, TimeOffRequestViewHolder> getAdapter()
    {
        // Item margin for the adapter: 8dp in pixels with a header, otherwise 0.
        return new TimeOffRequestAdapter(_showHeader ? UIHelper.convertDpToPx(getResources(), 8) : 0);
    }

    private void _sync()
    {
        // Shared by every filter change: emits the new filter to the list stream, then starts a
        // latest-page request sync with it.
        _filterSource.onNext(_filter);
        new SyncTimeOffRequestAction(_timeOffTypeId, LoadType.Latest, _filter).start();
    }
}
