/*
 * Shows an image that is already available at once, then queues itself on the thread pool to fetch
 * the API image again, so a refreshed copy can replace it; when offline, cancelled or given an
 * empty URL, the refresh yields null.
 */
package drataren.workmates.shared.utilities.Image;

import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.StringHelper;

public class ApiRefreshImageLoader extends ApiImageLoader {

    public ApiRefreshImageLoader(ImageView refView, String url, FileHelper.Directory directory) {
        super(refView, url, directory);
    }

    @Override
    protected void executeObject(View view, Object obj) {
        // A non-null object is shown immediately and the callback is run once, then cleared so
        // this path does not run it again.
        if (obj != null) {
            setObject(view, obj);

            if (_callBack != null) {
                _callBack.execute(view, obj);
            }

            _callBack = null;
        }

        // Tagging the view with this loader before queuing lets ImageLoader.setObject accept the
        // refreshed bitmap, since it only applies bitmaps from the view's current task.
        view.setTag(TAG_TASK, new WeakReference<>(this));
        _threadPoolExecutor.execute(this);
    }

    @Override
    protected Object loadImage(int maxWidth, int maxHeight) {
        if (StringHelper.isEmpty(_url)) {
            return null;
        }

        //--- load image from network.
        if (!ApplicationState.isOffline() && !cancellation.isCancel) {
            downloadFile();
            return FileHelper.loadImage(_dirCache, _fileName, maxWidth, maxHeight);
        }

        // null when the app is offline or the load was cancelled
        return null;
    }
}
