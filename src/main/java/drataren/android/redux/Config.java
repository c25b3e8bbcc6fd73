/*
 * Static front for StoreFactory. Store classes are registered with a creator function and later
 * fetched by the same class, and every call delegates straight to StoreFactory.
 */
package drataren.android.redux;

import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;

import rx.functions.Func0;

public class Config {
    /**
     * Public static setting; nothing in this class reads it.
     */
    public static String diskStorageDirectory;

    public static <T extends StoreBase> void register(Class<T> cls, Func0<T> creator) {
        // Without a flag, stores are registered with autoClean set to true.
        register(cls, creator, true);
    }

    public static <T extends StoreBase> void register(Class<T> cls, Func0<T> creator, boolean autoClean) {
        StoreFactory.add(cls, creator, autoClean);
    }

    public static <T extends StoreBase> T get(Class<T> cls) {
        return StoreFactory.get(cls);
    }
}
