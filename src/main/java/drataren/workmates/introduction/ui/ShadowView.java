/*
 * Draws a filled rounded rectangle with a soft gray shadow around it, sized from an optional
 * corner-radius attribute given in dp.
 */
package drataren.workmates.introduction.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;

public class ShadowView extends View {
    private float radius = 0;
    private Paint paint = new Paint();
    public ShadowView(Context context) {
        this(context, null);
    }

    public ShadowView(Context context, AttributeSet attrs) {
        this(context,attrs, 0);
    }

    public ShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Load attributes
        if(attrs != null){
            final TypedArray a = context.obtainStyledAttributes(
                    attrs, R.styleable.ShadowView);
            radius = a.getFloat(R.styleable.ShadowView_att_corner_radius,0f);
            // The attribute is read as dp and stored in pixels, so one value serves as the corner
            // radius, the basis of the shadow blur and the inset.
            radius = UIHelper.convertDpToPx(getResources(), radius);
            a.recycle();
        }

        paint.setColor(UIHelper.getColor(context, R.color.background_sub_color));
        // The blur is 70% of the radius with no offset, so the shadow spreads evenly on all sides;
        // without attributes the radius stays 0.
        paint.setShadowLayer(radius * 0.7f, 0f, 0f, UIHelper.getColor(context, R.color.gray800));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();
        super.onDraw(canvas);
        // Insetting by the radius leaves room for the shadow inside the view bounds; for example,
        // a 10px radius in a 100x50 view draws from (10,10) to (90,40).
        canvas.drawRoundRect(radius, radius, w-radius, h-radius, radius, radius, paint);
    }
}
