/*
 * Shows the description text of one channel widget on its own screen, below a header with a back
 * action. onInitArguments reads the channel id, widget id and title from the fragment arguments,
 * and onInitView binds the views and the header. setupDataInfo pairs an Observable built from
 * ChannelStore state with onData, which writes the matched widget's description into the text
 * view. The map step reads the argument fields, and onData writes to a lateinit view, so both
 * depend on the argument and view setup having run first.
 */
package drataren.workmates.kotlin.channel.ui

import android.view.View
import android.widget.TextView
import io.reactivex.Observable
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.workmates.R
import drataren.workmates.home.ui.BackHeaderView
import drataren.workmates.kotlin.channel.model.ChannelWidgetItem
import drataren.workmates.kotlin.channel.store.ChannelStore
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams

class ChannelTextFragment : FragmentBase() {
    private lateinit var txtText: TextView
    private lateinit var backHeaderView: BackHeaderView
    private var title : String? = null;
    private var widgetId : String? = null;
    private var channelId : String? = null;

    override fun onInitArguments() {
        super.onInitArguments()

        // When the arguments carry no DataParams, dataParams is null and all three fields below
        // stay null.
        val dataParams = ActivityHelper.getSerializable<DataParams>(arguments)

        title = dataParams?.title;
        widgetId = dataParams?.widgetId;
        channelId = dataParams?.channelId;
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_channel_text
    }

    override fun onInitView(contentView: View) {
        txtText = contentView.findViewById(R.id.txtText)
        backHeaderView = contentView.findViewById(R.id.backHeaderView)
        // The local title shadows the field and falls back to the R.string.Text resource when no
        // title was passed.
        val title = title ?: getString(R.string.Text)
        backHeaderView.setTitle(title)
        // Pressing back does nothing when closeAction is null.
        backHeaderView.setBackAction { closeAction?.call() }
    }

    override fun setupDataInfo(): ArrayList<DataInfo<*>> = arrayListOf(object : DataInfo<ChannelWidgetItem>() {
        override fun source(): Observable<ChannelWidgetItem>? {
            // If no ChannelStore instance is available, source returns null instead of an
            // Observable.
            return StoreFactory.getStore(ChannelStore::class.java)?.obsState()?.map {
                // Widget of this channel, or an empty item when it can't be found
                val widgets = it.widgetInfoMap[channelId]?.widgets
                widgets?.firstOrNull { widget -> widget.id == widgetId } ?: ChannelWidgetItem()
            }
        }

        override fun onData(data: ChannelWidgetItem) {
            // When no widget matched, this shows the description of a default-constructed
            // ChannelWidgetItem.
            txtText.text = data.description
        }
    })
}
