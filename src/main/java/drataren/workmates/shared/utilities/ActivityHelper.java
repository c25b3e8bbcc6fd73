/*
 * Acts on a status code string for whichever activity is current: it can force a logout, open the
 * mandatory task screen, or show a prompt to mark mandatory tasks as viewed. Nothing happens
 * without a current activity, a non-null code and an authenticated user, and codes other than the
 * three matched ones are ignored.
 */
package drataren.workmates.shared.utilities;

import android.app.Activity;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.account.business.AuthenticationHelper;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.People;
import drataren.workmates.setting.store.actions.UpdateMandatoryAction;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskList.ui.MandatoryTaskActivity;

public class ActivityHelper {
    //region PUBLIC METHODS
    public static void processMandatory(String code) {
        // The activity is read once here and captured by the dialog callback below, so the
        // callback works with this instance even if another activity is current later.
        Activity curActivity = ApplicationState.getCurrentActivity();
        if (curActivity == null || code == null || !AuthenticationStore.isAuthenticated())
            return;

        if (StringHelper.equals(code, "UserIsForcedLogout"))
            AuthenticationHelper.forceLogout(ApplicationState.getCurrentActivity(), true);
        else if (StringHelper.equals(code, "HaveMandatoryTasks")) {
            // The UpdateMandatoryAction is started before the mandatory task screen is launched.
            new UpdateMandatoryAction(true).start();
            MandatoryTaskActivity.startActivity(curActivity, false);
        } else if (StringHelper.equals(code, "NotDisplayMandatoryTasksCongratulations")) {
            People currentPeople = AuthenticationStore.getUser();
            // With no stored user, the prompt gets an empty name rather than null.
            String people = currentPeople != null ? currentPeople.fullName : "";

            UIHelper.showMarkMandatoryViewed(curActivity, people, (parameter) -> {
                // The dialog's result is acted on only when the prompt was raised on the mandatory
                // task screen. On any other activity the callback does nothing.
                if (curActivity instanceof MandatoryTaskActivity) {
                    MandatoryTaskActivity activity = (MandatoryTaskActivity) curActivity;
                    TaskHelper.processMandatoryViewed(activity, parameter, activity.isFirstActivity());
                }
            }, null);
        }
    }
    //endregion
}
