/*
 * Kinds of change the mention edit text reports on its event stream.
 */
package drataren.workmates.social.ui.widget.customEditText;

public enum EditTextEvent
{
	PASTED_EVEN,
	WHITE_SPACE_INSERTED,
	ON_SHOW_MENTION_LST,
	ON_HIDE_MENTION_LST
}
