/*
 * Fetches the managers eligible for the given login user from the web API and adds the returned
 * list to PeopleManagerStore. backgroundExecutor builds the request. Its result is then handed,
 * together with the store state, to applyChangeOnBackground.
 */
package drataren.workmates.people.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.people.models.PeopleManager;
import drataren.workmates.people.store.PeopleManagerStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class SyncEligibleManagerListAction extends AsyncActionBase<PeopleManagerStore.State, Collection<PeopleManager>> {

    private String _loginUserId;

    public SyncEligibleManagerListAction(String loginUserId){
        _loginUserId = loginUserId;
    }

    @Override
    protected StoreBase<PeopleManagerStore.State> getStore(){
        return StoreFactory.get(PeopleManagerStore.class);
    }

    @Override
    protected Observable<Collection<PeopleManager>> backgroundExecutor()
    {
        final String url = WebApiUrl.getEligibleManagersUrl(_loginUserId);
        // The Gson type token keeps the generic element type available at runtime, despite
        // erasure, so the response can be parsed into PeopleManager objects.
        final Type type = new TypeToken<Collection<PeopleManager>>() {}.getType();
        Observable<ArrayList<PeopleManager>> source = NetworkHelper.rx_2.get(type, url, new ArrayList());

        // The mapping only widens ArrayList to Collection to match the action's declared result
        // type; it neither copies nor filters the list.
        return source.map(new Func1<ArrayList<PeopleManager>, Collection<PeopleManager>>()
        {
            @Override
            public Collection<PeopleManager> call(ArrayList<PeopleManager> collection)
            {
                return collection;
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(PeopleManagerStore.State state, Collection<PeopleManager> list){
        // The whole fetched list is passed on unchanged; what addPeopleManagers does with earlier
        // entries is up to the store.
        state.addPeopleManagers(list);
    }
}
