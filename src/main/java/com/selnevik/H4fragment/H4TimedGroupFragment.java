/*
 * Shows a list of timed groups and lets the user edit them, then sends the list back as JSON. Each
 * group has an enable switch, a time of day, a set of weekdays and a scene. On creation the
 * fragment registers on the event bus, asks for the current groups and shows a blocking progress
 * dialog. A reply containing STMGroups is unwrapped and parsed into TimeGroup entries in
 * mTimeGroupList, and a handler message then refreshes the list and closes the dialog. Row
 * listeners set groupIndex first; the scene popup, the time wheel callback and the weekday updater
 * then write into the entry that groupIndex names, and the confirm button serializes the map.
 */
package com.selnevik.H4fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.custom.view.SelectModePopupWindow;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.custom.view.aw1SetGroupTimeWheelPopupWindow;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The title bar views are looked up through getActivity(), and both popups anchor to the
 * activity's RelativeLayout01. The hosting activity's layout must therefore contain those ids.
 */
public class H4TimedGroupFragment extends SelnevikBaseFragment implements
        OnClickListener {
    private static final Log LOG = Log.getLog();
    private ImageButton actionBack;
    private TextView menuLeftName;
    /**
     * Holds the position of the row whose popup or checkbox was used last. itemsOnClick,
     * onBirthCallBack and UpdateWeekList write into the entry stored under this value as a string
     * key, so every row listener sets it before acting.
     */
    private int groupIndex;
    private MyAdaped myAdaped;
    private View view;
    private String[] groupList;
    private ListView mGroup_lv;
    private ProgressBar record_pbar;
    /**
     * Entries are keyed by their STMId string. The adapter and sendSetSeneTime look them up as
     * "0", "1" and so on, so a row binds data only when ids run consecutively from zero. The map's
     * size alone decides how many rows exist.
     */
    public Map<String, TimeGroup> mTimeGroupList = new HashMap<String, TimeGroup>();
    private RelativeLayout mTitlt_rl;
    private SelectModePopupWindow menuWindowSelectMode;
    /**
     * Holds the loading dialog, or null once the handler has closed it. It is replaced in
     * showBuild and cleared by the handler's refresh.
     */
    private Dialog build;
    /**
     * Gates bus events: it is true from onCreate and false from onStop. onResume does not set it
     * again, so replies arriving after a stop are ignored.
     */
    private boolean isExistence;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes before sendGetSceneTime so the fragment is already listening when the reply
        // is posted. onEventMainThread handles that reply.
        EventBusFactory.getInstance().register(this);
        sendGetSceneTime();
        isExistence = true;

        // The dialog covers the screen until the handler's refresh dismisses it or the user
        // presses its cancel button.
        showBuild();
    }

    /**
     * Dismisses any earlier dialog first, so repeated calls leave one dialog and the field always
     * refers to the one on screen. It then builds a full-screen dialog from the connecting layout
     * that cannot be closed by touching outside, showing only the first progress bar.
     */
    private void showBuild() {
        if (build != null) {
            build.dismiss();
            build = null;
        }

        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);

        ProgressBar buildProgessBer = (ProgressBar) build
                .findViewById(R.id.step3_progressBar);
        ProgressBar buildProgessBer_conn = (ProgressBar) build
                .findViewById(R.id.progressBar_conn);
        buildProgessBer.setVisibility(View.VISIBLE);
        buildProgessBer_conn.setVisibility(View.GONE);
        buildProgessBer_conn.setMax(60);

        Button buildButton = (Button) build
                .findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only dismisses; build keeps its value. The handler's later refresh dismisses it
                // again and sets it to null, and the next showBuild call does the same.
                build.dismiss();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
        // From here on, replies are ignored even though the bus subscription from onCreate is not
        // removed in this method.
        isExistence = false;

    }

    /**
     * Turns the STMGroups JSON text into TimeGroup entries. Each array element is read as a string
     * and parsed again, so elements may be objects or JSON text, since getString turns an object
     * element into its text. Only the six known keys are copied and others are skipped. A new
     * entry replaces one with the same STMId, but entries whose ids are missing from the new list
     * remain. A null or empty string clears the map. A parse error skips the refresh and leaves
     * the dialog open.
     */
    private void updateTimeGroup(String STMGroups) {
        try {

            if (STMGroups != null && STMGroups.length() != 0) {
                JSONArray jsonArrayResult = new JSONArray(STMGroups);
                int alarmCount = jsonArrayResult.length();
                for (int i = 0; i < alarmCount; i++) {
                    String alarmMsg = jsonArrayResult.getString(i);
                    JSONObject jsonAlarm = new JSONObject(alarmMsg);
                    Iterator<?> it1 = jsonAlarm.keys();
                    TimeGroup timeGroup = new TimeGroup();
                    String resultKey = "";
                    String resultValue = "";
                    while (it1.hasNext()) {
                        resultKey = it1.next().toString();
                        // getString also turns numbers and booleans into text, so a value sent as
                        // 1 is stored as "1" and still matches the string checks in getView.
                        resultValue = jsonAlarm.getString(resultKey);
                        if (resultKey.equals("STMId")) {
                            timeGroup.setSTMId(resultValue);
                        } else if (resultKey.equals("STMTime")) {
                            timeGroup.setSTMTime(resultValue);
                        } else if (resultKey.equals("STMRepeat")) {
                            timeGroup.setSTMRepeat(resultValue);
                        } else if (resultKey.equals("STMEnable")) {
                            timeGroup.setSTMEnable(resultValue);
                        } else if (resultKey.equals("STMScene")) {
                            timeGroup.setSTMScene(resultValue);
                        } else if (resultKey.equals("STMName")) {
                            timeGroup.setSTMName(resultValue);
                        }
                    }
                    // An object without STMId is stored under the null key, which no row position
                    // ever looks up.
                    mTimeGroupList.put(timeGroup.getSTMId(), timeGroup);
                }
                // Posting message 1 runs the refresh on the handler's looper after the current
                // call returns, instead of touching the adapter inside the parse.
                handler.sendEmptyMessage(1);
            } else {
                mTimeGroupList.clear();
                handler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only message 1. It rebinds the rows, swaps the progress bar for the list, recomputes
     * the list height and closes the loading dialog if one is still referenced. Both the reply
     * parser and UpdateWeekList post this message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    myAdaped.notifyDataSetChanged();
                    record_pbar.setVisibility(View.GONE);
                    mGroup_lv.setVisibility(View.VISIBLE);
                    // Must follow every data change, because the list height is fixed to the total
                    // height of its rows and does not grow on its own.
                    setListViewHeightBasedOnChildren(mGroup_lv);
                    if (build != null) {
                        build.dismiss();
                        build = null;
                    }

                    break;
            }
        }
    };


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the root element are not applied. The
        // view is kept in a field for itinView's lookups.
        view = inflater.inflate(R.layout.aw1_fragment_timedgroup, null);
        // itinView creates myAdaped and mGroup_lv, which the handler's refresh and the height
        // calculation both use.
        itinView();
        initActionTitle();
        return view;
    }

    /**
     * Reuses the host activity's title bar. It sets the title, turns the left button into a close
     * icon and shows the right confirm image, routing both clicks to onClick. The views come from
     * getActivity(), so the activity's content view must already be set.
     */
    private void initActionTitle() {
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(
                R.id.h4_actionBar_rlt);
        actionBack = (ImageButton) getActivity().findViewById(
                R.id.action_menuAndback);
        TextView titleName = (TextView) getActivity().findViewById(
                R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setTextColor(getResources().getColor(R.color.white));
        titleName.setText(R.string.aw1_set_arm);
        actionBack.setImageResource(R.drawable.aw1c_close);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        actionBack.setOnClickListener(this);
        ImageButton actionRightEdit = (ImageButton) getActivity()
                .findViewById(R.id.action_right_right_image);
        actionRightEdit.setImageResource(R.drawable.aw1s_sure);
        actionRightEdit.setVisibility(View.VISIBLE);
        actionRightEdit.setOnClickListener(this);

    }

    private void itinView() {

        if (mTimeGroupList == null) {

            mTimeGroupList = new HashMap<String, TimeGroup>();

        }
        // These six names label rows by position and also supply default names in sendSetSeneTime.
        // Because the row count comes from the map, a position past the sixth name has no label.
        groupList = new String[]{getString(R.string.aw1_set_timed_group1),
                getString(R.string.aw1_set_timed_group2),
                getString(R.string.aw1_set_timed_group3),
                getString(R.string.aw1_set_timed_group4),
                getString(R.string.aw1_set_timed_group5),
                getString(R.string.aw1_set_timed_group6)};
        myAdaped = new MyAdaped();
        mGroup_lv = (ListView) view.findViewById(R.id.list_record);
        mGroup_lv.setBackgroundColor(getResources().getColor(R.color.k1_set_bg));

        mGroup_lv.setAdapter(myAdaped);

        record_pbar = (ProgressBar) view.findViewById(R.id.k1_record_pbar);
        // Hidden here and again in the handler, since the full-screen dialog from onCreate is the
        // loading indicator actually shown.
        record_pbar.setVisibility(View.GONE);
    }

    /**
     * Runs on the main thread through the event bus. Only messages whose text contains "STMGroups"
     * are parsed. The payload is nested three deep: the outer "message" field is itself JSON, its
     * "response" field is JSON again, and that object's "STMGroups" field goes to updateTimeGroup.
     * A missing key throws JSONException, which is printed and leaves the current list as it was.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        if (isExistence) {
            String msg = event.getMsg();
            if (msg != null && msg.contains("STMGroups")) {
                try {
                    JSONObject object = new JSONObject(msg);
                    String mssage = object.getString("message");
                    JSONObject jsonObjectmssage = new JSONObject(mssage);
                    String respons = jsonObjectmssage.getString("response");
                    JSONObject jsonObjectrespons = new JSONObject(respons);
                    String STMGroups = jsonObjectrespons.getString("STMGroups");
                    updateTimeGroup(STMGroups);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves without sending, so edits held in the map are dropped with the fragment.
            case R.id.action_menuAndback:
                getFragmentManager().popBackStack();
                break;
            case R.id.action_right_right_image:
                // The whole map is sent first and the screen is then popped, even if nothing was
                // edited.
                sendSetSeneTime();
                getFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Builds one JSON object per entry by looking up keys "0" through size minus one, so ids must
     * be consecutive from zero. Missing fields fall back to defaults: the id becomes the loop
     * index, the name becomes the matching groupList entry, and the rest become "0". For example,
     * an entry at "2" holding only STMTime "0730" is sent with STMId "2", repeat, enable and scene
     * all "0", and the third group name.
     */
    private void sendSetSeneTime() {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mTimeGroupList.size(); i++) {
                JSONObject jsonObjValue = new JSONObject();
                TimeGroup timeGroup = mTimeGroupList.get("" + i);
                String id = timeGroup.getSTMId();
                String time = timeGroup.getSTMTime();
                String repeat = timeGroup.getSTMRepeat();
                String enable = timeGroup.getSTMEnable();
                String scene = timeGroup.getSTMScene();
                String name = timeGroup.getSTMName();
                if (id == null)
                    id = i + "";
                if (time == null)
                    time = "0";
                if (repeat == null)
                    repeat = "0";
                if (enable == null)
                    enable = "0";
                if (scene == null)
                    scene = "0";
                if (name == null)
                    name = groupList[i];

                jsonObjValue.put("STMId", id);
                jsonObjValue.put("STMTime", time);
                jsonObjValue.put("STMRepeat", repeat);
                jsonObjValue.put("STMEnable", enable);
                jsonObjValue.put("STMScene", scene);
                jsonObjValue.put("STMName", name);

                jsonArray.put(jsonObjValue);
            }
            // The finished array is handed to sendSetSceneTimeModes. A JSONException skips the
            // send, but onClick still pops the screen afterwards.
            sendSetSceneTimeModes(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows come straight from mTimeGroupList, with position n reading key "n". getView rebinds
     * every widget and listener on each call, so notifyDataSetChanged is how changes to the map
     * become visible.
     */
    class MyAdaped extends BaseAdapter {


        @Override
        public int getCount() {

            return mTimeGroupList.size();
        }

        @Override
        public TimeGroup getItem(int position) {
            return mTimeGroupList.get(position + "");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view = convertView;
            final ViewHolder holder;

            // findViewById runs once per newly inflated row. A recycled row gets back the holder
            // stored in its tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.aw1_fragment_set_timed_group, null);
                holder.group_switvhBtn = (SwitchButton) view
                        .findViewById(R.id.group_switvhBtn_01);
                holder.modes_icon = (ImageView) view
                        .findViewById(R.id.group_mode_iv_01);
                holder.modes_name = (TextView) view
                        .findViewById(R.id.group_mode_name_01);
                holder.modes_time = (TextView) view
                        .findViewById(R.id.group_mode_time_01);
                holder.group_mode_ly = (LinearLayout) view
                        .findViewById(R.id.group_time_ly_01);
                holder.group_mode_rl = (RelativeLayout) view
                        .findViewById(R.id.group_mode_01);
                holder.modes_itme_rl = (RelativeLayout) view
                        .findViewById(R.id.modes_itme_rl);
                holder.sun_chBox = (CheckBox) view
                        .findViewById(R.id.sun_checkBox);
                holder.mon_chBox = (CheckBox) view
                        .findViewById(R.id.mon_checkBox);
                holder.tue_chBox = (CheckBox) view
                        .findViewById(R.id.tue_checkBox);
                holder.wed_chBox = (CheckBox) view
                        .findViewById(R.id.wed_checkBox);
                holder.thu_chBox = (CheckBox) view
                        .findViewById(R.id.thu_checkBox);
                holder.fri_chBox = (CheckBox) view
                        .findViewById(R.id.fri_checkBox);
                holder.sat_chBox = (CheckBox) view
                        .findViewById(R.id.sat_checkBox);

                holder.sun_tv = (TextView) view
                        .findViewById(R.id.sun_tv);
                holder.mon_tv = (TextView) view
                        .findViewById(R.id.mon_tv);
                holder.tue_tv = (TextView) view
                        .findViewById(R.id.tue_tv);
                holder.wed_tv = (TextView) view
                        .findViewById(R.id.wed_tv);
                holder.thu_tv = (TextView) view
                        .findViewById(R.id.thu_tv);
                holder.fri_tv = (TextView) view
                        .findViewById(R.id.fri_tv);
                holder.sat_tv = (TextView) view
                        .findViewById(R.id.sat_tv);

                holder.group_name = (TextView) view.findViewById(R.id.group);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();

            }
            // This is null when no entry has this position's key. Such a row shows only its name
            // and a switched-off toggle, with no listeners attached.
            final TimeGroup timeGroup = mTimeGroupList.get(position + "");
            // The label always comes from groupList by position; an STMName received from the
            // device is only kept in the entry and sent back.
            holder.group_name.setText(groupList[position]);
            // Clears listeners left from an earlier binding, which captured a different position,
            // entry and repeat value.
            holder.group_switvhBtn.setOnCheckedChangeListener((SwitchButton.OnCheckedChangeListener) null);
            holder.sun_chBox.setOnCheckedChangeListener(null);
            holder.mon_chBox.setOnCheckedChangeListener(null);
            holder.tue_chBox.setOnCheckedChangeListener(null);
            holder.wed_chBox.setOnCheckedChangeListener(null);
            holder.thu_chBox.setOnCheckedChangeListener(null);
            holder.fri_chBox.setOnCheckedChangeListener(null);
            holder.sat_chBox.setOnCheckedChangeListener(null);
            if (timeGroup == null) {
                // The detail areas are hidden, but the weekday boxes keep whatever state the
                // recycled row last had.
                holder.group_switvhBtn.setChecked(false);
                holder.group_mode_ly.setVisibility(View.GONE);
                holder.group_mode_rl.setVisibility(View.GONE);
            } else {
                holder.check = false;
                String repeat = timeGroup.getSTMRepeat();
                String enable = timeGroup.getSTMEnable();
                String time = timeGroup.getSTMTime();
                String scene = timeGroup.getSTMScene();

                // Only the exact string "1" counts as enabled. Null or any other value shows the
                // switch off and hides the detail area, and group_mode_rl is hidden in both
                // branches.
                if (enable != null && enable.equals("1")) {
                    holder.group_switvhBtn.setChecked(true);
                    holder.group_mode_ly.setVisibility(View.VISIBLE);
                    holder.group_mode_rl.setVisibility(View.GONE);
                } else {
                    holder.group_switvhBtn.setChecked(false);
                    holder.group_mode_ly.setVisibility(View.GONE);
                    holder.group_mode_rl.setVisibility(View.GONE);
                }
                // The repeat text is converted by StringUtils.setBigIntegerToString and
                // left-padded with zeros to eight characters. A value of "0" skips the conversion
                // and gives "00000000". A null repeat leaves the boxes as the recycled row had
                // them.
                if (repeat != null) {
                    holder.Repeat = "00000000";
                    if (!repeat.equals("0")) {
                        holder.Repeat = StringUtils
                                .setBigIntegerToString(repeat);
                        if (holder.Repeat.length() < 8) {
                            int count = 8 - holder.Repeat.length();
                            for (int i = 0; i < count; i++) {
                                holder.Repeat = "0" + holder.Repeat;
                            }
                        }
                    }
                    // Positions are read from the left: 0 sun, 1 sat, 2 fri, 3 thu, 4 wed, 5 tue,
                    // 6 mon. Position 7 and anything past it are ignored. For example "10000010"
                    // checks the sun and mon boxes and clears the rest. UpdateWeekList writes
                    // using the same layout.
                    for (int s1 = 0; s1 < holder.Repeat.length(); s1++) {
                        char dayFlag = holder.Repeat.charAt(s1);

                        switch (s1) {
                            case 0:
                                if ("1".equals(dayFlag + "")) {
                                    // These setChecked calls come before this binding's listeners
                                    // are attached below; a recycled row's old listeners were
                                    // removed above, so they notify none. The text colour
                                    // changes only when the checked state actually changes.
                                    if (!holder.sun_chBox.isChecked()) {
                                        holder.sun_chBox.setChecked(true);
                                        holder.sun_tv.setTextColor(getResources().getColorStateList(R.color.white));
                                    }
                                } else {
                                    if (holder.sun_chBox.isChecked()) {
                                        holder.sun_chBox.setChecked(false);
                                        holder.sun_tv.setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                    }
                                }
                                break;
                            case 1:
                                if ("1".equals(dayFlag + "")) {
                                    if (!holder.sat_chBox.isChecked()) {
                                        holder.sat_chBox.setChecked(true);
                                        holder.sat_tv.setTextColor(getResources().getColorStateList(R.color.white));

                                    }
                                } else {
                                    if (holder.sat_chBox.isChecked()) {
                                        holder.sat_chBox.setChecked(false);
                                        holder.sat_tv.setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                    }

                                }
                                break;
                            case 2:
                                if ("1".equals(dayFlag + "")) {
                                    if (!holder.fri_chBox.isChecked()) {
                                        holder.fri_chBox.setChecked(true);
                                        holder.fri_tv.setTextColor(getResources().getColorStateList(R.color.white));
                                    }
                                } else {
                                    if (holder.fri_chBox.isChecked()) {
                                        holder.fri_chBox.setChecked(false);
                                        holder.fri_tv.setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                    }
                                }
                                break;
                            case 3:
                                if ("1".equals(dayFlag + "")) {
                                    if (!holder.thu_chBox.isChecked()) {
                                        holder.thu_chBox.setChecked(true);
                                        holder.thu_tv.setTextColor(getResources().getColorStateList(R.color.white));
                                    }
                                } else {
                                    if (holder.thu_chBox.isChecked()) {
                                        holder.thu_chBox.setChecked(false);
                                        holder.thu_tv.setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                    }
                                }
                                break;
                            case 4:
                                if ("1".equals(dayFlag + "")) {
                                    if (!holder.wed_chBox.isChecked()) {
                                        holder.wed_chBox.setChecked(true);
                                        holder.wed_tv.setTextColor(getResources().getColorStateList(R.color.white));
                                    }
                                } else {
                                    if (holder.wed_chBox.isChecked()) {
                                        holder.wed_chBox.setChecked(false);
                                        holder.wed_tv.setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                    }
                                }
                                break;
                            case 5:
                                if ("1".equals(dayFlag + "")) {
                                    if (!holder.tue_chBox.isChecked()) {
                                        holder.tue_chBox.setChecked(true);
                                        holder.tue_tv.setTextColor(getResources().getColorStateList(R.color.white));
                                    }
                                } else {
                                    if (holder.tue_chBox.isChecked()) {
                                        holder.tue_chBox.setChecked(false);
                                        holder.tue_tv.setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                    }

                                }
                                break;
                            case 6:
                                if ("1".equals(dayFlag + "")) {
                                    if (!holder.mon_chBox.isChecked()) {
                                        holder.mon_chBox.setChecked(true);
                                        holder.mon_tv.setTextColor(getResources().getColorStateList(R.color.white));
                                    }
                                } else {
                                    if (holder.mon_chBox.isChecked()) {
                                        holder.mon_chBox.setChecked(false);
                                        holder.mon_tv.setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                    }

                                }
                                break;
                        }
                    }
                }
                // Splits the time after two characters: "0730" becomes "07" and "30", shown as
                // "07:30". A colon in the minute part becomes "0", so "12:3" shows "12:03". An
                // hour over 24 or of one digit becomes "24", and a minute over 59 or shorter than
                // two characters becomes "00", so "5" shows "24:00". A null or empty time keeps
                // the recycled row's text.
                if (time != null && time.length() != 0) {
                    String hh = time.substring(0, Math.min(2, time.length()));
                    String mm = time.substring(Math.min(2, time.length()), time.length());
                    if (mm.contains(":")) {
                        mm = mm.replaceAll(":", "0");
                    }
                    if (hh.length() == 0 || Integer.valueOf(hh) > 24
                            || hh.length() <= 1) {
                        hh = "24";
                    }
                    if (mm.length() == 0 || Integer.valueOf(mm) > 59
                            || mm.length() <= 1) {
                        mm = "00";
                    }
                    holder.mTime = hh + ":" + mm;

                    holder.modes_time.setText(holder.mTime);
                }
                // Scenes "1", "2" and "3" select the aw1s_home, aw1s_disarm and aw1s_arm icons
                // with their labels. Any other value keeps the icon and label from the row's
                // previous use. itemsOnClick and the switch listener write these same codes.
                if (scene != null && !scene.equals("0")) {
                    holder.group_mode_rl.setVisibility(View.GONE);
                    switch (scene) {

                        case "1":
                            holder.modes_icon
                                    .setImageResource(R.drawable.aw1s_home);
                            holder.modes_name
                                    .setText(getString(R.string.aw1s_timed_group_home_arm));
                            break;

                        case "2":
                            holder.modes_icon
                                    .setImageResource(R.drawable.aw1s_disarm);
                            holder.modes_name
                                    .setText(getString(R.string.aw1s_timed_group_disarm));
                            break;

                        case "3":
                            holder.modes_icon
                                    .setImageResource(R.drawable.aw1s_arm);
                            holder.modes_name.setText(getString(R.string.aw1s_timed_group_arm));
                            break;
                    }
                }

                // The listeners below capture this holder along with position, timeGroup, scene
                // and repeat as they were at this binding. Each notifyDataSetChanged rebinds the
                // rows and replaces them with current values.
                final ViewHolder holder1 = holder;
                holder.modes_time
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Must be set before the wheel opens, because onBirthCallBack
                                // writes into the entry that groupIndex names.
                                groupIndex = position;
                                // Parses the stored time with the same two-character split used
                                // for display, so the wheel starts at the value shown. Without a
                                // stored time it starts at 00:00. The hour is never empty here
                                // because the time is non-empty.
                                String hh = "00", mm = "00";
                                String mTime = timeGroup.getSTMTime();
                                if (mTime != null && mTime.length() != 0) {
                                    hh = mTime
                                            .substring(0, Math.min(2, mTime.length()));
                                    mm = mTime.substring(
                                            Math.min(2, mTime.length()), mTime.length());
                                    if (mm.contains(":")) {
                                        mm = mm.replaceAll(":",
                                                "0");
                                    }
                                    if (Integer.valueOf(hh) > 24
                                            || hh.length() <= 1) {
                                        hh = "24";
                                    }
                                    if (mm.length() == 0 || Integer.valueOf(mm) > 59
                                            || mm.length() <= 1) {
                                        mm = "00";
                                    }
                                }
                                // The wheel receives this fragment along with the parsed hour and
                                // minute, and the chosen values come back through onBirthCallBack.
                                holder1.DeviceWindow = new aw1SetGroupTimeWheelPopupWindow(
                                        getActivity(), H4TimedGroupFragment.this,
                                        Integer.valueOf(hh), Integer
                                        .valueOf(mm));
                                holder1.DeviceWindow
                                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                // Shown at the bottom centre over the activity's RelativeLayout01,
                                // the same anchor the scene popup uses.
                                holder1.DeviceWindow
                                        .showAtLocation(
                                                (View) getActivity()
                                                        .findViewById(
                                                                R.id.RelativeLayout01),
                                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                            }
                        });
                holder.modes_itme_rl
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                groupIndex = position;
                                // The popup receives the row's scene as captured at binding and
                                // routes its buttons to itemsOnClick, which applies the choice to
                                // the entry named by groupIndex.
                                menuWindowSelectMode = new SelectModePopupWindow(
                                        getActivity(), itemsOnClick, scene);
                                menuWindowSelectMode
                                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                menuWindowSelectMode
                                        .showAtLocation(
                                                (View) getActivity()
                                                        .findViewById(
                                                                R.id.RelativeLayout01),
                                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                            }
                        });
                // Opens the same scene popup as modes_itme_rl, from the second detail area.
                holder.group_mode_rl
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                groupIndex = position;
                                menuWindowSelectMode = new SelectModePopupWindow(
                                        getActivity(), itemsOnClick, scene);
                                menuWindowSelectMode
                                        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                menuWindowSelectMode
                                        .showAtLocation(
                                                (View) getActivity()
                                                        .findViewById(
                                                                R.id.RelativeLayout01),
                                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                            }
                        });

                // Updates visibility and the stored STMEnable directly, without rebinding. Only
                // the list height is recomputed, since showing or hiding the detail area changes
                // the row height.
                holder.group_switvhBtn
                        .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView,
                                    boolean isChecked) {
                                if (!isChecked) {
                                    holder1.group_mode_ly
                                            .setVisibility(View.GONE);
                                    holder1.group_mode_rl
                                            .setVisibility(View.GONE);
                                    mTimeGroupList.get(position + "")
                                            .setSTMEnable("0");
                                } else {
                                    holder1.group_mode_ly
                                            .setVisibility(View.VISIBLE);
                                    holder1.group_mode_rl
                                            .setVisibility(View.GONE);
                                    mTimeGroupList.get(position + "")
                                            .setSTMEnable("1");
                                    // Switching on a group whose captured scene is null or "0"
                                    // stores scene "2". The icon and label follow at the next
                                    // rebind.
                                    if (scene == null || scene.equals("0"))
                                        mTimeGroupList.get(position + "")
                                                .setSTMScene("2");
                                }
                                setListViewHeightBasedOnChildren(mGroup_lv);
                            }
                        });
                // The inner setChecked repeats the state the box already has, so CompoundButton
                // does not notify again; what matters is the text colour and the bit update. The
                // seven listeners pass indexes 7 for mon down to 1 for sun, and each lands on
                // position index minus one, the same position the binding reads for that box.
                holder.mon_chBox
                        .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView,
                                    boolean isChecked) {
                                if (isChecked) {
                                    holder1.mon_chBox.setChecked(true);
                                    holder1.mon_tv.setTextColor(getResources().getColorStateList(R.color.white));
                                } else {
                                    holder1.mon_chBox.setChecked(false);
                                    holder1.mon_tv.setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                }
                                groupIndex = position;
                                UpdateWeekList(7, isChecked, repeat);

                            }
                        });
                holder.tue_chBox
                        .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView,
                                    boolean isChecked) {
                                if (isChecked) {
                                    holder1.tue_chBox.setChecked(true);
                                    holder1.tue_tv.setTextColor(getResources().getColorStateList(R.color.white));
                                } else {
                                    holder1.tue_chBox.setChecked(false);
                                    holder1.tue_tv.setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                }
                                groupIndex = position;
                                UpdateWeekList(6, isChecked, repeat);

                            }
                        });
                holder.wed_chBox
                        .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView,
                                    boolean isChecked) {
                                if (isChecked) {
                                    holder1.wed_chBox.setChecked(true);
                                    holder1.wed_tv.setTextColor(getResources().getColorStateList(R.color.white));
                                } else {
                                    holder1.wed_chBox.setChecked(false);
                                    holder1.wed_tv.setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                }
                                groupIndex = position;
                                UpdateWeekList(5, isChecked, repeat);

                            }
                        });
                holder.thu_chBox
                        .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView,
                                    boolean isChecked) {
                                if (isChecked) {
                                    holder1.thu_chBox.setChecked(true);
                                    holder1.thu_tv.setTextColor(getResources().getColorStateList(R.color.white));
                                } else {
                                    holder1.thu_chBox.setChecked(false);
                                    holder1.thu_tv.setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                }
                                groupIndex = position;

                                UpdateWeekList(4, isChecked, repeat);
                            }
                        });
                holder.fri_chBox
                        .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView,
                                    boolean isChecked) {
                                if (isChecked) {
                                    holder1.fri_chBox.setChecked(true);
                                    holder1.fri_tv.setTextColor(getResources().getColorStateList(R.color.white));
                                } else {
                                    holder1.fri_chBox.setChecked(false);
                                    holder1.fri_tv.setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                }
                                groupIndex = position;
                                UpdateWeekList(3, isChecked, repeat);

                            }
                        });
                holder.sat_chBox
                        .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView,
                                    boolean isChecked) {
                                if (isChecked) {
                                    holder1.sat_chBox.setChecked(true);
                                    holder1.sat_tv.setTextColor(getResources().getColorStateList(R.color.white));
                                } else {
                                    holder1.sat_chBox.setChecked(false);
                                    holder1.sat_tv.setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                }
                                groupIndex = position;
                                UpdateWeekList(2, isChecked, repeat);
                            }
                        });
                holder.sun_chBox
                        .setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView,
                                    boolean isChecked) {
                                if (isChecked) {
                                    holder1.sun_chBox.setChecked(true);
                                    holder1.sun_tv.setTextColor(getResources().getColorStateList(R.color.white));
                                } else {
                                    holder1.sun_chBox.setChecked(false);
                                    holder1.sun_tv.setTextColor(getResources().getColorStateList(R.color.h4_share_ac_text));
                                }
                                groupIndex = position;
                                UpdateWeekList(1, isChecked, repeat);

                            }
                        });
            }

            return view;
        }

        /**
         * Rebuilds the eight-character day string from the repeat captured at binding and sets or
         * clears position index minus one. It converts the result back with
         * StringUtils.setStringToBigInteger, stores it in the entry named by groupIndex and posts
         * message 1, whose rebind refreshes the captured repeat. For example, from "0", checking
         * sun (index 1) gives "10000000" and checking mon (index 7) gives "00000010".
         */
        private void UpdateWeekList(int index, boolean isCheck, String repeat) {
            String repeatBits = "00000000";
            if (repeat != null) {
                if (!repeat.equals("0")) {
                    repeatBits = StringUtils.setBigIntegerToString(repeat);
                }
            }
            if (repeatBits.length() < 8) {
                int count = 8 - repeatBits.length();
                for (int i = 0; i < count; i++) {
                    repeatBits = "0" + repeatBits;
                }
            }

            StringBuilder sb = new StringBuilder(repeatBits);// 构造一个StringBuilder对象
            if (isCheck) {
                // Replaces exactly one character, so index must lie between 1 and the string's
                // length or StringBuilder throws.
                sb.replace(index - 1, index, "1");// 在StringBuilder中替换
            } else {
                sb.replace(index - 1, index, "0");// 在StringBuilder中替换
            }
            repeatBits = sb.toString();
            // The calling listener sets groupIndex just before this call, so the write goes to the
            // tapped row's entry.
            mTimeGroupList.get("" + groupIndex).setSTMRepeat(
                    StringUtils.setStringToBigInteger(repeatBits));
            handler.sendEmptyMessage(1);
        }

        /**
         * Caches one row's widgets so recycled rows skip the lookups. Repeat and mTime keep the
         * last bound day string and time text, and DeviceWindow holds the last opened wheel.
         */
        class ViewHolder {
            private SwitchButton group_switvhBtn;
            private ImageView modes_icon;
            private TextView modes_name;
            private TextView modes_time;
            private LinearLayout group_mode_ly;
            private RelativeLayout group_mode_rl;
            private RelativeLayout modes_itme_rl;
            private TextView group_name;
            private CheckBox sun_chBox;
            private CheckBox mon_chBox;
            private CheckBox tue_chBox;
            private CheckBox wed_chBox;
            private CheckBox thu_chBox;
            private CheckBox fri_chBox;
            private CheckBox sat_chBox;
            private TextView sun_tv;
            private TextView mon_tv;
            private TextView tue_tv;
            private TextView wed_tv;
            private TextView thu_tv;
            private TextView fri_tv;
            private TextView sat_tv;
            private String mTime;
            private aw1SetGroupTimeWheelPopupWindow DeviceWindow;
            private String Repeat;
            private boolean check;

        }

    }

    /**
     * Sets the list height so every row shows at once. Each row is built through getView with no
     * recycled view and measured with unspecified width and height. The height adds 15 px per row
     * plus the divider height times the row count minus one. For example, three 100 px rows with 2
     * px dividers give 3 × 115 + 2 × 2 = 349. Each throwaway row runs the adapter's full binding.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView != null) {
            // 获取ListView对应的Adapter
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter != null) {
                int totalHeight = 0;
                for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                    // listAdapter.getCount()返回数据项的数目
                    View listItem = listAdapter.getView(i, null, listView);
                    listItem.measure(0, 0); // 计算子项View 的宽高
                    totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                    totalHeight += 15;
                }
                // Relies on the list having layout params from its parent layout; only the height
                // is changed.
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = totalHeight
                        + listView.getDividerHeight()
                        * (listAdapter.getCount() - 1);
                // listView.getDividerHeight()获取子项间分隔符占用的高度
                // params.height最后得到整个 ListView完整显示需要的高度
                listView.setLayoutParams(params);
            }
        }
    }

    /**
     * Handles the scene popup's buttons by closing the popup and storing a scene in the entry
     * named by groupIndex: "1" for btn_homearm, "3" for btn_arm and "2" for btn_disarm. Any other
     * view changes nothing but still triggers the rebind and height recalculation.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            menuWindowSelectMode.dismiss();
            switch (v.getId()) {
                case R.id.btn_homearm://在家布防
                    mTimeGroupList.get("" + groupIndex).setSTMScene("1");
                    break;
                case R.id.btn_arm://布防
                    mTimeGroupList.get("" + groupIndex).setSTMScene("3");
                    break;
                case R.id.btn_disarm://撤防
                    mTimeGroupList.get("" + groupIndex).setSTMScene("2");
                    break;
                default:
                    break;
            }
            myAdaped.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(mGroup_lv);
        }

    };

    /**
     * Pops this screen without sending, like the close button, and then returns the base class's
     * result.
     */
    @Override
    public boolean onBack() {
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    /**
     * Called by the time wheel. It stores hour and minute joined with no separator, and the
     * binding splits them back after two characters. Both parts should therefore be two digits:
     * "07" and "30" are stored as "0730" and shown as "07:30".
     */
    public void onBirthCallBack(String hour, String minute) {
        mTimeGroupList.get("" + groupIndex).setSTMTime(
                hour + minute);
        myAdaped.notifyDataSetChanged();
    }

    /**
     * Holds one group's six fields as the strings received or edited. Every field stays null until
     * set; the binding treats null as absent, and sendSetSeneTime replaces it with a default when
     * sending.
     */
    class TimeGroup {
        private String STMId;
        private String STMTime;
        private String STMRepeat;
        private String STMEnable;
        private String STMScene;
        private String STMName;

        public String getSTMId() {
            return STMId;
        }

        public void setSTMId(String sTMId) {
            STMId = sTMId;
        }

        public String getSTMTime() {
            return STMTime;
        }

        public void setSTMTime(String sTMTime) {
            STMTime = sTMTime;
        }

        public String getSTMRepeat() {
            return STMRepeat;
        }

        public void setSTMRepeat(String sTMRepeat) {
            STMRepeat = sTMRepeat;
        }

        public String getSTMEnable() {
            return STMEnable;
        }

        public void setSTMEnable(String sTMEnable) {
            STMEnable = sTMEnable;
        }

        public String getSTMScene() {
            return STMScene;
        }

        public void setSTMScene(String sTMScene) {
            STMScene = sTMScene;
        }

        public String getSTMName() {
            return STMName;
        }

        public void setSTMName(String sTMName) {
            STMName = sTMName;
        }

        @Override
        public String toString() {
            return "TimeGroup [STMId=" + STMId + ", STMTime=" + STMTime
                    + ", STMRepeat=" + STMRepeat + ", STMEnable=" + STMEnable
                    + ", STMScene=" + STMScene + ", STMName=" + STMName + "]";
        }


    }
}
