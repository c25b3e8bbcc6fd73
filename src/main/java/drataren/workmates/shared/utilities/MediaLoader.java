/*
 * Loads a value for a View on a shared background pool and applies it on the main thread, checking
 * a cache first. start asks the subclass for a key and tags the view with it. A cached value is
 * applied at once; otherwise the view is tagged with a weak reference to this loader, which is
 * then queued. run loads the value, caches it and posts it back. Creating a loader for a view
 * cancels the one tagged on it, and a result is applied only while the view still points to the
 * loader that produced it.
 */
package drataren.workmates.shared.utilities;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.Image.ImageLoadingPriorityQueue;

/**
 *  Media Loader
 */
public abstract class MediaLoader<T> implements Runnable {

    protected static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * With 4 processors this gives 5 core threads and 16 at most. Threads above the core count
     * stop after KEEP_ALIVE idle seconds.
     */
    protected static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    protected static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 8;
    protected static final int KEEP_ALIVE = 1;

    /**
     * Shared by every loader. When the queue refuses a task and no thread can be added,
     * DiscardPolicy drops it silently, and that request's callback never runs.
     */
    protected static final ThreadPoolExecutor _threadPoolExecutor
            = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
            new ImageLoadingPriorityQueue(MAXIMUM_POOL_SIZE),
            new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Posts results to the main thread, where view changes must happen.
     */
    protected static Handler _handler = new Handler(Looper.getMainLooper());

    protected static final int TAG_TASK = "MediaLoader.TASK".hashCode();
    protected static final int TAG_KEY = "MediaLoader.KEY".hashCode();

    /**
     * Weak, so a queued task does not keep a discarded view alive.
     */
    protected WeakReference<View> _refView;
    protected Delegate<T> _callBack;
    protected boolean _isCache = true;
    protected FileHelper.Cancellation cancellation = new FileHelper.Cancellation();

    public MediaLoader(View image) {
        _refView = new WeakReference<>(image);

        // Cancels any loader still tagged on this view, so a reused view does not receive an
        // earlier request's result.
        cancelPreviousTask(image);
    }

    public void start(Delegate<T> callBack) {
        _callBack = callBack;

        String key = getKeyCache();
        View imageView = _refView.get();

        // A null key ends start without loading and without calling the callback.
        if (key == null) return;

        imageView.setTag(TAG_KEY, key);

        // A non-null result from the subclass lookup counts as a hit and skips background loading.
        T object = getObject(key);

        executeObject(imageView, object);
    }

    @Override
    public void run() {

        // Lowers the pool thread's priority so loading yields to UI work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // The flag is checked before loading, before posting and again on the main thread, because
        // cancel can arrive at any of those moments.
        if (cancellation.isCancel) return;

        T object = (T) loadObject();

        if (object != null) {

            // The value is cached even if the task was cancelled during loading.
            if (_isCache) putToCache(getKeyCache(), object);

            if (!cancellation.isCancel) {
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancellation.isCancel) {
                            setObject(object);
                        }
                    }
                });
            }
        }
    }

    public void cancel() {
        cancellation.isCancel = true;
    }


    protected static void cancelPreviousTask(View imageView) {

        // The tag holds a weak reference, so a loader that has already been collected counts as
        // none.
        WeakReference refTask = (WeakReference) imageView.getTag(TAG_TASK);
        MediaLoader mediaLoader = refTask == null ? null : (MediaLoader) refTask.get();

        imageView.setTag(TAG_TASK, null);

        if (mediaLoader != null) {
            mediaLoader.cancel();
        }
    }


    protected abstract String getKeyCache();

    protected abstract String onBuildKeyCache();

    protected abstract Object loadObject();

    protected abstract T getObject(String key);

    protected abstract void setObject(View imageView, T bitmap);

    protected abstract void putToCache(String key, T bitmap);

    /**
     * Runs on the main thread. The value is applied only if the view's task tag still points to
     * this loader, but the callback runs either way while the view is alive.
     */
    protected void setObject(T object) {
        View imageView = _refView == null ? null : _refView.get();

        if (imageView == null) return;

        if (object != null) {
            WeakReference weakReference = (WeakReference) imageView.getTag(TAG_TASK);
            MediaLoader mediaLoader = weakReference == null ? null : (MediaLoader) weakReference.get();
            if (mediaLoader == this) {
                setObject(imageView, object);
            }
        }

        WeakReference current = (WeakReference) imageView.getTag(TAG_TASK);
        // Clears the tag only while it still belongs to this loader, leaving a newer task's tag in
        // place.
        if (current != null && current.get() == this) {
            imageView.setTag(TAG_TASK, null);
        }

        executeCallback(imageView, object);
    }

    protected void executeObject(View imageView, T object) {

        // Cache hit: the value is applied and reported at once, on the calling thread.
        if (object != null) {

            setObject(imageView, object);

            executeCallback(imageView, object);

        } else {
            // The tag must be set before queuing, so setObject can later confirm that this loader
            // is still current.
            imageView.setTag(TAG_TASK, new WeakReference<>(this));
            _threadPoolExecutor.execute(this);
        }
    }

    protected void executeCallback(Object imageView, T object) {
        if (_callBack != null) {
            _callBack.execute(imageView, object);
        }
    }
}
