/*
 * Shows a popup of four chat search modes and reports the chosen one as a SearchType through
 * searchAction. The constructor inflates the menu, takes its four items, forces icons to show and
 * tints them. It then installs a listener that maps each clicked id to its enum value, so a click
 * before setSearchAction reports nothing.
 */
package drataren.workmates.kotlin.share.menu

import android.content.Context
import android.view.MenuItem
import android.view.View
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper

class SearchChatPopupMenu(private val context: Context, view: View) : PopupMenuBase(context, view) {
    enum class SearchType {
        Chat, Unread, Archived, Favorited
    }

    private val mnSearchFavorited: MenuItem
    private val mnSearchArchived: MenuItem
    private val mnSearchUnread: MenuItem
    private val mnSearchChat: MenuItem
    private var searchAction: IAction1<in SearchType>? = null

    fun setSearchAction(action: IAction1<in SearchType>) {
        searchAction = action
    }

    init {
        menuInflater.inflate(R.menu.search_chat_popup_menu, menu)
        // Items are fetched by position, which relies on the menu resource ordering them chat,
        // unread, favorited, archived; the click handler matches by id instead.
        mnSearchFavorited = menu.getItem(2)
        mnSearchArchived = menu.getItem(3)
        mnSearchUnread = menu.getItem(1)
        mnSearchChat = menu.getItem(0)
        setForceShowIcon(true)
        changeIconColor(mnSearchChat)
        changeIconColor(mnSearchUnread)
        changeIconColor(mnSearchArchived)
        changeIconColor(mnSearchFavorited)
        setOnMenuItemClickListener { menuItem ->
            val itemId = menuItem.itemId
            if (itemId == R.id.mnSearchChat) {
                searchAction?.call(SearchType.Chat)
            } else if (itemId == R.id.mnSearchUnread) {
                searchAction?.call(SearchType.Unread)
            } else if (itemId == R.id.mnSearchArchived) {
                searchAction?.call(SearchType.Archived)
            } else if (itemId == R.id.mnSearchFavorited) {
                searchAction?.call(SearchType.Favorited)
            }
            // Returns true for every item, so the click is consumed even when no searchAction is
            // set.
            true
        }
    }

    private fun changeIconColor(item: MenuItem) {
        // An item without an icon is left untouched.
        item.icon?.setTint(ShareHelper.getColor(context, R.color.icon_primary_color))
    }
}
