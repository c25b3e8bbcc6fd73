/*
 * Loads one employee's received kudos, page by page, into KudosStore, choosing newer items or the
 * next older page from the stored reference id and items-left flag. It also drives a per-employee
 * loading flag through UpdateLoadingAction. The flag is set only when newer items are fetched
 * after an existing reference, and cleared when a result arrives or an error occurs.
 */
package drataren.workmates.kudos.action;

import com.google.gson.reflect.TypeToken;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.kudos.models.ReceivedKudos;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class SyncReceivedKudosAction extends ReadyStateAsyncActionBase<KudosStore.State, KudosStore.Model, PagingResult<ReceivedKudos>> {

    /**
     * Not final, because it is turned off when no reference id exists.
     */
    private boolean _isNewer;
    private final boolean _isRefresh;
    private final String _employeeId;

    public SyncReceivedKudosAction(String employeeId, boolean isNewer) {
        this(employeeId,isNewer,false);
    }

    public SyncReceivedKudosAction(String employeeId, boolean isNewer, boolean isRefresh) {
        this._isNewer = isNewer;
        this._isRefresh = isRefresh;
        this._employeeId = employeeId;
    }

    @Override
    protected Observable<PagingResult<ReceivedKudos>> backgroundExecutor(KudosStore.Model model) {
        // A request is made only when newer items are asked for or the store reports items left.
        // Otherwise null is returned.
        if (_isNewer || model.getReceivedItemsLeft(_employeeId)) {
            // get reference id in order to do load more
            String refId = _isRefresh ? null : model.getReceivedRefId(_employeeId);

            // without a reference id there is nothing newer to load
            if (refId == null) {
                _isNewer = false;
            } else if (_isNewer) {
                // Loading is flagged only for a newer fetch that has a stored reference.
                new UpdateLoadingAction(_employeeId, true).start();
            }

            // For example, a stored reference with _isNewer true sends -1. Otherwise 20 items are
            // requested.
            int itemsLeft = !StringHelper.isEmpty(refId) && _isNewer ? -1 : 20;
            final TypeToken<PagingResult<ReceivedKudos>> token = new TypeToken<PagingResult<ReceivedKudos>>(){};
            return NetworkHelper.rx.get(token.getType(), WebApiUrl.getReceivedKudosUrl(_employeeId, refId, _isNewer, itemsLeft), null);
        }
        else {
            return null;
        }
    }

    @Override
    protected void applyChangeOnBackground(KudosStore.State state, PagingResult<ReceivedKudos> result) {
        // The flag is cleared on every result, including null.
        new UpdateLoadingAction(_employeeId, false).start();

        if (result != null) {
            // The last item's id becomes the next reference. An empty page stores null.
            String refId = !CollectionHelper.isEmpty(result.items) ? result.items.get(result.items.size() - 1).id : null;
            state.updateReceivedKudos(_employeeId, result.items, result.totalCount, refId, result.itemsLeft, _isRefresh);
        }
    }

    @Override
    protected StoreBase<KudosStore.State> getStore() {
        return StoreFactory.get(KudosStore.class);
    }

    @Override
    protected AsyncActionBase.ErrorDecision onError(Throwable throwable, int i) {
        // The flag is also cleared on error before deferring to the base decision.
        new UpdateLoadingAction(_employeeId, false).start();
        return super.onError(throwable, i);
    }
}
