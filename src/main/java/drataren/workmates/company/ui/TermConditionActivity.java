/*
 * Shows the terms and conditions during sign-up and routes the user onward. When the signup store
 * publishes its model, the screen picks a token and starts SyncTermConditionAction. The resulting
 * policy arrives on the settings store's obsTermCondition stream and is loaded into the WebView as
 * HTML. Accept opens profile creation and decline returns to the introduction screen, and neither
 * finishes this activity.
 */
package drataren.workmates.company.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.account.model.SignupDataModel;
import drataren.workmates.account.store.SignupStore;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.people.ui.CreateProfileActivity;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.SyncTermConditionAction;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;

import rx.Observable;

public class TermConditionActivity extends ProcessActivity {

    private TextView _txtTitle, _txtDecline;
    private WebView _wvInfo;
    private Button _btnAccept;
    private LoadingIndicator _indLoading;

    /**
     * Opens profile creation with no token or policy id, unlike the privacy-policy flow.
     */
    private View.OnClickListener _acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CreateProfileActivity.startActivity(TermConditionActivity.this);
        }
    };

    private View.OnClickListener _declineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Decline navigates to the introduction screen but leaves this activity on the back
            // stack.
            IntroductionActivity.startActivity(TermConditionActivity.this);
        }
    };

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.policy_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtDecline = (TextView) findViewById(R.id.txtDecline);
        _wvInfo = (WebView) findViewById(R.id.wvInfo);
        _btnAccept = (Button) findViewById(R.id.btnAccept);
        _indLoading = (LoadingIndicator) findViewById(R.id.loadIndicator);

        _txtTitle.setText(R.string.term_condition_title);

        _btnAccept.setOnClickListener(_acceptClickListener);
        _txtDecline.setOnClickListener(_declineClickListener);
    }

    /**
     * The first subscription triggers the load and the second renders its result, so the indicator
     * stays until a terms policy arrives.
     */
    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{new SubscriptionInfo<SignupDataModel>() {
            @Override
            protected Observable<SignupDataModel> createDataSource() {
                return SignupStore.getInstance().modelChanged;
            }

            @Override
            protected void onDataChanging(SignupDataModel signupDataModel) {
                if (signupDataModel != null) {
                    // The API sign-up token wins, and the third-party token is used only when it
                    // is empty; for example, an empty API token with a third-party token set gives
                    // the third-party one.
                    String token = StringHelper.isEmpty(signupDataModel.apiSignupToken) ? signupDataModel.thirdPartyToken : signupDataModel.apiSignupToken;
                    // Each emission of the signup model starts a new sync, so repeated changes
                    // reload the terms.
                    new SyncTermConditionAction(token).start();
                }
            }
        }, new SubscriptionInfo<PolicyModel>() {
            @Override
            protected Observable<PolicyModel> createDataSource() {
                return SettingStore.instance.obsTermCondition;
            }

            @Override
            protected void onDataChanging(PolicyModel principalModel) {
                // Null policies are ignored, which leaves the loading indicator visible.
                if (principalModel != null) {
                    _indLoading.hideIndicator();
                    // Unlike the privacy screen, there is no about:blank step; the template is
                    // loaded directly.
                    WebRequestHelper.loadDataToWebView(_wvInfo, UIHelper.getPolicyTemplate(TermConditionActivity.this, principalModel));
                }
            }
        }};
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, TermConditionActivity.class);
        context.startActivity(intent);
    }
}
