/*
 * Loads the pending posts of one group or of the company feed, converts them from API items to
 * SocialItems, and replaces that group's pending list in SocialStore. Callers can read getGroupId
 * and hasData afterwards.
 */
package drataren.workmates.social.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.DetectResult;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

public class SyncPendingPostsAction extends AsyncActionBase<SocialStore.State, DetectResult<SocialItem>> {

    /**
     * Set inside the map step, so it reads false until a response has been converted.
     */
    private boolean _hasData;
    private String _groupId;

    public SyncPendingPostsAction(String groupId) {
        _groupId = groupId;
    }

    @Override
    protected Observable<DetectResult<SocialItem>> backgroundExecutor() {
        Type outType = new TypeToken<DetectResult<ApiSocialItem>>() {
        }.getType();

        // The company feed is requested with a null group id, while the store update keeps the
        // original _groupId.
        String requestGroupId = GroupHelper.isCompanyFeed(_groupId) ? null : _groupId;

        // When Workmates is disabled in settings, null is returned instead of a request.
        return SettingStore.instance.isWorkmatesEnabled() ? NetworkHelper.rx_2.<DetectResult<ApiSocialItem>>get(outType,
                WebApiUrl.getPendingPostUrl(requestGroupId), null)
                .map(new Func1<DetectResult<ApiSocialItem>, DetectResult<SocialItem>>() {
                    @Override
                    public DetectResult<SocialItem> call(DetectResult<ApiSocialItem> data) {
                        DetectResult<SocialItem> tmpData = SocialItemHelper.convertApiData(data);
                        // True only for a non-null result holding at least one item; an empty list
                        // gives false.
                        _hasData = tmpData != null && tmpData.items != null && tmpData.items.size() > 0;
                        return tmpData;
                    }
                }) : null;
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, DetectResult<SocialItem> data) {
        // A null result is skipped and the old pending list stays, but an empty result still
        // replaces it.
        if (data != null) {
            state.updatePendingPosts(_groupId, data.items);
        }
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    public String getGroupId() {
        return _groupId;
    }

    public boolean hasData() {
        return _hasData;
    }
}
