/*
 * Edits and saves how the Hue lights react to one hub mode. onCreate reads the bridge id from
 * mApp.K1HueBean, fills mApp.k1HueSettingBean with defaults when it is empty and, for a non-alarm
 * mode with a known bridge, calls sendGetSceneInfo. Replies reach onEvent over the event bus,
 * which refreshes the shared scene list or, one time only, the fields enable, rooms and scene,
 * then redraws through updateView on the UI thread. The room rows are drawn from
 * mApp.k1HueWhereMap. Leaving through onBack posts the edited settings and then pops the back
 * stack.
 */
package com.selnevik.H4hue;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.H4bean.HueModeSettingBean;
import com.selnevik.H4bean.HueSceneBean;
import com.selnevik.H4bean.HueWhereBean;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.EventBusFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the Hue lights do when the hub enters one mode (argument "mode" = the event: 12 disarm,
 * 13 arm, 14 home, 10 alarm): on/off, the rooms that take part, the scene they show (not for the
 * alarm, which flashes) and the action (flashing time, or fade in/out) chosen on
 * HueFlashingActionFragment through mApp.k1HueSettingBean.
 * The settings come from the get_settings reply (response "settings") and go back on leaving as
 * update_settings{submit:{bridgeid, event}, settings:{enable, rooms:[room id], scene, effect,
 * duration}}.
 */
public class HueModeFragment extends SelnevikBaseFragment implements OnClickListener {

	private View view;
	private FragmentManager ftm;
	private String hueMode;
	/**
	 * Bridge id, -1 while no bridge is bound; with -1 no scene request is made and sendSettings
	 * posts nothing.
	 */
	private int hueID;
	/**
	 * True only for mode "10": the scene list is hidden, no scenes are requested and an empty
	 * scene is saved.
	 */
	private boolean isAlarm;

	private CheckBox enable_cb;
	private LinearLayout rooms_llt;
	private RadioGroup scenes_rg;
	private TextView action_tv;

	/**
	 * Working copy of the mode's settings until onBack sends it: enable starts true, rooms and
	 * scene empty, until a settings reply replaces them.
	 */
	private boolean enable = true;
	/**
	 * Room ids as strings; the room box listener keeps each id in the list at most once.
	 */
	private List<String> rooms = new ArrayList<String>();
	private String scene = "";
	/** The get_settings reply is applied once; later it would undo the user's changes. */
	private boolean settingsLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		hueID = mApp.K1HueBean.getHueID();
		hueMode = getArguments().getString("mode");
		// The mode is compared as text, so only an exact "10" counts as the alarm; any other
		// value, null included, is a non-alarm mode.
		isAlarm = "10".equals(hueMode);
		// The settings screen clears the shared bean before opening this one; the defaults are
		// flashing for one minute for the alarm and fade in for the other modes.
		if (mApp.k1HueSettingBean == null) {
			mApp.k1HueSettingBean = new HueModeSettingBean();
			if (isAlarm) {
				mApp.k1HueSettingBean.setHueEffect(1);
				mApp.k1HueSettingBean.setHueDuration(1);
			} else {
				mApp.k1HueSettingBean.setHueEffect(2);
			}
		}
		// Only scenes are requested here; rooms are drawn from what mApp already holds, and the
		// settings come from a later reply.
		if (!isAlarm && hueID != -1) {
			sendGetSceneInfo(hueID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.hue_mode_fragment, null);
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		enable_cb = (CheckBox) view.findViewById(R.id.hue_mode_enable_cb);
		enable_cb.setText(R.string.selnevik_hue_mode_enable);
		enable_cb.setOnClickListener(this);
		rooms_llt = (LinearLayout) view.findViewById(R.id.hue_mode_rooms_llt);
		scenes_rg = (RadioGroup) view.findViewById(R.id.hue_mode_scenes_rg);
		// GONE rather than INVISIBLE, so the alarm layout leaves no empty gap where the scenes
		// would be.
		scenes_rg.setVisibility(isAlarm ? View.GONE : View.VISIBLE);
		RelativeLayout action_rl = (RelativeLayout) view.findViewById(R.id.hue_mode_action_rl);
		action_rl.setOnClickListener(this);
		action_tv = (TextView) view.findViewById(R.id.hue_mode_action_tv);
		// Draws from the fields, which outlive the view; coming back from the action screen calls
		// onCreateView again, so the effect chosen there is shown.
		updateView();
		return view;
	}

	private void initActionTitle() {
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		TextView titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		titleName.setTextColor(getResources().getColor(R.color.white));
		// Any mode other than 12, 13 or 14, 10 included, gets the alarm title.
		if ("12".equals(hueMode)) {
			titleName.setText(R.string.selnevik_hue_mode_disarm);
		} else if ("13".equals(hueMode)) {
			titleName.setText(R.string.selnevik_hue_mode_arm);
		} else if ("14".equals(hueMode)) {
			titleName.setText(R.string.selnevik_hue_mode_home);
		} else {
			titleName.setText(R.string.selnevik_hue_mode_alarm);
		}
		actionBack.setImageResource(R.drawable.smanso_ic_back);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionBack.setOnClickListener(this);
		ImageButton actionRight = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		actionRight.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds the rows from the fields and from the bridge's rooms and scenes in mApp.
	 */
	private void updateView() {
		enable_cb.setChecked(enable);
		// Rows are rebuilt from scratch on every call; ids in rooms are kept even when no row
		// shows them, and they are still sent on leaving.
		rooms_llt.removeAllViews();
		for (HueWhereBean where : mApp.k1HueWhereMap.values()) {
			final String id = where.getHueWhereID();
			CheckBox room_cb = new CheckBox(getActivity());
			room_cb.setText(where.getHueWhereName());
			// A box starts ticked when its id is in rooms; its listener then keeps rooms in step
			// with the box.
			room_cb.setChecked(rooms.contains(id));
			room_cb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						// The contains check stops a repeated tick from adding the same id twice.
						if (!rooms.contains(id)) {
							rooms.add(id);
						}
					} else {
						rooms.remove(id);
					}
				}
			});
			rooms_llt.addView(room_cb);
		}
		// The listener is detached while the buttons are rebuilt, so clearing and re-checking here
		// do not write back into scene.
		scenes_rg.setOnCheckedChangeListener(null);
		// the group keeps its checked id across removeAllViews: cleared so check() below takes effect
		scenes_rg.clearCheck();
		scenes_rg.removeAllViews();
		for (int i = 0; i < mApp.k1HueSceneList.size(); i++) {
			HueSceneBean sceneBean = mApp.k1HueSceneList.get(i);
			RadioButton scene_rb = new RadioButton(getActivity());
			// Button ids 1..n follow list order, so the third scene gets id 3; check() and
			// onCheckedChanged find the button by this id and read the scene id from its tag.
			scene_rb.setId(i + 1);
			scene_rb.setText(sceneBean.getSceneName());
			scene_rb.setTag(sceneBean.getSceneID());
			scenes_rg.addView(scene_rb);
			// Only a scene whose id equals the saved scene is checked; when scene matches none, no
			// button is checked.
			if (sceneBean.getSceneID() != null && sceneBean.getSceneID().equals(scene)) {
				scenes_rg.check(i + 1);
			}
		}
		scenes_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View checked = group.findViewById(checkedId);
				if (checked != null) {
					scene = (String) checked.getTag();
				}
			}
		});
		int effect = mApp.k1HueSettingBean.getHueEffect();
		// Effect 1 shows the flashing time, e.g. duration 5 gives the flashing text, 5, then the
		// minutes text; 3 shows fade out, and every other value, 2 included, shows fade in.
		if (effect == 1) {
			action_tv.setText(getString(R.string.selnevik_hue_flashint) + " "
					+ mApp.k1HueSettingBean.getHueDuration() + " " + getString(R.string.selnevik_hue_minutes));
		} else if (effect == 3) {
			action_tv.setText(R.string.selnevik_hue_fade_out);
		} else {
			action_tv.setText(R.string.selnevik_hue_fade_in);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hue_mode_enable_cb:
			enable = enable_cb.isChecked();
			break;
		case R.id.hue_mode_action_rl:
			// A new action screen replaces this one on the back stack with the same mode argument;
			// going back from it brings this instance back and onCreateView redraws.
			HueFlashingActionFragment action = new HueFlashingActionFragment();
			Bundle bundle = new Bundle();
			bundle.putString("mode", hueMode);
			action.setArguments(bundle);
			FragmentTransaction ft = ftm.beginTransaction();
			ft.replace(R.id.content_frame, action);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.action_menuAndback:
			// The title's back button goes through onBack, so it saves and pops the same way as
			// the system back path.
			onBack();
			break;
		default:
			break;
		}
	}

	/**
	 * Hue replies arrive as ResponseMessageEvent with message.response {action, ...}. The
	 * settings screen below this one has already stored rooms and scenes when it is still
	 * registered; the scenes are read again here so each is listed once.
	 */
	public void onEvent(ResponseMessageEvent event) {
		String msg = event.getMsg();
		// A plain text test drops messages without "hue" before any parsing; response sits under
		// message as a JSON string and is parsed a second time.
		if (msg == null || !msg.contains("hue")) {
			return;
		}
		try {
			// Any JSONException from the layers of parsing ends in the catch below, with no
			// redraw.
			JSONObject response = new JSONObject(new JSONObject(msg).getJSONObject("message").getString("response"));
			String action = response.optString("action");
			if (action.equals("respond_scenes_info")) {
				String scenes = response.optString("scenes");
				// A missing or empty scenes field leaves the current list as it is; otherwise the
				// list is emptied before updateBridgeScenes refills it from the reply.
				if (scenes.length() != 0) {
					mApp.k1HueSceneList.clear();
					updateBridgeScenes(scenes);
				}
			} else if ((action.equals("respond_settings") || action.equals("get_settings"))
					&& response.has("settings") && !settingsLoaded) {
				// The flag is set before parsing, so a malformed settings object is not tried
				// again from a later reply either.
				settingsLoaded = true;
				readSettings(new JSONObject(response.getString("settings")));
			} else if (!action.equals("respond_rooms_info")) {
				return;
			}
			// onEvent runs on the posting thread, so views are touched only through runOnUiThread,
			// and only while this fragment is added and its view exists.
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (view != null && isAdded()) {
							updateView();
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void readSettings(JSONObject settings) throws JSONException {
		// A missing enable counts as on; any value other than 1, e.g. 0 or 2, counts as off.
		enable = settings.optInt("enable", 1) == 1;
		// The reply's array replaces rooms rather than merging with it; a missing array leaves the
		// list empty.
		rooms.clear();
		JSONArray roomArray = settings.optJSONArray("rooms");
		if (roomArray != null) {
			for (int i = 0; i < roomArray.length(); i++) {
				rooms.add(roomArray.getString(i));
			}
		}
		// An absent scene gives an empty string, and then no scene button is checked.
		scene = settings.optString("scene");
		// Effect and duration go to the shared bean that the action screen also edits; a missing
		// key keeps the bean's current or default value.
		if (settings.has("effect")) {
			mApp.k1HueSettingBean.setHueEffect(settings.getInt("effect"));
		}
		if (settings.has("duration")) {
			mApp.k1HueSettingBean.setHueDuration(settings.getInt("duration"));
		}
	}

	private void sendSettings() {
		if (hueID == -1) {
			return;
		}
		try {
			JSONObject submit = new JSONObject();
			submit.put("bridgeid", hueID);
			// The mode string goes out as a number, e.g. "13" becomes 13.
			submit.put("event", Integer.valueOf(hueMode));
			JSONObject settings = new JSONObject();
			settings.put("enable", enable ? 1 : 0);
			JSONArray roomArray = new JSONArray();
			for (String room : rooms) {
				roomArray.put(room);
			}
			settings.put("rooms", roomArray);
			// The alarm sends an empty scene, whatever scene holds.
			settings.put("scene", isAlarm ? "" : scene);
			settings.put("effect", mApp.k1HueSettingBean.getHueEffect());
			// Duration is sent for every effect, even fade in or out, where the screen does not
			// show it.
			settings.put("duration", mApp.k1HueSettingBean.getHueDuration());
			// sendHueSystemSetting is inherited; the screen pops without waiting for its reply.
			sendHueSystemSetting(submit, settings);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBack() {
		// Settings are sent on every exit through onBack, whether or not anything was changed.
		sendSettings();
		ftm.popBackStack();
		return super.onBack();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering in onDestroy rather than onDestroyView keeps replies coming while this
		// fragment waits on the back stack behind the action screen; onEvent then skips the
		// redraw, because isAdded is false there.
		EventBusFactory.getInstance().unregister(this);
	}
}
