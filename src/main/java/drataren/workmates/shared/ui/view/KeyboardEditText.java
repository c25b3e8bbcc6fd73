/*
 * An EditText whose constructors forward to EditText's. Callers can store a string callback
 * through setOnKeyboardHideAction, and key presses are handled entirely by the base class's
 * onKeyDown.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import rx.functions.Action1;

public class KeyboardEditText extends EditText {
    private Action1<String> _onKeyboardHideAction;

    public KeyboardEditText(Context context) {
        super(context);
    }

    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Replaces any previously stored action; null clears it.
     */
    public void setOnKeyboardHideAction(Action1<String> onKeyboardHideAction) {
        _onKeyboardHideAction = onKeyboardHideAction;
    }
}
