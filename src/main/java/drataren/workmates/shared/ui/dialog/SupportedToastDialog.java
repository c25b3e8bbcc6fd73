/*
 * Wraps a DialogBase layout so IntroductionActivity receives the dialog's view when it is shown,
 * and has it removed when the dialog is dismissed.
 */
package drataren.workmates.shared.ui.dialog;

import android.content.Context;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.dialog.DialogBase;
import drataren.workmates.introduction.ui.IntroductionActivity;

public class SupportedToastDialog extends DialogBase
{
    public SupportedToastDialog(Context context, int layoutId)
    {
        super(context, layoutId);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        // Registers no subscriptions.
        return new SubscriptionInfo[0];
    }

    @Override
    public void show()
    {
        // The view is pushed before super.show(), so it is registered before the dialog appears.
        IntroductionActivity.pushDialogView(mainView);
        super.show();
    }

    @Override
    public void dismiss()
    {
        IntroductionActivity.removeDialogView();
        super.dismiss();
    }
}
