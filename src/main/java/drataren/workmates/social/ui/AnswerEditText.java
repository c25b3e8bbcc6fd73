/*
 * An EditText that stops the cursor or a selection edge from resting inside an EmptyColorSpan. A
 * caret placed strictly inside such a span jumps to the span's end. A selection whose start or end
 * falls in a span is widened out to that span's boundary.
 */
package drataren.workmates.social.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import drataren.workmates.social.ui.widget.customEditText.EmptyColorSpan;

public class AnswerEditText extends EditText {
    public AnswerEditText(Context context) {
        super(context);
    }

    public AnswerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnswerEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A zero-length getSpans query at a position also returns spans that merely touch it, so a
        // caret at a span boundary still finds the span here.
        EmptyColorSpan[] arrSpanEnd = getText().getSpans(selEnd, selEnd, EmptyColorSpan.class);
        EmptyColorSpan[] arrSpanStart = getText().getSpans(selStart, selStart, EmptyColorSpan.class);
        //cal focus cho cac trường hơp giữa và xảy đầu ô input
        if (selEnd == selStart && arrSpanStart.length > 0) {
            int start = getText().getSpanStart(arrSpanStart[0]);
            int end = getText().getSpanEnd(arrSpanStart[0]);
            // The strict comparisons leave a caret that already sits on either edge alone, so the
            // caret placed at end by this call is not moved again.
            if (selStart > start && end > selStart)
                setSelection(end);
        } else {
            if (arrSpanStart.length > 0) {
                // selStart is reassigned so the end-widening below keeps the widened start: span
                // [3,8) with selection 5..10 gives 3..10, and 3..12 if 10 also lies in a span
                // ending at 12.
                selStart = getText().getSpanStart(arrSpanStart[0]);
                setSelection(getText().getSpanStart(arrSpanStart[0]), selEnd);
            }
            if (arrSpanEnd.length > 0) {
                setSelection(selStart, getText().getSpanEnd(arrSpanEnd[0]));
            }
        }
    }

}
