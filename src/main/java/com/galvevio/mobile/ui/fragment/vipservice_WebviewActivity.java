/*
 * Shows a web page in a full-window WebView with a back control that finishes the activity. The
 * page address comes from the "url" intent extra and is loaded only when there is no saved WebView
 * state to restore. onSaveInstanceState writes the WebView state into the same bundle that
 * initViews reads on recreation. addJavaScriptMap lets callers expose objects to the page's
 * scripts.
 */
package com.galvevio.mobile.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvevio.mobile.R;
import com.galvevio.mobile.ui.BaseActivity;

public class vipservice_WebviewActivity extends BaseActivity {
	private WebView webView;
	private WebChromeClient chromeClient = null;
	private View myView = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;
	private FrameLayout videoview;
	private TextView backImage;
	private FrameLayout mFrameLayout;
	private String url;
	@Override
	public void onDestroy() {
		this.finish();
		super.onDestroy();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.vipservice_webview);
			initViews(savedInstanceState);
		super.onCreate(savedInstanceState);
	}
	
	private void initViews(Bundle savedInstanceState) {
		backImage = (TextView) findViewById(R.id.back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The "url" extra is read once here and loaded only when no saved state is restored.
        this.url=getIntent().getStringExtra("url");
		webView = (WebView) findViewById(R.id.webview);
		// On recreation, the saved WebView history is restored in place of the initial load.
		if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the WebView history into the same bundle that initViews passes to restoreState.
		webView.saveState(outState);
	}

	/**
	 * The object becomes visible to page JavaScript under objName. webView is set in onCreate, so
	 * this must be called after it.
	 */
	public void addJavaScriptMap(Object obj, String objName) {
		webView.addJavascriptInterface(obj, objName);
	}
	public class MyChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Sends each page console message to the debug log under the tag "ZR" with its source
            // and line, and keeps the default handling.
            Log.d("ZR", consoleMessage.message() + " at "
                    + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
            return super.onConsoleMessage(consoleMessage);
        }
    }
	public class MyWebviewCient extends WebViewClient {
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			// Returning the default response, null, lets the WebView load each request itself.
			return super.shouldInterceptRequest(view, url);
		}
	}
}
