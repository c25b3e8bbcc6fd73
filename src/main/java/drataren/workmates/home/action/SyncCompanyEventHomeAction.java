/*
 * Loads company events for the home page into HomeStore. The event loading flag, the fourth
 * constructor argument, is raised before the request. It is lowered either on success, just before
 * refreshEvents replaces the list, or in onError.
 */
package drataren.workmates.home.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.home.store.HomeStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;

import rx.Observable;

public class SyncCompanyEventHomeAction extends AsyncActionBase<HomeStore.State, List<SocialItem>> {
    @Override
    protected Observable<List<SocialItem>> backgroundExecutor() {
        // The TypeToken captures List<ApiSocialItem> so the response can be parsed as a generic
        // list.
        Type type = new TypeToken<List<ApiSocialItem>>() {}.getType();
        new UpdateHomeLoadingAction(null, null, null, true, null).start();
        // The URL is built from the arguments 3, null and false. The parsed API items are
        // converted into SocialItems before they reach the store.
        return NetworkHelper.rx_2.get(type, WebApiUrl.getCompanyEventHomePageUrl(3, null, false), new ArrayList())
                .map(SocialItemHelper::convertSocialList);
    }

    @Override
    protected void applyChangeOnBackground(HomeStore.State state, List<SocialItem> postItems) {
        new UpdateHomeLoadingAction(null, null, null, false, null).start();
        state.refreshEvents(postItems);
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }

    @Override
    protected ErrorDecision onError(Throwable e, int retryTimes) {
        // The flag is cleared on failure as well as on success; retry behaviour stays with the
        // base class.
        new UpdateHomeLoadingAction(null, null, null, false, null).start();
        return super.onError(e, retryTimes);
    }
}
