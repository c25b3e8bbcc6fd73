/*
 * Fetches the list of kudos badges and adds it to KudosStore. The fetch runs only when Workmates
 * is enabled or the tenant settings have kudos; otherwise backgroundExecutor returns null.
 */
package drataren.workmates.kudos.action;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.Subscriber;

public class SyncKudosBadgeAction extends AsyncActionBase<KudosStore.State, Collection<KudosBadge>> {
    @Override
    protected StoreBase<KudosStore.State> getStore() {
        return StoreFactory.get(KudosStore.class);
    }

    @Override
    protected void applyChangeOnBackground(KudosStore.State state, Collection<KudosBadge> result) {
        state.addKudosBadges(result);
    }

    @Override
    protected Observable<Collection<KudosBadge>> backgroundExecutor() {

        return SettingStore.instance.isWorkmatesEnabled() ||
                SettingHelper.hasKudos(SettingStore.instance.getSettingsModel().tenant)
                ? Observable.create(new Observable.OnSubscribe<Collection<KudosBadge>>() {
            @Override
            public void call(Subscriber<? super Collection<KudosBadge>> subscriber) {
                // The blocking get runs inside OnSubscribe, so it happens only when the observable
                // is subscribed.
                HttpResult result = NetworkHelper.get(WebApiUrl.getKudosBadgeUrl());

                // A failed response emits nothing and just completes. Deserialization falls back
                // to an empty list.
                if (result != null && result.isSuccess()) {
                    subscriber.onNext(JsonHelper.deSerialize(new TypeToken<List<KudosBadge>>(){}.getType(), (String) result.data, new ArrayList<KudosBadge>()));
                }

                subscriber.onCompleted();
            }
        }) : null;
    }
}
