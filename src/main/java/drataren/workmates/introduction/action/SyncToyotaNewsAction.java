/*
 * Fetches news over the network as a list of ToyotaModel, converts each item into a NewsModel and
 * stores the list in IntroductionStore, which republishes it on obsNews. applyChange first records
 * whether the state already held news; the mapping step then overwrites that flag from the fetched
 * count, so hasData reports whichever of the two ran last. The converted list reaches the state
 * through applyChangeOnBackground, and updateNewsAction there ignores a null list.
 */
package drataren.workmates.introduction.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.introduction.model.NewsModel;
import drataren.workmates.introduction.model.toyota.ToyotaModel;
import drataren.workmates.introduction.store.IntroductionStore;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;
import rx.functions.Func1;

public class SyncToyotaNewsAction  extends AsyncActionBase<IntroductionStore.State, List<NewsModel>> {

    /**
     * True when a non-empty news list is known, either from existing state or from the latest
     * fetch.
     */
    private boolean _hasData;

    @Override
    protected void applyChange(IntroductionStore.State state) {
        List<NewsModel> newsModels = state.getNewsInfo();
        _hasData = newsModels != null && newsModels.size() > 0;
    }

    @Override
    protected Observable<List<NewsModel>> backgroundExecutor() {
        // Gson needs a TypeToken to keep the List<ToyotaModel> element type, which erasure would
        // otherwise drop during deserialization.
        Type type = new TypeToken<List<ToyotaModel>>() {}.getType();
        Observable<List<ToyotaModel>> listObs = NetworkHelper.rx_2.get(type,
                "https://www.toyotaforklift.com/wp-json/wp/v2/news?_fields=id,excerpt,title,link,content,date",
                new ArrayList<>(), null);
        return listObs.map(new Func1<List<ToyotaModel>, List<NewsModel>>() {
            @Override
            public List<NewsModel> call(List<ToyotaModel> toyotaModels) {
                List<NewsModel> newsModels = new ArrayList<>();
                // A null response yields an empty list rather than null, so later steps always
                // receive a list and hasData becomes false.
                if(toyotaModels != null) {
                    for (ToyotaModel model:toyotaModels) {
                        NewsModel newsModel = new NewsModel();
                        newsModel.date = model.date;
                        newsModel.link = model.link;
                        // The numeric id becomes text, e.g. 42 becomes "42".
                        newsModel.id = String.valueOf(model.id);
                        // The nested rendered texts may be absent; a missing title, content or
                        // excerpt leaves the matching NewsModel field null.
                        newsModel.title = model.title != null ? model.title.rendered : null;
                        newsModel.content = model.content != null ? model.content.rendered : null;
                        newsModel.description = model.excerpt != null ? model.excerpt.rendered : null;
                        newsModels.add(newsModel);
                    }
                }
                _hasData = newsModels.size() > 0;
                return newsModels;
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(IntroductionStore.State state, List<NewsModel> news) {
        state.updateNewsAction(news);
    }

    @Override
    protected StoreBase<IntroductionStore.State> getStore() {
        return IntroductionStore.instance();
    }

    public boolean hasData() {
        return _hasData;
    }
}
