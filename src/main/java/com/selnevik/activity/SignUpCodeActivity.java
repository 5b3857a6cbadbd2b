/*
 * Second step of email sign-up or password reset: the user types a code from an email and the
 * screen submits it, opening SignUpSetPwdActivity on success. The mode is read from the cache's
 * isSignUpEnabled on every use. All four requests go through getHttps, which sends a GET and hands
 * the body to responseMsg with a type code: 1 resend activation, 2 reset-password send, 3 create
 * account, 4 check code. A 60-second MyCountDownTimer starts as the screen opens and again after
 * each successful send. It shows the remaining seconds on resend_tv and on finish sets isSend,
 * which re-enables sent_btn. StartRecordEvent posts on the event bus, received between onResume
 * and onStop, also count down the same counter.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.event.StartRecordEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpCodeActivity extends BaseActivity{
	
	private ImageView signUpBack;
	private TextView signUpNext;
	private TextView signUpCodeTips;
	private EditText signUpCode;
	private String email;
	private Button signUpSend;
	private ImageView edit_delete_iv;
	
	private TextView receive_tv;
	private TextView resend_tv;
	private Button sent_btn;
	/**
	 * Seconds shown on resend_tv; both the timer's onTick and onEventMainThread decrement it, and
	 * each path that ends a countdown puts it back to 60.
	 */
	private int number = 60;
	private MyCountDownTimer mc;
	private boolean isStartSend;
	private long countdownStopTime;
	/**
	 * Gates sent_btn: false until a countdown ends; set true by onFinish, by a successful code
	 * step or by the event counter reaching zero, and cleared when sent_btn sends.
	 */
	private boolean isSend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selnevik_activity_sign_up2);
		Intent intent = getIntent();
		// The caller must pass an "email" extra; with no extras at all, getExtras() returns null
		// and this line throws.
		email = intent.getExtras().getString("email");
		findViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SystemUtility.activity = this;
		EventBusFactory.getInstance().register(this); //注册即时事件监听	
	}
	
	private void findViews(){
		number = 60;
		signUpBack = (ImageView) findViewById(R.id.signUpBack);
		signUpNext = (TextView) findViewById(R.id.signUpNext);
		signUpCodeTips = (TextView) findViewById(R.id.signUpCodeTips);
		signUpCode = (EditText) findViewById(R.id.signUpCode);
		signUpSend = (Button) findViewById(R.id.signUpSend);
		receive_tv = (TextView) findViewById(R.id.receive);
		resend_tv = (TextView) findViewById(R.id.resend_tv);
		sent_btn = (Button) findViewById(R.id.sent_btn);
		edit_delete_iv = (ImageView) findViewById(R.id.edit_delete_iv);
		TextView titleName = (TextView) findViewById(R.id.signUpPage);
		// Sign-up mode shows step "2 of 4"; otherwise the screen is titled as forgotten-password.
		if (mApp.getCache().isSignUpEnabled()){
			titleName.setText(getString(R.string.selnevik_email_sinup_2of4));
		}else { 
			titleName.setText(getString(R.string.selnevik_email_sinup_forgat));
		}	
		signUpCode.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					//隐藏软键盘
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(signUpCode.getWindowToken(), 0);
				}
				// Returning false lets the editor also run its default handling of the action.
				return false;
			}
		});
		
		edit_delete_iv.setOnClickListener(this);
		sent_btn.setOnClickListener(this);
		signUpBack.setOnClickListener(this);
		signUpNext.setOnClickListener(this);
		signUpCode.setOnClickListener(this);
		signUpSend.setOnClickListener(this);
		resend_tv.setOnClickListener(this);
		
		signUpSend.setVisibility(View.VISIBLE);
		receive_tv.setVisibility(View.GONE);
		resend_tv.setVisibility(View.GONE);
		
		
		signUpCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int count = s.length();
				if(count>0){
					edit_delete_iv.setVisibility(View.VISIBLE);
					signUpCodeTips.setVisibility(View.VISIBLE);
					// Next turns fully opaque only at exactly six characters; other non-empty
					// lengths keep the current alpha, so typing a seventh character after six
					// leaves it opaque. The click handler itself only checks that the code is not
					// empty.
					if(count == 6){
						signUpNext.setAlpha((float)1.0);	
					}	
				}else{
					edit_delete_iv.setVisibility(View.GONE);
					signUpNext.setAlpha((float) 0.5);	
					signUpCodeTips.setVisibility(View.GONE);
				}
			}
		});
		// 60000 ms with a 1000 ms tick; starting here runs the countdown from the moment the
		// screen opens, before any send button is pressed.
		mc = new MyCountDownTimer(60000, 1000);
        mc.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.signUpBack:
			finish();
			break;
			
		case R.id.signUpNext:
			String code = signUpCode.getText().toString().trim();
			if(code ==null || code.equals("")){		
				 ToastUtil.showToast(R.string.selnevik_toast_shuruyanzhengma);
			}else{
				// The loading dialog stays up to 50000 ms and responseMsg closes it on a reply;
				// with a null email no request is sent and only the timeout or onStop closes it.
				SelnevikDialog.showUploading.show(50000);
				if(email!=null){
					if(mApp.getCache().isSignUpEnabled()){
						// Type 3 creates the account and type 4 checks a reset code; a success for
						// either opens the set-password screen.
						sendCreateAcc(email,code,3);
					}else{	
						sendCheckVerifyCode(email,code,4);
					 }
				}
				
			}
			break;
		case R.id.edit_delete_iv:
			signUpCode.setText("");
			break;
		case R.id.signUpSend:
			// Unlike sent_btn, this button sends without checking isSend.
			SelnevikDialog.showUploading.show(10000);
			if(email!=null){
				if(mApp.getCache().isSignUpEnabled()){
					sendResendAct(email,1);
				}else{
					sendResetPw(email,2);
				}
			}
			break;
		case R.id.sent_btn:
			if(isSend){
				SelnevikDialog.showUploading.show(10000);
				if(email!=null){
					if(mApp.getCache().isSignUpEnabled()){
						sendResendAct(email,1);
					}else{
						sendResetPw(email,2);
					}
				}
				// Cleared right after sending, so further presses send nothing until a countdown
				// ends or a code step succeeds.
				isSend = false;
			}
			break;
		default:
			break;
		
		}
	}
	
	private void sendCreateAcc(String email,String code,int type){
		String url = SystemUtility.uCreateAcc2(email,code);
		getHttps(url,type);
	}
	
	
	private void sendCheckVerifyCode(String email,String code,int type){
		String url = SystemUtility.checkVerifyCode2(email,code);
		getHttps(url,type);
	}
	
	private void sendResetPw(String email,int type){
		String url = SystemUtility.resetPw2(email);
		getHttps(url,type);
	}
	
	private void sendResendAct(String email,int type){
		String url = SystemUtility.uResendAct2(email);
		getHttps(url,type);
	}
	
	/**
	 * Each call creates its own client; the final type is captured by the handler and passed to
	 * responseMsg with the body.
	 */
	private void getHttps(String url,final int type){
		AsyncHttpClient client = new AsyncHttpClient(); 
		client.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,  
                     byte[] responseBody) {
				String response=new String(responseBody);
				responseMsg(response,type);
			}
    		 @Override  
    		 public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				 // A failure with no body never reaches responseMsg; the loading dialog is closed
				 // and the generic failure message is shown.
				 if(responseBody!=null){
					 String response=new String(responseBody);
					 responseMsg(response, type);
				 }else{
					 SelnevikDialog.showUploading.close();
					 SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
				 }
    		 }
		});
	}

	private void responseMsg(String response,int type){
		SelnevikDialog.showUploading.close();
		String status =null;
		try{
			JSONObject mMsg = new JSONObject(response);
			// Scans the keys for "status". If it is absent, the getString fallback below throws
			// JSONException and the catch shows the generic failure message.
			Iterator<?> keys = mMsg.keys();
			while(keys.hasNext()){
				String key = keys.next().toString();
				if(key.equals("status")){
					status = mMsg.getString(key);
				}
			}
			
			if(status ==null){
				JSONObject mObject1 = new JSONObject(response);
				 status = mObject1.getString("status");
			}
			
			// "200" with type 1 or 2 toasts and restarts the timer. "201" with any type, or "200"
			// with type 3 or 4, opens the set-password screen; for example "200" with type 4.
			// "463" shows a toast. Any other status is shown through getFailType(status).
			if(status.equals("200")&&(type==1 || type==2)){
				Log.i("send", "------------senf-"+status);
				ToastUtil.showToast(getString(R.string.selnevik_toast_codesendok));
				mc.start();
			
				
			}else if(status.equals("201") ||(status.equals("200")&&(type==4|| type ==3))){
				SelnevikDialog.showUploading.close();
				Intent intent = new Intent(this,SignUpSetPwdActivity.class);
				Bundle b = new Bundle();
				b.putString("email", email);
				intent.putExtras(b);
				startActivity(intent);
				// Counter and isSend are reset so that on returning to this screen a new code can
				// be requested at once.
				number = 60;
				resend_tv.setText("Resend");
				isSend = true;
			}else if(status.equals("463")){
				ToastUtil.showToast(R.string.selnevik_email_sinup);
			} else{
				
				SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
			}
		}catch(JSONException e){
			SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
		}
	}
	
	public void onEventMainThread(StartRecordEvent e){
		// Each event decrements the shared counter and reposts itself after 1000 ms until the
		// counter hits zero. Starting from 60 with nothing else decrementing, that is 60 events,
		// 59 of them reposted.
		TextView tim = e.getTimingView();
		signUpSend.setVisibility(View.GONE);
		receive_tv.setVisibility(View.VISIBLE);
    	resend_tv.setVisibility(View.VISIBLE);
		number--;
		if(number==0){
			number=60;
			resend_tv.setText("Resend");
			isSend = true;
			isStartSend = false;
		}else{
			isStartSend = true;
			resend_tv.setText(number+"");
			EventBusFactory.getInstance().postDelayed(new StartRecordEvent(tim),1000);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// countdownStopTime is recorded only while a countdown is running.
		if(isStartSend){
			countdownStopTime=System.currentTimeMillis();	
		}
		 
		SelnevikDialog.showUploading.close();
		EventBusFactory.getInstance().unregister(this);
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	if(mc!=null){
    		// Cancelled here so that onTick and onFinish do not update views after the activity is
    		// destroyed.
    		mc.cancel();
    	}
    }
	
	 
	 /**
	  * Inner class, so its callbacks read and write the activity's counter, flags and views
	  * directly.
	  */
	 class MyCountDownTimer extends CountDownTimer{

	        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
	            super(millisInFuture, countDownInterval);
	        }

	        @Override
	        public void onFinish() {
	        	number = 60;
	        	resend_tv.setText("Resend");
	        	isSend = true;
	        	isStartSend = false;
	        	// onFinish restores the button's drawable and full opacity, undoing the flat
	        	// colour and 0.4 alpha that onTick sets every second.
	        	sent_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selnevik_login_btn_click));
	        	sent_btn.setAlpha((float) 1.0);
	        }
	        
	        @Override
	        public void onTick(long millisUntilFinished) {
	          Log.i("MainActivity", millisUntilFinished+"");
	          sent_btn.setBackgroundColor(getResources().getColor(R.color.titBlue3));
	          sent_btn.setAlpha((float) 0.4);
	          signUpSend.setVisibility(View.GONE);
	  		  receive_tv.setVisibility(View.VISIBLE);
	       	  resend_tv.setVisibility(View.VISIBLE);
	       	  isStartSend = true;
	       	  number--;
	       	  resend_tv.setText(number+"");    
	        }
	    }
}
