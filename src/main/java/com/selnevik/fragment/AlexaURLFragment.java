/*
 * Loads a web page into a WebView and shows a loading dialog while it loads. The dialog is closed
 * when the page finishes, on back, or when the action-bar back button is tapped, and both back
 * paths also pop the back stack. The address is passed through SystemUtility.reach before loading.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.utils.SelnevikDialog;

/**
 * ClassName: AlexaURLFragment
 * Function: Alexa app store page
 */
public class AlexaURLFragment extends SelnevikBaseFragment {

    private View view;
    private ImageView actionbarLeftTitle;
    /**
     * No code here reassigns it, so the null check in initActionTitle always passes.
     */
    private String URL="https://play.google.com/store/apps/details?id=com.amazon.dee.app";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_web, null);
        // Runs after the inflate because it looks up the WebView inside view.
        initActionTitle();
        hideMainBottom();
        // Every exit path closes this dialog: page finished, onBack, or the action-bar back
        // button.
        SelnevikDialog.showUploading.show(10000);
        return view;
    }
    
    @Override
	public boolean onBack() {
    	SelnevikDialog.showUploading.close();
		getFragmentManager().popBackStack();
		return true;
	}

    public void onResume() {
        super.onResume();
        setTouchModeAboveNone();

    }

    private void initActionTitle(){
        RelativeLayout h4_actionBar_rlt=(RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        h4_actionBar_rlt.setBackgroundColor(getResources().getColor(R.color.color_2c2a2f));
        ImageButton  menuAndback=(ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        menuAndback.setImageResource(R.drawable.pt180_ic_left_back);
        menuAndback.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        menuAndback.setOnClickListener(this);
        if(URL!=null){	
        	// Wide viewport, overview mode and zoom together let a desktop-width page fit the
        	// screen and be pinch-zoomed.
        	WebView webView = (WebView) view.findViewById(R.id.webview_frag);
        	 WebSettings mWebSettings = webView.getSettings();  
             mWebSettings.setSupportZoom(true);  
             mWebSettings.setUseWideViewPort(true);
             mWebSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小  
             mWebSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小  
             mWebSettings.setAllowFileAccess(true);  
             // 设置支持javascript脚本  
             mWebSettings.setJavaScriptEnabled(true);  
             mWebSettings.setLoadsImagesAutomatically(true);  
             mWebSettings.setBlockNetworkImage(false);  
             mWebSettings.setBuiltInZoomControls(true);
             webView.loadUrl(SystemUtility.reach(URL));
             // Having a WebViewClient keeps link navigation inside this WebView. Its
             // onPageFinished hook is the normal point where the loading dialog closes.
             webView.setWebViewClient(new WebViewClient(){
                 @Override
                 public void onPageFinished(WebView view, String url) {
                     super.onPageFinished(view, url);
                     SelnevikDialog.showUploading.close();
                 }
             });
        }
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.action_menuAndback) {
            SelnevikDialog.showUploading.close();
            getFragmentManager().popBackStack();
        }
    }
   

}
