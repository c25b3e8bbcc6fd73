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

/**
 * Removes favorites by employee id, mirroring the add action. applyChange drops matching Favorite
 * objects from the local set, and backgroundExecutor sends a DELETE with the same ids once the
 * list's storage id is known. The Boolean result is not applied to state.
 */
public class RemoveFavoriteAction extends OnlineRetryAction<FavoriteStore.State, Boolean>
{
	/**
	 * Despite its name, this field holds the ids to remove.
	 */
	private final Collection<String> _addFavoriteIds;

	public RemoveFavoriteAction(Collection<String> addFavoriteIds)
	{
		_addFavoriteIds = addFavoriteIds;
		// An analytics event starts on every construction, dispatched or not.
		new AnalyticAction(AnalyticType.Favourites, LocalizeUtil.localize.editFavourite()).start();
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

		Collection<Favorite> removeFavorites = new ArrayList<>();

		for(String removePerson : _addFavoriteIds)
		{
			// Each Favorite is built from its id alone for matching against the set.
			removeFavorites.add(new Favorite(removePerson));
		}

		state.removeFavorites(removeFavorites);
	}

	@Override
	protected Observable<Boolean> backgroundExecutor()
	{
		FavoriteStore favoriteStore = StoreFactory.get(FavoriteStore.class);

		// The request waits for the storage id through flatMap.
		return favoriteStore.favoriteListStorageIdSource().flatMap(storageId ->
		{
			String url = WebApiUrl.getRemoveEmployeesFromListUrl(storageId);

			String addFavoriteIds = FavoriteHelper.getEncryptedIds(CollectionHelper.toArray(String.class, _addFavoriteIds));

			// The DELETE carries this JSON body, with the encrypted ids inside the array brackets.
			String json = String.format("{employeeIds: [%s]}", addFavoriteIds);

			return NetworkHelper.rx_2.delete(url, json).map(o -> o.isSuccess());
		});
	}

	@Override
	protected void applyChangeOnBackground(FavoriteStore.State state, Boolean result) { }
}
