/*
 * Button variant that inflates the same layout and reads the same RoundButton attributes into
 * inherited fields, using upload-styled backgrounds. setEnabled swaps the body drawable, always
 * sets white text and records the state that isEnable reports.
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

public class RoundPrimaryButton extends CustomButton {
    public RoundPrimaryButton(Context context, AttributeSet attrs) {
        // The fields assigned below come from CustomButton and are filled here after its
        // constructor finishes.
        super(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.RoundButton);

        _isEnable = typeArray.getBoolean(R.styleable.RoundButton_isEnable, true);
        _title = typeArray.getString(R.styleable.RoundButton_btn_text);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.button_customized_view, this);
        _titleUI = (TextView) view.findViewById(R.id.txtTitle);
        _titleUI.setText(_title);
        _viewBody = (RelativeLayout) view.findViewById(R.id.viewBody);

        // Runs after both lookups, because setEnabled uses _viewBody and _titleUI.
        setEnabled(_isEnable);

        typeArray.recycle();
    }

    @Override
    public void setEnabled(boolean isEnable) {
        _viewBody.setBackground(getResources().getDrawable(isEnable ? R.drawable.background_button_upload_customized: R.drawable.background_button_upload_customized_disable));
        _titleUI.setTextColor(getResources().getColor(R.color.white));
        // isEnable reads this field rather than the View's own enabled state.
        _isEnable = isEnable;
    }

    public boolean isEnable(){
        return _isEnable;
    }
}
