/*
 * Captures a finger-drawn signature: touch events extend a stroke path and record each segment as
 * a SignaturePoint in a list that getData exposes. The view keeps a 2:1 box inside the space left
 * after the gap height. When scaleSignature has stored a previous width and the measured width
 * differs, every recorded coordinate is scaled and onDraw rebuilds the path from the list, so the
 * signature keeps its shape across resizes.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.model.SignaturePoint;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;

public class SignatureEditView extends View {
    private final Path _path = new Path();
    private final Paint _paint = new Paint(Paint.DITHER_FLAG);
    private final List<SignaturePoint> _data = new ArrayList<>();
    private int _gapHeight;
    /**
     * _prevX and _prevY hold the last touch point, which becomes the other end of the next
     * recorded segment.
     */
    private float _prevX, _prevY, _scale;
    private boolean _isDraw = true, _forceScale, _enableSign = true;
    private Action0 _signAction;
    private int _width;

    public SignatureEditView(Context context) {
        this(context, null);
    }

    public SignatureEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignatureEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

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
        int height = MeasureSpec.getSize(heightMeasureSpec) - _gapHeight;
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Fits the largest 2:1 box: 1000 x 400 available gives 800 x 400, while 600 x 400 gives
        // 600 x 300.
        if (width / 2 > height) {
            width = height * 2;
        } else {
            height = width / 2;
        }

        // Scaling only runs after scaleSignature has set a positive width. Going from 400 to 800
        // px gives a factor of 2, so each coordinate doubles; _width is then updated so the same
        // resize is not applied twice.
        if (_width > 0 && _width != width) {
            _scale = width / (float) _width;

            for (SignaturePoint point : _data) {
                point.mx = point.mx * _scale;
                point.my = point.my * _scale;
                point.lx = point.lx * _scale;
                point.ly = point.ly * _scale;
            }

            _width = width;
            _forceScale = true;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When signing is disabled the event goes to default handling and nothing is recorded.
        if (!_enableSign) return super.onTouchEvent(event);

        float eventX = event.getX();
        float eventY = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            _path.moveTo(eventX, eventY);
            // A touch-down records a segment with both ends at the touch point and notifies the
            // sign action.
            _data.add(new SignaturePoint(eventX, eventY, eventX, eventY));
            if (_signAction != null) {
                _signAction.call();
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            _path.lineTo(eventX, eventY);
            _data.add(new SignaturePoint(eventX, eventY, _prevX, _prevY));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            _path.lineTo(eventX, eventY);
            _data.add(new SignaturePoint(eventX, eventY, _prevX, _prevY));
        }

        // Remember the last point for the next segment and redraw
        _prevX = eventX;
        _prevY = eventY;
        // Returning true claims the gesture so that move and up events keep arriving.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!_isDraw) return;

        // After a rescale the live path no longer matches the stored points, so it is rebuilt from
        // them once; a segment that shares its start point with the previous one skips the extra
        // moveTo.
        if (_forceScale && !_data.isEmpty()) {
            float mx = -1;
            float my = -1;

            _path.reset();

            _forceScale = false;

            for (SignaturePoint point : _data) {
                if (mx != point.mx || my != point.my) {
                    mx = point.mx;
                    my = point.my;
                    _path.moveTo(mx, my);
                }

                _path.lineTo(point.lx, point.ly);
            }
        }

        canvas.drawPath(_path, _paint);
    }

    public void clearSignature() {
        _data.clear();
        _path.reset();
        invalidate();
    }

    public boolean hasSignature() {
        // Checks the path, which clearSignature empties together with the data.
        return !_path.isEmpty();
    }

    public void enableSign(boolean enableSign) {
        _enableSign = enableSign;
    }

    public List<SignaturePoint> getData() {
        // Returns the live list rather than a copy, so later touches and rescales change what
        // callers hold.
        return _data;
    }

    public void scaleSignature(int width) {
        // Stores the width the current points were recorded at; the next measure compares it with
        // the new width to scale them.
        _width = width;
    }

    public void drawSignature(boolean isDraw) {
        _isDraw = isDraw;
        invalidate();
    }

    public void setOnSignAction(Action0 action) {
        _signAction = action;
    }

    public void setGapHeight(int height) {
        _gapHeight = height;
    }
}
