/*
 * Replaces the whole favorites set with Favorite objects built from the given id strings,
 * synchronously and without any request.
 */
package drataren.workmates.favorite.store.actions;

import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.favorite.models.Favorite;
import drataren.workmates.favorite.store.FavoriteStore;

public class UpdateFavoriteAction extends ActionBase<FavoriteStore.State>
{
	List<Favorite> _favorites = new ArrayList<>();

	public UpdateFavoriteAction(List<String> helpdeskJsonModels)
	{
		// A null list leaves _favorites empty, and because refreshFavorites skips only null,
		// applying this action then clears every favorite.
		if(helpdeskJsonModels != null)
		{
			for(String helpdeskJsonModel : helpdeskJsonModels)
			{
				_favorites.add(new Favorite(helpdeskJsonModel));
			}
		}
	}

	@Override
	protected StoreBase<FavoriteStore.State> getStore()
	{
		return StoreFactory.get(FavoriteStore.class);
	}

	@Override
	protected void applyChange(FavoriteStore.State state)
	{
		// The whole set is swapped, not merged, so favorites absent from the list are removed.
		state.refreshFavorites(_favorites);
	}
}
