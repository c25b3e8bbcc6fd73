package drataren.workmates.kotlin.share.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import drataren.android.framework.fragment.FragmentBase
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.workmates.kotlin.share.model.DataParams

/**
 * Keys of the intent extras and fragment arguments, the request codes of the screens that return a
 * result, and the helpers that hand DataParams from one screen to the next.
 */
object ActivityHelper {
    //region KEYS
    fun dataParams() = "dataParams"
    fun employeeId() = "employeeId"
    fun employeeIds() = "employeeIds"
    fun channelId() = "channelId"
    fun feedId() = "feedId"
    fun feedParams() = "feedParams"
    fun id() = "id"
    fun date() = "date"
    fun extra() = "extra"
    fun points() = "points"
    fun maxPoints() = "maxPoints"
    fun isResult() = "isResult"
    fun isSelect() = "isSelect"
    fun isSelected() = "isSelected"
    fun selectType() = "selectType"
    fun postingTo() = "postingTo"
    fun showBack() = "showBack"
    fun shareId() = "shareId"
    fun bgId() = "bgId"
    fun bgName() = "bgName"
    fun bgItem() = "bgItem"
    fun badgeItem() = "badgeItem"
    fun changePosting() = "changePosting"
    fun positionId() = "positionId"
    fun locationIds() = "locationIds"
    fun divisionIds() = "divisionIds"
    fun departmentIds() = "departmentIds"
    fun invalidIds() = "invalidIds"
    fun hasLocation() = "hasLocation"
    fun hasDivision() = "hasDivision"
    fun hasDepartment() = "hasDepartment"
    fun hasComment() = "hasComment"
    fun checkMember() = "checkMember"
    fun showRequest() = "showRequest"
    fun pendingParams() = "pendingParams"
    fun organizationParam() = "organizationParam"
    fun organizationType() = "organizationType"
    fun timesheetParam() = "timesheetParam"
    fun verificationParam() = "verificationParam"
    //endregion

    //region REQUEST CODES
    fun requestData() = 1001
    fun requestClose() = 1002
    fun requestPosting() = 1003
    fun requestEmployee() = 1004
    fun requestPoint() = 1005
    fun requestId() = 1006
    //endregion

    //region FRAGMENTS
    fun addFragment(activity: FragmentActivity, fragment: Fragment?, resId: Int) {
        fragment ?: return
        // The hosting screen closes with its fragment and hands on its result, unless it set its own actions.
        if (fragment is FragmentBase) {
            if (fragment.closeAction == null) fragment.setCloseFragmentAction(IAction0 { activity.finish() })
            if (fragment.resultAction == null) fragment.setResultFragmentAction(IAction1 { activity.setResult(Activity.RESULT_OK, it); activity.finish() })
        }
        activity.supportFragmentManager.beginTransaction().add(resId, fragment).commitAllowingStateLoss()
    }

    /**
     * On recreation Android restores the fragment that addFragment added, so it is not added again;
     * the restored one has lost the close action that addFragment gave it, and gets it back here.
     */
    fun restoreFragment(activity: FragmentActivity, resId: Int) {
        (activity.supportFragmentManager.findFragmentById(resId) as? FragmentBase)?.setCloseFragmentAction(IAction0 { activity.finish() })
    }

    fun replaceFragment(activity: FragmentActivity, fragment: Fragment, resId: Int) {
        activity.supportFragmentManager.beginTransaction().replace(resId, fragment).commitAllowingStateLoss()
    }
    //endregion

    //region DATA
    fun getSerializable(bundle: Bundle?): DataParams? = bundle?.getSerializable(dataParams()) as? DataParams

    @Suppress("UNCHECKED_CAST")
    @JvmName("getSerializableOf")
    fun <T> getSerializable(bundle: Bundle?): T? = bundle?.getSerializable(dataParams()) as? T

    fun <T> getSerializable(bundle: Bundle?, key: String, clazz: Class<T>): T? {
        val value = bundle?.getSerializable(key)
        return if (clazz.isInstance(value)) clazz.cast(value) else null
    }

    fun getDataParams(intent: Intent?): DataParams? = intent?.getSerializableExtra(dataParams()) as? DataParams

    fun getDataBundle(intent: Intent?): Bundle = intent?.extras?.let { Bundle(it) } ?: Bundle()

    fun getDataBundle(params: DataParams?): Bundle {
        val bundle = Bundle()
        bundle.putSerializable(dataParams(), params)
        return bundle
    }
    //endregion

    //region START
    fun startActivity(context: Context, clazz: Class<*>, action: IAction1<Intent>?) {
        val intent = Intent(context, clazz)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        action?.call(intent)
        context.startActivity(intent)
    }

    fun startActivityForResult(activity: Activity, clazz: Class<*>, params: DataParams?) {
        val intent = Intent(activity, clazz)
        intent.putExtra(dataParams(), params)
        activity.startActivityForResult(intent, requestData())
    }
    //endregion
}
