/*
 * A rounded button built from an inflated layout: a body view whose GradientDrawable background
 * gets stroke, fill and corner radius from styled attributes, and a label styled the same way.
 * When a distinct pressed color is set, a touch listener on the body swaps the fill on press and
 * release. Text setters go to the label, setBackground goes to the body once it exists, and click
 * listeners are mirrored from this view onto the body.
 */
package drataren.workmates.shared.ui.recyclerView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import drataren.workmates.R;

public class GeneralRoundedButton extends RelativeLayout {
    private Context _context;
    private TextView _txtLabel;
    private RelativeLayout _viewBody;
    private boolean _isEnable;
    private int _background_color;
    private int _backgorund_press_color;
    private int _border_color;


    /**
     * The body's own background, changed in place; the cast requires the layout to give viewBody a
     * GradientDrawable background.
     */
    private final GradientDrawable _shapeDrawable;

    public GeneralRoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;

        // Inflating with this as root attaches the layout as children and returns this view, so
        // the lookups below search it.
        View view = LayoutInflater.from(context).inflate(R.layout.button_customized_view_1, this);
        _txtLabel = view.findViewById(R.id.txtLabel);
        _viewBody = view.findViewById(R.id.viewBody);

        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.GeneralRoundedButton);
        _txtLabel.setTextColor(styles.getColor(R.styleable.GeneralRoundedButton_rb_label_color, Color.GRAY));
        _isEnable = styles.getBoolean(R.styleable.GeneralRoundedButton_rb_isEnable, true);
        _background_color = styles.getColor(R.styleable.GeneralRoundedButton_rb_background, Color.TRANSPARENT);
        // The pressed color defaults to the normal fill, and in that case the touch listener below
        // is not installed.
        _backgorund_press_color = styles.getColor(R.styleable.GeneralRoundedButton_rb_background_pressed, _background_color);
        _border_color = styles.getColor(R.styleable.GeneralRoundedButton_rb_border_color, Color.GRAY);
        _txtLabel.setAllCaps(styles.getBoolean(R.styleable.GeneralRoundedButton_rb_text_all_caps, false));
        // A missing label attribute gives null, which TextView shows as empty text.
        _txtLabel.setText(styles.getString(R.styleable.GeneralRoundedButton_rb_label));
        _shapeDrawable = (GradientDrawable) _viewBody.getBackground();
        // The stroke is 2 pixels wide; the corner radius defaults to 0, giving square corners.
        _shapeDrawable.setStroke(2, _border_color);
        _shapeDrawable.setColor(_background_color);
        _shapeDrawable.setCornerRadius(styles.getDimension(R.styleable.GeneralRoundedButton_rb_border_radius, 0));

        styles.recycle();

        // Swaps the fill color on down and on up; returning true consumes those events on
        // viewBody, so the up performs the click itself.
        if (_background_color != _backgorund_press_color) {
            _viewBody.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            _shapeDrawable.setColor(_backgorund_press_color);
                            return true;
                        case MotionEvent.ACTION_UP:
                            _shapeDrawable.setColor(_background_color);
                            v.performClick();
                            return true;
                    }

                    // Other actions are not consumed and leave the fill unchanged.
                    return false;
                }
            });
        }
    }

    public void setText(String value) {
        _txtLabel.setText(value);
    }

    public void setTextColor(int value) {
        _txtLabel.setTextColor(value);
    }

    /**
     * After construction a new background replaces what the body shows, but the press listener
     * keeps recoloring the drawable captured in the constructor.
     */
    @Override
    public void setBackground(Drawable value) {
        // A layout's android:background comes through the base constructor, before the body is
        // found; it then stays on this view.
        if (_viewBody == null) super.setBackground(value);
        else _viewBody.setBackground(value);
    }

    /**
     * Each call installs a fresh forwarding listener on the body, replacing the previous one.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        // Clicks on viewBody are forwarded through callOnClick, so both this view and its body
        // trigger the same listener. A layout's android:onClick comes through the base constructor,
        // before the body is found.
        if (_viewBody != null) _viewBody.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callOnClick();
            }
        });
    }


}
