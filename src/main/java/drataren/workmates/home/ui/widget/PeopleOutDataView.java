/*
 * Adds a PeopleOutView for an optional channel to the parent and keeps it updated from today's
 * leave stream. subscribe attaches that stream and unsubscribe disposes it, each alongside the
 * base subscription. The base data-source hooks are left empty, so the view gets its data only
 * from that stream. Syncing picks one action based on settings and can be switched off with
 * setHasSync.
 */
package drataren.workmates.home.ui.widget;

import android.view.ViewGroup;

import androidx.annotation.Nullable;

import io.reactivex.disposables.Disposable;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.kotlin.home.action.SyncLeaveStatusAction;
import drataren.workmates.kotlin.home.action.SyncTimeOffLeaveAction;
import drataren.workmates.kotlin.home.store.HomeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.PeopleOutView;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.social.models.PeopleOutModel;

import rx.Observable;

public class PeopleOutDataView extends DataView<PeopleOutModel> {
    private final String _channelId;
    private final PeopleOutView _peopleOutView;
    private boolean _hasSync = true;
    private Disposable _leaveDisposable;

    public PeopleOutDataView(ViewGroup parentView, String channelId) {
        _channelId = channelId;
        _peopleOutView = new PeopleOutView(parentView.getContext());
        // Full width and wrapped height are set because the view is created in code rather than
        // inflated with layout parameters.
        _peopleOutView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        _peopleOutView.setChannelId(channelId);
        parentView.addView(_peopleOutView);
    }

    public PeopleOutDataView(ViewGroup parentView) {
        this(parentView, null);
    }

    @Override
    public void subscribe() {
        super.subscribe();
        // obsTodayLeave gets the same channel id, which is null when the one-argument constructor
        // was used.
        _leaveDisposable = ShareHelper.INSTANCE.obsStore(HomeHelper.INSTANCE.obsTodayLeave(_channelId), _peopleOutView::bindData);
    }

    @Override
    public void unsubscribe() {
        super.unsubscribe();
        if (_leaveDisposable != null) {
            _leaveDisposable.dispose();
        }

        _leaveDisposable = null;
    }

    @Nullable
    @Override
    protected ActionBase onSyncData() {
        // _hasSync starts true, so syncing happens unless setHasSync(false) was called first.
        if (_hasSync) {
            syncData();
        }
        return null;
    }

    public void syncData() {
        // Time off takes precedence. When it is enabled only SyncTimeOffLeaveAction runs;
        // otherwise SyncLeaveStatusAction runs if hasWorkmates() holds. With neither setting,
        // nothing is synced.
        if (SettingStore.instance.getSettingsModel().isTimeOffEnabled()) {
            new SyncTimeOffLeaveAction(_channelId).start();
        } else if (SettingHelper.hasWorkmates()) {
            new SyncLeaveStatusAction(_channelId).start();
        }
    }

    public void setHasSync(boolean hasSync) {
        _hasSync = hasSync;
    }

    @Override
    protected Observable<PeopleOutModel> createDataSource() {
        return null;
    }

    @Override
    protected void onDataChanging(PeopleOutModel employeeOutModels) {
    }
}
