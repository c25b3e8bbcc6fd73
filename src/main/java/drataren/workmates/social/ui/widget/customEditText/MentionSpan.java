/*
 * Coloured span for a mentioned person, holding their employee id and names. Its display text is
 * peopleShortName, which _insertMention sets to the full name.
 */
package drataren.workmates.social.ui.widget.customEditText;

import android.os.Parcel;

public class MentionSpan extends EmptyColorSpan
{
	public String fullName;
	public String employeeId;
	public String peopleShortName;

	public MentionSpan(int textColor)
	{
		super(textColor);
	}

	public MentionSpan(Parcel in)
	{
		super(in);
	}

	@Override
	public String getDisplayText()
	{
		return peopleShortName;
	}
}
