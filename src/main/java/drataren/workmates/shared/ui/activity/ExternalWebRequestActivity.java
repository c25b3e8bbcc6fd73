/*
 * Opens the URL passed as "$url" in a WebView with JavaScript enabled and watches each navigation
 * for the sign-in callback. The web client checks redirects and hides the loading indicator when a
 * page finishes. The chrome client copies the page title into the toolbar text. The up button
 * closes the screen without reporting anything to OfficeApp.
 */
package drataren.workmates.shared.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import drataren.workmates.R;
import drataren.workmates.account.business.OfficeApp;
import drataren.workmates.kotlin.share.helper.ConfigHelper;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.utilities.StringHelper;

/**
 * Loads a sign-in page in a WebView. Once a redirect to the app's callback host carries a "code"
 * or "error" query parameter, it hands both to OfficeApp and closes.
 */
public class ExternalWebRequestActivity extends ProcessActivity
{
	private TextView _txtUrl;
	private WebView _wvRequest;
	private String _url;
	private LoadingIndicator _webContainer;


	@Override
	protected void onCreateContentView(Bundle savedInstanceState)
	{
		super.onCreateContentView(savedInstanceState);
		setContentView(R.layout.web_request_activity);


		// The toolbar becomes the action bar so its home arrow reaches onOptionsItemSelected; the
		// title is blanked so only the text view shows.
		Toolbar mTBAddress = (Toolbar)findViewById(R.id.addressBar);

		setSupportActionBar(mTBAddress);

		ActionBar actionBar = getSupportActionBar();

		if(actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("");
		}

		_url = getIntent().getStringExtra("$url");
		_txtUrl = (TextView)findViewById(R.id.txtUrl);
		_wvRequest = (WebView)findViewById(R.id.wvRequest);
		_webContainer = (LoadingIndicator)findViewById(R.id.webContainer);


		_wvRequest.setWebViewClient(new ExternalWebViewClient());
		_wvRequest.setWebChromeClient(new ExternalWebChromeClient());

		WebSettings webSettings = _wvRequest.getSettings();
		// JavaScript and DOM storage let script-driven pages run, and a wide viewport with
		// overview mode zooms out to fit wide pages.
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);

		_wvRequest.loadUrl(_url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Callers pass the full sign-in URL; the outcome arrives through OfficeApp, not as an activity
	 * result.
	 */
	public static void startActivity(Context from, String url)
	{
		Intent intent = new Intent(from, ExternalWebRequestActivity.class);
		intent.putExtra("$url", url);
		from.startActivity(intent);
	}

	private class ExternalWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// The URL is parsed as it arrives; query parameters are decoded once when read.
			Uri uri = Uri.parse(url);

			// A parameter absent from the URL reads as null; both are read for every navigation,
			// before the host check.
			String code = uri.getQueryParameter("code");
			String error = uri.getQueryParameter("error");

			// Either value alone ends the flow, on the callback's host only. The other one may be null
			// or empty when passed on.
			if(StringHelper.equalsIgnoreCase(uri.getHost(), Uri.parse(ConfigHelper.INSTANCE.getRedirectUrl()).getHost())
					&& (!StringHelper.isEmpty(code) || !StringHelper.isEmpty(error)))
			{
				OfficeApp.setOfficeInfo(code, error);
				finish();
			}

			// The super value lets the WebView load the URL itself, even after finish has been
			// called for the callback.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Runs for each finished page; the first one hides the indicator.
			_webContainer.hideIndicator();
		}
	}

	private class ExternalWebChromeClient extends WebChromeClient
	{
		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
			// Reads the title back from the view rather than from the argument; the text view
			// shows the page title, not its address.
			_txtUrl.setText(view.getTitle());
		}
	}
}
