/*
 * Builds the announcement widget for a home or channel screen. The constructor inflates the layout
 * into the parent, wires an announcement adapter, and sets a header tap that opens a feed filtered
 * to advocacy and announcement posts. Data comes from createDataSource, which passes the supplied
 * observable through HomeUISource. onDataChanging pushes each list into the widget and records
 * whether it is empty, a flag the header tap reads before navigating. Refreshing goes through
 * syncData, which starts a sync action scoped by channel id and company-feed flag unless
 * setHasSync(false) was called.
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
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.home.adapter.AnnounceAdapter;
import drataren.workmates.home.store.HomeUISource;
import drataren.workmates.home.ui.HomeWidgetView;
import drataren.workmates.home.ui.NewHomeWidgetView;
import drataren.workmates.kotlin.feed.action.SyncAnnounceAction;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.constants.FilterPostType;
import drataren.workmates.social.models.item.SocialItem;

import rx.Observable;

public class AnnouncementDataView extends DataView<List<SocialItem>> {
    private final Context _context;
    private final NewHomeWidgetView _wgAnnouncement;
    private final Observable<List<SocialItem>> _obsAnnouncement;
    private final HomeUISource _uiSource = new HomeUISource();
    private final String _channelId;
    private final boolean _isCompanyFeed;
    /**
     * _hasSync starts true, so syncData runs unless it is turned off. _isEmpty starts true, so
     * header taps do nothing until a non-empty list has arrived.
     */
    private boolean _hasSync = true;
    private boolean _isEmpty = true;

    public AnnouncementDataView(ViewGroup parentLayout, boolean isCompanyFeed, Observable<List<SocialItem>> obsAnnouncement, String channelId) {
        _obsAnnouncement = obsAnnouncement;
        _channelId = channelId;
        _isCompanyFeed = isCompanyFeed;
        _context = parentLayout.getContext();

        LayoutInflater inflater = LayoutInflater.from(_context);
        // Inflated with attachToRoot false and then appended to the parent explicitly, so the
        // widget goes after whatever the parent already holds.
        View view = inflater.inflate(R.layout.view_announcement_post_widget, parentLayout, false);
        _wgAnnouncement = view.findViewById(R.id.wgAnnouncement);
        _wgAnnouncement.setWidgetType(HomeWidgetView.WidgetActionType.Announce);
        _wgAnnouncement.setAdapter(new AnnounceAdapter());
        parentLayout.addView(view);

        _wgAnnouncement.setHeaderAction(type -> {
            // Taps are ignored while the last list shown was empty, or before any list has
            // arrived.
            if (_isEmpty) return;
            ArrayList<String> filters = new ArrayList<>();
            filters.add(FilterPostType.Advocacies.toString());
            filters.add(FilterPostType.Announcements.toString());
            FeedHelper.INSTANCE.openFilterFeed(_context, filters, _channelId, _isCompanyFeed, "");
        });
        _wgAnnouncement.setIcon(R.drawable.ic_cat_bull_horn);
    }

    public AnnouncementDataView(ViewGroup parentLayout, Observable<List<SocialItem>> obsAnnouncement) {
        // Home-screen form: not a company feed and no channel, so both the filter feed and the
        // sync action receive a null channel id.
        this(parentLayout, false, obsAnnouncement, null);
    }

    @Override
    protected ActionBase onSyncData() {
        syncData();
        // Syncing happens as a side effect of syncData, and no action object is returned.
        return null;
    }

    @Override
    protected Observable<List<SocialItem>> createDataSource() {
        return _uiSource.obsSocial(_obsAnnouncement);
    }

    @Override
    protected void onDataChanging(List<SocialItem> data) {
        _wgAnnouncement.setDataSource(data);
        // Recorded after the widget gets the list, so the header tap and the icon tint both
        // reflect the list just shown.
        _isEmpty = CollectionHelper.isEmpty(data);
        // The tint is the primary icon colour when there are no items and white when there are
        // items.
        _wgAnnouncement.setIconTintColor(UIHelper.getColor(_context,
                _isEmpty ? R.color.icon_primary_color : R.color.white));
    }

    public void syncData() {
        // Once setHasSync(false) has been called, no sync action is started.
        if (!_hasSync) return;
        new SyncAnnounceAction(_channelId, _isCompanyFeed).start();
    }

    public ViewPager getViewPager() {
        return _wgAnnouncement.getViewPager();
    }

    public void setHasSync(boolean hasSync) {
        _hasSync = hasSync;
    }
}
