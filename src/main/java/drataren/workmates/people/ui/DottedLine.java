/*
 * Custom view that draws a single path with a blue dashed stroke 10 pixels wide. Callers build the
 * path with mooveTo and setPath, which map to Path.moveTo and lineTo. Neither method calls
 * invalidate, so new segments show only on the next redraw. The path is never reset, so segments
 * keep adding up for the life of the view.
 */
package drataren.workmates.people.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class DottedLine extends View {

    Paint paint;
    Path path;

    public DottedLine(Context context) {
        super(context);
        init();
    }

    public DottedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DottedLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setPath(float x, float y) {
        this.path.lineTo(x, y);
    }

    public void mooveTo(float x, float y) {
        this.path.moveTo(x, y);
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        path = new Path();

        // Dashes are 50 units drawn followed by 20 units of gap, starting at phase 0.
        float intervals[] = new float[]{50.0f, 20.0f};
        DashPathEffect dashPathEffect = new DashPathEffect(intervals, 0);
        paint.setPathEffect(dashPathEffect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(this.path, this.paint);
    }
}
