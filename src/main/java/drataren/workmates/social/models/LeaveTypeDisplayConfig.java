/*
 * The display setup for one leave status: active and inactive prepositions, a status label, a
 * hint, two icon ids and two colors. getColorStatusStr turns a label into bold text in the primary
 * color. It returns an empty string when there is no status or the status is Available.
 */
package drataren.workmates.social.models;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import drataren.workmates.social.models.constants.LeaveStatusType;

public class LeaveTypeDisplayConfig {
	public LeaveStatusType statusType;
	public String activePreposition;
	public String inactivePreposition;
	public String statusStr;
	public String hint;
	public int iconId;
	public int vectorIconId;
	public int iconPrimaryColor;
	public int iconSecondaryColor;

	public LeaveTypeDisplayConfig(){}

	/**
	 * The argument order differs from the field order. hint comes before the two prepositions, and
	 * vectorIconId comes before the colors, so check positions when adding a config.
	 */
	public LeaveTypeDisplayConfig(LeaveStatusType t, String hint, String acPre, String iaPre, String s, int iconId, int vectorIconId, int primaryColor, int secondaryColor){
		this.statusType = t;
		this.activePreposition = acPre;
		this.inactivePreposition = iaPre;
		this.statusStr = s;
		this.hint = hint;
		this.iconId = iconId;
		this.iconPrimaryColor = primaryColor;
		this.iconSecondaryColor = secondaryColor;
		this.vectorIconId = vectorIconId;
	}

	public CharSequence getColorStatusStr(){
		return getColorStatusStr(statusStr);
	}

	/**
	 * Both spans cover the whole label, from 0 to its length. SPAN_INCLUSIVE_EXCLUSIVE extends the
	 * style to text inserted at the start but not to text appended at the end. iconPrimaryColor is
	 * used here as an ARGB color value.
	 */
	public CharSequence getColorStatusStr(String statusStr){
		if (statusType == null || statusType == LeaveStatusType.Available)
			return "";
		SpannableString spanString = new SpannableString(statusStr);
		spanString.setSpan(new ForegroundColorSpan(iconPrimaryColor), 0, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return spanString;
	}
}
