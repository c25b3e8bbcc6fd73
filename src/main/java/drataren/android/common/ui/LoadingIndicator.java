/*
 * Custom FrameLayout that inflates a layout holding a ProgressBar and shows or hides that bar.
 * Every constructor ends in _init, which skips inflation in the layout editor and leaves
 * _progressBar null there.
 */
package drataren.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import drataren.android.common.R;

public class LoadingIndicator extends FrameLayout {
    private ProgressBar _progressBar;

    public LoadingIndicator(Context context) {
        super(context);
        _init();
    }

    public LoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public LoadingIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    public LoadingIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _init();
    }

    public void showIndicator() {
        _progressBar.invalidate();
        _progressBar.setVisibility(VISIBLE);
    }

    public void hideIndicator() {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        _progressBar.setVisibility(GONE);
    }

    public boolean isShow() {
        return _progressBar.getVisibility() == VISIBLE;
    }

    private void _init() {
        if (isInEditMode()) {
            return;
        }
        // Inflating with this as the attached parent puts the layout's views directly inside this
        // FrameLayout, and the returned view is this layout itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_indicator, this);
        _progressBar = view.findViewById(R.id.progressBar);
        // A high elevation draws the bar above sibling views with a lower Z.
        _progressBar.setZ(1000);
    }
}
