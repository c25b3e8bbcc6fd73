/*
 * Lets the user enter kudos points per recipient and passes them back to the host. The arguments
 * supply the starting quantity, maxPoints, points and group id. onInitView loads these into
 * InputPointView and wires the header's done and cancel actions. Each KudosStore state reaches
 * onData, which may replace maxPoints with the matched group's available points and refresh the
 * info message. The done action packs the group id, the entered value, the quantity and maxPoints
 * into a DataParams extra and hands it to resultAction.
 */
package drataren.workmates.kotlin.kudos.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import io.reactivex.Observable
import java.io.Serializable
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.workmates.R
import drataren.workmates.kotlin.kudos.model.KudosGroupPointModel
import drataren.workmates.kotlin.kudos.model.KudosPointModel
import drataren.workmates.kotlin.kudos.store.KudosStore
import drataren.workmates.kotlin.share.activity.GeneralActivity
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.kotlin.wallet.ui.InputPointView

class KudosPointsFragment : FragmentBase() {

    private lateinit var headerActionView: HeaderActionView
    private lateinit var pointInfoView: View
    private lateinit var inputPointView: InputPointView
    private lateinit var txtName: TextView
    private lateinit var txtPoint: TextView

    private lateinit var params: DataParams
    /**
     * Upper bound for the input. It starts from the arguments and is overwritten by the matching
     * group's availablePoints when store data arrives.
     */
    private var maxPoints: Int = 0
    private var quantity: Int = 0
    private var employeeGroupId: String? = null
    private var points: Int = 0


    override fun getViewResId():Int {
        return R.layout.fragment_kudos_points
    }


    override fun onInitArguments() {
        super.onInitArguments()
        // Missing arguments fall back to an empty DataParams, so every null numeric field below
        // becomes 0.
        params = ActivityHelper.getSerializable(arguments) ?: DataParams()
        quantity = params.quantity ?: 0
        maxPoints = params.maxPoints ?: 0
        points = params.points ?: 0
        employeeGroupId = params.employeeGroupId
    }

    override fun onInitView(view: View) {
        txtName = view.findViewById(R.id.txtName)
        txtPoint = view.findViewById(R.id.txtPoint)
        pointInfoView = view.findViewById(R.id.pointInfoView)
        inputPointView = view.findViewById(R.id.inputPointView)
        headerActionView = view.findViewById(R.id.headerActionView)

        headerActionView.showCancelAction()
        headerActionView.enableAction(true)
        headerActionView.setActionText(getString(R.string.done))
        headerActionView.setTitle(getString(R.string.Add_Points))
        inputPointView.setHintText(getString(R.string.Enter_Points))

        updatePointMessage()
        inputPointView.showTotalView(true)
        inputPointView.showPointIcon(true)
        inputPointView.setQuantity(quantity)
        // The stored points are a total, so the input starts at the per-recipient share. For
        // example, points 30 with quantity 3 starts at 10, while quantity 0 starts at 0 instead of
        // dividing by zero.
        inputPointView.setValues(0, maxPoints, (if (quantity != 0) points / quantity else 0))
        inputPointView.setErrorMaximum(getString(R.string.not_enough_points_for_kudos))

        // Opens the group picker with the current type and group id, and does nothing once the
        // fragment has no activity.
        pointInfoView.setOnClickListener {
            activity?:return@setOnClickListener
            val params = DataParams(params.type)
            params.employeeGroupId = employeeGroupId
            GeneralActivity.startActivityForResult(activity as Activity, params)
        }

        headerActionView.setExecuteAction{
            val intent = Intent()
            val params = DataParams(params.type)
            params.employeeGroupId = employeeGroupId
            params.points = inputPointView.getValue()
            // Copies the raw quantity from the arguments, which can still be null, rather than the
            // quantity field that was defaulted to 0.
            params.quantity = this@KudosPointsFragment.params.quantity
            params.maxPoints = maxPoints
            intent.putExtra(ActivityHelper.dataParams(), params as Serializable)
            resultAction?.call(intent)
        }
        headerActionView.setCancelAction {
            closeAction?.call()
        }

        // The input reports validity as a nullable Boolean, and a null report disables the done
        // action.
        inputPointView.setValidAction { t ->
            headerActionView.enableAction(t as Boolean? ?: false)
        }
    }

    override fun setupDataInfo(): ArrayList<DataInfo<*>> {
        return arrayListOf(object : DataInfo<KudosPointModel>() {
            override fun source(): Observable<KudosPointModel>? {
                // Emits the store's point model on each state change, or an empty model when none
                // is set. A missing store gives no source.
                return StoreFactory.getStore<KudosStore>(KudosStore::class.java)?.obsState()?.map { state -> state.pointModel ?: KudosPointModel() }
            }

            override fun onData(data: KudosPointModel) {
                val employeeGroupPointsLimits = data.employeeGroupPointsLimits
                var pointModel: KudosGroupPointModel? = null
                // Picks the first limit entry whose employeeGroupId equals the selected one. With
                // no selected id, or a null or empty list, pointModel stays null.
                if (employeeGroupId != null && employeeGroupPointsLimits != null && employeeGroupPointsLimits.isNotEmpty()) {
                    for (object1 in employeeGroupPointsLimits!!) {
                        if (employeeGroupId == object1.employeeGroupId) {
                            pointModel = object1
                            break
                        }
                    }
                }

                val groupLimitCount = if (employeeGroupPointsLimits == null) 0 else employeeGroupPointsLimits.size
                // With fewer than two groups, the input shows its own info line. With two or more,
                // the group row is shown instead, but only when a group matched. For example,
                // three limits and a match hide the input info and show pointInfoView.
                val isShowInfo = groupLimitCount < 2
                // Without a match, maxPoints keeps its previous value and the input's maximum is
                // left unchanged.
                if (pointModel != null) {
                    maxPoints = pointModel.availablePoints
                    inputPointView.setMaxValue(maxPoints)
                    updatePointMessage()
                }

                inputPointView.showInfo(isShowInfo)
                txtName.text = pointModel?.employeeGroupName
                txtPoint.text = pointModel?.availablePoints?.toString()
                ShareHelper.visibleView(pointInfoView, pointModel != null && !isShowInfo)
            }
        })
    }

    private fun updatePointMessage() {
        // Chooses between the two count strings by the value of maxPoints, then formats the number
        // into the chosen one.
        val pointsRes = ShareHelper.getResStringId(maxPoints, R.string.number_point_available, R.string.number_points_available)
        val text = String.format(getString(pointsRes), maxPoints)
        inputPointView.setInfoText(text)
    }

    /**
     * Only stores the id. Nothing is refreshed until the next store emission or a header or info
     * click reads it.
     */
    fun updateEmployeeGroupId(employeeGroupId: String?) {
        this.employeeGroupId = employeeGroupId
    }
}
