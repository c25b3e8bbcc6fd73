/*
 * Compound button that inflates button_customized_view into itself and reads its title and initial
 * enabled state from the RoundButton XML attributes. Enabled state always goes through setEnabled,
 * which changes the body's background and the title's color together with the view's own enabled
 * flag.
 */
package drataren.workmates.shared.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import drataren.workmates.R;

public class RoundButton extends RelativeLayout {
    private boolean _isEnable;
    private String _title;
    private Context _context;
    private TextView _titleUI;
    private RelativeLayout _viewBody;

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.RoundButton);

        // The button is enabled when the attribute is absent.
        _isEnable = typeArray.getBoolean(R.styleable.RoundButton_isEnable, true);
        _title = typeArray.getString(R.styleable.RoundButton_btn_text);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.button_customized_view, this);
        _titleUI = view.findViewById(R.id.txtTitle);
        _titleUI.setText(_title);
        _viewBody = view.findViewById(R.id.viewBody);

        // Must follow both lookups, because the overridden setEnabled dereferences _viewBody and
        // _titleUI.
        setEnabled(_isEnable);

        typeArray.recycle();
    }

    @Override
    public void setEnabled(boolean isEnable) {
        _viewBody.setBackgroundResource(isEnable ? R.drawable.background_button_customized : R.drawable.background_button_customized_disable);
        _titleUI.setTextColor(getResources().getColor(isEnable ? R.color.colorPrimary : R.color.gray300));
        // The inner body gets the same flag, so its own enabled state follows the button.
        _viewBody.setEnabled(isEnable);

        super.setEnabled(isEnable);
    }

    public void setText(String text){
        _titleUI.setText(text);
    }
}
