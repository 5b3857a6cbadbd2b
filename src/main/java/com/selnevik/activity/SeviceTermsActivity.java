/*
 * Shows a terms or privacy web page in a WebView, in one of two modes chosen by the "isService"
 * intent extra. With "1" the screen is read-only: accept and decline are hidden, a back icon is
 * shown, and the privacy page loads. In any other case, Accept writes "1" to the app cache and
 * closes the screen. Decline opens a confirmation dialog whose "Noted" button writes "-1" and
 * finishes every activity registered with AppManager. The back key is swallowed in both modes, so
 * the read-only mode relies on the back icon.
 */
package com.selnevik.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.AppManager;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;

public class SeviceTermsActivity extends Activity implements View.OnClickListener {
	private ImageView menuAndback;
	private TextView Decline_tv;
	private TextView Accept_tv;
	/**服务条款**/
	private static String Sevice_URL = "http://www.vendor.example/privacypolicy/Terms_and_Conditions.html";
	/**隐私条款**/
	private static String Privacy_URL = "http://www.vendor.example/privacypolicy/Privacy.html";
	private WebView webView;
	/**
	 * Set by an SSL error and cleared at the end of every onPageFinished, so it only affects the
	 * page load that is finishing.
	 */
	private boolean isError;
	private boolean isSuccess;
	private WebSettings mWebSettings;
	private View view;
	private String isService;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here puts this screen in the set that the decline dialog's finishAllActivity
		// closes.
		AppManager.getAppManager().addActivity(this);
		isService = getIntent().getStringExtra("isService");
		setContentView(R.layout.selnevik_sevice_terms);
		initView();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		Decline_tv = (TextView) findViewById(R.id.Decline_tv);
		Decline_tv.setOnClickListener(this);
		Accept_tv = (TextView) findViewById(R.id.accept_tv);
		Accept_tv.setOnClickListener(this);
		menuAndback = (ImageView) findViewById(R.id.menuAndback);
		menuAndback.setOnClickListener(this);

		// Only the exact string "1" selects read-only mode; a missing extra (null) or any other
		// value gives the accept/decline buttons.
		if(isService!=null&&isService.equals("1")){
			Decline_tv.setVisibility(View.GONE);
			Accept_tv.setVisibility(View.GONE);
			menuAndback.setVisibility(View.VISIBLE);
		}else{
			Decline_tv.setVisibility(View.VISIBLE);
			Accept_tv.setVisibility(View.VISIBLE);
			menuAndback.setVisibility(View.GONE);
		}

		webView = (WebView) findViewById(R.id.wv_oauth);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				// handler.cancel() stops the load on any certificate error; the flag makes the
				// next onPageFinished skip setting isSuccess.
				isError = true;
				isSuccess = false;
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (!isError) {
					isSuccess = true;
				}

				isError = false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Accept changes colour only when progress reaches 100; its click listener is set
				// regardless, so tapping it before then still records acceptance.
				if(newProgress == 100){
					Accept_tv.setTextColor(getResources().getColor(R.color.iconBack));
				}
			}
		});
		mWebSettings = webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadsImagesAutomatically(true);
		mWebSettings.setBlockNetworkImage(false);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setAllowFileAccess(true);

		// The same "1" test picks the page: Privacy_URL in read-only mode, Sevice_URL in
		// accept/decline mode.
		if(isService!=null&&isService.equals("1")){
			// Both page addresses pass through SystemUtility.reach before loading.
			webView.loadUrl(SystemUtility.reach(Privacy_URL));
		}else{
			webView.loadUrl(SystemUtility.reach(Sevice_URL));
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}

	// The back key is swallowed so the terms must be accepted or declined.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View mView) {
		switch (mView.getId()) {
			case R.id.Decline_tv:
				DeclineShow();
				break;
			case R.id.menuAndback:
				finish();
				break;
			case R.id.accept_tv:
				// "1" marks the terms as accepted in the cache; the decline path writes "-1"
				// instead.
				MainApplication.getInstance().getCache().setIsServiceTerms("1");
				finish();
				break;
			default:
				break;
		}
	}
	
	private void DeclineShow(){
		// The dialog is shown before its window is sized and given the custom layout, so the views
		// below are looked up after show().
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.h4_custom_dialog);
		Button cancelButton = (Button) dialog
				.findViewById(R.id.custom_dialog_cancel_1);
		Button okButton = (Button) dialog
				.findViewById(R.id.custom_dialog_ok_1);
		TextView prv_warning = (TextView) dialog
				.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) dialog
				.findViewById(R.id.dialog_tv);

		cancelButton
				.setBackgroundResource(R.drawable.w120_bt_blue_selector_right);
		okButton
				.setBackgroundResource(R.drawable.w120_bt_gray_selector_left);
		
		cancelButton.setTextColor(getResources().getColor(R.color.white));
		okButton.setTextColor(getResources().getColor(R.color.h4_share_ac_text));

		prv_warning.setText(R.string.selnevik_reminder);
		dialog_tv.setText("Please read and agree this clause before using this app.");
		dialog_tv.setTextSize(16);
		cancelButton.setText(getResources().getString(R.string.selnevik_cancle));
		okButton.setText("Noted");
		// Cancel only dismisses the dialog and leaves the user on the terms page; declining
		// happens through the other button.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order: the decline is stored, then the dialog is dismissed, then all registered
				// activities, this one included, are finished.
				MainApplication.getInstance().getCache().setIsServiceTerms("-1");
				dialog.dismiss();
				AppManager.getAppManager().finishAllActivity();
			}
		});
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
