/*
 * Rounded card with a header and an endlessly scrolling pager of media items, plus a dot bar that
 * shows the real item index. The adapter creates one item view per page and binds items into it,
 * and page changes map the pager's virtual position back to a data index for the dots. bindData
 * chooses between refreshing the current items in place and replacing the data source, which
 * resets scrolling. Header and item clicks open two different gallery screens using the title,
 * channel and widget ids held here, so those should be set before the user taps.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.viewpager.widget.ViewPager
import drataren.workmates.R
import drataren.workmates.kotlin.share.activity.GalleryActivity
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.model.MediaItem
import drataren.workmates.shared.listener.PageChangeListener
import drataren.workmates.shared.ui.recyclerView.InfinitePagerAdapter
import drataren.workmates.shared.ui.view.IndicatorDotBar
import drataren.workmates.shared.utilities.UIHelper

class MediaWidgetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RoundRectView(context, attrs) {
    private val headerWidgetView: HeaderWidgetView2
    private val indDotBar: IndicatorDotBar
    private val viewPager: ViewPager
    private var data: List<MediaItem> = ArrayList()
    private val adapter: InfinitePagerAdapter<MediaItem>
    private val pageChangeListener: PageChangeListener
    private var title: String? = null
    private var channelId: String? = null

    var widgetId: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_media_widget, this)

        headerWidgetView = findViewById(R.id.headerWidgetView)
        indDotBar = findViewById(R.id.indDotBar)
        viewPager = findViewById(R.id.viewPager)

        // Each created page gets the item click listener; the container's context is used when
        // present, otherwise this view's.
        adapter = object : InfinitePagerAdapter<MediaItem>() {
            override fun onCreateItem(container: View?, position: Int): View {
                val view = MediaWidgetItemView(container?.context ?: context)
                setMediaClickListener(view)
                return view
            }

            override fun onBindItem(view: View, item: MediaItem?) {
                (view as? MediaWidgetItemView)?.bindMedia(item)
            }
        }

        pageChangeListener = object : PageChangeListener(viewPager) {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // currentPosition comes from PageChangeListener; getRealPosition turns the virtual
                // page into an index within data.
                indDotBar.setCurrentItem(adapter.getRealPosition(currentPosition))
            }
        }


        headerWidgetView.changeColor(UIHelper.getColor(context, R.color.white))
        viewPager.adapter = adapter

        // Reads title, widgetId and channelId at click time, so later changes are picked up.
        headerWidgetView.setOnClickListener {
            val params = DataParams()
            params.title = title
            params.widgetId = widgetId
            params.channelId = channelId
            GalleryActivity.startActivity(context, params)
        }

        headerWidgetView.setIcon(R.drawable.ic_cat_picture)
        viewPager.addOnPageChangeListener(pageChangeListener)

        headerWidgetView.setIconTintColor(UIHelper.getColor(context, R.color.white))
    }

    fun setChannelId(channelId: String?) {
        this.channelId = channelId
    }

    /**
     * Opens the gallery at the pager's current page, mapped to a data index, rather than at the
     * tapped view's own item.
     */
    fun setMediaClickListener(view: MediaWidgetItemView) {
        view.setOnClickListener {
            drataren.workmates.social.timeline.ui.gallery.GalleryActivity.startActivity(
                context, channelId, null, adapter.getRealPosition(viewPager.currentItem), widgetId
            )
        }
    }

    fun bindData(title: String?, list: List<MediaItem>) {
        this.title = title
        headerWidgetView.setTitle(title)

        // For the same list, as judged by ShareHelper, the new objects are swapped in and the
        // visible page is rebound without moving. Otherwise the data is replaced, scroll state is
        // reset and the dots are rebuilt.
        val isSame = ShareHelper.isSameList(data, list)
        if (isSame) {
            this.data = list
            adapter.updateDataSource(list)
            adapter.bindDataPosition(viewPager.currentItem)
        } else {
            val currentCount = list.count()
            val prevCount = data.count()

            adapter.setDataSource(list)
            this.data = list

            pageChangeListener.resetScroll()

            // Jumps to the middle only when the count changed: going from 3 items to 5 moves to
            // the middle and marks dot 0, while 3 different items replacing 3 keep the page and
            // mark its real index.
            if (prevCount != currentCount) {
                viewPager.setCurrentItem(adapter.getMiddlePosition(), false)
            }
            indDotBar.refresh(currentCount)
            indDotBar.setCurrentItem(if (prevCount != currentCount) 0 else adapter.getRealPosition(viewPager.currentItem))
        }
    }
}
