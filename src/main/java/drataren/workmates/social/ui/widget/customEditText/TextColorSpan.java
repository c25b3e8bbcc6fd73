/*
 * Text colour span that also requires each subclass to supply the text it displays.
 */
package drataren.workmates.social.ui.widget.customEditText;

import android.os.Parcel;
import android.text.style.ForegroundColorSpan;

public abstract class TextColorSpan extends ForegroundColorSpan {

    public TextColorSpan(int color) {
        super(color);
    }
    /**
     * Rebuilds the span from a Parcel, as the ForegroundColorSpan base constructor allows.
     */
    public TextColorSpan(Parcel src) {
        super(src);
    }

    public abstract String getDisplayText();

}
