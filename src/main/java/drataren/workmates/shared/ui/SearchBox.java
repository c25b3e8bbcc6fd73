/*
 * Rounded search field with a clear button, inflated from search_box, with hint and text size
 * taken from XML attributes. Every text change, whether typed, set through setFilter or caused by
 * clearing, passes through one TextWatcher. The watcher shows the clear button only when there is
 * text and passes the full text to the single registered listener. Pressing clear empties the
 * field, so the listener then receives an empty string. The one-argument constructor runs neither
 * setup step, which leaves _txtContent and _btnClear unset.
 */
package drataren.workmates.shared.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.StringHelper;

public class SearchBox extends LinearLayout {
    private EditText _txtContent;
    private ImageView _btnClear;
    private Delegate<String> _onChangedListener;

    public SearchBox(Context context) {
        super(context);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(attrs);

        // In the layout preview the layout is still inflated, but no listeners are attached.
        if (!isInEditMode()) {
            _initEvent();
        }
    }

    public SearchBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init(attrs);

        if (!isInEditMode()) {
            _initEvent();
        }
    }

    /**
     * Only one listener is held: a new one replaces the old, and null stops the notifications.
     */
    public void setOnChangedListener(Delegate<String> onChangedListener) {
        this._onChangedListener = onChangedListener;
    }

    public String getFilter(){
        return this._txtContent.getText().toString();
    }

    public void setFilter(String value){
        // Goes through the TextWatcher, so the listener is notified just as it is when the user
        // types.
        this._txtContent.setText(value);
    }

    public void setHint(String hint) {
        // An empty hint is ignored, so the current hint stays; the null check covers the case
        // where the layout was never inflated.
        if (!StringHelper.isEmpty(hint)) {
            if (this._txtContent != null) {
                this._txtContent.setHint(hint);
            }
        }
    }

    private void _init(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this LinearLayout makes the layout's children its own, so the findViewById
        // calls below find them.
        inflater.inflate(R.layout.search_box, this, true);

        this._btnClear = this.findViewById(R.id.btnClear);
        // Hidden at first because the field starts empty.
        this._btnClear.setVisibility(View.GONE);

        this._txtContent = this.findViewById(R.id.txtContent);

        this.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.search_box_rounded_border));

        TypedArray typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.SearchBox);
        String hint = typeArray.getString(R.styleable.SearchBox_search_hint);
        // Dimensions come back already in pixels (14sp is 42 px on a 3x screen), hence
        // COMPLEX_UNIT_PX; -1 means the attribute is absent and the layout's size is kept.
        float searchValueSize = typeArray.getDimension(R.styleable.SearchBox_search_text_size, -1);
        if (searchValueSize != -1) {
            _txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchValueSize);
        }

        // Uses "Search" as the hint when the attribute is missing or empty.
        setHint(StringHelper.isEmpty(hint)? "Search" : hint);

        typeArray.recycle();
    }

    private void _initEvent() {
        _txtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = SearchBox.this._txtContent.getText().toString();
                if(text.isEmpty()){
                    SearchBox.this._btnClear.setVisibility(View.GONE);
                } else {
                    SearchBox.this._btnClear.setVisibility(View.VISIBLE);
                }

                if (SearchBox.this._onChangedListener != null) {
                    // Passes this SearchBox as the sender along with the current text.
                    SearchBox.this._onChangedListener.execute(SearchBox.this, text);
                }
            }
        });

        _btnClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing triggers afterTextChanged, which hides this button and sends an empty
                // string to the listener.
                SearchBox.this._txtContent.setText("");
            }
        });

    }
}
