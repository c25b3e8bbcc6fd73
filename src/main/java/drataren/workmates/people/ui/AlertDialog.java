/*
 * Shows a one-button alert with an icon, a message and a button labelled by the caller; tapping
 * the button closes the dialog with a result of true. The constructor does all the setup, and the
 * dialog registers no subscribers.
 */
package drataren.workmates.people.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.dialog.DialogForResult;
import drataren.workmates.R;
import drataren.workmates.shared.ui.RoundButton;

public class AlertDialog extends DialogForResult<Boolean> {
    public AlertDialog(final Context context, int imageId, CharSequence content, String textButton) {
        super(context, R.layout.alert_dialog);

        ((ImageView) findViewById(R.id.imgIcon)).setImageDrawable(context.getResources().getDrawable(imageId));
        ((TextView) findViewById(R.id.txtContent)).setText(content);
        RoundButton btnOk = (RoundButton) findViewById(R.id.btnMain);
        btnOk.setText(textButton);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // True is the only result this dialog sets itself, so a caller cannot tell which
                // choice was made beyond acknowledgement.
                dismissForResult(true);
            }
        });
    }


    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // An empty array means no data view is attached while the alert is shown.
        return new SubscriptionInfo[0];
    }
}
