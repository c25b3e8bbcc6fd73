/*
 * Fetches the going list for one event post and stores it in CompanyEventStore. backgroundExecutor
 * issues a GET to the post's event action URL, and applyChangeOnBackground passes the parsed
 * GoingListDetail to updateGoingList unchanged.
 */
package drataren.workmates.social.timeline.store.actions;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.GoingListDetail;
import drataren.workmates.social.timeline.store.CompanyEventStore;

import rx.Observable;

public class SyncGoingListAction extends AsyncActionBase<CompanyEventStore.State, GoingListDetail> {
    private String _postId;

    public SyncGoingListAction(String postId) {
        super();
        _postId = postId;
    }

    @Override
    protected Observable<GoingListDetail> backgroundExecutor() {
        String url = WebApiUrl.getSocialEventActionUrl(_postId);
        // No extra headers are sent here, unlike the feed requests, which add the zip header.
        return NetworkHelper.rx_2.get(GoingListDetail.class, url, new GoingListDetail());
    }

    @Override
    protected void applyChangeOnBackground(CompanyEventStore.State state, GoingListDetail data) {
        state.updateGoingList(data);
    }

    @Override
    protected StoreBase<CompanyEventStore.State> getStore() {
        return StoreFactory.get(CompanyEventStore.class);
    }

}
