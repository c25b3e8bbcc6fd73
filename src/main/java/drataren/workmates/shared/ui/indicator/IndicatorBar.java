/*
 * Turns its child views into a row of selectable tabs. It keeps the selected index, focuses only
 * the matching IndicatorItem and tells registered listeners about each change. Unless the
 * is_dynamic attribute is true, attaching to the window collects every child as an IndicatorItem
 * and gives each one a click handler that calls setCurrentItem; in dynamic mode the items must
 * come from setItems. When enabled, onDraw marks the selected child with a small triangle whose
 * inside is erased from the bar's layer.
 */
package drataren.workmates.shared.ui.indicator;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;

public class IndicatorBar extends LinearLayout {
    private float _indicatorSize;
    private boolean _isEnableIndicator;
    /**
     * -1 means nothing is selected, and while it holds both focus updates and the triangle are
     * skipped.
     */
    private int _currentPosition = -1;
    /**
     * Index i here must match child i, because onDraw looks up the selected child with getChildAt.
     */
    private List<IndicatorItem> _items;
    private List<OnSelectionChangedListener> _onSelectionChangedListeners;
    private Paint _paint;
    private Path _path;
    private boolean _isDynamic;

    public IndicatorBar(Context context) {
        super(context);
        _init();
    }

    public IndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only is_dynamic is read, and the array is recycled once it has been read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndicatorBar);
        _isDynamic = typedArray.getBoolean(R.styleable.IndicatorBar_is_dynamic, false);
        _init();

        typedArray.recycle();
    }

    public IndicatorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndicatorBar);
        _isDynamic = typedArray.getBoolean(R.styleable.IndicatorBar_is_dynamic, false);
        _init();

        typedArray.recycle();
    }

    /**
     * The paint starts in CLEAR mode, which erases the pixels it covers on the view's hardware
     * layer. setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default.
     */
    private void _init() {
        _paint = new Paint();
        _paint.setColor(getResources().getColor(R.color.colorAccent));
        _paint.setStyle(Paint.Style.FILL);
        _paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        _paint.setAntiAlias(true);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        setWillNotDraw(false);

        _path = new Path();
        // 12 dp, which is 36 px on a 480 dpi screen.
        _indicatorSize = dp2Px(12);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        this.setFocusable(true);

        // A dynamic bar keeps whatever list setItems gave it; otherwise the list is rebuilt from
        // the children on every attach.
        if (!_isDynamic) {
            _initChildren();
        }
        // Reapplies a selection that was made before attach, now that the items exist.
        _setItemFocus(_currentPosition);
    }

    /**
     * Re-selecting the current index refocuses that item and sends only onFocusSelectedTab. A new
     * index first sends onUnSelectedTab with the old index (which is -1 on the first selection),
     * then refocuses all items, then sends onSelectedTab. The index is not range-checked, so it
     * must be below the item count.
     */
    public void setCurrentItem(int position) {
        if (_currentPosition == position) {
            _setItemFocus(position, true);
            if (_onSelectionChangedListeners != null) {
                for (OnSelectionChangedListener listener : _onSelectionChangedListeners) {
                    listener.onFocusSelectedTab(_currentPosition);
                }
            }
        } else {
            if (_onSelectionChangedListeners != null) {
                for (OnSelectionChangedListener listener : _onSelectionChangedListeners) {
                    listener.onUnSelectedTab(_currentPosition);
                }
            }
            _currentPosition = position;
            _setItemFocus(_currentPosition);
            if (_onSelectionChangedListeners != null) {
                for (OnSelectionChangedListener listener : _onSelectionChangedListeners) {
                    listener.onSelectedTab(_currentPosition);
                }
            }
        }
    }

    public int getCurrentPosition() {
        return _currentPosition;
    }

    /**
     * The list is created on first use, and a listener added twice is called twice.
     */
    public void addOnSelectionChanged(OnSelectionChangedListener listener) {
        if (_onSelectionChangedListeners == null) {
            _onSelectionChangedListeners = new ArrayList<>();
        }
        _onSelectionChangedListeners.add(listener);
    }

    /**
     * Stores the list as given; in non-dynamic mode the next attach replaces it with the children.
     */
    public void setItems(List<IndicatorItem> items) {
        _items = items;
    }

    /**
     * Needs items to exist, either from setItems or from an attach.
     */
    public int indexOf(IndicatorItem item) {
        return _items.indexOf(item);
    }

    /**
     * Only onDraw reads this flag, so a change shows from the next redraw.
     */
    public void setEnableIndicator(boolean isEnable) {
        _isEnableIndicator = isEnable;
    }

    /**
     * Focuses the item at position and unfocuses all the others; a position of -1 or a missing
     * list does nothing.
     */
    private void _setItemFocus(int position) {
        if (position > -1 && _items != null) {
            for (int i = 0; i < _items.size(); i++) {
                _setItemFocus(i, position == i);
            }
        }
    }

    private void _setItemFocus(int position, boolean focus) {
        if (_items != null && position >= 0) {
            IndicatorItem item = _items.get(position);
            item.setFocus(focus);
        }
    }

    /**
     * Every child must be an IndicatorItem, or the cast throws. Each click handler keeps its own
     * index and does nothing while the bar is disabled.
     */
    private void _initChildren() {
        _items = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEnabled()) {
                        setCurrentItem(position);
                    }
                }
            });
            _items.add((IndicatorItem) view);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_isEnableIndicator && _currentPosition != -1) {
            // The triangle is centred under the selected child: with left 200, width 120 and size
            // 36, x = 200 + 60 - 18 = 242. Its base lies one pixel below the height plus the
            // bottom padding, so it points up into the bar.
            View view = getChildAt(_currentPosition);
            float left = view.getLeft() + view.getWidth() / 2f - _indicatorSize / 2f;
            drawTriangleIndicator(canvas, left, getHeight() + getPaddingBottom() + 1, _indicatorSize);
        }
    }

    //draw an isosceles triangle
    private void drawTriangleIndicator(Canvas canvas, float x, float y, float base) {
        // The two sloped sides are stroked first, on the open path and with normal blending. The
        // path is then closed and filled in CLEAR mode, which erases the inside from the layer.
        // The apex rises 0.65 × base, so 23.4 px for a 36 px base. The fill step puts back the
        // colour, style and mode set in _init, while the stroke width stays 3.
        _path.reset();
        _path.moveTo(x, y);
        _path.lineTo((base / 2) + x, (y - (1.3f * base / 2)));
        _path.lineTo(base + x, y);
        _paint.setColor(getResources().getColor(R.color.background_login_button_press_color));
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeWidth(3f);
        _paint.setXfermode(null);
        canvas.drawPath(_path, _paint);
        _path.lineTo(x, y);
        _path.close();
        _paint.setColor(getResources().getColor(R.color.colorAccent));
        _paint.setStyle(Paint.Style.FILL);
        _paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPath(_path, _paint);
    }

    private static float dp2Px(int dp) {
        // Uses the system display density, not this view's context, and computes dp × dpi / 160.
        float density = Resources.getSystem().getDisplayMetrics().densityDpi;
        return dp * (density / 160f);
    }

    /**
     * When the selection changes, onUnSelectedTab comes before onSelectedTab; re-selecting the
     * current tab calls only onFocusSelectedTab.
     */
    public interface OnSelectionChangedListener {
        void onUnSelectedTab(int position);

        void onSelectedTab(int position);

        void onFocusSelectedTab(int position);
    }
}
