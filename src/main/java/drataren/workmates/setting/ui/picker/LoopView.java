/*
 * Draws a vertical wheel of items and keeps its state as _selectedItem plus _offset, the pixels
 * scrolled away from that item. Drags add to _offset directly; a release or fling hands a target
 * offset to _scrollTo, which rounds it to whole rows and animates there. When that animation ends,
 * the row count is folded into _selectedItem, _offset returns to zero and the listener is told.
 * onDraw turns the pair into a fractional position and paints the rows around it, the centre one
 * larger and darker.
 */
package drataren.workmates.setting.ui.picker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: the items scroll vertically, wrapping around unless setNotLoop was called, and
 * the one that stops in the middle is the selected item.
 */
public class LoopView extends View {
    /**
     * The measured height is five rows; onDraw paints three rows on each side of the centre, so
     * the partly shown rows at the edges are filled while scrolling.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint _paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _paintLine = new Paint();
    private final GestureDetector _gestureDetector;
    private List<?> _items = new ArrayList<>();
    private LoopListener _listener;
    private ValueAnimator _animator;
    private boolean _isLoop = true;
    private int _selectedItem;
    /**
     * Positive values bring later items to the centre; it is unbounded while dragging.
     */
    private float _offset;
    private float _itemHeight;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _paintCenter.setColor(Color.parseColor("#313131"));
        _paintCenter.setTextAlign(Paint.Align.CENTER);
        _paintOuter.setColor(Color.parseColor("#AFAFAF"));
        _paintOuter.setTextAlign(Paint.Align.CENTER);
        _paintLine.setColor(Color.parseColor("#D5D5D5"));
        // Sets _itemHeight; until it is positive, onDraw and _scrollTo return early.
        setTextSize(16);
        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running snap where it is; that snap's cancel flag leaves the
                // selection unchanged.
                if (_animator != null) _animator.cancel();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the last y minus the new y, so dragging up grows _offset.
                _offset += distanceY;
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // An upward fling of -3000 px/s moves the target 600 px on.
                _scrollTo(_offset - velocityY * 0.2f);
                return true;
            }
        });
    }

    public void setNotLoop() {
        _isLoop = false;
    }

    /**
     * The size is in sp.
     */
    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        _paintCenter.setTextSize(px);
        _paintOuter.setTextSize(px * 0.8f);
        // At 16 sp and a scaled density of 2: 32 px text, 25.6 px outer text, 57.6 px rows.
        _itemHeight = px * 1.8f;
        requestLayout();
        invalidate();
    }

    public void setListener(LoopListener listener) {
        _listener = listener;
    }

    public void setArrayList(List<?> items) {
        _items = items != null ? items : new ArrayList<>();
        // Keeps the selection valid for the new list: in a looping 5-item list 7 becomes 2, a
        // non-looping one clamps it to 4, and an empty list gives 0.
        _selectedItem = _normalize(_selectedItem);
        invalidate();
    }

    /**
     * A position outside the list (such as -1 from a failed indexOf) is ignored.
     */
    public void setInitPosition(int position) {
        // Checked against the current list, so the list has to be set before the position.
        if (position < 0 || position >= _items.size()) return;
        _selectedItem = position;
        _offset = 0;
        invalidate();
    }

    public int getSelectedItem() {
        return _selectedItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (_itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        int width = resolveSize((int) (_paintCenter.measureText("0000") + getPaddingLeft() + getPaddingRight()), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = _gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && (_animator == null || !_animator.isRunning())) {
            // A release without a running animation snaps to the nearest row; after a fling
            // _scrollTo is already running, so this is skipped.
            _scrollTo(_offset);
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = _items.size();
        if (count == 0 || _itemHeight <= 0) return;

        float position = _position();
        int base = (int) Math.floor(position);
        // For position 3.4, base is 3 and fraction 0.4: item 3 is drawn 0.4 rows above the centre
        // and item 4 0.6 rows below it.
        float fraction = position - base;
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - _itemHeight / 2, getWidth(), centerY - _itemHeight / 2, _paintLine);
        canvas.drawLine(0, centerY + _itemHeight / 2, getWidth(), centerY + _itemHeight / 2, _paintLine);

        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = base + i;
            if (_isLoop) {
                // Wraps negatives too: -1 in a 5-item list gives 4.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + (i - fraction) * _itemHeight;
            Paint paint = Math.abs(y - centerY) < _itemHeight / 2 ? _paintCenter : _paintOuter;
            // Shifts by half of ascent plus descent so the text is centred on y rather than
            // sitting on it.
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(_items.get(index)), centerX, baseline, paint);
        }
    }

    /**
     * The item shown in the middle, with its fraction while dragging; a list that does not loop
     * stops at its ends.
     */
    private float _position() {
        float position = _selectedItem + _offset / _itemHeight;
        if (!_isLoop) {
            position = Math.max(0, Math.min(_items.size() - 1, position));
        }
        return position;
    }

    /**
     * Animates to the item nearest the given offset, then selects it.
     */
    private void _scrollTo(float targetOffset) {
        if (_items.isEmpty() || _itemHeight <= 0) return;
        float snapped = Math.round(targetOffset / _itemHeight) * _itemHeight;
        if (!_isLoop) {
            float min = -_selectedItem * _itemHeight;
            float max = (_items.size() - 1 - _selectedItem) * _itemHeight;
            // Keeps the target row inside the list: with rows of 60 and item 1 of 5 selected, the
            // offset stays within -60..180.
            snapped = Math.max(min, Math.min(max, snapped));
        }
        if (_animator != null) _animator.cancel();
        _animator = ValueAnimator.ofFloat(_offset, snapped);
        _animator.setDuration(200);
        _animator.addUpdateListener(animation -> {
            _offset = (float) animation.getAnimatedValue();
            invalidate();
        });
        _animator.addListener(new AnimatorListenerAdapter() {
            // An Android animator also calls onAnimationEnd after a cancel; this flag keeps a
            // cancelled snap from selecting a row.
            private boolean _cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                _cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (_cancelled) return;
                // The final offset is a whole number of rows, so rounding gives the exact count;
                // _normalize then wraps or clamps the result.
                _selectedItem = _normalize(_selectedItem + Math.round(_offset / _itemHeight));
                _offset = 0;
                invalidate();
                if (_listener != null) _listener.onItemSelect(_selectedItem);
            }
        });
        _animator.start();
    }

    private int _normalize(int index) {
        int count = _items.size();
        if (count == 0) return 0;
        return _isLoop ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
    }
}
