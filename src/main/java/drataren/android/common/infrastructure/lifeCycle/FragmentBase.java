/*
 * Base fragment that forwards final framework callbacks to a FragmentLifeCycle, in the same way as
 * the activity base. The lifecycle is created lazily on the first onCreateView instead of in a
 * constructor. Because of that, callbacks that can arrive before it exists check for null and skip
 * the notification. The view comes from onCreateContentView through a create-view listener and is
 * cached in contentView, so later onCreateView calls return that same view.
 */
package drataren.android.common.infrastructure.lifeCycle;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;

import rx.Observable;
import rx.functions.Action0;

public abstract class FragmentBase extends Fragment {

    public FragmentLifeCycle lifeCycle;
    protected View contentView;

    @Override
    final public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created once per fragment instance, so attachedLifeCycle runs only on the first view
        // creation.
        if (lifeCycle == null) {
            lifeCycle = new FragmentLifeCycle() {
                @Override
                protected SubscriptionInfo[] setupSubscribers() {
                    return FragmentBase.this.setupSubscribers();
                }
            };
            lifeCycle.addOnCreateView((inflater1, container1, savedInstanceState1) -> {
                // Nothing here clears contentView, so a view recreated after onDestroyView is the
                // cached one and onCreateContentView is not called again.
                if (contentView == null)
                    contentView = onCreateContentView(inflater1, container1, savedInstanceState1);
            });
            attachedLifeCycle(lifeCycle);
        }
        // Create-view listeners run on every onCreateView, not only the first.
        lifeCycle.triggerOnCreateView(inflater, container, savedInstanceState);
        return contentView;
    }

    protected abstract View onCreateContentView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState);

    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
    }

    /**
     * ** onStart
     **/
    @Override
    final public void onStart() {
        // Unlike the activity base, start and resume listeners run before super here.
        if (lifeCycle != null) {
            lifeCycle.notifyOnStart();
        }
        super.onStart();
    }

    /**
     * ** onResume
     **/
    @Override
    final public void onResume() {
        if (lifeCycle != null) {
            lifeCycle.notifyOnResume();
        }
        super.onResume();
    }

    /**
     * ** onActivityResult
     **/
    @Override
    final public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (lifeCycle != null) {
            lifeCycle.notifyOnActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ** onPause
     **/
    @Override
    final public void onPause() {
        if (lifeCycle != null) {
            lifeCycle.notifyOnPause();
        }
        super.onPause();
    }

    /**
     * ** onStop
     **/
    @Override
    final public void onStop() {
        if (lifeCycle != null) {
            lifeCycle.notifyOnStop();
        }
        super.onStop();
    }

    /**
     * ** onDestroy
     **/
    @Override
    final public void onDestroy() {
        if (lifeCycle != null)
            lifeCycle.notifyOnDestroy();
        super.onDestroy();
    }

    @Override
    final public void onDestroyView() {
        // No null check: the lifecycle exists once onCreateView has run.
        lifeCycle.notifyOnDestroyView();
        super.onDestroyView();
    }

    protected SubscriptionInfo[] setupSubscribers() {
        return null;
    }

    public Observable<Instrumentation.ActivityResult> startActivityForResult(Intent intent) {
        return startActivityForResult(intent, null, null);
    }

    public Observable<Instrumentation.ActivityResult> startActivityForResult(Intent intent, Action0 callback) {
        // The callback comes before options in this overload's parameter order, the reverse of the
        // activity base.
        return startActivityForResult(intent, callback, null);
    }

    public Observable<Instrumentation.ActivityResult> startActivityForResult(Intent intent, Action0 callback, Bundle options) {
        // The action launches the intent through the superclass with the lifecycle's request code,
        // then runs the optional callback.
        return lifeCycle.startActivityForResult(intent, options, (intent1, requestCode, options1) -> {
            FragmentBase.super.startActivityForResult(intent1, requestCode, options1);

            if (callback != null)
                callback.call();
        });
    }
}
