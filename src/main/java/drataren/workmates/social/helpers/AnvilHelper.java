/*
 * Wires Anvil renderables to Android views so that each one renders only while its view is
 * attached to a window. mount registers an attach-state listener that calls Anvil.mount on attach
 * and Anvil.unmount on detach. The two bind methods build on mount, wrapping a click or text
 * callback in a renderable that sets the listener through the Anvil DSL.
 */
package drataren.workmates.social.helpers;

import android.view.View;

import rx.functions.Action1;

import trikita.anvil.Anvil;
import trikita.anvil.BaseDSL;
import trikita.anvil.DSL;

public class AnvilHelper {

    public static void bindClickEvent(View container, Action1<View> onClick){
        mount(container, new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.onClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClick.call(v);
                    }
                });
            }
        });
    }

    public static void bindTextChange(View container, Action1<String> textChange){
        mount(container, new Anvil.Renderable() {
            @Override
            public void view() {
                DSL.onTextChanged(new BaseDSL.SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence text) {
                        // Converts the CharSequence to a String before handing it to the callback.
                        textChange.call(text.toString());
                    }
                });
            }
        });
    }

    public static View mount(View parent, int resId, Anvil.Renderable r) {
        // Looks the child up by resource id; a null parent yields null without searching.
        return parent == null ? null : mount(parent.findViewById(resId), r);
    }

    public static View mount(View view, final Anvil.Renderable renderable) {
        // When either argument is null nothing is registered, and the view is still returned as
        // given.
        if (view != null && renderable != null) {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                public void onViewAttachedToWindow(View v) {
                    Anvil.mount(v, renderable);
                }

                public void onViewDetachedFromWindow(View v) {
                    Anvil.unmount(v);
                }
            });
        }

        return view;
    }
}
