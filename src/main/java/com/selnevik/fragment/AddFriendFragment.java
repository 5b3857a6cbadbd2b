package com.selnevik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.AMShareDevice;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.utils.StatusBarUtils;
import com.selnevik.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * First step of sharing: the e-mail and name of the share user, and the list of the account's own
 * devices (a tick marks those already shared with that user). Tapping a device opens
 * AcessSettingFragment for that user and device. Opened from My shares with SHARE_USER empty for a
 * new user, or set to the user of the row tapped; then the e-mail and name are fixed.
 */
public class AddFriendFragment extends SelnevikBaseFragment implements View.OnClickListener {

	private View view;
	private EditText email_ed, name_ed;
	private ListView device_lv;
	private DeviceAdapter adapter;
	/** The share user given by My shares; empty for a new one. */
	private String shareUser;
	private List<Account> devices = new ArrayList<Account>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareUser = MainApplication.SHARE_USER;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_add_friend, null);
		setTouchModeAboveNone();
		initActionTitle();
		hideMainBottom();
		initView();
		return view;
	}

	private void initView() {
		email_ed = (EditText) view.findViewById(R.id.add_friend_email_ed);
		name_ed = (EditText) view.findViewById(R.id.add_friend_name_ed);
		device_lv = (ListView) view.findViewById(R.id.add_friend_device_lv);
		if (shareUser != null && shareUser.length() != 0) {
			email_ed.setText(shareUser);
			email_ed.setEnabled(false);
			name_ed.setText(getShareAlias(shareUser));
			name_ed.setEnabled(false);
		}

		// The devices of this account that it may share: its own (auth 0) hubs, cameras and
		// doorbells.
		devices.clear();
		List<Account> accounts = MainApplication.AccountManager.getAccountList();
		for (int i = 0; i < accounts.size(); i++) {
			Account ac = accounts.get(i);
			String gid = ac.getGid();
			if (ac.getAuth() == 0 && gid != null && (SystemUtility.isH4Device(gid)
					|| SystemUtility.isIP116Device(gid) || SystemUtility.isDB20Device(gid))) {
				devices.add(ac);
			}
		}
		adapter = new DeviceAdapter();
		device_lv.setAdapter(adapter);
		device_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				startAccessSetting(devices.get(position).getGid());
			}
		});
	}

	private String getEmail() {
		if (shareUser != null && shareUser.length() != 0) {
			return shareUser;
		}
		return email_ed.getText().toString().trim();
	}

	/** The first non-empty share name of the user's shared devices, or "". */
	private String getShareAlias(String user) {
		List<AMShareDevice> list = mApp.getSareList().get(user);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				String alias = list.get(i).getShareAlias();
				if (alias != null && alias.length() != 0) {
					return alias;
				}
			}
		}
		return "";
	}

	private void startAccessSetting(String gid) {
		String email = getEmail();
		if (!SystemUtility.isCheckEmail(email)) {
			ToastUtil.showToast(R.string.selnevik_toast_youxianggeshibuzhengque);
			return;
		}
		// AcessSettingFragment reads the user's share list and takes the name of a new share from
		// its first entry, so a user not yet in the list gets one entry holding the name and no
		// device.
		Map<String, List<AMShareDevice>> myShareList = mApp.getSareList();
		List<AMShareDevice> list = myShareList.get(email);
		if (list == null || list.size() == 0) {
			AMShareDevice first = new AMShareDevice();
			first.setUsetEmail(email);
			first.setDeviceId("");
			list = new ArrayList<AMShareDevice>();
			list.add(first);
			myShareList.put(email, list);
		}
		if ("".equals(list.get(0).getDeviceId())) {
			list.get(0).setShareAlias(name_ed.getText().toString().trim());
		}
		MainApplication.SHARE_USER = email;
		MainApplication.SHARE_GID = gid;
		AcessSettingFragment accessFragment = new AcessSettingFragment();
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_frame, accessFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();
	}

	/** Whether gid is shared with the user, on the cloud list or in this sharing session. */
	private boolean isShared(String gid) {
		String email = getEmail();
		List<AMShareDevice> list = mApp.getSareList().get(email);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (gid.equals(list.get(i).getDeviceId())) {
					return true;
				}
			}
		}
		List<AMShareDevice> session = mApp.getForSareUserList();
		for (int i = 0; i < session.size(); i++) {
			if (gid.equals(session.get(i).getDeviceId()) && email.equals(session.get(i).getUsetEmail())) {
				return true;
			}
		}
		return false;
	}

	private void initActionTitle() {
		RelativeLayout mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
		mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
		StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.h4_main_live_bg);

		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		actionBack.setImageResource(R.drawable.smanso_ic_back);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionBack.setOnClickListener(this);

		TextView actionTitle = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		actionTitle.setVisibility(View.VISIBLE);
		actionTitle.setText(R.string.selnevik_main_left_shares);
		actionTitle.setTextColor(getResources().getColor(R.color.white));

		ImageButton actionOk = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		actionOk.setVisibility(View.GONE);
	}

	@Override
	public boolean onBack() {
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

	/** One row per device: its name and a tick when it is shared with the user. */
	class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.selnevik_add_friend_device_item, parent, false);
			}
			TextView name_tv = (TextView) convertView.findViewById(R.id.device_name_tv);
			ImageView share_iv = (ImageView) convertView.findViewById(R.id.device_share_iv);
			Account ac = devices.get(position);
			String gid = ac.getGid();
			String name = ac.getNickName();
			if (name == null || name.length() == 0) {
				if (SystemUtility.isH4Device(gid)) {
					name = getString(R.string.h4_name);
				} else if (SystemUtility.isIP116Device(gid)) {
					name = getString(R.string.ip116_name);
				} else {
					name = getString(R.string.db20_name);
				}
			}
			name_tv.setText(name);
			share_iv.setImageResource(R.drawable.selnevik_shares_icon_ac_check);
			share_iv.setVisibility(isShared(gid) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
