/*
 * Shows the web page named by the "URL" argument in a WebView with zoom and JavaScript on.
 * onCreate reads the argument, onCreateView sets up the action bar and the web view, and a shared
 * loading dialog from SelnevikDialog covers the wait until the page finishes. The dialog is closed
 * by the page-finished callback or by onBack, which also pops this page off the back stack.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.utils.SelnevikDialog;

/**
 * Shows the web page whose address comes in the argument "URL". Back, from the key or the action
 * bar, returns to the screen before.
 */
public class WebViewFragment extends SelnevikBaseFragment {

	private View view;
	/**
	 * Null when there are no arguments or no "URL" key; initWebView then returns at once, so no
	 * dialog is shown and the view stays blank.
	 */
	private String URL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			URL = getArguments().getString("URL");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_web, null);
		initActionTitle();
		hideMainBottom();
		initWebView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so the touch mode is set again whenever this
		// page comes back to the front.
		setTouchModeAboveNone();
	}

	private void initActionTitle() {
		RelativeLayout h4_actionBar_rlt = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
		h4_actionBar_rlt.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
		ImageButton menuAndback = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		menuAndback.setImageResource(R.drawable.smanso_ic_back);
		menuAndback.setColorFilter(getResources().getColor(R.color.white));
		// Taps on the back arrow come to onClick below, which takes the same path as the back key.
		menuAndback.setOnClickListener(this);
	}

	private void initWebView() {
		if (URL == null || URL.length() == 0) {
			return;
		}
		WebView webView = (WebView) view.findViewById(R.id.webview_frag);
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setSupportZoom(true);
		// Wide viewport with overview mode lays the page out at its own width and then zooms out
		// to fit the screen width.
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setBuiltInZoomControls(true);
		// The loading indicator closes when the page has loaded, on back, or after 10 s.
		SelnevikDialog.showUploading.show(10000);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				SelnevikDialog.showUploading.close();
			}
		});
		// The address goes through SystemUtility.reach before loading, not as it came in the
		// argument.
		webView.loadUrl(SystemUtility.reach(URL));
	}

	@Override
	public boolean onBack() {
		// Closed here as well, since back may come before onPageFinished and the dialog would
		// otherwise stay up until its 10 s limit.
		SelnevikDialog.showUploading.close();
		getFragmentManager().popBackStack();
		return super.onBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:
			onBack();
			break;
		default:
			break;
		}
	}
}
