/*
 * Shows the time clock in either automatic or manual form, chosen from the stored clock setting.
 * Every resume starts SyncClockSettingAction. setupDataInfo observes TimeClockStore state and maps
 * it to settingModel. Each emitted setting is given to both clock views, and only the view
 * matching trackingType is made visible. The lateinit views are bound in onInitView, which must
 * run before onData touches them.
 */
package drataren.workmates.kotlin.timeClock.ui

import android.view.View

import io.reactivex.Observable

import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.fragment.FragmentBase
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.HeaderActionView
import drataren.workmates.kotlin.timeClock.action.SyncClockSettingAction
import drataren.workmates.kotlin.timeClock.model.ClockSettingModel
import drataren.workmates.kotlin.timeClock.model.ClockTrackingType
import drataren.workmates.kotlin.timeClock.store.TimeClockStore

class TimeClockFragment : FragmentBase() {
    private lateinit var autoClockView: TimeClockView
    private lateinit var manualClockView: InputTimeClockView
    private lateinit var headerActionView: HeaderActionView

    override fun onFragmentResume() {
        super.onFragmentResume()

        // This runs on every resume, not only on first creation, so the setting sync starts again
        // each time the screen comes back.
        SyncClockSettingAction().start()
    }

    override fun getViewResId(): Int = R.layout.fragment_time_clock

    override fun onInitView(view: View) {
        autoClockView = view.findViewById(R.id.autoClockView)
        manualClockView = view.findViewById(R.id.manualClockView)
        headerActionView = view.findViewById(R.id.headerActionView)

        headerActionView.showCancel()
        headerActionView.setTitle("Time Clock")
        headerActionView.setCancelAction {
            closeAction?.call()
        }
    }

    override fun setupDataInfo(): java.util.ArrayList<DataInfo<*>> {
        return arrayListOf(
            object : DataInfo<ClockSettingModel>() {
                override fun source(): Observable<ClockSettingModel>? {
                    // If getStore gives null, the safe calls make source() return null instead of
                    // throwing.
                    return StoreFactory.getStore(TimeClockStore::class.java)?.obsState()
                        ?.map { it.settingModel }
                }

                override fun onData(data: ClockSettingModel) {
                    // Both views receive the model even though one of them is about to be hidden.
                    autoClockView.setClockModel(data)
                    manualClockView.setClockModel(data)

                    // If trackingType is neither Auto nor Manual, both visibleView calls get
                    // false.
                    ShareHelper.visibleView(autoClockView, data.trackingType == ClockTrackingType.Auto)
                    ShareHelper.visibleView(manualClockView, data.trackingType == ClockTrackingType.Manual)
                }
            }
        )
    }

}
