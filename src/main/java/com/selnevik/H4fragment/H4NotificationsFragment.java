/*
 * Shows and edits one device's push-notification settings: a list of email recipients with a
 * switch for each address, an alert tone label, an arm/disarm notify switch, and a list of bound
 * accounts with a QR code flow for adding one. On creation it fetches the device's settings,
 * copies the matching entry into the shared mApp.pBean, and sets the switches and emailMap from
 * it. On each resume it fetches the bound-account list into wx_list. Edits change emailMap,
 * wx_list, the emailEn field and pBean in memory. Email deletes and bound-account toggles and
 * removals are posted at once, while the other switches and email flags are sent when onBack or
 * the add-email row posts them.
 */
package com.selnevik.H4fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.custom.fastlistview.FastListView.FreshOrLoadListener;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.custom.view.SwitchButton.OnCheckedChangeListener;
import com.selnevik.database.PushBean;
import com.selnevik.database.PushBean.PushWX;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4NotificationsFragment extends SelnevikBaseFragment implements
		OnClickListener, FreshOrLoadListener {

	/**
	 * Kept for logging but not referenced anywhere in the class.
	 */
	@SuppressWarnings("unused")
	private static final Log LOG = Log.getLog();
	private View view;
	private FragmentManager ftm;
	private FragmentTransaction ft;
	private SwitchButton wx_swichBtn, armdisarm_swichBtn;
	private LinearLayout wx_ll, wx_edit_ly;
	/**
	 * Both are read from the app cache in onCreate and reused by every request below, so they
	 * describe one user and one device for the fragment's whole life.
	 */
	private String userEmail, deviceId;
	/**
	 * Keys are the decimal strings "0" to "n-1" in display order. mAdapter and sendPushEmailSelect
	 * look entries up by these keys, so a gap would hide later entries.
	 */
	private Map<String, PushEmail> emailMap = new HashMap<String, PushEmail>();
	private FastListView email_list, wx_lv;
	private LinearLayout email_list_lyt;
	private TextView prompt_tone_tv;
	private RelativeLayout prompt_tone_rl, add_email_rl,add_wx_rl, phone_calls_rlt;
	/**
	 * Current delete-confirmation dialog; it is dismissed before a new one is built, so at most
	 * one is open from this fragment.
	 */
	private mAdapter myAdapter;
	private Dialog build;
	private List<PushBean.PushWX> wx_list = new ArrayList<PushBean.PushWX>();
	private SwitchButton email_swotchBtn;
	private WXAdapter wxAdapter;
	/**
	 * Email switch state as "1" or "0". It is set by the switch listener and by Response, and sent
	 * to the server on onBack and before opening the add-email screen.
	 */
	private String emailEn = "0";
	/**
	 * The tone label as received from the server, not an index. onBack maps it back to an index
	 * before caching it.
	 */
	private String tone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read here rather than in onCreateView so the values exist before the first request is
		// built there.
		userEmail = mApp.getCache().getUsername();
		deviceId = mApp.getCache().getH4Gid();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.aw1_fragment_set_pushmess, null);
		// The request is asynchronous, so its response handler runs after initView below has bound
		// the views that Response writes to.
		sendGetPsbInfo();
		initView();
		initActionTitle();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the QR and launcher flow, so the
		// bound-account list reflects bindings made meanwhile.
		sendGetBindList();
	}

	/**
	 * Configures the activity's shared action bar for this screen: a white back arrow wired to
	 * onClick, and the right image button hidden although it keeps a click listener.
	 */
	private void initActionTitle() {
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.action_menuAndback);
		ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(
				R.id.action_right_right_image);
		actionRightEdit.setOnClickListener(this);
		TextView titleName = (TextView) getActivity().findViewById(
				R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		titleName.setTextColor(getResources().getColor(R.color.white));
		titleName.setText(R.string.aw1_set_push_message);
		actionBack.setImageResource(R.drawable.aw1s_back);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionRightEdit.setImageResource(R.drawable.aw1s_sure);
		actionRightEdit.setVisibility(View.GONE);
		actionBack.setOnClickListener(this);
	}

	private void initView() {
		ftm = getActivity().getSupportFragmentManager();
		// Reassigned in every navigation case of onClick, because a committed transaction cannot
		// be committed again.
		ft = ftm.beginTransaction();
		
		prompt_tone_rl = (RelativeLayout) view
				.findViewById(R.id.prompt_tone_rl);
		prompt_tone_rl.setOnClickListener(this);
		prompt_tone_tv = (TextView) view.findViewById(R.id.prompt_tone_tv);

		email_swotchBtn = (SwitchButton) view
				.findViewById(R.id.emailSwitchBtn);

		add_email_rl = (RelativeLayout) view
				.findViewById(R.id.add_email_rl);
		add_email_rl.setOnClickListener(this);

		email_list_lyt = (LinearLayout) view
				.findViewById(R.id.email_list_lyt);
		
		phone_calls_rlt = (RelativeLayout) view
				.findViewById(R.id.phone_calls_rl);
		phone_calls_rlt.setOnClickListener(this);

		// The cache stores the tone for this device as an index string "0" to "5". Any other
		// value, or null, leaves the label at its layout default until Response sets the server's
		// label.
		String ring = mApp.getCache().getPusMsgAW1Ringtone(
				getCache().getH4Gid());
		if (ring != null) {
			if (ring.equals("0")) {
				prompt_tone_tv.setText(R.string.aw1_ip116_set_Default);
			} else if (ring.equals("1")) {
				prompt_tone_tv.setText(R.string.aw1_ip116_set_classic);
			} else if (ring.equals("2")) {
				prompt_tone_tv.setText(R.string.aw1_ip116_set_bleep);
			} else if (ring.equals("3")) {
				prompt_tone_tv.setText(R.string.aw1_ip116_set_flow);
			} else if (ring.equals("4")) {
				prompt_tone_tv.setText(R.string.aw1_ip116_set_warning);
			} else if (ring.equals("5")) {
				prompt_tone_tv.setText(R.string.aw1_ip116_set_woof);
			}
		}

		// Only updates the local field and the list's visibility. Nothing is sent until onBack or
		// the add-email row posts emailEn.
		email_swotchBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					email_list_lyt.setVisibility(View.VISIBLE);
					emailEn = "1";
				} else {
					email_list_lyt.setVisibility(View.GONE);
					emailEn = "0";
				}
			}
		});
		email_list = (FastListView) view.findViewById(R.id.email_lv);
		// Pull-down is disabled, so onNeedFresh is not triggered from this list.
		email_list.setCanPullDownOrNot(false);
		myAdapter = new mAdapter();
		email_list.setAdapter(myAdapter);
		email_list.setFreshOrLoadListener(this);

		wx_ll = (LinearLayout) view
				.findViewById(R.id.wx_ll);
		// The bound-account section is shown only when SystemUtility reports the language "zh". It
		// is hidden otherwise, although its views are still wired below.
		if (SystemUtility.getLanguage().equals("zh")) {
			wx_ll.setVisibility(View.VISIBLE);
		} else {
			wx_ll.setVisibility(View.GONE);
		}

		wx_swichBtn = (SwitchButton) view.findViewById(R.id.wxSwitchBtn);
		wx_edit_ly = (LinearLayout) view.findViewById(R.id.wxEdit_ly);
		add_wx_rl = (RelativeLayout) view.findViewById(R.id.add_wx_rl);
		wx_lv = (FastListView) view.findViewById(R.id.wx_lv);
		add_wx_rl.setOnClickListener(this);

		// Unlike the email switch, this writes straight into the shared mApp.pBean, which onBack
		// then reads as wxEn.
		wx_swichBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked) {
					add_wx_rl.setVisibility(View.GONE);
					wx_edit_ly.setVisibility(View.GONE);
					wx_lv.setVisibility(View.GONE);
					mApp.pBean.setWxEn("0");
				} else {
					add_wx_rl.setVisibility(View.VISIBLE);
					wx_edit_ly.setVisibility(View.VISIBLE);
					wx_lv.setVisibility(View.VISIBLE);
					mApp.pBean.setWxEn("1");
				}
			}

		});
		wxAdapter = new WXAdapter();
		wx_lv.setAdapter(wxAdapter);
		wx_lv.setFreshOrLoadListener(this);
		
		// The alert tone row is hidden on API level 26 and above, so the tone can only be changed
		// through it on older systems.
		if(Build.VERSION.SDK_INT >= 26){
			prompt_tone_rl.setVisibility(View.GONE);
		}else{
			prompt_tone_rl.setVisibility(View.VISIBLE);
		}

		armdisarm_swichBtn = (SwitchButton) view
				.findViewById(R.id.armdisarmSwitchBtn);
		// Sets the switch to the state it just reported. The value that matters is read from
		// isChecked() in onBack and onClick.
		armdisarm_swichBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked) {
					armdisarm_swichBtn.setChecked(false);
				} else {
					armdisarm_swichBtn.setChecked(true);
				}
			}
		});
	}

	/**
	 * Sends the whole settings set before leaving. The tone, the emailEn field, and smsEn and wxEn
	 * from pBean go with notifyEn, followed by the email list. Then it pops the back stack and
	 * caches this device's tone index. The local emailEn read from pBean is shadowed; the call
	 * passes the field this.emailEn instead.
	 */
	@Override
	public boolean onBack() {

		String smshEn = null, emailEn = null, wxEn = null;
		emailEn = mApp.pBean.getEmailEn();
		smshEn = mApp.pBean.getSmshEn();
		wxEn = mApp.pBean.getWxEn();
		String notifyEn;
		if (armdisarm_swichBtn.isChecked()) {
			notifyEn = "1";
		} else {
			notifyEn = "0";
		}
		// The notify flag is cached per device under the same id used by the requests.
		mApp.getCache().setDeviceNotifyEn(mApp.getCache().getH4Gid(), notifyEn);
		sendPushEmailTone(deviceId, tone, this.emailEn, smshEn, wxEn, notifyEn);
		sendPushEmailSelect();

		getFragmentManager().popBackStack();
		// Maps the tone label back to its cached index by comparing it with the localized strings.
		// A label that matches none falls through as index 0, so an unknown label is stored as
		// "0". For example, the classic label stores "1".
		if (tone != null && tone.length() != 0) {
			int tone_index = 0;
			if (tone.equals(getString(R.string.aw1_ip116_set_Default))) {
				tone_index = 0;
			} else if (tone.equals(getString(R.string.aw1_ip116_set_classic))) {
				tone_index = 1;
			} else if (tone.equals(getString(R.string.aw1_ip116_set_bleep))) {
				tone_index = 2;
			} else if (tone.equals(getString(R.string.aw1_ip116_set_flow))) {
				tone_index = 3;
			} else if (tone.equals(getString(R.string.aw1_ip116_set_warning))) {
				tone_index = 4;
			} else if (tone.equals(getString(R.string.aw1_ip116_set_woof))) {
				tone_index = 5;
			}
			mApp.getCache().setPusMsgAW1Ringtone(getCache().getH4Gid(),
					tone_index + "");
			return super.onBack();
		} else {
			return super.onBack();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:
			onBack();
			break;
		// The switch state lives only in the emailEn field. It is copied into the shared pBean
		// before this fragment is replaced, so the bean carries the current value.
		case R.id.prompt_tone_rl:
			String en = mApp.pBean.getEmailEn();
			if (en == null || !en.equals(emailEn)) {
				mApp.pBean.setEmailEn(emailEn);
			}
			H4AlertToneFragment alertToneFragment = new H4AlertToneFragment();
			ft = ftm.beginTransaction();
			ft.replace(R.id.content_frame, alertToneFragment);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.phone_calls_rl:
			H4SMSPhoneFragment phoneFragment = new H4SMSPhoneFragment();
			ft = ftm.beginTransaction();
			ft.replace(R.id.content_frame, phoneFragment);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.add_email_rl:
			String smshEn = null;
			String wxEn = null;
			smshEn = mApp.pBean.getSmshEn();
			wxEn = mApp.pBean.getWxEn();

			String notifyEn;
			if (armdisarm_swichBtn.isChecked()) {
				notifyEn = "1";
			} else {
				notifyEn = "0";
			}
			// The current switch states are posted before opening the add-email screen, so they
			// are not lost if that screen's result changes the server record.
			sendPushEmailTone(deviceId, tone, emailEn, smshEn, wxEn, notifyEn);
			H4AddEmailFragment addEmail = new H4AddEmailFragment();
			ft = ftm.beginTransaction();
			ft.replace(R.id.content_frame, addEmail);
			ft.addToBackStack(null);
			ft.commit();
			break;

		case R.id.add_wx_rl:
			// The progress dialog is closed by sendGetQRCode's success handler. It is given a
			// 30000 ms limit here.
			sendGetQRCode(deviceId);
			SelnevikDialog.showUploading.show(30000);
			break;
		}
	}

	/**
	 * Fetches the settings of all the user's devices. An error response that still has a body is
	 * parsed the same way as a success, because the server may put the data in it.
	 */
	private void sendGetPsbInfo() {
		String url = SystemUtility.getPsbInfo2(userEmail, deviceId);
		MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(sf);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (responseBody != null) {
					String response = new String(responseBody);
					Response(response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					String response = new String(responseBody);
					Response(response);
				}
			}
		});
	}

	/**
	 * Reads {status, data:[...]}. Status "467" skips everything. Otherwise only the data entry
	 * whose deviceID equals deviceId is copied key by key into mApp.pBean, and the UI is then set
	 * from pBean. A missing status or data key, or a non-JSON body, throws and leaves the screen
	 * as initView left it.
	 */
	private void Response(String response) {
		try {
			String alarmMsg;

			JSONObject jsonObject = new JSONObject(response);

			String status = jsonObject.getString("status");
			if (status == null || !status.equals("467")) {
				JSONArray jsonArrayResult = jsonObject
						.getJSONArray("data");
				int AccountCount = jsonArrayResult.length();
				for (int i = 0; i < AccountCount; i++) {
					alarmMsg = jsonArrayResult.getString(i);
					JSONObject jsonAlarm = new JSONObject(alarmMsg);

					String mGid = jsonAlarm
							.getString("deviceID");
					if (mGid != null && mGid.equals(deviceId)) {

						// Keys not listed below are ignored. Values for listed keys overwrite what
						// pBean held, including values from an earlier device.
						Iterator<?> it1 = jsonAlarm.keys();
						while (it1.hasNext()) {// 遍历JSONObject
							String resultKey = it1.next().toString();
							String resultValue = jsonAlarm
									.getString(resultKey);
							if (resultKey == null)
								resultKey = "";
							if (resultValue == null)
								resultValue = "";
							if (resultKey
									.equals("deviceID")) {
								mApp.pBean.setGid(resultValue);
							} else if (resultKey
									.equals("pushEmailArr")) {
								mApp.pBean.setPushEmail(resultValue);
							} else if (resultKey.equals("pushSms")) {
								mApp.pBean.setPushSms(resultValue);
							} else if (resultKey.equals("emailEn")) {
								mApp.pBean.setEmailEn(resultValue);
							} else if (resultKey.equals("smsEn")) {
								mApp.pBean.setSmshEn(resultValue);
							} else if (resultKey.equals("notifyEn")) {
								mApp.pBean.setNotifyEn(resultValue);
							} else if (resultKey.equals("wxEn")) {
								mApp.pBean.setWxEn(resultValue);
							} else if (resultKey.equals("tone")) {
								mApp.pBean.setTone(resultValue);
							}

						}
					}
				}
				// Guards the UI update by the bean's id. If no entry matched, the bean may still
				// hold another device's id and the screen is left unchanged.
				if (mApp.pBean.getGid().equals(deviceId)) {
					tone = mApp.pBean.getTone();
					if (tone != null && tone.length() != 0) {
						prompt_tone_tv.setText(tone);
					}
					emailEn = mApp.pBean.getEmailEn();
					// A missing or empty emailEn leaves the switch and the field as they were. Any
					// value other than "1" counts as off.
					if (emailEn != null && emailEn.length() != 0) {
						if (emailEn.equals("1")) {
							email_swotchBtn.setChecked(true);
							email_list_lyt.setVisibility(View.VISIBLE);
							emailEn = "1";
						} else {
							email_swotchBtn.setChecked(false);
							email_list_lyt.setVisibility(View.GONE);
							emailEn = "0";
						}

					}

					// These equals calls assume the server sent notifyEn and wxEn for this device.
					// If it did not, the bean's values from an earlier load are used.
					if (mApp.pBean.getNotifyEn().equals("1")) {
						armdisarm_swichBtn.setChecked(true);
					} else {
						armdisarm_swichBtn.setChecked(false);
					}

					if (mApp.pBean.getWxEn().equals("1")) {
						wx_swichBtn.setChecked(true);
						add_wx_rl.setVisibility(View.VISIBLE);
						wx_edit_ly.setVisibility(View.VISIBLE);
						wx_lv.setVisibility(View.VISIBLE);
					} else {
						wx_swichBtn.setChecked(false);
						add_wx_rl.setVisibility(View.GONE);
						wx_edit_ly.setVisibility(View.GONE);
						wx_lv.setVisibility(View.GONE);
					}

					String emailArr = mApp.pBean.getPushEmail();
					if (emailArr != null && emailArr.length() != 0) {
						// Expects a JSON array of objects with "email" and "enable" keys, such as
						// [{"email":"a@b","enable":"1"}].
						parseEmailList(emailArr);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * emailMap is cleared and then holds exactly the entries of the array, stored by index.
	 */
	private void parseEmailList(String emailArr) {
		try {
			JSONArray jArray = new JSONArray(emailArr);
			String alarmMsg;
			int AccountCount = jArray.length();
			// An empty array clears the map without calling notifyDataSetChanged.
			if (AccountCount == 0) {
				emailMap.clear();
			} else {
				emailMap.clear();
				for (int i = 0; i < AccountCount; i++) {
					alarmMsg = jArray.getString(i);
					JSONObject jsonAlarm = new JSONObject(alarmMsg);

					Iterator<?> it1 = jsonAlarm.keys();
					PushEmail emailBean = new PushEmail();
					while (it1.hasNext()) {// 遍历JSONObject
						String resultKey = it1.next().toString();
						String resultValue = jsonAlarm.getString(resultKey);
						if (resultKey == null)
							resultKey = "";
						if (resultValue == null)
							resultValue = "";
						if (resultKey.equals("email")) {
							emailBean.setEmail(resultValue);
						} else if (resultKey.equals("enable")) {
							emailBean.setEnable(resultValue);
						}

					}
					// The key is the array index, so the server's order becomes the display order.
					emailMap.put(i + "", emailBean);
				}
				myAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows emailMap by position, using the string key of each position. Each row is filled from
	 * its PushEmail and gets a tick that flips that entry's enable flag and a delete button that
	 * opens the confirmation dialog.
	 */
	class mAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return emailMap.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null for any position without a matching key.
			return emailMap.get(arg0 + "");
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.aw1_push_msg_email_itme, null);
				holder = new ViewHolder();
				holder.email_enable = (ImageView) view
						.findViewById(R.id.email_notification);
				holder.email = (TextView) view.findViewById(R.id.email_name);
				holder.del_btn = (LinearLayout) view
						.findViewById(R.id.aw1_setaccess_del);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// ViewHolder.isEmailCheck is reset from the entry on every bind. A recycled row
			// therefore shows the state of its new entry, not the row it last held.
			final PushEmail pushEmail = emailMap.get(position + "");
			final String email = pushEmail.getEmail();
			String enable = pushEmail.getEnable();
			if (email != null && email.length() != 0) {
				holder.email.setText(email);
			}
			if (enable != null && enable.equals("1")) {
				holder.email_enable
						.setImageResource(R.drawable.selnevik_checkbox_icon_on);
				holder.isEmailCheck = true;
			} else {
				holder.isEmailCheck = false;
				holder.email_enable
						.setImageResource(R.drawable.selnevik_checkbox_icon_off);
			}
			final ViewHolder holder1 = holder;
			// The toggle changes the shared PushEmail in place. The server sees the new flag only
			// when sendPushEmailSelect runs from onBack.
			holder.email_enable.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holder1.isEmailCheck) {
						holder1.isEmailCheck = false;
						holder1.email_enable
								.setImageResource(R.drawable.selnevik_checkbox_icon_off);
						pushEmail.setEnable("0");
						emailMap.put(position + "", pushEmail);
					} else {
						holder1.email_enable
								.setImageResource(R.drawable.selnevik_checkbox_icon_on);
						holder1.isEmailCheck = true;
						pushEmail.setEnable("1");
						emailMap.put(position + "", pushEmail);
					}
				}
			});
			holder.del_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// email is captured at bind time, so the dialog deletes the address that was
					// shown when the row was last bound.
					deleteEmail(position, email);
				}
			});
			return view;
		}

		/**
		 * Caches a row's views and the tick state shown for its entry.
		 */
		class ViewHolder {
			ImageView email_enable;
			TextView email;
			LinearLayout del_btn;
			boolean isEmailCheck;
		}
	}

	/**
	 * Opens a full-screen confirmation dialog. The button with id custom_dialog_cancel_1 is
	 * labelled yes and confirms the delete; the one with id custom_dialog_ok_1 is labelled no and
	 * only dismisses.
	 */
	private void deleteEmail(final int position, final String email) {
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		final Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.h4_custom_dialog);
		Button mButton = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
		Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
		mButton.setBackgroundResource(R.drawable.w120_bt_gray_selector_right);
		cancelButton.setBackgroundResource(R.drawable.w120_bt_blue_selector_left);
		mButton.setTextColor(getResources().getColor(R.color.h4_share_ac_text));
		cancelButton.setTextColor(getResources().getColor(R.color.white));
		cancelButton.setText(R.string.selnevik_no);
		mButton.setText(R.string.selnevik_yes);
		prv_warning.setText(R.string.selnevik_reminder);
		dialog_tv.setText(getString(R.string.selnevik_notification_email_delete));
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				H4NotificationsFragment.this.build.dismiss();
			}
		});
		mButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The server request is sent before the local map changes, and its result is not
				// checked, so the row disappears even if the request fails.
				H4NotificationsFragment.this.sendDeletEmail(position, email);
				H4NotificationsFragment.this.emailMap.remove(position + "");
				// keep the keys contiguous, the adapter looks items up by position
				Map<String, PushEmail> reindexed = new HashMap<String, PushEmail>();
				int next = 0;
				// After the remove, size() is one less than the highest old key plus one, so <=
				// reaches every old key. For example, with keys 0, 1 and 2, removing 1 leaves size
				// 2, and i goes 0 to 2, renumbering 0 to 0 and 2 to 1.
				for (int i = 0; i <= emailMap.size(); i++) {
					PushEmail item = emailMap.get(i + "");
					if (item != null) {
						reindexed.put(next + "", item);
						next++;
					}
				}
				emailMap.clear();
				emailMap.putAll(reindexed);
				H4NotificationsFragment.this.myAdapter.notifyDataSetChanged();
				H4NotificationsFragment.this.build.dismiss();
			}
		});
	}

	/**
	 * Sends a GET built by SystemUtility.pushEmailDel. Both handlers are empty, so the outcome is
	 * not reported. The index parameter is not used.
	 */
	private void sendDeletEmail(int index, String pushEmail) {
		String url = SystemUtility.pushEmailDel(userEmail, pushEmail, deviceId);
		MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(sf);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}

		});
	}

	/**
	 * One recipient row: the address and its enable flag as "1" or "0".
	 */
	class PushEmail {
		private String email;

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public String getEnable() {
			return enable;
		}

		public void setEnable(String enable) {
			this.enable = enable;
		}

		private String enable;
	}

	/**
	 * Required by FreshOrLoadListener; neither list reloads on a pull.
	 */
	@Override
	public void onNeedFresh() {
	}

	@Override
	public void onNeedLoad() {
	}

	/**
	 * Posts the full recipient list as {deviceID, userEmail, amToken, appID, emails:[{email,
	 * enable}]}. It walks the keys "0" to size-1, so it relies on emailMap being contiguous.
	 */
	public void sendPushEmailSelect() {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("deviceID", deviceId);
			jsonObj.put("userEmail", userEmail);
			jsonObj.put("amToken", SystemUtility.AMToken);
			jsonObj.put("appID", "com.dreamcatcher.selnevik");
			PushEmail puEmail;
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < emailMap.size(); i++) {
				puEmail = emailMap.get(i + "");
				JSONObject jsonObject = new JSONObject();
				String email = puEmail.getEmail();
				String enable = puEmail.getEnable();

				// A single entry with an empty address ends the method before anything is posted,
				// so none of the list is sent.
				if (email == null || email.length() == 0) {
					return;
				}
				if (enable == null || enable.length() == 0) {
					// A missing flag is sent as enabled.
					enable = "1";
				}
				jsonObject.put("email", email);
				jsonObject.put("enable", enable);
				jsonArray.put(jsonObject);
			}
			jsonObj.put("emails", jsonArray);
			ByteArrayEntity entity = null;
			try {
				entity = new ByteArrayEntity(jsonObj.toString().getBytes(
						"UTF-8"));
				entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String url = SystemUtility.SetEmailSelect();
			AsyncHttpClient client = new AsyncHttpClient();
			MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
			client.setSSLSocketFactory(sf);
			client.post(MainApplication.mApp, url, entity,
					"application/json", new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					});

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Requests a QR code with op "qrcode". On success it closes the progress dialog and reads
	 * "url", then downloads the image on a new thread, because the download cannot run on the UI
	 * thread. The bitmap is handed to handler so the dialog is built on the UI thread. On failure
	 * a bad-request toast is shown.
	 */
	public void sendGetQRCode(String deviceID) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("appID", "com.dreamcatcher.selnevik");
			jsonObj.put("op", "qrcode");
			jsonObj.put("deviceID", deviceID);
			jsonObj.put("userEmail", MainApplication.mApp.getCache()
					.getUsername());
			ByteArrayEntity entity = null;
			try {
				entity = new ByteArrayEntity(jsonObj.toString().getBytes(
						"UTF-8"));
				entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String url = SystemUtility.getWeChat();
			AsyncHttpClient client = new AsyncHttpClient();
			MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
			client.setSSLSocketFactory(sf);
			client.post(MainApplication.mApp, url, entity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								final JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							SelnevikDialog.showUploading.close();
							try {
								final String url = response.getString("url");
								new Thread(new Runnable() {

									@Override
									public void run() {
										Bitmap bm = SystemUtility.getImage(url);
										// A null bitmap is passed on unchanged; showQRImage then
										// shows an empty image.
										Message msg = new Message();
										msg.obj = bm;
										handler.sendMessage(msg);
									}
								}).start();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							ToastUtil
									.showToast(R.string.selnevik_toast_status_badrequest);
						}
					});

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that builds the fragment. Every message's obj is treated as a Bitmap to display.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showQRImage((Bitmap) msg.obj);
		}
	};

	/**
	 * Posts op "bindlist" and reads {status, list:[{openid, nickname, headimgurl, enable}]} into a
	 * new PushWX list. A missing status or list key throws and leaves wx_list unchanged. Unknown
	 * keys in an item are ignored.
	 */
	private void sendGetBindList() {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("appID", "com.dreamcatcher.selnevik");
			jsonObj.put("op", "bindlist");
			jsonObj.put("userEmail", MainApplication.mApp.getCache()
					.getUsername());
			jsonObj.put("deviceID", deviceId);
			ByteArrayEntity entity = null;
			try {
				entity = new ByteArrayEntity(jsonObj.toString().getBytes(
						"UTF-8"));
				entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String url = SystemUtility.getWeChat();
			AsyncHttpClient client = new AsyncHttpClient();
			MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
			client.setSSLSocketFactory(sf);
			client.post(MainApplication.mApp, url, entity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							SelnevikDialog.showUploading.close();
							try {
								// The value is discarded. The call only makes a response without
								// "status" jump to the catch.
								response.getString("status");
								JSONArray jsonArrayResult = response
										.getJSONArray("list");
								int AccountCount = jsonArrayResult.length();
								ArrayList<PushBean.PushWX> wxList = new ArrayList<PushBean.PushWX>();

								PushBean pBean = new PushBean();
								for (int i = 0; i < AccountCount; i++) {
									String listInfo = jsonArrayResult
											.getString(i);
									JSONObject jsonInfo = new JSONObject(
											listInfo);
									Iterator<?> it1 = jsonInfo.keys();
									PushBean.PushWX pushWX = new PushBean.PushWX();
									while (it1.hasNext()) {// 遍历JSONObject
										String Key = it1.next().toString();
										String Value = jsonInfo.getString(Key);
										if (Key == null)
											Key = "";
										if (Value == null)
											Value = "";
										if (Key.equals("openid")) {
											pushWX.setOpenid(Value);
										} else if (Key.equals("nickname")) {
											pushWX.setNickname(Value);
										} else if (Key.equals("headimgurl")) {
											pushWX.setHeadimgurl(Value);
										} else if (Key.equals("enable")) {
											pushWX.setEnable(Value);
										}

									}
									wxList.add(pushWX);
								}
								pBean.setWxList(wxList);
								// Clears the old list and then points the field at the new one.
								// WXAdapter reads the field on each call, so it sees the
								// replacement after notifyDataSetChanged.
								wx_list.clear();
								wx_list = pBean.getWxList();
								// No bindings turns the switch off and hides the section. The
								// switch listener then also writes wxEn "0" into pBean.
								if (wx_list.size() == 0) {
									wx_swichBtn.setChecked(false);
									add_wx_rl.setVisibility(View.GONE);
									wx_edit_ly.setVisibility(View.GONE);
									wx_lv.setVisibility(View.GONE);
								}else{
									wxAdapter.notifyDataSetChanged();
									// The list is sized to the full height of its rows after each
									// change, so all bindings are shown at once.
									setListViewHeightBasedOnChildren(wx_lv, wxAdapter);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							SelnevikDialog.showUploading.close();
						}
					});

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Posts op "pushen" to set one binding's enable flag to en. Both handlers only call super, so
	 * a failure is not shown to the user.
	 */
	public void setPushWXEnable(String deviceID, String openid, String en) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("appID", "com.dreamcatcher.selnevik");
			jsonObj.put("op", "pushen");
			jsonObj.put("deviceID", deviceID);
			jsonObj.put("userEmail", MainApplication.mApp.getCache()
					.getUsername());
			jsonObj.put("openid", openid);
			jsonObj.put("enable", en);
			ByteArrayEntity entity = null;
			try {
				entity = new ByteArrayEntity(jsonObj.toString().getBytes(
						"UTF-8"));
				entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String url = SystemUtility.getWeChat();
			AsyncHttpClient client = new AsyncHttpClient();
			MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
			client.setSSLSocketFactory(sf);
			client.post(MainApplication.mApp, url, entity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					});

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Posts op "rm" to remove one binding. The caller has already removed the row locally, and a
	 * failed request is not reported.
	 */
	public void delBind(String deviceID, String openid) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("appID", "com.dreamcatcher.selnevik");
			jsonObj.put("op", "rm");
			jsonObj.put("deviceID", deviceID);
			jsonObj.put("userEmail", MainApplication.mApp.getCache()
					.getUsername());
			jsonObj.put("openid", openid);
			ByteArrayEntity entity = null;
			try {
				entity = new ByteArrayEntity(jsonObj.toString().getBytes(
						"UTF-8"));
				entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String url = SystemUtility.getWeChat();
			AsyncHttpClient client = new AsyncHttpClient();
			MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
			client.setSSLSocketFactory(sf);
			client.post(MainApplication.mApp, url, entity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}
					});

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Shows the QR bitmap in a dialog as wide as the display with wrapped height, which is not
	 * closed by touching outside. Its button saves the image on a background thread and then opens
	 * the launcher activity of package com.tencent.mm.
	 */
	public void showQRImage(final Bitmap bitmap) {
		final Dialog qrDialog = new Dialog(getActivity(), R.style.dialog);
		qrDialog.show();
		Window window = qrDialog.getWindow();
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setLayout(width, height);
		window.setContentView(R.layout.selnevik_qrimage_dialog);
		qrDialog.setCanceledOnTouchOutside(false);
		ImageView qr_image = (ImageView) qrDialog.findViewById(R.id.qr_image);
		qr_image.setImageBitmap(bitmap);
		Button qr_btn = (Button) qrDialog.findViewById(R.id.qr_btn);
		qr_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The lock is held only while the save thread is started. The dialog is dismissed
				// without waiting for the save.
				synchronized (lock) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							String path = SystemUtility.getQRPath(deviceId);
							saveFile(bitmap, path);
						}
					}).start();
				}
				gotoWX();
				qrDialog.dismiss();
			}
		});
	}

	/**
	 * Zero-length array used only as a monitor object for the synchronized block above.
	 */
	private byte[] lock = new byte[0];

	/**
	 * Writes bm as a quality-100 JPEG named by the current time in the pattern yyyyMMdd_HHmmss,
	 * under path. It then adds a copy to the media store and broadcasts a scan so the file shows
	 * in the gallery. Two saves within the same second use the same file name.
	 */
	public void saveFile(Bitmap bm, String path) {
		File appDir = new File(path);
		// mkdirs creates any missing parent directories. Its result is not checked, so a failure
		// shows up as the FileNotFoundException below.
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
		String date = sDateFormat.format(new Date());
		String fileName = date + ".jpg";
		File file = new File(appDir, fileName);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// insertImage adds its own entry to the media store in addition to the file written
			// above.
			MediaStore.Images.Media.insertImage(getActivity()
					.getContentResolver(), file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		getActivity().sendBroadcast(
				new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
						.fromFile(file)));
	}

	/**
	 * Starts the named launcher activity in a new task. If that package is not installed, the
	 * ActivityNotFoundException is caught and a toast is shown instead.
	 */
	private void gotoWX() {
		try {
			Intent wxIntent = new Intent();
			ComponentName cmp = new ComponentName("com.tencent.mm",
					"com.tencent.mm.ui.LauncherUI");
			wxIntent.setAction(Intent.ACTION_MAIN);
			wxIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			wxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			wxIntent.setComponent(cmp);
			startActivity(wxIntent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(R.string.aw1_ip116_no_wx);
		}
	}

	/**
	 * Shows wx_list using the email row layout, with the nickname in the email text view. Each
	 * row's tick toggles and posts that binding's enable flag. Its delete button removes the
	 * binding locally, resizes the list, and then posts the removal.
	 */
	class WXAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wx_list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return wx_list.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			if (view == null) {
				view = View.inflate(mContext,
						R.layout.aw1_push_msg_email_itme, null);
				holder = new ViewHolder();
				holder.wx_name = (TextView) view.findViewById(R.id.email_name);
				holder.wx_enable = (ImageView) view
						.findViewById(R.id.email_notification);
				holder.del_btn = (LinearLayout) view
						.findViewById(R.id.aw1_setaccess_del);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// position is captured by the listeners below. A delete therefore removes whatever
			// entry is at that index when clicked, which matches the row because
			// notifyDataSetChanged rebinds after each removal.
			final PushWX pushWX = wx_list.get(position);
			String nickname = pushWX.getNickname();
			final String openid = pushWX.getOpenid();
			// An empty nickname leaves whatever text the recycled row last showed.
			if (nickname != null && nickname.length() != 0) {
				holder.wx_name.setText(nickname);
			}
			holder.del_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					wx_list.remove(position);
					notifyDataSetChanged();
					setListViewHeightBasedOnChildren(wx_lv, wxAdapter);
					delBind(deviceId, openid);
				}

			});
			String enable = pushWX.getEnable();
			if (enable != null && enable.equals("1")) {
				holder.wx_enable
						.setImageResource(R.drawable.selnevik_checkbox_icon_on);
				holder.isWXCheck = true;
			} else {
				holder.isWXCheck = false;
				holder.wx_enable
						.setImageResource(R.drawable.selnevik_checkbox_icon_off);
			}
			final ViewHolder holder1 = holder;

			holder.wx_enable.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holder1.isWXCheck) {
						holder1.isWXCheck = false;
						holder1.wx_enable
								.setImageResource(R.drawable.selnevik_checkbox_icon_off);
						pushWX.setEnable("0");
					} else {
						holder1.wx_enable
								.setImageResource(R.drawable.selnevik_checkbox_icon_on);
						holder1.isWXCheck = true;
						pushWX.setEnable("1");
					}
					// The new flag is posted at once, unlike email flags, which wait for onBack.
					H4NotificationsFragment.this.setPushWXEnable(deviceId,
							openid, pushWX.getEnable());
					notifyDataSetChanged();
				}
			});
			return view;
		}

		class ViewHolder {
			private ImageView wx_enable;
			private TextView wx_name;
			private boolean isWXCheck;
			private LinearLayout del_btn;
		}
	}

	/**
	 * Measures every row with unspecified size constraints and sets the list's height to the sum,
	 * so the list takes the full height of its rows. For example, three rows of 60 px give 180 px.
	 * Divider heights are not added, and a null adapter leaves the height unchanged.
	 */
	public static void setListViewHeightBasedOnChildren(FastListView parent,
			ListAdapter adapter) {
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A fresh row is inflated for each position instead of reusing views, so the count
			// sets how many views are built per call.
			View listItem = adapter.getView(i, null, parent);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = parent.getLayoutParams();
		params.height = totalHeight;
		parent.setLayoutParams(params);
	}
}
