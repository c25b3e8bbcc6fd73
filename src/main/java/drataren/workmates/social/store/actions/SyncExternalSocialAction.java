/*
 * Loads one page of an employee's posts into ExternalSocialStore as an async redux action.
 * backgroundExecutor fetches the page from the employee posts URL. On the first page, where
 * anchorId is empty, it also fetches the employee's pinned posts and merges them with the page,
 * passing the pinned list first. Every API item is turned into a SocialItem through
 * SocialItemFactory. applyChangeOnBackground then replaces or extends the store's list and records
 * whether more items remain.
 */
package drataren.workmates.social.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.helper.StringHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.api.ApiSocialItem;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemFactory;
import drataren.workmates.social.store.external.ExternalSocialStore;

import rx.Observable;
import rx.functions.Func1;

public class SyncExternalSocialAction extends AsyncActionBase<ExternalSocialStore.State, PagingResult<SocialItem>> {
    /**
     * The paging anchor sent to the posts URL. When it is empty, the first-page path also loads
     * pinned posts.
     */
    protected final String anchorId;
    protected final String employeeId;
    protected final String tweetReferentId;
    protected final boolean isRefresh;
    protected final int pageSize;

    public SyncExternalSocialAction(String employeeId, String anchorId, String tweetReferentId, int pageSize, boolean isRefresh) {
        this.pageSize = pageSize;
        this.anchorId = anchorId;
        this.employeeId = employeeId;
        this.tweetReferentId = tweetReferentId;
        this.isRefresh = isRefresh;
    }

    @Override
    protected StoreBase<ExternalSocialStore.State> getStore() {
        return StoreFactory.get(ExternalSocialStore.class);
    }

    @Override
    protected void applyChangeOnBackground(ExternalSocialStore.State state, PagingResult<SocialItem> result) {
        // A refresh replaces the stored items. A later page is appended to them.
        if (isRefresh) {
            state.refreshSocialItems(result.items);
        } else {
            state.addSocialItems(result.items);
        }

        // Comes from the page result alone, so pinned posts never change the has-more flag.
        state.setHasMoreItems(result.itemsLeft);
    }

    @Override
    protected Observable<PagingResult<SocialItem>> backgroundExecutor() {
        if (StringHelper.isEmpty(anchorId)) {
            // The merged page is built only after both requests have produced a value, and an
            // error from either request fails the whole load. The merged page keeps
            // postList.itemsLeft.
            return Observable.combineLatest(_obsLoadNormaPost(), _obsLoadPinnedPost(), (postList, pinnedList) -> {
                return new PagingResult(CollectionHelper.combine(pinnedList, postList.items), postList.itemsLeft);
            });
        }

        return _obsLoadNormaPost();
    }

    private Observable<PagingResult<SocialItem>> _obsLoadNormaPost() {
        Type resultType = new TypeToken<PagingResult<ApiSocialItem>>() {}.getType();
        String url = WebApiUrl.getEmployeePostsUrl(employeeId, anchorId, tweetReferentId, pageSize, false);

        Observable<PagingResult<ApiSocialItem>> obsApi = NetworkHelper.rx_2.get(resultType, url, new PagingResult());
        return obsApi.map(new Func1<PagingResult<ApiSocialItem>, PagingResult<SocialItem>>() {
            @Override
            public PagingResult<SocialItem> call(PagingResult<ApiSocialItem> apiItemApiResults) {
                // Makes one SocialItem per API item, in the same order, with the list sized to the
                // item count.
                ArrayList<SocialItem> socialItems = new ArrayList<>(apiItemApiResults.items.size());
                for (ApiSocialItem item : apiItemApiResults.items) {
                    socialItems.add(SocialItemFactory.getSocialItem(item));
                }

                // The page's itemsLeft is copied through unchanged.
                return new PagingResult(socialItems, apiItemApiResults.itemsLeft);
            }
        });
    }

    private Observable<ArrayList<SocialItem>> _obsLoadPinnedPost() {
        // Fetches the pinned posts for the employee as one unpaged list. anchorId and pageSize are
        // not used for this request.
        return NetworkHelper.rx_2.get(
                new TypeToken<ArrayList<ApiSocialItem>>() {}.getType(),
                WebApiUrl.getPinnedEmpPost(employeeId), new ArrayList<ApiSocialItem>())
                .map(new Func1<ArrayList<ApiSocialItem>, ArrayList<SocialItem>>() {
                    @Override
                    public ArrayList<SocialItem> call(ArrayList<ApiSocialItem> apiResults) {
                        // Converts the items in the same way as the page, keeping their order.
                        ArrayList<SocialItem> socialItems = new ArrayList<>(apiResults.size());
                        for (ApiSocialItem item : apiResults) {
                            socialItems.add(SocialItemFactory.getSocialItem(item));
                        }

                        return socialItems;
                    }
                });
    }
}
