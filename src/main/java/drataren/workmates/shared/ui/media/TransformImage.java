/*
 * An ImageView that recolors its drawable with a color matrix filter, set either from a styled
 * transform_color attribute in the constructor or through setTransformColor; passing null removes
 * the filter.
 */
package drataren.workmates.shared.ui.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import drataren.android.media.R;

public class TransformImage extends ImageView {

    public TransformImage(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageView);

            // Only a color that is set gets applied; -1 is just the default when the attribute is
            // absent.
            int transformColor = a.getColor(R.styleable.ImageView_transform_color, -1);
            if (a.hasValue(R.styleable.ImageView_transform_color)) {
                setTransformColor(transformColor);
            }

            a.recycle();
        }
    }

    public void setTransformColor(Integer color) {
        if (color == null) {
            removeTransformColor();
            return;
        }

        // The three color rows have zero input coefficients, so output red, green and blue come
        // only from the offset column, while the last row passes source alpha through.
        final float matrix[] = {
                0, 0, 0, 0, (color & 0xff0000) / 65535,
                0, 0, 0, 0, (color & 0x00ff00) / 255,
                0, 0, 0, 0, (color & 0x0000ff),
                0, 0, 0, 1, 0};

        super.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public void removeTransformColor() {
        setColorFilter(null);
    }

}
