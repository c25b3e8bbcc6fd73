/*
 * Uses Anvil to bind an EditText and an error TextView to a shared KudosPointHolder, and checks
 * the entered point against a min and a max. Typed text is parsed into the holder. Each render
 * writes an in-range holder value back into the field and shows or hides the error for
 * out-of-range values. The holder starts at -1, and a posted runnable hides the error after setup.
 */
package drataren.workmates.shared.ui.seekbar;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.social.helpers.AnvilHelper;

import trikita.anvil.Anvil;
import trikita.anvil.BaseDSL;
import trikita.anvil.DSL;

public class CustomSeekBarViewHolder {
	private int _maxValue;
	private int _minValue;
	private KudosPointHolder _pointHolder;

	public CustomSeekBarViewHolder(EditText edtEnteredPoint, TextView txtErrorMessage, KudosPointHolder pointHolder, int maxValue, int minPoint) {
		_maxValue = maxValue;
		_minValue = minPoint;
		_pointHolder = pointHolder;
		pointHolder.setPoint(-1);

		AnvilHelper.mount(edtEnteredPoint, new Anvil.Renderable() {
			@Override
			public void view() {
				DSL.onTextChanged(new BaseDSL.SimpleTextWatcher() {
					@Override
					public void onTextChanged(CharSequence s) {
						// Empty or null text stores -1. Digits too long for an int store
						// Integer.MAX_VALUE, so they count as above max, and other unparsable text
						// stores -1.
						if (s != null && !s.toString().isEmpty()) {
							try {
								int intValue = Integer.parseInt(s.toString());
								_pointHolder.setPoint(intValue);
							} catch (Exception ignored) {
								_pointHolder.setPoint(s.toString().matches("\\d+") ? Integer.MAX_VALUE : -1);
							}
						} else {
							_pointHolder.setPoint(-1);
						}
					}
				});
				DSL.attr(new Anvil.AttrFunc<Integer>() {
					@Override
					public void apply(View view, Integer value, Integer oldValue) {
						// Out-of-range values leave the field alone, so the typed text stays while
						// the error shows.
						if (value == null || value < minPoint || value > _maxValue) return;

						EditText editText = (EditText) view;
						int selection = editText.getSelectionStart();
						// The caret stays where it was unless it sat at the end or now lies past
						// the new text; then it moves to the end.
						boolean isCaretRight = selection != editText.getText().length();
						editText.setText(String.valueOf(value));
						if (selection > editText.getText().length() || !isCaretRight) {
							editText.setSelection(editText.getText().length());
						} else {
							editText.setSelection(selection);
						}
					}
				}, _pointHolder.getPoint());
			}
		});

		final Context context = txtErrorMessage.getContext();
		AnvilHelper.mount(txtErrorMessage, new Anvil.Renderable() {
			@Override
			public void view() {

				DSL.text(getErrorText(context));

				DSL.attr(new Anvil.AttrFunc<Integer>() {
					@Override
					public void apply(View view, Integer value, Integer oldValue) {
						// INVISIBLE rather than GONE keeps the message's space in the layout.
						if (pointHolder.getPoint() < _minValue || pointHolder.getPoint() > _maxValue)
							view.setVisibility(View.VISIBLE);
						else
							view.setVisibility(View.INVISIBLE);
					}
				}, pointHolder.getPoint());
			}
		});

		edtEnteredPoint.post(new Runnable() {
			@Override
			public void run() {
				txtErrorMessage.setVisibility(View.INVISIBLE);
			}
		});
	}

	private String getErrorText(Context context) {
		// Each message is chosen as singular or plural by whether its bound exceeds 1.
		String maxPointText = String.format((_maxValue > 1) ? context.getString(R.string.points_not_enough) : context.getString(R.string.point_not_enough), _maxValue);
		String minPointText = String.format(_minValue > 1 ? context.getString(R.string.minimum_points_required) : context.getString(R.string.minimum_point_required), _minValue);

		// With min 1 and max 50, point 0 gives the minimum message, 20 gives empty text and 60
		// gives the max message.
		if (_pointHolder.getPoint() < _minValue) return minPointText;
		else if (_pointHolder.getPoint() <= _maxValue) return "";

		return maxPointText;
	}

	public void update(int maxValue) {
		// Only the next render reads the new max; nothing here starts one.
		_maxValue = maxValue;
	}

}
