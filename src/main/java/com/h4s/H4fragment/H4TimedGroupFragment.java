/*
 * Shows the scheduled groups of a device in an editable list and sends the edited list back to it.
 * On creation the fragment asks for the current schedule and shows a full-screen loading dialog.
 * While resumed it listens on a LiveData bus, unwraps matching replies into TimeGroup objects
 * keyed by their STMId, and posts message 1 to a Handler. That handler refreshes the list and
 * closes the dialog. Row listeners and popups write changes into mTimeGroupList for the row stored
 * in groupIndex, and the confirm button serialises the map and leaves the screen.
 */
package com.h4s.H4fragment;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.ResqMsg;
import com.base.livebus.LiveDataBus;
import com.base.utils.Log;
import com.h4s.H4sCtrl;
import com.h4s.StringUtils;
import com.h4s.fragment.SelnevikBaseFragment;
import com.h4s.view.SelectModePopupWindow;
import com.h4s.view.aw1SetGroupTimeWheelPopupWindow;
import com.module.h4s.R;
import com.view.SwitchButton;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SelnevikBaseFragment, whose sendGetSceneTime, sendSetSceneTimeModes and onBack this
 * class uses, and acts as the click listener for the back and confirm buttons in the activity's
 * title bar.
 */
public class H4TimedGroupFragment extends SelnevikBaseFragment implements OnClickListener {
    private static final Log LOG = Log.getLog();
    private View view;
    private String[] groupList;
    private RelativeLayout mTitlt_rl;
    private ImageButton actionBack;
    private TextView menuLeftName;
    private SelectModePopupWindow menuWindowSelectPic;
    /**
     * Holds the parsed groups keyed by their STMId string. The adapter, the save step and every
     * listener look entries up by the row position as a string ("0", "1", …), so row i shows the
     * entry whose STMId is the decimal text of i.
     */
    public Map<String, TimeGroup> mTimeGroupList = new HashMap<>();

    /*当前修改的定时组下标*/
    private int groupIndex;

    /*定时组列表适配器*/
    private MyAdaped myAdaped;

    /**
     * The list is grown to the full height of its rows by setListViewHeightBasedOnChildren after
     * each refresh and each toggle.
     */
    private ListView mGroup_lv;
    private ProgressBar record_pbar;
    private Dialog build;

    /**
     * True from onCreate until onStop. deviceInfoMsg drops any message that arrives while it is
     * false.
     */
    private boolean isExistence;

    /**
     * The schedule request goes out before the dialog opens. A reply is only handled after
     * onResume has registered the observer.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendGetSceneTime();
        isExistence = true;
        showBuild();
    }

    /**
     * Dismisses any earlier loading dialog first, so at most one is on screen, then opens a new
     * one that stays until the handler or the cancel button closes it.
     */
    private void showBuild() {
        if (build != null) {
            build.dismiss();
            build = null;
        }
        // The dialog keeps its reference in build. The handler's message 1 uses that reference to
        // dismiss it once data has been shown.
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        // -1 for both dimensions is ViewGroup.LayoutParams.MATCH_PARENT, so the dialog covers the
        // whole window.
        window.setLayout(-1, -1);
        window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        ProgressBar step3Bar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar connBar = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        step3Bar.setVisibility(View.VISIBLE);
        connBar.setVisibility(View.GONE);
        connBar.setMax(60);
        ((Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses the dialog and leaves build set. The handler's later
                // dismiss on the same object is then harmless, and the list still fills in when
                // the reply arrives.
                build.dismiss();
            }
        });
    }

    /**
     * Observation starts on each resume and stops in onStop. A reply is therefore only processed
     * while the fragment is at least started.
     */
    @Override
    public void onResume() {
        super.onResume();
        onLiveDataEventForever();
    }

    /**
     * Clearing isExistence here also makes deviceInfoMsg ignore any message that gets past the
     * removed observer.
     */
    @Override
    public void onStop() {
        super.onStop();
        onLiveDataEventRemove();
        isExistence = false;
    }

    /**
     * Takes the STMGroups text, a JSON array whose items are JSON objects or strings holding them.
     * Each item is turned into a TimeGroup and stored under its STMId, replacing an existing entry
     * with the same id. Entries whose ids are absent from a new reply are kept. A parse error is
     * only printed, and then the refresh message is not sent.
     */
    private void updateTimeGroup(String data) {
        JSONArray jsonArray;
        try {
            // An empty or null reply empties the map but still posts message 1. This closes the
            // loading dialog and shows an empty list.
            if (data == null || data.length() == 0) {
                mTimeGroupList.clear();
                handler.sendEmptyMessage(1);
                return;
            }
            jsonArray = new JSONArray(data);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                String arrayStr = jsonArray.getString(i);
                // getString on each item followed by a fresh JSONObject means items must be
                // objects or strings of object JSON. Keys other than the six STM fields are
                // ignored.
                JSONObject timeGroupObj = new JSONObject(arrayStr);
                Iterator iterator = timeGroupObj.keys();
                TimeGroup timeGroup = new TimeGroup();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    String value = timeGroupObj.getString(key);
                    if (key.equals("STMId")) {
                        timeGroup.setSTMId(value);
                    } else if (key.equals("STMTime")) {
                        timeGroup.setSTMTime(value);
                    } else if (key.equals("STMRepeat")) {
                        timeGroup.setSTMRepeat(value);
                    } else if (key.equals("STMEnable")) {
                        timeGroup.setSTMEnable(value);
                    } else if (key.equals("STMScene")) {
                        timeGroup.setSTMScene(value);
                    } else if (key.equals("STMName")) {
                        timeGroup.setSTMName(value);
                    }
                }
                // An item without STMId is stored under the null key. The adapter never asks for
                // that key.
                mTimeGroupList.put(timeGroup.getSTMId(), timeGroup);
            }
            // The refresh goes through the handler and does not touch the views directly. All view
            // updates stay in handleMessage.
            handler.sendEmptyMessage(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain holder for one group, every field kept as the string the device sent. Null means the
     * key was missing, and sendSetSeneTime replaces nulls with defaults.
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

        public void setSTMId(String t) {
            this.STMId = t;
        }

        public String getSTMTime() {
            return STMTime;
        }

        public void setSTMTime(String STMTime) {
            this.STMTime = STMTime;
        }

        public String getSTMRepeat() {
            return STMRepeat;
        }

        public void setSTMRepeat(String STMRepeat) {
            this.STMRepeat = STMRepeat;
        }

        public String getSTMEnable() {
            return STMEnable;
        }

        public void setSTMEnable(String STMEnable) {
            this.STMEnable = STMEnable;
        }

        public String getSTMScene() {
            return STMScene;
        }

        public void setSTMScene(String STMScene) {
            this.STMScene = STMScene;
        }

        public String getSTMName() {
            return STMName;
        }

        public void setSTMName(String STMName) {
            this.STMName = STMName;
        }

        @Override
        public String toString() {
            return "TimeGroup [STMId=" + STMId + ", STMTime=" + STMTime + ", STMRepeat=" + STMRepeat + ", STMEnable=" + STMEnable + ", STMScene=" + STMScene + ", STMName=" + STMName + "]";
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Inflates the list layout, builds the adapter, and takes over the shared title bar of the
     * hosting activity. The map may already hold data if the reply came before the view existed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.aw1_fragment_timedgroup, null);
        itinView();
        initActionTitle();
        return view;
    }

    private void onLiveDataEventRemove() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).removeObserver(pushDeviceInfoobserver);
    }

    /**
     * observeForever is not tied to a lifecycle owner, so the matching removeObserver in onStop is
     * required to stop delivery.
     */
    private void onLiveDataEventForever() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).observeForever(pushDeviceInfoobserver);
    }

    /**
     * Receives every message posted under key_device_info_msg. Only messages whose device id
     * equals the cached H4 gid reach deviceInfoMsg.
     */
    private Observer<ResqMsg> pushDeviceInfoobserver = new Observer<ResqMsg>() {
        @Override
        public void onChanged(@Nullable ResqMsg resqMsg) {
            LOG.e("----KEY_DEVICE_INFO_MSG----" + resqMsg);
            // The device id is compared with equals on the message side, so a message without a
            // device id would throw here.
            if (resqMsg.getDeviceId().equals(H4sCtrl.getCache().getH4Gid())) {
                deviceInfoMsg(resqMsg.getMsg());
            }
        }
    };

    /**
     * The title views belong to the activity, not to this fragment's layout. They are looked up
     * with getActivity().findViewById and their click listeners are replaced with this fragment.
     */
    private void initActionTitle() {
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        TextView textView = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        textView.setText(R.string.aw1_set_arm);
        actionBack.setImageResource(R.drawable.aw1c_close);
        actionBack.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        actionBack.setOnClickListener(this);

        ImageButton bt = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        bt.setImageResource(R.drawable.aw1s_sure);
        bt.setVisibility(View.VISIBLE);
        bt.setOnClickListener(this);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Posting
     * message 1 from the parser and from UpdateWeekList therefore defers the refresh to that
     * looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only one used. It redraws rows, swaps the progress bar for the
            // list, resizes the list to its rows and closes the loading dialog.
            if (msg.what == 1) {
                myAdaped.notifyDataSetChanged();
                record_pbar.setVisibility(View.GONE);
                mGroup_lv.setVisibility(View.VISIBLE);
                setListViewHeightBasedOnChildren(mGroup_lv);
                if (build != null) {
                    build.dismiss();
                    build = null;
                }
            }
        }
    };

    /**
     * Prepares the list before any data arrives. The adapter reads mTimeGroupList live, so later
     * updates only need notifyDataSetChanged.
     */
    private void itinView() {
        if (mTimeGroupList == null) {
            mTimeGroupList = new HashMap<String, TimeGroup>();
        }
        // Six display names, indexed by row position in getView and by group index when a missing
        // STMName is filled in on save.
        groupList = new String[]{getString(R.string.aw1_set_timed_group1), getString(R.string.aw1_set_timed_group2), getString(R.string.aw1_set_timed_group3),
                getString(R.string.aw1_set_timed_group4), getString(R.string.aw1_set_timed_group5), getString(R.string.aw1_set_timed_group6)};
        myAdaped = new MyAdaped();
        mGroup_lv = (ListView) view.findViewById(R.id.list_record);
        mGroup_lv.setBackgroundColor(getResources().getColor(R.color.color_E4E6EB));
        mGroup_lv.setAdapter(myAdaped);
        record_pbar = (ProgressBar) view.findViewById(R.id.k1_record_pbar);
        record_pbar.setVisibility(View.GONE);
    }

    /**
     * Computes a fixed height for a ListView that shows every row. It asks the adapter for a fresh
     * view of each position, measures it with unspecified size, adds 15 pixels per row and adds
     * one divider between each pair of rows. For example, 3 rows measuring 100 px with a 2 px
     * divider give 3 × 115 + 2 × 2 = 349 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) return;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int listViewHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing null as convertView makes the adapter inflate and bind a new row each time,
            // so every measurement runs the full getView binding.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            listViewHeight += listItem.getMeasuredHeight() + 15;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = listViewHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Unwraps a reply nested as JSON text three levels deep: the string under "message" is parsed
     * again for "response", and that is parsed for "STMGroups". A quick substring test skips
     * messages that cannot contain the groups. Any parse error is printed and the list is left
     * unchanged.
     */
    public void deviceInfoMsg(String data) {
        if (!isExistence)
            return;
        if (data != null && data.contains("STMGroups")) {
            try {
                String messageStr = new JSONObject(data).getString("message");
                String responseStr = new JSONObject(messageStr).getString("response");
                JSONObject jo = new JSONObject(responseStr);
                String STMGroups = jo.getString("STMGroups");
                updateTimeGroup(STMGroups);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Back leaves without sending. Confirm sends the current map to the device and then pops the
     * back stack.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.action_menuAndback) {
            getFragmentManager().popBackStack();
        } else if (id == R.id.action_right_right_image) {
            sendSetSeneTime();
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Builds one JSON object per map entry, reading keys "0" to size-1 in order. Missing fields
     * get defaults: the id becomes the index, time, repeat, enable and scene become "0", and the
     * name comes from groupList. For example, a group with only STMId "2" and STMEnable "1" is
     * sent with STMTime, STMRepeat and STMScene of "0" and the third display name.
     */
    private void sendSetSeneTime() {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject json;
            TimeGroup group;
            for (int i = 0; i < mTimeGroupList.size(); i++) {
                json = new JSONObject();
                // Lookup is by position and not by iterating the map, so the array order follows
                // ids 0, 1, 2….
                group = mTimeGroupList.get(i + "");
                String STMId = group.getSTMId();
                String STMTime = group.getSTMTime();
                String STMRepeat = group.getSTMRepeat();
                String STMEnable = group.getSTMEnable();
                String STMScene = group.getSTMScene();
                String STMName = group.getSTMName();
                if (STMId == null) {
                    STMId = i + "";
                }
                if (STMTime == null) {
                    STMTime = "0";
                }
                if (STMRepeat == null) {
                    STMRepeat = "0";
                }
                if (STMEnable == null) {
                    STMEnable = "0";
                }
                if (STMScene == null) {
                    STMScene = "0";
                }
                if (STMName == null) {
                    STMName = groupList[i];
                }
                json.put("STMId", STMId);
                json.put("STMTime", STMTime);
                json.put("STMRepeat", STMRepeat);
                json.put("STMEnable", STMEnable);
                json.put("STMScene", STMScene);
                json.put("STMName", STMName);
                jsonArray.put(json);
            }
            // sendSetSceneTimeModes is inherited. It is only reached if every object was built
            // without a JSONException.
            sendSetSceneTimeModes(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops this fragment itself and then also returns the base class result.
     */
    @Override
    public boolean onBack() {
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    /**
     * Receives the chosen time from the time wheel popup and stores h + m on the group at
     * groupIndex. Two-character parts such as "07" and "45" give "0745", which is the form getView
     * reads back. groupIndex must already point at the row whose time was tapped, as the time
     * listener sets it before opening the popup.
     */
    public void onBirthCallBack(String h, String m) {
        mTimeGroupList.get(groupIndex + "").setSTMTime(h + m);
        myAdaped.notifyDataSetChanged();
    }

    /**
     * Presents mTimeGroupList as rows. Its count is the map size, and row i is bound to the entry
     * keyed by the text of i.
     */
    class MyAdaped extends BaseAdapter {

        @Override
        public int getCount() {
            return mTimeGroupList.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Returns null when no entry has the key for this position. getView handles that case by
         * showing the row switched off.
         */
        @Override
        public TimeGroup getItem(int i) {
            return mTimeGroupList.get(i + "");
        }

        /**
         * Rebuilds the repeat pattern for the row at groupIndex with one day changed. rDate is
         * converted to an 8-character 0/1 string, left-padded with zeros. The character at i-1 is
         * set to 1 or 0, and the string is converted back and stored in STMRepeat. Callers pass 1
         * for Sunday up to 7 for Monday, matching the order getView reads: Sun, Sat, Fri, Thu,
         * Wed, Tue, Mon. For example, rDate "0" with i = 1 checked gives "10000000".
         */
        private void UpdateWeekList(int i, boolean isCk, String rDate) {
            String mDate = "00000000";
            StringBuilder stringBuilder;
            // A missing or "0" repeat value means no day is selected. Conversion is then skipped
            // and the pattern is eight zeros.
            if (rDate == null || rDate.equals("0")) {
                stringBuilder = new StringBuilder(mDate);
            } else {
                // StringUtils.setBigIntegerToString yields the digit string. The padding that
                // follows makes sure position 0 is the first day even when leading zeros were
                // lost.
                mDate = StringUtils.setBigIntegerToString(rDate);
                stringBuilder = new StringBuilder(mDate);
                if (stringBuilder.length() < 8) {
                    for (int d = 8 - stringBuilder.length(), m = 0; m < d; m++) {
                        mDate = "0" + mDate;
                    }
                    stringBuilder = new StringBuilder(mDate);
                }
            }
            // Values of i outside 1 to 7 match no case. The unchanged pattern is still stored and
            // the list still refreshes.
            switch (i) {
                case 1:
                    if (isCk) {
                        stringBuilder.replace(0, 1, "1");
                    } else {
                        stringBuilder.replace(0, 1, "0");
                    }
                    break;
                case 2:
                    if (isCk) {
                        stringBuilder.replace(1, 2, "1");
                    } else {
                        stringBuilder.replace(1, 2, "0");
                    }
                    break;
                case 3:
                    if (isCk) {
                        stringBuilder.replace(2, 3, "1");
                    } else {
                        stringBuilder.replace(2, 3, "0");
                    }
                    break;
                case 4:
                    if (isCk) {
                        stringBuilder.replace(3, 4, "1");
                    } else {
                        stringBuilder.replace(3, 4, "0");
                    }
                    break;
                case 5:
                    if (isCk) {
                        stringBuilder.replace(4, 5, "1");
                    } else {
                        stringBuilder.replace(4, 5, "0");
                    }
                    break;
                case 6:
                    if (isCk) {
                        stringBuilder.replace(5, 6, "1");
                    } else {
                        stringBuilder.replace(5, 6, "0");
                    }
                    break;
                case 7:
                    if (isCk) {
                        stringBuilder.replace(6, 7, "1");
                    } else {
                        stringBuilder.replace(6, 7, "0");
                    }
                    break;
            }
            // The stored value is the converted pattern, not the 8-character string. The next
            // getView call converts it back the same way.
            mTimeGroupList.get(groupIndex + "").setSTMRepeat(StringUtils.setStringToBigInteger(stringBuilder.toString()));
            // The refresh re-runs getView, which rebinds the day listeners with the new STMRepeat.
            // The next tick then starts from the updated pattern, not the older rDate.
            handler.sendEmptyMessage(1);
        }

        /**
         * Binds one row. Listeners are detached first, and the switch, day boxes, time text and
         * scene icon are set from the TimeGroup. New listeners are then attached that write
         * changes back into the map for this position.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Rows are recycled through the ViewHolder stored as the view tag. Every visible field
            // must therefore be set on each bind, or it keeps the values of the row it last
            // showed.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.aw1_fragment_set_timed_group, null);
                holder.group_switvhBtn = (SwitchButton) convertView.findViewById(R.id.group_switvhBtn_01);
                holder.modes_icon = (ImageView) convertView.findViewById(R.id.group_mode_iv_01);
                holder.modes_name = (TextView) convertView.findViewById(R.id.group_mode_name_01);
                holder.modes_time = (TextView) convertView.findViewById(R.id.group_mode_time_01);
                holder.group_mode_ly = (LinearLayout) convertView.findViewById(R.id.group_time_ly_01);
                holder.group_mode_rl = (RelativeLayout) convertView.findViewById(R.id.group_mode_01);
                holder.modes_itme_rl = (RelativeLayout) convertView.findViewById(R.id.modes_itme_rl);

                holder.sun_chBox = (CheckBox) convertView.findViewById(R.id.sun_checkBox);
                holder.mon_chBox = (CheckBox) convertView.findViewById(R.id.mon_checkBox);
                holder.tue_chBox = (CheckBox) convertView.findViewById(R.id.tue_checkBox);
                holder.wed_chBox = (CheckBox) convertView.findViewById(R.id.wed_checkBox);
                holder.thu_chBox = (CheckBox) convertView.findViewById(R.id.thu_checkBox);
                holder.fri_chBox = (CheckBox) convertView.findViewById(R.id.fri_checkBox);
                holder.sat_chBox = (CheckBox) convertView.findViewById(R.id.sat_checkBox);

                holder.sun_tv = (TextView) convertView.findViewById(R.id.sun_tv);
                holder.mon_tv = (TextView) convertView.findViewById(R.id.mon_tv);
                holder.tue_tv = (TextView) convertView.findViewById(R.id.tue_tv);
                holder.wed_tv = (TextView) convertView.findViewById(R.id.wed_tv);
                holder.thu_tv = (TextView) convertView.findViewById(R.id.thu_tv);
                holder.fri_tv = (TextView) convertView.findViewById(R.id.fri_tv);
                holder.sat_tv = (TextView) convertView.findViewById(R.id.sat_tv);

                holder.group_name = (TextView) convertView.findViewById(R.id.group);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A missing entry is allowed here. It is the case of a position with no matching key.
            TimeGroup timeGroup = mTimeGroupList.get(i + "");
            holder.group_name.setText(groupList[i]);
            // Listeners are removed before setChecked is called below, so loading a row does not
            // fire the old listeners and write a stale pattern or enable flag. The cast picks
            // which setOnCheckedChangeListener overload receives null.
            holder.group_switvhBtn.setOnCheckedChangeListener((SwitchButton.OnCheckedChangeListener) null);
            holder.sun_chBox.setOnCheckedChangeListener(null);
            holder.mon_chBox.setOnCheckedChangeListener(null);
            holder.tue_chBox.setOnCheckedChangeListener(null);
            holder.wed_chBox.setOnCheckedChangeListener(null);
            holder.thu_chBox.setOnCheckedChangeListener(null);
            holder.fri_chBox.setOnCheckedChangeListener(null);
            holder.sat_chBox.setOnCheckedChangeListener(null);
            // A row with no data returns before any listener is attached, so its switch and day
            // boxes change nothing in the map.
            if (timeGroup == null) {
                holder.group_switvhBtn.setChecked(false);
                holder.group_mode_ly.setVisibility(View.GONE);
                holder.group_mode_rl.setVisibility(View.GONE);
                return convertView;
            }
            holder.check = false;
            String sRepeat = timeGroup.getSTMRepeat();
            String sEanbel = timeGroup.getSTMEnable();
            String sTime = timeGroup.getSTMTime();
            String sScene = timeGroup.getSTMScene();
            // Only the exact string "1" counts as enabled. Anything else, including null, shows
            // the row switched off with its time and day layout hidden.
            if (sEanbel != null && sEanbel.equals("1")) {
                holder.group_switvhBtn.setChecked(true);
                holder.group_mode_ly.setVisibility(View.VISIBLE);
                holder.group_mode_rl.setVisibility(View.GONE);
            } else {
                holder.group_switvhBtn.setChecked(false);
                holder.group_mode_ly.setVisibility(View.GONE);
                holder.group_mode_rl.setVisibility(View.GONE);
            }
            // A null repeat value leaves the day boxes as the recycled view had them. "0" clears
            // every day.
            if (sRepeat != null) {
                holder.Repeat = "00000000";
                if (!sRepeat.equals("0")) {
                    holder.Repeat = StringUtils.setBigIntegerToString(sRepeat);
                    StringBuilder stringBuilder = new StringBuilder(holder.Repeat);
                    if (stringBuilder.length() < 8) {
                        int d = 8 - stringBuilder.length();
                        for (int m = 0; m < d; m++) {
                            holder.Repeat = "0" + holder.Repeat;
                        }
                    }
                }
                // Reads the padded pattern one character at a time. Position 0 is Sunday, then
                // Saturday, Friday, Thursday, Wednesday, Tuesday and Monday at 6. Position 7
                // matches no case and is ignored.
                for (int m = 0; m < holder.Repeat.length(); m++) {
                    char s = holder.Repeat.charAt(m);
                    // A box and its label colour change only when the box differs from the
                    // pattern, so the label colour always follows the box state.
                    switch (m) {
                        case 0:
                            if ("1".equals(s + "")) {
                                if (!holder.sun_chBox.isChecked()) {
                                    holder.sun_chBox.setChecked(true);
                                    holder.sun_tv.setTextColor(getResources().getColorStateList(R.color.color_FFFFFFFF));
                                }
                            } else {
                                if (holder.sun_chBox.isChecked()) {
                                    holder.sun_chBox.setChecked(false);
                                    holder.sun_tv.setTextColor(getResources().getColorStateList(R.color.color_939399));
                                }
                            }
                            break;
                        case 1:
                            if ("1".equals(s + "")) {
                                if (!holder.sat_chBox.isChecked()) {
                                    holder.sat_chBox.setChecked(true);
                                    holder.sat_tv.setTextColor(getResources().getColorStateList(R.color.color_FFFFFFFF));
                                }
                            } else {
                                if (holder.sat_chBox.isChecked()) {
                                    holder.sat_chBox.setChecked(false);
                                    holder.sat_tv.setTextColor(getResources().getColorStateList(R.color.color_939399));
                                }
                            }

                            break;
                        case 2:
                            if ("1".equals(s + "")) {
                                if (!holder.fri_chBox.isChecked()) {
                                    holder.fri_chBox.setChecked(true);
                                    holder.fri_tv.setTextColor(getResources().getColorStateList(R.color.color_FFFFFFFF));
                                }
                            } else {
                                if (holder.fri_chBox.isChecked()) {
                                    holder.fri_chBox.setChecked(false);
                                    holder.fri_tv.setTextColor(getResources().getColorStateList(R.color.color_939399));
                                }
                            }
                            break;
                        case 3:
                            if ("1".equals(s + "")) {
                                if (!holder.thu_chBox.isChecked()) {
                                    holder.thu_chBox.setChecked(true);
                                    holder.thu_tv.setTextColor(getResources().getColorStateList(R.color.color_FFFFFFFF));
                                }
                            } else {
                                if (holder.thu_chBox.isChecked()) {
                                    holder.thu_chBox.setChecked(false);
                                    holder.thu_tv.setTextColor(getResources().getColorStateList(R.color.color_939399));
                                }
                            }
                            break;
                        case 4:
                            if ("1".equals(s + "")) {
                                if (!holder.wed_chBox.isChecked()) {
                                    holder.wed_chBox.setChecked(true);
                                    holder.wed_tv.setTextColor(getResources().getColorStateList(R.color.color_FFFFFFFF));
                                }
                            } else {
                                if (holder.wed_chBox.isChecked()) {
                                    holder.wed_chBox.setChecked(false);
                                    holder.wed_tv.setTextColor(getResources().getColorStateList(R.color.color_939399));
                                }
                            }
                            break;
                        case 5:
                            if ("1".equals(s + "")) {
                                if (!holder.tue_chBox.isChecked()) {
                                    holder.tue_chBox.setChecked(true);
                                    holder.tue_tv.setTextColor(getResources().getColorStateList(R.color.color_FFFFFFFF));
                                }
                            } else {
                                if (holder.tue_chBox.isChecked()) {
                                    holder.tue_chBox.setChecked(false);
                                    holder.tue_tv.setTextColor(getResources().getColorStateList(R.color.color_939399));
                                }
                            }
                            break;
                        case 6:
                            if ("1".equals(s + "")) {
                                if (!holder.mon_chBox.isChecked()) {
                                    holder.mon_chBox.setChecked(true);
                                    holder.mon_tv.setTextColor(getResources().getColorStateList(R.color.color_FFFFFFFF));
                                }
                            } else {
                                if (holder.mon_chBox.isChecked()) {
                                    holder.mon_chBox.setChecked(false);
                                    holder.mon_tv.setTextColor(getResources().getColorStateList(R.color.color_939399));
                                }
                            }
                            break;
                    }
                }
            }

            // Time is stored as two hour characters followed by the minutes, so "0745" shows as
            // 07:45. A shorter time gives a short hour, so "0" shows as 24:00. Both parts must be
            // digits for Integer.valueOf. Hours above 24 become "24". Minutes above 59 or shorter
            // than two characters become "00".
            if (sTime != null && sTime.length() != 0) {
                String h = sTime.substring(0, Math.min(2, sTime.length()));
                String m = sTime.substring(Math.min(2, sTime.length()), sTime.length());
                // A colon after the hour, as in "07:45", leaves m as ":45". That becomes "045", so
                // Integer.valueOf can parse it.
                if (m.contains(":")) {
                    m = m.replaceAll(":", "0");
                }
                if (h.length() == 0 || Integer.valueOf(h) > 24 || h.length() <= 1) {
                    h = "24";
                }
                if (m.length() == 0 || Integer.valueOf(m) > 59 || m.length() <= 1) {
                    m = "00";
                }
                holder.mTime = h + ":" + m;
                holder.modes_time.setText(holder.mTime);
            }
            // Scene codes map to display modes: "1" shows home arm, "2" shows disarm, "3" shows
            // arm. These are the same codes itemsOnClick writes. For "0", null or any other value
            // the icon and name are not set here.
            if (sScene != null && !sScene.equals("0")) {
                holder.group_mode_rl.setVisibility(View.GONE);
                int index = -1;
                switch (sScene) {
                    case "1":
                        index = 2;
                        break;
                    case "2":
                        index = 1;
                        break;
                    case "3":
                        index = 0;
                        break;
                }
                switch (index) {
                    case 0:
                        holder.modes_icon.setImageResource(R.drawable.aw1s_arm);
                        holder.modes_name.setText(getString(R.string.aw1s_timed_group_arm));
                        break;
                    case 1:
                        holder.modes_icon.setImageResource(R.drawable.aw1s_disarm);
                        holder.modes_name.setText(getString(R.string.aw1s_timed_group_disarm));
                        break;
                    case 2:
                        holder.modes_icon.setImageResource(R.drawable.aw1s_home);
                        holder.modes_name.setText(getString(R.string.aw1s_timed_group_home_arm));
                        break;
                }
            }
            // Copies held for the anonymous listeners below, which see the scene value at the time
            // this row was bound.
            final String scene = sScene;
            final ViewHolder finalHolder = holder;
            // Tapping the time opens the time wheel with the parsed hour and minute, defaulting to
            // 00:00 when no time is stored. The result comes back through onBirthCallBack.
            holder.modes_time.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // groupIndex is the shared pointer that onBirthCallBack, itemsOnClick and
                    // UpdateWeekList write through. Each listener sets it to this row before
                    // anything can write.
                    groupIndex = i;
                    String time = timeGroup.getSTMTime();
                    String d = "00";
                    String h = d, m = d;
                    if (time != null && time.length() != 0) {
                        h = time.substring(0, Math.min(2, time.length()));
                        m = time.substring(Math.min(2, time.length()), time.length());
                        if (m.contains(":")) {
                            m = m.replaceAll(":", "0");
                        }
                        // Here the hour is parsed before its length is checked, so the hour part
                        // must be digits. A one-digit hour still becomes 24, as in the display
                        // code above.
                        if (Integer.valueOf(h) > 24 || h.length() <= 1) {
                            h = "24";
                        }
                        if (m.length() <= 1 || Integer.valueOf(m) > 59) {
                            m = "00";
                        }
                    }
                    // The popup gets this fragment so it can call back onBirthCallBack with the
                    // chosen values.
                    finalHolder.DeviceWindow = new aw1SetGroupTimeWheelPopupWindow(getActivity(), H4TimedGroupFragment.this, Integer.valueOf(h), Integer.valueOf(m));
                    finalHolder.DeviceWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    finalHolder.DeviceWindow.showAtLocation(getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
            // Both the mode item and the mode layout open the same mode chooser. The chooser
            // receives the current scene code, and itemsOnClick handles the selection.
            holder.modes_itme_rl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    groupIndex = i;
                    menuWindowSelectPic = new SelectModePopupWindow(getActivity(), itemsOnClick, scene);
                    menuWindowSelectPic.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    menuWindowSelectPic.showAtLocation(getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
            holder.group_mode_rl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    groupIndex = i;
                    menuWindowSelectPic = new SelectModePopupWindow(getActivity(), itemsOnClick, scene);
                    menuWindowSelectPic.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    menuWindowSelectPic.showAtLocation(getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
            // Turning the switch on sets STMEnable to "1" and shows the time and day layout. If
            // the row had no scene it also stores scene "2", the code shown as disarm. Turning it
            // off stores "0" and hides the layout. Only the list height is recomputed, and the
            // rows are not rebound.
            holder.group_switvhBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isChecked) {
                        holder.group_mode_ly.setVisibility(View.GONE);
                        holder.group_mode_rl.setVisibility(View.GONE);
                        mTimeGroupList.get(i + "").setSTMEnable("0");
                    } else {
                        holder.group_mode_ly.setVisibility(View.VISIBLE);
                        holder.group_mode_rl.setVisibility(View.GONE);
                        mTimeGroupList.get(i + "").setSTMEnable("1");
                        // The test uses the scene captured at bind time, not the current map
                        // value.
                        if (scene == null || scene.equals("0")) {
                            mTimeGroupList.get(i + "").setSTMScene("2");
                        }
                    }
                    // Resizing is needed because showing or hiding the row's layout changes its
                    // height inside a list whose height was fixed to its rows.
                    setListViewHeightBasedOnChildren(mGroup_lv);
                }
            });
            // Each day box mirrors its state in the label colour and then updates the pattern for
            // this row. Calling setChecked with the value the box already has does not change it.
            holder.mon_chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.mon_chBox.setChecked(true);
                        holder.mon_tv.setTextColor(getResources().getColorStateList(R.color.color_FFFFFFFF));
                    } else {
                        holder.mon_chBox.setChecked(false);
                        holder.mon_tv.setTextColor(getResources().getColorStateList(R.color.color_939399));
                    }

                    // The index must be set before UpdateWeekList, because that method writes into
                    // the group at groupIndex and not into position i directly.
                    groupIndex = i;
                    // Monday is position 7 for UpdateWeekList, which sets character 6, the same
                    // character getView reads for the Monday box.
                    UpdateWeekList(7, isChecked, sRepeat);
                }
            });
            holder.tue_chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.tue_chBox.setChecked(true);
                        holder.tue_tv.setTextColor(getResources().getColorStateList(R.color.color_FFFFFFFF));
                    } else {
                        holder.tue_chBox.setChecked(false);
                        holder.tue_tv.setTextColor(getResources().getColorStateList(R.color.color_939399));
                    }

                    groupIndex = i;
                    UpdateWeekList(6, isChecked, sRepeat);
                }
            });
            holder.wed_chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.wed_chBox.setChecked(true);
                        holder.wed_tv.setTextColor(getResources().getColorStateList(R.color.color_FFFFFFFF));
                    } else {
                        holder.wed_chBox.setChecked(false);
                        holder.wed_tv.setTextColor(getResources().getColorStateList(R.color.color_939399));
                    }

                    groupIndex = i;
                    UpdateWeekList(5, isChecked, sRepeat);
                }
            });
            holder.thu_chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.thu_chBox.setChecked(true);
                        holder.thu_tv.setTextColor(getResources().getColorStateList(R.color.color_FFFFFFFF));
                    } else {
                        holder.thu_chBox.setChecked(false);
                        holder.thu_tv.setTextColor(getResources().getColorStateList(R.color.color_939399));
                    }
                    groupIndex = i;
                    UpdateWeekList(4, isChecked, sRepeat);
                }
            });
            holder.fri_chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.fri_chBox.setChecked(true);
                        holder.fri_tv.setTextColor(getResources().getColorStateList(R.color.color_FFFFFFFF));
                    } else {
                        holder.fri_chBox.setChecked(false);
                        holder.fri_tv.setTextColor(getResources().getColorStateList(R.color.color_939399));
                    }

                    groupIndex = i;
                    UpdateWeekList(3, isChecked, sRepeat);
                }
            });
            holder.sat_chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.sat_chBox.setChecked(true);
                        holder.sat_tv.setTextColor(getResources().getColorStateList(R.color.color_FFFFFFFF));
                    } else {
                        holder.sat_chBox.setChecked(false);
                        holder.sat_tv.setTextColor(getResources().getColorStateList(R.color.color_939399));
                    }

                    groupIndex = i;
                    UpdateWeekList(2, isChecked, sRepeat);
                }
            });
            // Sunday is position 1, character 0 of the pattern.
            holder.sun_chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        holder.sun_chBox.setChecked(true);
                        holder.sun_tv.setTextColor(getResources().getColorStateList(R.color.color_FFFFFFFF));
                    } else {
                        holder.sun_chBox.setChecked(false);
                        holder.sun_tv.setTextColor(getResources().getColorStateList(R.color.color_939399));
                    }

                    groupIndex = i;
                    UpdateWeekList(1, isChecked, sRepeat);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's views so recycled rows skip findViewById. Repeat keeps the 8-character
         * pattern last shown and mTime the last formatted time.
         */
        class ViewHolder {
            private CheckBox sun_chBox, mon_chBox, tue_chBox, wed_chBox, thu_chBox, fri_chBox, sat_chBox;
            private TextView sun_tv, mon_tv, tue_tv, wed_tv, thu_tv, fri_tv, sat_tv;
            private ImageView modes_icon;
            private TextView modes_name;
            private TextView modes_time;
            private TextView group_name;
            private SwitchButton group_switvhBtn;
            private LinearLayout group_mode_ly;
            private RelativeLayout group_mode_rl;
            private RelativeLayout modes_itme_rl;
            private boolean check;
            private aw1SetGroupTimeWheelPopupWindow DeviceWindow;
            private String mTime;
            private String Repeat;
        }
    }


    //点击选择模式
    private OnClickListener itemsOnClick = new OnClickListener() {
        // Handles the mode chooser buttons. The chooser is dismissed first, then the scene of the
        // group at groupIndex is set: arm stores "3", disarm "2" and home arm "1". Any other id
        // changes nothing but still refreshes.
        public void onClick(View v) {
            menuWindowSelectPic.dismiss();
            int id = v.getId();
            if (id == R.id.btn_arm) {
                mTimeGroupList.get(groupIndex + "").setSTMScene("3");
            } else if (id == R.id.btn_disarm) {
                mTimeGroupList.get(groupIndex + "").setSTMScene("2");
            } else if (id == R.id.btn_homearm) {
                mTimeGroupList.get(groupIndex + "").setSTMScene("1");
            }
            // Rebinding shows the new icon and name. Resizing follows because the rebound rows may
            // change height.
            myAdaped.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(mGroup_lv);
        }
    };
}
