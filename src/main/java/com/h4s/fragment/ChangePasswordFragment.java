/*
 * A password-change screen: onCreateView inflates the layout, restyles the hosting activity's
 * action bar and wires listeners that show or hide clear icons and hints as the three fields
 * change. Tapping save checks the entries in a fixed order, sends the request through AMpubReq
 * with the new password remembered in cNEW_PWD, and shows an uploading dialog. The reply arrives
 * as a String on the LiveDataBus key "AM_key_change_pwd", watched from onResume until onStop. A
 * reply of "200" writes cNEW_PWD to the cache and pops the back stack; any other non-null reply
 * shows a failure message.
 */
package com.h4s.fragment;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.am.AMpubReq;
import com.base.livebus.LiveDataBus;
import com.base.utils.CGI;
import com.base.utils.FCI;
import com.base.utils.LogCtrl;
import com.h4s.H4sCtrl;
import com.h4s.SelnevikDialog;
import com.h4s.StatusBarUtils;
import com.h4s.ToastUtil;
import com.module.h4s.R;

public class ChangePasswordFragment extends AccountBaseFragment {

	private EditText oldPwd;
	private TextView  oldPwdHint;
	private EditText newPwd;
	private TextView newPwdHint;
	private EditText conNewPwd;
	private TextView conPwdHint;
	private TextView conPwdResult;
	private Button delpwdBtn;
	/**
	 * Root of the inflated layout; initView finds its children here, so it must be assigned before
	 * initView runs.
	 */
	private View view;
	private Button ok_btn;
	/**
	 * Captured in onCreateView and used to pop this screen on the back button and after a
	 * successful change.
	 */
	private FragmentManager ftm;
	private static final LogCtrl LOG = LogCtrl.getLog();
	private ImageView oldPwdClose;
	private ImageView newPwdClose;
	private ImageView reNewPwdClose;
	private Button changpwdBtn;
	private String newPwdStr;
	private boolean isChecked = false;
	/**
	 * New password recorded when the request is sent, so the reply observer can write it to the
	 * cache later.
	 */
	private String cNEW_PWD;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_changepassword, null);
		ftm=getFragmentManager();
		// initActionTitle looks up views in the hosting activity, not in this fragment's layout,
		// so the activity must contain them.
		initActionTitle();
		initView();
		hideMainBottom();
		return view;
	}

	/**
	 * 删除监听事件
	 */
	private void onLiveDataEventRemove() {
		// Removes the same changePwdObserver instance that onLiveDataEventForever registered, so
		// replies are only handled between onResume and onStop.
		LiveDataBus.get("AM_key_change_pwd", String.class).removeObserver(changePwdObserver);
	}

	/**
	 * Receives the result code of the change request. A null value is ignored and the uploading
	 * dialog stays open. For example, a reply of "401" when the typed new password differs from
	 * the cached one shows the text H4sCtrl.getFailType gives for "401".
	 */
	private Observer<String> changePwdObserver = new Observer<String>() {
		@Override
		public void onChanged(@Nullable String token) {
			LOG.d("AM_KEY_LOGIN_USER_TOKEN  token:" + token);
			if (token != null) {
					SelnevikDialog.showUploading.close();
					if (token.equals("200")) {
						ToastUtil.showToast(getActivity(), getString(R.string.selnevik_toast_mimaxiugaichenggong));
						// Stores the value recorded at send time, not the current field text,
						// which the user may have edited since.
						H4sCtrl.getCache().setPassword(cNEW_PWD);
						ftm.popBackStack();
					}else {
						// If the trimmed new password equals the password held in the cache, the
						// message for code "464" replaces the one for the received code.
						if (newPwd.getText().toString().trim().equals(H4sCtrl.getCache().getPassword())){
							SelnevikDialog.showMessageDialog(getActivity(),H4sCtrl.getFailType(getContext(),"464"));
						}else {
							SelnevikDialog.showMessageDialog(getActivity(),H4sCtrl.getFailType(getActivity(),token));
						}
					}
				}
			}
	};
	/**
	 * 添加监听事件
	 */
	private void onLiveDataEventForever() {
		// Called from onResume; paired with onLiveDataEventRemove in onStop.
		LiveDataBus.get("AM_key_change_pwd", String.class).observeForever(changePwdObserver);
	}
	private void initActionTitle(){
		//set actionBar background color
		RelativeLayout title=getActivity().findViewById(R.id.h4_actionBar_rlt);
		title.setBackgroundColor(getResources().getColor(R.color.color_2D3762));
		//set actionbar status color
		StatusBarUtils.setWindowStatusBarColor(getActivity(), StatusBarUtils.H4TitltColor);
		//set the back button icon and event
		ImageButton back=getActivity().findViewById(R.id.action_menuAndback);
		back.setImageResource(R.drawable.selnevik_ic_back);
		back.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
		// Back-button clicks reach this fragment's onClick through the action_menuAndback branch.
		back.setOnClickListener(this);
		//Set the title visible and its content
		TextView title_text=getActivity().findViewById(R.id.action_center_title_name);
		title_text.setVisibility(View.VISIBLE);
		title_text.setText(R.string.selnevik_main_left_accout_change);
		title_text.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
		ImageButton close=getActivity().findViewById(R.id.action_right_right_image);
		close.setImageResource(R.drawable.aw1_net_delete_close);
		close.setVisibility(View.GONE);//hide the close button
	}
	@Override
	public boolean onBack() {
		return super.onBack();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.action_menuAndback) { //back the page
			ftm.popBackStack();
		} else if (id == R.id.btn_h4_bg_ok) { //save button
			// Checks run in order: old, new and confirm must be non-empty after trimming, then new
			// must equal confirm, then FCI.getIsSpecialPass must accept it. Only the first failing
			// check reports. Example: old "abc", new "a1b2", confirm "a1b3" shows conPwdResult and
			// sends nothing.
			String oldPassword = oldPwd.getText().toString().trim();
			if (oldPassword == null || oldPassword.equals("")) {
				ToastUtil.showToast(getActivity(), R.string.selnevik_toast_qingshurumima_old);
				return;
			}
			String newPassword = newPwd.getText().toString().trim();
			if (newPassword == null || newPassword.equals("")) {
				ToastUtil.showToast(getActivity(), R.string.selnevik_toast_qingshurumima_new);
				return;
			}
			String reNewPassword = conNewPwd.getText().toString().trim();
			if (reNewPassword == null || reNewPassword.equals("")) {
				ToastUtil.showToast(getActivity(), R.string.selnevik_toast_qingshurumima_re_enter);
				return;
			}
			if (!newPassword.equals(reNewPassword)) {
				// Nothing in this code hides conPwdResult again once it is shown.
				conPwdResult.setVisibility(View.VISIBLE);
				return;
			}
			// The format check runs on the confirm text, which equals the new password at this
			// point.
			if(!FCI.getIsSpecialPass(reNewPassword)){
				ToastUtil.showToast(getActivity(), R.string.selnevik_toast_lmimabixushishuzihezimuzucheng);
				return;
			}
			// With an empty cached username nothing is sent and no message appears.
			String account=H4sCtrl.getCache().getUsername();
			if(!account.isEmpty()){
				sendChangePassword(account,oldPassword, newPassword);
				// The dialog opens after the send; changePwdObserver closes it when a reply
				// arrives.
				SelnevikDialog.showUploading.show(getActivity(), 10000);
			}
		} else if (id == R.id.pwd_eye) {
			// the eye button has no action here
		} else if (id == R.id.oldPwd_close) {//old password delete button
				oldPwd.setText("");
		} else if (id == R.id.newPwd_close) {//new password delete button
			newPwd.setText("");
		} else if (id == R.id.reNewPwd_close) {//confirm password delete button
			conNewPwd.setText("");
		}

	}

	/**
	 * pwa_tv stays local; the new-password focus listener captures it to toggle the tip.
	 */
	private void initView() {
		//Prompt content
		TextView pwa_tv=view.findViewById(R.id.pwa_tv);
		pwa_tv.setVisibility(View.GONE);
		// original password
		oldPwdHint =  view.findViewById(R.id.oldpwd_hint);
		oldPwdHint.setVisibility(View.GONE);
		oldPwd =  view.findViewById(R.id.oldPwdEditText);
		// new password
		newPwdHint =view.findViewById(R.id.signUpPwdTips);
		newPwd =  view.findViewById(R.id.newPwdEditText);
		// confirm password
		conPwdHint = view.findViewById(R.id.confirm_hint);
		conNewPwd = view.findViewById(R.id.conNewPwdEditText);
		conPwdResult =  view.findViewById(R.id.confirm_result_hint);
		oldPwdClose = view.findViewById(R.id.oldPwd_close);
		oldPwdClose.setOnClickListener(this);
		newPwdClose = view.findViewById(R.id.newPwd_close);
		newPwdClose.setOnClickListener(this);
		reNewPwdClose = view.findViewById(R.id.reNewPwd_close);
		reNewPwdClose.setOnClickListener(this);
		//save button
		ok_btn = view.findViewById(R.id.btn_h4_bg_ok);
		ok_btn.setOnClickListener(this);
		oldPwd.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear icon shows only while the field is focused and non-empty.
				if(oldPwd.getText().length()>0&&hasFocus){
					oldPwdClose.setVisibility(View.VISIBLE);
				}else{
					oldPwdClose.setVisibility(View.INVISIBLE);
				}
			}
		});
		oldPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Typing shows the hint and clear icon and emptying hides them; INVISIBLE keeps
				// their layout space, unlike the GONE used for the other fields.
				if (oldPwd.getText().length()>0&& oldPwd.isFocusable()){
					oldPwdHint.setVisibility(View.VISIBLE);
					oldPwdClose.setVisibility(View.VISIBLE);
				}else {
					oldPwdHint.setVisibility(View.INVISIBLE);
					oldPwdClose.setVisibility(View.INVISIBLE);
				}
			}
		});
		newPwd.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The tip appears when the field loses focus with text in it and is hidden on
				// regaining focus.
				if (newPwd.length() != 0 && !hasFocus) {
					pwa_tv.setVisibility(View.VISIBLE);
				} else {
					pwa_tv.setVisibility(View.GONE);
				}

				if(newPwd.getText().length()>0&&hasFocus){
					newPwdClose.setVisibility(View.VISIBLE);
				}else{
					newPwdClose.setVisibility(View.GONE);
				}
			}
		});
		conNewPwd.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(conNewPwd.getText().length()>0&&hasFocus){
					reNewPwdClose.setVisibility(View.VISIBLE);
				}else{
					reNewPwdClose.setVisibility(View.GONE);
				}
			}
		});
		conNewPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Hint and clear icon show only while the confirm field has text and focus.
				if (conNewPwd.getText().length()>0&& conNewPwd.isFocused()){
					conPwdHint.setVisibility(View.VISIBLE);
					reNewPwdClose.setVisibility(View.VISIBLE);
				}else {
					conPwdHint.setVisibility(View.GONE);
					reNewPwdClose.setVisibility(View.GONE);
				}
			}

		});

	}
	private void sendChangePassword(String account,String pwd,String newPwd) {
		// Set before the request goes out so the observer can read it when the reply comes.
		this.cNEW_PWD=newPwd;
		AMpubReq.INSTANCE.sendChangePassword(CGI.getUacIp(), account, pwd, newPwd);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on every resume, so the reply is caught while the screen is visible.
		onLiveDataEventForever();
		setTouchModeAboveNone();
	}

	@Override
	public void onStop() {
		super.onStop();
		onLiveDataEventRemove();
	}
}
