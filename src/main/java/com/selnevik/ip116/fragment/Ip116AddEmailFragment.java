/*
 * Screen where the user types an email address, asks the server to mail a verification code to it,
 * and then submits that code to add the address for the cached device. onClick checks the input,
 * shows a loading dialog and starts one of two asynchronous GET requests. Both pass the response
 * body to responseMsg with a type: 1 for the code request, 2 for the add request. The isSend flag
 * gates code requests: it is cleared when one starts and set again on a bodiless failure, a
 * non-200 status, a parse error or the end of the 60-second countdown, which rewrites the send
 * button each second through the shared number field.
 */
package com.selnevik.ip116.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.SystemUtility;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Ip116AddEmailFragment extends IP116sSettingBaseFragment implements View.OnClickListener {
	
	private View view;
	private EditText email_edit;//我们写一个邮箱的形式；
	private EditText emailCode_edit;
	private Button sendAddEmail_btn;
	private Button sendEmailCode_btn;
	private MyCountDownTimer mc;//我们创建一个倒计时
	private int number;
	private boolean isSend = true;
	private String userEmail;
	private String deviceId;
	private ImageView email_cloes;
	private ImageView code_cloes;


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both values are read once here and go into every request URL built below; onCreate runs
		// before onCreateView, so they are set before any click can arrive.
		userEmail = mApp.getCache().getUsername();
		deviceId = mApp.getCache().getIP116DeviceId();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run after inflation because it looks its widgets up inside view.
		view = inflater.inflate(R.layout.ip116_fragment_set_addemail,null);//我们把写一个email的界面给加载进去
		initView();//控件初始化
		initActionTitle();

		return view;
	}
	
	@Override
	public void onResume() {
	
		super.onResume();
	}
	
	
	/**
	 * banner初始化
	 */
	private void initActionTitle(){
		setActionTitle();
		
		// The title bar widgets live in the host activity's layout, not in this fragment's view,
		// so they are looked up through getActivity().
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(
				R.id.ip116s_title_center_tv);
		
		actionCenterTitleName.setText(R.string.selnevik_add_email);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);
		
		// onClick has no case for the title text id, so a tap on the title reaches default and
		// does nothing.
		actionCenterTitleName.setOnClickListener(this);
		actionBack.setOnClickListener(this);

    }

	/**
	 * 控件初始化；
	 */
	private void initView() {
		email_edit = (EditText) view.findViewById(R.id.add_email_et);
		emailCode_edit = (EditText) view.findViewById(R.id.number_code_et);
		email_cloes = (ImageView) view.findViewById(R.id.email_del);
		sendEmailCode_btn = (Button) view.findViewById(R.id.send_btn);
		sendAddEmail_btn = (Button) view.findViewById(R.id.send_add_email_btn);
		code_cloes = (ImageView) view.findViewById(R.id.code_del);
		// 60000 ms in total with 1000 ms ticks; responseMsg starts it only after a successful code
		// request.
		mc = new MyCountDownTimer(60000,1000);
		sendAddEmail_btn.setOnClickListener(this);
		sendEmailCode_btn.setOnClickListener(this);
		email_cloes.setOnClickListener(this);
		code_cloes.setOnClickListener(this);
		// Each clear icon is visible only while its own field has focus.
		email_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {    
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus) {
		        	email_cloes.setVisibility(View.VISIBLE);

		        } else {
		        	 email_cloes.setVisibility(View.GONE);
		        }
		    }
		});
		emailCode_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {    
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        if (hasFocus) {
		        	code_cloes.setVisibility(View.VISIBLE);

		        } else {
		        	code_cloes.setVisibility(View.GONE);
		        }
		    }
		});
		email_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                 if (actionId == EditorInfo.IME_ACTION_DONE) {
                     	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(email_edit.getWindowToken(), 0);
                  }
                 // Returning false leaves the Done action to the default editor handling after the
                 // keyboard is hidden.
                 return false;
             }
             });

	}

	/*****************************************************************************
	 * 重写父亲的返回部分
	 ******************************************************************************/
	public boolean onBack() {
		getFragmentManager().popBackStack();
		return true;
	}

	@Override
	public void onClick(View view) {
		
		 switch (view.getId()) {
		    case R.id.email_del:
		    	 email_edit.setText("");
		    	 break;
		    case R.id.code_del:
		    	 emailCode_edit.setText("");
		    	 break;
		    case R.id.send_btn://我们获取EMAIL验证码
		    	// While isSend is false, taps do nothing, because a code request is in flight or
		    	// the countdown is running.
		    	if (isSend) {
		    		String email = email_edit.getText().toString();
		    		if(email != null && !email.equals("")){
		    			if(SystemUtility.isCheckEmail(email)){
		    				SelnevikDialog.showUploading.show(10000);
		    				sendEmailCode(email,1);
		    				// The request is asynchronous, so the flag is cleared before any
		    				// response handler can set it again.
		    				isSend = false;
		    			}else{
		    				ToastUtil.showToast(getString(R.string.selnevik_toast_youxianggeshibuzhengque));
		    			}
		    		}else{
		    			ToastUtil.showToast(getString(R.string.selnevik_toast_qingshuruyouxiang));
		    		}
				}
		    	
		    	break;
		    case R.id.send_add_email_btn://我们发送邮箱地址
		    	String code = emailCode_edit.getText().toString().trim();
		    	// Only the code is trimmed; the email is checked and sent exactly as typed.
		    	String email = email_edit.getText().toString();
		    	if(email != null && !email.equals("")){
		    		if(SystemUtility.isCheckEmail(email)){
		    			if(code != null && !code.equals("")){
		    				// This path has no isSend-style gate, so every valid tap sends another
		    				// add request.
		    				SelnevikDialog.showUploading.show(50000);
		    				sendEmailCodeAdd(email,code,2);
		    			}else{
		    				ToastUtil.showToast(R.string.selnevik_toast_shuruyanzhengma);
		    			}
		    		}else{
		    			ToastUtil.showToast(getString(R.string.selnevik_toast_youxianggeshibuzhengque));
		    		}
		    	}else{
		    		ToastUtil.showToast(getString(R.string.selnevik_toast_qingshuruyouxiang));
		    	}
		    	break;
		    case R.id.ip116s_title_left_imgb:
		    	getFragmentManager().popBackStack();
				break;
		    default:
		}
		
	}
	
	private void sendEmailCode(String email,final int type){
		String url = SystemUtility.sendEmailCode(userEmail, email, deviceId, SystemUtility.getAPPType());
	 	
	 	AsyncHttpClient client = new AsyncHttpClient();

	 	client.get(url, new AsyncHttpResponseHandler() {
	 		
	 		@Override
	 		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	 			// A success with a null body never reaches responseMsg, so the dialog is not
	 			// closed here and isSend stays false.
	 			if(responseBody!=null){
	 				String response = new String(responseBody);
	 				responseMsg(response, type);		
	 			}
	 		}
	 		
	 		@Override
	 		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
	 				Throwable error) {
	 			if(responseBody!=null){
	 				String response = new String(responseBody);
	 				responseMsg(response, type);		
	 			}else{
	 				// A failure with no body unlocks the send button so the user can ask again.
	 				isSend = true;
	 			}
	 		}
	 	});
	}
	/**
	 * 调用网络接口验证邮箱验证码；
	 */
	private void sendEmailCodeAdd(String email,String emailCode,final int type) {
		String url = SystemUtility.sendAddPushEmail(userEmail, email,
				deviceId, emailCode);

		AsyncHttpClient client = new AsyncHttpClient();

		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					String response = new String(responseBody);
					responseMsg(response, type);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// Unlike the code request, a failure with no body here changes no state.
				if (responseBody != null) {
					String response = new String(responseBody);
					responseMsg(response, type);
				}
			}
		});
	}
	
	
	/**
	 * 处理服务器返回的状态码；type 1 为获取验证码，2 为添加邮箱
	 */
	private void responseMsg(String response , int type) {
		// Closes the loading dialog opened in onClick before acting on the status. A reply that
		// comes after the user has left the screen changes nothing more.
		SelnevikDialog.showUploading.close();
		if (!isAdded()) {
			return;
		}
		try{
			try {
				JSONObject mMsg = new JSONObject(response);
				// The status is found by scanning the top-level keys; if none is "status", the
				// fallback getString throws JSONException and the catch below handles it.
				Iterator<?> keys = mMsg.keys();
				String status = null;
				while (keys.hasNext()) {
					String key = keys.next().toString();
					if(key.equals("status")){
						status = mMsg.getString(key);
					}
				}
				if(status == null){
					JSONObject result = new JSONObject(response);
					status = result.getString("status");
				}
				// A code request that failed unlocks the send button again.
				if (type == 1 && !status.equals("200")) {
					isSend = true;
				}
				// Worked cases: type 1 with "200" shows a toast and starts the countdown; type 2
				// with "200", or either type with "201", leaves the screen and resets the button;
				// "463" shows a toast; any other status shows the text from getFailType.
				if (status.equals("200") && type == 1) {// 获取验证码
					ToastUtil.showToast(getString(R.string.selnevik_toast_codesendok));
					// number is set to 60 before start, and onTick decrements before it writes the
					// label, so the first label shows 59.
					number = 60;
					mc.start();
				}else if(status.equals("201") || (status.equals("200") && type == 2)){ // 设置成功
					getFragmentManager().popBackStack();
					number = 60;
					sendEmailCode_btn.setText(getString(R.string.selnevik_email_sinup_send));
					isSend = true;
				}else if (status.equals("463")) {
					ToastUtil.showToast(R.string.selnevik_email_sinup);
				}else{
					SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
				}
			} catch (JSONException e) {
				// After a parse error, only a code request unlocks the button.
				if (type == 1) {
					isSend = true;
				}
				SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
			}
		} catch (Throwable e) {
			// Anything caught here is rethrown unchanged.
			throw e;
		}
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the button and resources after the
		// fragment is gone.
		if(mc != null){ mc.cancel(); }
		
		super.onDestroy();
	}
	
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			number = 60;
			// Puts back the send label and the normal background that onTick replaced, and allows
			// a new code request.
			sendEmailCode_btn.setText(getString(R.string.selnevik_email_sinup_send));
			isSend = true;
			sendEmailCode_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selnevik_passwordc_selector));
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.i("MainActivity", millisUntilFinished + "");
			sendEmailCode_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selnevik_email_send));  
			// Counts down by one each tick, so the button shows the resend text followed by 59, 58
			// and so on in parentheses.
			number--;
			sendEmailCode_btn.setText(getString(R.string.selnevik_add_email_resend) + "(" + number + ")");
			
		}

	}
	
	
}
