/*
 * Builds a horizontal bar of selectable filter labels with a reset button. bindFilter inflates one
 * TextView per Filter into _filterView and wraps each in a FilterHolder, which tracks whether it
 * is selected and switches its styling. A tap goes through _onFilterClickListener: in multi-select
 * mode it toggles the tapped filter, and in single mode it makes that filter the only selection.
 * The listener then reports the position and new selection state to the item listener. _holders
 * and the children of _filterView must share the same indices, because taps are mapped back to a
 * holder with indexOfChild.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;
import rx.functions.Action2;

public class HeaderFilterView extends LinearLayout {

    /**
     * Value object for one filter. The two-argument constructor leaves code null. isMenu marks an
     * item that shows a caret and whose taps never change its selection.
     */
    public static class Filter {
        public Filter(String text, boolean isMenu) {
            this.text = text;
            this.isMenu = isMenu;
        }

        public Filter(String code, String text, boolean isMenu) {
            this.code = code;
            this.text = text;
            this.isMenu = isMenu;
        }

        public String code;
        public String text;
        public boolean isMenu;
    }

    /**
     * Pairs a filter TextView with its Filter. _isSelected becomes true only in setFilter and
     * false only in resetFilter.
     */
    protected static class FilterHolder {
        private final TextView _textView;
        private final Filter _filter;
        private boolean _isSelected;

        public FilterHolder(TextView textView, Filter filter) {
            _filter = filter;
            _textView = textView;
        }

        public void showFilter(boolean show) {
            if (_textView != null)
                _textView.setVisibility(show ? VISIBLE : GONE);
        }

        /**
         * Restores the unselected look: no background, white text and the original Filter text, so
         * any label set later through setText or setFilter is undone. Menu filters get the white
         * caret back.
         */
        public void resetFilter(int whiteColor) {
            _isSelected = false;
            _textView.setBackground(null);
            _textView.setText(_filter.text);
            _textView.setTextColor(whiteColor);
            if (_filter.isMenu)
                _textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_carrot_down_white, 0);
        }

        public boolean isSelected() {
            return _isSelected;
        }

        public boolean isMenuFilter() {
            return _filter.isMenu;
        }

        /**
         * Empty text is ignored so the label is never blanked. Only the view changes, so getText
         * still returns the original filter text.
         */
        public void setText(String text) {
            if (!StringHelper.isEmpty(text))
                _textView.setText(text);
        }

        public String getText() {
            return _filter != null ? _filter.text : "";
        }

        /**
         * The third argument is passed to setBackgroundResource, so it must be a drawable resource
         * id rather than a colour int. For menu filters, every compound drawable is tinted to the
         * selected text colour so the caret matches the label.
         */
        public void setFilter(String text, int textSelectedColor, int filtBgSelectedColor) {
            _isSelected = true;
            _textView.setTextColor(textSelectedColor);
            _textView.setBackgroundResource(filtBgSelectedColor);

            if (!StringHelper.isEmpty(text))
                _textView.setText(text);

            if (_filter.isMenu) {
                _textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_carrot_down, 0);
                final Drawable[] drawables = _textView.getCompoundDrawables();
                for (Drawable d : drawables) {
                    if (d != null)
                        d.setTint(textSelectedColor);
                }
            }
        }
    }

    private final TextView _txtReset;
    private final ViewGroup _filterView;
    /**
     * Holders in the same order as the children of _filterView. bindFilter adds a view and its
     * holder together so the indices stay aligned.
     */
    private final List<FilterHolder> _holders = new ArrayList<>();
    /**
     * Holds a drawable resource id, which FilterHolder.setFilter uses as the background.
     */
    private final int _bgSelectedColor;
    private final int _whiteColor;
    private final int _selectedColor;
    private Action2<Integer, Boolean> _onItemAction;
    private Action0 _onResetAction;
    /**
     * Defaults to false, which means multi-select.
     */
    private boolean _isSingle;

    /**
     * Taps are acted on only while the reset view is enabled.
     */
    private final View.OnClickListener _onResetClickListener = view -> {
        if (view.isEnabled())
            _resetFilter();
    };

    private final View.OnClickListener _onFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The position comes from the view's index in _filterView, not from the tag set in
            // bindFilter.
            final int position = _filterView.indexOfChild(view);
            if (position > -1 && position < _holders.size()) {
                final FilterHolder holder = _holders.get(position);

                // Menu filters keep their selection state as it is, but the item listener below is
                // still called for them.
                if (!holder.isMenuFilter()) {
                    // In multi-select mode, tapping a selected filter deselects it, and the reset
                    // view stays enabled only if some other holder is still selected. In single
                    // mode, tapping the selected filter selects it again, so it stays selected.
                    if (holder.isSelected() && !_isSingle) {
                        holder.resetFilter(_whiteColor);
                        boolean isEnable = false;
                        for (FilterHolder item : _holders) {
                            isEnable = item.isSelected();
                            if (isEnable)
                                break;
                        }

                        ShareHelper.INSTANCE.enableView(_txtReset, isEnable);
                    } else {
                        if (_isSingle) {
                            for (FilterHolder item : _holders) {
                                if (item != holder)
                                    item.resetFilter(_whiteColor);
                            }
                        }

                        // Null text keeps the label as it is. In single mode this call resets every
                        // holder first; in multi-select mode earlier selections stay.
                        setCurrentFilter(position, null, _isSingle);
                    }
                }

                // Reports the state after the change. For example, deselecting position 2 in
                // multi-select mode reports (2, false).
                if (_onItemAction != null)
                    _onItemAction.call(position, holder.isSelected());
            }
        }
    };

    public HeaderFilterView(Context context) {
        this(context, null);
    }

    public HeaderFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HeaderFilterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The layout must be inflated into this view before findViewById can find txtReset and
        // filterView.
        LayoutInflater.from(context).inflate(R.layout.header_filter_view, this);

        _whiteColor = ShareHelper.INSTANCE.getColor(context, R.color.white);
        _bgSelectedColor =  R.drawable.filter_bar_option_round;
        _selectedColor = ShareHelper.INSTANCE.getColor(context, R.color.task_detail_title_color);

        _txtReset = findViewById(R.id.txtReset);
        _filterView = findViewById(R.id.filterView);

        // Reset starts disabled because no filter is selected yet.
        ShareHelper.INSTANCE.enableView(_txtReset, false);
        _txtReset.setOnClickListener(_onResetClickListener);
    }

    /**
     * Clears every holder and disables reset, then calls the reset action. The item listener is
     * not called.
     */
    private void _resetFilter() {
        ShareHelper.INSTANCE.enableView(_txtReset, false);
        for (FilterHolder item : _holders) {
            item.resetFilter(_whiteColor);
        }

        if (_onResetAction != null)
            _onResetAction.call();
    }

    /**
     * Checks visibility, not selection. It returns true if any filter view is visible, and false
     * when nothing is bound.
     */
    public boolean hasFilter() {
        for (int i = 0; i < _filterView.getChildCount(); i++) {
            if (_filterView.getChildAt(i).getVisibility() == View.VISIBLE)
                return true;
        }

        return false;
    }

    public void resetFilter() {
        _resetFilter();
    }

    /**
     * Replaces the whole bar, so earlier selections are dropped. Null or an empty array leaves an
     * empty bar. The reset view's enabled state is not changed here.
     */
    public void bindFilter(Filter[] filters) {
        _holders.clear();
        _filterView.removeAllViews();

        if (filters == null || filters.length == 0)
            return;

        for (int i = 0; i < filters.length; i++) {

            final Filter filter = filters[i];
            final View view = LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.header_filter_item_view, _filterView, false);

            // If the inflated root is not a TextView, neither a view nor a holder is added, so
            // later filters shift down one index while staying aligned.
            final TextView textView = view instanceof TextView ? ((TextView) view) : null;
            if (textView != null) {
                textView.setTag(i);
                textView.setText(filter.text);
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setOnClickListener(_onFilterClickListener);
                if (filter.isMenu)
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_carrot_down_white, 0);

                _filterView.addView(view);

                _holders.add(new FilterHolder(textView, filter));
            }
        }
    }

    /**
     * Selects the filter using its own text and follows the current single or multi mode. The item
     * listener is not notified.
     */
    public void setCurrentFilter(int position) {
        if (position > -1 && position < _holders.size()) {
            final FilterHolder holder = _holders.get(position);
            if (holder != null)
                setCurrentFilter(position, holder.getText());
        }
    }

    /**
     * The reset view's enabled state is recomputed even when the position is out of range.
     */
    public void clearCurrentFilter(int position) {
        if (position > -1 && position < _holders.size())
            _holders.get(position).resetFilter(_whiteColor);

        boolean isEnable = false;
        for (FilterHolder item : _holders) {
            isEnable = item.isSelected();
            if (isEnable)
                break;
        }

        ShareHelper.INSTANCE.enableView(_txtReset, isEnable);
    }

    /**
     * Works on the children of _filterView through UIHelper. showFilterByIndex reaches the same
     * views through the holders, which share these indices.
     */
    public void showFilter(int position, boolean show) {
        if (position >= 0 && position < _filterView.getChildCount())
            UIHelper.setVisibility(_filterView.getChildAt(position), show);
    }

    public void showFilterByIndex(int position, boolean show) {
        if (position > -1 && position < _holders.size())
            _holders.get(position).showFilter(show);
    }

    public void setCurrentFilter(int position, String text) {
        setCurrentFilter(position, text, _isSingle);
    }

    /**
     * An out-of-range position does nothing. Otherwise reset is enabled, and when resetOther is
     * true every holder, including the target, is cleared before the target is selected.
     */
    public void setCurrentFilter(int position, String text, boolean resetOther) {
        if (position > -1 && position < _holders.size()) {
            ShareHelper.INSTANCE.enableView(_txtReset, true);

            if (resetOther) {
                for (FilterHolder item : _holders) {
                    item.resetFilter(_whiteColor);
                }
            }

            _holders.get(position).setFilter(text, _selectedColor, _bgSelectedColor);
        }
    }

    /**
     * Changes only the label, not the selection. Empty text is ignored, and resetFilter later
     * restores the original text.
     */
    public void setCurrentFilterText(int position, String text) {
        if (position > -1 && position < _holders.size()) {
            _holders.get(position).setText(text);
        }
    }

    /**
     * The argument is unboxed, so passing null throws NullPointerException.
     */
    public void setSingle(Boolean single) {
        _isSingle = single;
    }

    public void setResetListener(Action0 onResetAction) {
        _onResetAction = onResetAction;
    }

    public void setItemListener(Action2<Integer, Boolean> action) {
        _onItemAction = action;
    }

    /**
     * Controls visibility, while enableReset controls whether taps are handled.
     */
    public void showReset(boolean show) {
        ShareHelper.INSTANCE.visibleView(_txtReset, show);
    }

    public void enableReset(boolean enable) {
        ShareHelper.INSTANCE.enableView(_txtReset, enable);
    }
}
