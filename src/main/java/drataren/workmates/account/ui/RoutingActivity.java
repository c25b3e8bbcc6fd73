/*
 * Starts from a link URI. On creation it shows a loading indicator, starts a forced logout and
 * parses the URI passed as an extra. Hosts "password" and "account" start a reset-password
 * validation with the userId and token query parameters; any other host goes straight to the
 * introduction screen. The validation result arrives on the signup store's
 * validateUpdatePasswordChanged stream. An error leads to the introduction screen and anything
 * else opens the set-password screen, and hasVerified ensures only the first result is acted on.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.workmates.R;
import drataren.workmates.account.action.ForceLogoutAction;
import drataren.workmates.account.action.ValidateResetPasswordAction;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.account.store.SignupStore;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.kotlin.auth.store.AuthHelper;
import drataren.workmates.kotlin.auth.ui.SetPasswordActivity;
import drataren.workmates.kotlin.share.model.DataParams;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.utilities.StringHelper;

import rx.Observable;

public class RoutingActivity extends ActivityBase {

    /**
     * Key of the intent extra that carries the link; startActivity writes it and
     * onCreateContentView reads it.
     */
    private static String URI = "$URI";
    private Uri _uri;
    private boolean hasVerified;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.routing_activity);
        LoadingIndicator indicator = findViewById(R.id.indicator);
        indicator.showIndicator();
        new ForceLogoutAction().start();
        // getExtras is used without a null check, so this activity depends on being started
        // through startActivity below, which always adds the extra.
        _uri = Uri.parse(getIntent().getExtras().getString(URI));
        String host = _uri.getHost();
        if (StringHelper.equals(host,"password") || StringHelper.equals(host,"account"))
            new ValidateResetPasswordAction(_uri.getQueryParameter("userId"), _uri.getQueryParameter("token")).start();
        else{
            IntroductionActivity.startActivity(this, true);
            finish();
        }
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers(){
        return new SubscriptionInfo[]{
                new SubscriptionInfo<ErrorModel>(){
                    @Override
                    protected Observable<ErrorModel> createDataSource() {
                        return SignupStore.getInstance().validateUpdatePasswordChanged;
                    }

                    @Override
                    protected void onDataChanging(ErrorModel e) {
                        // Once a route has been taken, any later emissions are ignored.
                        if (hasVerified) return;
                        // A non-empty error string means the validation failed. A null model or an
                        // empty error both count as success.
                        if (e != null && !StringHelper.isEmpty(e.error)) {
                            hasVerified = true;
                            IntroductionActivity.startActivity(RoutingActivity.this, true);
                            finish();
                        } else
                            _executeUpdatePassword();
                    }
                }
        };
    }

    private void _executeUpdatePassword() {
        hasVerified = true;
        DataParams dataParams = new DataParams();
        dataParams.setResetPassword(true);
        dataParams.setToken(_uri.getQueryParameter("token"));
        dataParams.setAccountId(_uri.getQueryParameter("userId"));
        // The cloudIdType query parameter is turned into an account type by AuthHelper.
        dataParams.setAccountType(AuthHelper.INSTANCE.getAccountType(_uri.getQueryParameter("cloudIdType")));
        SetPasswordActivity.Companion.startActivity(this,dataParams);
        finish();
    }

    public static void startActivity(Context context, Uri uri){
        Intent intent = new Intent(context, RoutingActivity.class);
        intent.putExtra(URI, uri.toString());
        // With CLEAR_TOP, if this activity is already in the task, the activities above it are
        // closed instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
