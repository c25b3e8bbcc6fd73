/*
 * Keeps the user's favorites as an ImmutableSet inside a nested State and republishes the whole
 * list through a BehaviorSubject after each change, so a late subscriber gets the current list at
 * once. Actions change the set only through State's methods, and each of those methods pushes a
 * fresh list when it changes the set. The store also looks up and caches the server id of the
 * favorites list that the network actions need.
 */
package drataren.workmates.favorite.store;

import java.util.Collection;
import java.util.Date;

import drataren.android.redux.rules.CancelExecutingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.rules.SequenceRule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.favorite.models.Favorite;
import drataren.workmates.favorite.store.actions.AddFavoriteAction;
import drataren.workmates.favorite.store.actions.RemoveFavoriteAction;
import drataren.workmates.favorite.store.actions.SyncFavoriteListAction;
import drataren.workmates.kotlin.favorite.FavoriteHelper;
import drataren.workmates.shared.utilities.CollectionHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

public class FavoriteStore extends FileStoreBase<FavoriteStore.State>
{
	/**
	 * Fed only while it has no value, and as a BehaviorSubject it replays that one id to each
	 * later subscriber.
	 */
	private final BehaviorSubject<Long> _favoriteListStorageIdSource = BehaviorSubject.create();
	private final BehaviorSubject<Collection<Favorite>> _favoriteSource = BehaviorSubject.create();
	public final Observable<Collection<Favorite>> favoriteChanged = _favoriteSource.asObservable();

	@Override
	protected void onInitState(Object obj, Action0 callback)
	{
		state = new State();
		// Anything other than an ImmutableSet, null included, leaves State's empty default set in
		// place.
		state.favorites = obj instanceof ImmutableSet ? (ImmutableSet<Favorite>)obj : state.favorites;
		callback.call();

		// Published after the callback, so the first list subscribers see is the loaded set or an
		// empty one.
		_favoriteSource.onNext(state.favorites.toList());
	}

	@Override
	protected Object onSave()
	{
		return null;
	}

	@Override
	protected Rule[] createDispatchingRules()
	{
		return new Rule[]
				{
						new SequenceRule(AddFavoriteAction.class, RemoveFavoriteAction.class, SyncFavoriteListAction.class),
						new CancelExecutingRule(SyncFavoriteListAction.class)
				};
	}

	@Override
	protected boolean hasChanged(Date version)
	{
		return state.favorites.hasChanged(version);
	}

	public Observable<Long> favoriteListStorageIdSource()
	{
		// first() completes after one storage id, so each caller's flatMap makes one request.
		// The id of the server's list named "favorites" is looked up, on the caller's thread at
		// subscription, until one has been published; callers wait until then.
		return Observable.defer(() -> {
			if (!_favoriteListStorageIdSource.hasValue()) {
				Long storageId = FavoriteHelper.INSTANCE.getFavoriteListId(null);
				if (storageId != null) _favoriteListStorageIdSource.onNext(storageId);
			}
			return _favoriteListStorageIdSource.asObservable().first();
		});
	}

	public class State
	{
		/**
		 * Starts empty so toList and hasChanged work before any load or action.
		 */
		protected ImmutableSet<Favorite> favorites = new ImmutableSet<>(new Favorite[0]);

		public void addFavorites(Collection<Favorite> addFavorites)
		{
			// Null or empty input returns early and publishes nothing.
			if(CollectionHelper.isEmpty(addFavorites)) return;

			favorites = favorites.addOrUpdate(addFavorites);

			_favoriteSource.onNext(favorites.toList());
		}

		public void removeFavorites(Collection<Favorite> removeFavoriteIds)
		{
			if(CollectionHelper.isEmpty(removeFavoriteIds)) return;

			favorites = favorites.removeAll(removeFavoriteIds);

			_favoriteSource.onNext(favorites.toList());
		}

		public void refreshFavorites(Collection<Favorite> list)
		{
			if(list != null)
			{
				// A null list keeps the current set and publishes nothing, while an empty list
				// clears the set and publishes an empty list.
				favorites = new ImmutableSet<>(list);
				_favoriteSource.onNext(favorites.toList());
			}
		}

	}
}
