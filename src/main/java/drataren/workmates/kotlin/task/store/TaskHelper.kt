/*
 * Turns a survey URL into screen parameters and opens GeneralActivity with them, or runs an
 * optional cancel callback when the URL cannot be parsed. getSurveyParams takes the text after the
 * last "/surveys/" marker and maps its slash-separated segments to parameter fields by position.
 * processSurvey is the only public entry point.
 */
package drataren.workmates.kotlin.task.store

import android.content.Context

import drataren.android.framework.function.IAction0
import drataren.workmates.kotlin.share.activity.GeneralActivity
import drataren.workmates.kotlin.share.model.DataParamType
import drataren.workmates.kotlin.share.model.DataParams
import drataren.workmates.shared.utilities.StringHelper

object TaskHelper {
    /**
     * The segment layout is tenant/object/objectId/Cycle-or-other/number/taskId. For example,
     * "x/surveys/acme/Poll/42/Cycle/7/99" gives tenantCode acme, objectName Poll, objectId 42,
     * cycleTime 7 and taskId 99.
     */
    private fun getSurveyParams(url: String): DataParams? {
        val list =
            url
                .split("/surveys/", ignoreCase = true)
        // A URL with no "/surveys/" marker splits into one piece and produces no params.
        if (list.isEmpty() || list.size == 1)
            return null
        return list[list.size - 1]
                .split("/")
                .run {
                    // At least the first two segments are needed, because objectName comes from
                    // the second.
                    if (this.size < 2)
                        return null
                    DataParams(DataParamType.SURVEY)
                        .apply {
                            if (this@run.size > 5)
                                taskId = this@run[5]
                            if (this@run.size > 4)
                                // If the fourth segment is not "Cycle", the fifth segment is
                                // stored as cycleNumber instead of cycleTime.
                                if (StringHelper.equalsIgnoreCase(this@run[3], "Cycle"))
                                    cycleTime = this@run[4]
                                else
                                    cycleNumber = this@run[4]
                            if (this@run.size > 2)
                                objectId = this@run[2]
                            // A leading "Submit" segment means the URL carries no tenant, so
                            // tenantCode is left unset.
                            if (!StringHelper.equalsIgnoreCase(this@run[0], "Submit"))
                                tenantCode = this@run[0]
                            objectName = this@run[1]
                            this.url = url
                        }
                }
    }

    fun processSurvey(
        context: Context,
        url: String,
        cancelAction: IAction0? = null
    ) {
        val params: DataParams =
            getSurveyParams(url) ?: return cancelAction?.call() ?: Unit
        GeneralActivity.startActivity(context, params)
    }
}
