/*
 * Shows a column of index labels and reports which one the finger is over. addIndex appends a
 * label and its result position and skips duplicates. The touch listener maps the touch Y to a
 * label slot and calls the listener once each time the slot changes, then resets when the finger
 * lifts.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.model.IndexModel;
import drataren.workmates.shared.utilities.StringHelper;

import rx.functions.Action1;

public class AlphabetIndexBar extends LinearLayout {
	/**
	 * -1 means no slot has been reported yet in the current gesture.
	 */
	private int _latestIndex = -1;
	private final List<AlphabetModel> _alphabetIndex = new ArrayList<>();
	private float _textSize = 12f;
	private int _textColor = getResources().getColor(R.color.text_primary_color);
	private Action1<AlphabetModel> _action;

	public AlphabetIndexBar(Context context) {
		this(context, null);
	}

	public AlphabetIndexBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AlphabetIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int childHeight = 0;
				if (getChildCount() > 0) {
					childHeight = getChildAt(0).getHeight();
				}

				if (childHeight > 0) {
					final int parentHeight = getHeight();

					final int eventY = (int) event.getY();

					final int itemCount = _alphabetIndex.size();
					int childrenHeight = childHeight * itemCount;
					if (childrenHeight > parentHeight) {
						childrenHeight = parentHeight;
					}

					// Labels are taken to be as tall as the first child and centred vertically. A
					// height of 400 with ten 20 px labels leaves 100 px above, so Y 145 maps to
					// slot 2.
					final int paddingTopBottom = (parentHeight - childrenHeight) / 2;

					if (eventY > paddingTopBottom && itemCount > 0) {
						int touchIndex = (eventY - paddingTopBottom) / childHeight;
						// Further moves within the same slot fire nothing, and Y past the last
						// slot is ignored.
						if (touchIndex < itemCount && _latestIndex != touchIndex) {
							_latestIndex = touchIndex;

							if (_action != null) _action.call(_alphabetIndex.get(touchIndex));
						}
					}
				}
				// The reset on lift lets the same letter fire again on the next touch.
				if (event.getAction() == MotionEvent.ACTION_UP) _latestIndex = -1;
				// Consuming the touch keeps the rest of the gesture coming to this listener.
				return true;
			}
		});
	}

	public void clear() {
		_alphabetIndex.clear();
		removeAllViews();
	}

	public void setTextSize(float textSize) {
		_textSize = textSize;
	}

	public void setTextColor(int textColor) {
		_textColor = textColor;
	}

	public void addIndex(String index, int resultPos) {
		if (index == null) return;

		for (AlphabetModel idx : _alphabetIndex) {
			// For duplicate text, the first entry's position is kept.
			if (StringHelper.equals(idx.text, index)) return;
		}

		_alphabetIndex.add(new AlphabetModel(index, resultPos));

		TextView txtView = new TextView(getContext());
		txtView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Size and colour are read when the label is created, so setTextSize and setTextColor only
		// affect labels added later.
		txtView.setTextColor(_textColor);
		txtView.setTextSize(_textSize);
		txtView.setText(index);
		addView(txtView);
	}

	public void addIndexList(List<IndexModel> indexes) {
		if (indexes == null) return;

		// The new list replaces the current labels rather than adding to them.
		clear();

		for (IndexModel idx : indexes)
			addIndex(idx.text, idx.index);
	}

	public void setIndexBarListener(Action1<AlphabetModel> action) {
		_action = action;
	}

	public static class AlphabetModel {
		public final String text;
		public final int index;

		public AlphabetModel(String text, int index) {
			this.text = text;
			this.index = index;
		}
	}
}
