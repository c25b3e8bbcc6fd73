/*
 * Popup menu for the page list with one item that toggles whether unsorted pages go on top.
 * Callers should call setPageOnTop before showing it, because both the check icon and the value
 * reported on click depend on that state. setPageAction reports the inverted value when the item
 * is tapped.
 */
package drataren.workmates.kotlin.page.ui

import android.content.Context
import android.view.MenuItem
import android.view.View

import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.page.store.PageHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.menu.PopupMenuBase

class PagePopupMenu(
    private val context: Context,
    view: View
) :
    PopupMenuBase(
        context,
        view
    ) {
    private val mnPageOnTop: MenuItem
    private var pageOnTop = true

    fun setPageOnTop(pageOnTop: Boolean) {
        this.pageOnTop = pageOnTop
        // The check icon shows when the setting is on and no icon shows when it is off; the tint
        // applies only when an icon exists.
        mnPageOnTop.setIcon(if (pageOnTop) R.drawable.ic_check else 0)

        mnPageOnTop.icon?.run {
            setTint(ShareHelper.getColor(context, R.color.icon_primary_color))
        }
    }

    init {
        menuInflater.inflate(R.menu.page_popup_menu, menu)
        setForceShowIcon(true)

        // The on-top item is taken to be the first item in the inflated menu.
        mnPageOnTop = menu.getItem(0)
        mnPageOnTop.title = PageHelper.unsortedPagesOnTopText(context)
    }

    fun setPageAction(action: IAction1<in Boolean?>) {
        setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.mnPageOnTop) {
                action.call(!pageOnTop)
            }

            // Every click is marked as handled, including clicks on items other than mnPageOnTop.
            true
        }
    }
}
