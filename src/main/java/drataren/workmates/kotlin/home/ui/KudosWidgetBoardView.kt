/*
 * Shows a two-tab leader board, "this month" and "all time", with up to five employees per tab,
 * inside a vertical LinearLayout. Construction inflates the layout, looks up the child views and
 * ties five EmployeeViewHolder objects per tab to fixed view ids. bindData fills both holder sets
 * from a KudosLeaderUIModel and records whether each list had entries. switchView then uses those
 * flags and the selected tab to choose between that tab's content and the shared empty view.
 * Tapping the title opens KudosLeaderActivity with the channel id last set.
 */
package drataren.workmates.kotlin.home.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.ui.EmployeeViewHolder
import drataren.workmates.kotlin.home.model.KudosLeaderUIModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.IndicatorTabView
import drataren.workmates.kudos.ui.KudosLeaderActivity

class KudosWidgetBoardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * The last init block fills each list with exactly five holders, and bindHolder never adds
     * more, so list entries past the fifth are not shown.
     */
    private val monthHolders: ArrayList<EmployeeViewHolder> = ArrayList()
    private val allTimeHolders: ArrayList<EmployeeViewHolder> = ArrayList()

    // The layout must be inflated before the views below are looked up
    init {
        LayoutInflater.from(context).inflate(R.layout.view_kudos_leader_board, this, true)
    }

    private val allTimeContentView: View = findViewById(R.id.allTimeContentView)
    private val monthContentView: View = findViewById(R.id.monthContentView)
    private val txtEmptyDesc: TextView = findViewById(R.id.txtEmptyDesc)
    private val emptyView: View = findViewById(R.id.emptyView)
    private val titleView: View = findViewById(R.id.titleView)
    private val txtEmpty: TextView = findViewById(R.id.txtEmpty)
    private val tabView: IndicatorTabView = findViewById(R.id.tabView)
    /**
     * Current tab index, kept so bindData can apply it again after new data arrives.
     */
    private var selectTab: Int = 0
    /**
     * Read when the title is clicked, not at construction, so setChannelId may be called at any
     * time before the tap.
     */
    private var channelId: String? = null

    private var hasMonth: Boolean = false
    private var hasAllTime: Boolean = false

    private fun switchView(index: Int) {
        // Index 0 is the month tab and 1 the all-time tab. Any other index passes false for all
        // three views. For example, index 1 with hasAllTime false shows only emptyView.
        val forMonth = index == 0
        val forAllTime = index == 1

        selectTab = index
        ShareHelper.visibleView(monthContentView, forMonth && hasMonth)
        ShareHelper.visibleView(allTimeContentView, forAllTime && hasAllTime)
        ShareHelper.visibleView(emptyView, forMonth && hasMonth.not() || forAllTime && hasAllTime.not())
    }

    private fun bindHolder(holders: List<EmployeeViewHolder>, list: List<EmployeeUIModel>) {
        var index = 0
        val size = list.size
        holders.forEach {
            // Post-increment gives the first holder position 0, so it takes list[0]. With a list
            // of 3, holders 3 and 4 fall to the else branch.
            val pos = index++
            if (pos < size) {
                val employee = list[pos]

                it.bindModel(employee)
                ShareHelper.invisibleView(it.itemView, true)
                it.bindKudosLeader(employee.kudosCount, employee.leaderType)
            } else {
                ShareHelper.visibleView(it.itemView, false)
            }
        }
    }

    fun setChannelId(channelId: String?) {
        this.channelId = channelId
    }

    fun bindData(model: KudosLeaderUIModel) {
        val month = model.month ?: ArrayList()
        val allTime = model.allTime ?: ArrayList()

        // These flags must be set before switchView runs, since it reads them to choose between
        // content and the empty view.
        hasMonth = month.isNotEmpty()
        hasAllTime = allTime.isNotEmpty()

        bindHolder(monthHolders, model.month ?: ArrayList())
        bindHolder(allTimeHolders, model.allTime ?: ArrayList())
        switchView(selectTab)
    }

    /**
     * Runs after the property initializers above, which come after the inflating init block in
     * declaration order, so every findViewById here resolves against the inflated layout.
     */
    init {
        monthHolders.add(EmployeeViewHolder(findViewById(R.id.monthView1), null))
        monthHolders.add(EmployeeViewHolder(findViewById(R.id.monthView2), null))
        monthHolders.add(EmployeeViewHolder(findViewById(R.id.monthView3), null))
        monthHolders.add(EmployeeViewHolder(findViewById(R.id.monthView4), null))
        monthHolders.add(EmployeeViewHolder(findViewById(R.id.monthView5), null))

        allTimeHolders.add(EmployeeViewHolder(findViewById(R.id.allTimeView1), null))
        allTimeHolders.add(EmployeeViewHolder(findViewById(R.id.allTimeView2), null))
        allTimeHolders.add(EmployeeViewHolder(findViewById(R.id.allTimeView3), null))
        allTimeHolders.add(EmployeeViewHolder(findViewById(R.id.allTimeView4), null))
        allTimeHolders.add(EmployeeViewHolder(findViewById(R.id.allTimeView5), null))

        titleView.setOnClickListener {
            KudosLeaderActivity.startActivity(it.context, channelId)
        }

        tabView.setSelectTabAction(object : IAction1<Any?> {
            override fun call(t: Any?) {
                // The selected page arrives untyped and is cast to Int. A null page is ignored;
                // otherwise the indicator and the visible content are switched together.
                val page = t as Int?
                if (page != null) {
                    tabView.selectTab(page)
                    switchView(page)
                }
            }
        })

        tabView.update(arrayListOf(resources.getString(R.string.this_month), resources.getString(R.string.all_time)), false)
        tabView.selectTab(0)
    }
}
