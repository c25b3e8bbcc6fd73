/*
 * Coloured span marking a link: url holds the target and text holds the label, which is also its
 * display text.
 */
package drataren.workmates.social.ui.widget.customEditText;

import android.os.Parcel;

public class LinkSpan extends TextColorSpan
{
	public String url;
	public String text;

	public LinkSpan(int textColor)
	{
		super(textColor);
	}

	public LinkSpan(Parcel in)
	{
		super(in);
	}

	@Override
	public String getDisplayText()
	{
		return text;
	}
}
