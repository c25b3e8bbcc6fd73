/*
 * Shows a name with an optional inactive label. The constructor reads the active colour, inactive
 * colour and bold flag from XML attributes before initialize inflates inactive_view and applies
 * them. setActive then switches the label's visibility, the name's right padding and the name's
 * colour together.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;

public class InactiveView  extends LinearLayout {
    protected TextView txtName;
    protected TextView txtInactive;
    /**
     * Initialised before the constructor body runs. It is applied as the name's right padding only
     * while the view is inactive.
     */
    protected int paddingInactiveRight = UIHelper.convertPxToDp(this, 105);
    protected int activeTextColor;
    protected int inactiveTextColor;
    protected boolean isActiveBoldText;

    public InactiveView(Context context) {
        this(context, null);
    }

    public InactiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InactiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without attributes both colours stay 0, which as an ARGB value is fully transparent, and
        // the name is not bold.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InactiveView);
            activeTextColor = ta.getColor(R.styleable.InactiveView_active_color, 0);
            inactiveTextColor = ta.getColor(R.styleable.InactiveView_inactive_color, 0);
            isActiveBoldText = ta.getBoolean(R.styleable.InactiveView_active_bold_text, false);
            ta.recycle();
        }

        // Runs after the attributes are read, so the inflated text views pick up the colours and
        // bold flag.
        initialize(context);
    }

    protected void initialize(Context context) {
        final View rootView = LayoutInflater.from(context).inflate(R.layout.inactive_view, this);
        txtName = rootView.findViewById(R.id.txtName);
        txtName.setTextColor(activeTextColor);
        if (isActiveBoldText)
            txtName.setTypeface(Typeface.DEFAULT_BOLD);

        txtInactive = rootView.findViewById(R.id.txtInactive);
        txtInactive.setTextColor(inactiveTextColor);
    }

    /**
     * Inactive shows the label, adds paddingInactiveRight to the name and uses the inactive
     * colour. Active hides the label with GONE, removes the padding and restores the active
     * colour.
     */
    public void setActive(boolean active) {
        txtInactive.setVisibility(active ? View.GONE : View.VISIBLE);

        txtName.setPadding(0, 0, active ? 0 : paddingInactiveRight, 0);

        txtName.setTextColor(active ? activeTextColor : inactiveTextColor);
    }

    public void setName(String name) {
        txtName.setText(name);
    }
}
