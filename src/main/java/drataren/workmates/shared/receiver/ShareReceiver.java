/*
 * Broadcast receiver that logs a share analytic event with a localized label on every broadcast,
 * without reading anything from the intent.
 */
package drataren.workmates.shared.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.shared.localize.LocalizeUtil;

public class ShareReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new AnalyticAction(AnalyticType.Share, LocalizeUtil.localize.sendSharing()).start();
    }
}
