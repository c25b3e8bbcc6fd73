/*
 * Shows a pager of event posts on a home or channel screen, with a header that opens an
 * events-filtered feed and a create-event action. Event posts come through createDataSource from
 * the supplied observable via HomeUISource, and onDataChanging feeds them to the pager and records
 * emptiness. showAction decides whether the create button is visible from four flags: requested,
 * empty list, permission to create, and the channel including the user. onDataChanging,
 * setEventModel, setChannelIncludeCurrentUser and the HomeStore subscription each update those
 * flags and then call showAction. On the home screen, subscribe also listens to HomeStore for the
 * create URL and permission, and unsubscribe releases that subscription. syncData refreshes both
 * the events and the create URL.
 */
package drataren.workmates.home.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.framework.helper.LogHelper;
import drataren.android.framework.helper.StringHelper;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.home.action.SyncCompanyEventUrlAction;
import drataren.workmates.home.adapter.EventAdapter;
import drataren.workmates.home.model.CompanyEventModel;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.home.store.HomeUISource;
import drataren.workmates.home.ui.HomeWidgetView;
import drataren.workmates.kotlin.channel.action.SyncEventUrlAction;
import drataren.workmates.kotlin.feed.action.SyncEventAction;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.constants.FilterPostType;
import drataren.workmates.social.models.item.SocialItem;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EventPostDataView extends DataView<List<SocialItem>> {
    private final Context _context;
    private final HomeWidgetView _eventWidget;
    private final EventAdapter _eventAdapter;
    private final String _channelId;
    private final boolean _isCompanyFeed;
    private boolean _hasSync = true;
    private Subscription _eventSubscription;
    /**
     * _canCreate, _hasAdd and _isEmpty start false, and only _isInclude starts true, so the create
     * button stays hidden until showAction is asked to show it and creation is allowed. Because
     * _isEmpty starts false, header taps open the feed even before a list arrives.
     */
    private boolean _canCreate, _hasAdd, _isEmpty, _isInclude = true;
    private String _eventUrl;
    private final Observable<List<SocialItem>> _obsEvent;
    private final HomeUISource _uiSource = new HomeUISource();

    public EventPostDataView(ViewGroup parentLayout, Observable<List<SocialItem>> obsEvent, String channelId, boolean isCompanyFeed) {
        _obsEvent = obsEvent;
        _channelId = channelId;
        _isCompanyFeed = isCompanyFeed;
        _context = parentLayout.getContext();

        LayoutInflater inflater = LayoutInflater.from(_context);
        View view = inflater.inflate(R.layout.view_event_widget, parentLayout, false);
        _eventAdapter = new EventAdapter();
        _eventWidget = view.findViewById(R.id.eventWidgetView);
        // The pager height is fixed at 440dp, converted to pixels.
        _eventWidget.setViewPagerHeight(UIHelper.convertDpToPx(_context.getResources(), 440));
        _eventWidget.setWidgetType(HomeWidgetView.WidgetActionType.Event);
        _eventWidget.setViewPagerAdapter(_eventAdapter);
        _eventWidget.setActionText(_context.getString(R.string.Create_Event));
        _eventWidget.setCreateAction(actionType -> {
            // With no create URL, because none has been received or it was null, the tap does
            // nothing.
            if (StringHelper.INSTANCE.isEmpty(_eventUrl)) return;
            SocialItemHelper.openCreateCompanyEvent(_context, _eventUrl);
        });

        parentLayout.addView(view);

        _eventWidget.setTitleIcon(R.drawable.icn_event);
        _eventWidget.setHeaderAction(type -> {
            if (_isEmpty) return;
            ArrayList<String> filters = new ArrayList<>();
            filters.add(FilterPostType.Events.toString());
            FeedHelper.INSTANCE.openFilterFeed(_context, filters, _channelId, _isCompanyFeed, "");
        });

        // The Events title is set only for a channel or a company feed; the home screen keeps the
        // title from the layout.
        if (channelId != null || isCompanyFeed) {
            _eventWidget.setTitle(_context.getString(R.string.Events));
        }
    }

    public EventPostDataView(ViewGroup parentLayout, Observable<List<SocialItem>> obsEvent) {
        // Home-screen form with no channel and not a company feed, which makes subscribe listen to
        // HomeStore and makes syncData sync the company create URL.
        this(parentLayout, obsEvent, null, false);
    }

    @Override
    protected ActionBase onSyncData() {
        syncData();
        return null;
    }

    @Override
    protected Observable<List<SocialItem>> createDataSource() {
        return _uiSource.obsSocial(_obsEvent);
    }

    @Override
    protected void onDataChanging(List<SocialItem> data) {
        _eventWidget.setDataSource(data);
        _isEmpty = CollectionHelper.isEmpty(data);
        // The create button is re-evaluated with the current request flag, because the empty state
        // it depends on may just have changed.
        showAction(_hasAdd);
    }

    @Override
    public void subscribe() {
        super.subscribe();

        // Only the home screen (no channel) reads the create URL and permission from HomeStore.
        // Channel views get them only through setEventModel.
        if (_channelId == null) {
            HomeStore homeStore = StoreFactory.get(HomeStore.class);
            if (homeStore != null) {
                _eventSubscription = homeStore.obsEventModel
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(model -> {
                            // A null model clears the URL and denies creation, which hides the
                            // create button.
                            _eventUrl = model != null ? model.createUrl : null;
                            _canCreate = model != null && model.canCreate;
                            showAction(_hasAdd);
                        }, error -> LogHelper.INSTANCE.error(error));
            }
        }
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
        // The field is cleared so that a second unsubscribe does nothing and a later subscribe
        // starts from a clean state.
        if (_eventSubscription != null) _eventSubscription.unsubscribe();
        _eventSubscription = null;
    }

    public void syncData() {
        if (!_hasSync) return;
        new SyncEventAction(_channelId, _isCompanyFeed).start();
        // The home screen (no channel, not a company feed) syncs the company create URL. Every
        // other case, including a company feed with a null channel id, syncs the URL by channel
        // id.
        if (_channelId == null && !_isCompanyFeed) {
            new SyncCompanyEventUrlAction().start();
        } else {
            new SyncEventUrlAction(_channelId).start();
        }
    }

    public void showAction(boolean value) {
        _hasAdd = value;
        // The button shows only when all four hold: requested, no events, creation allowed, and
        // the user is included in the channel. For example, a request while two events are present
        // keeps it hidden, because _isEmpty is false.
        boolean result = value && _isEmpty && _canCreate && _isInclude;
        _eventWidget.showAdd(result);
    }

    public void setEventModel(CompanyEventModel eventModel) {
        // Unlike the HomeStore subscription, this path does not handle a null model.
        _canCreate = eventModel.canCreate;
        _eventUrl = eventModel.createUrl;
        showAction(_hasAdd);
    }

    public void setHasSync(boolean hasSync) {
        _hasSync = hasSync;
    }

    public void setChannelIncludeCurrentUser(boolean value) {
        // The adapter is given the flag as well, and then the button is re-evaluated with it.
        _eventAdapter.setChannelIncludeCurrentUser(value);
        _isInclude = value;
        showAction(_hasAdd);
    }

    public ViewPager getViewPager() {
        return _eventWidget.getViewPager();
    }
}
