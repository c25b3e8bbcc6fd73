/*
 * Shows a balance summary screen with a back header and passes the RequestDetail taken from the
 * fragment arguments to a TaskBalanceView.
 */
package drataren.workmates.kotlin.task.fragment

import android.view.View
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.function.IAction0
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.share.view.HeaderView
import drataren.workmates.task.taskDetail.ui.TaskBalanceView
import drataren.workmates.task.taskList.models.RequestDetail

class BalanceSumFragment : FragmentBase() {
  private lateinit var headerView: HeaderView
  private lateinit var balanceView: TaskBalanceView
  private var requestDetail: RequestDetail? = null

  override fun onInitArguments() {
    super.onInitArguments()
    // When the arguments hold no DataParams, requestDetail stays null and the balance view is
    // bound with null.
    val params: DataParams? = ActivityHelper.getSerializable(getArguments())
    requestDetail = params?.requestDetail
  }

  override fun getViewResId(): Int = R.layout.fragment_balance_summary

  override fun onInitView(view: View) {
    headerView = view.findViewById(R.id.headerView)
    balanceView = view.findViewById(R.id.balanceView)

    headerView.showBack(true)
    // This relies on onInitArguments having filled requestDetail before the view is built.
    balanceView.bindData(requestDetail)
    headerView.setTitle(getString(R.string.balance_summary))

    headerView.setBackClickAction(object : IAction0 {
      override fun call() {
        // closeAction comes from FragmentBase; the safe call makes back do nothing when it is
        // unset.
        closeAction?.call()
      }
    })
  }
}
