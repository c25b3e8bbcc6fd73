/*
 * Broadcast receiver for a share chooser pick: it logs a share analytic event on every broadcast,
 * then reports the staged post, if any, with the picked app's package.
 */
package drataren.workmates.shared.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.action.PostShareAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.analytic.model.PostShareItem;
import drataren.workmates.shared.localize.LocalizeUtil;

public class PostShareReceiver extends BroadcastReceiver {

    /**
     * Static hand-off slot: it must be set before the broadcast arrives, because onReceive reads
     * it once and then clears it, so a second broadcast reports no post.
     */
    public static PostShareItem shareItem;

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName selectedComponent = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        // With no chosen component the package name is null, yet the post is still reported.
        String packageName = selectedComponent != null ? selectedComponent.getPackageName() : null;

        new AnalyticAction(AnalyticType.Share, LocalizeUtil.localize.sendSharing()).start();

        if (shareItem != null) {
            new PostShareAction(shareItem, packageName).start();
        }

        shareItem = null;
    }
}
