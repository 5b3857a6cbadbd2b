/*
 * Adds a device from an id the user types in. Each of the two text fields has a button that sends
 * its id with a fixed model code, "903" or "130", through an asynchronous HTTP GET to a URL built
 * by SystemUtility.addDevice2. On success it posts GetDeviceList with the cached username and
 * password. On failure it logs the response and shows a toast. The view hides LanMode_ly and shows
 * the add form, and the shared action bar's back button opens the side menu.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.SystemUtility;
import com.selnevik.event.GetDeviceList;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.TimeZone;

import org.apache.http.Header;

public class AddEquipmentFragment extends SelnevikBaseFragment implements
		View.OnClickListener {

	/**
	 * A single static logger shared by all instances and used from the HTTP callbacks.
	 */
	private static final Log LOG = Log.getLog();
	private EditText equipment_gid;
	private EditText ipc_gid;
	private Button add_aw1_btn,add_ipc_btn;
	private FragmentManager ftm;
	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_add_equipment, null);
		// Taken in onCreateView, so it is set only once a view has been created.
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		initView();
		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void initActionTitle() {
		RelativeLayout titleconent_1 = (RelativeLayout) getActivity()
				.findViewById(R.id.action_center2);
		titleconent_1.setVisibility(View.VISIBLE);

		LinearLayout title_conent = (LinearLayout) getActivity().findViewById(
				R.id.title_conent1);
		title_conent.setVisibility(View.GONE);

		ImageView actionBack = (ImageButton) getActivity().findViewById(
				R.id.action_menuAndback);
		TextView titleName = (TextView) getActivity().findViewById(
				R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		titleName.setTextColor(getResources().getColor(R.color.white));
		titleName.setText(R.string.app_name);
		actionBack.setImageResource(R.drawable.smanso_ic_back);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showToggle();
			}
		});

	}

	private void initView() {
		LinearLayout LanMode_ly = (LinearLayout) view
				.findViewById(R.id.LanMode_ly);
		LinearLayout add_equipment_ly = (LinearLayout) view
				.findViewById(R.id.add_equipment_ly);

		LanMode_ly.setVisibility(View.GONE);
		add_equipment_ly.setVisibility(View.VISIBLE);
		equipment_gid = (EditText) view.findViewById(R.id.add_equipment);
		add_aw1_btn = (Button) view.findViewById(R.id.add_aw1_equipment);
		ipc_gid = (EditText) view.findViewById(R.id.add_equipment_ipc);
		add_ipc_btn = (Button) view.findViewById(R.id.add_aw1_equipment_ipc);
		add_aw1_btn.setOnClickListener(this);
		add_ipc_btn.setOnClickListener(this);
	}
    /**
     * Set on each click and read later inside onSuccess, so a second click before the first
     * response arrives changes the password that the first callback posts.
     */
    private String mPassword;
	@Override
	public void onClick(View v) {
		// The credentials are read from the app cache on every click, even for clicks that match
		// no case.
		final String email = mApp.getCache().getUsername();
		 mPassword = mApp.getCache().getPassword();
		switch (v.getId()) {
		case R.id.add_aw1_equipment:
			String gid = equipment_gid.getText().toString();
			addDevice(email, gid, "903");
			break;
		case R.id.add_aw1_equipment_ipc:
			String gidIpc = ipc_gid.getText().toString();
			addDevice(email, gidIpc, "130");
			break;
		default:
			break;
		}
	}

	private void addDevice(String email, String gid,String addDevModel) {
		String timezone = TimeZone.getDefault().getID().replace("/", "-");
		// Only the email, id and model code vary between calls; the access level and the range
		// argument are the same for every device added here.
		String url = SystemUtility.addDevice2(email, gid, addDevModel, SystemUtility.AM_AUTH_ADVANCE,
				"20150510-20500510", "", "");
		// A new client is created for each request, so two quick clicks send two independent
		// requests.
		com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				LOG.e("Push getDeviceList11" + new String(bytes));
				// Requests a device list refresh with the email passed into addDevice and
				// mPassword as it stands when the response arrives.
				EventBusFactory.postEvent(new GetDeviceList(getActivity(),email,mPassword));
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				// A failure is logged and shown to the user. bytes may be null, and then an empty
				// string is logged instead.
				LOG.e("Push getDeviceList1" + (bytes != null ? new String(bytes) : ""));
				// The response can arrive after the fragment has left its activity, when
				// getActivity returns null and the toast would have no context.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "Device was not added", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
