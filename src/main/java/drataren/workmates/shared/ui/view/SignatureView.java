/*
 * Read-only display of a signature decoded from JSON into SignaturePoint segments. The view is
 * sized at a 2:1 width-to-height ratio. Each segment is scaled by the view height over a reference
 * height of 150, so the same points fill views of any size.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import drataren.android.framework.helper.LogHelper;
import drataren.workmates.R;
import drataren.workmates.shared.model.SignaturePoint;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class SignatureView extends View {
    private final Paint _paint;
    /**
     * Reference height the stored coordinates are measured against, used to compute the scale
     * factor in onMeasure.
     */
    private final int HEIGHT = 150;
    private final Path _path = new Path();
    private List<SignaturePoint> _data = new ArrayList<>();
    private float _scale;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        _paint = new Paint(Paint.DITHER_FLAG);
        _paint.setDither(true);
        _paint.setXfermode(null);
        _paint.setAntiAlias(true);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeCap(Paint.Cap.ROUND);
        _paint.setStrokeJoin(Paint.Join.ROUND);
        _paint.setStrokeWidth(UIHelper.convertDpToPx(getResources(), 2));
        _paint.setColor(getResources().getColor(R.color.text_signature_color));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width / 2;
        // Example: width 600 gives height 300 and scale 2, which doubles every stored coordinate.
        _scale = (height / (float) HEIGHT);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!hasSign()) return;

        // The path is rebuilt on every draw from the data and the current scale, each segment as
        // its own moveTo and lineTo.
        _path.reset();

        for (SignaturePoint point : _data) {
            _path.moveTo(point.mx * _scale, point.my * _scale);
            _path.lineTo(point.lx * _scale, point.ly * _scale);
        }

        canvas.drawPath(_path, _paint);
    }

    public boolean hasSign() {
        return !CollectionHelper.isEmpty(_data);
    }

    public void addSignature(String signs) {
        Type type = new TypeToken<List<SignaturePoint>>() {
        }.getType();

        // A parse failure is logged, and the previously held data stays in place because the
        // assignment never happens.
        try {
            _data = JsonHelper.deSerialize(type, signs, null);
        } catch (Throwable e) {
            LogHelper.INSTANCE.error(e);
        }
    }
}
