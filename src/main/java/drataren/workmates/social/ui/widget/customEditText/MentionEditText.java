/*
 * Edit text that turns an "@query" into a coloured mention span, marks links and censored words
 * with spans, and reports changes on an Rx event stream. Every selection change flows through
 * onSelectionChanged into selectionChanged. That method snaps the cursor out of EmptyColorSpans,
 * then scans back to an '@' to show the linked RecyclerView and pass the query to the search
 * action. Picking a person replaces the "@query" with a MentionSpan. The text watcher deletes a
 * mention whole once editing changes its length. addLinkedElements must run before initMentionLst,
 * filterRestriction, showMentionLst or hideMentionList.
 */
package drataren.workmates.social.ui.widget.customEditText;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Triple;

import drataren.android.framework.function.IAction0;
import drataren.android.framework.function.IAction1;
import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemHelper;
import drataren.workmates.social.models.TextLinkModel;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class MentionEditText extends AppCompatEditText
{
	/**
	 * Set only by addLinkedElements; while it is null, selectionChanged skips mention filtering.
	 */
	protected RecyclerView mentionList;
	protected int _maxLines;
	/**
	 * Character that starts a mention query.
	 */
	protected static final char MENTION_TRIGGER_CHAR = '@';
	private PeopleMentionListAdapter _adapter;
	/**
	 * Called after the list callback has inserted a picked person's mention.
	 */
	private Action1<People> _mentionAction;
	/**
	 * Defaults to colorPrimary in _init and colours both mention and link spans.
	 */
	private Integer _mentionColor;
	private IAction0 _loadMoreAction;
	/**
	 * Receives the employee id of a mention removed by deletion or editing.
	 */
	private Action1<String> _deleteMentionAction;
	private Func1<People, Boolean> _filterAction;
	/**
	 * When set, a pick in the list only hides the list and hands the person here; no text is
	 * inserted.
	 */
	private IAction1<People> _externalMentionAction;
	/**
	 * Set by onTextChanged to whether the last change added more characters than it removed;
	 * afterTextChanged reads it.
	 */
	private boolean isInsert = false;
	/**
	 * Guards the watcher against its own edits: the s.delete calls in afterTextChanged fire the
	 * watcher again.
	 */
	private boolean isEditing = false;
	/**
	 * Stops setSelection calls made during a selection correction from running the correction
	 * again.
	 */
	private boolean isCorrectingSelection = false;
	/**
	 * Created in _init and attached to the list in addLinkedElements; the scroll listener uses it
	 * to find the last visible row.
	 */
	private LinearLayoutManager _layoutManager;
	/**
	 * Receives the text typed after '@'; without it, typing never shows the list.
	 */
	private IAction1<String> _searchAction;

	public MentionEditText(Context context)
	{
		super(context);
		_init(context);
	}

	public MentionEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_init(context);
	}

	public MentionEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		_init(context);
	}

	public void setExternalMention(IAction1<People> action)
	{
		_externalMentionAction = action;
	}

	public void notifyMentionListChanged()
	{
		if(_adapter != null)
		{
			_adapter.notifyDataSetChanged();
		}
	}

	public void setFilterAction(Func1<People, Boolean> filterAction)
	{
		_filterAction = filterAction;
	}

	/**
	 * Wires the list view with load-more on scroll end, a person adapter whose click inserts a
	 * mention, and the layout manager. It returns this for chaining.
	 */
	public MentionEditText addLinkedElements(RecyclerView mentionList, boolean isReVerse, final boolean isGroup)
	{
		this.mentionList = mentionList;
		this.mentionList.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
				int totalItemCount = _adapter.getItemCount();
				// Load more fires only when scrolling stops with the last row visible and no
				// further downward scroll possible; an empty adapter never triggers it. With 20
				// items, position 19 must be visible.
				if(newState == RecyclerView.SCROLL_STATE_IDLE && totalItemCount > 0)
				{
					boolean canLoadMore = _layoutManager.findLastVisibleItemPosition() == totalItemCount - 1
							&& !recyclerView.canScrollVertically(1);
					if(canLoadMore && _loadMoreAction != null)
					{
						_loadMoreAction.call();
					}
				}
			}
		});

		_adapter = new PeopleMentionListAdapter(people ->
		{
			// The list hides before anything else, so it also hides when an external action takes
			// over.
			hideMentionList();
			if(_externalMentionAction != null)
			{
				_externalMentionAction.call(people);
				return;
			}

			int searchCharacterIndex = getSelectionEnd();

			// Walks back from the cursor to the nearest '@'. For "hi @jo" with the cursor at 6, it
			// checks 5 and 4 and stops at 3.
			int mentionTriggerIndex = searchCharacterIndex - 1;
			while(true)
			{
				// The walk stops at -1 when there is no '@'; the length check also stops it if the
				// cursor lies past the text.
				if(mentionTriggerIndex <= -1 || mentionTriggerIndex >= getText().length() || (getText().charAt(mentionTriggerIndex) == MENTION_TRIGGER_CHAR))
				{
					break;
				}
				mentionTriggerIndex--;
			}

			// With no '@' found, nothing is inserted and _mentionAction is not called.
			if(mentionTriggerIndex > -1)
			{
				// In the example, this replaces "@jo" (3 to 6) with the person's full name.
				_insertMention(people, mentionTriggerIndex, searchCharacterIndex);
				if(_mentionAction != null)
				{
					_mentionAction.call(people);
				}
			}
		}, isGroup)
		{
			@Override
			protected boolean isMatchedFilter(PeopleUIModel people, String query)
			{
				return super.isMatchedFilter(people, query);
			}
		};

		_adapter.setDataChangedAction(peopleUIModels ->
		{
			// The first data change after the adapter is built is let through; after that, an
			// empty result hides the list.
			if(!_isFirstInitData)
			{
				if(CollectionHelper.isEmpty(peopleUIModels))
				{
					hideMentionList();
				}
			}
			else
			{
				_isFirstInitData = false;
			}
		});

		_layoutManager.setAutoMeasureEnabled(true);
		// stacks items starting from the bottom of the list when reversed
		_layoutManager.setStackFromEnd(isReVerse);

		this.mentionList.setLayoutManager(_layoutManager);
		// A view cache size of 0 sends rows scrolled off screen straight to the recycled view
		// pool.
		this.mentionList.setItemViewCacheSize(0);
		this.mentionList.setAdapter(_adapter);
		return this;
	}

	public MentionEditText setMentionColor(int mentionColor)
	{
		this._mentionColor = mentionColor;
		return this;
	}

	/**
	 * Returns the raw buffer, including mention names and link labels; subclasses override it.
	 */
	public String getContentTxt()
	{
		return getText().toString();
	}

	public void initMentionLst(Collection<PeopleUIModel> dataSource)
	{
		_adapter.dataSource(dataSource);
	}

	public Observable<EditTextEventArgument> eventChangeSource()
	{
		return eventSource.asObservable();
	}

	public void setInsertMentionAction(Action1<People> mentionAction)
	{
		_mentionAction = mentionAction;
	}

	public void setDeleteMentionAction(Action1<String> deleteMentionAction)
	{
		_deleteMentionAction = deleteMentionAction;
	}

	public void showMentionLst()
	{
		// Only a hidden list is shown, so ON_SHOW_MENTION_LST is emitted once per hidden-to-shown
		// change.
		if(mentionList.getVisibility() == View.GONE || mentionList.getVisibility() == View.INVISIBLE)
		{
			// The scroll to the top is queued on the list, so it runs after this visibility
			// change.
			mentionList.post(() ->
			{
				mentionList.scrollToPosition(0);
				mentionList.getLayoutManager().scrollToPosition(0);
			});
			mentionList.setVisibility(View.VISIBLE);
			eventSource.onNext(new EditTextEventArgument(EditTextEvent.ON_SHOW_MENTION_LST, getContentTxt(), mentionList));
		}
	}

	public void hideMentionList()
	{
		if(mentionList.getVisibility() == View.VISIBLE)
		{
			// INVISIBLE keeps the list's space when _autoShrink is set; otherwise the list is
			// GONE.
			mentionList.setVisibility(_autoShrink ? View.INVISIBLE : View.GONE);
		}
		// Unlike the show event, the hide event is sent on every call, even if the list was
		// already hidden.
		eventSource.onNext(new EditTextEventArgument(EditTextEvent.ON_HIDE_MENTION_LST, getContentTxt(), mentionList));
	}

	public void insertLink(TextLinkModel textLink)
	{
		if(textLink == null)
		{
			return;
		}
		//Remove span
		if(!CollectionHelper.isEmpty(textLink.spans))
		{
			// Spans that getTextLinkModel found over the range are removed first, so the new link
			// does not overlap them.
			Editable editable = getText();
			for(TextColorSpan span : textLink.spans)
			{
				editable.removeSpan(span);
			}
		}

		//Add link
		_insertLink(textLink.text, textLink.url, textLink.selectStart, textLink.selectEnd);
	}

	/**
	 * Describes the current selection as a TextLinkModel: its range and text, plus the
	 * TextColorSpans touching it. When exactly one span is involved, the model takes that span's
	 * range, display text and, for a link, its url.
	 */
	public TextLinkModel getTextLinkModel()
	{
		int selectionEnd = getSelectionEnd();
		Editable editable = getText();

		int selectionStart = getSelectionStart();

		List<TextColorSpan> spans = new ArrayList<>();
		String text = editable.subSequence(selectionStart, selectionEnd).toString();
		// getSpans also returns spans that only touch the range at an edge.
		for(TextColorSpan span : editable.getSpans(selectionStart, selectionEnd, TextColorSpan.class))
		{
			int end = editable.getSpanEnd(span);
			int start = editable.getSpanStart(span);

			//Get spans in range
			boolean startInRange = selectionStart >= start && selectionStart <= end;
			// A span is kept only if the selection's start or end falls within it, edges included.
			// A span lying wholly inside a wider selection is not kept; for example, selection
			// 2..10 with a span at 4..8 is left out.
			boolean endInRange = selectionEnd <= end && selectionEnd >= start;
			if(startInRange || endInRange)
			{
				spans.add(span);

				//Get single span with cursor
				if(selectionStart == selectionEnd)
				{
					// With a bare cursor, only the first matching span is kept.
					break;
				}
			}
		}

		//Get text and range from link span if select single span
		String url = null;
		// With one span, the model uses the span's own range; a cursor at 5 inside a link at 3..9
		// yields 3..9 and the link's url. Other span types give a null url.
		if(spans.size() == 1)
		{
			TextColorSpan span = spans.get(0);
			if(span instanceof LinkSpan)
			{
				url = ((LinkSpan)span).url;
			}
			text = span.getDisplayText();
			selectionEnd = editable.getSpanEnd(span);
			selectionStart = editable.getSpanStart(span);
		}

		TextLinkModel textLink = new TextLinkModel();
		textLink.selectStart = selectionStart;
		textLink.selectEnd = selectionEnd;
		textLink.spans = spans;
		textLink.text = text;
		textLink.url = url;
		return textLink;
	}

	public void updateFormatText(String text, Map<String, People> peoples)
	{
		// The text is set first, and every index below refers to the buffer after this call.
		setText(text);
		if(StringHelper.isEmpty(text))
		{
			return;
		}

		// Searching from the previous match's end gives each repeated mention its own position.
		int fromIndex = 0;
		List<Triple<Integer, String, String>> mentionWithIndexes = new ArrayList<>();
		Matcher mentionMatcher = SocialItemHelper.MENTION_PATTERN.matcher(text);
		while(mentionMatcher.find())
		{
			String mention = mentionMatcher.group();
			// Group 2 of SocialItemHelper.MENTION_PATTERN is taken as the employee id.
			String employeeId = mentionMatcher.group(2);
			int startIndex = text.indexOf(mention, fromIndex);

			mentionWithIndexes.add(new Triple<>(startIndex, mention, employeeId));

			fromIndex = startIndex + mention.length();
		}

		if(!mentionWithIndexes.isEmpty())
		{
			// Replacements run from last to first, so a length change never shifts the stored
			// start of a mention not yet replaced.
			for(int i = mentionWithIndexes.size() - 1; i > -1; i--)
			{
				Triple<Integer, String, String> mentionWithIndex = mentionWithIndexes.get(i);
				// When PeopleHelper.getPeople returns null, the raw mention text is left as is.
				People people = PeopleHelper.getPeople(peoples, mentionWithIndex.getThird());
				if(people != null)
				{
					int endIndex = mentionWithIndex.getFirst() + mentionWithIndex.getSecond().length();
					_insertMention(people, mentionWithIndex.getFirst(), endIndex);
				}
			}
		}
		mentionWithIndexes.clear();

		int fromIndex2 = 0;
		// Links are matched on the text after mention replacement, because those replacements
		// changed the lengths.
		String currentText = getText().toString();
		// addedLength is the running shift between currentText and the live buffer. Each link
		// changes the length by display length minus match length; a 7-character match with a
		// 2-character label shifts later links by -5.
		int addedLength = 0;
		Matcher linkMatcher = ShareHelper.INSTANCE.linkPattern().matcher(currentText);
		while(linkMatcher.find())
		{
			String link = linkMatcher.group();
			String displayText = linkMatcher.group(1);
			String url = linkMatcher.group(2);

			int startIndex = currentText.indexOf(link, fromIndex2);

			// A backslash before [, ], ( or ) is dropped, so a\[1\] becomes a[1]; the shift uses
			// this unescaped length.
			displayText = displayText
					.replace("\\[", "[")
					.replace("\\]", "]")
					.replace("\\(", "(")
					.replace("\\)", ")");

			_insertLink(displayText, url, startIndex + addedLength, startIndex + addedLength + link.length());

			// fromIndex2 stays in currentText's coordinates, which never change; addedLength maps
			// those into the live buffer.
			fromIndex2 = startIndex + link.length();
			addedLength += displayText.length() - link.length();
		}
	}

	public void filterMentionList(String query)
	{
		if(_searchAction != null)
		{
			_searchAction.call(query);
		}
	}

	public void filterRestriction(
			HashMap<String, Object> restriction, List<String> employeeIds, List<String> managerIds, List<String> teamDirectoryIds
	)
	{
		_adapter.filterRestriction(restriction, employeeIds, managerIds, teamDirectoryIds);
	}

	public void setSearchAction(IAction1<String> searchAction)
	{
		_searchAction = searchAction;
	}

	public void setLoadMoreAction(IAction0 loadMoreAction)
	{
		_loadMoreAction = loadMoreAction;
	}

	public void insertMention(People people)
	{
		// Clears all text, so the mention starts the new content.
		setText(null);
		requestFocus();
		int selectionEnd = getSelectionEnd();
		// A negative selection end means there is no cursor, and then nothing is inserted.
		if(people != null && selectionEnd > -1)
		{
			_insertMention(people, selectionEnd, selectionEnd);
			if(getSelectionEnd() > -1)
			{
				append(" ");
			}
		}
		UIHelper.showKeyboard(getContext(), this);
	}

	//region CensoringWord
	public boolean checkWordCensoring(String text)
	{
		// Empty input counts as valid and marks nothing.
		if(StringHelper.isEmpty(text))
		{
			return true;
		}

		Editable editable = getText();
		text = drataren.android.framework.helper.StringHelper.INSTANCE.replaceRegexCharacters(text);

		String textContent = editable.toString();
		boolean isValid = true;

		int foreGroundColor = ShareHelper.INSTANCE.getColor(getContext(), R.color.white);
		int backgroundColor = ShareHelper.INSTANCE.getColor(getContext(), R.color.errorBackground);

		// Matches whole words only, ignoring case.
		Pattern pattern = Pattern.compile("\\b(" + text + ")\\b", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(textContent);

		int fromIndex = 0;
		while(matcher.find())
		{
			String word = matcher.group();
			int startIndex = textContent.indexOf(word, fromIndex);
			int endIndex = startIndex + word.length();

			// Each match gets an error background plus an EmptyColorSpan that records the word, so
			// the watcher deletes the whole word once it is edited.
			BackgroundColorSpan colorBackgroundSpan = new BackgroundColorSpan(backgroundColor);
			editable.setSpan(colorBackgroundSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			EmptyColorSpan colorSpan = new EmptyColorSpan(foreGroundColor, word);
			editable.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			fromIndex = startIndex + word.length();

			// Any match makes the result false; true means no word was found.
			isValid = false;
		}
		return isValid;
	}
	//endregion CensoringWord

	@Override
	protected void onSelectionChanged(int selStart, int selEnd)
	{
		super.onSelectionChanged(selStart, selEnd);

		// setSelection calls inside selectionChanged come back through here; the flag makes those
		// nested calls stop after super.
		if(isCorrectingSelection)
		{
			return;
		}

		isCorrectingSelection = true;
		selectionChanged(selStart, selEnd);
		isCorrectingSelection = false;
	}

	/**
	 * Snaps the selection out of EmptyColorSpans, which covers censored words and mentions because
	 * MentionSpan extends it, and then refreshes the mention list.
	 */
	protected void selectionChanged(int selStart, int selEnd)
	{
		EmptyColorSpan[] endSpans = getText().getSpans(selEnd, selEnd, EmptyColorSpan.class);
		EmptyColorSpan[] startSpans = getText().getSpans(selStart, selStart, EmptyColorSpan.class);
		// A bare cursor strictly inside such a span jumps to the span's end. A mention at 3..9
		// moves cursor 5 to 9; a cursor at 3 or 9 stays put.
		if(selEnd == selStart && startSpans.length > 0)
		{
			int startSpanIndex = getText().getSpanStart(startSpans[0]);
			int endSpanIndex = getText().getSpanEnd(startSpans[0]);
			if(selStart > startSpanIndex && endSpanIndex > selStart)
			{
				setSelection(endSpanIndex);
			}
		}
		else
		{
			// A range is widened to whole spans: the start moves back to the start of a span at
			// selStart, and the end moves forward to the end of a span at selEnd.
			if(startSpans.length > 0)
			{
				// selStart is updated so the end correction below keeps the widened start.
				selStart = getText().getSpanStart(startSpans[0]);
				setSelection(getText().getSpanStart(startSpans[0]), selEnd);
			}
			if(endSpans.length > 0)
			{
				setSelection(selStart, getText().getSpanEnd(endSpans[0]));
			}
		}

		if(mentionList != null)
		{
			_filterMentionList();
		}
	}

	@Override
	public boolean onTextContextMenuItem(int id)
	{
		boolean firesOnTextChanged = super.onTextContextMenuItem(id);

		if(id == android.R.id.paste)
		{
			// Sent after super has pasted, so the content includes the pasted text.
			eventSource.onNext(new EditTextEventArgument(EditTextEvent.PASTED_EVEN, getContentTxt(), mentionList));
		}

		return firesOnTextChanged;
	}

	/**
	 * PublishSubject: subscribers get only events emitted after they subscribe. Subclasses emit on
	 * it too.
	 */
	protected PublishSubject<EditTextEventArgument> eventSource = PublishSubject.create();

	private void _init(Context context)
	{
		addTextChangedListener(watcher);
		this._maxLines = getMaxLines();
		this._mentionColor = ContextCompat.getColor(context, R.color.colorPrimary);
		// Made here so addLinkedElements can configure it and attach it to the list.
		this._layoutManager = new LinearLayoutManager(getContext());
	}

	private void _filterMentionList()
	{
		// Collects characters from the cursor back to the nearest '@' in reverse, then flips them.
		// For "hi @jo" with the cursor at 6, it collects "oj", reverses it to "jo" and leaves the
		// trigger index at 3.
		StringBuilder searchTxt = new StringBuilder();
		int mentionTriggerIndex = getSelectionEnd() - 1;
		Editable editable = getText();

		while(editable != null && editable.length() > 0 && mentionTriggerIndex > -1)
		{
			if(editable.charAt(mentionTriggerIndex) == MENTION_TRIGGER_CHAR)
			{
				break;
			}
			searchTxt.append(editable.charAt(mentionTriggerIndex));
			mentionTriggerIndex--;
		}

		searchTxt = searchTxt.reverse();
		// The list hides when there is no '@', when the query crosses a line break, or when the
		// '@' is not a valid trigger.
		if(mentionTriggerIndex <= -1 || searchTxt.indexOf("\n") > -1 || !_isValidMentionChar(mentionTriggerIndex))
		{
			hideMentionList();
			return;
		}

		// Without a search action, the list is neither shown nor filtered.
		if(_searchAction != null)
		{
			showMentionLst();
			_searchAction.call(searchTxt.toString());
		}
	}

	private void _insertMention(People people, int from, int to)
	{
		// Replaces from..to with the full name and colours exactly that name. peopleShortName is
		// also the full name, so the watcher's length checks compare against the full name;
		// from..to must be a valid range.
		MentionSpan colorSpan = new MentionSpan(_mentionColor);
		colorSpan.employeeId = people.getId();
		colorSpan.fullName = people.fullName;
		colorSpan.peopleShortName = people.fullName;
		// This replace fires the text watcher before the span exists, so the watcher sees only
		// plain text there.
		getText().replace(from, to, people.fullName);
		getText().setSpan(colorSpan, from, from + people.fullName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private boolean _isValidMentionChar(int mentionTriggerIndex)
	{
		// An '@' touched by any CharacterStyle span, such as a mention or the censor background,
		// cannot start a query.
		CharacterStyle[] spans = getText().getSpans(mentionTriggerIndex, mentionTriggerIndex, CharacterStyle.class);
		if(spans != null && spans.length > 0)
		{
			return false;
		}

		// Otherwise the '@' must be at index 0 or follow whitespace: "a @b" accepts index 2, and
		// "a@b" rejects index 1.
		if(mentionTriggerIndex == 0)
		{
			return true;
		}

		return mentionTriggerIndex > 0 && (Character.isWhitespace(getText().charAt(mentionTriggerIndex - 1)) || getText().charAt(mentionTriggerIndex - 1) == '\n');
	}

	private void _insertLink(String text, String url, int start, int end)
	{
		// An empty label or url leaves the text unchanged.
		if(StringHelper.isEmpty(text) || StringHelper.isEmpty(url))
		{
			return;
		}

		LinkSpan colorSpan = new LinkSpan(_mentionColor);
		colorSpan.url = url;
		colorSpan.text = text;
		getText().replace(start, end, text);
		getText().setSpan(colorSpan, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private final TextWatcher watcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int before, int count)
		{
			// Here 'before' is the number of characters being replaced and 'count' the number
			// replacing them, so a positive difference means a net deletion.
			if(before - count > 0)
			{
				//Handle delete characters
				TextColorSpan[] targetSpan = getText().getSpans(getSelectionEnd(), getSelectionEnd(), TextColorSpan.class);
				if(targetSpan.length > 0)
				{
					TextColorSpan span = targetSpan[0];
					int spanEnd = getText().getSpanEnd(span);
					int spanStart = getText().getSpanStart(span);
					// The span still has its full display length and this deletion covers all of
					// it, so an intact mention is removed whole here.
					if((spanEnd - spanStart == span.getDisplayText().length()) && start <= spanStart && start + before >= spanEnd &&
							(span instanceof MentionSpan && _deleteMentionAction != null))
					{
						// The id is reported here, before the text goes.
						_deleteMentionAction.call(((MentionSpan)span).employeeId);
					}
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if(isEditing)
			{
				return;
			}

			// Records whether the change grew the text; nested edits made while isEditing is set
			// do not overwrite it.
			isInsert = count - before > 0;
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			if(isEditing)
			{
				return;
			}

			// Set so the s.delete calls below do not re-enter this handler.
			isEditing = true;
			//Handle when a character is removed inside a span: mention, link or censored word
			TextColorSpan[] targetSpan = getText().getSpans(getSelectionEnd(), getSelectionEnd(), TextColorSpan.class);
			if(targetSpan.length > 0)
			{
				TextColorSpan span = targetSpan[0];
				int spanEnd = getText().getSpanEnd(span);
				int spanStart = getText().getSpanStart(span);

				// A span counts as edited when the change was not an insertion and its length no
				// longer matches its display text. A backspace inside a 9-character mention leaves
				// 8, so the whole mention goes. A link instead keeps the edited text as its new
				// label.
				boolean isEdit = !isInsert && (spanEnd - spanStart != span.getDisplayText().length());
				if(isEdit)
				{
					if(span instanceof MentionSpan)
					{
						// A damaged mention is deleted whole and its id is reported.
						s.delete(spanStart, spanEnd);
						if(_deleteMentionAction != null)
						{
							_deleteMentionAction.call(((MentionSpan)span).employeeId);
						}
					}
					else if(span instanceof LinkSpan)
					{
						((LinkSpan)span).text = getText().subSequence(spanStart, spanEnd).toString();
					}
					else if(span instanceof EmptyColorSpan)
					{
						// A damaged censored word is deleted whole.
						s.delete(spanStart, spanEnd);
					}
				}
			}

			int addedSpaceIndex = getSelectionEnd() - 1;
			// Whitespace just before the cursor emits WHITE_SPACE_INSERTED. This also happens
			// after a deletion that leaves the cursor after a space.
			if(addedSpaceIndex > -1 && Character.isWhitespace(s.charAt(addedSpaceIndex)))
			{
				eventSource.onNext(new EditTextEventArgument(EditTextEvent.WHITE_SPACE_INSERTED, getContentTxt(), mentionList));
			}
			isEditing = false;
		}
	};
	/**
	 * When true, hideMentionList uses INVISIBLE instead of GONE.
	 */
	private boolean _autoShrink = false;
	/**
	 * Lets the adapter's first data change pass without hiding the list.
	 */
	private boolean _isFirstInitData = true;
}
