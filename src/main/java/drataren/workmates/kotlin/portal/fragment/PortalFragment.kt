/*
 * Lists the user's portals with search, wiring the header, the empty states and a searchable data
 * stream into the shared list fragment. A portal sync starts whenever the fragment resumes or the
 * user pulls to refresh, and the base class is told which action that sync is. Search text flows
 * through a subject into SettingHelper.obsPortals together with the sync subject.
 */
package drataren.workmates.kotlin.portal.fragment

import android.view.View
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.function.IAction0
import drataren.workmates.R
import drataren.workmates.kotlin.portal.action.SyncPortalAction
import drataren.workmates.kotlin.portal.adapter.PortalAdapter
import drataren.workmates.kotlin.portal.adapter.PortalViewHolder
import drataren.workmates.kotlin.portal.model.PortalUIModel
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.fragment.ListFragment
import drataren.workmates.kotlin.share.view.HeaderView
import drataren.workmates.shared.utilities.StringHelper

class PortalFragment : ListFragment<PortalUIModel, PortalViewHolder>() {

    /**
     * Starts as an empty string, so the portal stream has a query to combine with before the user
     * types anything.
     */
    private val searchSubject = BehaviorSubject.createDefault("")

    override fun onSwipeRefresh() {
        super.onSwipeRefresh()
        //Sync
        SyncPortalAction().start()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        //Sync
        SyncPortalAction().start()
    }

    override fun getViewResId(): Int {
        return R.layout.fragment_portal
    }

    /**
     * These four views are found by id in the fragment layout and stored in the base class fields.
     * The back arrow calls closeAction only when one is set.
     */
    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)
        emptyView = view.findViewById(R.id.emptyView)
        headerView = view.findViewById<HeaderView>(R.id.headerView)
        internetView = view.findViewById(R.id.noInternetView)
        emptySearchView = view.findViewById(R.id.emptySearchView)

        val textEmpty: TextView? = emptyView?.findViewById(R.id.txtEmptyText)
        textEmpty?.text = view.context.getString(R.string.There_are_no_Portals)

        headerView?.showBack(true)
        headerView?.showSearch(true)
        headerView?.setTitle(getString(R.string.Portals))


        headerView?.setBackClickAction(object : IAction0 {
            override fun call() {
                closeAction?.call()
            }
        })
    }

    /**
     * The search flag is derived from the raw value, while the emitted query is trimmed and null
     * becomes empty. For example, input "  web " sets isSearch and emits "web".
     */
    override fun onSearchChangedAction(value: String?) {
        super.onSearchChangedAction(value)
        isSearch = !StringHelper.isEmpty(value)
        searchSubject.onNext(value?.trim()?.toString() ?: "")
    }

    override fun isSyncAction(action: ActionBase<*>): Boolean {
        return action is SyncPortalAction
    }

    /**
     * hide() exposes both subjects as plain observables, so nothing downstream can push values
     * into them.
     */
    override fun obsSource(): Observable<Collection<PortalUIModel>>? {
        return SettingHelper.obsPortals(searchSubject.hide(), syncSubject.hide())
    }

    protected override fun createAdapter(): DetectRecyclerAdapter<PortalUIModel, PortalViewHolder> {
        return PortalAdapter()
    }
}
