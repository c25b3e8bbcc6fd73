/*
 * Base activity that forwards each framework lifecycle callback to a DatabindLifeCycle. Subclasses
 * hook in by registering on lifeCycle, because the callbacks themselves are final. The constructor
 * builds the lifecycle so that subscribers come from setupSubscribers. It adds an onCreate hook
 * that builds the content view and takes over back presses, then hands the lifecycle to
 * attachedLifeCycle. When isValidated returns false, the lifecycle has no subscribers and none of
 * these hooks. The startActivityForResult overloads pass the lifecycle an action that launches the
 * intent through the framework and then runs an optional callback.
 */
package drataren.android.common.infrastructure.lifeCycle;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action3;

public abstract class ActivityBase extends AppCompatActivity {
    public final DatabindLifeCycle lifeCycle;

    public ActivityBase() {
        // Called from the constructor, so an override runs before the subclass's own field
        // initializers and must not depend on them.
        if (isValidated()) {
            this.lifeCycle = new DatabindLifeCycle() {
                @Override
                protected SubscriptionInfo[] setupSubscribers() {
                    return ActivityBase.this.setupSubscribers();
                }
            };

            // The back callback is created enabled, so it intercepts every back press and routes
            // it to onBackPressedCallback, whose default finishes the activity.
            this.lifeCycle.addOnCreate((savedInstanceState) -> {
                ActivityBase.this.onCreateContentView(savedInstanceState);
                OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
                if (dispatcher != null)
                    dispatcher.addCallback(new OnBackPressedCallback(true) {
                        @Override
                        public void handleOnBackPressed() {
                            onBackPressedCallback();
                        }
                    });
            });
            // Runs during construction, before onCreate, so hooks a subclass registers here are in
            // place for the first lifecycle notification.
            attachedLifeCycle(this.lifeCycle);
        } else {
            // Unvalidated activities still get a lifecycle so the final callbacks below can notify
            // it without null checks.
            this.lifeCycle = new DatabindLifeCycle() {
                @Override
                protected SubscriptionInfo[] setupSubscribers() {
                    return null;
                }
            };
        }
    }

    protected boolean isValidated() {
        return true;
    }

    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
    }

    /**
     * ** onCreate
     **/

    @Override
    final protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAfterCreate runs after super.onCreate but before the lifecycle's onCreate listeners,
        // so it comes before onCreateContentView.
        onAfterCreate();
        lifeCycle.notifyOnCreate(savedInstanceState);
    }

    protected void onAfterCreate() {
    }

    protected void onCreateContentView(Bundle savedInstanceState) {
    }

    /**
     * ** onStart
     **/
    @Override
    final public void onStart() {
        super.onStart();
        lifeCycle.notifyOnStart();
    }

    /**
     * ** onResume
     **/
    @Override
    final public void onResume() {
        super.onResume();
        lifeCycle.notifyOnResume();
    }

    /**
     * ** onActivityResult
     **/
    @Override
    final protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Listeners see the result before the superclass dispatches it further.
        lifeCycle.notifyOnActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * onRequestPermissionsResult
     */
    @Override
    final public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        lifeCycle.notifyOnRequestPermissionResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * ** onPause
     **/
    @Override
    final public void onPause() {
        // Pause and stop listeners run before super, while the activity is still in its earlier
        // state; start and resume listeners run after super.
        lifeCycle.notifyOnPause();
        super.onPause();
    }

    /**
     * ** onStop
     **/
    @Override
    final public void onStop() {
        lifeCycle.notifyOnStop();
        super.onStop();
    }

    /**
     * ** onDestroy
     **/
    @Override
    final protected void onDestroy() {
        // The subclass onDestroyView hook runs before lifecycle destroy listeners.
        onDestroyView();
        lifeCycle.notifyOnDestroy();
        super.onDestroy();
    }

    @Override
    final public void onDetachedFromWindow() {
        // The lifecycle's destroy-view event is raised when the window detaches, not from
        // onDestroy.
        lifeCycle.notifyOnDestroyView();
        super.onDetachedFromWindow();
    }

    protected void onDestroyView() {
    }

    /**
     * User method
     **/

    protected SubscriptionInfo[] setupSubscribers() {
        return null;
    }

    public int getBottomMargin() {
        return 0;
    }

    /**
     * onBackPressedCallback of backPressedDispatcher
     */
    protected void onBackPressedCallback() {
        finish();
    }

    /**
     * Get main view to show popup of activity
     */
    public View getPopupView() {
        // The root content view of the activity serves as the popup anchor.
        return findViewById(android.R.id.content);
    }

    public Observable<Instrumentation.ActivityResult> startActivityForResult(Intent intent) {
        // Both shorter overloads pass null for whichever of options or callback they omit.
        return startActivityForResult(intent, null, null);
    }

    public Observable<Instrumentation.ActivityResult> startActivityForResult(Intent intent, Action0 callback) {
        return startActivityForResult(intent, null, callback);
    }

    public Observable<Instrumentation.ActivityResult> startActivityForResult(Intent intent, Bundle options, Action0 callback) {
        // The action receives the request code from the lifecycle and calls the superclass method
        // directly, so this overload is not re-entered.
        return lifeCycle.startActivityForResult(intent, options, new Action3<Intent, Integer, Bundle>() {
            @Override
            public void call(@Nullable Intent intent, Integer requestCode, @Nullable Bundle options) {
                ActivityBase.super.startActivityForResult(intent, requestCode, options);

                if (callback != null)
                    callback.call();
            }
        });
    }
}
