/*
 * A process-wide registry that maps each store class to a wrapper, which builds that store lazily
 * from a creator. On first get, the store is created and its initState runs on a new
 * background-priority thread. When the store reports ready, obsReady becomes true, and that
 * releases any queued applyChange tasks. The returned store may therefore not be ready yet. save
 * and resume run on a background thread over a snapshot of the wrappers. clear disposes every
 * store and empties the registry. _lock guards the map, and each snapshot is copied under the lock
 * so the stores are walked without holding it.
 */
package drataren.android.redux.stores;

import android.os.Process;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import drataren.android.utils.thread.RunnableBackGround;
import drataren.android.utils.thread.ThreadHelper;

import rx.functions.Action0;
import rx.functions.Func0;

public class StoreFactory {

    private static final Object _lock = new Object();
    private static final Map<Class, Wrapper> _resolver = new HashMap<>();

    public static boolean hasStore() {
        return !(_resolver == null || _resolver.isEmpty());
    }

    public static <T extends StoreBase> void add(Class<T> type, Func0<T> creator) {
        add(type, creator, true);
    }

    public static <T extends StoreBase> void add(Class<T> type, Func0<T> creator, boolean autoClean) {

        synchronized (_lock) {
            // The first registration for a type wins. A later add with a different creator or
            // autoClean setting is ignored.
            if (!_resolver.containsKey(type))
                _resolver.put(type,
                        autoClean ? new WeakWrapper<T>(creator) : new StrongWrapper<T>(creator));
        }
    }

    public static <T extends StoreBase> T get(Class<T> type) {

        synchronized (_lock) {
            Wrapper<T> wrapper = _resolver.get(type);
            // An unregistered type gives null. Creation happens under _lock, so two concurrent
            // gets for the same type receive the same instance.
            return wrapper == null ? null : wrapper.createIfNotExisted();
        }
    }

    public static void save() {
        ThreadHelper.start(new RunnableBackGround() {
            @Override
            public void execute() {

                Collection<Wrapper> collection;
                synchronized (_lock) {
                    collection = new ArrayList<>(_resolver.values());
                }

                for (Wrapper wrapper : collection) {
                    StoreBase store = wrapper.getInstance();
                    // A store that was never created, or whose weak reference was reclaimed, is
                    // skipped. Saving never creates a store.
                    if (store != null) {
                        store.saveState();
                    }
                }
            }
        });
    }

    public static void resume() {
        ThreadHelper.start(new RunnableBackGround() {
            @Override
            public void execute() {

                Collection<Wrapper> collection;
                synchronized (_lock) {
                    collection = new ArrayList<>(_resolver.values());
                }

                for (Wrapper wrapper : collection) {
                    StoreBase store = wrapper.getInstance();
                    if (store != null) {
                        store.resume();
                    }
                }
            }
        });
    }

    /**
     * Unlike save and resume, clear runs on the caller's thread. Once it returns, types must be
     * added again before get returns a store.
     */
    public static void clear() {

        Collection<Wrapper> collection;
        synchronized (_lock) {
            collection = new ArrayList<>(_resolver.values());
        }

        for (Wrapper wrapper : collection) {
            wrapper.dispose();
        }

        synchronized (_lock) {
            _resolver.clear();
        }
    }

    public static Class[] getAllStoreTypes() {

        synchronized (_lock) {
            Class[] classes = new Class[_resolver.size()];
            // The array follows HashMap iteration order, which is unspecified.
            return _resolver.keySet().toArray(classes);
        }
    }

    private static abstract class Wrapper<T extends StoreBase> {

        protected final Func0<T> creator;

        private Wrapper(Func0<T> creator) {
            this.creator = creator;
        }

        protected abstract T onCreateInstance();

        protected abstract T getInstance();

        /**
         * Clearing a store marks it not ready and empties its dispatcher and reducer queue.
         */
        public void dispose() {
            T store = getInstance();
            if (store != null)
                store.clear();
        }

        public T createIfNotExisted() {

            T store = getInstance();

            if (store == null) {

                // onCreateInstance records the new instance in the wrapper, so later gets return
                // it without starting initState again.
                store = onCreateInstance();
                final T temp = store;
                // initialize the new store's state on a background-priority thread
                new Thread(new Runnable() {
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        temp.initState(new Action0() {
                            @Override
                            public void call() {
                                // Marking the store ready releases any applyChange tasks already
                                // queued on it.
                                temp.obsReady.onNext(true);
                            }
                        });
                    }
                }).start();
            }

            return store;
        }
    }

    private static class StrongWrapper<T extends StoreBase> extends Wrapper<T> {

        private StrongWrapper(Func0<T> creator) {
            super(creator);
        }

        private T _instance;

        @Override
        protected T onCreateInstance() {
            return _instance = creator.call();
        }

        @Override
        protected T getInstance() {
            return _instance;
        }

        public void dispose() {
            super.dispose();
            // Dropping the reference means the next get through this wrapper would build and
            // initialize a fresh store.
            _instance = null;
        }
    }

    private static class WeakWrapper<T extends StoreBase> extends Wrapper<T> {

        /**
         * Only a weak reference is kept. Once callers drop the store, it can be reclaimed, and the
         * next get builds a new one and runs initState again; a FileStoreBase, for example,
         * reloads its file.
         */
        private WeakReference<T> _refInstance;

        private WeakWrapper(Func0<T> creator) {
            super(creator);
        }

        @Override
        protected T onCreateInstance() {
            T store = creator.call();
            _refInstance = new WeakReference<>(store);
            return store;
        }

        @Override
        protected T getInstance() {
            return _refInstance == null ? null : _refInstance.get();
        }

        public void dispose() {
            super.dispose();
            _refInstance = null;
        }
    }
}
