/*
 * Provides a toolbar with two modes: a normal mode with title, back, menu, search, action and
 * notification controls, and a search mode that hides them behind a text field. Each control
 * forwards its click to a nullable callback registered through a set* method, so a click with no
 * callback set does nothing. The show* setters change visibility and also remember the choice in a
 * flag, and showSearchView reads those flags on leaving search mode so only the requested controls
 * come back. Typed text goes through a delayed text watcher into two callbacks, and isInSearch
 * suppresses the delayed report caused by entering search mode.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.analytic.action.AnalyticAction
import drataren.workmates.analytic.model.AnalyticType
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.listener.DelayTextChangedWatcher
import drataren.workmates.shared.localize.LocalizeUtil
import drataren.workmates.shared.ui.view.LoadingLayout
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper

class HeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    // The layout must be inflated before the child views below are looked up.
    init {
        LayoutInflater.from(context).inflate(R.layout.header_view, this)
    }

    private val imgBack = findViewById<ImageView>(R.id.imgBack)
    private val imgMenu = findViewById<ImageView>(R.id.imgMenu)
    private val txtTitle = findViewById<TextView>(R.id.txtTitle)
    private val imgSearch = findViewById<ImageView>(R.id.imgSearch)
    private val edtSearch = findViewById<EditText>(R.id.edtSearch)
    private val imgAction = findViewById<ImageView>(R.id.imgAction)
    private val searchView = findViewById<ViewGroup>(R.id.searchView)
    private val loadingLayout = findViewById<LoadingLayout>(R.id.loadingLayout)
    private val imgBackSearch = findViewById<ImageView>(R.id.imgBackSearch)
    private val imgClearSearch = findViewById<ImageView>(R.id.imgClearSearch)
    private val txtNotification = findViewById<TextView>(R.id.txtNotification)
    private val imgNotification = findViewById<ImageView>(R.id.imgNotification)
    private val notificationView = findViewById<ViewGroup>(R.id.notificationView)
    private var action: IAction0? = null
    private var backAction: IAction0? = null
    private var menuAction: IAction0? = null
    private var titleAction: IAction0? = null
    private var notificationAction: IAction0? = null
    private var searchAction: IAction0? = null
    private var cancelSearchAction: IAction0? = null
    private var backSearchAction: IAction0? = null
    private var cancelBackSearchAction: IAction0? = null
    private var searchChangeAction: IAction1<in String?>? = null
    private var searchChangedAction: IAction1<in String?>? = null
    /**
     * True from the moment search mode is entered until the watcher's delayed callback runs, so
     * the field clearing done by switchToSearch is not reported to searchChangedAction. Any
     * non-empty text resets it early.
     */
    private var isInSearch = false
    /**
     * These four flags hold what the host last asked for through showBack, showSearch,
     * showNotification and showMenu; search mode overrides them only while it is active.
     */
    private var showBack = false
    private var showSearch = false
    private var showNotification = false
    private var showMenu = false

    init {
        initEvents()
        edtSearch.setImeActionLabel(context.getString(R.string.search_hint), EditorInfo.IME_ACTION_SEARCH)
    }

    private fun initEvents() {
        imgBack.setOnClickListener { backAction?.call() }
        imgMenu.setOnClickListener { menuAction?.call() }
        txtTitle.setOnClickListener { titleAction?.call() }
        // A registered cancelSearchAction replaces the default completely: search mode is not
        // entered and the keyboard is not shown.
        imgSearch.setOnClickListener {
            val searchCancel1 = cancelSearchAction
            if (searchCancel1 != null) {
                searchCancel1.call()
                return@setOnClickListener
            }
            switchToSearch()
            edtSearch.requestFocus()
            UIHelper.showKeyboard(context, edtSearch)
        }
        imgAction.setOnClickListener { action?.call() }
        // In the same way, cancelBackSearchAction overrides the default exit, which restores
        // normal mode, clears the field, hides the keyboard and then notifies backSearchAction.
        imgBackSearch.setOnClickListener {
            val searchCancel = cancelBackSearchAction
            if (searchCancel != null) {
                searchCancel.call()
                return@setOnClickListener
            }
            showSearchView(false)
            edtSearch.setText(null)
            UIHelper.hideKeyboard(this)
            backSearchAction?.call()
        }
        imgClearSearch.setOnClickListener {
            edtSearch.setText(null)
            imgClearSearch.visibility = View.GONE
        }
        // The analytics event starts before the host callback, so it is logged even when no
        // notificationAction is set.
        imgNotification.setOnClickListener {
            AnalyticAction(AnalyticType.Notifications, LocalizeUtil.localize.clickOnNotification()).start()
            notificationAction?.call()
        }
        edtSearch.addTextChangedListener(object : DelayTextChangedWatcher(300) {
            // Runs on every change. It passes the raw text to searchChangeAction and shows the
            // clear icon only while the text is non-empty; for example, typing "a" shows the icon
            // and clearing the field hides it.
            override fun onAfterChanged(s: Editable?) {
                val text = s?.toString()
                if (!StringHelper.isEmpty(text)) {
                    isInSearch = false
                }
                searchChangeAction?.call(text)
                imgClearSearch.visibility = if (StringHelper.isEmpty(text)) View.GONE else View.VISIBLE
            }

            // The delayed report to searchChangedAction is skipped while isInSearch is still set.
            // The flag is then cleared so that later edits are delivered.
            override fun onDelayChanged(text: String?) {
                if (!isInSearch) {
                    searchChangedAction?.call(text)
                }
                isInSearch = false
            }
        })
    }

    fun showLoading(value: Boolean) {
    }

    private fun switchToSearch() {
        // Set before showSearchView clears the field, so the text change caused by that clearing
        // counts as part of entering search and not as a user search.
        isInSearch = true
        showSearchView(true)
        searchAction?.call()
    }

    /**
     * The title and the search container use INVISIBLE and keep their space, while the side icons
     * use GONE. On exit an icon returns only if its flag is set: after showBack(true), leaving
     * search shows imgBack again, but after showBack(false) it stays gone. imgAction is not
     * changed here.
     */
    private fun showSearchView(isSearch: Boolean) {
        edtSearch.setText(null)
        imgClearSearch.visibility = View.GONE
        txtTitle.visibility = if (isSearch) View.INVISIBLE else View.VISIBLE
        searchView.visibility = if (isSearch) View.VISIBLE else View.INVISIBLE
        imgBack.visibility = if (isSearch || !showBack) View.GONE else View.VISIBLE
        imgMenu.visibility = if (isSearch || !showMenu) View.GONE else View.VISIBLE
        imgSearch.visibility = if (isSearch || !showSearch) View.GONE else View.VISIBLE
        notificationView.visibility = if (isSearch || !showNotification) View.GONE else View.VISIBLE
    }

    fun hideKeyBoard() {
        UIHelper.hideKeyboard(this)
    }

    fun clearTextSearch() {
        edtSearch.setText(null)
    }

    val actionView: View
        get() = imgAction

    fun setMenuIcon(icon: Int) {
        imgMenu.setImageResource(icon)
    }

    val searchText: String
        get() = edtSearch.text.toString()

    fun setTitle(title: String?) {
        txtTitle.text = title
    }

    /**
     * Applies the same size to the title and the search field; like TextView.setTextSize, the
     * value is read as scaled pixels.
     */
    fun setTextSize(size: Float) {
        txtTitle.textSize = size
        edtSearch.textSize = size
    }

    fun showBack(value: Boolean) {
        showBack = value
        ShareHelper.visibleView(imgBack, value)
    }

    fun showMenu(isShow: Boolean) {
        showMenu = isShow
        imgMenu.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun setActionIcon(iconId: Int) {
        imgAction.setImageResource(iconId)
    }

    /**
     * A null value is ignored. Otherwise the header enters search mode if the search container is
     * not visible yet, then fills in the text. Non-empty text clears isInSearch in onAfterChanged,
     * so searchChangedAction can still receive it.
     */
    fun setSearch(search: String?) {
        if (search == null) {
            return
        }
        if (!ShareHelper.isVisibleView(searchView)) {
            switchToSearch()
        }
        edtSearch.setText(search)
    }

    fun showAction(isShow: Boolean) {
        ShareHelper.visibleView(imgAction, isShow)
    }

    fun showSearch(isShow: Boolean) {
        showSearch = isShow
        imgSearch.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun showNotification(isShow: Boolean) {
        showNotification = isShow
        notificationView.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun showHeaderDropDown(value: Boolean) {
        // Turning the drop-down on adds 4 dp of padding and an arrow drawable at the end of the
        // title. Turning it off passes 0 for both, which removes the drawable.
        txtTitle.compoundDrawablePadding = if (value) UIHelper.convertDpToPx(txtTitle, 4) else 0
        txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (value) R.drawable.ic_arrow_drop_down_white else 0, 0)
    }

    fun updateBadge(notificationCount: Int) {
        // Counts below 1 hide the badge, and any count above 99 is shown as "99". For example, 5
        // shows "5" and 150 shows "99", while 0 sets "0" but leaves the badge hidden.
        txtNotification.visibility = if (notificationCount < 1) View.GONE else View.VISIBLE
        txtNotification.text = if (notificationCount > 99) "99" else notificationCount.toString() + ""
    }

    fun setBackClickAction(action: IAction0) {
        backAction = action
    }

    fun setMenuClickAction(action: IAction0) {
        menuAction = action
    }

    fun setTitleClickAction(action: IAction0) {
        titleAction = action
    }

    fun setActionClickAction(action: IAction0) {
        this.action = action
    }

    fun setSearchClickAction(action: IAction0) {
        searchAction = action
    }

    fun setNotificationAction(action: IAction0) {
        notificationAction = action
    }

    fun setCancelSearchAction(action: IAction0) {
        cancelSearchAction = action
    }

    fun setCancelBackSearchAction(action: IAction0) {
        cancelBackSearchAction = action
    }

    fun setBackSearchClickAction(action: IAction0) {
        backSearchAction = action
    }

    fun setSearchChangeAction(action: IAction1<in String?>) {
        searchChangeAction = action
    }

    fun setSearchChangedAction(action: IAction1<in String?>) {
        searchChangedAction = action
    }
}
