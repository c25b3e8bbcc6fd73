/*
 * Loads kudos items for the home page into HomeStore. The kudos loading flag, the second
 * constructor argument, is set before the GET. It is cleared either in applyChangeOnBackground,
 * before refreshKudos replaces the stored list, or in onError. The JSON is parsed as ApiSocialItem
 * objects and converted into SocialItems in between.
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
import rx.functions.Func1;

public class SyncKudosHomeAction extends AsyncActionBase<HomeStore.State, List<SocialItem>> {

    @Override
    protected Observable<List<SocialItem>> backgroundExecutor() {
        // The TypeToken keeps the List<ApiSocialItem> element type, so the parser builds API items
        // rather than untyped maps.
        Type type = new TypeToken<List<ApiSocialItem>>() {}.getType();
        new UpdateHomeLoadingAction(null, true, null, null, null).start();
        // The argument 3 goes into the URL; the empty ArrayList passed as the third argument has
        // the same element type the mapping function expects.
        return NetworkHelper.rx_2.get(type, WebApiUrl.getKudosHomePageUrl(3), new ArrayList<ApiSocialItem>())
                .map(new Func1<ArrayList<ApiSocialItem>, List<SocialItem>>() {
                    @Override
                    public List<SocialItem> call(ArrayList<ApiSocialItem> apiSocialItems) {
                        return SocialItemHelper.convertSocialList(apiSocialItems);
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(HomeStore.State state, List<SocialItem> postItems) {
        new UpdateHomeLoadingAction(null, false, null, null, null).start();
        // The converted list replaces the stored kudos section as a whole.
        state.refreshKudos(postItems);
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }

    @Override
    protected ErrorDecision onError(Throwable e, int retryTimes) {
        // Clearing the flag here means a failed request does not leave the kudos section marked as
        // loading; the retry decision is left to the base class.
        new UpdateHomeLoadingAction(null, false, null, null, null).start();
        return super.onError(e, retryTimes);
    }
}
