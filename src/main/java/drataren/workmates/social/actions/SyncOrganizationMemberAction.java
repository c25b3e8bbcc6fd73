/*
 * Fetches the user ids that belong to one location, division or department and stores them in
 * SocialStore under that type and id. backgroundExecutor picks the endpoint from the posting type
 * and reads a JSON string array, and applyChangeOnBackground hands the array to
 * updateOrganizationMembers.
 */
package drataren.workmates.social.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.PostingType;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;

public class SyncOrganizationMemberAction extends AsyncActionBase<SocialStore.State, String[]> {

    private PostingType _type;
    private String _id;

    public SyncOrganizationMemberAction(PostingType type, String id) {
        _id = id;
        _type = type;
    }

    @Override
    protected Observable<String[]> backgroundExecutor() {
        // The TypeToken gives Gson the String[] type to parse the body into.
        Type outType = new TypeToken<String[]>() {
        }.getType();

        String url = null;
        if (_type == PostingType.LOCATION)
            url = WebApiUrl.getMemberLocationUrl(_id);
        else if (_type == PostingType.DIVISION)
            url = WebApiUrl.getMemberDivisionUrl(_id);
        else if (_type == PostingType.DEPARTMENT)
            url = WebApiUrl.getMemberDepartmentUrl(_id);

        // Any other posting type has no endpoint, and null is returned instead of an Observable.
        if (url == null) {
            return null;
        } else {
            return NetworkHelper.rx_2.get(outType, url, null);
        }
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, String[] originalUserIds) {
        state.updateOrganizationMembers(_type, _id, originalUserIds);
    }

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }
}
