/*
 * Asks the user to confirm with a title, a message and a main button labelled by the caller. The
 * main button closes the dialog with true, and tapping the txtSub view closes it with false. It
 * runs full screen and registers no subscribers.
 */
package drataren.workmates.people.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.dialog.DialogForResult;
import drataren.workmates.R;
import drataren.workmates.shared.ui.RoundButton;

public class ConfirmationTitleDialog extends DialogForResult<Boolean> {
    public ConfirmationTitleDialog(final Context context, String title, String message, String textButton) {
        super(context, R.layout.confirmation_title_dialog);

        ((TextView) findViewById(R.id.txtDescription)).setText(message);
        ((TextView) findViewById(R.id.txtTitle)).setText(title);
        RoundButton btnOk = (RoundButton) findViewById(R.id.btnMain);
        btnOk.setText(textButton);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissForResult(true);
            }
        });
        // txtSub is the only view here that closes the dialog with false.
        findViewById(R.id.txtSub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissForResult(false);
            }
        });

    }

    @Override
    protected boolean isFullScreen() {
        // True asks DialogForResult for a full-screen dialog; AlertDialog does not override this.
        return true;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // An empty array means no data view is attached while the dialog is shown.
        return new SubscriptionInfo[0];
    }
}
