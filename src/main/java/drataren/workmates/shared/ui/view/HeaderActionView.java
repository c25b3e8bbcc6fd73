/*
 * A header bar with a back image, cancel text, title, count badge and action text. The back image
 * and the cancel text both run the same cancel callback, and the action text runs the execute
 * callback. The callbacks are read at click time and null-checked, so clicks do nothing until
 * setActionListener is called.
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

import rx.functions.Action0;

public class HeaderActionView extends LinearLayout {
    private final ImageView _imgBack;
    private final TextView _txtCancel;
    private final TextView _txtAction;
    private final TextView _txtTitle;
    private final TextView _txtNumber;
    private Action0 _executeAction;
    private Action0 _cancelAction;

    public HeaderActionView(Context context) {
        this(context, null);
    }

    public HeaderActionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.header_action_view, this);

        _imgBack = findViewById(R.id.imgBack);
        _txtTitle = findViewById(R.id.txtTitle);
        _txtCancel = findViewById(R.id.txtCancel);
        _txtAction = findViewById(R.id.txtAction);
        _txtNumber = findViewById(R.id.txtNumber);

        _imgBack.setOnClickListener(view -> {
            if(_cancelAction != null) _cancelAction.call();
        });

        _txtCancel.setOnClickListener(view -> {
            if(_cancelAction != null) _cancelAction.call();
        });

        _txtAction.setOnClickListener(view -> {
            if(_executeAction != null) _executeAction.call();
        });
    }

    public void setNumber(int number) {
        // A count of 0 or less hides the badge, though its text is still updated.
        _txtNumber.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
        _txtNumber.setText(String.valueOf(number));
    }

    public void setTextColor(int textColor) {
        _txtAction.setTextColor(textColor);
        _txtCancel.setTextColor(textColor);
    }

    public void setTitleColor(int titleColor) {
        _txtTitle.setTextColor(titleColor);
    }

    public void enableAction(boolean enabled) {
        _txtAction.setEnabled(enabled);
        // A disabled view does not fire its click listener, so the execute callback cannot run.
        // Half alpha marks the disabled state.
        _txtAction.setAlpha(enabled ? 1f : 0.5f);
    }

    public void showBack(boolean visible) {
        // GONE here frees the space, while showCancel uses INVISIBLE and keeps it.
        _imgBack.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showCancel(boolean visible) {
        _txtCancel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Hides only the cancel text; the back image keeps its visibility.
     */
    public void hideBackAction() {
        _txtCancel.setVisibility(View.INVISIBLE);
    }

    public void hideAction() {
        _txtAction.setVisibility(View.INVISIBLE);
    }

    public void setCancelText(String cancelText) {
        _txtCancel.setText(cancelText);
    }

    public void setTitle(String title) {
        _txtTitle.setText(title);
    }

    public void setActionText(String actionText) {
        _txtAction.setText(actionText);
    }

    /**
     * Both callbacks are replaced together; passing null for one makes its clicks do nothing.
     */
    public void setActionListener(Action0 executeAction, Action0 cancelAction) {
        _executeAction = executeAction;
        _cancelAction = cancelAction;
    }
}
