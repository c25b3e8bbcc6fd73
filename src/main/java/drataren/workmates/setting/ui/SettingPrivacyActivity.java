/*
 * Screen that shows the current privacy policy read-only. Its DataView asks for a privacy sync,
 * and whenever SettingStore.obsPrivacy emits it keeps the model, hides the loading indicator and
 * loads about:blank. The WebView client reacts to that blank page finishing by rendering the model
 * through loadData. The toolbar's up arrow finishes the activity.
 */
package drataren.workmates.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.setting.models.PolicyModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.SyncPrivacyPolicyAction;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.shared.utilities.WebRequestHelper;

import rx.Observable;

public class SettingPrivacyActivity extends SettingsObserverActivity {
    private WebView _wvPrivacy;
    private LoadingIndicator _indLoading;
    private PolicyModel _currentModel;
    private boolean _isSync;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.setting_privacy_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.privacy_policy_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _wvPrivacy = findViewById(R.id.wvPrivacy);
        _indLoading = findViewById(R.id.indLoading);

        // Only onPageFinished is overridden here, so links tapped in the page load inside this
        // WebView rather than opening externally.
        _wvPrivacy.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the blank reset triggers rendering, so each store emission produces exactly
                // one render of the latest model.
                if (StringHelper.equals(url, "about:blank"))
                    loadData();
            }
        });
        // The WebView background is set to the app's sub colour instead of the WebView default.
        _wvPrivacy.setBackgroundColor(getResources().getColor(R.color.background_sub_color));
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<PolicyModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        return new SyncPrivacyPolicyAction();
                    }

                    @Override
                    protected Observable<PolicyModel> createDataSource() {
                        return SettingStore.instance.obsPrivacy;
                    }

                    @Override
                    protected void onDataChanging(PolicyModel data) {
                        // The model is stored before the blank load, since the page-finished
                        // callback reads it to build the HTML.
                        _currentModel = data;

                        _indLoading.hideIndicator();
                        _wvPrivacy.loadUrl("about:blank");
                    }
                }
        };
    }

    /**
     * Runs from onPageFinished after the blank load, turning _currentModel into HTML with the
     * shared policy template.
     */
    protected void loadData() {
        WebRequestHelper.loadDataToWebView(_wvPrivacy, UIHelper.getPolicyTemplate(this, this._currentModel));
    }

    /**
     * The home (up) item closes this screen; every other item is passed to the base class.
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
        Intent intent = new Intent(context, SettingPrivacyActivity.class);
        context.startActivity(intent);
    }
}
