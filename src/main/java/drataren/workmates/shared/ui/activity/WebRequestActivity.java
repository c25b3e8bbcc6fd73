/*
 * Shows a web page in a WebView, taking its URL, a cookie string and a close flag from intent
 * extras that startActivity or putIntentExtra write. At creation it clears every stored cookie,
 * and only after that finishes does it seed the given cookies for the URL and load it.
 * TaskWebViewClient keeps network links in this WebView and hands other schemes to an external
 * handler. When the flag is set, it closes the activity once a page ends on one of the known
 * "done" routes. File uploads run in two steps: TaskWebChromeClient stores the page's callback in
 * _filePathCallback, and the result handler registered in attachedLifeCycle answers it. Subclasses
 * can add their own setup to the WebView through attachWebListener.
 */
package drataren.workmates.shared.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.business.PermissionHelper;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class WebRequestActivity extends ProcessActivity {
    /**
     * The three extra keys are written by putIntentExtra and read back in onCreateContentView, so
     * both sides must use these exact constants.
     */
    protected static final String URL_PARAM = "$url";
    protected static final String COOKIE_PARAM = "$cookie";
    protected static final String CLOSE_ON_CHANGE = "$closeOnChange";

    private LoadingIndicator _webContainer;
    private WebView _wvRequest;
    private TextView _txtUrl;
    /**
     * Links the chooser launched from onShowFileChooser to the result handler in
     * attachedLifeCycle. Results with any other code are ignored there.
     */
    private final int INPUT_FILE_REQUEST_CODE = 990;
    /**
     * Set only when a file chooser opens, and set back to null once it has been answered. Null
     * means no upload is waiting.
     */
    private ValueCallback<Uri[]> _filePathCallback;

    private String _url;
    private String _cookie;
    /**
     * Defaults to false when the intent has no such extra. When it is false, onPageFinished never
     * closes the activity.
     */
    private boolean _closeOnChange;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.web_request_activity);
        setSupportActionBar((Toolbar)findViewById(R.id.addressBar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        _url = getIntent().getStringExtra(URL_PARAM);
        _cookie = getIntent().getStringExtra(COOKIE_PARAM);
        _closeOnChange = getIntent().getBooleanExtra(CLOSE_ON_CHANGE, false);

        _webContainer = findViewById(R.id.webContainer);
        _wvRequest = findViewById(R.id.wvRequest);
        _txtUrl = findViewById(R.id.txtUrl);

        WebSettings settings = _wvRequest.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // With multiple windows enabled, links that open a new window (target=_blank or
        // window.open) reach TaskWebChromeClient.onCreateWindow instead of loading in place.
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);

        _wvRequest.setWebChromeClient(new TaskWebChromeClient());
        _wvRequest.setWebViewClient(new TaskWebViewClient());

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // removeAllCookies runs asynchronously. Seeding and loading inside its callback makes sure
        // the removal cannot wipe the freshly set cookies, and that the page never loads with the
        // previous session.
        cookieManager.removeAllCookies((succeeded) -> {
            addCookieToUrl(_url);
            _wvRequest.loadUrl(_url);
        });

        _txtUrl.setOnClickListener((view) -> {});
        _wvRequest.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            UIHelper.downloadFromWeb(this, url, userAgent, contentDisposition, mimetype, contentLength);
        });

        attachWebListener(_wvRequest);
        // The indicator stays visible until TaskWebViewClient.onPageFinished hides it.
        _webContainer.showIndicator();

        // Asks for storage write access, which the download listener above relies on to save
        // files. The request code is 900.
        PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Write a download file to external storage", 900);
    }

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        // A cancel or an empty data string is answered with null. The callback is cleared in every
        // case, so a later result never reaches a stale chooser.
        lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
            if(requestCode == INPUT_FILE_REQUEST_CODE && _filePathCallback != null){

                Uri[] results = null;
                if(resultCode == Activity.RESULT_OK && data != null) {
                    String filePath = data.getDataString();
                    if(!StringHelper.isEmpty(filePath))
                        results = new Uri[]{Uri.parse(filePath)};
                }

                _filePathCallback.onReceiveValue(results);
                _filePathCallback = null;
            }

        });
    }

    /**
     * Hook for subclasses, called once from onCreateContentView after both clients and the
     * download listener are installed. The default does nothing.
     */
    protected void attachWebListener(WebView wvRequest){}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is the up arrow enabled in onCreateContentView, and it simply closes
        // this screen.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds each ';'-separated part of _cookie as its own cookie for the given URL. For example,
     * "a=1; b=2" sets "a=1" and " b=2". Nothing happens when either the URL or the cookie extra is
     * null.
     */
    private void addCookieToUrl(String domain) {
        if (domain == null)
            return;
        String cookieInfo = _cookie;
        if (cookieInfo == null)
            return;

        CookieManager cookieManager = CookieManager.getInstance();
        String[] cookies = cookieInfo.split(";");
        if (cookies != null && cookieManager != null)
            for (String c : cookies)
                cookieManager.setCookie(domain, c);
    }

    /**
     * Handles navigation inside the page, and closing the activity when a page finishes.
     */
    private class TaskWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request){
            String url = request.getUrl().toString();
            // Reaching the login route clears all cookies without waiting for the removal to
            // finish (null callback), so the login page starts without the seeded session.
            if(StringHelper.containsIgnoreCase(url, "Start/#/Authentication/Login")){
                CookieManager.getInstance().removeAllCookies(null);
            }
            // URLUtil.isNetworkUrl accepts http and https. Those links load here, and any other
            // scheme goes to ShareHelper.openInChrome. The method returns true in both cases, so
            // the WebView never runs its own default handling.
            if(URLUtil.isNetworkUrl(url)) {
                view.loadUrl(url);
            }else{
                ShareHelper.INSTANCE.openInChrome(WebRequestActivity.this, url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs on every page finish, including later navigations, so the indicator is hidden
            // each time.
            _webContainer.hideIndicator();

            if(_closeOnChange && _isCloseWeb(url)){
                finish();
            }
        }

        /**
         * A URL matches when it ends with one of the five route fragments, or contains
         * "#/MyPortal/onboard/" anywhere, ignoring case. For example, ".../#/Dashboard" matches,
         * but ".../#/Dashboard?x=1" does not.
         */
        private Boolean _isCloseWeb(String url){
            return StringHelper.isEndWith(url, "#/Dashboard") ||
                    StringHelper.isEndWith(url, "#/Workmates") ||
                    StringHelper.isEndWith(url, "#/MandatoryTasks") ||
                    StringHelper.isEndWith(url, "#/CloseForMobileApp") ||
                    StringHelper.isEndWith(url, "#/Workmates/HomePage") ||
                    StringHelper.containsIgnoreCase(url, "#/MyPortal/onboard/");
        }
    }
    private class TaskWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView wvUploadFile, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The lambda stores filePathCallback in _filePathCallback. The chosen file then
            // arrives through INPUT_FILE_REQUEST_CODE in the attachedLifeCycle handler. The
            // helper's return value goes straight back to the WebView.
            return drataren.workmates.shared.business.ShareHelper.openFileChooserOnWeb(WebRequestActivity.this, () -> _filePathCallback = filePathCallback, INPUT_FILE_REQUEST_CODE, fileChooserParams);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The toolbar text shows the page title, not its URL.
            _txtUrl.setText(view.getTitle());
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The URL comes from the hit-test result of the element last touched. If processURL
            // throws, the URL is opened externally, but only when one was read. Returning false
            // tells the WebView that no new window was created, so resultMsg is never used.
            String url = null;
            try {
                WebView.HitTestResult result = view.getHitTestResult();
                url = result.getExtra();
                ShareHelper.INSTANCE.processURL(WebRequestActivity.this, url);
            }catch (Throwable e){
                if(url != null) {
                    ShareHelper.INSTANCE.openInChrome(WebRequestActivity.this, url);
                }
            }
            return false;
        }
    }

    /**
     * Writes the three extras that onCreateContentView reads. Callers that build their own Intent,
     * such as one aimed at a subclass, can use this instead of startActivity.
     */
    public static void putIntentExtra(Intent intent, String url, String cookie, boolean closeOnChange){
        intent.putExtra(CLOSE_ON_CHANGE, closeOnChange);
        intent.putExtra(COOKIE_PARAM, cookie);
        intent.putExtra(URL_PARAM, url);
    }
    public static void startActivity(Context context, String url, String cookie, boolean closeOnChange){
        Intent intent = new Intent(context, WebRequestActivity.class);
        putIntentExtra(intent, url, cookie, closeOnChange);
        context.startActivity(intent);
    }
}
