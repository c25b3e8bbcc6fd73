/*
 * Base for full-screen, non-cancelable dialogs that render a PolicyModel in a WebView and let the
 * user accept or decline it. Whoever supplies the data sets currentModel and allowHandleAction,
 * then calls loadBlankUrl. The about:blank load finishing triggers loadData, which renders the
 * template from currentModel. Accepting, or declining after a ConfirmActionDialog, shows a
 * progress indicator and delegates to the subclass's handleAccept or handleReject. In test mode
 * both paths instead wait two seconds and close the dialog.
 */
package drataren.workmates.setting.ui;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import drataren.android.common.ui.dialog.DialogBase;
import drataren.android.framework.function.IAction0;
import drataren.android.framework.helper.ThreadHelper;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.RoundButton;
import drataren.workmates.shared.ui.dialog.ConfirmActionDialog;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;

import rx.functions.Action0;

public abstract class PolicyDialog extends DialogBase {
    protected TextView txtTitle;
    protected WebView wvInfo;
    protected LoadingIndicator indLoading;
    protected RoundButton btnMain;
    protected TextView txtDecline;
    /**
     * When false, confirming a decline only dismisses the dialog and never calls handleReject.
     */
    protected boolean mustHandleAction;
    protected boolean isSync;
    /**
     * Stays false until policy data arrives; while false, the accept tap and the reject path do
     * nothing.
     */
    protected boolean allowHandleAction;
    protected PolicyModel currentModel;
    protected boolean isTest = false;

    public PolicyDialog(Context context, boolean mustHandleAction) {
        super(context, R.layout.policy_dialog);
        this.setCancelable(false);

        this.mustHandleAction = mustHandleAction;
        IntroductionActivity.hasLogin = false;

        wvInfo = (WebView) findViewById(R.id.wvInfo);

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDecline = (TextView) findViewById(R.id.txtDecline);
        btnMain = (RoundButton) findViewById(R.id.btnMain);
        indLoading = (LoadingIndicator) findViewById(R.id.loadIndicator);

        this.txtTitle.setText(getTitle());

        btnMain.setText(context.getString(R.string.Accept));
        btnMain.setOnClickListener(_acceptClickListener);

        txtDecline.setOnClickListener(_declineClickListener);

        this.wvInfo.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Links tapped inside the policy page are handed to ShareHelper.openInChrome;
                // returning true stops the WebView from navigating itself.
                ShareHelper.INSTANCE.openInChrome(context, request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Rendering is keyed to the about:blank load requested by loadBlankUrl, so every
                // reset rebuilds the page from currentModel, and other finished URLs are ignored.
                if (StringHelper.equals(url, "about:blank"))
                    loadData();
            }
        });

        wvInfo.setBackgroundColor(context.getResources().getColor(R.color.background_sub_color));
    }

    /**
     * Runs only after the blank page finishes, so currentModel must already hold the data before
     * loadBlankUrl is called.
     */
    protected void loadData() {
        WebRequestHelper.loadDataToWebView(this.wvInfo, UIHelper.getPolicyTemplate(this.getContext(), this.currentModel));
    }

    /**
     * Loading a blank page starts the reset-then-render cycle instead of rendering directly.
     */
    protected void loadBlankUrl() {
        this.wvInfo.loadUrl("about:blank");
    }

    protected abstract void handleAccept();

    protected abstract void handleReject();

    protected abstract String getTitle();

    protected abstract String getDeclineTitle();

    protected abstract Spanned getDeclineMessage();

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    private View.OnClickListener _acceptClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Test mode bypasses the data and offline checks entirely.
            if (isTest) {
                _processTest(true);
                return;
            }

            // Taps are ignored until data has loaded and while the offline state is shown. The
            // progress shown here is left for the subclass to hide when its action's result comes
            // back.
            if (allowHandleAction && !UIHelper.isShowOffline()) {
                UIHelper.showProgress(getContext(), "", "");
                handleAccept();
            }
        }
    };

    private View.OnClickListener _declineClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Declining is blocked while offline, before any confirmation is shown.
            if (UIHelper.isShowOffline()) {
                return;
            }

            ConfirmActionDialog dlg = new ConfirmActionDialog(getContext());
            dlg.setTitle(getDeclineTitle());
            dlg.setDescription(getDeclineMessage());
            dlg.setAcceptClickListener(new Action0() {
                @Override
                public void call() {
                    if (isTest) {
                        _processTest(false);
                        return;
                    }

                    // An optional dialog just closes on confirmation, with no progress and no
                    // reject action.
                    if (!mustHandleAction) {
                        dismiss();
                        return;
                    }

                    // The offline state is checked again because it can change while the
                    // confirmation dialog is open.
                    if (allowHandleAction && !UIHelper.isShowOffline()) {
                        UIHelper.showProgress(getContext(), "", "");
                        handleReject();
                    }
                }
            });
            dlg.show();
        }
    };

    //region Test
    public void setTest(boolean test) {
        isTest = test;
    }

    /**
     * When set, this runs instead of the logout after a simulated decline.
     */
    protected IAction0 _declineTestAction;

    public void setDeclineTestAction(IAction0 action) {
        _declineTestAction = action;
    }

    /**
     * Simulates a round trip: it shows progress, sleeps 2000 ms on a background thread, then on
     * the main thread hides progress and dismisses. A simulated decline then calls
     * _declineTestAction if set, or AuthenticationStore.processLogOut otherwise; a simulated
     * accept does nothing more.
     */
    private void _processTest(boolean isAccepted) {
        UIHelper.showProgress(getContext(), "", "");
        ThreadHelper.INSTANCE.runBackground(() -> {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Running this in finally restores the UI even if the sleep is interrupted.
                ThreadHelper.INSTANCE.runMain(() -> {
                    UIHelper.hideProgress();
                    dismiss();
                    if (!isAccepted) {
                        if (_declineTestAction != null)
                            _declineTestAction.call();
                        else
                            AuthenticationStore.processLogOut();
                    }
                });
            }
        });
    }
    //endregion
}
