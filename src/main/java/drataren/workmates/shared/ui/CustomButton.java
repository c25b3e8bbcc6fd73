/*
 * A RelativeLayout base for buttons whose title text view and body view sit in protected fields.
 * This class never assigns _titleUI or _viewBody, so a subclass must do so before setText, getText
 * or setOnClickListener is used. Clicks on the body are passed on as a click on the layout itself,
 * which reaches the listener given here.
 */
package drataren.workmates.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomButton extends RelativeLayout {

    protected boolean _isEnable;
    protected String _title;

    protected TextView _titleUI;
    protected RelativeLayout _viewBody;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        _titleUI.setText(text);
    }

    public String getText() {
        return String.valueOf(_titleUI.getText());
    }


    @Override
    public void setOnClickListener(final OnClickListener listener) {
        super.setOnClickListener(listener);
        _viewBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomButton.this.callOnClick();
            }
        });
    }

}
