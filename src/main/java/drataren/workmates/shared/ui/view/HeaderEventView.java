/*
 * A header bar with a back icon, a title, a subtitle and an action icon. Each click goes through a
 * listener field to a callback that is also stored in a field. The callbacks are read at click
 * time and null-checked, so they can be set or replaced at any point after construction. Clicks on
 * the title and on the subtitle both run the same header callback.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;

public class HeaderEventView extends LinearLayout {
    private ImageView _imgBack;
    private TextView _txtTitle;
    private TextView _txtSubTitle;
    private ImageView _imgAction;

    private Action0 _onBackAction;
    private Action0 _onExecuteAction;
    private Action0 _onHeaderAction;

    /**
     * Field initializers run after super returns and before the rest of the constructor body, so
     * these listeners already exist when the constructor attaches them.
     */
    private OnClickListener _onBackClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(_onBackAction != null) _onBackAction.call();
        }
    };

    private OnClickListener _onActionClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(_onExecuteAction != null) _onExecuteAction.call();
        }
    };

    private OnClickListener _onHeaderClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(_onHeaderAction != null) _onHeaderAction.call();
        }
    };

    public HeaderEventView(Context context) {
        this(context, null);
    }

    public HeaderEventView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.header_event_view, this);

        _imgBack    = findViewById(R.id.imgBack);
        _txtTitle   = findViewById(R.id.txtTitle);
        _txtSubTitle = findViewById(R.id.txtSub);
        _imgAction  = findViewById(R.id.imgAction);

        _imgBack.setOnClickListener(_onBackClick);
        // Title and subtitle share one listener, so the header callback cannot tell which of them
        // was tapped.
        _txtTitle.setOnClickListener(_onHeaderClick);
        _imgAction.setOnClickListener(_onActionClick);
        _txtSubTitle.setOnClickListener(_onHeaderClick);
    }

    public void setTitleSize(int size) {
        // The int becomes TextView's float size, read in scaled pixels.
        _txtTitle.setTextSize(size);
    }

    public void setSubTitleSize(int size) {
        _txtSubTitle.setTextSize(size);
    }

    public void setImageColor(int color) {
        // The same tint applies to the back icon and the action icon.
        _imgBack.setColorFilter(color);
        _imgAction.setColorFilter(color);
    }

    public void showTitle(boolean visible) {
        _txtTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showSubTitle(boolean visible) {
        _txtSubTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a trailing arrow on the title and pads it by 32dp at the start and 8dp at the end; at
     * density 2 that is 64px and 16px. Hiding the arrow sets all padding to 0, and both cases
     * reset the top and bottom padding to 0.
     */
    public void showTitleIcon(boolean visible) {
        _txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, visible? R.drawable.arrow_right : 0, 0);
        _txtTitle.setPadding(visible? UIHelper.convertDpToPx(getResources(), 32) : 0, 0, visible? UIHelper.convertDpToPx(getResources(), 8) : 0, 0);
    }

    public void showExecuteAction(boolean visible) {
        // INVISIBLE keeps the icon's space, so the title does not shift when the action is hidden.
        _imgAction.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setActionIcon(int actionIcon) {
        _imgAction.setImageResource(actionIcon);
    }

    public void setTitle(String title) {
        _txtTitle.setText(title);
    }

    public void setAlphaTitle(float alpha) {
        // Changes only the title's alpha; the subtitle and the icons are unaffected.
        _txtTitle.setAlpha(alpha);
    }

    public void setSubTitle(String subTitle) {
        _txtSubTitle.setText(subTitle);
    }

    public void setBackAction(Action0 backAction) {
        _onBackAction = backAction;
    }

    public void setExecuteAction(Action0 executeAction) {
        _onExecuteAction = executeAction;
    }

    public void setHeaderAction(Action0 headerAction) {
        _onHeaderAction = headerAction;
    }
}
