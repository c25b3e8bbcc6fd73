/*
 * Payload sent on the edit text's event stream: the event kind, the text content at that moment
 * and the linked mention list view.
 */
package drataren.workmates.social.ui.widget.customEditText;

import androidx.recyclerview.widget.RecyclerView;

public class EditTextEventArgument
{
	public String content;
	public EditTextEvent event;
	public RecyclerView mentionLst;

	/**
	 * Package-private, so only classes in this package create these arguments.
	 */
	EditTextEventArgument(EditTextEvent event, String content, RecyclerView mentionLst)
	{
		this.content = content;
		this.event = event;
		this.mentionLst = mentionLst;
	}
}
