/*
 * Runs the screen that changes the account password. The user enters the old password, the new one
 * and a confirmation, and clear icons and hints appear or hide as each field gains focus or text.
 * onCreateView inflates the layout, restyles the host activity's action bar and wires the
 * listeners. An OK tap runs the checks in order and, if they all pass, posts a JSON request and
 * shows an uploading dialog. Both network callbacks end in responseMsg, which closes that dialog,
 * reads "status", and on "200" caches the new password and pops the back stack.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.StatusBarUtils;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the action-bar back button, the three clear icons and the OK
 * button; onClick tells them apart by view id.
 */
public class ChangePasswordFragment extends AccountBaseFragment{

	private Button changpwdBtn,delpwdBtn;
	
	private EditText oldPwd;
	private EditText newPwd;
	private EditText conNewPwd;
	private ImageView oldPwdClose;
	private ImageView newPwdClose;
	private ImageView reNewPwdClose;
	/**
	 * Trimmed copy of the new-password field, refreshed on every edit by that field's text
	 * watcher.
	 */
	private String newPwdStr;
	private Button ok_btn;
	private FragmentManager ftm;
	
	private View view;
	private boolean isChecked = false;
	private TextView oldPwdHint, newPwdHint, conPwdHint,conPwdResult;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The parent is null, so the layout's root view gets no layout params from a container
		// here.
		view = inflater.inflate(R.layout.selnevik_frag_changepassword, null);
		
		// Kept for onBack and for the success path in responseMsg, which both pop the back stack.
		ftm = getFragmentManager();
		initActionTitle();
		initView();
		hideMainBottom();
		return view;
	}
	
	private void initActionTitle(){
		// These views belong to the activity's shared action bar, not to this fragment's layout,
		// so the colour, icon and title set here stay on the activity until other code changes
		// them.
		RelativeLayout action_title_background = (RelativeLayout)getActivity().findViewById(R.id.h4_actionBar_rlt);
		action_title_background.setBackgroundColor(this.getResources().getColor(R.color.h4_main_live_bg));
		StatusBarUtils.setWindowStatusBarColor(getActivity(),R.color.h4_main_live_bg);
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		actionBack.setImageResource(R.drawable.smanso_ic_back);
		actionBack.setColorFilter(this.getResources().getColor(R.color.white));
		// Routes the back icon to this fragment's onClick, where R.id.action_menuAndback calls
		// onBack.
		actionBack.setOnClickListener(this);
		TextView actionTitle = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		actionTitle.setVisibility(View.VISIBLE);
		actionTitle.setText(R.string.selnevik_main_left_accout_change);
		actionTitle.setTextColor(this.getResources().getColor(R.color.white));
		
		ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		actionRightEdit.setImageResource(R.drawable.aw1_net_delete_close);
		actionRightEdit.setVisibility(View.GONE);
		
	}

	@Override
	public boolean onBack() {
		// Pops this fragment off the stack before handing over to the base class.
		ftm.popBackStack();
		return super.onBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:
			onBack();
			break;
		case R.id.oldPwd_close:
			oldPwd.setText("");
			break;
		case R.id.newPwd_close:
			newPwd.setText("");
			break;
		case R.id.reNewPwd_close:
			conNewPwd.setText("");
			break;
		case R.id.btn_h4_bg_ok:
			
			// Trimming makes whitespace-only input count as empty. Each check stops at the first
			// failure, shows one toast and leaves the remaining checks unrun.
			String mOldPwd = oldPwd.getText().toString().trim();
			if(mOldPwd == null || mOldPwd.equals("")) {
				ToastUtil.showToast(R.string.selnevik_toast_qingshurumima_old);
				break;
			}
			String mNewPwd = newPwd.getText().toString().trim();
			if(mNewPwd == null || mNewPwd.equals("")) {
				ToastUtil.showToast(R.string.selnevik_toast_qingshurumima_new);
				break;
			}
			String mConNewPwd = conNewPwd.getText().toString().trim();
			
			if(mConNewPwd == null || mConNewPwd.equals("")) {
				ToastUtil.showToast(R.string.selnevik_toast_qingshurumima_re_enter);
				break;
			}
			// A mismatch shows an inline hint under the confirmation field instead of a toast.
			if(!mNewPwd.equals(mConNewPwd)){
				conPwdResult.setVisibility(View.VISIBLE);
				break ;
			}

			
			
			// The confirmation is equal to the new password by this point, so this applies the
			// format rule to the new password.
			if(!SystemUtility.getIsSpecialPass(mConNewPwd)) {
				ToastUtil.showToast(R.string.selnevik_toast_lmimabixushishuzihezimuzucheng);
				break;
			}
			
			
			 // The cached username is sent as the account email. If it is empty, no request is
			 // sent and no dialog appears.
			 String email = mApp.getCache().getUsername();
			 if(!email.isEmpty()){
				 sendChangePassword(email, mOldPwd, mNewPwd);
				 // The dialog opens after the request starts, and responseMsg closes it when
				 // either callback runs.
				 SelnevikDialog.showUploading.show(10000);
			 }


			break;
		}
	}
	

	private void initView() {
		final TextView pwa_tv = (TextView) view.findViewById(R.id.pwa_tv);
		// Starts hidden. The new-password focus listener shows it once that field loses focus
		// while holding text.
		pwa_tv.setVisibility(View.GONE);
		oldPwdHint = (TextView)view.findViewById(R.id.oldpwd_hint);
		oldPwdHint.setVisibility(View.GONE);
		oldPwd = (EditText)view.findViewById(R.id.oldPwdEditText);		
		newPwdHint = (TextView)view.findViewById(R.id.signUpPwdTips);
		newPwd = (EditText)view.findViewById(R.id.newPwdEditText);
		conPwdHint = (TextView)view.findViewById(R.id.confirm_hint);
		conNewPwd = (EditText)view.findViewById(R.id.conNewPwdEditText);
		conPwdResult = (TextView) view.findViewById(R.id.confirm_result_hint);
		
		oldPwdClose = (ImageView)view.findViewById(R.id.oldPwd_close);
		oldPwdClose.setOnClickListener(this);
		
		newPwdClose = (ImageView)view.findViewById(R.id.newPwd_close);
		newPwdClose.setOnClickListener(this);
		
		reNewPwdClose = (ImageView)view.findViewById(R.id.reNewPwd_close);
		reNewPwdClose.setOnClickListener(this);
		
		ok_btn = (Button)view.findViewById(R.id.btn_h4_bg_ok);
		ok_btn.setOnClickListener(this);
		// The clear icon shows only while the field is focused and non-empty.
		oldPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (oldPwd.getText().length() > 0 && hasFocus) {
					oldPwdClose.setVisibility(View.VISIBLE);
				}else {
					oldPwdClose.setVisibility(View.INVISIBLE);
				}
				
			}
		});
		oldPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The hint and the clear icon both follow whether the field has text.
				if (oldPwd.getText().length() > 0 && oldPwd.isFocusable()) {
					oldPwdHint.setVisibility(View.VISIBLE);
					oldPwdClose.setVisibility(View.VISIBLE);
				}else {
					oldPwdHint.setVisibility(View.INVISIBLE);
					oldPwdClose.setVisibility(View.INVISIBLE);
				}
			}
		});
		newPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// For example, if the user types "abc" and moves to another field, the length is 3
				// and hasFocus is false, so pwa_tv becomes visible. Focusing the field again hides
				// it.
				if(newPwd.length()==0|| hasFocus){
					pwa_tv.setVisibility(View.GONE);
				}else{
					pwa_tv.setVisibility(View.VISIBLE);	
				}
				if (newPwd.getText().length() > 0 && hasFocus) {
					newPwdClose.setVisibility(View.VISIBLE);
				}else {
					newPwdClose.setVisibility(View.GONE);
				}
				
			}
		});
		newPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text trims to length 0, which hides the hint and the clear icon.
				newPwdStr = newPwd.getText().toString().trim();
				
				if (newPwdStr.length() > 0 && newPwd.isFocused()) {
					newPwdClose.setVisibility(View.VISIBLE);
					newPwdHint.setVisibility(View.VISIBLE);
				}else {
					newPwdHint.setVisibility(View.INVISIBLE);
					newPwdClose.setVisibility(View.INVISIBLE);
				}
			}
		});
		conNewPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (conNewPwd.getText().length() > 0 && hasFocus) {
					reNewPwdClose.setVisibility(View.VISIBLE);
				}else {
					reNewPwdClose.setVisibility(View.GONE);
				}
				
			}
		});
		conNewPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The confirmation hint and the clear icon show only while this field is focused
				// and non-empty.
				if (conNewPwd.getText().length() > 0 && conNewPwd.isFocused()) {
					conPwdHint.setVisibility(View.VISIBLE);
					reNewPwdClose.setVisibility(View.VISIBLE);
				}else {
					conPwdHint.setVisibility(View.GONE);
					reNewPwdClose.setVisibility(View.GONE);
				}
			}
		});
		
		
		

	}

	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	
	
	private void sendChangePassword(String email,final String oldPwd,final String newPwd) {
		
		// Request body with three keys: userEmail, oldPw and newPw.
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("userEmail", email);
			jsonObj.put("oldPw", oldPwd);
			jsonObj.put("newPw", newPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ByteArrayEntity entity = null;
		try {
			// The JSON text is sent as UTF-8 bytes. The content type is set on the entity and also
			// passed to post.
			entity = new ByteArrayEntity(jsonObj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = SystemUtility.setChangePw2();
		AsyncHttpClient client = new AsyncHttpClient();
		// Both callbacks pass the captured newPwd to responseMsg, so the cache can be updated on
		// success or compared on failure.
		client.post(getActivity(), url, entity, "application/json",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.i("--------00", "onSuccess" + response);
						
						responseMsg(response.toString(),newPwd);
							
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.i("--------00", "onFailure" + errorResponse);
						
						// A null error body becomes "", which the JSONObject constructor rejects.
						// That lands in responseMsg's catch and shows the generic failure.
						responseMsg(errorResponse == null ? "" : errorResponse.toString(),newPwd);
					}
				});
	}

	/**
	 * Parses a response body, turns it into a toast or an error dialog, and updates the cache and
	 * the back stack only on success.
	 */
	private void responseMsg(String response,String newPwd){
		SelnevikDialog.showUploading.close();
		try {
			JSONObject mMsg = new JSONObject(response);
			// Looks for the "status" key by scanning the keys. If it is absent, the getString
			// fallback below throws, and control goes to the catch block.
			Iterator<?> keyIterator = mMsg.keys();
			String status = null;
			while (keyIterator.hasNext()) {
				String key = keyIterator.next().toString();
				if (key.equals("status")) {
					// getString also turns a numeric status into text, so {"status":200} and
					// {"status":"200"} both give "200".
					status = mMsg.getString(key);
				}
			}
			if (status == null) {
				JSONObject obj = new JSONObject(response);
				status = obj.getString("status");
			}

			if (status.equals("200")) {
				ToastUtil.showToast(getString(R.string.selnevik_toast_mimaxiugaichenggong));
				// The cache is updated only here. In the else branch, the cached value is still
				// the password from before this attempt.
				mApp.getCache().setPassword(newPwd);
				ftm.popBackStack();
				
			}else {
				// New password is the same as the stored one
				if (newPwd.equals(mApp.getCache().getPassword())) {
					// When the new password matches the cached one, the fixed code "464" is shown
					// regardless of the status the server returned.
					SelnevikDialog.showMessageDialog(SystemUtility.getFailType("464"));
				}else {
					SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));	
				}
				
			}
						
		} catch (JSONException e) {
			// Covers a body that is not JSON or has no status, and shows the message for an empty
			// failure code.
			SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}
	
	
}
