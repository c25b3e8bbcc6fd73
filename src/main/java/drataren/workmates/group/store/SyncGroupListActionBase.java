/*
 * Base action that requests one page from the group search API and records whether the page came
 * back empty. Subclasses override applyChangeOnBackground to merge the items into GroupStore, and
 * they can set lastSyncDate before the request is built. The constructor fixes the query: an empty
 * search term, no reference id, page size -1, isNewer true and the user id taken at construction.
 * No request is made when the Workmates setting is disabled. An UnknownHostException pauses the
 * action, and every other error completes it.
 */
package drataren.workmates.group.store;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.Date;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.group.model.Group;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.PagingResult;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncGroupListActionBase extends AsyncActionBase<GroupStore.State, PagingResult<Group>> {
    private final String empId;
    private final String searchTerm;
    private final boolean isNewer;
    private final String referenceId;
    private final int pageSize;
    private final boolean isIncludeEmpId;
    protected Date lastSyncDate;
    protected boolean forceLoad = true;
    protected boolean isEmpty;

    public SyncGroupListActionBase(boolean isIncludeEmpId) {
        pageSize = -1;
        isNewer = true;
        searchTerm = "";
        referenceId = null;
        this.isIncludeEmpId = isIncludeEmpId;
        // The user id is taken once at construction, not when the request runs.
        this.empId = AuthenticationStore.getUserId();
    }

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    @Override
    protected Observable<PagingResult<Group>> backgroundExecutor() {
        if (!SettingStore.instance.isWorkmatesEnabled()) return null;

        Type typeToken = new TypeToken<PagingResult<Group>>(){}.getType();
        // lastSyncDate is read when the request is built, so a subclass must set it in its
        // constructor for it to take effect.
        String url = WebApiUrl.getSearchGroupUrl(searchTerm, empId, isIncludeEmpId, referenceId, pageSize, isNewer, lastSyncDate);
        return NetworkHelper.rx_2.get(typeToken, url,null );
    }

    @Override
    protected void applyChangeOnBackground(GroupStore.State state, PagingResult<Group> pagingResult) {
        if (pagingResult != null) {
            // isEmpty stays false for a null result, so isEmptyResult is true only for a received
            // page with no items.
            isEmpty = CollectionHelper.isEmpty(pagingResult.items);
        }
    }

    public boolean isEmptyResult() {
        return isEmpty;
    }

    @Override
    protected ErrorDecision onError(Throwable throwable, int numberOfError) {
        if (throwable instanceof UnknownHostException) {
            return ErrorDecision.PAUSE;
        }

        return ErrorDecision.COMPLETE;
    }
}
