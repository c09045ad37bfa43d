/*
 * Full-screen activity that looks up the ad controller for the "adunit" extra and renders its
 * final HTML in a JavaScript-enabled WebView, in sticky immersive mode when asked. It finishes at
 * once when no controller is found. Only a destroy caused by finishing tells the controller that
 * the ad closed.
 */
package com.pelmevex.android.creative;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmevex.android.service.PelmeVexService;

/**
 * Shows an ad's final HTML full-screen in a WebView. The back key or a navigation to
 * pelmevex://close (the injected script's close) ends it; finishing closes the ad.
 */
public class AdActivity extends Activity {
	private AdController ad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null controller means an unknown ad unit. The activity ends before any view is built,
		// and ad stays null so onDestroy reports nothing.
		ad = PelmeVexService.lookupAdController(getIntent().getStringExtra("adunit"));
		if (ad == null) {
			finish();
			return;
		}
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		// The workflows point the HTML at downloaded assets by file:// URLs.
		web.getSettings().setAllowFileAccess(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("pelmevex://close")) {
					finish();
					return true;
				}
				return false;
			}
		});
		if (getIntent().getBooleanExtra("immersive", false)) {
			web.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		web.loadDataWithBaseURL("file:///", ad.getFinalHtml(), "text/html", "UTF-8", null);
		setContentView(web);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ad != null && isFinishing()) {
			ad.closed();
		}
	}
}
