/*
 * Adds a create-view event to DatabindLifeCycle. addOnCreateView stores listeners under the
 * CREATE_VIEW key through addListener, and triggerOnCreateView calls each one with the inflater,
 * container and saved state.
 */
package drataren.android.common.infrastructure.lifeCycle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import rx.functions.Action3;

public abstract class FragmentLifeCycle extends DatabindLifeCycle {

    // region properties

    protected static final String CREATE_VIEW = "CREATE_VIEW";

    // endregion

    // region extend methods

    public void addOnCreateView(Action3<LayoutInflater, ViewGroup, Bundle> callback) {
        addListener(CREATE_VIEW, callback);
    }

    // endregion

    // region public methods

    @SuppressWarnings("unchecked")
    public void triggerOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The unchecked cast holds only while Action3 listeners are the only ones registered under
        // this key.
        List<Action3<LayoutInflater, ViewGroup, Bundle>> callbacks = (List<Action3<LayoutInflater, ViewGroup, Bundle>>) listeners.get(CREATE_VIEW);
        // With no listeners registered, nothing runs.
        if (callbacks != null) {
            for (Action3<LayoutInflater, ViewGroup, Bundle> callback : callbacks) {
                callback.call(inflater, container, savedInstanceState);
            }
        }
    }

    // endregion
}
