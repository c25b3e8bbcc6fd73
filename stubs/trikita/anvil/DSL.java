/*
 * Stand-in for trikita.anvil.DSL (Anvil), which can't be had here: the attributes the app sets inside a renderable, each
 * applied to the mounted view by Anvil.attr. After an event listener set here has run, every mounted view is rendered again.
 */
package trikita.anvil;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Offers only the few attributes the app sets, while the library's DSL has setters for most view
 * properties.
 */
public class DSL extends BaseDSL {
    private static final Anvil.AttrFunc<Boolean> VISIBILITY = (v, show, old) -> v.setVisibility(show ? View.VISIBLE : View.GONE);
    private static final Anvil.AttrFunc<Boolean> ENABLED = (v, enabled, old) -> v.setEnabled(enabled);
    private static final Anvil.AttrFunc<Float> ALPHA = (v, alpha, old) -> v.setAlpha(alpha);
    private static final Anvil.AttrFunc<Integer> TEXT_COLOR = (v, color, old) -> ((TextView) v).setTextColor(color);
    private static final Anvil.AttrFunc<Boolean> CHECKED = (v, checked, old) -> ((CompoundButton) v).setChecked(checked);
    private static final Anvil.AttrFunc<CharSequence> TEXT = (v, text, old) -> {
        TextView textView = (TextView) v;
        if (!TextUtils.equals(textView.getText(), text)) textView.setText(text);
    };
    private static final Anvil.AttrFunc<View.OnClickListener> ON_CLICK = (v, listener, old) -> v.setOnClickListener(listener);
    private static final Anvil.AttrFunc<CompoundButton.OnCheckedChangeListener> ON_CHECKED_CHANGE =
            (v, listener, old) -> ((CompoundButton) v).setOnCheckedChangeListener(listener);
    /** One watcher is added per view; it hands each change to the watcher of the view's last render. */
    private static final Map<View, TextForwarder> textForwarders = new WeakHashMap<>();
    private static final Anvil.AttrFunc<SimpleTextWatcher> ON_TEXT_CHANGED = (v, watcher, old) -> {
        TextForwarder forwarder = textForwarders.get(v);
        if (forwarder == null) {
            forwarder = new TextForwarder();
            textForwarders.put(v, forwarder);
            ((TextView) v).addTextChangedListener(forwarder);
        }
        forwarder.target = watcher;
    };

    private static final class TextForwarder implements SimpleTextWatcher {
        SimpleTextWatcher target;

        @Override
        public void onTextChanged(CharSequence s) {
            if (target == null) return;
            target.onTextChanged(s);
            Anvil.render();
        }
    }

    public static <T> void attr(Anvil.AttrFunc<T> func, T value) {
        Anvil.attr(func, value);
    }

    public static void visibility(boolean show) {
        Anvil.attr(VISIBILITY, show);
    }

    public static void enabled(boolean enabled) {
        Anvil.attr(ENABLED, enabled);
    }

    public static void alpha(float alpha) {
        Anvil.attr(ALPHA, alpha);
    }

    public static void text(CharSequence text) {
        Anvil.attr(TEXT, text);
    }

    public static void textColor(int color) {
        Anvil.attr(TEXT_COLOR, color);
    }

    public static void checked(boolean checked) {
        Anvil.attr(CHECKED, checked);
    }

    public static void onClick(View.OnClickListener listener) {
        Anvil.attr(ON_CLICK, listener == null ? null : v -> {
            listener.onClick(v);
            Anvil.render();
        });
    }

    public static void onCheckedChange(CompoundButton.OnCheckedChangeListener listener) {
        Anvil.attr(ON_CHECKED_CHANGE, listener == null ? null : (button, checked) -> {
            listener.onCheckedChanged(button, checked);
            Anvil.render();
        });
    }

    public static void onTextChanged(SimpleTextWatcher watcher) {
        Anvil.attr(ON_TEXT_CHANGED, watcher);
    }
}
