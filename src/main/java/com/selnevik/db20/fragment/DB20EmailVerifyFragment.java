/*
 * Adds a notification email for the device gid in two steps. The send button checks the typed
 * address and stores it in email. It then starts a 60-second countdown that disables and relabels
 * the button, and requests a code by calling SystemUtility.sendEmailCode. The confirm button sends
 * that stored address with the typed code via SystemUtility.sendAddPushEmail and shows a
 * full-window progress dialog. A reply containing "200" closes the dialog, stops the countdown and
 * pops the back stack, and any other reply shows a wrong-code or bad-request toast.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import org.apache.http.Header;

/**
 * 验证码邮箱fragment添加到设置界面中
 */
public class DB20EmailVerifyFragment extends DB20SettingBaseFragment {
	private View view;
	private FragmentManager ftm;
	private ImageButton actionBack;
	private EditText verify_email;
	private EditText verify_code;
	private ImageView verify_del;
	private ImageView code_del;
	private Button verify_send;
	/**
	 * Created on the first send and reused on later sends. onDestroyView cancels it and clears it
	 * so that no tick touches the buttons after the view is gone.
	 */
	private MyCountDownTimer countDownTimer;
	/**
	 * Seconds shown on the resend label. It is set to 60 in onCreateView and in onFinish, and
	 * decremented once per tick.
	 */
	private int number;
	/**
	 * Progress dialog shown while a code is being confirmed. Each showBuild call replaces it.
	 */
	private Dialog build;
	private boolean isSend = false;
	/**
	 * Address that passed both checks on the last send. The confirm step uses this value, not the
	 * field's current text, and it stays null until a send passes validation.
	 */
	private String email;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_email_verify, null);
		ftm = getFragmentManager();
		initActionTitle();
		initView();
		number = 60;
		return view;
	}

	private void initView() {
		verify_email = (EditText) view
				.findViewById(R.id.ip116s_email_verify_email);
		verify_code = (EditText) view.findViewById(R.id.ip116_email_verify_code);
		verify_del = (ImageView) view.findViewById(R.id.ip116_email_verify_del);
		verify_send = (Button) view.findViewById(R.id.ip116_email_verify_send);
		Button verify_bt = (Button) view.findViewById(R.id.ip116s_email_verify_bt);
		code_del = (ImageView) view.findViewById(R.id.ip116_verify_code_del);
		verify_send.setOnClickListener(this);
		verify_bt.setOnClickListener(this);

		setTextDelete(verify_email, verify_del);
		setTextDelete(verify_code, code_del);
	}

	private void setTextDelete(final EditText et, final ImageView del) {

		// Losing focus always hides the clear icon. Gaining focus shows it only when the field
		// already holds text.
		et.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					del.setVisibility(View.GONE);
				} else {
					final String text = et.getText().toString();
					if (!TextUtils.isEmpty(text)) {
						del.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		// Text changes update the icon only while the field has focus, so changes to an unfocused
		// field leave the icon hidden.
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				final String text = et.getText().toString();
					if (et.isFocused()) {
						if (TextUtils.isEmpty(text)) {
							del.setVisibility(View.GONE);
						} else {
							del.setVisibility(View.VISIBLE);
						}
					} 
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		// Clearing the text fires onTextChanged, which hides the icon again while the field is
		// focused.
		del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et.setText("");
			}
		});
	}

	private void initActionTitle() {
		setActionTitle();
		actionBack = (ImageButton) getActivity().findViewById(
				R.id.db20_action_menuAndback);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(
				R.id.db20_action_center_title_name);
		actionCenterTitleName.setText(R.string.selnevik_add_email);
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);
		// This fragment's onClick handles the db20_action_menuAndback id.
		actionBack.setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	@Override
	public boolean onBack() {
		ftm.popBackStack();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.db20_action_menuAndback:
			// Hides the keyboard before popping, which onBack does not do.
			hideSoftKeyboard();
			ftm.popBackStack();
			break;
		case R.id.ip116_email_verify_send:
			String input = verify_email.getText().toString();
			if (TextUtils.isEmpty(input)) {
				ToastUtil.showToast(R.string.selnevik_toast_qingshuruyouxiang);
				return;
			}
			if (!SystemUtility.isCheckEmail(input)) {
				ToastUtil.showToast(R.string.selnevik_toast_zhanghaoweizhuce);
				return;
			}
			// Stored only after both checks pass, so a rejected address never replaces an earlier
			// valid one.
			email = input;
			if (countDownTimer == null) {
				// 60000 ms in steps of 1000 ms gives about sixty ticks. The timer is built once
				// and restarted on later sends.
				countDownTimer = new MyCountDownTimer(60000, 1000);
			}
			// The countdown starts before the request, so the button stays disabled whether or not
			// the code request succeeds.
			countDownTimer.start();
			getEmailCode(gid, email);
			break;
		case R.id.ip116s_email_verify_bt:
			String code = verify_code.getText().toString();
			// Needs a typed code and an address from an earlier valid send. Otherwise the press
			// does nothing and shows no toast.
			if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(email)) {
				addPushEmail(gid, email, code);
				// The request is asynchronous, so the dialog shown here exists by the time the
				// reply is handled.
				showBuild();
			}
			break;
		default:
			break;
		}
	}
	private void addPushEmail(String gid, String email, String code) {
		String url = SystemUtility.sendAddPushEmail(
				mApp.getCache().getUsername(), email, gid, code);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(true);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response = new String(responseBody);
				// Success is judged by the body text containing "200", not by the HTTP status
				// code.
				if (!TextUtils.isEmpty(response) && response.contains("200")) {
					if (build != null) {
						build.dismiss();
					}
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					// The screen is left only on success. On a wrong code the user stays and can
					// try another one.
					ftm.popBackStack();
				} else {
					if (build != null) {
						build.dismiss();
					}
					ToastUtil.showToast(R.string.selnevik_toast_status_wrong_code);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The dialog is always dismissed; a reply body means a wrong code, no body a
				// failed request.
				if (build != null) {
					build.dismiss();
				}
				if (responseBody != null) {
					ToastUtil.showToast(R.string.selnevik_toast_status_wrong_code);
				} else {
					ToastUtil.showToast(R.string.selnevik_toast_status_badrequest);
				}
			}
		});
	}

	private void getEmailCode(String gid, String email) {
		String url = SystemUtility.sendEmailCode(mApp.getCache().getUsername(),
				email, gid, "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(true);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response = new String(responseBody);
				// Only a reply containing "200" gives feedback. Any other reply, and any failure,
				// shows nothing.
				if (!TextUtils.isEmpty(response) && response.contains("200")) {
					ToastUtil.showToast(R.string.selnevik_toast_codesendok);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					String response = new String(responseBody);
				}
			}
		});
	}
	/**
	 * 显示dialog
	 */
	private void showBuild() {
		// Dismissing and dropping a previous dialog keeps only one on screen.
		if (build != null) {
			build.dismiss();
			build = null;
		}
		build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		TextView view = (TextView) build.findViewById(R.id.login_wifi_others);
		ProgressBar buildProgessBer = (ProgressBar) build
				.findViewById(R.id.step3_progressBar);
		ProgressBar buildProgessBer_conn = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);
		// Only the spinner is shown. The second bar is hidden, so its max of 60 is not seen.
		buildProgessBer.setVisibility(View.VISIBLE);
		buildProgessBer_conn.setVisibility(View.GONE);
		buildProgessBer_conn.setMax(60);
		Button buildButton = (Button) build
				.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setBackgroundResource(R.drawable.db20_button_blue_selector);
		buildButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog. The request keeps running, and its callback may
				// still pop the screen or show a toast.
				build.dismiss();
			}
		});
	}

	/**
	 * Drives the resend button. Each tick disables and greys it and shows the seconds left, and
	 * finishing restores the send label and enables it again.
	 */
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Reset here so the next send counts down from 60 again.
			number = 60;
			verify_send.setText(R.string.selnevik_email_sinup_send);
			isSend = true;
			verify_send
					.setBackgroundResource(R.drawable.db20_button_blue_selector);
			verify_send.setTextColor(getResources().getColor(R.color.white));
			verify_send.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.i("MainActivity", "" + millisUntilFinished);
			// CountDownTimer calls onTick right after start, so the first label reads (59). After
			// that the count falls by one per tick.
			number--;
			verify_send.setEnabled(false);
			verify_send.setBackgroundResource(R.drawable.db20_email_bt_gray);
			verify_send.setText(getString(R.string.selnevik_add_email_resend) + "("
					+ number + ")");
			verify_send.setTextColor(getResources().getColor(R.color.textwrite_80));
		}
	}
}
