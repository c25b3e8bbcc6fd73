/*
 * Subclass of the Material TextInputLayout that adds no behaviour; each constructor passes
 * straight to the matching superclass constructor.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

public class CustomTextInputLayout extends TextInputLayout {
	public CustomTextInputLayout(Context context) {
		super(context);
	}

	public CustomTextInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
