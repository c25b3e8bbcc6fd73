/*
 * Static helpers that show one Snackbar at a time, styled by message type. Every public overload
 * ends in _show, most of them through the current activity when it is an ActivityBase that is not
 * finishing, using its popup view and bottom margin. _show replaces any Snackbar still on screen,
 * shows the message with white text for 5000 ms, adds an action that defaults to Dismiss, and
 * colors the background by type. An open policy dialog takes over as the parent. Any failure while
 * building or showing the Snackbar is logged rather than thrown.
 */
package drataren.workmates.shared.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.framework.function.IAction0;
import drataren.android.framework.helper.LogHelper;
import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class SnackBarMessage {

    /**
     * Unknown leaves the Snackbar's default background, because the switch in _show has no case
     * for it.
     */
    public enum MessageType {
        Error,
        Notification,
        Warning,
        Unknown
    }

    /**
     * Nothing is shown when no Resources can be obtained.
     */
    public static void showGenericError() {
        Resources resources = UIHelper.getResources();
        if (resources != null) {
            showError(resources.getString(R.string.generic_error_msg));
        }
    }

    public static void showNotification(CharSequence message) {
        show(message, MessageType.Notification);
    }

    /**
     * The only overload that supplies a custom action label and callback; the others pass null and
     * get the Dismiss action.
     */
    public static void showNotification(CharSequence message, CharSequence commandText, IAction0 commandAction) {
        Activity activity = ApplicationState.getCurrentActivity();

        ActivityBase activityBase = null;
        if (activity instanceof ActivityBase) {
            activityBase = (ActivityBase)activity;
        }

        // A non-ActivityBase or finishing activity shows nothing.
        if (activityBase != null && !activityBase.isFinishing()) {
            _show(activityBase.getPopupView(), activityBase.getBottomMargin(), message, MessageType.Notification, commandText, commandAction);
        }
    }

    public static void show(CharSequence message, MessageType messageType) {
        show(message, messageType, null);
    }

    /**
     * Skips the activity lookup and uses a bottom margin of 0.
     */
    public static void show(View parentView, CharSequence message, MessageType messageType) {
        _show(parentView, 0, message, messageType, null, null);
    }

    public static void showError(CharSequence message) {
        show(message, MessageType.Error);
    }
    public static void showWarning(CharSequence message) {
        show(message, MessageType.Warning);
    }

    public static void show(Activity activity, CharSequence message, MessageType messageType) {
        show(activity, message, messageType, null);
    }

    public static void show(CharSequence message, MessageType messageType, Delegate<Object> successListener) {
        show(ApplicationState.getCurrentActivity(), message, messageType, successListener);
    }

    /**
     * Every activity-based overload, including those taking no activity, which use
     * ApplicationState's current activity, ends here.
     */
    public static void show(Activity activity, CharSequence message, MessageType messageType, Delegate<Object> successListener) {
        ActivityBase activityBase = null;
        if (activity instanceof ActivityBase) {
            activityBase = (ActivityBase) activity;
        }

        if (activityBase != null && !activityBase.isFinishing()) {
            _show(activityBase.getPopupView(), activityBase.getBottomMargin(), message, messageType, null, null);
        }
    }

    /**
     * Shared by all calls; the click handlers read this field when they are clicked, not when they
     * are created.
     */
    private static Snackbar _snackBar;
    private static void _show(View parentView, int bottomMargin, CharSequence message, MessageType messageType, CharSequence commandText, IAction0 commandAction) {
        // A null parent or empty message returns at once and leaves any Snackbar already on screen
        // in place.
        if (parentView == null || StringHelper.isEmpty(message)) {
            return;
        }

        try {
            // An open policy dialog becomes the parent with a zero margin, so the message appears
            // on that dialog.
            View newPolicyDialog = UIHelper.getPolicyDialogView();
            if (newPolicyDialog != null) {
                parentView = newPolicyDialog;
                bottomMargin = 0;
            }

            // The previous Snackbar is dismissed and NetworkMessageHelper reset before the new one
            // is made, keeping at most one on screen.
            if (_snackBar != null && _snackBar.isShown()) {
                NetworkMessageHelper.reset();
                _snackBar.dismiss();
            }

            // Snackbar.make takes a custom duration in milliseconds, so the message stays for five
            // seconds unless dismissed.
            _snackBar = Snackbar.make(parentView, message, 5000);
            _snackBar.setActionTextColor(Color.WHITE);

            if (commandText == null) {
                commandText = parentView.getContext().getString(R.string.Dismiss);
            }
            // The action resets NetworkMessageHelper, runs the caller's command if there is one,
            // then dismisses.
            _snackBar.setAction(commandText, v -> {
                if (_snackBar != null) {
                    NetworkMessageHelper.reset();

                    if (commandAction != null) {
                        commandAction.call();
                    }

                    _snackBar.dismiss();
                }
            });

            View view = _snackBar.getView();
            if(view == null){
                return;
            }

            // The margin is applied only when the layout params support margins; zero padding
            // removes the Snackbar's default inset.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof  ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = bottomMargin;
            }
            view.setPadding(0, 0, 0, 0);

            TextView txtMessage = view.findViewById(com.google.android.material.R.id.snackbar_text);
            // Tapping the message text dismisses it the same way, without running any command.
            txtMessage.setOnClickListener(v -> {
                if (_snackBar != null) {
                    NetworkMessageHelper.reset();
                    _snackBar.dismiss();
                }
            });
            txtMessage.setTextColor(Color.WHITE);
            // Longer messages are cut off after three lines.
            txtMessage.setMaxLines(3);

            Resources resources = parentView.getResources();
            switch (messageType) {
                case Error:
                    view.setBackgroundColor(resources.getColor(R.color.errorBackground));
                    break;
                case Notification:
                    view.setBackgroundColor(resources.getColor(R.color.notifyBackground));
                    break;
                case Warning:
                    view.setBackgroundColor(resources.getColor(R.color.warningBackground));
                    break;
                default:
                    break;
            }

            _snackBar.show();
        } catch (Throwable e) {
            LogHelper.INSTANCE.error(e);
        }
    }
}
