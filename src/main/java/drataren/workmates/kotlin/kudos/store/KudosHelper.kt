/*
 * Loads kudos background and badge images into ImageViews and builds a filtered badge stream from
 * KudosStore. Background loading picks a server image when an id exists and a bundled resource
 * chosen by name otherwise. obsKudosBadge combines the store state with a filter stream, so the
 * badge list is rebuilt whenever either of them emits.
 */
package drataren.workmates.kotlin.kudos.store

import android.widget.ImageView

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.kudos.model.KudosBackgroundItem
import drataren.workmates.kotlin.kudos.model.KudosBadgeItem
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.infrastructure.dataStructure.Delegate
import drataren.workmates.shared.utilities.Image.ImageHelper

object KudosHelper {
    /**
     * Overload with no completion callback.
     */
    fun loadKudosBg(imgView: ImageView, id: String?, bgName: String?, crop: String?) {
        loadKudosBg(imgView, id, bgName, crop, null)
    }

    /**
     * use to load background image
     * @param imgView
     * @param id
     * @param bgName
     * @param crop
     * @param completed complete callback of the image loading
     */
    fun loadKudosBg(imgView: ImageView, id: String?, bgName: String?, crop: String?, completed: IAction1<Any?>?) {
        // A non-null id means a server-hosted background, with the crop string passed into the
        // URL. The view is cleared first, so the previous image does not stay visible while the
        // new one loads.
        if (id != null) {
            imgView.setImageDrawable(null)
            ImageHelper.loadImageFromApi(imgView, UrlHelper.getKudosBackgroundImageUrl(id, crop)
            ) { o: Any?, o1: Any? ->
                if (completed != null) {
                    // Only the second callback argument is forwarded to completed.
                    completed.call(o1)
                }
            }
        } else {
            // Without an id, FeedHelper.getKudosBg resolves a local resource from bgName.
            // completed then fires at once with a new placeholder object.
            imgView.setImageResource(FeedHelper.getKudosBg(bgName))
            completed?.call(Any())
        }
    }

    fun getKudosBgItem(id: String?, textColor: String?, overlayColor: String?, cropParameters: String?): KudosBackgroundItem {
        val res = KudosBackgroundItem()
        res.id = id
        res.textColor = textColor
        res.overlayColor = overlayColor
        res.cropParameters = cropParameters
        return res
    }

    /**
     * Returns null when StoreFactory yields no KudosStore. Example: with filter "" every active
     * badge is kept, while with "ab" only active badges whose name StringHelper.contains matches
     * against "ab" are kept.
     */
    fun obsKudosBadge(obsFilter: Observable<String>): Observable<Collection<KudosBadgeItem>>? {
        val store: KudosStore? = StoreFactory.getStore<KudosStore>(KudosStore::class.java)
                ?: return null
        return Observable.combineLatest<KudosState, String, Collection<KudosBadgeItem>>(store!!.obsState(), obsFilter,
                BiFunction { kudos: KudosState, filter: String ->
            val res: MutableCollection<KudosBadgeItem> = ArrayList()
            for (item: KudosBadgeItem? in kudos.badges) {
                if (item!!.isActive
                        && (filter.length == 0
                                || StringHelper.contains(item.name, filter))) {
                    res.add(item)
                }
            }
            // sortedBy returns a new name-ordered list, and that list is the lambda's result. res
            // itself stays unsorted, and badges with a null name sort first.
            res.sortedBy{ it.name }
        })
    }

    fun loadKudosBadgeImage(view: ImageView, badge: KudosBadgeItem?, delegate: Delegate<Any>?) {
        if (badge == null) return
        // The badge's update time in milliseconds goes to the loader as a string, or null when
        // updatedOn is unset.
        ImageHelper.loadImageFromApi(view,
                WebApiUrl.getKudosBadgeImageUrl(badge.id), if (badge.updatedOn != null) (badge.updatedOn!!.time.toString()) else null, delegate)
    }
}
