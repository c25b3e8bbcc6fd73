/*
 * A ConfirmDialog subclass whose four constructors pass their arguments to the matching parent
 * constructor unchanged. Its only override, isFullScreen, returns true, the same value
 * ConfirmDialog already returns. So it builds and behaves exactly like ConfirmDialog.
 */
package drataren.workmates.shared.ui.dialog;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public class ConfirmFullDialog extends ConfirmDialog{

    /**
     * As in ConfirmDialog, this short form labels the secondary button with R.string.cancel.
     */
    public ConfirmFullDialog(@NonNull Context context, @DrawableRes int resId, CharSequence content, String mainBtnText) {
        super(context, resId, content, mainBtnText);
    }

    public ConfirmFullDialog(@NonNull Context context, int layoutResID, @DrawableRes int resId, CharSequence content, String mainBtnText) {
        super(context, layoutResID, resId, content, mainBtnText);
    }

    public ConfirmFullDialog(@NonNull Context context, @DrawableRes int resId, CharSequence content, String mainBtnText, String subBtnText) {
        super(context, resId, content, mainBtnText, subBtnText);
    }

    public ConfirmFullDialog(@NonNull Context context, int layoutResID, @DrawableRes int resId, CharSequence content, String mainBtnText, String subBtnText) {
        super(context, layoutResID, resId, content, mainBtnText, subBtnText);
    }
    /**
     * Returns the same value ConfirmDialog does.
     */
    @Override
    protected boolean isFullScreen() {return true;}
}
