/*
 * Accepts an edit only if the text it would produce parses as an int from 0 to the given max;
 * otherwise the edit is dropped.
 */
package drataren.workmates.shared.ui.seekbar;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMax implements InputFilter {
	private int _max;

	public InputFilterMax(int max) {
		_max = max;
	}

	@Override
	public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
		try {
			String destTxt = dst.toString();
			String resultingTxt = destTxt.substring(0, dstart) + destTxt.substring(dend, destTxt.toString().length());
			// Builds the text the edit would produce: "12" with "5" inserted at 2 gives "125".
			// With max 100 that returns "" and is rejected; null keeps the edit.
			resultingTxt = resultingTxt.substring(0, dstart) + src.toString() + resultingTxt.substring(dstart, resultingTxt.length());

			int input = Integer.parseInt(resultingTxt);

			if (isInRange(0, _max, input))
				return null;

		} catch (NumberFormatException nfe) { }

		return "";
	}

	private boolean isInRange(int a, int b, int c) {
		return b > a ? c >= a && c <= b : c >= b && c <= a;
	}
}
