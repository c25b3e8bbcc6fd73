/*
 * Shows the current privacy policy in a WebView and lets the user accept or decline it, in one of
 * two modes chosen by the optional sign-up token in the launching Intent. Without a token,
 * accepting starts AcceptPolicyAction and closes the screen. With a token, the screen first
 * fetches the invitation, then on accept PUTs a SignUpModel built from the invitation and the
 * shown policy, and opens profile creation once the store publishes a setup token. Store
 * subscriptions fill _currentModel and _inviteModel, both of which the accept handler needs before
 * it can submit.
 */
package drataren.workmates.company.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.company.action.GetAcceptInviteAction;
import drataren.workmates.company.action.PutSignUpInviteAction;
import drataren.workmates.company.models.AcceptInviteModel;
import drataren.workmates.company.models.SetupTokenModel;
import drataren.workmates.company.models.SignUpModel;
import drataren.workmates.kotlin.share.helper.LocalizeHelper;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.people.ui.CreateProfileActivity;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.AcceptPolicyAction;
import drataren.workmates.setting.store.actions.SyncPrivacyPolicyAction;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.dialog.ConfirmActionDialog;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;

import rx.Observable;

public class PrivacyPolicyActivity extends ProcessActivity {

    /**
     * Set to true only on an accept without a sign-up token; nothing in this class resets it.
     */
    public static boolean isAcceptPolicy;
    private AcceptInviteModel _inviteModel;

    private TextView _txtTitle, _txtDecline;
    private WebView _wvInfo;
    private Button _btnAccept;
    private LoadingIndicator _indLoading;
    /**
     * Latest policy from the store; its id is sent with the sign-up and passed on to profile
     * creation.
     */
    private PolicyModel _currentModel;
    private String _signUpToken;

    private View.OnClickListener _acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No token means a plain policy acceptance outside the invitation flow.
            if (StringHelper.isEmpty(_signUpToken)) {
                isAcceptPolicy = true;
                new AcceptPolicyAction(true, false).start();
                finish();
            } else if (_inviteModel != null && _currentModel != null) {
                SignUpModel signUpModel = new SignUpModel();
                signUpModel.isPrivacyPolicyAccepted = true;
                signUpModel.email = _inviteModel.invitedEmail;
                signUpModel.signupFlow = _inviteModel.signupFlow;
                signUpModel.privacyPolicyId = _currentModel.id;

                // The PUT uses the invitation token returned by the server, not the raw Intent
                // extra.
                new PutSignUpInviteAction(signUpModel, _inviteModel.invitationToken).start();

                // Progress stays up until the setup-token subscriber sees a non-null token and
                // hides it.
                UIHelper.showWorkingProgress(PrivacyPolicyActivity.this);
            }
        }
    };

    private View.OnClickListener _declineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ConfirmActionDialog confirmActionDialog = new ConfirmActionDialog(PrivacyPolicyActivity.this);
            confirmActionDialog.setTitle(getResources().getString(R.string.decline_privacy_policy_title));

            // The policy title fills the placeholder in the decline message.
            String msgDecline = LocalizeHelper.INSTANCE.strFormat(getString(R.string.decline_privacy_policy_message), getString(R.string.privacy_policy_title));
            confirmActionDialog.setDescription(LocalizeHelper.INSTANCE.strFormat(msgDecline));

            // Confirming closes the screen; in the no-token mode it also starts the same
            // AcceptPolicyAction(true, false) as the accept button.
            confirmActionDialog.setAcceptClickListener(() -> {
                finish();
                if (StringHelper.isEmpty(_signUpToken)) {
                    new AcceptPolicyAction(true, false).start();
                }
            });

            confirmActionDialog.show();
        }
    };

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {

        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.policy_activity);

        // The key must match the one written in startActivity; a missing extra yields null.
        _signUpToken = getIntent().getStringExtra("$signUpToken");
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtDecline = (TextView) findViewById(R.id.txtDecline);
        _wvInfo = (WebView) findViewById(R.id.wvInfo);
        _btnAccept = (Button) findViewById(R.id.btnAccept);
        _indLoading = (LoadingIndicator) findViewById(R.id.loadIndicator);

        _txtTitle.setText(R.string.privacy_policy_title);

        _btnAccept.setOnClickListener(_acceptClickListener);
        _txtDecline.setOnClickListener(_declineClickListener);

        // Policy HTML is rendered in two steps: onDataChanging loads about:blank, and when that
        // page finishes this callback loads the template built from _currentModel.
        _wvInfo.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (StringHelper.equals(url, "about:blank")) {
                    WebRequestHelper.loadDataToWebView(_wvInfo, UIHelper.getPolicyTemplate(PrivacyPolicyActivity.this, _currentModel));
                }
            }

            // Returning true keeps every link out of the WebView; the URL is handed to
            // ShareHelper.openInChrome instead.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                ShareHelper.INSTANCE.openInChrome(PrivacyPolicyActivity.this, request.getUrl().toString());
                return true;
            }
        });

        // The invitation is fetched only in token mode, so the plain mode never fills
        // _inviteModel.
        if (!StringHelper.isEmpty(_signUpToken)) {
            new GetAcceptInviteAction(_signUpToken).start();
        }
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{new DataView<PolicyModel>() {
            @Override
            protected ActionBase onSyncData() {
                // The second argument is true exactly when a sign-up token was given.
                return new SyncPrivacyPolicyAction(false, !StringHelper.isEmpty(_signUpToken));
            }

            @Override
            protected Observable<PolicyModel> createDataSource() {
                return SettingStore.instance.obsPrivacy;
            }

            @Override
            protected void onDataChanging(PolicyModel policyModel) {
                _currentModel = policyModel;

                _indLoading.hideIndicator();
                // Resetting to about:blank triggers onPageFinished above, which renders the new
                // policy, so each emission redraws the page.
                _wvInfo.loadUrl("about:blank");
            }
        }, new SubscriptionInfo<AcceptInviteModel>() {
            @Override
            protected Observable<AcceptInviteModel> createDataSource() {
                return SettingStore.instance.obsAcceptInvite;
            }

            @Override
            protected void onDataChanging(AcceptInviteModel acceptInviteModel) {
                // Kept only for the accept handler, which reads email, flow and token from it.
                _inviteModel = acceptInviteModel;
            }
        }, new SubscriptionInfo<SetupTokenModel>() {
            @Override
            protected Observable<SetupTokenModel> createDataSource() {
                return SettingStore.instance.obsSetupToken;
            }

            @Override
            protected void onDataChanging(SetupTokenModel setupTokenModel) {
                // Navigation waits for both a setup token and a loaded policy, since the policy id
                // goes to CreateProfileActivity; otherwise the progress indicator stays shown.
                if (setupTokenModel.setupToken != null && _currentModel != null) {
                    UIHelper.hideProgress();
                    CreateProfileActivity.startActivity(PrivacyPolicyActivity.this, setupTokenModel.setupToken, _currentModel.id);
                    // Finishing removes this screen, so going back does not return to the accepted
                    // policy.
                    finish();
                }
            }
        }};
    }

    /**
     * Plain mode: passes a null token.
     */
    public static void startActivity(Activity activity) {
        startActivity(activity, null);
    }

    public static void startActivity(Activity activity, String signUpToken) {
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
        intent.putExtra("$signUpToken", signUpToken);
        activity.startActivity(intent);
    }
}
