/*
 * Coloured span that remembers the text it covers and reports it as display text. MentionEditText
 * marks censored words with it and compares a span's length against that text to detect edits.
 */
package drataren.workmates.social.ui.widget.customEditText;

import android.os.Parcel;

public class EmptyColorSpan extends TextColorSpan
{
	public String text;

	public EmptyColorSpan(int textColor)
	{
		super(textColor);
	}

	public EmptyColorSpan(Parcel in)
	{
		super(in);
	}

	public EmptyColorSpan(int textColor, String text)
	{
		super(textColor);
		this.text = text;
	}

	@Override
	public String getDisplayText()
	{
		return text;
	}
}
