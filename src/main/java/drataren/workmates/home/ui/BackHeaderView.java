/*
 * A header bar with two modes: a title mode with back, add and search icons and an optional
 * number, and a search mode with a text field. Owners set icons, visibility and callbacks through
 * the public setters. The click listeners and the text watcher switch modes and forward events to
 * those Action callbacks. _showAdd and _showSearch remember the caller's choices so that leaving
 * search mode can restore the icons. _isInSearch keeps the text reset done when opening search
 * from being reported as a search change.
 */
package drataren.workmates.home.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.R;
import drataren.workmates.shared.listener.DelayTextChangedWatcher;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;
import rx.functions.Action1;

public class BackHeaderView extends LinearLayout {
    private View _titleView, _searchView;
    private TextView _txtTitle, _txtNumber;
    private EditText _edtSearch;
    private ImageView _imgAdd, _imgBack, _imgIcon, _imgSearch, _imgBackSearch, _imgClearSearch;

    private Action0 _addAction, _backAction, _searchAction, _backSearchAction;
    private Action1<String> _searchChangedAction;

    /**
     * _isInSearch is true from a search-icon click until the next text change is handled. It tells
     * onDelayChanged to drop the change caused by clearing the field.
     */
    private boolean _showAdd, _showSearch, _showNumber, _isInSearch;

    public BackHeaderView(Context context) {
        this(context, null);

    }

    public BackHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BackHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.back_header_view, this);

        _titleView = findViewById(R.id.titleView);
        _searchView = findViewById(R.id.searchView);

        _imgAdd = findViewById(R.id.imgAdd);
        _imgBack = findViewById(R.id.imgBack);
        _imgIcon = findViewById(R.id.imgIcon);
        _imgSearch = findViewById(R.id.imgSearch);
        _imgBackSearch = findViewById(R.id.imgBackSearch);
        _imgClearSearch = findViewById(R.id.imgClearSearch);

        _txtTitle = findViewById(R.id.txtTitle);
        _txtNumber = findViewById(R.id.txtNumber);
        _edtSearch = findViewById(R.id.edtSearch);

        _imgAdd.setOnClickListener(_onAddClick);
        _imgBack.setOnClickListener(_onBackClick);
        _imgSearch.setOnClickListener(_onSearchClick);
        _imgBackSearch.setOnClickListener(_onBackSearchClick);
        _edtSearch.addTextChangedListener(_onTextChangedWatcher);
        _imgClearSearch.setOnClickListener(_onClearSearchClickListener);
    }

    private View.OnClickListener _onAddClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_addAction != null) {
                _addAction.call();
            }
        }
    };

    private View.OnClickListener _onBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_backAction != null) {
                _backAction.call();
            }
        }
    };

    private View.OnClickListener _onSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag must be set before _showSearchView, because that call clears the field and
            // triggers the watcher.
            _isInSearch = true;
            _showSearchView(true);
            _edtSearch.requestFocus();

            // The keyboard call uses the activity tracked by ApplicationState rather than this
            // view's context.
            Activity activity = ApplicationState.getCurrentActivity();
            UIHelper.showKeyboard(activity, _edtSearch);

            if (_searchAction != null) {
                _searchAction.call();
            }
        }
    };

    private View.OnClickListener _onBackSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike opening search, this clear does not set _isInSearch, so the emptied text can
            // reach _searchChangedAction.
            _showSearchView(false);
            UIHelper.hideKeyboard(BackHeaderView.this);

            if (_backSearchAction != null) {
                _backSearchAction.call();
            }
        }
    };

    private DelayTextChangedWatcher _onTextChangedWatcher = new DelayTextChangedWatcher() {
        @Override
        public void onAfterChanged(Editable editable) {
            String text = editable != null ? editable.toString() : null;

            // Non-empty input means the user typed, so any suppression left from opening search is
            // dropped before the delayed callback runs.
            if (!StringHelper.isEmpty(text)) {
                _isInSearch = false;
            }

            _imgClearSearch.setVisibility(StringHelper.isEmpty(text) ? GONE : VISIBLE);
        }

        @Override
        protected void onDelayChanged(String text) {
            // The flag is consumed here in either case, so at most one change is suppressed per
            // search-icon click.
            if (!_isInSearch && _searchChangedAction != null)
                _searchChangedAction.call(text);

            _isInSearch = false;
        }
    };

    private OnClickListener _onClearSearchClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the field goes through the watcher like any other edit, so the search
            // callback can receive the empty text.
            _edtSearch.setText(null);
            _imgClearSearch.setVisibility(View.GONE);
        }
    };

    /**
     * Always clears the search text in both directions. Leaving search shows the back icon
     * regardless of an earlier showBack(false). The add and search icons reappear only if showAdd
     * or showSearch last enabled them.
     */
    private void _showSearchView(boolean isShow) {
        _edtSearch.setText(null);
        _imgClearSearch.setVisibility(View.GONE);
        _imgBack.setVisibility(isShow ? GONE : VISIBLE);

        _titleView.setVisibility(isShow ? GONE : VISIBLE);
        _searchView.setVisibility(isShow ? VISIBLE : GONE);

        _imgAdd.setVisibility(!isShow && _showAdd ? VISIBLE : GONE);
        _imgSearch.setVisibility(!isShow && _showSearch ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        _txtTitle.setText(title);
    }

    /**
     * The number is shown only if showNumber(true) was called before and the value is positive.
     * Hiding it also resets _showNumber through showNumber(false). For example, after
     * showNumber(true), setNumber(0) then setNumber(5) leaves the number hidden until
     * showNumber(true) is called again.
     */
    public void setNumber(int number) {
        _txtNumber.setText(String.valueOf(number));

        showNumber(_showNumber && number > 0);
    }

    /**
     * The flag is stored so that _showSearchView can restore this icon after search mode ends.
     */
    public void showAdd(boolean isShow) {
        _showAdd = isShow;
        _imgAdd.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showSearch(boolean isShow) {
        _showSearch = isShow;
        _imgSearch.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * While the number is shown, the title gets 48dp of right padding, converted to pixels, beside
     * the number view.
     */
    public void showNumber(boolean isShow) {
        _showNumber = isShow;

        if (isShow) {
            int paddingRight = UIHelper.convertDpToPx(getResources(), 48);
            _txtTitle.setPadding(0, 0, paddingRight, 0);
        } else {
            _txtTitle.setPadding(0, 0, 0, 0);
        }

        _txtNumber.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setTitleTextSize(float textSize) {
        _txtTitle.setTextSize(textSize);
    }

    public void showBack(boolean isShow) {
        _imgBack.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setAddIcon(int icon) {
        _imgAdd.setImageResource(icon);
    }

    public void setAddAction(Action0 action) {
        _addAction = action;
    }

    public void setBackAction(Action0 action) {
        _backAction = action;
    }

    public void setSearchAction(Action0 action) {
        _searchAction = action;
    }

    public void setBackSearchAction(Action0 action) {
        _backSearchAction = action;
    }

    /**
     * The callback receives the text from the watcher's onDelayChanged. It is skipped for the
     * field reset done when search opens.
     */
    public void setSearchChangedAction(Action1<String> searchAction) {
        _searchChangedAction = searchAction;
    }
}
