/*
 * Lists the records of the current device in a pull-to-refresh list, with a date header on the
 * first row of each date and a floating header that follows the top visible row. The time range
 * and title text come from fragment arguments. Pulling down calls sendGetAlarmReocrds with that
 * range, and pulling up calls sendGetAllAlarmReocrds; both tag the request with a query id kept in
 * H4sCtrl.getFixLenth. While the fragment is resumed, replies arrive on the "key_device_info_msg"
 * bus, and parseRecordListMsg sends report actions to recordsMsg. recordsMsg gathers records
 * across pages, sorts them and refreshes the adapter once EndFlag is 1. mAllRecordsInfos is shared
 * by the parser, the adapter and the scroll listener.
 */
package com.h4s.H4fragment;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.ResqMsg;
import com.base.livebus.LiveDataBus;
import com.base.utils.Log;
import com.h4s.H4bean.K1RecordsInfo;
import com.h4s.H4sCtrl;
import com.h4s.StatusBarUtils;
import com.h4s.ToastUtil;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;
import com.view.slipview.PullToRefreshBase;
import com.view.slipview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4ScreenRecordsFragment extends SelnevikBaseFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    private View view;
    private ImageButton actionBack;
    private TextView actionName;
    private RelativeLayout title_rl,mTitlt_rl;
    private PullToRefreshListView recordsListView;
    public ListView mListview;
    private ProgressBar record_pbar;
    private FragmentManager ftm;
    private mAdapter adapter;
    private TextView title_tv,noRecords_tv;
    private String currentGid;
    private String tm_fm;
    private String dataFormat = "yyyy/MM/dd";

    /**
     * buffer, stringList and mShowTitle track date headers for the adapter and are cleared each
     * time the list is refreshed.
     */
    private StringBuffer buffer = new StringBuffer();
    private List<String> stringList = new ArrayList<String>();
    private List<String> mShowTitle = new ArrayList<String>();
    /**
     * Record count after the previous reply; recordsMsg compares it with the new size to find a
     * load-more reply that added nothing. It is reset to 0 when the view is created and on
     * pull-down.
     */
    private int mCountAll = 0;
    /**
     * True only after a pull-up, so the "no more" toast appears only for load-more and never for a
     * reload.
     */
    private boolean isGetMoreRefresh = false;
    private ArrayList<K1RecordsInfo> mAllRecordsInfos = new ArrayList<K1RecordsInfo>();

    /**
     * Range taken from the "StartTime" and "EndTime" arguments and sent with each pull-down; both
     * stay 0 when there are no arguments.
     */
    int startTime;
    int endTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.aw1_records_fragment, null);
        initActionTitle();
        initView();
        // The arguments are read after initView, which causes no problem because the refresh
        // listener reads startTime and endTime only when a pull happens.
        if (getArguments() != null) {
            startTime = getArguments().getInt("StartTime");
            endTime = getArguments().getInt("EndTime");
        }
        mCountAll = 0;
        isGetMoreRefresh = false;
        return view;
    }

    /**
     * init Title
     **/
    private void initActionTitle() {
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        // The shared action bar and the status bar get the same H4TitltColor.
        mTitlt_rl.setBackgroundColor(getResources().getColor(StatusBarUtils.H4TitltColor));
        StatusBarUtils.setWindowStatusBarColor(getActivity(), StatusBarUtils.H4TitltColor);

        RelativeLayout action_center2 = (RelativeLayout) getActivity().findViewById(R.id.action_center2);
        action_center2.setVisibility(View.VISIBLE);
        LinearLayout title_conent1 = (LinearLayout) getActivity().findViewById(R.id.title_conent1);
        title_conent1.setVisibility(View.GONE);

        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionBack.setImageResource(R.drawable.selnevik_ic_back);
        actionBack.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        actionBack.setOnClickListener(this);

        actionName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        if (getArguments() != null) {
            // The title shows the "TimeDate" argument; without arguments it keeps whatever text
            // the activity's title already had.
            actionName.setText(getArguments().getString("TimeDate"));
        }
        actionName.setVisibility(View.VISIBLE);
        actionName.setTextColor(getResources().getColor(R.color.color_B4B9CC));

        ImageButton actionRight = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        actionRight.setVisibility(View.VISIBLE);
        actionRight.setImageResource(R.drawable.aw1_records_calender);
        actionRight.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        onLiveDataEventForever();
    }

    @Override
    public void onStop() {
        super.onStop();
        onLiveDataEventRemove();
    }

    private void initView() {
        title_rl = (RelativeLayout) view.findViewById(R.id.indexes_rl);
        title_tv = (TextView) view.findViewById(R.id.indexes_tv);
        recordsListView = (PullToRefreshListView) view.findViewById(R.id.PullToRefresh_lv);
        record_pbar = (ProgressBar) view.findViewById(R.id.k1_record_pbar);
        mListview = recordsListView.getRefreshableView();
        ftm = getActivity().getSupportFragmentManager();
        adapter = new mAdapter();
        mListview.setAdapter(adapter);
        noRecords_tv = (TextView) view.findViewById(R.id.no_record);

        // The gid and tm_fm (cache key gid + "tm_fm") are read once, when the view is created.
        currentGid = getCache().getH4Gid();
        tm_fm = mMemoryCache.get(currentGid + "tm_fm");
        recordsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 1: pull down to reload, 2: pull up to load more
                if (recordsListView.getRefreshType() == 1) {
                    // The new id from getFixLenth(5) is stored in H4sCtrl before sending, so
                    // parseRecordListMsg can drop LastNRecordsReport replies whose QueryId does
                    // not match the latest request.
                    H4sCtrl.getFixLenth = getFixLenth(5);
                    sendGetAlarmReocrds(startTime, endTime, H4sCtrl.getFixLenth);
                    isGetMoreRefresh = false;
                    mCountAll = 0;
                } else if (recordsListView.getRefreshType() == 2) {
                    // The flag is set before the request goes out, so the reply's recordsMsg call
                    // can tell that this was a load-more.
                    isGetMoreRefresh = true;
                    H4sCtrl.getFixLenth = getFixLenth(5);
                    sendGetAllAlarmReocrds(-1, H4sCtrl.getFixLenth);
                }
            }
        });
        recordsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // List position 0 is not treated as a record, so the header reads record
                // firstVisibleItem - 1; for example, firstVisibleItem 3 shows the date of record
                // 2, and at the top the floating header is hidden.
                if (mAllRecordsInfos != null && mAllRecordsInfos.size() > 0) {
                    if (firstVisibleItem == 0) {
                        title_rl.setVisibility(View.INVISIBLE);
                    } else {
                        title_rl.setVisibility(View.VISIBLE);
                        title_tv.setText(mAllRecordsInfos.get(firstVisibleItem - 1).getTimeYMD());
                    }
                }
            }
        });
    }

    private void onLiveDataEventRemove() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).removeObserver(pushDeviceInfoobserver);
    }

    private void onLiveDataEventForever() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).observeForever(pushDeviceInfoobserver);
    }


    private Observer<ResqMsg> pushDeviceInfoobserver = new Observer<ResqMsg>() {
        @Override
        public void onChanged(@Nullable ResqMsg msg) {
            LOG.d("---KEY_DEVICE_INFO_MSG---" + msg);
            String infoGid = msg.getDeviceId();
            // No message-type filter is applied here: every message for the current device is
            // parsed, and one without the record fields ends in the JSONException handler.
            if (infoGid.equals(H4sCtrl.getCache().getH4Gid())) {
                String regMsg = msg.getMsg();
                parseRecordListMsg(regMsg);
            }
        }
    };

    public void parseRecordListMsg(String data) {
        try {
            JSONObject request = new JSONObject(data);
            JSONObject msg = request.getJSONObject("message");
            String action = msg.getString("response");
            JSONObject response = new JSONObject(action);
            // QueryId, action, EndFlag, CurrentPage and RecordsList are all required; if any is
            // missing, an exception is thrown before the stored records are touched.
            int queryID = response.getInt("QueryId");
            String op = new JSONObject(action).getString("action");
            int endFlag = new JSONObject(action).getInt("EndFlag");
            int currentPage = new JSONObject(action).getInt("CurrentPage");

            JSONArray arrayData = new JSONObject(action).getJSONArray("RecordsList");
            // AllRecordsReport and QueryRecordsReport are accepted whatever their QueryId;
            // LastNRecordsReport is accepted only when QueryId matches the last id sent. Other
            // actions are ignored.
            if (op.equals("AllRecordsReport") || op.equals("QueryRecordsReport")) {
                recordsMsg(arrayData, endFlag, currentPage);
            } else if (op.equals("LastNRecordsReport")) {
                if (queryID == H4sCtrl.getFixLenth) {
                    recordsMsg(arrayData, endFlag, currentPage);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void recordsMsg(JSONArray array, int endFlag, int currentPage) throws JSONException {
        // Because both tests check CurrentPage 1, page one with EndFlag 0 or 1 starts a fresh list
        // and later pages append. For example, page 1 with EndFlag 0 clears and adds, page 2 with
        // EndFlag 1 adds and refreshes the list.
        if ((endFlag == 1 && currentPage == 1) || (endFlag == 0 && currentPage == 1)) {
            mAllRecordsInfos.clear();
        }
        int length = array.length();
        // The device time zone is looked up once per reply and passed into each K1RecordsInfo.
        String deviceTimeZone = H4sCtrl.getCache().getDeviceTime(H4sCtrl.getCache().getH4Gid());
        for (int i = 0; i < length; i++) {
            String js = array.getString(i);
            JSONObject jsObject = new JSONObject(js);
            Iterator<String> iterator = jsObject.keys();
            K1RecordsInfo mInfo = new K1RecordsInfo(getResources().getStringArray(R.array.itemevent_list), getActivity(), deviceTimeZone);
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                String value = jsObject.getString(key);
                if (key == null) {
                    key = "";
                }
                if (value == null) {
                    value = "";
                }
                // Only these five keys are kept; any other key in a record object is skipped.
                if (key.equals("RecordId")) {
                    mInfo.setRecordId(value);
                } else if (key.equals("timeStamp")) {
                    mInfo.setTime(value);
                } else if (key.equals("alarmType")) {
                    mInfo.setAlarmType(value);
                } else if (key.equals("itemName")) {
                    mInfo.setItemName(value);
                } else if (key.equals("itemEvent")) {
                    mInfo.setItemEvent(value);
                }
            }
            String timeInt = mInfo.getTimeInt();
            // Records whose getTimeInt is five characters or fewer are dropped and never shown.
            if (timeInt.length() > 5) {
                mInfo.setAlarmNameView();
                mAllRecordsInfos.add(mInfo);
            }
        }
        // The list is sorted after every page, so the stored records are in order whenever the
        // adapter is notified.
        Collections.sort(mAllRecordsInfos, comparator);
        // Only the final page (EndFlag 1) updates the screen, and nothing is posted once the
        // fragment is detached.
        if (endFlag == 1 && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordsListView.onRefreshComplete();
                    // The date-header bookkeeping is cleared before notifyDataSetChanged, so
                    // getView rebuilds the headers from scratch for the new data.
                    buffer.setLength(0);
                    stringList.clear();
                    mShowTitle.clear();
                    adapter.notifyDataSetChanged();

                    if (mAllRecordsInfos.size() > 0) {
                        recordsListView.setVisibility(View.VISIBLE);
                        noRecords_tv.setVisibility(View.GONE);
                    } else {
                        recordsListView.setVisibility(View.GONE);
                        noRecords_tv.setVisibility(View.VISIBLE);
                    }
                    record_pbar.setVisibility(View.GONE);
                }
            });
        }
        // This check runs on every page. For example, with 20 records before a pull-up and still
        // 20 afterwards, the size is unchanged and the "no more" toast is shown.
        if (mCountAll != mAllRecordsInfos.size()) {
            mCountAll = mAllRecordsInfos.size();
        } else {
            if (isGetMoreRefresh) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(getActivity(), R.string.db20_no_alarm_more);
                        }
                    });
                }
            }
        }
    }

    Comparator<K1RecordsInfo> comparator = new Comparator<K1RecordsInfo>() {
        @Override
        public int compare(K1RecordsInfo lhs, K1RecordsInfo rhs) {
            // Comparing rhs to lhs reverses the natural String order of getTimeInt, so larger
            // strings come first.
            return rhs.getTimeInt().compareTo(lhs.getTimeInt());
        }
    };

    /**
     * Caches one row's child views; it is stored as the row's tag so recycled rows skip
     * findViewById.
     */
    public class Holder {
        private RelativeLayout indexes_rl;
        private TextView indexes_tv;
        private RelativeLayout records_rl;
        private TextView records_name, records_time;
        public TextView records_timezone;
        private View dviter_item;
    }

    public class mAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mAllRecordsInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mAllRecordsInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            View mview = null;
            if (convertView == null) {
                holder = new Holder();
                mview = LayoutInflater.from(parent.getContext()).inflate(R.layout.aw1_record_list_itme, null);
                holder.records_rl = (RelativeLayout) mview.findViewById(R.id.records_rl);
                holder.indexes_rl = (RelativeLayout) mview.findViewById(R.id.indexes_rl);
                holder.indexes_tv = (TextView) mview.findViewById(R.id.indexes_tv);
                holder.records_name = (TextView) mview.findViewById(R.id.alarm_name);
                holder.records_time = (TextView) mview.findViewById(R.id.alarm_time);
                holder.records_timezone = (TextView) mview.findViewById(R.id.aw1_alarm_timezone);
                holder.dviter_item = mview.findViewById(R.id.dviter_item);

                mview.setTag(holder);
            } else {
                mview = convertView;
                holder = (Holder) mview.getTag();
            }

            K1RecordsInfo mInfo = (K1RecordsInfo) mAllRecordsInfos.get(position);
            String timeAll = mInfo.getTimeYMD();  //date
            String hmsAll = mInfo.getTimeHMS();
            String mItemName = mInfo.getAlarmNameView();
            String mAlarmType = mInfo.getAlarmType(); //alarmType

            // buffer joins every date that already has a header. The first row bound for a date
            // records that date and its position, and the position in mShowTitle lets that row
            // keep its header when it is bound again after scrolling.
            if (buffer.indexOf(timeAll) == -1) {
                stringList.add(timeAll);
                mShowTitle.add(String.valueOf(position));
            }
            // H4sCtrl.isAlarm picks the color for the name: alarm types use color_F01717 and all
            // others use color_5a5a66.
            if (H4sCtrl.isAlarm(mAlarmType)) {
                holder.records_name.setTextColor(getResources().getColor(R.color.color_F01717));
            } else {
                holder.records_name.setTextColor(getResources().getColor(R.color.color_5a5a66));
            }
            holder.indexes_tv.setText(timeAll);
            holder.records_name.setText(mItemName);
            holder.records_time.setText(hmsAll);
            // For rows with dates A, A, B: row 0 appends A and shows a header, row 1 finds A
            // already in buffer without its position in mShowTitle and hides it, and row 2 shows a
            // header for B.
            if (stringList.contains(timeAll) && buffer.indexOf(timeAll) == -1) {
                buffer.append(timeAll);
                holder.indexes_rl.setVisibility(View.VISIBLE);
                holder.dviter_item.setVisibility(View.VISIBLE);
            } else if (stringList.contains(timeAll) && buffer.indexOf(timeAll) != -1 && mShowTitle.contains(String.valueOf(position))) {
                holder.indexes_rl.setVisibility(View.VISIBLE);
                holder.dviter_item.setVisibility(View.VISIBLE);
            } else {
                holder.indexes_rl.setVisibility(View.GONE);
                holder.dviter_item.setVisibility(View.GONE);
            }
            return mview;
        }
    }

    @Override
    public boolean onBack() {
        // ftm is the activity's support fragment manager, taken in initView.
        ftm.popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_menuAndback) {
            // The title-bar back button pops the back stack directly; super.onBack is not called
            // on this path.
            ftm.popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
