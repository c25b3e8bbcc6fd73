/*
 * A dropdown menu overlay. The whole view fades in and out while its inner content slides down
 * from above. A click on the view outside any item toggles the menu. A click on an item marks it
 * selected, closes the menu and passes the item's text to the callback set by setMenuAction.
 * addMenu rebuilds the item rows, and _textViews keeps them in order so the click handler can
 * restyle every row.
 */
package drataren.workmates.shared.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action1;

public class DropMenuView2 extends FrameLayout {
    private Action1<String> _onMenuAction;
    private boolean _isShowMenu;
    /**
     * Only the item rows, in list order; the separator views live in _contentView but are never
     * added here.
     */
    private final List<TextView> _textViews = new ArrayList<>();
    private final ViewGroup _contentView;
    private final int _separateSize;

    private int _selectedIndex;

    public DropMenuView2(Context context) {
        this(context, null);
    }

    public DropMenuView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropMenuView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_drop_menu, this);
        // Separator thickness is 0.5dp, cast down to whole pixels but never below 1. At density 3.0
        // that is 1.5px, stored as 1.
        _separateSize = Math.max(1, (int) UIHelper.convertDpToPx(getResources(), 0.5f));
        _contentView = findViewById(R.id.contentView);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Item rows have their own listener, so only clicks that land outside them reach
                // this toggle.
                _toggleMenu(0);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed && !_isShowMenu) {
            // Keep the menu hidden above the view until it is toggled
            _contentView.setY(-_contentView.getHeight());
        }
    }

    /**
     * Flips the state first, so both animations and the end callback see the new state. The
     * content slides to 0 when opening, or up by this view's own height when closing, while the
     * whole view fades between alpha 1 and 0 over 300 ms.
     */
    private void _toggleMenu(int startDelay) {
        _isShowMenu = !_isShowMenu;

        _contentView.animate()
                .setStartDelay(startDelay)
                .translationY(_isShowMenu ? 0 : -getHeight())
                .setDuration(300)
                .start();

        animate()
                .setStartDelay(startDelay)
                .alpha(_isShowMenu ? 1 : 0)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Reads the state when the fade ends, so if the menu was toggled open
                        // again mid-fade the view stays visible.
                        if(!_isShowMenu) setVisibility(INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) { }

                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                })
                .start();
    }

    public void toggleMenu() {
        _toggleMenu(0);
    }

    public boolean isShowMenu() {
        return _isShowMenu;
    }

    /**
     * Replaces all rows on each call; an empty or absent list leaves an empty menu. For 3 items
     * the content gets 5 children: item, separator, item, separator, item. If selectedIndex
     * matches no position, no row is drawn as selected.
     */
    public void addMenu(List<DropItem> dropItemList, int selectedIndex) {
        _textViews.clear();
        _selectedIndex = selectedIndex;
        _contentView.removeAllViews();
        if(CollectionHelper.isEmpty(dropItemList)) return;

        int maxIndex = dropItemList.size() - 1;
        for(int i = 0; i <= maxIndex; i++) {
            TextView textView = new TextView(new ContextThemeWrapper(getContext(), R.style.DropDownTextStyle));
            int checkIcon = R.drawable.ic_unselected;
            DropItem dropItem = dropItemList.get(i);
            textView.setOnClickListener(_onMenuClick);
            _contentView.addView(textView);
            textView.setText(dropItem.text);
            // The icon resource id is kept in the tag so the click handler can rebuild the row's
            // drawables without the DropItem.
            textView.setTag(dropItem.icon);
            _textViews.add(textView);

            if(selectedIndex == i) {
                checkIcon = R.drawable.ic_selected;
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            }

            textView.setCompoundDrawablesWithIntrinsicBounds(dropItem.icon, 0, checkIcon, 0);
            // A separator goes after every row except the last.
            if(i < maxIndex) {
                View separateView = new View(getContext());
                separateView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _separateSize));
                separateView.setBackgroundColor(getResources().getColor(R.color.white));
                _contentView.addView(separateView);
            }
        }
    }

    public void setMenuAction(Action1<String> onMenuAction) {
        _onMenuAction = onMenuAction;
    }

    private final OnClickListener _onMenuClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only item rows use this listener; the null check skips any other view.
            TextView clickView = view instanceof TextView ? (TextView) view : null;
            if(clickView == null) return;
            for(TextView textView : _textViews) {
                boolean isSelect = textView == view;
                // The id stored in the tag is read back, with 0 as the fallback, which means no
                // start drawable.
                int icon = StringHelper.parseInteger(textView.getTag(), 0);
                textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, isSelect ? R.drawable.ic_selected : R.drawable.ic_unselected, 0);
                textView.setTypeface(isSelect ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }

            // Item clicks normally come while the menu is shown, so this toggle closes it after a
            // 100 ms delay. The callback below runs at once, without waiting for the animation.
            _toggleMenu(100);
            if(_onMenuAction != null) _onMenuAction.call(clickView.getText().toString());
        }
    };

    /**
     * One menu entry: its label and the drawable resource id shown at the start of its row.
     */
    public static class DropItem {
        public final int icon;
        public final String text;

        public DropItem(String text, int icon) {
            this.icon = icon;
            this.text = text;
        }
    }
}
