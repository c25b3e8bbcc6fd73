/*
 * Shows the user's kudos in two tabs, received (index 0) and given (index 1), each with up to five
 * rows. Construction inflates the layout and creates five fixed view holders per tab. bindData
 * fills the rows, sets the count badge on each tab and records whether each list had entries.
 * switchView then shows the selected tab's content, or the shared empty view with text for that
 * tab. Tapping the title opens KudosDetailActivity for the signed-in employee taken from
 * AuthStore.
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
import drataren.workmates.kotlin.auth.store.AuthStore
import drataren.workmates.kotlin.home.model.KudosWidgetUIModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.IndicatorTabView
import drataren.workmates.kudos.models.GivenKudosUIModel
import drataren.workmates.kudos.models.ReceivedKudosUIModel
import drataren.workmates.kudos.ui.GivenKudosViewHolder
import drataren.workmates.kudos.ui.KudosDetailActivity
import drataren.workmates.kudos.ui.ReceivedKudosViewHolder

class KudosWidgetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val givenHolders: ArrayList<GivenKudosViewHolder> = ArrayList()
    private val receivedHolders: ArrayList<ReceivedKudosViewHolder> = ArrayList()

    // The layout must be inflated before the views below are looked up
    init {
        LayoutInflater.from(context).inflate(R.layout.view_kudos_widget, this, true)
    }

    private val receivedContentView: View = findViewById(R.id.receivedContentView)
    private val givenContentView: View = findViewById(R.id.givenContentView)
    private val txtEmptyDesc: TextView = findViewById(R.id.txtEmptyDesc)
    private val emptyView: View = findViewById(R.id.emptyView)
    private val titleView: View = findViewById(R.id.titleView)
    private val txtEmpty: TextView = findViewById(R.id.txtEmpty)
    private val tabView: IndicatorTabView = findViewById(R.id.tabView)
    /**
     * The tab last selected. bindData applies it again, so new data does not reset the tab.
     */
    private var selectTab: Int = 0

    private var hasGiven: Boolean = false
    private var hasReceived: Boolean = false

    private fun switchView(index: Int) {
        // Received is index 0 and given is index 1. Any index other than 0 selects the "given"
        // empty texts.
        val forGiven = index == 1
        val forReceived = index == 0
        val emptyTitle = if (forReceived) {
            R.string.No_Kudos_Received
        } else {
            R.string.No_Kudos_Given
        }
        val emptyDesc = if (forReceived) {
            R.string.looks_like_there_are_not_any_received_kudos
        } else {
            R.string.looks_like_there_are_not_any_given_kudos
        }

        // The empty texts are rewritten on every switch because one emptyView serves both tabs.
        selectTab = index
        txtEmpty.text = resources.getString(emptyTitle)
        txtEmptyDesc.text = resources.getString(emptyDesc)
        ShareHelper.visibleView(givenContentView, forGiven && hasGiven)
        ShareHelper.visibleView(receivedContentView, forReceived && hasReceived)
        ShareHelper.visibleView(emptyView, forGiven && hasGiven.not() || forReceived && hasReceived.not())
    }

    private fun bindGiven(list: List<GivenKudosUIModel>) {
        var index = 0
        val size = list.size
        givenHolders.forEach {
            // Post-increment gives the first holder position 0. A list of 2 binds holders 0 and 1
            // and sends holders 2 to 4 to the else branch.
            val pos = index++
            if (pos < size) {
                it.updateBackground(false)
                it.onBindData(list[pos])
                ShareHelper.invisibleView(it.itemView, true)
            } else {
                ShareHelper.visibleView(it.itemView, false)
            }
        }
        // Set after the loop so that switchView, called later from bindData, knows whether to show
        // this tab's content or the empty view.
        hasGiven = size > 0
    }

    private fun bindReceived(list: List<ReceivedKudosUIModel>) {
        var index = 0
        val size = list.size
        receivedHolders.forEach {
            val pos = index++
            if (pos < size) {
                it.updateBackground(false)
                it.onBindData(list[pos])
                ShareHelper.invisibleView(it.itemView, true)
            } else {
                ShareHelper.visibleView(it.itemView, false)
            }
        }
        hasReceived = size > 0
    }

    fun bindData(model: KudosWidgetUIModel) {
        // A null list from the model is treated as empty, which marks that tab as having no
        // entries.
        bindGiven(model.given ?: ArrayList())
        bindReceived(model.received ?: ArrayList())
        // The badge numbers come from separate count fields in the model, not from the sizes of
        // the bound lists.
        tabView.updateNumberTab(1,model.givenCount)
        tabView.updateNumberTab(0,model.receivedCount)

        switchView(selectTab)
    }

    /**
     * Runs after the inflating init block and the property lookups, in declaration order, so these
     * ids resolve in the inflated layout.
     */
    init {
        givenHolders.add(GivenKudosViewHolder(findViewById(R.id.givenView1)))
        givenHolders.add(GivenKudosViewHolder(findViewById(R.id.givenView2)))
        givenHolders.add(GivenKudosViewHolder(findViewById(R.id.givenView3)))
        givenHolders.add(GivenKudosViewHolder(findViewById(R.id.givenView4)))
        givenHolders.add(GivenKudosViewHolder(findViewById(R.id.givenView5)))

        receivedHolders.add(ReceivedKudosViewHolder(findViewById(R.id.receivedView1)))
        receivedHolders.add(ReceivedKudosViewHolder(findViewById(R.id.receivedView2)))
        receivedHolders.add(ReceivedKudosViewHolder(findViewById(R.id.receivedView3)))
        receivedHolders.add(ReceivedKudosViewHolder(findViewById(R.id.receivedView4)))
        receivedHolders.add(ReceivedKudosViewHolder(findViewById(R.id.receivedView5)))

        titleView.setOnClickListener {
            // If AuthStore holds no signed-in employee, the tap does nothing.
            val employee = AuthStore.getInstance().employee ?: return@setOnClickListener
            KudosDetailActivity.startActivity(getContext(), employee.id, employee.fullName)
        }

        tabView.setSelectTabAction(object : IAction1<Int?> {
            override fun call(t: Int?) {
                // A null tab index is ignored; otherwise the indicator and the content switch
                // together.
                t ?: return

                tabView.selectTab(t)
                switchView(t)
            }
        })
        // Titles are given in index order, received then given, matching the indices that
        // switchView and updateNumberTab use.
        tabView.update(arrayListOf(resources.getString(R.string.received),
                resources.getString(R.string.given)), true)
        tabView.selectTab(0)
    }
}
