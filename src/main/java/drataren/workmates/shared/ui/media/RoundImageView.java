/*
 * Draws the image view's bitmap as a circle, with an optional stroked border ring. Every draw
 * calls updatePaint, which recomputes bounds only on a size change, pulls a bitmap out of the
 * drawable and wraps it in a shader. updateScale fits that bitmap over the view like a center crop
 * by rewriting the image matrix. The circle's radius comes from an attribute or setRadiusSize and
 * does not follow the view size.
 */
package drataren.workmates.shared.ui.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import drataren.workmates.R;

public class RoundImageView extends ImageView
{
    //region VARIABLES

    private RectF mainRect = new RectF();
    /**
     * Full view bounds; the border circle shares this center.
     */
    private RectF borderRect = new RectF();

    private Paint mainPaint = new Paint();
    private Paint borderPaint = new Paint();

    /**
     * When no attributes are given these keep their defaults: border color 0, and border width and
     * radius 0.
     */
    private int borderColor;
    private float borderSize;
    private float radius;

    private float borderRadius;

    /**
     * Last size seen, so the rectangles are recomputed only when the view is resized.
     */
    private int currentWidth;
    private int currentHeight;
    //endregion

    //region CONSTRUCTOR

    public RoundImageView(Context context)
    {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        if (attrs != null)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            // The border defaults to white only when attributes are given.
            borderColor = a.getColor(R.styleable.RoundImageView_border_color, Color.WHITE);
            borderSize = a.getDimension(R.styleable.RoundImageView_border_width, 0);
            radius = a.getDimension(R.styleable.RoundImageView_radius, 0);
            a.recycle();
        }

        mainPaint.setAntiAlias(true);

        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderSize);
        borderPaint.setStyle(Paint.Style.STROKE);
    }
    //endregion

    //region PUBLICS

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        // Also set on mainPaint, because onDraw paints the circle itself and never calls
        // super.onDraw.
        mainPaint.setColorFilter(cf);
        super.setColorFilter(cf);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Drawable drawable = getDrawable();
        updatePaint(drawable);
        // The circle is centered in the view with the configured radius; a radius of 0 draws
        // nothing.
        canvas.drawCircle(mainRect.centerX(), mainRect.centerY(), radius, mainPaint);
        if (borderSize > 0)
        {
            canvas.drawCircle(borderRect.centerX(), borderRect.centerY(), borderRadius, borderPaint);
        }
    }

    protected void updatePaint(Drawable drawable)
    {
        int w = getWidth();
        int h = getHeight();

        if (currentWidth != w || currentHeight != h)
        {
            currentWidth = w;
            currentHeight = h;
            mainRect.set(0, 0, w, h);

            if (borderSize > 0)
            {
                borderRect.set(mainRect);
                // Insets by half the stroke so the border stays inside the view; e.g. 100 by 80
                // with border 4 gives min(38, 48) = 38.
                borderRadius = Math.min((borderRect.height() - borderSize) * 0.5f, (borderRect.width() - borderSize) * 0.5f);
            }
        }

        // With no bitmap the shader is cleared, so the circle is filled with the color set by
        // setMainColor.
        Shader imageShader = null;
        Bitmap bitmap = getBitmapFromDrawable(drawable);

        if (bitmap != null)
        {
            imageShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            updateScale(mainRect.width(), mainRect.height(), bitmap.getWidth(), bitmap.getHeight());
            // The shader uses the image matrix that updateScale has just rewritten.
            imageShader.setLocalMatrix(getImageMatrix());
        }

        mainPaint.setShader(imageShader);
    }

    protected Bitmap getBitmapFromDrawable(Drawable drawable)
    {
        Bitmap bitmap = null;

        // A LayerDrawable yields its first bitmap layer; any other drawable type gives null.
        if (drawable instanceof BitmapDrawable)
        {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        else if (drawable instanceof LayerDrawable)
        {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            for (int i = 0, len = layerDrawable.getNumberOfLayers(); i < len; i++)
            {
                Drawable layer = layerDrawable.getDrawable(i);
                if (layer instanceof BitmapDrawable)
                {
                    return ((BitmapDrawable) layer).getBitmap();
                }
            }
        }

        return bitmap;
    }

    protected void updateScale(float w, float h, float localW, float localH)
    {
        float scale = 0f;
        float dx = 0f;
        float dy = 0f;

        // Compares aspect ratios and scales so the bitmap covers the view, centering the overflow;
        // e.g. view 100 by 100 and bitmap 200 by 100 gives scale 1 and dx = -50.
        if (localW * h > w * localH)
        {
            scale = h / localH;
            dx = (w - localW * scale) * 0.5f;
        }
        else
        {
            scale = w / localW;
            dy = (h - localH * scale) * 0.5f;
        }

        // The view's own image matrix is reset and rewritten in place rather than copied.
        Matrix m = getImageMatrix();

        m.set(null);
        m.setScale(scale, scale);
        m.postTranslate(dx, dy);
    }

    /**
     * Does not redraw; the new color shows on the next draw.
     */
    public void setBorderColor(int color)
    {
        borderColor = color;
        borderPaint.setColor(color);
    }

    /**
     * Returns early when the color is unchanged, and redraws only when draw is true.
     */
    public void setBorderColor(int color, boolean draw)
    {
        if (borderColor == color)
        {
            return;
        }

        borderColor = color;
        borderPaint.setColor(color);

        if (draw)
        {
            invalidate();
        }
    }

    /**
     * Visible only when the drawable yields no bitmap, since a shader replaces the paint color.
     */
    public void setMainColor(int color)
    {
        mainPaint.setColor(color);
    }

    /**
     * No invalidate() here, so the new radius appears on the next draw.
     */
    public void setRadiusSize(int radius)
    {
        this.radius = radius;
    }
    //endregion
}
