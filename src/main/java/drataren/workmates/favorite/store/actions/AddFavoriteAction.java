/*
 * Adds favorites by employee id. applyChange puts new Favorite objects into the local set, and
 * backgroundExecutor sends the same ids to the server's list once its storage id is known. The
 * request's Boolean result is never written back to state.
 */
package drataren.workmates.favorite.store.actions;

import java.util.ArrayList;
import java.util.Collection;

import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.kotlin.favorite.FavoriteHelper;
import drataren.workmates.favorite.models.Favorite;
import drataren.workmates.favorite.store.FavoriteStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.store.OnlineRetryAction;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class AddFavoriteAction extends OnlineRetryAction<FavoriteStore.State, Boolean>
{
	private final Collection<String> _addFavoriteIds;

	public AddFavoriteAction(Collection<String> addFavoriteIds)
	{
		_addFavoriteIds = addFavoriteIds;
		// An analytics event starts on every construction, whether or not the action is later
		// dispatched.
		new AnalyticAction(AnalyticType.Favourites, LocalizeUtil.localize.addFavourite()).start();
	}

	@Override
	protected StoreBase<FavoriteStore.State> getStore()
	{
		return StoreFactory.get(FavoriteStore.class);
	}

	@Override
	protected void applyChange(FavoriteStore.State state)
	{
		// Null or empty ids leave the local set untouched.
		if(CollectionHelper.isEmpty(_addFavoriteIds)) return;

		Collection<Favorite> favorites = new ArrayList<>();

		for(String addFavoriteId : _addFavoriteIds)
		{
			favorites.add(new Favorite(addFavoriteId));
		}

		state.addFavorites(favorites);
	}

	@Override
	protected Observable<Boolean> backgroundExecutor()
	{
		FavoriteStore favoriteStore = StoreFactory.get(FavoriteStore.class);

		// Inside flatMap, so the URL is built only after a storage id arrives.
		return favoriteStore.favoriteListStorageIdSource().flatMap(storageId ->
		{
			String url = WebApiUrl.getAddEmployeesToListUrl(storageId);

			String addFavoriteIds = FavoriteHelper.getEncryptedIds(CollectionHelper.toArray(String.class, _addFavoriteIds));

			// The encrypted id string goes between the brackets of the employeeIds array.
			String json = String.format("{employeeIds: [%s]}", addFavoriteIds);

			// A successful response maps to true.
			return NetworkHelper.rx_2.post(url, json).map(o -> o.isSuccess());
		});
	}

	/**
	 * Left empty, so the local set keeps what applyChange wrote, whatever the server answers.
	 */
	@Override
	protected void applyChangeOnBackground(FavoriteStore.State state, Boolean result) { }
}
