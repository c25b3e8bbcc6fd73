/*
 * A circle view that becomes checked when touched down and reports a click when the touch lifts.
 * Both constructors install an internal TouchListener through the superclass. The overridden
 * setOnClickListener and setOnTouchListener only store the caller's listeners, which the internal
 * listener calls after its own handling. setChecked is the only place mChecked changes; it
 * notifies check listeners and switches the stroke between gray and transparent.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import drataren.workmates.R;

/**
 * A custom view (extends CircleView) that becomes checked when it is touched.
 */
public class CheckableCircle extends CircleView implements RadioCheckable {
    private String mColor;
    private String mColorId;
    private boolean mChecked;
    private Drawable mInitialBackgroundDrawable;
    private ArrayList<OnCheckedChangeListener> mOnCheckedChangeListeners = new
            ArrayList<OnCheckedChangeListener>();
    private View.OnClickListener mOnClickListener;
    private View.OnTouchListener mOnTouchListener;

    public CheckableCircle(Context context) {
        super(context);
        setCustomTouchListener();
    }

    public CheckableCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomTouchListener();
    }

    @Override
    public void setOnClickListener(View.OnClickListener oc) {
        mOnClickListener = oc;
    }

    private void setCustomTouchListener() {
        // Calls super because this class's own setOnTouchListener only stores the listener, so the
        // internal listener would otherwise never be attached.
        super.setOnTouchListener(new TouchListener());
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener oc) {
        mOnTouchListener = oc;
    }

    public View.OnTouchListener getOnTouchListener() {
        return mOnTouchListener;
    }

    private void onTouchDown(MotionEvent event) {
        // A touch only checks and never unchecks; pressing an already checked circle does nothing
        // because setChecked ignores unchanged states.
        setChecked(true);
    }

    private void onTouchUp(MotionEvent event) {
        if (mOnClickListener != null)
            mOnClickListener.onClick(this);
    }

    public void setCheckedState() {
        // Both states use stroke width 5 and differ only in stroke color.
        setStrokeWidth(5);
        setStrokeColor(getResources().getColor(R.color.gray));
        invalidate();
    }

    public void setNormalState() {
        setStrokeWidth(5);
        setStrokeColor(getResources().getColor(R.color.transparent));
        invalidate();
    }

    public void setColor(String color) {
        // mColor is stored before parsing, so a string Color.parseColor rejects with
        // IllegalArgumentException still replaces the stored color while the fill stays unchanged.
        mColor = color;
        setFillColor(Color.parseColor(color));
    }

    public String getColor() {
        return mColor;
    }

    public void setColorId(String colorId) {
        mColorId = colorId;
    }

    public String getColorId() {
        return mColorId;
    }

    private final class TouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onTouchDown(event);
                    break;
                case MotionEvent.ACTION_UP:
                    onTouchUp(event);
            }

            if (mOnTouchListener != null)
                mOnTouchListener.onTouch(view, event);
            // Always returns true, ignoring the caller's listener's result, so this view keeps the
            // gesture and receives ACTION_UP.
            return true;
        }
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            // Listeners run before the stroke is redrawn, so they see the new isChecked() value
            // with the old appearance.
            if (!mOnCheckedChangeListeners.isEmpty()) {
                for (int i = 0; i < mOnCheckedChangeListeners.size(); ++i) {
                    mOnCheckedChangeListeners.get(i).onCheckedChanged(this,
                            mChecked);
                }
            }
            if (mChecked)
                setCheckedState();
            else
                setNormalState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        // Unlike a touch, toggle can uncheck a checked circle.
        setChecked(!mChecked);
    }

    @Override
    public void addOnCheckChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListeners.add(listener);
    }

    @Override
    public void removeOnCheckChangeListener(
            OnCheckedChangeListener listener) {
        mOnCheckedChangeListeners.remove(listener);
    }
}
