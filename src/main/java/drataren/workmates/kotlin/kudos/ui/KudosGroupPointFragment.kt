/*
 * Lists the employee group point limits from the kudos store state so the user can choose a
 * wallet, and returns the choice to the caller. DataParams come from the arguments, and their
 * employee group id is handed to the adapter along with the tap listener. A tap builds a new
 * DataParams that keeps the original type and sends it back through resultAction.
 */
package drataren.workmates.kotlin.kudos.ui

import android.content.Intent
import android.view.View

import io.reactivex.Observable

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.kudos.model.KudosGroupPointModel
import drataren.workmates.kotlin.kudos.store.KudosStore
import drataren.workmates.kotlin.kudos.ui.list.KudosGroupPointAdapter
import drataren.workmates.kotlin.kudos.ui.list.KudosGroupPointViewHolder
import drataren.workmates.kotlin.share.fragment.ListFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.view.HeaderActionView

class KudosGroupPointFragment : ListFragment<KudosGroupPointModel, KudosGroupPointViewHolder>() {

    private lateinit var headerActionView: HeaderActionView
    private var employeeGroupId: String? = null
    private lateinit var params: DataParams

    override fun onInitArguments() {
        super.onInitArguments()
        // If the arguments hold no DataParams, a default one is used, so params is always
        // initialized before the tap listener reads its type.
        params = ActivityHelper.getSerializable(arguments) ?: DataParams()
        employeeGroupId = params.employeeGroupId
    }

    override fun getViewResId(): Int {
        return R.layout.view_header_list_fragment
    }

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)
        headerActionView = view.findViewById(R.id.headerActionView)
        headerActionView.showBack()
        val title = getString(R.string.Choose_Wallet)
        headerActionView.setTitle(title)
        headerActionView.setCancelAction(object : IAction0 {
            override fun call() {
                closeAction?.call()
            }
        })
    }

    override fun obsSource(): Observable<Collection<KudosGroupPointModel>>? {
        // If no store is found, the source is null. A state without a point model yields an empty
        // list.
        return StoreFactory.getStore(KudosStore::class.java)?.obsState()?.map {
            it.pointModel?.employeeGroupPointsLimits ?: ArrayList()
        }
    }

    override fun createAdapter(): DetectRecyclerAdapter<KudosGroupPointModel, KudosGroupPointViewHolder> {
        return KudosGroupPointAdapter(employeeGroupId, object : IAction1<KudosGroupPointModel?> {
            override fun call(t: KudosGroupPointModel?) {
                // A null model is ignored. Inside apply, employeeGroupId resolves to the tapped
                // model's own property if it has one, and to the fragment's field otherwise.
                t?.apply {
                    val intent = Intent()
                    val dataParams = DataParams(params.type)
                    dataParams.employeeGroupId = employeeGroupId
                    intent.putExtra(ActivityHelper.dataParams(), dataParams)

                    resultAction?.call(intent)
                }
            }
        })
    }
}
