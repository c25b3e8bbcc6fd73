/*
 * Edits the answer options of a poll as a vertical list of text rows, starting with two empty rows
 * and allowing at most five. Three structures are kept in the same order: the child views, holders
 * (one per row) and answers (an id and text pair per row), so each add and remove touches all
 * three at the same index. Each AnswerViewHolder reports Enter, delete clicks and text edits back
 * through callbacks, and the view then adds, focuses or removes rows and tells the poll action
 * whether another row may still be added. checkWordCensoring highlights a censored word in every
 * row and reports whether any row contained it.
 */
package drataren.workmates.social.ui;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import drataren.android.utils.helper.CollectionHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.PollAnswerItem;
import drataren.workmates.social.ui.widget.customEditText.EmptyColorSpan;
import drataren.workmates.social.ui.widget.customEditText.TextColorSpan;

import rx.functions.Action1;
import rx.functions.Action3;

public class SocialPollView extends LinearLayout{

    /**
     * Lower bound on rows: the constructor creates this many, and delete icons are shown only when
     * there are more.
     */
    protected final int MIN = 2;
    /**
     * Upper bound on rows: addAnswer and Enter do nothing once this many rows exist, and the poll
     * action receives false at this count.
     */
    protected final int MAX = 5;
    protected final List<AnswerViewHolder> holders = new ArrayList<AnswerViewHolder>();
    /**
     * Each pair is an answer id (null for rows created here) and the row's current text,
     * index-aligned with holders.
     */
    protected final List<Pair<String, String>> answers = new ArrayList<Pair<String, String>>();
    /**
     * Receives true while fewer than MAX rows exist; it is called after row adds, removals,
     * reloads and text changes.
     */
    protected Action1<Boolean> _pollAction;

    public SocialPollView(Context context) {
        this(context, null);
    }

    public SocialPollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SocialPollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        for(int i = 0; i < MIN; i++){
            _addHolder(null, "", false);
        }
    }

    /**
     * Removes the row at the holder's position from the views, answers and holders together, then
     * focuses the new last row rather than a neighbour of the deleted one. A holder that is not in
     * the list is ignored.
     */
    private Action1<AnswerViewHolder> _onDeleteAction = (holder) -> {
        int index = holders.indexOf(holder);
        if(index < 0){
            return;
        }

        removeViewAt(index);
        answers.remove(index);
        holders.remove(index);
        holders.get(holders.size() - 1).requestFocus();

        _updateHoldersUI();
        _notifyAction();
    };

    /**
     * Enter on a row moves focus to the next row, or on the last row appends a new focused row; at
     * MAX rows it does nothing, not even move focus. E.g. with three rows, Enter on row 0 focuses
     * row 1, and Enter on row 2 adds a fourth row.
     */
    private Action1<AnswerViewHolder> _onEnterAction = (holder) -> {
        if(holders.size() >= MAX){
            return;
        }
        int lastHolder = holders.size() - 1;
        int current = holders.indexOf(holder);
        // An unknown holder gives -1 here, so focus goes to row 0.
        if(current < 0 || (current < lastHolder)){
            holders.get(current + 1).requestFocus();
            return;
        }

        _addHolder(null, "", true);
        _updateHoldersUI();
        _notifyAction();
    };

    private void _notifyAction(){
        if (_pollAction != null){
            _pollAction.call(holders.size() < MAX);
        }
    }

    private void _updateHoldersUI(){
        boolean visible = holders.size() > MIN;
        for(SocialPollView.AnswerViewHolder holder : holders){
            holder.showDelete(visible);
        }
    }

    /**
     * Keeps the answers entry in step with the row's text. Calls made before the holder is in
     * holders, such as the one from setText inside _addHolder, are ignored.
     */
    private Action3<String, String, AnswerViewHolder> _onTextChangedAction = (id, text, holder) -> {
        int index = holders.indexOf(holder);
        if(index < 0){
            return;
        }
        answers.set(index, new Pair<String, String>(id, text));
        _notifyAction();
    };

    // Highlights whole-word matches of the censored pattern; returns true when nothing matched.
    private boolean _checkWordCensoring(Editable editable, String word){
        String text = editable.toString();
        int colorText = ShareHelper.INSTANCE.getColor(getContext(), R.color.white);
        int colorBackground = ShareHelper.INSTANCE.getColor(getContext(), R.color.errorBackground);

        // The word is placed between word boundaries and matched ignoring case, so with the word
        // bad the text "bad badge Bad" matches at 0 and 10 but not inside badge. The public caller
        // passes the word through replaceRegexCharacters first.
        Pattern pattern = Pattern.compile("\\b(" + word +  ")\\b", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);

        boolean noMatch = true;
        while (matcher.find()){
            String matched = matcher.group();

            int start = matcher.start();
            // Both spans cover the match; the EmptyColorSpan is given the matched text, and the
            // text watcher compares the span's length with its display text to detect a partly
            // deleted word.
            editable.setSpan(new BackgroundColorSpan(colorBackground), start, start + matched.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            editable.setSpan(new EmptyColorSpan(colorText, matched), start, start + matched.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            noMatch = false;
        }
        return noMatch;
    }

    /**
     * The answer pair is added before the holder and view so all three lists grow together, and
     * the setText callback, which fires while the holder is not yet listed, leaves the stored pair
     * intact. The row is inflated without attaching and then added as the last child.
     */
    private void _addHolder(String id, String content, boolean focus){
        answers.add(new Pair<String, String>(id, content));

        View view = LayoutInflater.from(getContext()).inflate(R.layout.selection_edit_view, this, false);
        SocialPollView.AnswerViewHolder holder = new SocialPollView.AnswerViewHolder(view, _onEnterAction, _onDeleteAction, _onTextChangedAction);

        holder.setText(id, content);
        holders.add(holder);
        addView(view);

        if(focus){
            holder.requestFocus();
        }
    }

    public static class AnswerViewHolder {
        private EditText _edtAnswer;
        private ImageView _imgDelete;
        private String _id;
        private Action1<AnswerViewHolder> _enterAction;
        private Action1<AnswerViewHolder> _deleteAction;
        private Action3<String, String, AnswerViewHolder> _textChangedAction;

        public AnswerViewHolder(View itemView, Action1<AnswerViewHolder> enterAction, Action1<AnswerViewHolder> deleteAction, Action3<String, String, AnswerViewHolder> textChangedAction) {
            _enterAction = enterAction;
            _deleteAction = deleteAction;
            _textChangedAction = textChangedAction;
            _edtAnswer = (EditText) itemView.findViewById(R.id.edtAnswer);
            _imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
            _imgDelete.setOnClickListener(_onDeleteClick);
            _edtAnswer.addTextChangedListener(_onTextChanged);
            // Enter is consumed on both key-down and key-up so the EditText never handles it
            // itself, but the enter callback fires only once, on key-up.
            _edtAnswer.setOnKeyListener((view, keyCode, e) -> {
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    if (e != null && e.getAction() == KeyEvent.ACTION_UP) {
                        if (_enterAction != null) {
                            _enterAction.call(this);
                        }
                    }
                    return true;
                }
                return false;
            });
        }

        private View.OnClickListener _onDeleteClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_deleteAction != null){
                    _deleteAction.call(AnswerViewHolder.this);
                }
            }
        };

        public Editable getText(){
            return _edtAnswer.getText();
        }

        public void setText(String id, String text){
            _id = id;
            _edtAnswer.setText(text);
        }

        public void requestFocus(){
            _edtAnswer.requestFocus();
        }

        public void showDelete(boolean visible){
            _imgDelete.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        private TextWatcher _onTextChanged = new TextWatcher() {
            // Whether the latest change added characters; set in onTextChanged and read in
            // afterTextChanged.
            private boolean _isInsert = false;
            // Guards against re-entry: deleting inside afterTextChanged fires this watcher again,
            // and those nested calls return early.
            private boolean _isEditing = false;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (_isEditing){
                    return;
                }

                // Net growth: typing one letter gives count 1 and before 0, so true; a backspace
                // gives count 0 and before 1, so false.
                _isInsert = (count - before > 0);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(_isEditing){
                    return;
                }

                TextColorSpan[] spans = getText().getSpans(_edtAnswer.getSelectionEnd(), _edtAnswer.getSelectionEnd(), TextColorSpan.class);
                if(spans.length > 0){
                    TextColorSpan span = spans[0];
                    int end = getText().getSpanEnd(span);
                    int start = getText().getSpanStart(span);

                    // On a deletion that shortened a highlighted EmptyColorSpan, the rest of the
                    // span is removed too, so a censored word is erased as a whole. E.g. a
                    // backspace on the last letter of a highlighted bad leaves a 2-character span
                    // against a 3-character display text, and those 2 characters are deleted.
                    if(!_isInsert){
                        if((end - start) != span.getDisplayText().length() && span instanceof EmptyColorSpan){
                            _isEditing = true;
                            editable.delete(start, end);
                        }
                    }
                }

                // Reports the final text, after any whole-word deletion, together with this row's
                // id.
                if(editable != null && _textChangedAction != null){
                    _textChangedAction.call(_id, editable.toString(), AnswerViewHolder.this);
                }

                _isEditing = false;
            }
        };
    }

    /**
     * Appends an empty focused row unless MAX rows already exist.
     */
    public void addAnswer(){
        if(holders.size() >= MAX){
            return;
        }

        _addHolder(null, "", true);
        _updateHoldersUI();
        _notifyAction();
    }

    /**
     * Returns true when the word is empty or no row contains it. Every row is checked, because
     * _checkWordCensoring is evaluated before result in the condition, so highlights are applied
     * to all rows even after a first match.
     */
    public boolean checkWordCensoring(String textCensoring){
        if(StringHelper.isEmpty(textCensoring)){
            return true;
        }

        textCensoring = drataren.android.framework.helper.StringHelper.INSTANCE.replaceRegexCharacters(textCensoring);

        boolean result = true;
        for(SocialPollView.AnswerViewHolder holder : holders){
            if(_checkWordCensoring(holder.getText(), textCensoring) && result){
                result = true;
            }
            else{
                result = false;
            }
        }
        return result;
    }

    /**
     * Replaces all rows with one per item, in list order, keeping each item's id, and adds them
     * without focus. A list that CollectionHelper reports as empty leaves the current rows
     * untouched.
     */
    public void updateAnswers(List<PollAnswerItem> pollAnswerList){
        if(CollectionHelper.isEmpty(pollAnswerList)){
            return;
        }

        answers.clear();
        holders.clear();
        removeAllViews();

        for(PollAnswerItem pollAnswer : pollAnswerList){
            _addHolder(pollAnswer.id, pollAnswer.content, false);
        }
        _updateHoldersUI();
        _notifyAction();
    }

    /**
     * Returns the internal list itself, so later edits show through and changes made by the caller
     * alter the view's own state.
     */
    public List<Pair<String, String>> getAnswers(){
        return answers;
    }

    public void setPollAction(Action1<Boolean> pollAction){
        _pollAction = pollAction;
    }
}
