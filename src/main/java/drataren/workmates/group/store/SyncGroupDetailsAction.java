/*
 * Fetches one group's details by id and hands a successful result to State.addGroupDetails, which
 * files the group under my groups or discover by its isMember flag. The response mapper records
 * the response code and, on failure, either a not-found flag or the error code from the error
 * body. Callers read these through the getters after the action runs. Ids for which
 * GroupHelper.isCompanyFeed is true make no request.
 */
package drataren.workmates.group.store;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncGroupDetailsAction extends AsyncActionBase<GroupStore.State, Group>{
    private final String _groupId;
    private boolean _isNotFound;
    private String _errorCode;
    private int _responseCode;

    public SyncGroupDetailsAction(String groupId) {
        _groupId = groupId;
    }

    @Override
    protected StoreBase<GroupStore.State> getStore() {
        return StoreFactory.get(GroupStore.class);
    }

    public String getGroupId() {
        return _groupId;
    }

    @Override
    protected Observable<Group> backgroundExecutor() {
        // Every failure path maps to null, which applyChangeOnBackground ignores, so the store
        // changes only on a successful response.
        return GroupHelper.isCompanyFeed(_groupId) ? null : NetworkHelper.rx_2.get(WebApiUrl.getGroupDetailsUrl(_groupId)).map(response -> {
            _responseCode = response.responseCode;
            if (response.isSuccess()) {
                return JsonHelper.deSerialize(Group.class, response.data, null);
            }
            else if (response.isNotFound()) {
                _isNotFound = true;
            }
            else {
                // When the error body yields a null result, _errorCode stays null.
                ErrorModel result = JsonHelper.deSerialize(ErrorModel.class, response.data, null);
                _errorCode = result != null ? result.error : null;
            }

            return null;
        });
    }

    public boolean isNotFound() {
        return _isNotFound;
    }

    public String getErrorCode() {
        return _errorCode;
    }

    @Override
    protected void applyChangeOnBackground(GroupStore.State state, Group group) {
        if (group != null) {
            state.addGroupDetails(group);
        }
    }

    public int getResponseCode() {
        return _responseCode;
    }
}
