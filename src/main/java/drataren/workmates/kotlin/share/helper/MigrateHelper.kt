/*
 * Runs one-off data migrations on a background thread according to the version being upgraded
 * from, then reports to a callback on the main thread. Two private loops page through server data
 * 1000 items at a time, using the last item's id as the cursor for the next request, and write
 * each page to SQLite; the other steps start refresh actions. Whether a step runs is decided by
 * AuthenticationHelper.isUpgrade for the given version against a fixed version string.
 */
package drataren.workmates.kotlin.share.helper

import com.google.gson.reflect.TypeToken
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.ThreadHelper
import drataren.workmates.account.business.AuthenticationHelper
import drataren.workmates.group.action.RefreshGroupAction
import drataren.workmates.kotlin.channel.action.RefreshSyncChannelAction
import drataren.workmates.kotlin.employee.model.EmployeeExtraModel
import drataren.workmates.kotlin.employee.model.EmployeeSkill
import drataren.workmates.kotlin.employee.model.PositionModel
import drataren.workmates.kotlin.feed.action.RefreshFeedAction
import drataren.workmates.kotlin.share.model.PagingModel

object MigrateHelper {
    private fun updateEmployeeFields() {
        var hasMore = true
        var lastId: String? = null
        // The loop stops when the server reports no items left or a request yields null; each page
        // is written before the next is fetched.
        while (hasMore) {
            val url = UrlHelper.extraPropertiesUrl(lastId, 1000)
            val type =
                object : TypeToken<PagingModel<EmployeeExtraModel>>() {}.type
            val model = NetworkHelper.get(url, type) as PagingModel<EmployeeExtraModel>?

            if (model != null) {
                hasMore = model.itemsLeft
                lastId = if (model.items.isEmpty()) null else model.items[model.items.size - 1].employeeId
                SQLiteHelper.updateEmployeeExtraFields(model.items)
            } else {
                break
            }
        }
    }

    private fun updateEmployeePositionId() {
        var hasMore = true
        var lastId: String? = null
        // Skills page on their own cursor, and go on after the positions run out.
        var hasMoreSkills = true
        var lastSkillId: String? = null
        // Both requests are made in the same round, and a stream with no items left is no longer
        // requested. A null result from either ends the loop for both, and skills are saved before
        // positions in each round.
        while (hasMore || hasMoreSkills) {
            var url = UrlHelper.positionUrl(lastId, 1000)
            var type =
                object : TypeToken<PagingModel<PositionModel>>() {}.type
            val model = if (hasMore) NetworkHelper.get(url, type) as PagingModel<PositionModel>? else PagingModel<PositionModel>()

            url = UrlHelper.skillUrl(lastSkillId, 1000)
            type = object : TypeToken<PagingModel<EmployeeSkill>>() {}.type
            val skillModel = if (hasMoreSkills) NetworkHelper.get(url, type) as PagingModel<EmployeeSkill>? else PagingModel<EmployeeSkill>()

            if (model != null && skillModel != null) {
                hasMore = model.itemsLeft
                lastId = if (model.items.isEmpty()) null else model.items[model.items.size - 1].employeeId
                hasMoreSkills = skillModel.itemsLeft
                lastSkillId = if (skillModel.items.isEmpty()) null else skillModel.items[skillModel.items.size - 1].id
                SQLiteHelper.addSkills(skillModel.items)
                SQLiteHelper.updatePosition(model.items)
            } else {
                break
            }
        }
    }

    private fun isUpgrade(oldVersion: String?, newVersion: String): Boolean {
        return AuthenticationHelper.isUpgrade(oldVersion, newVersion)
    }

    // Runs the migrations needed when upgrading from the given version, then reports any error on the main thread.
    fun migrateData(version: String?, action: IAction1<Throwable?>) {
        // With no version the callback runs at once on the calling thread, and nothing is started,
        // not even the feed refresh.
        if (version == null) {
            action.call(null)
            return
        }

        var msg: Throwable? = null
        // msg is set on the background thread before runMain is scheduled, so the callback sees
        // its final value.
        ThreadHelper.runBackground {
            try {
                if (isUpgrade(version, "3.27.2")) {
                    updateEmployeePositionId()
                }

                if (isUpgrade(version, "3.43")) {
                    updateEmployeeFields()
                }

                if (isUpgrade(version, "3.53")) {
                    RefreshGroupAction().start()
                }

                if (isUpgrade(version, "3.64")) {
                    RefreshSyncChannelAction().start()
                }

                if (isUpgrade(version, "3.68.1")) {
                    RefreshSyncChannelAction().start()
                }
                // The feed refresh is started for every non-null version, but if an earlier step
                // throws, it and any later steps are skipped and the throwable goes to the
                // callback.
                RefreshFeedAction().start()
            } catch (ex: Throwable) {
                msg = ex
            }

            ThreadHelper.runMain {
                action.call(msg)
            }
        }
    }
}
