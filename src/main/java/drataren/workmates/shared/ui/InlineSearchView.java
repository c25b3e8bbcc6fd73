/*
 * An EditText with a search icon on the left and, whenever it holds text, a clear icon on the
 * right. The text watcher picks the right-hand drawable after every change. onTouchEvent treats a
 * release over the clear icon as a request to empty the field, and the watcher then removes the
 * icon again.
 */
package drataren.workmates.shared.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;

public class InlineSearchView extends AppCompatEditText {
    private Drawable _searchIcon;
    private Drawable _clearIcon;

    /**
     * Only afterTextChanged acts, with StringHelper.isEmpty deciding whether the clear icon is
     * shown.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(!StringHelper.isEmpty(s)) {
                setCompoundDrawables(_searchIcon, null, _clearIcon, null);
            } else {
                setCompoundDrawables(_searchIcon, null, null, null);
            }
        }
    };

    public InlineSearchView(Context context) {
        super(context);

        init();
    }

    public InlineSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public InlineSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Bounds are set by hand because setCompoundDrawables uses each drawable's existing bounds;
     * the clear icon's bounds width is also the hit area checked in onTouchEvent.
     */
    private void init() {
        _searchIcon = ContextCompat.getDrawable(getContext(), R.drawable.gray_search);
        _clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_remove);
        _searchIcon.setBounds(0, 0, _searchIcon.getIntrinsicWidth(), _searchIcon.getIntrinsicHeight());
        _clearIcon.setBounds(0, 0, _clearIcon.getIntrinsicWidth(), _clearIcon.getIntrinsicHeight());

        setCompoundDrawables(_searchIcon, null, null, null);
        setCompoundDrawablePadding((int) UIHelper.dp2Px(4));

        // The watcher is added after the initial drawables are set, so setup shows only the search
        // icon.
        addTextChangedListener(watcher);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // a touch on the clear icon empties the field
            Drawable clearDrawable = getCompoundDrawables()[2];
            // The icon's hit area is its width measured in from the view's right edge, compared
            // against the x of the touch in view coordinates.
            if(clearDrawable != null && event.getX() >= (getWidth() - clearDrawable.getBounds().width())) {
                setText("");

                // Returning true consumes the release, so the base EditText does not also handle
                // it.
                return true;
            }
        }

        // All other touches, including the press that starts a tap on the icon, get normal
        // EditText handling.
        return super.onTouchEvent(event);
    }
}
