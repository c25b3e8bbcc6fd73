/*
 * Loads regular posts for the home page into HomeStore. The post loading flag, the third
 * constructor argument, is raised before the GET. It is dropped again either in
 * applyChangeOnBackground, before refreshPosts replaces the stored list, or in onError. The parsed
 * ApiSocialItem list is converted to SocialItems on the way to the store.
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

public class SyncPostHomeAction extends AsyncActionBase<HomeStore.State, List<SocialItem>> {

    @Override
    protected Observable<List<SocialItem>> backgroundExecutor() {
        // The TypeToken preserves the generic List<ApiSocialItem> type, which erasure would
        // otherwise remove, so the response parses as a list of API items.
        Type type = new TypeToken<List<ApiSocialItem>>() {}.getType();
        new UpdateHomeLoadingAction(null, null, true, null, null).start();
        // The argument 3 goes into the post URL; the empty ArrayList passed as the third argument
        // has the element type the Func1 below accepts.
        return NetworkHelper.rx_2.get(type, WebApiUrl.getPostHomePageUrl(3), new ArrayList<ApiSocialItem>())
                .map(new Func1<ArrayList<ApiSocialItem>, List<SocialItem>>() {
                    @Override
                    public List<SocialItem> call(ArrayList<ApiSocialItem> apiSocialItems) {
                        // SocialItemHelper.convertSocialList turns each API item into the app's
                        // SocialItem model.
                        return SocialItemHelper.convertSocialList(apiSocialItems);
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(HomeStore.State state, List<SocialItem> postItems) {
        new UpdateHomeLoadingAction(null, null, false, null, null).start();
        // The converted list replaces the stored posts as a whole.
        state.refreshPosts(postItems);
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }

    @Override
    protected ErrorDecision onError(Throwable e, int retryTimes) {
        // The flag is cleared before delegating, so a failed fetch does not leave the post section
        // flagged as loading; the base class still chooses whether to retry.
        new UpdateHomeLoadingAction(null, null, false, null, null).start();
        return super.onError(e, retryTimes);
    }
}
