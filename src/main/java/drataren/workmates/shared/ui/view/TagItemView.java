/*
 * Removable tag chip that inflates a text label and a close icon into itself. A click on the icon
 * hands the label's current text to the remove callback. measureWidth predicts the chip's width
 * for a given text before any layout.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action1;

public class TagItemView extends FrameLayout {
    private ImageView _imgClose;
    private TextView _txtText;

    private Action1<String> _removeAction;

    public TagItemView(Context context) {
        this(context, null);
    }

    public TagItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View view = LayoutInflater.from(context).inflate(R.layout.tag_item_view, this);
        _imgClose = (ImageView) view.findViewById(R.id.imgClose);
        _txtText = (TextView) view.findViewById(R.id.txtText);
        _txtText.setTextColor(getResources().getColor(R.color.text_primary_color));
        _imgClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_removeAction != null) {
                    // The text is read at click time, so a later setText changes what is reported;
                    // with no callback set the click does nothing.
                    _removeAction.call(_txtText.getText().toString());
                }
            }
        });
    }

    public int measureWidth(String text) {
        // Estimate only: a fixed 56dp allowance plus the text measured at the label's current size
        // in the default typeface, whatever typeface the label itself uses.
        return UIHelper.convertDpToPx(this,56) + UIHelper.measureTextWidth(text, _txtText.getTextSize(), Typeface.DEFAULT);
    }

    public void setText(String topic) {
        _txtText.setText(topic);
    }

    public void setRemoveAction(Action1<String> callback) {
        _removeAction = callback;
    }
}
