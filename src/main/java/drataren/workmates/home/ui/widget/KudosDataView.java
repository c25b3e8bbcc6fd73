/*
 * Shows the kudos widget on the home screen. The constructor inflates the layout into the parent
 * and keeps its KudosWidgetView, createDataSource builds a KudosUISource stream for the signed-in
 * user, and onDataChanging binds each model to that view. Syncing starts two actions, one for
 * given and one for received kudos, both using the user id read at construction.
 */
package drataren.workmates.home.ui.widget;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.home.model.KudosWidgetUIModel;
import drataren.workmates.kotlin.home.ui.KudosWidgetView;
import drataren.workmates.kudos.action.SyncGivenKudosAction;
import drataren.workmates.kudos.action.SyncReceivedKudosAction;
import drataren.workmates.kudos.store.KudosUISource;

import rx.Observable;

public class KudosDataView extends DataView<KudosWidgetUIModel> {
    private final KudosWidgetView _kudosWidgetView;
    private final String userId;

    public KudosDataView(ViewGroup parentView) {
        // With a non-null root, inflate attaches the layout to parentView and returns parentView,
        // so the lookup searches the whole parent.
        _kudosWidgetView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.view_kudos_widget_home, parentView).findViewById(R.id.kudosWidgetView);
        userId = AuthenticationStore.getUserId();
    }

    @Nullable
    @Override
    protected ActionBase onSyncData() {
        syncData();
        return null;
    }

    @Override
    protected Observable<KudosWidgetUIModel> createDataSource() {
        KudosUISource dataSource = new KudosUISource();
        return dataSource.obsWidgetSource(AuthenticationStore.getUserId());
    }

    @Override
    protected void onDataChanging(KudosWidgetUIModel modelList) {
        _kudosWidgetView.bindData(modelList);
    }

    public void syncData() {
        new SyncGivenKudosAction(userId, true, true).start();
        new SyncReceivedKudosAction(userId, true, true).start();
    }
}
