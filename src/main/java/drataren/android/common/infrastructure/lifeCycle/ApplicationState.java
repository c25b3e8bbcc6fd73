/*
 * Application subclass that republishes app and activity lifecycle events, background and
 * foreground changes, and connectivity changes through static Rx subjects shared by the whole
 * process. In onCreate it registers itself for activity callbacks. Each created, started or
 * resumed activity becomes the weakly held current activity, and each change of current activity
 * registers the connectivity receiver. The receiver keeps a static offline flag and emits only
 * when that flag flips. The app counts as in the background after onTrimMemory reports the UI
 * hidden, and as in the foreground again when any activity resumes.
 */
package drataren.android.common.infrastructure.lifeCycle;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class ApplicationState extends Application implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    /**
     * Starts false, so the app is treated as online until a broadcast reports no connection.
     */
    private static boolean _isOffline;
    /**
     * Weak so the current activity can be collected after it is destroyed; readers may get null.
     */
    private static WeakReference<Activity> _refActivity = new WeakReference<>(null);
    public static boolean isInBackground;

    /**
     * Publish onCreate app
     */
    private static final BehaviorSubject<Application> _onAppAttachBaseContext = BehaviorSubject.create();
    /**
     * BehaviorSubject replays its latest value, so subscribers to onAppCreate that arrive after
     * onCreate still receive the application.
     */
    private static final BehaviorSubject<Application> _onAppCreate = BehaviorSubject.create();
    /**
     * PublishSubject delivers only to current subscribers; late subscribers miss earlier activity
     * events.
     */
    private static final PublishSubject<Activity> _onActivityCreated = PublishSubject.create();
    private static final PublishSubject<Activity> _onActivityStarted = PublishSubject.create();
    private static final PublishSubject<Activity> _onActivityResumed = PublishSubject.create();
    private static final PublishSubject<Activity> _onActivityPaused = PublishSubject.create();
    private static final PublishSubject<Activity> _onActivityStopped = PublishSubject.create();
    private static final PublishSubject<Boolean> _onNetworkStateChanged = PublishSubject.create();
    private static final PublishSubject<Boolean> _onAppRunBackgroundChanged = PublishSubject.create();

    /**
     * asObservable hides the subjects, so outside code can only subscribe, not emit.
     */
    public static final Observable<Application> onAppCreate = _onAppCreate.asObservable();
    public static final Observable<Activity> onActivityStarted = _onActivityStarted.asObservable();
    public static final Observable<Activity> onActivityResumed = _onActivityResumed.asObservable();
    public static final Observable<Boolean> onNetworkStateChanged = _onNetworkStateChanged.asObservable();
    public static final Observable<Boolean> onAppRunBackgroundChanged = _onAppRunBackgroundChanged.asObservable();

    public static boolean isOffline() {
        return _isOffline;
    }

    public static Activity getCurrentActivity() {
        return _refActivity.get();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Emitted before onCreate, as soon as the base context is attached.
        _onAppAttachBaseContext.onNext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering itself is what routes every activity callback below into these subjects.
        this.registerActivityLifecycleCallbacks(this);
        _onAppCreate.onNext(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // UI_HIDDEN means every activity UI is hidden. An activity resuming sets isInBackground
        // back to false.
        if (level == android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            _onAppRunBackgroundChanged.onNext(isInBackground = true);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Creation, start and resume all update the current activity.
        _setRefActivity(activity);
        _onActivityCreated.onNext(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        _setRefActivity(activity);
        _onActivityStarted.onNext(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        _setRefActivity(activity);
        // Emits false only on the transition out of the background, not on every resume.
        if (isInBackground) {
            _onAppRunBackgroundChanged.onNext(isInBackground = false);
        }
        _onActivityResumed.onNext(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        _onActivityPaused.onNext(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        _onActivityStopped.onNext(activity);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Only the current activity's destruction unregisters the receiver and clears the
        // reference; destroying any other activity changes nothing here.
        if (activity.equals(_refActivity.get())) {
            try {
                // unregisterReceiver throws if the receiver is not registered; that failure is
                // swallowed so destruction continues.
                this.unregisterReceiver(receiver);
            } catch (Throwable ignore) {
            }
            _refActivity = new WeakReference<>(null);
        }
    }

    private void _setRefActivity(Activity activity) {
        // Registration happens only when the current activity changes, so repeated start and
        // resume of the same activity do not register again.
        if (!activity.equals(_refActivity.get())) {
            _refActivity = new WeakReference<>(activity);
            this.registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    /*
    To publish network is on-line or off-line
     */
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // A null active network counts as disconnected.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            // Example: connected while flagged offline sets the flag false and emits true;
            // connected while already online emits nothing.
            if (isConnected && _isOffline) {
                _isOffline = false;
                _onNetworkStateChanged.onNext(true);
            } else if (!isConnected && !_isOffline) {
                _isOffline = true;
                _onNetworkStateChanged.onNext(false);
            }
        }
    };
}
