/*
 * Runs a two-step Android dialog. The first panel offers a change to pending or a cancel. Choosing
 * pending plays the slide_to_left animation on the first panel and slide_from_right on the second,
 * so the second panel takes its place. That panel asks whether to send an email: send and skip
 * both dismiss the dialog and report true or false through the optional listener, while cancel
 * only dismisses. All views are looked up once in the constructor, so the listeners rely on the
 * layout defining every id.
 */
package drataren.workmates.people.ui.peopleDetail;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.RoundButton;

import rx.functions.Action1;

public class ChangeAccountStatusDialog extends Dialog {
    /**
     * Stays null until setSendMailListener is called; send and skip both check for null, so
     * registering a callback is optional.
     */
    protected Action1<Boolean> sendMailListener;

    protected ViewGroup firstContainerView;
    protected ViewGroup secondContainerView;
    protected RoundButton btnChangeToPending;
    protected TextView txtCancel;

    protected RoundButton btnSendEmail;
    protected TextView txtSkip;

    protected TextView txtFirstDes;
    protected TextView txtSecondDes;

    public ChangeAccountStatusDialog(Context context) {
        super(context);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(drataren.android.common.R.color.transparent);

        setContentView(R.layout.change_account_status_dialog);

        firstContainerView = (ViewGroup)findViewById(R.id.firstContainerView);
        secondContainerView = (ViewGroup)findViewById(R.id.secondContainerView);

        //Start Pending
        btnChangeToPending = (RoundButton) findViewById(R.id.btnChangeToPending);
        btnChangeToPending.setOnClickListener(_onPendingClickListener);
        btnChangeToPending.setText(context.getResources().getString(R.string.change_to_pending));

        txtCancel = (TextView) findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(_onCancelClickListener);
        //End Pending

        //Start set Inactive for pending user
        btnSendEmail = (RoundButton)findViewById(R.id.btnSendMail);
        btnSendEmail.setOnClickListener(_onSendMailClickListener);
        btnSendEmail.setText("Send Email");

        txtSkip = (TextView)findViewById(R.id.txtSkip);
        txtSkip.setOnClickListener(_onSkipClickListener);
        //End set Inactive for pending user

        txtFirstDes = (TextView)findViewById(R.id.txtFirstDes);
        txtSecondDes = (TextView)findViewById(R.id.txtSecondDes);
    }

    /**
     * Returns this so registration can be chained, e.g. new
     * ChangeAccountStatusDialog(ctx).setSendMailListener(cb).show().
     */
    public ChangeAccountStatusDialog setSendMailListener(Action1<Boolean> callback) {
        sendMailListener = callback;
        return this;
    }

    private View.OnClickListener _onPendingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            Animation slide_left = AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_to_left);
            // Keeps the first panel at the animation's end position; without it the view would
            // snap back when the animation finishes.
            slide_left.setFillAfter(true);

            Animation slide_right = AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_from_right);
            slide_right.setFillAfter(true);
            // Visibility follows the incoming animation: the second panel is shown as it starts
            // and the first is hidden once it ends, so both are visible only during the slide.
            slide_right.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    secondContainerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    firstContainerView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            firstContainerView.startAnimation(slide_left);
            secondContainerView.startAnimation(slide_right);
        }
    };

    private View.OnClickListener _onSendMailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses before the callback runs, so the listener sees the dialog already closed;
            // true means the user chose to send.
            dismiss();
            if (sendMailListener != null) {
                sendMailListener.call(true);
            }
        }
    };

    private View.OnClickListener _onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel closes the first panel without notifying the listener.
            dismiss();
        }
    };

    private View.OnClickListener _onSkipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Skip reports false, so the listener can tell it apart from send.
            dismiss();
            if (sendMailListener != null) {
                sendMailListener.call(false);
            }
        }
    };
}
