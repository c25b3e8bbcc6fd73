/*
 * Broadcast receiver that logs an invite analytic event with a localized label once a target app
 * was picked in a chooser, as reported by the chosen component extra.
 */
package drataren.workmates.shared.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.shared.localize.LocalizeUtil;

public class InviteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName selectedComponent = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        // An intent without a chosen component logs nothing.
        if (selectedComponent == null) {
            return;
        }

        new AnalyticAction(AnalyticType.Invite, LocalizeUtil.localize.sendInvite()).start();
    }
}
