/*
 * Shows up to five of a channel's recent files in fixed slots under a header, with an empty-state
 * view when there are none. The first init block inflates the layout before the property
 * initializers call findViewById, so every holder and view field below depends on that order.
 * bindData records how many items were passed, and the header click checks that count before
 * opening the full file list for the channel set through setChannelId. Tapping a file row fetches
 * the file through ShareHelper and opens it once the callback delivers it.
 */
package drataren.workmates.kotlin.channel.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import drataren.android.framework.function.IAction2
import drataren.workmates.R
import drataren.workmates.kotlin.channel.model.ChannelFileItem
import drataren.workmates.kotlin.channel.model.ChannelFileUIModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.view.HeaderWidgetView2
import drataren.workmates.shared.ui.view.EmptyWidgetView

class RecentFileWidgetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this inflation
     * must stay above the fields; moved below them, every findViewById would search an empty
     * layout.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_recent_file_widget, this)
    }

    private val fileHolder1 = ChannelFileListHolder(findViewById(R.id.fileView1), false)
    private val fileHolder2 = ChannelFileListHolder(findViewById(R.id.fileView2), false)
    private val fileHolder3 = ChannelFileListHolder(findViewById(R.id.fileView3), false)
    private val fileHolder4 = ChannelFileListHolder(findViewById(R.id.fileView4), false)
    private val fileHolder5 = ChannelFileListHolder(findViewById(R.id.fileView5), false)
    private val headerWidgetView = findViewById<HeaderWidgetView2>(R.id.headerWidgetView)
    private val emptyView = findViewById<EmptyWidgetView>(R.id.emptyView)
    /**
     * Counts every item in the last bound list, including those past the fifth; it stays zero
     * until bindData runs, which keeps the header click inert.
     */
    private var size = 0
    private var channelId: String? = null

    init {
        headerWidgetView.setIcon(R.drawable.icn_recent_file)
        headerWidgetView.setOnClickListener {
            // Header taps are ignored before the first bind and whenever the last bound list was
            // empty.
            if (size < 1) return@setOnClickListener
            val params = DataParams()
            params.channelId = channelId
            ChannelFileActivity.startActivity(context, params)
        }

        emptyView.setTitle(context.getString(R.string.No_Recent_Files))
        emptyView.setText(context.getString(R.string.recent_file_empty))

        setSelectAction(fileHolder1)
        setSelectAction(fileHolder2)
        setSelectAction(fileHolder3)
        setSelectAction(fileHolder4)
        setSelectAction(fileHolder5)
    }

    private fun setSelectAction(holder: ChannelFileListHolder) {
        holder.setSelectAction(object : IAction2<Boolean?, ChannelFileItem?> {
            override fun call(isMore: Boolean?, item: ChannelFileItem?) {
                // A tap on a row with no item does nothing, and the isMore argument is not
                // consulted.
                item?.let {
                    // Fetch the file first, then open it
                    ShareHelper.processFile(
                        context,
                        item.resourceId,
                        item.name
                    ) { file ->
                        ShareHelper.openFile(context, file)
                    }
                }
            }
        })
    }

    fun setChannelId(channelId: String?) {
        this.channelId = channelId
    }

    /**
     * Slot n receives list[n] or null. With three items, slots one to three are shown, the first
     * two get hasBG true and the third false, and slots four and five are hidden; a sixth item
     * would not be shown but would still count toward size.
     */
    fun bindData(list: List<ChannelFileUIModel>) {
        size = list.size
        headerWidgetView.showMore(size > 0)
        ShareHelper.visibleView(emptyView, size == 0)
        bindItem(list.getOrNull(0), fileHolder1, size > 1)
        bindItem(list.getOrNull(1), fileHolder2, size > 2)
        bindItem(list.getOrNull(2), fileHolder3, size > 3)
        bindItem(list.getOrNull(3), fileHolder4, size > 4)
        bindItem(list.getOrNull(4), fileHolder5, size > 5)
    }

    // hasBG is true when another item follows this one
    private fun bindItem(item: ChannelFileUIModel?, holder: ChannelFileListHolder, hasBG: Boolean) {
        item?.let {
            holder.bindData(it)
        }
        // Background and visibility are set even for a null item, so a slot emptied by a shorter
        // list is hidden instead of showing its previous data.
        holder.showBackground(hasBG)
        ShareHelper.visibleView(holder.getView(), item != null)
    }
}
