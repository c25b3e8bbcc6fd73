/*
 * Shows a task-completion web page in a WebView, but loads it only after the task store publishes
 * a cookie result for the same URL that the launching intent carried. startActivity puts the URL
 * in the intent. onCreateContentView configures the WebView and its two clients and clears
 * existing cookies. The cookie subscription then sets each cookie and loads the page with an
 * auth-token header. The inner clients share the activity's fields: a popup WebView for windows
 * opened by script, the file-chooser callback answered in the activity-result hook, and the title
 * label.
 */
package drataren.workmates.task.taskDetail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.business.PermissionHelper;
import drataren.workmates.shared.business.ShareHelper;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.taskDetail.models.TaskCookieResult;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;

public class CompleteTaskOnWebActivity extends ProcessActivity
{
    /**
     * Request code that links the chooser opened from onShowFileChooser to the result handled in
     * attachedLifeCycle; both sides must use the same value.
     */
    private final int INPUT_FILE_REQUEST_CODE = 990;
    /**
     * Intent extra key for the page URL; startActivity writes it and onCreateContentView reads it
     * back.
     */
    private static final String URL = "$url";

    /**
     * Host of the decoded start URL, or null when no URL was passed; TaskWebViewClient compares
     * every navigation's host against it.
     */
    private String _host;
    private String _url;

    /**
     * Pending callback from the WebView's file chooser, held while a chooser is open and cleared
     * once a result is delivered.
     */
    private ValueCallback<Uri[]> _filePathCallback;
    private TextView _txtUrl;
    private WebView _wvCompleteTask;
    /**
     * Extra window created for page script by onCreateWindow; null while no popup is shown.
     */
    private WebView _wvPopup;
    private LoadingIndicator _webContainer;


    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle)
    {
        super.attachedLifeCycle(lifeCycle);

        // Registers the handler that passes the file picked in the chooser back to the page.
        lifeCycle.addOnActivityResult((requestCode, resultCode, data) ->
        {
            // Only results with the chooser's request code are handled, and only while a callback
            // is waiting.
            if (requestCode == INPUT_FILE_REQUEST_CODE && _filePathCallback != null)
            {
                // A cancelled chooser, missing data or an empty data string leaves this null,
                // which tells the WebView that nothing was selected.
                Uri[] uris = null;
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    String dataString = data.getDataString();
                    if (!StringHelper.isEmpty(dataString))
                    {
                        uris = new Uri[]
                                {
                                        Uri.parse(dataString)
                                };
                    }
                }

                // The callback is answered once and then dropped, so a later result with the same
                // code is ignored until a new chooser stores a fresh callback.
                _filePathCallback.onReceiveValue(uris);
                _filePathCallback = null;
            }
        });
    }


    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        setContentView(R.layout.complete_task_on_web_activity);

        Toolbar toolbar = findViewById(R.id.addressBar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title stays empty because onReceivedTitle shows the page title in _txtUrl.
        getSupportActionBar().setTitle("");

        _url = getIntent().getStringExtra(URL);
        // The URL is decoded before parsing so that a percent-encoded start URL still yields its
        // host; with no URL, _host stays null.
        _host = _url == null ? null : Uri.parse(Uri.decode(_url)).getHost();

        _webContainer = findViewById(R.id.webContainer);
        _wvCompleteTask = findViewById(R.id.wvCompleteTask);
        _txtUrl = findViewById(R.id.txtUrl);

        WebSettings webSettings = _wvCompleteTask.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // With multiple-window support on, windows opened by page script can reach
        // TaskWebChromeClient.onCreateWindow.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);

        _wvCompleteTask.setWebChromeClient(new TaskWebChromeClient());
        _wvCompleteTask.setWebViewClient(new TaskWebViewClient());

        // Existing cookies are cleared so that only the cookies applied from the store's result
        // are sent; the empty callback ignores whether any were removed.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>()
        {
            @Override
            public void onReceiveValue(Boolean value)
            {
            }
        });

        // Downloads started by the page go to UIHelper together with the details the WebView
        // reports.
        _wvCompleteTask.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                UIHelper.downloadFromWeb(this, url, userAgent, contentDisposition, mimetype, contentLength));

        PermissionHelper.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE",
                "Write a download file to external storage",
                900);
    }


    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        return new SubscriptionInfo[]
                {
                    new SubscriptionInfo<TaskCookieResult>()
                    {
                        protected Observable<TaskCookieResult> createDataSource()
                        {
                            // Each result from the task store's cookie stream arrives in
                            // onDataChanging.
                            return StoreFactory.get(TaskStore.class).obsTaskCookieSource;

                        }

                        protected void onDataChanging(TaskCookieResult taskCookieResult)
                        {
                            // Results for any other URL are ignored; this is the only place the
                            // start URL is loaded, so without a matching result the page never
                            // opens.
                            if (taskCookieResult == null || !StringHelper.equals(_url, taskCookieResult.url))
                                return;

                            String cookieString =  _getCookieString(taskCookieResult.jsonString);

                            // A null or empty string means the JSON gave no cookies, so nothing is
                            // loaded.
                            if (StringHelper.isEmpty(cookieString))
                                return;

                            // The cookies are set one by one before loadUrl so the first request
                            // already carries them.
                            int attributesStart = cookieString.lastIndexOf("path=");
                            // For cookies a=1 and b=2 with path / and domain d, the string is
                            // "a=1; b=2; path=/; domain=d;", so the attributes are "path=/;
                            // domain=d;" and the part before them holds the pairs. The last
                            // "path=" is used because _getCookieString appends the path after all
                            // pairs.
                            String attributes = cookieString.substring(attributesStart);
                            for (String pair : cookieString.substring(0, attributesStart).split("; "))
                            {
                                // Java's split drops the trailing empty entry, and any other blank
                                // piece is skipped; each pair is set with the shared attributes,
                                // for example "a=1; path=/; domain=d;".
                                if (!pair.trim().isEmpty())
                                    CookieManager.getInstance().setCookie(_url, pair.trim() + "; " + attributes);
                            }
                            // Only this first request carries the auth-token header; navigations
                            // that TaskWebViewClient loads itself call loadUrl without headers.
                            _wvCompleteTask.loadUrl(_url, _getTaskCookieHeader());
                        }


                        private Map<String, String> _getTaskCookieHeader()
                        {
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Mobile_AuthToken", AuthenticationStore.getApiToken());
                            return extraHeaders;
                        }


                        // Builds one cookie string: each entry of the "cookies" object as
                        // name=value followed by "; ", then path and domain from top-level
                        // members. If JsonHelper gives no object, or "cookies", "path" or "domain"
                        // is missing, or a value can't be read as a string, the exception is
                        // caught and null is returned. An empty "cookies" object still returns the
                        // path and domain part, so the page loads with no cookies set.
                        private String _getCookieString(String jsonString)
                        {
                            JsonObject jsonObject = JsonHelper.getJsonObject(jsonString);
                            if (jsonObject != null)
                            {
                                try
                                {
                                    StringBuilder cookieString = new StringBuilder("");
                                    JsonObject cookies = jsonObject.getAsJsonObject("cookies");
                                    for (Map.Entry<String, JsonElement> entry : cookies.entrySet())
                                    {
                                        cookieString.append(entry.getKey()).append("=").append(entry.getValue().getAsString()).append("; ");
                                    }
                                    cookieString.append("path=").append(jsonObject.get("path").getAsString())
                                            .append("; domain=").append(jsonObject.get("domain").getAsString()).append(";");
                                    return cookieString.toString();
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                            return null;
                        }
                    }
                };
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // The toolbar's up arrow finishes the activity; it does not navigate back inside the
        // WebView.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Entry point for other screens; the URL travels as the intent extra that onCreateContentView
     * reads.
     */
    public static void startActivity(Context context, String url)
    {
        Intent intent = new Intent(context, CompleteTaskOnWebActivity.class);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }


    private class TaskWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // A URL on the start host loads normally in the view that asked (false) and closes any
            // open popup. Any other host is loaded explicitly into the same view and reported as
            // handled; this includes every URL when _host is null. The popup uses this client too,
            // so a popup that navigates back to the start host removes itself.
            if (_host != null && _host.equals(Uri.parse(Uri.decode(url)).getHost()))
            {
                if (_wvPopup != null)
                {
                    _wvPopup.setVisibility(View.GONE);
                    _webContainer.removeView(_wvPopup);
                    _wvPopup = null;
                }
                return false;
            }
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // Hides the loading indicator after any page finishes, whether in the main view or the
            // popup.
            _webContainer.hideIndicator();
        }
    }


    private class TaskWebChromeClient extends WebChromeClient
    {

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg)
        {
            // The popup fills _webContainer, uses a fixed user agent, has JavaScript on and shares
            // the host rule in TaskWebViewClient.
            _wvPopup = new WebView(CompleteTaskOnWebActivity.this);
            _wvPopup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                ViewGroup.LayoutParams.MATCH_PARENT));


            WebSettings webSettings = _wvPopup.getSettings();
            webSettings.setUserAgentString("Mozilla/5.0 Google");
            webSettings.setJavaScriptEnabled(true);
            _wvPopup.setWebViewClient(new TaskWebViewClient());

            _webContainer.addView(_wvPopup);

            // The requesting WebView gets the popup through the transport carried in the message;
            // sending the message completes the hand-off, and returning true reports that a window
            // was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(_wvPopup);
            resultMsg.sendToTarget();
            return true;
        }

        /**
         * Closing the window from script does nothing here; the popup is removed only when a
         * navigation reaches the start host.
         */
        @Override
        public void onCloseWindow(WebView window)
        {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams)
        {
            // Hands ShareHelper an action that stores the callback, and returns ShareHelper's
            // answer; the chosen file comes back through the activity-result handler under
            // INPUT_FILE_REQUEST_CODE.
            return ShareHelper.openFileChooserOnWeb(CompleteTaskOnWebActivity.this,
                    ()-> _filePathCallback = filePathCallback, INPUT_FILE_REQUEST_CODE,
                    fileChooserParams);
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            // Only the main WebView uses this client, so the label shows the main page's title.
            _txtUrl.setText(view.getTitle());
        }
    }
}
