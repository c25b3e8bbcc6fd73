/*
 * Extends the mention edit text so a fixed suffix string stays appended after the typed text.
 * setSuffix appends it and removeSuffix trims exactly its length from the end, so both assume the
 * suffix is still the last characters in the buffer. selectionChanged keeps the cursor and
 * selection out of the suffix, and the content getters strip it before returning text. The
 * isEditing flag is raised around each programmatic suffix edit so this class's own text watcher
 * skips those changes. While _hasHintText is set, the cursor is pinned at 0 and the content reads
 * as empty.
 */
package drataren.workmates.social.ui.widget.customEditText;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import java.util.Map;

import drataren.workmates.people.models.People;
import drataren.workmates.shared.utilities.StringHelper;

public class EditTextWithSuffix extends MentionEditText
{
	private CharSequence _suffix;
	private boolean _hasHintText;
	private boolean isEditing = false;

	public EditTextWithSuffix(Context context)
	{
		super(context);
		_init();
	}

	public EditTextWithSuffix(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_init();
	}

	public EditTextWithSuffix(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		_init();
	}

	@Override
	protected void selectionChanged(int selStart, int selEnd)
	{
		// The parent runs first: it snaps the selection out of EmptyColorSpans and refreshes the
		// mention list. The suffix clamp below then applies on top of that. Nested setSelection
		// calls re-enter onSelectionChanged, whose isCorrectingSelection guard stops them from
		// recursing back here.
		super.selectionChanged(selStart, selEnd);
		if(_hasHintText)
		{
			// In hint mode the cursor is held at 0 and no suffix clamping runs.
			setSelection(0);
			return;
		}

		// Index where the suffix begins. Example: text "10 kg" with suffix " kg" (length 3) gives
		// 5 - 3 = 2.
		int suffixStartPosition = getText().length() - (StringHelper.isEmpty(_suffix) ? 0 : _suffix.length());
		// A selection wholly inside the suffix collapses to the suffix start; in the example, a
		// tap at 4 becomes 2.
		if(selEnd > suffixStartPosition && selStart >= suffixStartPosition)
		{
			setSelection(suffixStartPosition, suffixStartPosition);
		}
		else if(selEnd > suffixStartPosition && selStart < suffixStartPosition)
		{
			// A selection that starts in the content but runs into the suffix is cut back so it
			// ends where the suffix starts.
			setSelection(selStart, suffixStartPosition);
		}
	}

	@Override
	public boolean onTextContextMenuItem(int id)
	{
		// Paste is swapped for plain-text paste. Because the id changes, the parent override,
		// which emits PASTED_EVEN only for android.R.id.paste, does not emit it for this paste.
		if(id == android.R.id.paste)
		{
			id = android.R.id.pasteAsPlainText;
		}
		return super.onTextContextMenuItem(id);
	}

	public void setSuffix(CharSequence hint)
	{
		// An empty suffix is ignored and any current suffix stays in place.
		if(StringHelper.isEmpty(hint))
		{
			return;
		}

		// The old suffix is removed first, so suffixes don't stack at the end.
		removeSuffix();
		_suffix = hint;
		isEditing = true;
		getText().append(_suffix);
		isEditing = false;
	}

	public void removeSuffix()
	{
		if(StringHelper.isEmpty(_suffix))
		{
			return;
		}

		// The length is read before _suffix is cleared, because _getSuffixLength returns 0
		// afterwards.
		int currentContentLength = getText().length();
		int suffixLength = _getSuffixLength();
		_suffix = "";
		isEditing = true;
		// Deletes the last suffixLength characters, which assumes the suffix is still at the end
		// of the buffer.
		getText().replace(currentContentLength - suffixLength, currentContentLength, "");
		isEditing = false;
	}

	@Override
	public String getContentTxt()
	{
		if(_hasHintText)
		{
			return "";
		}

		// Cuts the suffix length off the end and passes the rest to StringHelper.trimEnd; "10 kg"
		// with suffix " kg" gives "10".
		return _hasHintText ? "" : StringHelper.trimEnd(getText().toString().substring(0, getText().length() - _getSuffixLength()));
	}

	public void setContentTxt(CharSequence txt)
	{
		_hasHintText = false;
		// The suffix is cleared while the text is replaced, then appended again after it.
		CharSequence suffix = _suffix;
		_suffix = "";
		setText(txt);
		setSuffix(suffix);
	}

	public void setEditContentTxt(String txt, Map<String, People> peoples)
	{
		_hasHintText = false;
		updateFormatText(txt, peoples);
		// Subscribers receive the loaded content through the same PASTED_EVEN event that a paste
		// emits.
		eventSource.onNext(new EditTextEventArgument(EditTextEvent.PASTED_EVEN, getContentTxt(), mentionList));
	}

	public Editable getContentTxtWithSpans()
	{
		// Starts empty, so hint mode returns an empty Editable.
		Editable editable = new Editable.Factory().newEditable("");
		if(!_hasHintText)
		{
			// A copy is taken, so deleting the suffix leaves the live buffer alone; the copy keeps
			// the text's spans.
			editable = new Editable.Factory().newEditable(getText());
			editable.delete(getText().length() - _getSuffixLength(), getText().length());
		}
		return editable;
	}

	public void setHintTxt(String hint)
	{
		setHint(hint);
		addTextChangedListener(watcher);
	}

	private void _init()
	{
		// This runs after super() returns, so the watcher field is set by then; it is registered
		// alongside the watcher the parent's constructor added.
		addTextChangedListener(watcher);
	}

	private int _getSuffixLength()
	{
		return StringHelper.isEmpty(_suffix) ? 0 : _suffix.length();
	}

	private void _processPlaceHolder(Editable s, int start, int count)
	{

	}

	private Spanned _getSpanTextHint(CharSequence contentHint)
	{
		SpannableStringBuilder customContentHint = new SpannableStringBuilder(contentHint);
		customContentHint.setSpan(
				new ForegroundColorSpan(getHintTextColors().getDefaultColor()), 0, contentHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
		);
		return customContentHint;
	}

	private final TextWatcher watcher = new TextWatcher()
	{
		// start and count are kept from onTextChanged so afterTextChanged, which only gets the
		// Editable, can pass the changed range on.
		private int start;
		private int count;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			this.start = start;
			this.count = count;
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Skips changes made by setSuffix and removeSuffix, and nested changes made by its own
			// handling.
			if(isEditing)
			{
				return;
			}
			isEditing = true;
			_processPlaceHolder(s, start, count);
			isEditing = false;
		}
	};
}
