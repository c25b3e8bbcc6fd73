/*
 * Hosts one fragment, picked by the DataParamType in the DataParams extra of the launching intent.
 * onCreateContentView reads the params, creates the matching fragment, gives it the params as
 * arguments and adds it to viewContent. The activity also listens for results from activities it
 * starts. A result with RESULT_OK and the requestData code is passed to the hosted fragment
 * through executeResultAction. Callers launch it with startActivity, or with
 * startActivityForResult when they want a result back under the same requestData code.
 */
package drataren.workmates.kotlin.share.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle
import drataren.android.framework.fragment.FragmentBase
import drataren.workmates.R
import drataren.workmates.kotlin.channel.ui.ChannelLinkFragment
import drataren.workmates.kotlin.channel.ui.ChannelTextFragment
import drataren.workmates.kotlin.employee.ui.EmployeeFragment
import drataren.workmates.kotlin.employee.ui.FilterEmployeeFragment
import drataren.workmates.kotlin.kudos.ui.KudosGroupPointFragment
import drataren.workmates.kotlin.page.ui.PageDetailFragment
import drataren.workmates.kotlin.page.ui.PageListFragment
import drataren.workmates.kotlin.portal.fragment.PortalFragment
import drataren.workmates.kotlin.setting.fragment.NotificationSettingFragment
import drataren.workmates.kotlin.share.helper.ActivityHelper
import drataren.workmates.kotlin.share.model.DataParamType
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.kotlin.task.fragment.BalanceSumFragment
import drataren.workmates.kotlin.task.fragment.SurveyFragment

class GeneralActivity : EmptyActivity() {
    /**
     * Holds the type last passed to createFragment, which is the type this screen was opened with.
     */
    private var paramType: DataParamType? = null
    /**
     * Kept so that activity results can be forwarded to the hosted fragment.
     */
    private var fragment: FragmentBase? = null


    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        val intent = getIntent()
        val params: DataParams? = ActivityHelper.getDataParams(intent)

        fragment = createFragment(params)
        // Arguments are only set when a fragment was created. An unknown type still reaches
        // addFragment with a null fragment.
        if (fragment != null) fragment!!.arguments = ActivityHelper.getDataBundle(params)
        ActivityHelper.addFragment(this, fragment, R.id.viewContent)
    }

    override fun attachedLifeCycle(lifeCycle: DatabindLifeCycle) {
        super.attachedLifeCycle(lifeCycle)
        // Only results that have RESULT_OK and the requestData code are forwarded. A matching
        // result is expected to carry non-null data, because data is force-unwrapped.
        lifeCycle?.addOnActivityResult { requestCode: Int?, resultCode: Int?, data: Intent? ->
            if (resultCode != null && resultCode == Activity.RESULT_OK && requestCode != null && requestCode == ActivityHelper.requestData()) {
                if (fragment != null) {
                    fragment!!.executeResultAction(data!!)
                }
            }
        }
    }

    /**
     * Maps each supported type to a new fragment instance. A null params object, a null type or an
     * unlisted type returns null. For example, CHANNEL_RECENT_HIRE gives an EmployeeFragment,
     * while EMPLOYEE gives a FilterEmployeeFragment.
     */
    private fun createFragment(sParams: DataParams?): FragmentBase? {
        var fragment: FragmentBase? = null
        paramType = sParams?.type
        when (paramType) {
            DataParamType.EMPLOYEE -> {
                fragment = FilterEmployeeFragment()
            }

            DataParamType.BALANCE_SUMMARY -> {
                fragment = BalanceSumFragment()
            }

            DataParamType.NOTIFICATION_SETTING -> {
                fragment = NotificationSettingFragment()
            }

            DataParamType.CHANNEL_RECENT_HIRE -> {
                fragment = EmployeeFragment()
            }

            DataParamType.CHANNEL_LINK -> {
                fragment = ChannelLinkFragment()
            }

            DataParamType.CHANNEL_TEXT -> {
                fragment = ChannelTextFragment()
            }

            DataParamType.PAGE -> {
                fragment = PageListFragment()
            }

            DataParamType.PAGE_DETAIL -> {
                fragment = PageDetailFragment()
            }

            DataParamType.KUDOS_POINTS -> {
                fragment = KudosGroupPointFragment()
            }

            DataParamType.PORTAL -> {
                fragment = PortalFragment()
            }

            DataParamType.SURVEY -> {
                fragment = SurveyFragment()
            }

            else -> {}
        }
        return fragment
    }

    companion object {
        fun startActivity(context: Context, params: DataParams) {
            val intent = Intent(context, GeneralActivity::class.java)
            intent.putExtra(ActivityHelper.dataParams(), params)
            context.startActivity(intent)
        }

        /**
         * Uses the requestData code, which is the code the result listener checks for, so a nested
         * GeneralActivity hands its result back to the caller's fragment.
         */
        fun startActivityForResult(activity: Activity, params: DataParams) {
            val intent = Intent(activity, GeneralActivity::class.java)
            intent.putExtra(ActivityHelper.dataParams(), params)
            activity.startActivityForResult(intent, ActivityHelper.requestData())
        }
    }
}
