/*
 * Shows an incoming-call screen: it hides the shared title and bottom bars, shows a loading state,
 * and lets the user decline or accept. One second after the view is created it asks NativeAgent
 * for a snapshot once, and after fifteen seconds it finishes the activity unless onDestroy has
 * removed the pending messages first. When a CallSnapEvent with a bitmap arrives on the main
 * thread, a centred square of that frame fills the round picture and the status text switches to
 * the connected message. Accepting posts a read mark to the alarm-history server, answers with 1
 * and switches the main activity to fragment 0. Declining answers with 0 and finishes the
 * activity.
 */
package com.selnevik.db20.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.event.CallSnapEvent;
import com.selnevik.utils.Log;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class DB20CallFragment extends DB20BaseFragment implements OnClickListener {

	private static final Log LOG = Log.getLog();

	private View view;
	private FragmentManager ftm;
	private TextView call_load;
	private Button call_decline_btn;
	private Button accept_btn;
	private TextView call_con_tv;
	private LinearLayout call_ll;
	private RelativeLayout call_rl;
	private RoundedImageView db20_call_pic;
	/**
	 * Alarm time read from the fragment arguments under "timeStamp". It is sent as the read mark's
	 * "t" value when the call is accepted.
	 */
	private long timeStamp;
	private ImageView pic_imagv;
	private LinearLayout settingLinearNetwork;
	private LinearLayout settingLinearRingtone;
	private LinearLayout settingLinearGeneral;
	private LinearLayout settingLinearVoiceMessage;
	private LinearLayout settingLinearPIR;
	private LinearLayout settingLinearOthers;
	private LinearLayout settingLinearTimesyn;
	private LinearLayout setting_notification;
	/**
	 * Message codes for handler: SNAPSHOT requests a snapshot and TIME_OUT closes the activity.
	 */
	final private int SNAPSHOT = 0;
	final private int SNAPSHOT_PIC = 1;
	final private int TIME_OUT = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_call, container, false);
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		hideActionTitle();
		hideMainBottom();
		initView();
		// The timeout fires at 15000 ms and the snapshot request at 1000 ms. The snapshot goes out
		// once, because handling it posts no further message.
		handler.sendEmptyMessageDelayed(TIME_OUT, 1000 * 15);
		handler.sendEmptyMessageDelayed(SNAPSHOT, 1000);
		// This must run after initView, because changeLayout reads call_rl and call_con_tv, which
		// are null until then. Later rotations arrive through onConfigurationChanged.
		changeLayout(getResources().getConfiguration());
		return view;
	}

	@SuppressLint("NewApi")
	private void initView() {
		Bundle b = getArguments();
		// Reset first so that a fragment created without arguments sends "0" as the timestamp.
		timeStamp = 0;
		if (b != null) {
			timeStamp = b.getLong("timeStamp");
		}
		LOG.e("timeStamp ============= " + timeStamp);
		call_rl = (RelativeLayout) view.findViewById(R.id.db20_call_rl);
		call_ll = (LinearLayout) view.findViewById(R.id.db20_call_llt);
		db20_call_pic = (RoundedImageView) view
				.findViewById(R.id.db20_call_pic);
		call_load = (TextView) view.findViewById(R.id.db20_call_load_tv);
		call_con_tv = (TextView) view.findViewById(R.id.db20_call_con_tv);
		call_decline_btn = (Button) view.findViewById(R.id.db20_call_decline_btn);
		accept_btn = (Button) view.findViewById(R.id.db20_call_accept_btn);
		pic_imagv = (ImageView) view.findViewById(R.id.db20_call_pic_imagv);
		call_decline_btn.setOnClickListener(this);
		accept_btn.setOnClickListener(this);
	}

	private void initActionTitle() {
		setActionTitle();
		RelativeLayout layout = (RelativeLayout) getActivity().findViewById(
				R.id.db20_action_title_background);
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.db20_action_menuAndback);

		TextView actionCenterTitleName = (TextView) getActivity().findViewById(
				R.id.db20_action_center_title_name);
		actionCenterTitleName.setVisibility(View.GONE);

		actionBack.setVisibility(View.GONE);
		actionBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DB20Finish();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void changeLayout(Configuration newConfig) {
		// Landscape keeps the call area 5 dp from the top with no padding on the status text.
		// Portrait pushes it down 100 dp and adds 15 dp below the status text. Any other
		// orientation value leaves the layout as it is.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			// The cast to RelativeLayout.LayoutParams needs call_rl to sit inside a RelativeLayout
			// in the inflated layout.
			LayoutParams rl_params = (LayoutParams) call_rl.getLayoutParams();
			rl_params.setMargins(0, SystemUtility.dip2px(mContext, 5), 0, 0);
			call_rl.setLayoutParams(rl_params);
			call_con_tv.setPadding(0, 0, 0, 0);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
			LayoutParams rl_params = (LayoutParams) call_rl.getLayoutParams();
			rl_params.setMargins(0, SystemUtility.dip2px(mContext, 100), 0, 0);
			call_rl.setLayoutParams(rl_params);
			call_con_tv.setPadding(0, 0, 0, SystemUtility.dip2px(mContext, 15));
		}
	}

	public void onEventMainThread(CallSnapEvent e) {
		Bitmap bmp = e.getBmp();
		// Events with no bitmap, or events that arrive before initView has run, are ignored, and
		// the loading text stays.
		if (bmp == null || db20_call_pic == null) {
			return;
		}
		int h = bmp.getHeight();
		int w = bmp.getWidth();
		// Crops a square of side h centred horizontally. For a 1280x720 frame, x starts at
		// (1280-720)/2 = 280 and the result is 720x720. This expects a frame at least as wide as
		// it is tall.
		Bitmap bitmap = Bitmap.createBitmap(bmp, (w - h) / 2, 0, h, h);
		db20_call_pic.setImageBitmap(bitmap);
		call_load.setVisibility(View.GONE);
		pic_imagv.setVisibility(View.VISIBLE);
		call_con_tv.setText(R.string.db20_call_connect_succ);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SNAPSHOT: {
				NativeAgent.getInstance().avSnapshot();
				break;
			}
			case TIME_OUT: {
				getActivity().finish();
				break;
			}
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing every pending message stops the timeout and the snapshot request from running
		// after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears any fixed orientation requested earlier, so the system chooses the orientation
		// again.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.db20_call_decline_btn:
			// Answers with 0, then finishing the activity closes the call screen without going to
			// the main fragment.
			NativeAgent.getInstance().avAnswer(0);
			getActivity().finish();
			break;
		case R.id.db20_call_accept_btn:
			String time_stamp = String.valueOf(timeStamp);
			LOG.e("time_Stamp ============== " + time_stamp);
			// 成功接听移除警报数量
			sendSetHaveRead("35", time_stamp);
			// Answers with 1 after the read mark has been queued. The post is asynchronous, so its
			// result does not hold up answering or the switch to fragment 0.
			NativeAgent.getInstance().avAnswer(1);
			// The cast requires the hosting activity to be DB20MainActivity.
			DB20MainActivity main = (DB20MainActivity) getActivity();
			main.startFragment(0);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBack() {
		// Reports the back press as handled and does nothing else.
		return true;
	}

	/**
	 * Posts a JSON body of the form {"amToken":…, "cmd":"set_rd", "id":gid,
	 * "param":[{"e":itemEvent, "t":time_stamp}]} to the alarm-history URL. For an accepted call
	 * the values are e "35" and the fragment's timestamp.
	 */
	private void sendSetHaveRead(String itemEvent, String time_stamp) {
		String urlString = SystemUtility.getHistroySetAlarmInfoUrl();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setURLEncodingEnabled(true);

		JSONObject content = new JSONObject();
		StringEntity entity = null;
		try {
			content.put("amToken", SystemUtility.AMToken);
			content.put("cmd", "set_rd");
			content.put("id", gid);
			JSONArray data = new JSONArray();
			JSONObject data_content = new JSONObject();
			data_content.put("e", itemEvent);
			data_content.put("t", time_stamp);
			data.put(data_content);
			content.put("param", data);

			// If building the JSON or the entity throws, entity stays null and no request is sent.
			entity = new StringEntity(content.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// the token is left out of the log
		LOG.e("post_data = " + content.optJSONArray("param") + ",,url = " + urlString);
		if (entity != null) {
			LOG.e("entity = " + entity.toString());
			// Only a successful reply is logged. A failed post changes nothing on screen.
			client.post(mContext, urlString, entity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							LOG.e("onSuccess..........." + response.toString());
						}
					});

		}

	}
}
