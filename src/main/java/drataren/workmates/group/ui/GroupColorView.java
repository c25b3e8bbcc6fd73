/*
 * Row of round color swatches that lays out one outlined circle per GroupColor across the window
 * width and tracks a single selected swatch. setColor rebuilds all children, picks the given color
 * id or the first item when the id is empty, outlines the matching swatch and reports the id and
 * hex color to the listener. Taps go through _onColorClickListener, which moves the outline and
 * reports the new choice. The listener has to be set before setColor for the initial choice to be
 * reported.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.List;

import drataren.workmates.R;
import drataren.workmates.group.model.GroupColor;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action2;

public class GroupColorView extends LinearLayout {
    private int _selectedIndex;
    private String _selectedColorId;
    /**
     * Pixel sizes are computed once, when the view is constructed.
     */
    private final int STROKE = UIHelper.convertDpToPx(this, 1);
    private final int MARGIN = UIHelper.convertDpToPx(this, 2);
    private final int MIN_WIDTH = UIHelper.convertDpToPx(this, 36);
    private final int GROUP_WIDTH = UIHelper.getWindowWidthSize(getContext()) - UIHelper.convertDpToPx(this, 32);
    private Action2<String, String> _onSelectedAction;

    public GroupColorView(Context context) {
        this(context, null);
    }

    public GroupColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public GroupColorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setColor(List<GroupColor> colorItems, String colorId) {
        removeAllViews();
        // -1 means no swatch is outlined; it is reset before every rebuild.
        _selectedIndex = -1;
        _selectedColorId = colorId;

        if (CollectionHelper.isEmpty(colorItems)) {
            // An empty list leaves the row empty and the listener is not called.
            return;
        }

        int childCount = colorItems.size();
        // Each swatch has MARGIN on both sides except the row's two outer edges; e.g. GROUP_WIDTH
        // 328 px, MARGIN 2 px and 4 colors give totalMargin 12, shapeWidth 79, inner size 73 and
        // firstMargin 0.
        int totalMargin = (childCount * 2 - 2) * MARGIN;
        int shapeWidth = (GROUP_WIDTH - totalMargin) / childCount;
        if (shapeWidth < MIN_WIDTH) {
            shapeWidth = MIN_WIDTH;
        }

        Context context = getContext();
        int size = shapeWidth - 3 * MARGIN;
        String firstChild = "";
        // Centers the row by splitting leftover width between the outer edges; when MIN_WIDTH
        // widens the swatches past the row, the value goes negative and is clamped to 0.
        int firstMargin = (GROUP_WIDTH - totalMargin - shapeWidth * childCount) / 2;

        if (firstMargin < 0) {
            firstMargin = 0;
        }

        // An empty id selects the first item and presets firstChild with its color for the
        // listener.
        if (StringHelper.isEmpty(_selectedColorId)) {
            GroupColor group = colorItems.get(0);
            _selectedColorId = group.id;
            firstChild = group.color;
        }

        int pos = 0;
        for (GroupColor color : colorItems) {
            FrameLayout root = new FrameLayout(context);
            root.setTag(color);
            root.setOnClickListener(_onColorClickListener);
            root.setLayoutParams(new FrameLayout.LayoutParams(shapeWidth, shapeWidth));
            ((FrameLayout.LayoutParams) root.getLayoutParams()).setMargins((pos > 0 ? MARGIN : firstMargin), 0, (pos < childCount - 1 ? MARGIN : firstMargin), 0);

            // If colorId matches no item, firstChild stays empty, no swatch is outlined and
            // _selectedIndex stays -1.
            if (StringHelper.equals(color.id, _selectedColorId)) {
                firstChild = color.color;
                _selectedIndex = pos;

                GradientDrawable left = new GradientDrawable();
                left.setShape(GradientDrawable.RECTANGLE);
                left.setCornerRadius(shapeWidth / 2.0F);
                left.setStroke(STROKE, getResources().getColor(R.color.gray350));
                root.setBackground(left);
            }

            FrameLayout child = new FrameLayout(context);
            child.setLayoutParams(new FrameLayout.LayoutParams(size, size));
            ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity = Gravity.CENTER;

            GradientDrawable center = new GradientDrawable();
            center.setShape(GradientDrawable.RECTANGLE);
            center.setCornerRadius(size / 2.0F);
            // color.color is hex without the leading "#"; Color.parseColor throws
            // IllegalArgumentException for an unparseable value.
            center.setColor(Color.parseColor("#" + color.color));
            child.setBackground(center);

            root.addView(child);
            addView(root);
            pos++;
        }

        if (_onSelectedAction != null) {
            // Reports the resolved id; when colorId matched no item, firstChild is still empty.
            _onSelectedAction.call(_selectedColorId, firstChild);
        }
    }

    public void setSelectedActionListener(Action2<String, String> onSelected) {
        _onSelectedAction = onSelected;
    }

    private View.OnClickListener _onColorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only swatches built by setColor carry a GroupColor tag; other views are ignored.
            if (v == null || v.getTag() == null) {
                return;
            }

            int index = indexOfChild(v);
            // Tapping the already-selected swatch does nothing.
            if (index < 0 || index >= getChildCount() || index == _selectedIndex) {
                return;
            }

            ///Change color border
            GradientDrawable left = new GradientDrawable();
            left.setShape(GradientDrawable.RECTANGLE);
            left.setCornerRadius(v.getWidth() / 2.0F);
            left.setStroke(STROKE, getResources().getColor(R.color.gray350));
            v.setBackground(left);

            // Clears the previous outline only when an earlier selection exists and is still a
            // child.
            if (_selectedIndex > -1 && _selectedIndex < getChildCount()) {
                getChildAt(_selectedIndex).setBackground(null);
            }

            _selectedIndex = index;

            GroupColor group = (GroupColor) v.getTag();
            if (group == null) {
                return;
            }

            _selectedColorId = group.id;
            if (_onSelectedAction != null) {
                _onSelectedAction.call(_selectedColorId, group.color);
            }
        }
    };
}
