/*
 * Shows one web page in an in-app WebView, with the title from the "title" extra and the address
 * from the "shopUrl" extra. onCreate starts a progress indicator that the chrome client hides once
 * loading reaches 100 percent. Links open inside the same view, the back key steps through the
 * view's history, and a load error shows a toast and closes the screen.
 */
package com.pelvano.palmwenzhou.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelvano.palmwenzhou.R;
import com.pelvano.palmwenzhou.utils.SCToastUtil;

@ContentView(R.layout.ac_web)
public class WebActivity extends BaseActivity {
	@ViewInject(R.id.webview)
	WebView mWebView;
	@ViewInject(R.id.title_name)
	TextView title;
	private String mUrl;
	private String titleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		titleName = getIntent().getStringExtra("title");
		title.setText(titleName);
		// Loaded once here, not on every resume, so returning to the front keeps the page the
		// user had reached.
		startProgress(this);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the WebView's resources after the activity has been torn down.
		mWebView.destroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		mUrl = getIntent().getStringExtra("shopUrl");
		if (!"".equals(mUrl) && !mUrl.contains("http://") && !mUrl.contains("https://")) {
			mUrl = "http://" + mUrl;
		}
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript and DOM storage are both turned on before the first load.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		mWebView.loadUrl(mUrl);
		// 设置Web视图
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On any load error the page is stopped and cleared, a toast is shown, and the
				// activity finishes rather than showing an error page.
				view.stopLoading();
				view.clearView();
				SCToastUtil.showToast(WebActivity.this,
						"页面加载失败,请检查您的网络连接 !");
				finish();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps link clicks inside this WebView
				// instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {

			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress reaches 100 once per finished load, which dismisses the indicator
				// started in onCreate.
				if (newProgress == 100) {
					cancleProgress();
				}
			}
		});
	}

	@OnClick(R.id.title_back)
	void back(View v) {
		finish();
	}

	// 监听是否返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves to the previous page while the WebView has history; otherwise the default
		// handling closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
