/*
 * Shows a web page inside the app. The static startActivity methods put the URL and an optional
 * title into the launch intent, and onCreateContentView reads them back, sets up the WebView with
 * its two clients and loads the page. The back and forward buttons are refreshed from the WebView
 * history every time a page starts or finishes loading. Link taps go through
 * shouldOverrideUrlLoading, which sends each URL to the Play handler, the attachment viewer, the
 * app-link handler or an external intent. A page's file chooser callback is kept in
 * _filePathCallback until the activity result handler delivers the picked file.
 */
package drataren.workmates.shared.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.framework.helper.LogHelper;
import drataren.workmates.R;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.business.PermissionHelper;
import drataren.workmates.shared.communication.Utilities;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.social.timeline.ui.fileAttachment.AttachmentDetailsActivity;

public class InAppBrowserActivity extends SettingsObserverActivity {
    /**
     * Intent extra keys written by startActivity and read back in onCreateContentView; the two
     * must stay in step.
     */
    private static final String TITLE       = "#title";
    private static final String REQUEST_URL = "#url";

    private Toolbar _toolbar;
    private WebView _webView;
    private BottomSheetDialog _dlgAction;
    private TransformImage _btnBack, _btnForward;
    private String _title, _url;
    private ProgressBar _indLoadPage;
    private TextView _txtUrl;
    private View _viewActionWrapper;
    /**
     * Set only while a file chooser opened by the page is waiting for its result, and cleared once
     * that result is delivered.
     */
    private ValueCallback<Uri[]> _filePathCallback;
    /**
     * Passed to the file chooser launch and checked in the result handler, so only that chooser's
     * result reaches _filePathCallback.
     */
    private final int INPUT_FILE_REQUEST_CODE = 990;

    private final View.OnClickListener _onBackBtnPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_webView.canGoBack()) {
                _webView.goBack();
            }
        }
    };
    private final View.OnClickListener _onForwardBtnPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_webView.canGoForward()) {
                _webView.goForward();
            }
        }
    };
    private final View.OnClickListener _onCopyLinkBtnPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Takes the WebView's current URL, which can differ from the launch _url after the
            // user has navigated.
            ClipData clip = ClipData.newPlainText("Wm Copied Link", _webView.getUrl());
            clipboard.setPrimaryClip(clip);

            _dlgAction.dismiss();
            Toast.makeText(InAppBrowserActivity.this, "Link copied to clipboard", Toast.LENGTH_SHORT).show();
        }
    };

    private final View.OnClickListener _onOpenBrowserBtnPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = _webView.getUrl();
            // If opening fails, a generic error is shown and the sheet stays open.
            try {
                ShareHelper.INSTANCE.openInChrome(InAppBrowserActivity.this, url);
                _dlgAction.dismiss();
            } catch (Throwable ignored) {
                SnackBarMessage.showGenericError();
            }
        }
    };

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        lifeCycle.addOnActivityResult((requestCode, resultCode, data) -> {
            if (requestCode == INPUT_FILE_REQUEST_CODE && _filePathCallback != null) {
                // Stays null when the picker is cancelled or returns no data string; sending null
                // tells the WebView that no file was chosen. Only the single data URI is read, so
                // at most one file is returned.
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String dataString = data.getDataString();
                        if (!StringHelper.isEmpty(dataString)) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }

                _filePathCallback.onReceiveValue(results);
                // Cleared so a later result with the same request code is not sent to a callback
                // that has already been used.
                _filePathCallback = null;
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        setContentView(R.layout.inapp_browse_activity);

        Intent intent = this.getIntent();
        _title = intent.getStringExtra(TITLE);
        _url = intent.getStringExtra(REQUEST_URL);

        _toolbar = findViewById(R.id.addressBar);
        setSupportActionBar(_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar title is left blank because the heading is shown in _txtUrl.
        getSupportActionBar().setTitle("");

        _viewActionWrapper = findViewById(R.id.viewActionWrapper);

        _webView = findViewById(R.id.viewWebContent);
        _txtUrl = findViewById(R.id.txtUrl);
        // When _title is null or empty, onReceivedTitle fills this field from the page instead.
        _txtUrl.setText(_title);

        _webView.setWebViewClient(new WebViewClient() {
            private boolean isSameHost(String nextUrl) {
                if (_url != null && nextUrl != null) {
                    Uri current = Uri.parse(_url);
                    Uri next = Uri.parse(nextUrl);
                    return StringHelper.equals(current.getHost(), next.getHost());
                }

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                _updateNavigateBtn(view);

                // For every anchor whose href starts with /api/resources/ and has no name= yet,
                // appends ?name= plus the encoded link text. A link reading "Report.pdf" on
                // /api/resources/42 becomes /api/resources/42?name=Report.pdf, which supplies the
                // '?' and name that the resources branch below needs.
                view.loadUrl("javascript:(function() { document.querySelectorAll('a[href^=\"/api/resources/\"]')"
                                                          + ".forEach(a => { "
                                                          + "   if (a.href.indexOf('name=') < 0) { "
                                                          + "     const name = a.innerText.trim(); "
                                                          + "     a.href += '?name=' + encodeURIComponent(name) "
                                                          + "   }"
                                                          + "})})()");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                _updateNavigateBtn(view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    Uri url = request.getUrl();
                    String nextUrl = url.toString();
                    Activity context = InAppBrowserActivity.this;

                    // http and https URLs go through the host checks, while any other scheme is
                    // treated as an intent URI.
                    if (URLUtil.isNetworkUrl(nextUrl)) {
                        if (StringHelper.equals(url.getHost(), "play.google.com")) {
                            String packageID = url.getQueryParameter("id");
                            // If the app named by the id parameter is not installed, no value is
                            // returned here and control falls to the default handling at the end.
                            if (Utilities.isAppInstalled(context, packageID)) {
                                ShareHelper.INSTANCE.openInChrome(InAppBrowserActivity.this, nextUrl);
                                return true;
                            }
                        } else if (nextUrl.contains("/api/resources/")) {
                            String[] items = nextUrl.split("/");
                            nextUrl = items[items.length - 1];
                            int pos = nextUrl.indexOf("?");
                            if (pos > -1) {
                                Attachment attachment = new Attachment();
                                attachment.id = nextUrl.substring(0, pos);
                                attachment.name = url.getQueryParameter("name");
                                AttachmentDetailsActivity.startActivity(InAppBrowserActivity.this, null, attachment, null);
                            }

                            return true;
                        } else if (isSameHost(nextUrl)) {
                            // Links on the launch host load inside this WebView as usual.
                            return super.shouldOverrideUrlLoading(view, request);
                        } else if (ShareHelper.INSTANCE.checkUrl(nextUrl) && !UIHelper.ignoreAppLink()) {
                            ShareHelper.INSTANCE.processURL(context, nextUrl);
                            return true;
                        }
                    } else {
                        try {
                            // Intent URIs are parsed with the BROWSABLE category, and their
                            // component and selector are cleared so the URI cannot name a specific
                            // target class.
                            Intent intent = Intent.parseUri(url.toString(), Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                            return true;
                        } catch (Throwable e) {
                            LogHelper.INSTANCE.error(e);
                            return true;
                        }
                    }
                } catch (Throwable e) {
                    // Any other error is logged and the URL falls through to the default handling.
                    LogHelper.INSTANCE.error(e);
                }

                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        _webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The helper is given a setter that stores the callback, plus the request code
                // that the result handler checks. Its return value tells the WebView whether a
                // chooser was shown.
                return drataren.workmates.shared.business.ShareHelper.openFileChooserOnWeb(InAppBrowserActivity.this, () -> _filePathCallback = filePathCallback, INPUT_FILE_REQUEST_CODE, fileChooserParams);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                _indLoadPage.setProgress(newProgress);
                // The bar is hidden once loading reaches 100 and shown at every lower value.
                _indLoadPage.setVisibility(newProgress == 100 ? View.INVISIBLE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title is used only when no title came in with the intent.
                if (StringHelper.isEmpty(_title)) {
                    _txtUrl.setText(view.getTitle());
                }
            }
        });

        WebSettings settings = _webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // CookieManager is shared by the whole app, so every cookie stored by the app's WebViews
        // is removed each time this screen is created.
        cookieManager.removeAllCookies(null);

        _btnBack = findViewById(R.id.btnBack);
        _btnForward = findViewById(R.id.btnForward);

        _indLoadPage = findViewById(R.id.indLoadPage);
        // The action wrapper's visibility is tied to the title being empty, so screens opened with
        // a title pass false.
        ShareHelper.INSTANCE.visibleView(_viewActionWrapper, StringHelper.isEmpty(_title));

        _dlgAction = new BottomSheetDialog(this, R.style.WmBottomSheetDialogTheme);
        _dlgAction.setContentView(R.layout.inapp_browser_action_dlg_layout);
        _dlgAction.findViewById(R.id.btnCopyLink).setOnClickListener(_onCopyLinkBtnPressed);
        _dlgAction.findViewById(R.id.btnOpenBrowser).setOnClickListener(_onOpenBrowserBtnPressed);
        _dlgAction.findViewById(R.id.btnCancel).setOnClickListener(v -> _dlgAction.dismiss());

        // Setup event handlers
        _btnBack.setOnClickListener(_onBackBtnPressed);
        _btnForward.setOnClickListener(_onForwardBtnPressed);
        findViewById(R.id.btnAction).setOnClickListener(v -> _dlgAction.show());

        // Loading starts only after both clients are attached, so the first page already fires
        // their callbacks.
        _webView.loadUrl(_url);
        // Sets the buttons right away, before any page callback arrives; a fresh WebView has no
        // history yet.
        _updateNavigateBtn(_webView);

        // Downloads started by the page go to UIHelper.downloadFromWeb with the WebView's download
        // details.
        _webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                UIHelper.downloadFromWeb(InAppBrowserActivity.this, url, userAgent, contentDisposition, mimetype, contentLength));

        // Storage permission is requested with request code 900 for web downloads.
        PermissionHelper.requestPermission(InAppBrowserActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Write a download file to external storage", 900);
    }

    /**
     * Each button is enabled and tinted when its direction has history, and enabled-off and
     * untinted when it does not.
     */
    private void _updateNavigateBtn(WebView view) {
        _btnBack.setEnabled(view.canGoBack());
        if (view.canGoBack()) {
            _btnBack.setTransformColor(getResources().getColor(R.color.colorPrimaryDark));
        } else {
            _btnBack.removeTransformColor();
        }

        _btnForward.setEnabled(view.canGoForward());
        if (view.canGoForward()) {
            _btnForward.setTransformColor(getResources().getColor(R.color.colorPrimaryDark));
        } else {
            _btnForward.removeTransformColor();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key first steps back through the page history and only leaves the
        // screen when there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && _webView.canGoBack()) {
            _webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow closes the screen at once, without going through the page
                // history.
                finish();

                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public static void startActivity(Context context, String url) {
        // Passes a null title, so the page's own title is shown and the action wrapper's
        // visibility is set from an empty title.
        startActivity(context, null, url);
    }

    public static void startActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, InAppBrowserActivity.class);
        intent.putExtra(REQUEST_URL, url);
        intent.putExtra(TITLE, title);

        context.startActivity(intent);
    }
}
