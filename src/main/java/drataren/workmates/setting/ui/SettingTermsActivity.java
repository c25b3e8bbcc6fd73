/*
 * Screen that shows the terms and conditions using the same blank-page-then-render flow as the
 * privacy screen. A DataView starts SyncTermConditionAction and listens to
 * SettingStore.obsTermCondition. Each emission stores the model, hides the indicator and loads
 * about:blank, and when that load finishes loadData renders the template. Links in the rendered
 * terms are sent to ShareHelper instead of opening inside the WebView.
 */
package drataren.workmates.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.SyncTermConditionAction;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;

import rx.Observable;

public class SettingTermsActivity extends SettingsObserverActivity {
    private WebView _wvTerm;
    private PolicyModel _currentModel;
    private LoadingIndicator _indLoading;
    private boolean _isSync;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.settting_terms_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.term_condition_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _indLoading = findViewById(R.id.indLoading);

        _wvTerm = findViewById(R.id.wvTerm);

        // This client intercepts link navigation and triggers rendering, both on the same WebView.
        _wvTerm.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The URL is handed to ShareHelper.openInChrome, and returning true cancels
                // navigation inside the WebView.
                ShareHelper.INSTANCE.openInChrome(SettingTermsActivity.this, request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the about:blank finish triggers rendering, so the reset requested in
                // onDataChanging drives each refresh and the rendered page does not re-trigger it.
                if (StringHelper.equals(url, "about:blank"))
                    loadData();
            }

        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<PolicyModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncTermConditionAction(null);
                    }

                    @Override
                    protected Observable<PolicyModel> createDataSource() {
                        return SettingStore.instance.obsTermCondition;
                    }

                    @Override
                    protected void onDataChanging(PolicyModel data) {
                        // The model must be stored before the blank load starts, because loadData
                        // reads it when that load finishes.
                        _currentModel = data;

                        _indLoading.hideIndicator();
                        _wvTerm.loadUrl("about:blank");
                    }
                }
        };
    }

    /**
     * Builds the page from _currentModel with the same policy template used for the privacy
     * screens.
     */
    protected void loadData() {
        WebRequestHelper.loadDataToWebView(_wvTerm, UIHelper.getPolicyTemplate(this, _currentModel));
    }

    /**
     * The up arrow finishes the activity; other items fall through to the base handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Launches this screen with an explicit intent from the given Context.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SettingTermsActivity.class);
        context.startActivity(intent);
    }
}
