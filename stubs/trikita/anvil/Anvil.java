/*
 * Stand-in for trikita.anvil.Anvil (Anvil, the reactive view library), which can't be had here. Written from the app's calls:
 * mount(view, renderable) renders the renderable for that view at once and keeps it; render() renders every mounted one again
 * (on the main thread); unmount(view) forgets it. While a renderable runs, the DSL calls apply to its mounted view; an attribute
 * is applied only when its value differs from the one at the same place in the view's last render (oldValue; null the first time).
 */
package trikita.anvil;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

public final class Anvil {
    public interface Renderable {
        void view();
    }

    public interface AttrFunc<T> {
        void apply(View v, T newValue, T oldValue);
    }

    private static final class Mount {
        final Renderable renderable;
        final List<Object> values = new ArrayList<>();
        int index;

        Mount(Renderable renderable) {
            this.renderable = renderable;
        }
    }

    private static final Map<View, Mount> mounts = new WeakHashMap<>();
    private static View currentView;
    private static Mount currentMount;
    private static Handler mainHandler;

    private Anvil() {
    }

    public static <T extends View> T mount(T view, Renderable renderable) {
        if (view == null || renderable == null) return view;
        Mount mount = new Mount(renderable);
        mounts.put(view, mount);
        render(view, mount);
        return view;
    }

    public static void unmount(View view) {
        mounts.remove(view);
    }

    public static void render() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(Anvil::render);
            return;
        }
        for (Map.Entry<View, Mount> entry : new ArrayList<>(mounts.entrySet()))
            render(entry.getKey(), entry.getValue());
    }

    private static void render(View view, Mount mount) {
        View previousView = currentView;
        Mount previousMount = currentMount;
        currentView = view;
        currentMount = mount;
        mount.index = 0;
        try {
            mount.renderable.view();
        } finally {
            currentView = previousView;
            currentMount = previousMount;
        }
    }

    @SuppressWarnings("unchecked")
    static <T> void attr(AttrFunc<T> func, T value) {
        Mount mount = currentMount;
        if (mount == null) return;
        int index = mount.index++;
        T oldValue = null;
        if (index < mount.values.size()) {
            oldValue = (T) mount.values.get(index);
            if (Objects.deepEquals(oldValue, value)) return;
            mount.values.set(index, value);
        } else {
            mount.values.add(value);
        }
        func.apply(currentView, value, oldValue);
    }
}
