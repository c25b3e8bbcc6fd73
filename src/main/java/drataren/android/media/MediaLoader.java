package drataren.android.media;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Loads one media item per subscription: waits for the condition (e.g. the wanted size), answers
 * from the cache when the cached item fits it, else loads and puts the result into the cache.
 * Loaders with the same class and cacheKey are equal.
 */
public abstract class MediaLoader<RESULT, CONDITION> {
    protected final String cacheKey;
    protected CONDITION condition;

    public final Observable<RESULT> rxBitmap = Observable.defer(() -> resolveCondition()
            .flatMap(new Func1<CONDITION, Observable<RESULT>>() {
                @Override
                public Observable<RESULT> call(CONDITION value) {
                    condition = value;
                    RESULT cached = getFromCache();
                    if (cached != null && onCacheHit(cached))
                        return Observable.just(cached);

                    return load().doOnNext(new Action1<RESULT>() {
                        @Override
                        public void call(RESULT result) {
                            putToCache(result);
                        }
                    });
                }
            }));

    public MediaLoader(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    protected abstract Observable<CONDITION> resolveCondition();

    protected abstract RESULT getFromCache();

    protected abstract boolean onCacheHit(RESULT result);

    protected abstract void putToCache(RESULT result);

    protected abstract Observable<RESULT> load();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && cacheKey.equals(((MediaLoader) o).cacheKey);
    }

    @Override
    public int hashCode() {
        return cacheKey.hashCode();
    }
}
