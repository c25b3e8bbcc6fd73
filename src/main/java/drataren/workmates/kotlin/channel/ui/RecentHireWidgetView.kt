/*
 * Shows up to five recent hires of a channel in fixed employee rows under a header, with an empty
 * state when the list is empty. The layout is inflated before the fields call findViewById, and
 * bindData stores the list size, which gates the click handler. Unlike the file widget, the click
 * listener sits on the whole view and opens GeneralActivity with CHANNEL_RECENT_HIRE params for
 * the channel stored through setChannelId.
 */
package drataren.workmates.kotlin.channel.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.ui.EmployeeViewHolder
import drataren.workmates.kotlin.share.activity.GeneralActivity
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParamType
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.view.HeaderWidgetView2
import drataren.workmates.shared.ui.view.EmptyWidgetView

class RecentHireWidgetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs){
    /**
     * Must stay above the holder fields, which look up their views in the inflated layout as they
     * are initialized.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_recent_hire_widget, this)
    }
    private val hireHolder1 = EmployeeViewHolder(findViewById(R.id.hireView1), null)
    private val hireHolder2 = EmployeeViewHolder(findViewById(R.id.hireView2), null)
    private val hireHolder3 = EmployeeViewHolder(findViewById(R.id.hireView3), null)
    private val hireHolder4 = EmployeeViewHolder(findViewById(R.id.hireView4), null)
    private val hireHolder5 = EmployeeViewHolder(findViewById(R.id.hireView5), null)
    private val headerWidgetView = findViewById<HeaderWidgetView2>(R.id.headerWidgetView)
    private val emptyView = findViewById<EmptyWidgetView>(R.id.emptyView)
    /**
     * Size of the last bound list, zero until bindData is called; the click handler reads it.
     */
    private var size = 0
    private var channelId: String? = null

    init {
        // Taps anywhere on the widget are ignored until a non-empty list has been bound.
        setOnClickListener {
            if (size < 1) return@setOnClickListener
            val params = DataParams(DataParamType.CHANNEL_RECENT_HIRE)
            params.channelId = channelId
            GeneralActivity.startActivity(context, params)
        }

        headerWidgetView.setIcon(R.drawable.icn_recent_hire)
        emptyView.setImageResource(R.drawable.img_recent_hire_emty)
        emptyView.setTitle(context.getString(R.string.No_Recent_Hires))
        emptyView.setText(context.getString(R.string.recent_hire_empty))
    }

    fun setChannelId(channelId: String?) {
        this.channelId = channelId
    }

    /**
     * With two hires, slots one and two are bound and shown with position and location, and slots
     * three to five are hidden; the empty view shows only for an empty list.
     */
    fun bindData(list: List<EmployeeUIModel>) {
        size = list.size
        headerWidgetView.showMore(size > 0)
        ShareHelper.visibleView(emptyView, size == 0)
        bindItem(list.getOrNull(0), hireHolder1)
        bindItem(list.getOrNull(1), hireHolder2)
        bindItem(list.getOrNull(2), hireHolder3)
        bindItem(list.getOrNull(3), hireHolder4)
        bindItem(list.getOrNull(4), hireHolder5)
    }

    private fun bindItem(item: EmployeeUIModel?, holder: EmployeeViewHolder) {
        item?.let {
            holder.bindModel(it)
            holder.showPositionAndLocation()
        }
        // A null item skips binding, so a hidden row keeps its old model but is not visible.
        ShareHelper.visibleView(holder.itemView, item != null)
    }
}
