/*
 * Gathers independent static helpers for views and dialogs. None of them keeps state, and only the
 * short getFormDirtyDlg overload calls another helper.
 */
package drataren.android.utils.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

public class UIHelper {
    public static int getPossibleWidth(View view) {
        // Falls back from the laid-out width to the measured width, then to the layout params. A
        // value of 0 or 1 counts as unknown, so a view that is not yet laid out still yields a
        // size, though the last step can return MATCH_PARENT or WRAP_CONTENT as negative values.
        int w = view.getWidth();
        if (w <= 1)
            w = view.getMeasuredWidth();

        if (w <= 1)
            w = view.getLayoutParams().width;

        return w;
    }

    public static int getPossibleHeight(View view) {
        // Uses the same fallback chain as getPossibleWidth, applied to height.
        int h = view.getHeight();
        if (h <= 1)
            h = view.getMeasuredHeight();

        if (h <= 1)
            h = view.getLayoutParams().height;

        return h;
    }

    public static float dp2Px(int dp) {
        Resources r = Resources.getSystem();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Scales by the system display's densityDpi over the 160 dpi baseline: 10 dp at 480 dpi
        // gives 10 * 3 = 30 px.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static void showMessage(final Activity activity, final String message) {
        activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
    }

    public static AlertDialog getFormDirtyDlg(Context activity, int themeDlg, String saveTitle, String message,
                                              String cancelText, String leaveText) {

        // Null listeners give the default behavior: cancel dismisses, and leave finishes an
        // Activity.
        return getFormDirtyDlg(activity, themeDlg, null, null, saveTitle, message, cancelText, leaveText);
    }


    public static AlertDialog getFormDirtyDlg(final Context activity, int themeDlg, final DialogInterface.OnClickListener cancelListener, final DialogInterface.OnClickListener okListener,
                                              String saveTitle, String message,
                                              String cancelText, String leaveText) {
        return new AlertDialog.Builder(new ContextThemeWrapper(activity, themeDlg))
                .setTitle(saveTitle)
                .setMessage(message)
                .setNegativeButton(cancelText, (dialog, which) -> {
                    if (cancelListener != null) {
                        cancelListener.onClick(dialog, which);
                    } else
                        dialog.dismiss();
                })
                .setPositiveButton(leaveText, (dialog, which) -> {
                    // Dismisses first, so the dialog is closed before the caller's listener runs
                    // or the activity finishes.
                    dialog.dismiss();
                    // Without an ok listener, leaving finishes the host only if the context is an
                    // Activity; any other context just gets the dismissed dialog.
                    if (okListener != null)
                        okListener.onClick(dialog, which);
                    else if (activity instanceof Activity) {
                        ((Activity) activity).finish();
                    }
                }).create();
    }

    public static void enableClickEffect(View view){
        TypedValue outValue = new TypedValue();
        Context context = view.getContext();
        // With resolveRefs true, resourceId is the drawable behind the attribute, and that
        // drawable replaces any existing background.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        view.setBackgroundResource(outValue.resourceId);
    }

    /**
     * Get uri to any resource type
     * @param context - context
     * @param resId - resource id
     * @return - uri
     */
    public static Uri getUriString(Context context, int resId) {
        return Uri.parse(String.format("android.resource://%s/%s", context.getPackageName(), String.valueOf(resId)));
    }
}
