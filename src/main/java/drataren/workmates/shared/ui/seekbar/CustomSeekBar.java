/*
 * Shows a SeekBar between a start label and an end label, all inflated from one layout, and gives
 * the bar a zero-based progress span of max - min. Every constructor ends in _init, which finds
 * the child views, can recolour the thumb and aligns the labels. setMin and setMax update a label
 * and the bar's span, then realign both labels. Touches on the layout go to the bar.
 */
package drataren.workmates.shared.ui.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import drataren.workmates.R;

public class CustomSeekBar extends RelativeLayout {
	private int _min = 0, _max;
	private SeekBar _seekBar;
	private TextView _txtStartValue, _txtEndValue;

	public CustomSeekBar(Context context) {
		super(context);
		_init(context, null);
	}

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init(context, attrs);
	}

	public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		_init(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Every touch the layout itself receives goes to the SeekBar, whose result is returned.
		return _seekBar.onTouchEvent(event);
	}

	private void _init(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.custom_seekbar, this, true);

		_txtStartValue = findViewById(R.id.txtStartValue);
		_txtEndValue = findViewById(R.id.txtEndValue);
		_seekBar = findViewById(R.id.seekBar);

		if (attrs != null) {
			TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar);
			int thumbColor = styled.getColor(R.styleable.CustomSeekBar_thumb_color, -1);

			// Only a color that is set replaces the drawable's own; -1 is just the default when the
			// attribute is absent.
			if (styled.hasValue(R.styleable.CustomSeekBar_thumb_color)) {
				Drawable thumb = _seekBar.getThumb();

				// The casts assume the thumb is a LayerDrawable with a GradientDrawable layer
				// whose id is ovalShape; any other thumb throws here.
				LayerDrawable layerDrawable = (LayerDrawable) thumb;
				GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.ovalShape);
				gradientDrawable.setColor(thumbColor);
			}
			styled.recycle();
		}

		correctPadding();
	}

	public CustomSeekBar setMax(int max) {
		_txtEndValue.setText(String.valueOf(max));
		// Progress starts at zero, so the bar's max is the span: setMax(10) with _min 3 gives 7.
		// Calling setMin(3) after setMax(10) also ends at 7.
		_seekBar.setMax(this._max = max - _min);
		correctPadding();
		return this;
	}

	public CustomSeekBar setMin(int min) {
		_txtStartValue.setText(String.valueOf(min));
		_seekBar.setMax((this._max -= (this._min = min)));
		correctPadding();
		return this;
	}

	public SeekBar getSeekBar() {
		return _seekBar;
	}

	private void correctPadding() {
		Rect bounds = new Rect();

		String startValue = String.valueOf(_min);
		Paint txtPaint = _txtStartValue.getPaint();
		txtPaint.getTextBounds(startValue, 0, startValue.length(), bounds);
		// Shifts each label so its centre sits at the end of the track. With paddingLeft 16 and
		// text 10 px wide, the start label gets left padding 11.
		_txtStartValue.setPadding(_seekBar.getPaddingLeft() - bounds.width() / 2, 0, 0, 0);

		String endValue = _txtEndValue.getText().toString();
		txtPaint = _txtEndValue.getPaint();
		txtPaint.getTextBounds(endValue, 0, endValue.length(), bounds);
		_txtEndValue.setPadding(0, 0, _seekBar.getPaddingRight() - bounds.width() / 2, 0);
	}
}
