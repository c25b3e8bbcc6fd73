/*
 * Runs a web sign-in flow in a WebView for the ADP or MERCATOR login type and ends when the page
 * redirects to a known host with a code or error query parameter. The start URL and type arrive as
 * intent extras set by startActivity. Cookies are cleared and JavaScript and DOM storage enabled
 * before the page loads. On a matching redirect the result is handed to ADPApp or MercatorApp and
 * the activity finishes; the page title is shown in the toolbar and the loading indicator hides
 * when a page finishes.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.Serializable;

import drataren.android.framework.helper.LogHelper;
import drataren.workmates.R;
import drataren.workmates.account.action.LoginAction;
import drataren.workmates.account.business.ADPApp;
import drataren.workmates.account.business.MercatorApp;
import drataren.workmates.kotlin.share.helper.ConfigHelper;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.StringHelper;

public class WebLoginActivity extends ProcessActivity {

    /**
     * Intent extra key for the start URL; the login type uses the separate key #loginType.
     */
    private static final String URL = "$url";

    private String _url;
    private TextView _txtUrl;
    private LoginAction.Type _loginType = LoginAction.Type.ADP;
    private WebView _wvAdpLogin;
    private LoadingIndicator _webContainer;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.adp_login_activity);

        _url = getIntent().getStringExtra(URL);
        Serializable loginType = getIntent().getSerializableExtra("#loginType");
        // A missing extra or one of another type leaves the ADP default in place.
        if (loginType instanceof LoginAction.Type) {
            this._loginType = (LoginAction.Type) loginType;
        }
        setSupportActionBar((Toolbar) findViewById(R.id.addressBar));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _txtUrl = (TextView) findViewById(R.id.txtUrl);
        _webContainer = (LoadingIndicator) findViewById(R.id.webContainer);
        _wvAdpLogin = (WebView) findViewById(R.id.wvAdpLogin);

        WebSettings settings = _wvAdpLogin.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);

        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            // Requests removal of all stored WebView cookies; the completion result is ignored.
            cookieManager.removeAllCookies(aBoolean -> {
            });
        }

        _wvAdpLogin.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    Uri uri = request.getUrl();
                    String url = uri.toString();
                    // Either parameter may be null when absent from the redirect.
                    String code = uri.getQueryParameter("code");
                    String error = uri.getQueryParameter("error");

                    boolean isCodeEmpty = StringHelper.isEmpty(code);
                    boolean isErrorEmpty = StringHelper.isEmpty(error);

                    // A redirect back to a known host carrying a code or an error ends the web login
                    if (_checkHostValid(url) && (!isErrorEmpty || !isCodeEmpty)) {
                        // Example: a known-host URL ending in ?code=abc passes code abc and a null
                        // error to ADPApp; returning true stops the WebView from loading it.
                        if (_loginType == LoginAction.Type.ADP) {
                            ADPApp.setADPInfo(code, error);
                            finish();
                            return true;
                        }

                        if (_loginType == LoginAction.Type.MERCATOR) {
                            // MercatorApp gets the whole redirect URL when a code is present,
                            // otherwise null along with the error.
                            MercatorApp.setMercatorInfo(error, isCodeEmpty ? null : url);
                            finish();
                            return true;
                        }
                    }
                } catch (Throwable e) {
                    // Any failure while parsing is logged and the request falls through to default
                    // loading.
                    LogHelper.INSTANCE.error(e);
                }

                return super.shouldOverrideUrlLoading(view, request);
            }

            // Known hosts: the configured server's, or a provider domain itself or one under it.
            private boolean _checkHostValid(String url) {
                // The host is lowercased before comparing; matches must cover the whole host, so a
                // name that merely ends in a listed word without a dot before it, or that has
                // another suffix after .com, fails.
                Uri uri = Uri.parse(url);
                String host = (uri == null || uri.getHost() == null) ? null : uri.getHost().toLowerCase();
                return host != null && (host.equals(Uri.parse(ConfigHelper.INSTANCE.getWebUrl()).getHost())
                        || host.matches("(.+\\.)?(drataren|corehr|workmates|hrcloud|onboard|fortecom)\\.com"));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Hides the loading indicator after each finished page.
                _webContainer.hideIndicator();
            }
        });

        _wvAdpLogin.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // Shows the page title, read from the view, in the toolbar text field.
                _txtUrl.setText(view.getTitle());
            }
        });

        _wvAdpLogin.loadUrl(_url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the activity without delivering any result to ADPApp or
        // MercatorApp.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the intent with both extras that onCreateContentView reads.
     */
    public static void startActivity(Context context, String url, LoginAction.Type type) {
        Intent intent = new Intent(context, WebLoginActivity.class);
        intent.putExtra("#loginType", type);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

}
