/*
 * On its first layout only, moves itself up by its own height: top 100 and bottom 300 put it at Y
 * -100. Later layouts leave the position alone.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DropMenuView extends LinearLayout {
	private boolean _isLayout;

	public DropMenuView(Context context) {
		this(context, null);
	}

	public DropMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DropMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if(_isLayout) return;

		setY(t + (t - b));
		_isLayout = true;
	}
}
