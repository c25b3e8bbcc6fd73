package drataren.workmates.kotlin.share.menu

import android.content.Context
import android.view.View
import android.widget.PopupMenu

/**
 * Base of the app's popup menus, anchored to a view.
 */
open class PopupMenuBase(context: Context, view: View) : PopupMenu(context, view)
