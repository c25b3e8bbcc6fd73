/*
 * Builds the home screen's top bar, which switches between a title mode (menu, title, search and
 * notification icons) and a search mode with an input field and back and clear buttons. Public
 * setters store callbacks and visibility flags, and the click listeners and the delayed text
 * watcher read them and pass events on to the callbacks. _showSearchView performs the mode switch
 * and restores icons from the _showMenu, _showSearch and _showNotification flags, so those flags
 * must be kept current through showMenu, showSearch and showNotification. The search entry paths
 * share the _isInSearch flag with the text watcher to hold back one delayed search callback.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.framework.function.IAction1;
import drataren.workmates.R;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.shared.listener.DelayTextChangedWatcher;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;
import rx.functions.Action1;

public class HomeHeaderView extends LinearLayout {

    private final TextView _txtTitle;
    private final ImageView _imgMenu;
    private final ImageView _imgSearch;
    private final EditText _edtSearch;
    private final ImageView _imgBackSearch;
    private final ImageView _imgClearSearch;
    private final ImageView _imgPopupMenu;
    private final View _popupMenuView;
    private final ViewGroup _searchView;
    private final TextView _txtNotification;
    private final ImageView _imgNotification;
    private final ViewGroup _notificationView;

    /**
     * When false, tapping the search icon does not enter search mode, but _searchAction still
     * runs.
     */
    private boolean _enableSearch = true;
    private boolean _showMenu;
    private boolean _showSearch;
    private Action0 _menuAction;
    private Action0 _titleAction;
    private Action0 _searchAction;
    private Action0 _backSearchAction;
    private Action0 _notificationAction;
    private Action1<String> _searchChangedAction;
    /**
     * Set by filterSearch. While true, the back button runs _backSearchAction but leaves the
     * search field open.
     */
    private boolean _isFilter;
    /**
     * True right after search mode is entered, so the next onDelayChanged skips
     * _searchChangedAction and then clears the flag. Any non-empty text clears it earlier, so
     * typed queries are passed on.
     */
    private boolean _isInSearch;
    private boolean _showNotification;

    public HomeHeaderView(Context context) {
        this(context, null);
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this view as the root attaches the layout's children to this
        // LinearLayout, so the findViewById calls below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.home_header_view, this);

        _imgMenu = findViewById(R.id.imgMenu);
        _imgSearch = findViewById(R.id.imgSearch);
        _edtSearch = findViewById(R.id.edtSearch);
        _imgPopupMenu = findViewById(R.id.imgPopupMenu);
        _imgBackSearch = findViewById(R.id.imgBackSearch);
        _imgClearSearch = findViewById(R.id.imgClearSearch);
        _txtTitle = findViewById(R.id.txtTitle);
        _searchView = findViewById(R.id.searchView);
        _popupMenuView = findViewById(R.id.popupMenuView);
        _txtNotification = findViewById(R.id.txtNotification);
        _imgNotification = findViewById(R.id.imgNotification);
        _notificationView = findViewById(R.id.notificationView);

        // The listeners are fields initialised before the constructor body runs, so they are
        // non-null here. Each checks its callback at click time, so callbacks may be set later or
        // replaced.
        _imgMenu.setOnClickListener(_onMenuClickListener);
        _txtTitle.setOnClickListener(_onTitleClickListener);
        _imgSearch.setOnClickListener(_onSearchClickListener);
        _edtSearch.addTextChangedListener(_onTextChangedWatcher);
        _imgBackSearch.setOnClickListener(_onBackSearchClickListener);
        _imgClearSearch.setOnClickListener(_onClearSearchClickListener);
        _imgNotification.setOnClickListener(_onNotificationClickListener);

        // Sets the label the soft keyboard shows for the search IME action.
        _edtSearch.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Clearing the text also hides the clear button. When leaving search mode (isShow false), only
     * the icons whose flags are set come back: with _showMenu true and _showSearch false, only the
     * menu icon returns.
     */
    private void _showSearchView(boolean isShow) {
        _edtSearch.setText(null);
        _imgClearSearch.setVisibility(GONE);
        _txtTitle.setVisibility(isShow ? GONE : VISIBLE);
        _searchView.setVisibility(isShow ? VISIBLE : GONE);
        _imgMenu.setVisibility(!isShow && _showMenu ? VISIBLE : GONE);
        _imgSearch.setVisibility(!isShow && _showSearch ? VISIBLE : GONE);
        _notificationView.setVisibility(!isShow && _showNotification ? VISIBLE : GONE);
    }

    private final View.OnClickListener _onMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_menuAction != null) {
                _menuAction.call();
            }
        }
    };

    private final View.OnClickListener _onTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_titleAction != null) {
                _titleAction.call();
            }
        }
    };

    private final View.OnClickListener _onSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Search mode is entered and the keyboard shown before _searchAction runs, and the
            // action runs even when search is disabled.
            if (_enableSearch) {
                _isInSearch = true;
                // _isInSearch is set first so that the text clearing done here does not pass an
                // empty query to _searchChangedAction.
                _showSearchView(true);
                _edtSearch.requestFocus();
                UIHelper.showKeyboard(ApplicationState.getCurrentActivity(),  _edtSearch);
            }

            if (_searchAction != null) {
                _searchAction.call();
            }
        }
    };

    private final View.OnClickListener _onBackSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The callback runs before the view leaves search mode, so the search field still
            // holds its text at that point.
            if (_backSearchAction != null) {
                _backSearchAction.call();
            }

            // In filter mode the search field stays open and the keyboard is not hidden.
            if (!_isFilter) {
                _showSearchView(false);
                UIHelper.hideKeyboard(HomeHeaderView.this);
            }
        }
    };

    private final View.OnClickListener _onClearSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Setting the text fires the text watcher, but the clear button is hidden here at once
            // instead of waiting for it.
            _edtSearch.setText(null);
            _imgClearSearch.setVisibility(View.GONE);
        }
    };

    private final View.OnClickListener _onNotificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every tap starts an analytics event before the notification callback runs.
            new AnalyticAction(AnalyticType.Notifications, LocalizeUtil.localize.clickOnNotification()).start();

            if (_notificationAction != null) {
                _notificationAction.call();
            }
        }
    };

    private final DelayTextChangedWatcher _onTextChangedWatcher = new DelayTextChangedWatcher() {
        @Override
        public void onAfterChanged(Editable editable) {
            // A null Editable is treated the same as empty text.
            String text = editable != null ? editable.toString() : null;
            if (!StringHelper.isEmpty(text)) {
                _isInSearch = false;
            }

            // The clear button is shown only while the field holds text.
            _imgClearSearch.setVisibility(StringHelper.isEmpty(text) ? GONE : View.VISIBLE);
        }

        @Override
        protected void onDelayChanged(String text) {
            // Receives the text after the watcher's delay. It is passed on only when no
            // search-mode entry is pending and a callback is set. The flag is reset either way, so
            // at most one callback is skipped.
            if (!_isInSearch && _searchChangedAction != null) {
                _searchChangedAction.call(text);
            }
            _isInSearch = false;
        }
    };


    //****************** Public Methods *********************

    public void showMenu(boolean isShow) {
        // The flag is stored so that leaving search mode can restore the menu icon.
        _showMenu = isShow;
        _imgMenu.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showSearch(boolean isShow) {
        _showSearch = isShow;
        _imgSearch.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Opens (true) or closes (false) search mode as a filter. _isInSearch takes the same value, so
     * opening does not trigger a search callback from the text clearing.
     */
    public void filterSearch(boolean isFilter) {
        _isFilter = isFilter;
        _isInSearch = isFilter;
        _showSearchView(isFilter);
        _edtSearch.requestFocus();
    }

    public void showNotification(boolean isShow) {
        _showNotification = isShow;
        _notificationView.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showHeaderDropDown(boolean isShow) {
        // When shown, 4 dp of padding separates the title from a drop-down arrow drawn on its
        // right. Hiding removes both the padding and the drawable.
        _txtTitle.setCompoundDrawablePadding(isShow ? UIHelper.convertDpToPx(_txtTitle, 4) : 0);
        _txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, isShow ? R.drawable.ic_arrow_drop_down_white : 0, 0);
    }

    public void updateBadge(int count) {
        // Counts below 1 hide the badge and counts above 99 are capped: 150 shows "99", and 0
        // hides it.
        _txtNotification.setVisibility(count < 1 ? GONE : VISIBLE);
        _txtNotification.setText(count > 99 ? "99" : String.valueOf(count));
    }

    public void setPopupIcon(int resId) {
        _imgPopupMenu.setImageResource(resId);
    }

    public void clearTextSearch() {
        _edtSearch.setText("");
    }

    public String getSearchText() {
        Editable text = _edtSearch.getText();
        // Returns null, rather than failing, when the field has no Editable.
        return text == null ? null : text.toString();
    }

    public void setPopupMenuClickAction(IAction1<View> action) {
        // Each call replaces the previous listener. A null action makes clicks do nothing, and the
        // popup view itself is passed to the action.
        _popupMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.call(_popupMenuView);
                }
            }
        });
    }

    public void setTitle(String title) {
        _txtTitle.setText(title);
    }

    public void enableSearch(boolean enabled) {
        // Only the search-icon click reads this flag, so disabling search while search mode is
        // open does not close it.
        _enableSearch = enabled;
    }

    public void setHintSearch(String hint) {
        _edtSearch.setHint(hint);
    }

    public void setMenuIcon(int drawableId) {
        _imgMenu.setImageResource(drawableId);
    }

    public void setMenuClickAction(Action0 action) {
        _menuAction = action;
    }

    public void setTitleClickAction(Action0 action) {
        _titleAction = action;
    }

    public void setSearchClickAction(Action0 action) {
        _searchAction = action;
    }

    public void setNotificationAction(Action0 action) {
        _notificationAction = action;
    }

    public void setBackSearchClickAction(Action0 action) {
        _backSearchAction = action;
    }

    public void showPopupMenu(boolean isShow) {
        // The popup area's visibility does not depend on search mode, and _showSearchView never
        // changes it.
        UIHelper.setVisibility(_popupMenuView, isShow);
    }

    public void setSearchChangedAction(Action1<String> action) {
        _searchChangedAction = action;
    }
}
