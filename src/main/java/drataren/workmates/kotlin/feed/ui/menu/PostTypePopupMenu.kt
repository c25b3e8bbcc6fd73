/*
 * Shows a popup menu of post types with forced, tinted icons. When an item is picked, it reports
 * that item's action code to a registered callback. updateMenu supplies the codes and shows only
 * the items whose code appears in the allowed action list. Call updateMenu before the menu is
 * shown, or picks report -1 and all items keep their inflated visibility.
 */
package drataren.workmates.kotlin.feed.ui.menu

import android.content.Context
import android.view.MenuItem
import android.view.View
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.feed.ui.view.PostTypeView
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.menu.PopupMenuBase

class PostTypePopupMenu(private val context: Context, view: View) : PopupMenuBase(context, view) {
    private val mnLeave: MenuItem
    private val mnPoll: MenuItem
    private val mnAnnouncement: MenuItem
    private val mnNewHire: MenuItem
    private val mnPromotion: MenuItem

    private var postAction: IAction1<in Int>? = null
    /**
     * Each code stays -1 until updateMenu sets it.
     */
    private var poll = -1
    private var leave = -1
    private var newHire = -1
    private var promotion = -1
    private var announcement = -1

    init {
        menuInflater.inflate(R.menu.post_type_popup_menu, menu)
        // Items are fetched by position, so the menu resource must list them in this order.
        mnLeave = menu.getItem(0)
        mnPoll = menu.getItem(1)
        mnAnnouncement = menu.getItem(2)
        mnNewHire = menu.getItem(3)
        mnPromotion = menu.getItem(4)

        setForceShowIcon(true)
        changeIconColor(mnPoll)
        changeIconColor(mnLeave)
        changeIconColor(mnNewHire)
        changeIconColor(mnPromotion)
        changeIconColor(mnAnnouncement)

        // Always returns true, so every click counts as handled. An id with no branch reports
        // nothing.
        setOnMenuItemClickListener { item: MenuItem ->
            val itemId = item.itemId
            if (itemId == R.id.mnPoll) {
                postAction?.call(poll)
            } else if (itemId == R.id.mnLeave) {
                postAction?.call(leave)
            } else if (itemId == R.id.mnNewHire) {
                postAction?.call(newHire)
            } else if (itemId == R.id.mnPromotion) {
                postAction?.call(promotion)
            } else if (itemId == R.id.mnAnnouncement) {
                postAction?.call(announcement)
            }
            true
        }
    }

    private fun changeIconColor(item: MenuItem) {
        val icon = item.icon
        if (icon != null) {
            icon.setTint(ShareHelper.getColor(context, R.color.icon_primary_color))
        }
    }

    fun setPostTypeAction(action: IAction1<in Int>) {
        postAction = action
    }

    /**
     * An item is visible only if some action's code equals its argument. For example, poll = 3
     * shows the poll item only when an action has code 3.
     */
    fun updateMenu(actions: ArrayList<PostTypeView.PostTypeAction>, leave: Int, poll: Int, newHire: Int, promotion: Int, announcement: Int) {
        this.poll = poll
        this.announcement = announcement
        this.newHire = newHire
        this.promotion = promotion
        this.leave = leave

        mnPoll.isVisible = actions.any { it.action == poll }
        mnLeave.isVisible = actions.any { it.action == leave }
        mnNewHire.isVisible = actions.any { it.action == newHire }
        mnPromotion.isVisible = actions.any { it.action == promotion }
        mnAnnouncement.isVisible = actions.any { it.action == announcement }
    }

}
