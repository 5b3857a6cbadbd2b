/*
 * Lists a device's event records in a pull-to-refresh list, with one tab for all records and one
 * for alarm records only, and a calendar that opens a date-range records screen. onResume
 * registers the bus observers, requests the first 20 records under the query id in
 * H4sCtrl.getFixLenth and arms a 30-second timeout dialog. Replies arrive through
 * deviceInfoMsgObserver and parseRecordListMsg, and recordsMsg collects them into two lists sorted
 * newest first. When a page with EndFlag 1 arrives, it repaints the adapter and cancels the
 * timeout. mRecordsInfos points at whichever list the active tab selects, and the adapter derives
 * its date headers from buffer, stringList and mShowTitle, which are reset together.
 */
package com.h4s.H4fragment;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.ResqMsg;
import com.base.livebus.LiveDataBus;
import com.base.utils.Log;
import com.h4s.DateUtils;
import com.h4s.H4bean.H4Calender;
import com.h4s.H4bean.K1RecordsInfo;
import com.h4s.H4sCtrl;
import com.h4s.ToastUtil;
import com.h4s.fragment.SelnevikBaseFragment;
import com.h4s.view.ICalenderCallback;
import com.module.h4s.R;
import com.view.slipview.PullToRefreshBase;
import com.view.slipview.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4RecordsFragment extends SelnevikBaseFragment implements View.OnClickListener, ICalenderCallback {
    private static final Log LOG = Log.getLog();
    /**
     * Handler message code for the load timeout; it is posted 30 s after each onResume request and
     * removed when a final page arrives, after a tab switch, or in onStop.
     */
    private static final int CONAPTIMEOUT = 1;
    private View view;
    private ProgressBar mRecordPbar;
    /**
     * Every accepted record from the current load; cleared when a page with CurrentPage 1 arrives.
     */
    private ArrayList<K1RecordsInfo> mAllRecordsInfos = new ArrayList<>(); // 总报警
    /**
     * Subset of mAllRecordsInfos whose alarmType H4sCtrl.isAlarm accepts; filled in the same pass.
     */
    private ArrayList<K1RecordsInfo> mAlertsRecordsInfos = new ArrayList<>(); // 报警信息
    /**
     * Holds no list of its own: it is reassigned to mAllRecordsInfos or mAlertsRecordsInfos, so
     * the adapter reads whichever list the selected tab names.
     */
    private ArrayList<K1RecordsInfo> mRecordsInfos = new ArrayList<>(); // 当前显示
    private mAdapter mRecordsadapter;
    private ListView mRecordlist_lv;
    private TextView noRecord_tv;
    private Dialog build;
    private TextView actionAll, actionAlarm;

    private H4Calender menuH4Calender;
    private TextView menuLeftName;
    private ImageButton actionBack;
    private ImageButton actionRightEdit;
    /**
     * Calendar range parts; -1 means not chosen yet, and onClick fills each unset part with
     * today's value before opening the calendar.
     */
    private int mBeginDay = -1;
    private int mBeginYear = -1, mEndDay = -1, mBeginMonth = -1, mEndMonth = -1, mEndYear = -1;
    private RelativeLayout mTitlt_rl;
    /**
     * Either "all" or "alarm", set alongside mInPage.
     */
    private String mAlarmType = "all";
    private String tm_fm;
    private int mPageCount = 1, mStartTime, mEndTime;
    private String dataFormat = "yyyy/MM/dd";
    private SimpleDateFormat dateFormat;
    private FragmentManager ftm;
    private TextView noRecords_tv;
    private TextView title_tv;
    private RelativeLayout title_rl;
    private PullToRefreshListView recordsListView;
    private boolean isShowFemt;
    /**
     * Selected tab, "all" or "alarm"; recordsMsg reads it to decide which list mRecordsInfos
     * points to after each page.
     */
    private String mInPage = "all";

    /**
     * buffer, stringList and mShowTitle hold the adapter's date-header state; see getView.
     */
    private StringBuffer buffer = new StringBuffer();
    private List<String> stringList = new ArrayList<String>();
    private List<String> mShowTitle = new ArrayList<String>();
    private String currentGid;
    /**
     * Size of the shown list after the last completed load; a load-more that ends with the same
     * size shows the no-more-records toast.
     */
    private int mCountAll = 0;
    private boolean isGetMoreRefresh = false;
    /**
     * Device id passed in the "notificationDeviceID" argument; mqttConnectMsgObserver compares
     * connect events against it.
     */
    private String deviceIDNotif = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional, so deviceIDNotif stays null when the fragment is opened without
        // them.
        if (getArguments() != null) deviceIDNotif = getArguments().getString("notificationDeviceID");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initView looks up this layout's views, and initActionTitle
        // uses views that belong to the host activity's action bar.
        view = inflater.inflate(R.layout.aw1_records_fragment, null);
        initView();
        initActionTitle();
        // Kept for onBirthCallBack, which swaps the date-range screen into the activity's content
        // frame.
        ftm = getActivity().getSupportFragmentManager();
        return view;
    }

    /**
     * Undoes onLiveDataEventForever. observeForever is not bound to a lifecycle, so without this
     * call the observers would keep receiving events after onStop.
     */
    private void onLiveDataEventRemove() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).removeObserver(deviceInfoMsgObserver);
        LiveDataBus.get("key_mqtt_msg_connect_event", String.class).removeObserver(mqttConnectMsgObserver);
    }

    private void onLiveDataEventForever() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).observeForever(deviceInfoMsgObserver);
        LiveDataBus.get("key_mqtt_msg_connect_event", String.class).observeForever(mqttConnectMsgObserver);
    }

    private Observer<String> mqttConnectMsgObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String connectMsg) {
            // Ignores connect events while the fragment is not between onResume and onStop.
            if (!isShowFemt) return;
            LOG.d("-------KEY_MQTT_MESSAGE_CONNECT------" + connectMsg);
            // Retries the initial request only when the connected device is the one named in the
            // notification arguments and nothing has been loaded yet, which covers a first request
            // sent before the connection was up.
            if (deviceIDNotif != null && deviceIDNotif.equals(connectMsg)) {
                if (mAllRecordsInfos == null || mAllRecordsInfos.size() <= 0) {
                    sendGetAllAlarmReocrds(20, H4sCtrl.getFixLenth);
                    isGetMoreRefresh = false;
                    mCountAll = 0;
                }
            }
        }
    };

    private Observer<ResqMsg> deviceInfoMsgObserver = new Observer<ResqMsg>() {
        @Override
        public void onChanged(@Nullable ResqMsg msg) {
            LOG.d("---KEY_DEVICE_INFO_MSG---" + msg.getDeviceId() + "----------event.getMsg()---" + msg.getMsg());
            // Drops messages from any device other than the one currently cached as selected.
            if (msg.getDeviceId().equals(H4sCtrl.getCache().getH4Gid())) {
                parseRecordListMsg(msg.getMsg());
            }
        }
    };

    /**
     * Expects an outer object whose "message.response" field is itself a JSON string, so response
     * is parsed again for each field it reads. Only replies whose QueryId matches one of the three
     * ids stored in H4sCtrl are passed to recordsMsg; a JSONException logs the trace and drops the
     * whole message.
     */
    public void parseRecordListMsg(String msg) {
        int EndFlag, CurrentPage;
        try {
            JSONObject json = new JSONObject(msg);
            JSONObject message = json.getJSONObject("message");
            String response = message.getString("response");
            int getQueryId = new JSONObject(response).getInt("QueryId");
            String action = new JSONObject(response).getString("action");
            if (getQueryId == H4sCtrl.getFixLenth || getQueryId == H4sCtrl.getFixLenth2 || getQueryId == H4sCtrl.getFixLenth3) {
                EndFlag = new JSONObject(response).getInt("EndFlag");
                CurrentPage = new JSONObject(response).getInt("CurrentPage");
                JSONArray records = new JSONObject(response).getJSONArray("RecordsList");
                if (action.equals("AllRecordsReport") || action.equals("QueryRecordsReport")) {
                    recordsMsg(records, EndFlag, CurrentPage);
                } else if (action.equals("LastNRecordsReport")) {
                    if (getQueryId == H4sCtrl.getFixLenth) recordsMsg(records, EndFlag, CurrentPage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        // Clearing isShowFemt first makes recordsMsg skip its UI updates and stops connect events
        // from triggering requests once the fragment is stopped.
        isShowFemt = false;
        onLiveDataEventRemove();
        handler.removeMessages(CONAPTIMEOUT);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        onLiveDataEventForever();
        isShowFemt = true;
        // Each resume starts a fresh first-page load, so the load-more state and the
        // no-more-records counter are reset before the request goes out.
        isGetMoreRefresh = false;
        mCountAll = 0;
        sendGetAllAlarmReocrds(20, H4sCtrl.getFixLenth);
        // If no final page arrives within 30 s, handleMessage shows the timeout dialog.
        handler.sendEmptyMessageDelayed(CONAPTIMEOUT, 30000L);
        // Restores the tab chosen before the fragment was stopped; any other value is forced back
        // to "all".
        if (mInPage.equals("alarm")) {
            actionAlarm.setAlpha(1.0f);
            actionAll.setAlpha(0.4f);
            mAlarmType = "alarm";
        } else {
            mInPage = "all";
            actionAlarm.setAlpha(0.4f);
            actionAll.setAlpha(1.0f);
            mAlarmType = "all";
        }
    }

    /**
     * Works on views that belong to the host activity's shared action bar rather than this
     * fragment's layout. It hides the second title block, shows the tab pair, and turns the right
     * icon into the calendar button. The fragment is the click listener for all of them.
     */
    private void initActionTitle() {
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        RelativeLayout mRelativeLayout1 = (RelativeLayout) getActivity().findViewById(R.id.action_center2);
        mRelativeLayout1.setVisibility(View.GONE);

        LinearLayout mRelativeLayout = (LinearLayout) getActivity().findViewById(R.id.title_conent1);
        mRelativeLayout.setVisibility(View.VISIBLE);
        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        actionBack.setImageResource(R.drawable.selnevik_ic_back);
        actionBack.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        actionRightEdit.setImageResource(R.drawable.aw1_records_calender);
        actionRightEdit.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        actionRightEdit.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);

        actionAll = (TextView) getActivity().findViewById(R.id.action_menu_conent_Left);
        actionAlarm = (TextView) getActivity().findViewById(R.id.action_menu_conent_right);
        actionAlarm.setAlpha(0.4f);
        actionAll.setAlpha(1.0f);
        actionAll.setOnClickListener(this);
        actionAlarm.setOnClickListener(this);
        actionRightEdit.setOnClickListener(this);
    }

    private void initView() {
        title_rl = view.findViewById(R.id.indexes_rl);
        title_tv = view.findViewById(R.id.indexes_tv);
        recordsListView = view.findViewById(R.id.PullToRefresh_lv);
        // The list inside the pull-to-refresh wrapper; it is hidden behind the progress bar until
        // the first final page arrives.
        mRecordlist_lv = recordsListView.getRefreshableView();
        mRecordPbar = view.findViewById(R.id.k1_record_pbar);
        noRecords_tv = view.findViewById(R.id.no_record);
        mRecordsadapter = new mAdapter();
        mRecordlist_lv.setAdapter(mRecordsadapter);
        mRecordPbar.setVisibility(View.VISIBLE);
        mRecordlist_lv.setVisibility(View.GONE);
        recordsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh type 1, pulling down, sets a new query id and requests 20 records from
                // the start. Type 2, loading more, marks isGetMoreRefresh so recordsMsg can tell
                // when the result did not grow. In both cases the new id is stored before sending,
                // so parseRecordListMsg accepts only replies to the newest request.
                if (recordsListView.getRefreshType() == 1) { // 下拉刷新
                    H4sCtrl.getFixLenth = SelnevikBaseFragment.getFixLenth(5);
                    sendGetAllAlarmReocrds(20, H4sCtrl.getFixLenth);
                    isGetMoreRefresh = false;
                    mCountAll = 0;
                } else if (recordsListView.getRefreshType() == 2) { // 加载更多
                    isGetMoreRefresh = true;
                    H4sCtrl.getFixLenth = SelnevikBaseFragment.getFixLenth(5);
                    sendGetAllAlarmReocrds(-1, H4sCtrl.getFixLenth);
                }
            }
        });
        mRecordlist_lv.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the floating date header in line with the scroll position. At row 0 it is
                // hidden; otherwise it shows the date of record firstVisibleItem - 1, so visible
                // row 3 shows the date of mRecordsInfos index 2.
                if (mRecordsInfos != null && mRecordsInfos.size() > 0) {
                    if (firstVisibleItem == 0) {
                        title_rl.setVisibility(View.INVISIBLE);
                    } else {
                        title_rl.setVisibility(View.VISIBLE);
                        title_tv.setText(mRecordsInfos.get(firstVisibleItem - 1).getTimeYMD());
                    }
                }
            }
        });
    }

    /**
     * Shows the timeout message as a full-screen, non-cancellable dialog; any dialog still showing
     * is dismissed first, so only one is open at a time.
     */
    private void showDialog() {
        if (build != null) build.dismiss();
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1s_dialog_shared_setting);
        build.setCanceledOnTouchOutside(false);
        ((TextView) build.findViewById(R.id.text_content)).setText(getString(R.string.chaoshi));
        Button button = (Button) build.findViewById(R.id.btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();

            }
        });
    }

    @Override
    public boolean onBack() {
        startDevicesListFragment();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_menuAndback) {
            startDevicesListFragment();
        } else if (id == R.id.action_right_right_image) {
            // Each unset range part defaults to today, so the first opening of the calendar starts
            // and ends on the current date; later openings start from the range last returned to
            // onBirthCallBack.
            if (mBeginDay == -1) mBeginDay = DateUtils.getDay();
            if (mBeginMonth == -1) mBeginMonth = DateUtils.getMonth();
            if (mBeginYear == -1) mBeginYear = DateUtils.getYear();
            if (mEndDay == -1) mEndDay = DateUtils.getDay();
            if (mEndMonth == -1) mEndMonth = DateUtils.getMonth();
            if (mEndYear == -1) mEndYear = DateUtils.getYear();
            menuH4Calender = new H4Calender(getActivity(), H4RecordsFragment.this, mBeginDay, mBeginMonth, mBeginYear, mEndDay, mEndMonth, mEndYear);
            menuH4Calender.setCanChooseLatterDay(false);
            menuH4Calender.showAtLocation(getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (id == R.id.action_menu_conent_Left) {
            // Switching tabs needs no request: it points mRecordsInfos at the already-loaded
            // alarm-only or full list, clears the header state so getView recomputes headers for
            // that list, and shows either the list or the empty text.
            mInPage = "all";
            actionAlarm.setAlpha(0.4F);
            actionAll.setAlpha(1.0F);
            mAlarmType = "all";
            buffer.setLength(0);
            stringList.clear();
            mShowTitle.clear();
            mRecordsInfos = mAllRecordsInfos;
            mRecordsadapter.notifyDataSetChanged();
            // Shows the refresh indicator briefly; runnable, posted 500 ms later, completes it and
            // cancels the pending timeout.
            recordsListView.setRefreshing();
            if (mRecordsInfos.size() > 0) {
                mRecordlist_lv.setSelection(0);
                recordsListView.setVisibility(View.VISIBLE);
                noRecords_tv.setVisibility(View.GONE);
            } else {
                recordsListView.setVisibility(View.GONE);
                noRecords_tv.setVisibility(View.VISIBLE);
            }
            handler.postDelayed(runnable, 500);
        } else if (id == R.id.action_menu_conent_right) {
            mInPage = "alarm";
            actionAlarm.setAlpha(1.0F);
            actionAll.setAlpha(0.4F);
            mAlarmType = "alarm";
            buffer.setLength(0);
            stringList.clear();
            mShowTitle.clear();
            mRecordsInfos = mAlertsRecordsInfos;
            mRecordsadapter.notifyDataSetChanged();
            recordsListView.setRefreshing();
            if (mRecordsInfos.size() > 0) {
                mRecordlist_lv.setSelection(0);
                recordsListView.setVisibility(View.VISIBLE);
                noRecords_tv.setVisibility(View.GONE);
            } else {
                recordsListView.setVisibility(View.GONE);
                noRecords_tv.setVisibility(View.VISIBLE);
            }
            handler.postDelayed(runnable, 500);
        }
    }

    /**
     * Runs on the thread that creates the fragment; its only message is the load timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CONAPTIMEOUT) showDialog();
        }
    };

    /**
     * Ends the visual refresh that a tab switch started and drops any pending timeout dialog.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            recordsListView.onRefreshComplete();
            handler.removeMessages(CONAPTIMEOUT);
        }
    };

    @Override
    public void onBirthCallBack(int mBeginDay, int mEndDay, int mBeginMonth, int mEndMonth, int mBeginYear, int mEndYear) {
        this.mBeginDay = mBeginDay;
        this.mBeginMonth = mBeginMonth;
        this.mBeginYear = mBeginYear;
        this.mEndDay = mEndDay;
        this.mEndMonth = mEndMonth;
        this.mEndYear = mEndYear;
        if (this.mEndDay == -1) this.mEndDay = mBeginDay;
        String day1 = this.mBeginYear + "/" + this.mBeginMonth + "/" + this.mBeginDay;
        String day2 = this.mEndYear + "/" + this.mEndMonth + "/" + this.mEndDay;
        String timeYMDS = H4sCtrl.getCache().getDeviceTime(getCache().getH4Gid());
        if (timeYMDS == null) timeYMDS = "1";
        if (timeYMDS.equals("2")) {
            day1 = this.mBeginDay + "/" + this.mBeginMonth + "/" + this.mBeginYear;
            day2 = this.mEndDay + "/" + this.mEndMonth + "/" + this.mEndYear;
        } else if (timeYMDS.equals("1")) {
            day1 = this.mBeginMonth + "/" + this.mBeginDay + "/" + this.mBeginYear;
            day2 = this.mEndMonth + "/" + this.mEndDay + "/" + this.mEndYear;
        }
        LOG.i("time begin=" + this.mBeginYear + "/" + this.mBeginMonth + "/" + this.mBeginDay);
        LOG.i("time end=" + this.mEndYear + "/" + this.mEndMonth + "/" + this.mEndDay);
        // Month and day are zero-padded to match the yyyyMMddHHmm pattern; for example month 3,
        // day 5 becomes "0305", and the start string ends in "0000".
        String strS = this.mBeginYear + String.format("%02d", this.mBeginMonth) + String.format("%02d", this.mBeginDay) + "0000";
        String strE = this.mEndYear + String.format("%02d", this.mEndMonth) + String.format("%02d", this.mEndDay) + "2359";
        String SDay = DateUtils.dateToStamp(strS, "yyyyMMddHHmm");
        mStartTime = Integer.parseInt(SDay);
        String EDay = DateUtils.dateToStamp(strE, "yyyyMMddHHmm");
        mEndTime = Integer.parseInt(EDay);
        Bundle bundle = new Bundle();
        // A single day is shown on its own; otherwise the two dates are joined with "-".
        if (day1.equals(day2)) {
            bundle.putString("TimeDate", day1);
        } else {
            bundle.putString("TimeDate", day1 + "-" + day2);
        }
        bundle.putInt("StartTime", mStartTime);
        bundle.putInt("EndTime", mEndTime);
        H4ScreenRecordsFragment mK4ScreenRecordsFragment = new H4ScreenRecordsFragment();
        mK4ScreenRecordsFragment.setArguments(bundle);
        // The range screen replaces this fragment in content_frame and is added to the back stack,
        // so pressing back returns here.
        FragmentTransaction ft1 = ftm.beginTransaction();
        ft1.replace(R.id.content_frame, mK4ScreenRecordsFragment);
        ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft1.addToBackStack(null);
        ft1.commit();
        // Stores a new id in getFixLenth3 before sending the ranged request; parseRecordListMsg
        // accepts replies under any of the three ids.
        H4sCtrl.getFixLenth3 = getFixLenth(5);
        sendGetAlarmReocrds(mStartTime, mEndTime, H4sCtrl.getFixLenth);
        menuH4Calender = null;
    }

    /**
     * Per-row view cache, stored as the row's tag so recycled rows skip the findViewById lookups.
     */
    public class Holder {
        private RelativeLayout records_rl;
        private TextView records_name;
        private TextView records_time;
        public TextView records_timezone;
        private TextView indexes_tv;
        private RelativeLayout indexes_rl;
        private View dviter_item;
    }

    /**
     * Reads mRecordsInfos at call time, so after that reference is reassigned,
     * notifyDataSetChanged is enough to show the other tab's list.
     */
    public class mAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecordsInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return mRecordsInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Holder holder = null;
            // Rows are inflated only when the list has no recycled view to give back.
            if (view == null) {
                holder = new Holder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.aw1_record_list_itme, null);
                holder.records_rl = view.findViewById(R.id.records_rl);
                holder.indexes_rl = view.findViewById(R.id.indexes_rl);
                holder.indexes_tv = view.findViewById(R.id.indexes_tv);
                holder.records_name = view.findViewById(R.id.alarm_name);
                holder.records_time = view.findViewById(R.id.alarm_time);
                holder.records_timezone = view.findViewById(R.id.aw1_alarm_timezone);
                holder.dviter_item = view.findViewById(R.id.dviter_item);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            K1RecordsInfo kRecordsInfo = mRecordsInfos.get(position);
            String timeYMD = kRecordsInfo.getTimeYMD();
            String timeYMDS = kRecordsInfo.getTimeHMS();
            String AlarmNameView = kRecordsInfo.getAlarmNameView();
            String AlarmType = kRecordsInfo.getAlarmType();
            // buffer holds every date already given a header, joined into one string. The first
            // row rendered for a new date stores its position in mShowTitle. All three structures
            // are cleared in onClick whenever the tab changes and when the last page of a load
            // arrives, so headers are worked out again for the new list.
            if (buffer.indexOf(timeYMD) == -1) {
                stringList.add(timeYMD);
                mShowTitle.add(String.valueOf(position));
            }
            // Alarm records get a highlighted name color and other records a neutral one; the
            // color is set on every bind because row views are reused.
            if (H4sCtrl.isAlarm(AlarmType)) {
                holder.records_name.setTextColor(getResources().getColor(R.color.color_F01717));
            } else {
                holder.records_name.setTextColor(getResources().getColor(R.color.color_5a5a66));
            }
            holder.indexes_tv.setText(timeYMD);
            holder.records_name.setText(AlarmNameView);
            holder.records_time.setText(timeYMDS);
            // The first row bound for a new date records the date in buffer and shows its header.
            // A later bind of that same position, found through mShowTitle, keeps the header, for
            // example when scrolling back up to it. Every other row of that date hides the header
            // and divider.
            if (stringList.contains(timeYMD) && buffer.indexOf(timeYMD) == -1) {
                buffer.append(timeYMD);
                holder.indexes_rl.setVisibility(View.VISIBLE);
                holder.dviter_item.setVisibility(View.VISIBLE);
            } else if (stringList.contains(timeYMD) && buffer.indexOf(timeYMD) != -1 && mShowTitle.contains(String.valueOf(position))) {
                holder.indexes_rl.setVisibility(View.VISIBLE);
                holder.dviter_item.setVisibility(View.VISIBLE);
            } else {
                holder.indexes_rl.setVisibility(View.GONE);
                holder.dviter_item.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Handles one page of a reply. A page with CurrentPage 1 starts a new load and empties both
     * lists; later pages append to them. Records whose time string is 5 characters or shorter are
     * skipped. A malformed record stops the loop but keeps the records parsed before it. Both
     * lists are re-sorted after every page, but the adapter is refreshed only when EndFlag is 1.
     */
    public void recordsMsg(JSONArray records, int EndFlag, int CurrentPage) {
        if ((EndFlag == 1 && CurrentPage == 1) || (EndFlag == 0 && CurrentPage == 1)) {
            mAllRecordsInfos.clear();
            mAlertsRecordsInfos.clear();
        }
        int len = records.length();
        String timeFormat = H4sCtrl.getCache().getDeviceTime(H4sCtrl.getCache().getH4Gid());
        for (int i = 0; i < len; i++) {
            try {
                String s;
                s = records.getString(i);
                JSONObject mJsonObject = new JSONObject(s);
                Iterator<String> sIterator = mJsonObject.keys();
                // Each record is built with the event-name array, the activity and the device's
                // time format, read once per page.
                K1RecordsInfo recordsinfo = new K1RecordsInfo(getResources().getStringArray(R.array.itemevent_list), getActivity(), timeFormat);
                while (sIterator.hasNext()) {
                    // Keys not listed below are ignored, so extra fields in a record do not cause
                    // an error.
                    s = sIterator.next().toString();
                    String s1 = mJsonObject.getString(s);
                    if (s == null) s = "";
                    if (s1 == null) s1 = "";
                    if (s.equals("RecordId")) {
                        recordsinfo.setRecordId(s1);
                    } else if (s.equals("timeStamp")) {
                        recordsinfo.setTime(s1);
                    } else if (s.equals("alarmType")) {
                        recordsinfo.setAlarmType(s1);
                    } else if (s.equals("itemName")) {
                        recordsinfo.setItemName(s1);
                    } else if (s.equals("itemEvent")) {
                        recordsinfo.setItemEvent(s1);
                    }
                }
                if (recordsinfo.getTimeInt().length() > 5) {
                    recordsinfo.setAlarmNameView();
                    // Alarm records go into both lists, so the alarm tab is always a subset of the
                    // all tab.
                    if (H4sCtrl.isAlarm(recordsinfo.getAlarmType())) mAlertsRecordsInfos.add(recordsinfo);
                    mAllRecordsInfos.add(recordsinfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        Collections.sort(mAllRecordsInfos, comparator);
        Collections.sort(mAlertsRecordsInfos, comparator);
        // Re-pointing after sorting keeps mRecordsInfos on the list of the selected tab, even if
        // the tab changed while the load was in progress.
        if (mInPage.equals("alarm"))
            mRecordsInfos = mAlertsRecordsInfos;
        else
            mRecordsInfos = mAllRecordsInfos;

        if (EndFlag == 1) {
            // For example, if 40 records were shown and a load-more finishes still at 40, the
            // toast reports that there are no more records. mCountAll is updated even when the
            // fragment is hidden.
            if (mCountAll == mRecordsInfos.size() && isGetMoreRefresh) {
                ToastUtil.showToast(getActivity(), R.string.db20_no_alarm_more);
            }
            mCountAll = mRecordsInfos.size();
            // Once the fragment is stopped, the data is kept but no views are touched.
            if (!isShowFemt) return;
            handler.removeMessages(CONAPTIMEOUT);
            recordsListView.onRefreshComplete();
            // Header state is cleared before the adapter repaints, so headers are recomputed for
            // the newly sorted list.
            buffer.setLength(0);
            stringList.clear();
            mShowTitle.clear();
            mRecordsadapter.notifyDataSetChanged();
            mRecordPbar.setVisibility(View.GONE);
            mRecordlist_lv.setVisibility(View.VISIBLE);
            if (mRecordsInfos.size() > 0) {
                recordsListView.setVisibility(View.VISIBLE);
                noRecords_tv.setVisibility(View.GONE);
            } else {
                recordsListView.setVisibility(View.GONE);
                noRecords_tv.setVisibility(View.VISIBLE);
            }
        }
    }

    // 排序
    Comparator<K1RecordsInfo> comparator = new Comparator<K1RecordsInfo>() {
        // Sorts newest first by comparing the time strings in reverse order; because the
        // comparison is on strings, this matches numeric order only while the strings have the
        // same length.
        @Override
        public int compare(K1RecordsInfo s1, K1RecordsInfo s2) {
            // 执行排序逻辑
            return s2.getTimeInt().compareTo(s1.getTimeInt());
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a timeout dialog that is still open so it does not outlive the fragment.
        if (build != null) build.dismiss();
    }
}
