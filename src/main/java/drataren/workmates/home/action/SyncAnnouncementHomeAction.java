/*
 * Loads the home-page announcements into HomeStore. backgroundExecutor sets the announce loading
 * flag and requests the list. The flag is cleared again either in applyChangeOnBackground, before
 * refreshAnnouncement replaces the stored announcements, or in onError.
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

public class SyncAnnouncementHomeAction extends AsyncActionBase<HomeStore.State, List<SocialItem>> {
    @Override
    protected Observable<List<SocialItem>> backgroundExecutor() {
        // The TypeToken keeps the generic element type List<ApiSocialItem>, which erasure would
        // otherwise hide from the JSON parser.
        Type type = new TypeToken<List<ApiSocialItem>>() {}.getType();
        // Only the first constructor argument, announce, is set; the other four sections are
        // passed null.
        new UpdateHomeLoadingAction(true, null, null, null, null).start();
        // The URL is built from the arguments 7, null and false. map converts the parsed
        // ApiSocialItem list into SocialItems through SocialItemHelper.convertSocialList.
        return NetworkHelper.rx_2.get(type, WebApiUrl.getAnnounceHomePageUrl(7, null, false), new ArrayList()).map(SocialItemHelper::convertSocialList);

    }

    @Override
    protected void applyChangeOnBackground(HomeStore.State state, List<SocialItem> postItems) {
        new UpdateHomeLoadingAction(false, null, null, null, null).start();
        state.refreshAnnouncement(postItems);
    }

    @Override
    protected StoreBase<HomeStore.State> getStore() {
        return StoreFactory.get(HomeStore.class);
    }

    @Override
    protected ErrorDecision onError(Throwable e, int retryTimes) {
        // The flag is cleared before delegating so that a failed request does not leave it set;
        // the base class still decides whether to retry.
        new UpdateHomeLoadingAction(false, null, null, null, null).start();
        return super.onError(e, retryTimes);
    }
}
