/*
 * Settings page where the user renames the cached device and deletes it. The name field stays
 * disabled until the pencil icon is tapped. showEdit switches between browse mode (pencil shown)
 * and edit mode (clear icon shown), and the keyboard's Done action returns to browse mode. Name
 * length is bounded both by a ByteLimitWatcher and by a second watcher that calls
 * limitEditTextSize. The title back button saves a non-empty name and pops the page. The delete
 * button opens a confirmation, and its OK calls delDevice, whose asynchronous success callback
 * removes the device locally and finishes the activity.
 */
package com.selnevik.ip116.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.event.GetDeviceList;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import org.apache.http.Header;
import org.json.JSONException;

public class IP116sSettingShareFragment extends IP116sSettingBaseFragment {
	private static final Log LOG = Log.getLog();

	private ImageButton actionBack;
	private TextView actionCenterTitleName;
	private FragmentManager ftm;
	private Button delete_device_rlt;
	private Dialog build;
	private View view;
	private EditText name_et;
	private ImageView editName_imgv, et_del;
	private String deviceId;
	/**
	 * Loaded in initView from acMger by the cached device id. initView calls getNickName on it
	 * directly, so an account must exist for that id.
	 */
	private Account account;
	private String mtimeZone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.ip116s_frag_setting_share, null);
		// Activity-level manager, so popBackStack on back removes this page from the activity's
		// back stack.
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		showActionTitle();
		initView();

		return view;
	}

	/***********************************************
	 * method description:初始化标题栏
	 ***********************************************/
	private void initActionTitle()
	{
		setActionTitle();
		// Title views belong to the activity and are shared with the other setting pages that look
		// up the same ids.
		actionBack = (ImageButton) getActivity()
				.findViewById(R.id.ip116s_title_left_imgb);
		actionCenterTitleName = (TextView) getActivity().findViewById(
				R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.action_settings);

		actionBack.setImageResource(R.drawable.ip116s_ic_back);

		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);
		actionCenterTitleName.setOnClickListener(this);
		actionBack.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	private void initView() {

		et_del = (ImageView) view.findViewById(R.id.ip116_set_editName_del);
		name_et = (EditText) view.findViewById(R.id.ip116s_set_share_et);
		editName_imgv = (ImageView) view.findViewById(R.id.ip116_set_editName_imgv);
		editName_imgv.setColorFilter(getResources().getColor(R.color.white));
		// This watcher and the one added below both see every edit.
		ByteLimitWatcher byteLimitWatcher = new ByteLimitWatcher(name_et);
		name_et.addTextChangedListener(byteLimitWatcher);

		// Set here, so it is ready before onResume builds its cache key from it.
		deviceId = getCache().getIP116DeviceId();
		account = acMger.getAccount(deviceId);
		String name = account.getNickName();

		//默认是不可点击
		name_et.setEnabled(false);

		// A device without a nickname shows a fixed default name.
		if (name != null) {
			name_et.setText(name);
		} else {
			name_et.setText("HD WiFi Camera");
		}

		delete_device_rlt = (Button) view.findViewById(R.id.ip116s_delete_device_rlt);
		delete_device_rlt.setOnClickListener(this);

		// The pencil toggles the soft keyboard and switches the field into edit mode.
		editName_imgv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
				showEdit(true);
			}
		});

		et_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name_et.setText("");
			}
		});

		name_et.setOnEditorActionListener(userNameActionListener); //名称输入框监听
		name_et.addTextChangedListener(watcher);

	}


	/******************************************
	 * monitor for name
	 *******************************************/
	TextView.OnEditorActionListener userNameActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromInputMethod(view.getWindowToken(), 0);
				}
				showEdit(false);
			}
			return false;
		}
	};


	/**
	 * Trims the name on each change. limitEditTextSize calls setText, which fires this watcher
	 * again on the shortened text.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence cs, int start, int before, int count) {
			limitEditTextSize(name_et);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		mtimeZone = getMemoryCache().get(deviceId + "timezone");
	}

	// ==========================================
	// name
	// ==========================================

	private void showEdit(boolean visible) {
		if (visible) {

			//底下方可点击
			name_et.setEnabled(true);
			name_et.requestFocus();
			name_et.findFocus();
			name_et.setSelection(name_et.getText().length());
			editName_imgv.setVisibility(View.GONE);
			et_del.setVisibility(View.VISIBLE);

		} else {
			editName_imgv.setVisibility(View.VISIBLE);
			et_del.setVisibility(View.GONE);
			name_et.setEnabled(false);
		}
	}

	/**
	 * 限制EditText输入内容的长度
	 *
	 * @param mEditText
	 */
	private void limitEditTextSize(EditText mEditText) {

		Editable editable = mEditText.getText();
		String editText = editable.toString();
		// Empty text needs no limit.
		if (TextUtils.isEmpty(editText))
			return;

		int len = SystemUtility.calculateLength(editText);
		boolean hasChineseText = SystemUtility.hasChineseText(editText);

		// Text containing Chinese is limited at 20 by calculateLength, with the cut index taken
		// from indextOfString. Other text over 30 is cut to its first 30 characters; for example,
		// if calculateLength reports 35, the first 30 characters are kept.
		if (hasChineseText) {
			if (len > 20) {
				int num = SystemUtility.indextOfString(20, editText);
				limitEditTextSize(mEditText, editable, num);
			}
		} else {
			if (len > 30) {
				limitEditTextSize(mEditText, editable, 30);
			}
		}

	}

	/**
	 * 把输入框长度设置为num
	 *
	 * @param mEditText
	 * @param editable
	 * @param num
	 */
	private void limitEditTextSize(EditText mEditText, Editable editable,
			int num) {
		// Saves the caret before setText moves it. If it lay past the cut, it is pulled back to
		// the new end; for example, a caret at 33 with num 30 ends at 30.
		int selEndIndex = mEditText.getSelectionEnd();
		Log.e("tag", "index ===== " + selEndIndex + ",,,num ===== " + num);
		String str = editable.toString();
		// 截取新字符串
		String newStr = str.substring(0, num);
		mEditText.setText(newStr);

		mEditText.getText();
		int newIndex = newStr.length();
		if (selEndIndex > newIndex) {
			selEndIndex = newIndex;
		}
		mEditText.setSelection(selEndIndex);
	}

	@Override
	public void onClick(View v)
	{
		// Fetched up front because the back case hides the keyboard before leaving.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId())
		{
			case R.id.ip116s_title_left_imgb:
				String nickName = name_et.getText().toString();
				// An empty field leaves both the device name and the account's nickname unchanged.
				if (nickName != null && !nickName.isEmpty() && account != null) {
					try {
						// A JSONException here is only printed; the local account nickname is
						// still updated after it.
						SystemUtility.deviceNikeName(nickName, deviceId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					account.setNickName(nickName);
				}
				// Hides the keyboard before popping so it does not stay open over the previous
				// page.
				imm.hideSoftInputFromWindow(name_et.getWindowToken(), 0);
				ftm.popBackStack();
				break;

			case R.id.ip116s_delete_device_rlt:
				// Deletion happens only after the confirmation dialog's OK.
				update(1);
				break;

			default:
				break;
		}
	}


	private void update(int btn_id){
		// Full-window dialog that reuses the format layout with delete texts; a new one is built
		// on each tap.
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();

		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.ip116s_formatsd_dialog);

		Button cancelButton = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);

		okButton.setText(R.string.selnevik_yes);
		cancelButton.setText(R.string.selnevik_no);
		cancelButton.setBackgroundResource(R.drawable.w120_bt_blue_selector_left);
		cancelButton.setTextColor(getResources().getColor(R.color.ip116_button_tv_white));
		okButton.setBackgroundResource(R.drawable.w120_bt_gray_selector_right);
		okButton.setTextColor(getResources().getColor(R.color.h4_share_ac_text));
		prv_warning.setText(R.string.ip116_setting_delete_device);
		dialog_tv.setText(R.string.ip116s_set_del_device2);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				build.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// On OK, the server delete request goes out asynchronously. MQTT teardown, the
				// push unsubscribe, clearing the cached device id, removing the local account and
				// finishing the activity follow once the server confirms the delete.
				String email = mApp.getCache().getUsername();
				// The account email comes from the cached username and is sent with the device id.
				delDevice(deviceId,email);

				build.dismiss();
			}
		});

	}

	/****************************************************************************
	 * delDevice
	 ****************************************************************************/
	public void delDevice(String gid,String email) {
		// Sends a GET for the delete. On success with a body, a GetDeviceList event carrying the
		// cached email and password is posted to reload the list, then the device is removed
		// locally. Failures keep the device and show a message.
		String url = SystemUtility.delteDevice2(email,gid);
		// A new client is created for every delete request.
		AsyncHttpClient client = new AsyncHttpClient();

		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only a non-null body triggers the device list reload.
				if (responseBody != null) {
					String resp = new String(responseBody);
					LOG.i("dle Device request" + resp);
					String mPassword = mApp.getCache().getPassword();
					EventBusFactory.postEvent(new GetDeviceList(getActivity(),email,mPassword));
				}
				NativeAgent.destroyMqtt(deviceId);
				SystemUtility.sendPsbUserRemoveSub(deviceId);
				getCache().setIP116DeviceId("");
				acMger.removeAccount(account);
				// The response arrives asynchronously, so the fragment may already be detached;
				// finish only when an activity is still attached.
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure, the status code is logged, and a toast is shown only while attached.
				LOG.i("del Device failed " + statusCode);
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "Delete failed", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

}
