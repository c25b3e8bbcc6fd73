package drataren.android.media.structure;

/**
 * Items kept in memory by key.
 */
public interface MemoryCache<T> {
    T get(String key);

    void put(String key, T value);
}
