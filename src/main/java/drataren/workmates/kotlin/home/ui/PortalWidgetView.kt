/*
 * Shows a list of portal entries inside a FrameLayout, with an empty state when the list is empty.
 * subscribe starts a SyncPortalAction and observes SettingHelper.obsPortals(5) through
 * ShareHelper.obsStore, rebuilding the rows on each emission. unsubscribe disposes that
 * subscription and clears the reference. Tapping the header opens GeneralActivity for the portal
 * data type.
 */
package drataren.workmates.kotlin.home.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import io.reactivex.disposables.Disposable

import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.portal.action.SyncPortalAction
import drataren.workmates.kotlin.portal.model.PortalUIModel
import drataren.workmates.kotlin.portal.ui.PortalHolder
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.activity.GeneralActivity
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParamType
import drataren.workmates.kotlin.share.model.DataParams

class PortalWidgetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    // The layout must be inflated before the views below are looked up
    init {
        LayoutInflater.from(context).inflate(R.layout.view_portal_widget, this, true)
    }

    private val portalHeaderView: ViewGroup = findViewById(R.id.portalHeaderView)
    private val portalView: ViewGroup = findViewById(R.id.portalView)

    private val emptyView: ViewGroup = findViewById(R.id.emptyView)

    /**
     * Set by subscribe and cleared by unsubscribe; it is null before the first subscribe.
     */
    private var portalDisposable: Disposable? = null

    fun syncData() {
        SyncPortalAction().start()
    }

    fun subscribe() {
        syncData()

        portalDisposable = ShareHelper.obsStore(SettingHelper.obsPortals(5), object : IAction1<Any?> {
            override fun call(t: Any?) = bindData(t as List<PortalUIModel>?)
        })
    }

    fun unsubscribe() {
        // Setting the field to null makes a second unsubscribe a no-op.
        portalDisposable?.dispose()
        portalDisposable = null
    }

    private fun bindData(list: List<PortalUIModel>?) {
        var index = 0

        // Old rows are removed first, so each emission rebuilds the list. A null list leaves the
        // container empty without changing whether emptyView or portalView is visible.
        portalView.removeAllViews()
        list ?: return

        val size = list.size
        ShareHelper.visibleView(emptyView, size == 0)
        ShareHelper.visibleView(portalView, size > 0)
        list.forEach {
            // Post-increment compares the old index. With 3 portals, only the third (index 2 ==
            // size - 1) counts as last and has its background removed.
            val isLast = index++ == size - 1
            val view = LayoutInflater.from(context).inflate(R.layout.view_portal_item, portalView, false)
            val holder = PortalHolder(view)

            if (isLast) {
                holder.removeBG()
            }
            portalView.addView(view)

            holder.bindData(it)
        }
    }

    private fun init(context: Context) {
        val txtTitle = emptyView.findViewById<TextView>(R.id.txtEmptyTitle)
        val txtText = emptyView.findViewById<TextView>(R.id.txtEmptyText)

        txtText.text = context.getString(R.string.Looks_like_there_are_not_any_portals)
        txtTitle.text = context.getString(R.string.No_Portals)
        ShareHelper.visibleView(txtTitle, true)
        portalHeaderView.setOnClickListener {
            // Taps that ShareHelper.validClick rejects are ignored.
            if (!ShareHelper.validClick()) return@setOnClickListener

            GeneralActivity.startActivity(context, DataParams(DataParamType.PORTAL))
        }
    }

    /**
     * Declared last so the view properties above are already set when init(context) uses them.
     */
    init {
        this.init(context)
    }
}
