/*
 * In-memory store that keeps no GIF data but republishes it. State.addGiphyData pushes each result
 * onto a PublishSubject, which callers observe through giphyDataChanged. Since it is a
 * PublishSubject, only subscribers attached at the moment of the push receive that result.
 */
package drataren.workmates.shared.store;

import java.util.ArrayList;
import java.util.Collection;

import drataren.android.redux.stores.MemoryStore;
import drataren.workmates.chat.chatDetail.models.GifData;
import drataren.workmates.shared.model.GiphyResult;
import drataren.workmates.shared.utilities.CollectionHelper;

import rx.Observable;
import rx.subjects.PublishSubject;

public class GiphyStore extends MemoryStore<GiphyStore.State> {
    public final Observable<GiphyResult> giphyDataChanged;
    private final PublishSubject<GiphyResult> _dataChangedSource;

    public GiphyStore() {
        state = new State();
        _dataChangedSource = PublishSubject.create();
        giphyDataChanged = _dataChangedSource.asObservable();
    }

    public class State {

        public void addGiphyData(String searchKey, Collection<GifData> datas) {
            // An empty result is published as a fresh empty list.
            if (CollectionHelper.isEmpty(datas)) {
                datas = new ArrayList<>();
            }

            _dataChangedSource.onNext(new GiphyResult(searchKey, datas));
        }
    }
}
