/*
 * Lists kudos backgrounds to pick from, keeping the current background id and name read from the
 * arguments. Rows come from FeedHelper.obsKudosBackgrounds, and a background sync starts each time
 * the fragment resumes. When the adapter reports a pick, the chosen KudosBackgroundItem and its
 * name are packed into an Intent and handed to resultAction.
 */
package drataren.workmates.kotlin.kudos.ui

import android.content.Intent
import android.view.View

import io.reactivex.Observable

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.workmates.R
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.kudos.action.SyncKudosBackgroundAction
import drataren.workmates.kotlin.kudos.model.KudosBackgroundItem
import drataren.workmates.kotlin.kudos.model.KudosBackgroundUIModel
import drataren.workmates.kotlin.kudos.ui.list.KudosBackgroundAdapter
import drataren.workmates.kotlin.kudos.ui.list.KudosBackgroundViewHolder
import drataren.workmates.kotlin.share.fragment.ListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.view.HeaderActionView

class KudosBackgroundFragment : ListFragment<KudosBackgroundUIModel, KudosBackgroundViewHolder>() {

    /**
     * The current selection, read in onInitArguments and given to the adapter in createAdapter;
     * either may be null.
     */
    private var bgId: String? = null
    private var bgName: String? = null
    private lateinit var headerActionView: HeaderActionView

    override fun onInitArguments() {
        super.onInitArguments()

        bgId = arguments?.getString(ActivityHelper.bgId())
        bgName = arguments?.getString(ActivityHelper.bgName())
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_kudos_background
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // Runs on every resume, not only the first, so returning to this screen syncs again.
        SyncKudosBackgroundAction().start()
    }

    override fun onAfterInitView(view: View) {
        headerActionView = view.findViewById(R.id.headerActionView)
        headerActionView.showBack()
        headerActionView?.setTitle(getString(R.string.Choose_Background))
        // Cancel runs closeAction when it is set, and does nothing otherwise.
        headerActionView?.setCancelAction {closeAction?.call()}
    }

    override fun obsSource(): Observable<Collection<KudosBackgroundUIModel>>? {
        return FeedHelper.obsKudosBackgrounds()
    }

    override fun createAdapter(): DetectRecyclerAdapter<KudosBackgroundUIModel, KudosBackgroundViewHolder> {
        return KudosBackgroundAdapter(bgId, bgName
        ) { t1: Any?, t2: Any? ->
            val bgItem = t2 as KudosBackgroundItem?
            val bgName = t1 as String?

            val intent = Intent()
            // The result carries the picked item under bgItem and its name under bgName. The
            // incoming bgId is not echoed back.
            intent.putExtra(ActivityHelper.bgItem(), bgItem)
            intent.putExtra(ActivityHelper.bgName(), bgName)

            resultAction?.call(intent)
        }
    }
}
