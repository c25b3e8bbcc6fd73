/*
 * Stand-in for trikita.anvil.BaseDSL (Anvil), which can't be had here: only SimpleTextWatcher, a TextWatcher with one method
 * to write, as the app uses it (also as a lambda).
 */
package trikita.anvil;

import android.text.Editable;
import android.text.TextWatcher;

public class BaseDSL {
    public interface SimpleTextWatcher extends TextWatcher {
        void onTextChanged(CharSequence s);

        @Override
        default void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        default void onTextChanged(CharSequence s, int start, int before, int count) {
            onTextChanged(s);
        }

        @Override
        default void afterTextChanged(Editable s) {
        }
    }
}
