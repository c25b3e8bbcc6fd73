/*
 * Replaces the local favorites with the list the server holds, fetched with a GET once the list's
 * storage id is known. State changes only when the result arrives, in applyChangeOnBackground, and
 * there is no local change made ahead of the request.
 */
package drataren.workmates.favorite.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.favorite.models.Favorite;
import drataren.workmates.favorite.store.FavoriteStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class SyncFavoriteListAction extends AsyncActionBase<FavoriteStore.State, Collection<Favorite>>
{
    @Override
    protected StoreBase<FavoriteStore.State> getStore() {
        return StoreFactory.get(FavoriteStore.class);
    }

    @Override
    protected void applyChangeOnBackground(FavoriteStore.State state, Collection<Favorite> res) {
        // refreshFavorites ignores a null result, so a missing body keeps the current set.
        state.refreshFavorites(res);
    }

    @Override
    protected Observable<Collection<Favorite>> backgroundExecutor() {

        FavoriteStore favoriteStore = StoreFactory.get(FavoriteStore.class);

        // When PeopleHelper.showPeople() is false, null is returned instead of an Observable, so
        // no request is made here.
        return PeopleHelper.showPeople() ?
                favoriteStore.favoriteListStorageIdSource().flatMap(new Func1<Long, Observable<Collection<Favorite>>>() {
                    @Override
                    public Observable<Collection<Favorite>> call(Long storageId) {
                        // The TypeToken keeps the generic element type, so Gson builds Favorite
                        // objects rather than plain maps.
                        Type type = new TypeToken<Collection<Favorite>>() {
                        }.getType();

                        String url = WebApiUrl.getEmployeesInListUrl(storageId);

                        return NetworkHelper.rx_2.<ArrayList<Favorite>>get(type, url, null)
                                .map(new Func1<ArrayList<Favorite>, Collection<Favorite>>() {
                                    @Override
                                    public Collection<Favorite> call(ArrayList<Favorite> jsonModels) {
                                        // Only widens the list's declared type; the same list is
                                        // passed on.
                                        return jsonModels;
                                    }
                                });
                    }
                })
                : null;
    }

}
