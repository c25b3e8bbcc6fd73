/*
 * A FrameLayout that inflates loading_indicator into itself and shows or hides the progress bar
 * inside it. Only the bar's visibility changes, never the frame's, and isShow reports the bar's
 * state.
 */
package drataren.workmates.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import drataren.workmates.R;

public class LoadingIndicator extends FrameLayout {
    private ProgressBar _progressBar;

    public LoadingIndicator(@NonNull Context context) {
        super(context);

        _init();
    }

    public LoadingIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        _init();
    }

    public LoadingIndicator(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        _init();
    }

    public void showIndicator() {
        _progressBar.invalidate();
        _progressBar.setVisibility(View.VISIBLE);
    }

    public void showOrHideIndicator(boolean view) {
        if(view) {
            showIndicator();
        } else {
            hideIndicator();
        }
    }

    public void hideIndicator() {
        // GONE rather than INVISIBLE, so the hidden bar takes up no space in the frame.
        _progressBar.setVisibility(View.GONE);
    }

    public boolean isShow() {
        return _progressBar.getVisibility() == View.VISIBLE;
    }

    private void _init() {
        // Inflating with this as the root attaches the layout's children to the frame and returns
        // the frame itself, so findViewById on it finds the bar.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_indicator, this);
        _progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }
}
