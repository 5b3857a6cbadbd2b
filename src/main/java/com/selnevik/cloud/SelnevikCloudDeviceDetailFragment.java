/*
 * A fragment that shows one cloud device's plan details above a list of its alarm events, fetched
 * as JSON from a cloud endpoint. Two tabs (all events, bookmarks), a date range from a calendar
 * popup, and pull-to-refresh all feed sendGetHistroy, which reads isBookMark, isCheckTime,
 * startTime and endTime. sendGetHistroy then hands the returned rows to dealResponse, which fills
 * list_temp. list_temp is the same list object the adapter draws, so it is only cleared, added to
 * or removed from in place, followed by notifyDataSetChanged. Edit mode lets the user tick rows
 * and delete them on the server. Tapping a video row opens a playback fragment on the back stack.
 */
package com.selnevik.cloud;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.cloud.adapter.SCAlleventsBookmarksRecycleViewAdapter;
import com.selnevik.cloud.adapter.WrapContentLinearLayoutManager;
import com.selnevik.cloud.bean.SelnevikCloudAlarmVideoListBean;
import com.selnevik.db20.view.DB20Calender;
import com.selnevik.db20.view.ICalenderCallback;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备详情的fragment
 */
public class SelnevikCloudDeviceDetailFragment extends SelnevikBaseFragment implements ICalenderCallback {

    /**
     * The two tab labels and their underline views are always recoloured as a set, in onResume and
     * onViewClicked, to mark which tab matches isBookMark.
     */
    @BindView(R.id.tvAllEvents)
    TextView tvAllEvents;
    @BindView(R.id.viewAllEvents)
    View viewAllEvents;
    @BindView(R.id.tvBookmarks)
    TextView tvBookmarks;
    @BindView(R.id.viewBookmarks)
    View viewBookmarks;
    /**
     * Holds list_temp through adapter. SwipeRefresh is swapped with llNoEvent: one is VISIBLE
     * while the other is GONE, depending on whether the last fetch produced rows.
     */
    @BindView(R.id.Recyclerview)
    RecyclerView Recyclerview;
    @BindView(R.id.SwipeRefresh)
    SwipeRefreshLayout SwipeRefresh;

    /**
     * Root view inflated in onCreateView; ButterKnife binds the annotated fields against it.
     */
    private View view;
    /**
     * The activity's support FragmentManager, set in onActivityCreated; used to open playback and
     * to pop back in onBack.
     */
    private FragmentManager ftm;

    /**
     * Tag under which an existing AlarmVideoPlaybackFragment is looked up before a new one is
     * created on item click.
     */
    private static final String CLOUD_HISTORY = "cloud_history";

    /**
     * Device header with name, image and plan. It is hidden while in edit mode, while a date
     * filter is shown, or after a fling, and restored when the list is scrolled back to the top.
     */
    @BindView(R.id.rlDeviceInfo)
    RelativeLayout rlDeviceInfo;
    @BindView(R.id.ivSCDeviceImg)
    ImageView ivSCDeviceImg;
    @BindView(R.id.tvSCDeviceName)
    TextView tvSCDeviceName;
    @BindView(R.id.ivSCarr)
    ImageView ivSCarr;
    @BindView(R.id.tvSCUserType)
    TextView tvSCUserType;
    @BindView(R.id.tvSCSlogan)
    TextView tvSCSlogan;
    @BindView(R.id.llPackageDetails)
    LinearLayout llPackageDetails;


    /**
     * Application object taken in onCreate; its memory cache supplies the device id, cloud token,
     * email and date-format index.
     */
    private MainApplication mApp;
    /**
     * These four views belong to the activity's shared action bar. initActionTitle looks them up
     * by id and replaces their images and listeners while this fragment is shown.
     */
    private ImageButton actionBack;
    private ImageView actionRightImage;
    private ImageView actionRightLeftImage;
    private TextView actionRightText;

    /**
     * deviceName, devicePlan, DueDate, deviceID, PlanType and Auth all come from the fragment
     * arguments in onCreate. deviceID only drives device-type checks, while requests use
     * device_id.
     */
    private String deviceName;
    private String devicePlan;
    private String DueDate;
    private String deviceID;
    private int PlanType;
    private String Auth;
    /**
     * Device id sent to the server, read from the memory cache key "DeviceId" in initRes; no fetch
     * is made while it is empty.
     */
    private String device_id = "";

    /**
     * Shared by reference with the adapter created in initRes, so it must never be reassigned.
     * Each row bean also carries its own selected flag for edit mode.
     */
    private List<SelnevikCloudAlarmVideoListBean> list_temp = new ArrayList<>();
    private SCAlleventsBookmarksRecycleViewAdapter adapter;
    /**
     * Flipped, not set, by both showListEditMode and hideListEditMode, so those two calls must
     * alternate. onResume resets it to false.
     */
    private boolean isEdit = false;
    /**
     * Tracks the select-all toggle so the right-hand text switches between select and deselect.
     */
    private boolean isSelectAll = false;

    /**
     * Ids of the ticked rows, collected when the delete button is pressed and read later by the
     * confirm dialog's OK handler.
     */
    private ArrayList<Integer> alarmList;


    /**
     * Date-format index as a string. Null, empty or "-1" keeps the year/month/day order in
     * getTitleTime.
     */
    private String date;

    /**
     * Current tab: true for bookmarks. Because it is a field, it survives the view being rebuilt
     * when the user returns from playback.
     */
    private boolean isBookMark;

    /**
     * Delete button, visible only in edit mode.
     */
    @BindView(R.id.ib_delete_alarm_video)
    ImageButton ibDeleteAlarmVideo;

    private AlphaAnimation mShowAnim;//显示动画
    private AlphaAnimation mHiddenAmin;

    Unbinder unbinder;


    @BindView(R.id.sc_history_search_time_iv)
    ImageView scHistorySearchTimeiv;

    @BindView(R.id.sc_history_search_time_tv)
    TextView scHistorySearchTimetv;

    @BindView(R.id.sc_history_search_time_rl)
    RelativeLayout scHistorySearchTimerl;

    private DB20Calender menuWindow;
    private int mBeginDay = -1;
    private int mBeginYear = -1;
    private int mEndDay = -1;

    private int mBeginMonth = -1;
    private int mEndMonth = -1;
    private int mEndYear = -1;
    /**
     * Range bounds in Unix seconds. They are sent as the "range" on timeStamp only when
     * isCheckTime is true, so stale values are harmless once the filter is cleared.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * True while a date range filter is active. The header icon next to the range label clears it,
     * and onResume resets it.
     */
    private Boolean isCheckTime = false;

    private int cur_page_index;
    private long cur_time;
    private static final int HISTORY_TIME_OUT = 4;

    /**
     * Empty-state panel. tvNoEventText explains why it is empty, and btnDeviceDetailUpgrade
     * appears only for the free-plan bookmark case.
     */
    @BindView(R.id.llNoEvent)
    LinearLayout llNoEvent;

    @BindView(R.id.btnDeviceDetailUpgrade)
    Button btnDeviceDetailUpgrade;

    @BindView(R.id.tvNoEventText)
    TextView tvNoEventText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments must be non-null and hold these keys. A missing PlanType reads as 0,
        // because Bundle.getInt defaults to 0.
        super.onCreate(savedInstanceState);
        // Cached so that later callbacks can reach the memory cache without going through
        // getActivity again.
        if (mApp == null) mApp = (MainApplication) getActivity().getApplication();
        deviceName = getArguments().getString("deviceName");
        deviceID = getArguments().getString("deviceID");
        devicePlan = getArguments().getString("devicePlan");
        DueDate = getArguments().getString("DueDate");
        PlanType = getArguments().getInt("PlanType");
        Auth = getArguments().getString("Auth");
        Log.e("Auth", "Auth=" + Auth + "/PlanType:" + PlanType);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so ftm is still null during initRes. It is first read only on a
        // later item click or back press.
        ftm = getActivity().getSupportFragmentManager();
        String gid = mApp.getCache().getGid();
        // The date-format index is stored per account under the cached gid plus "date_format".
        date = mApp.getMemoryCache().get(gid + "date_format");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding must happen before initActionTitle and initRes, because both touch bound views.
        // The binding is released in onDestroyView.
        view = inflater.inflate(R.layout.selnevik_cloud_device_detail_fragment, null);
        unbinder = ButterKnife.bind(this, view);
        initActionTitle();
        hideMainBottom();
        // initRes may start the first fetch. The range fields set by initTime are not read then,
        // because isCheckTime is still false.
        initRes();
        initTime();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from a back-stack fragment rebuilds this view, while isBookMark keeps its
        // value. These branches repaint the tab colours to match the restored tab; the fetch in
        // initRes has already used isBookMark.
        setTouchModeAboveNone();
        isEdit = false;
        isCheckTime = false;
        if (isBookMark) {
            tvAllEvents.setTextColor(getResources().getColor(R.color.selnevik_cloud_title_text_color));
            tvBookmarks.setTextColor(Color.parseColor("#FFFFFF"));
            viewAllEvents.setBackgroundColor(getActivity().getResources().getColor(R.color.h4_main_live_bg));
            viewBookmarks.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
        } else {
            tvAllEvents.setTextColor(Color.parseColor("#FFFFFF"));
            tvBookmarks.setTextColor(getResources().getColor(R.color.selnevik_cloud_title_text_color));
            viewAllEvents.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
            viewBookmarks.setBackgroundColor(getActivity().getResources().getColor(R.color.h4_main_live_bg));
        }
    }

    /**
     * Default range from the epoch up to now, in seconds. It only takes effect if isCheckTime is
     * set without going through onBirthCallBack.
     */
    private void initTime() {
        startTime = 0;
        endTime = Calendar.getInstance().getTimeInMillis() / 1000;
        cur_time = System.currentTimeMillis() / 1000;
    }

    /**
     * Builds three orderings of the same day and picks one by the cached index: 0 gives
     * year/month/day, 1 gives month/day/year and 2 gives day/month/year. For example, month 3, day
     * 5 and index "1" give "03/05/" followed by the year.
     */
    private String getTitleTime(int year, int month, int day) {
        String strMonth = num2String(month);
        String strDay = num2String(day);
        String result = year + "/" + strMonth + "/" + strDay;
        List<String> dateList = new ArrayList<>();
        dateList.add(year + "/" + strMonth + "/" + strDay);
        dateList.add(strMonth + "/" + strDay + "/" + year);
        dateList.add(strDay + "/" + strMonth + "/" + year);
        if (date != null && !date.isEmpty()) {
            int formatIndex = Integer.valueOf(date);
            if (formatIndex != -1) {
                result = dateList.get(formatIndex);
            }
        }
        return result;
    }

    /**
     * Pads single digits with a leading zero, so 7 becomes "07" while 12 stays "12"; this keeps
     * dates in the range label a fixed width.
     */
    private String num2String(int num) {
        String result = "" + num;
        if (num < 10) {
            result = "0" + num;
        }
        return result;
    }

    /**
     * The action bar belongs to the activity, so its views are found with
     * getActivity().findViewById and reconfigured for this screen every time the view is created.
     */
    private void initActionTitle() {
        setActionTitle();
        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        TextView actionTitleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        actionTitleName.setText(getResources().getString(R.string.selnevik_cloud));
        actionTitleName.setTextColor(getResources().getColor(R.color.white));
        actionTitleName.setVisibility(View.VISIBLE);
        RelativeLayout mainActionBar = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        mainActionBar.setBackgroundResource(R.color.h4_main_live_bg);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While in edit mode the back arrow shows a close icon, and pressing it leaves
                // edit mode instead of popping this fragment.
                if (isEdit) {
                    hideListEditMode();
                } else {
                    onBack();
                }
            }
        });
        actionRightText = (TextView) getActivity().findViewById(R.id.action_right_right_text);
        actionRightText.setText(R.string.pt180_archive_album_select);

        actionRightImage = (ImageView) getActivity().findViewById(R.id.action_right_right_image);
        actionRightLeftImage = (ImageView) getActivity().findViewById(R.id.action_right_left2_image);
        actionRightLeftImage.setImageResource(R.drawable.selnevik_edit);
        actionRightImage.setImageResource(R.drawable.selnevik_calendar);
        actionRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup reports the chosen range back through
                // ICalenderCallback.onBirthCallBack on this fragment.
                menuWindow = new DB20Calender(getActivity(), SelnevikCloudDeviceDetailFragment.this, mBeginDay, mBeginMonth, mBeginYear, mEndDay, mEndMonth, mEndYear);
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        actionRightLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showListEditMode();
            }
        });
        // All three right-hand controls start hidden. The scroll listener reveals the calendar and
        // edit icons, and edit mode reveals the select text.
        actionRightImage.setVisibility(View.GONE);
        actionRightLeftImage.setVisibility(View.GONE);
        actionRightText.setVisibility(View.GONE);
        actionRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RightTextSelectAll();
            }
        });
    }


    /**
     * Disables pull-to-refresh so that no fetch can clear list_temp while rows are ticked. It
     * clears every selection, scrolls to the top and shows checkboxes and the delete button.
     */
    public void showListEditMode() {
        SwipeRefresh.setEnabled(false);
        isEdit = !isEdit;
        Recyclerview.smoothScrollToPosition(0);
        rlDeviceInfo.setVisibility(View.GONE);
        actionRightImage.setVisibility(View.GONE);
        actionRightLeftImage.setVisibility(View.GONE);
        actionRightText.setText(R.string.pt180_archive_album_select);
        actionRightText.setVisibility(View.VISIBLE);
        ibDeleteAlarmVideo.setVisibility(View.VISIBLE);
        actionBack.setImageResource(R.drawable.selnevik_close_line);
        isSelectAll = false;
        for (int i = 0; i < list_temp.size(); i++) {
            list_temp.get(i).setSelected(false);
        }
        if (adapter != null) {
            adapter.showCheckbox();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores browsing mode. Selections are left as they are, because showListEditMode clears
     * them on the next entry.
     */
    public void hideListEditMode() {
        SwipeRefresh.setEnabled(true);
        isEdit = !isEdit;
        Recyclerview.smoothScrollToPosition(0);
        rlDeviceInfo.setVisibility(View.VISIBLE);
        actionRightImage.setVisibility(View.GONE);
        actionRightLeftImage.setVisibility(View.GONE);
        actionRightText.setVisibility(View.GONE);
        ibDeleteAlarmVideo.setVisibility(View.GONE);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        if (adapter != null) {
            adapter.hideCheckbox();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An empty list is ignored, so the label never flips when there is nothing to select.
     * Otherwise every row's flag is set to the new toggle value.
     */
    private void RightTextSelectAll() {
        if (list_temp == null || list_temp.size() == 0) {
            return;
        }
        isSelectAll = !isSelectAll;
        if (isSelectAll) {
            actionRightText.setText(R.string.pt180_archive_album_deselect);
            for (int i = 0; i < list_temp.size(); i++) {
                list_temp.get(i).setSelected(true);
            }
        } else {
            actionRightText.setText(R.string.pt180_archive_album_select);
            for (int i = 0; i < list_temp.size(); i++) {
                list_temp.get(i).setSelected(false);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initRes() {
        // The adapter receives list_temp itself and Auth, so later in-place changes to the list
        // appear after a notify.
        adapter = new SCAlleventsBookmarksRecycleViewAdapter(list_temp, getContext(), getActivity().getSupportFragmentManager(), Auth);
        Recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(new SCAlleventsBookmarksRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Playback opens only when the row is a video (isVideo 1) with both an image path
                // and a video path. dealResponse leaves those paths null when the server omits
                // them, and such rows fall through to the toast.
                int isVideo = list_temp.get(position).getIsVideo();
                SelnevikCloudAlarmVideoListBean.VideoBean videoBean = list_temp.get(position).getVideo();
                String imgPath = videoBean == null ? null : videoBean.getImgPath();
                String videoPath = videoBean == null ? null : videoBean.getVideoPath();
                if (isVideo == 1 && imgPath != null && videoPath != null) {
                    FragmentTransaction ft = ftm.beginTransaction();
                    AlarmVideoPlaybackFragment alarmPlayback = (AlarmVideoPlaybackFragment) ftm.findFragmentByTag(CLOUD_HISTORY);
                    // Reuses the playback fragment if one is found under the tag, otherwise
                    // creates a new one, then loads the row's path, event, times, ids, bookmark
                    // flag, plan and Auth into it.
                    alarmPlayback = alarmPlayback == null ? new AlarmVideoPlaybackFragment() : alarmPlayback;
                    alarmPlayback.setAlarmVideoPlayData(list_temp.get(position).getVideo().getVideoPath(),
                            list_temp.get(position).getItemEvent(), list_temp.get(position).getTimeStamp(),
                            list_temp.get(position).getmTime(), list_temp.get(position).getId(),
                            list_temp.get(position).getVideo().getBookmark(),
                            list_temp.get(position).getDeviceID(),list_temp.get(position).getThingName(),devicePlan,Auth);
                    // Replaced with back stack, so Back returns here and this view is rebuilt.
                    ft.replace(R.id.content_frame, alarmPlayback);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                } else {
                    ToastUtil.showToast("video not found");
                }
            }
        });
        adapter.setOnCheckBoxChangeListener(new SCAlleventsBookmarksRecycleViewAdapter.OnCheckBoxChangeListener() {
            @Override
            public void onCheckBoxChange(int positon, Boolean isSelect) {
                // Writes each checkbox change into the row bean. The delete button and the
                // server-delete success handler both read the selection from getSelected.
                list_temp.get(positon).setSelected(isSelect);
            }
        });

        // Falls back to a fixed string resource only for device IDs that
        // SystemUtility.isDB20Device accepts; any other device keeps the layout's default text.
        if(deviceName!=null&&!deviceName.equals("")) {
            tvSCDeviceName.setText(deviceName);
        }else {
            if (SystemUtility.isDB20Device(deviceID)){
                tvSCDeviceName.setText(getString(R.string.db20_name));
            }
        }
        // devicePlan must be non-null here, because it is compared with equals. Only the exact
        // string "Free" shows the free-plan tip; any other plan shows DueDate.
        tvSCUserType.setText(devicePlan+" "+getString(R.string.cloud_plan));
        if (devicePlan.equals("Free")){
            tvSCSlogan.setText(getString(R.string.free_plan_tips));
        }else {
            tvSCSlogan.setText(DueDate);
        }

        if (SystemUtility.isDB20Device(deviceID)){
            ivSCDeviceImg.setImageResource(R.drawable.selnevik_db20_icon);
        }
        // Only "admin" keeps the arrow, which matches onViewClicked opening the package screen
        // only for admin. A null Auth also keeps it.
        if (Auth!=null&&!Auth.equals("admin")){
            ivSCarr.setVisibility(View.GONE);
        }



        mShowAnim = new AlphaAnimation(0f,1f);
        mShowAnim.setDuration(300);
        mHiddenAmin = new AlphaAnimation(1f,0f);
        mHiddenAmin.setDuration(300);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        Recyclerview.setLayoutManager(layoutManager);
        // Edit mode ignores scrolling so the header stays hidden. When the list comes to rest with
        // item 0 or 1 as the last fully visible row, the header returns. When a fling begins
        // settling with the header showing, the header is hidden and the calendar icon is shown.
        // The edit icon is shown only for "admin" or "advance".
        Recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isEdit) return;
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                if (rlDeviceInfo == null) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastVisibleItem == 0 || lastVisibleItem == 1) {
                        rlDeviceInfo.setVisibility(View.VISIBLE);
                        actionRightImage.setVisibility(View.GONE);
                        actionRightLeftImage.setVisibility(View.GONE);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (rlDeviceInfo.getVisibility() == View.VISIBLE) {
                        rlDeviceInfo.setVisibility(View.GONE);
                        actionRightImage.setVisibility(View.VISIBLE);
                        if (Auth!=null&&(Auth.equals("admin")||Auth.equals("advance"))) {
                            actionRightLeftImage.setVisibility(View.VISIBLE);
                        }else {
                            actionRightLeftImage.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Re-runs the current query, with the same tab and time filter, and replaces the list.
        SwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SwipeRefresh.setRefreshing(true);
                sendGetHistroy(device_id,isBookMark,isCheckTime);
            }
        });

        device_id = mApp.getMemoryCache().get("DeviceId");
        // device_id must be non-null here. An empty id skips the first fetch, leaving the list
        // empty with no loading dialog.
        if (!device_id.equals("")){
            SelnevikDialog.showUploading.show(10000);
            sendGetHistroy(device_id,isBookMark,isCheckTime);
        }
    }

    /**
     * Builds a JSON body with the token, cursor 0, size 10 and a descending sort on alarm_id, so
     * only the newest ten matching alarms are asked for. When the time filter is on, it adds a
     * timeStamp range [startTime, endTime]. The values object carries device_id, plus bookmark 1
     * when on the bookmarks tab. The parameter isBookMark shadows the field, so the response
     * handlers use the value from the moment the request was made.
     */
    private void sendGetHistroy(final String gid,final boolean isBookMark,boolean isTimeCheck) {
        String url = SystemUtility.getSelnevikCloudAlarmListURL();
        AsyncHttpClient client = new AsyncHttpClient();
        JSONObject jsonObject = new JSONObject();
        JSONObject Valuesobject = new JSONObject();
        JSONObject Userobject = new JSONObject();

        try {
            jsonObject.put("token", mApp.getMemoryCache().getCloud("token"));
            jsonObject.put("cursor", 0);
            jsonObject.put("size", 10);
            jsonObject.put("sortName", "alarm_id");
            jsonObject.put("sortOrder", "desc");
            if (isTimeCheck) {
                JSONObject Rangeobject = new JSONObject();
                Rangeobject.put("key","timeStamp");
                Rangeobject.put("begin",startTime);
                Rangeobject.put("end",endTime);
                jsonObject.put("range", Rangeobject);
            }

            Valuesobject.put("device_id", gid);
            if (isBookMark) {
                Valuesobject.put("bookmark", 1);
            }
            Userobject.put("email", mApp.getMemoryCache().getCloud("email"));

            jsonObject.put("values", Valuesobject);
            jsonObject.put("user", Userobject);
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader(org.apache.http.protocol.HTTP.CONTENT_TYPE, "application/json"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // the full request carries the session token, so only the query values are logged
            Log.e("AlarmVideoList------->Request", Valuesobject.toString());
            client.setURLEncodingEnabled(true);
            client.post(MainApplication.mApp, url, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String str = new String(bytes);
                    Log.e("AlarmVideoList------->Response", str.toString());
                    // A status of 400 is detected by a substring match on the raw body, not by
                    // parsing it. It shows the empty panel with a message chosen by tab and plan,
                    // and leaves list_temp as it was.
                    if (str.contains("\"status\":400")) {
                        SelnevikDialog.showUploading.close();
                        // After onDestroyView, the unbinder has nulled the bound views, so a
                        // response that arrives late returns here without touching the UI.
                        if (llNoEvent == null || SwipeRefresh == null) {
                            return;
                        }
                        llNoEvent.setVisibility(View.VISIBLE);
                        SwipeRefresh.setVisibility(View.GONE);
                        if (isBookMark){
                            // A free plan whose PlanType is not 5 gets the upgrade prompt; any
                            // other plan just reports that there are no bookmarks.
                            if (devicePlan.equals("Free")&& PlanType !=5){
                                tvNoEventText.setText(getString(R.string.free_no_bookmark));
                                btnDeviceDetailUpgrade.setVisibility(View.VISIBLE);
                            }else {
                                tvNoEventText.setText(getString(R.string.no_bookmark));
                                btnDeviceDetailUpgrade.setVisibility(View.GONE);
                            }
                        }else {
                            tvNoEventText.setText(getString(R.string.no_event));
                            btnDeviceDetailUpgrade.setVisibility(View.GONE);
                        }
                        return;
                    }
                    // A body that is not JSON, or that has no "list", leaves result null. That
                    // case is handled the same as an empty list.
                    JSONArray result = null;
                    try {
                        JSONObject object = new JSONObject(str);
                        result = object.getJSONArray("list");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The old rows are dropped and the adapter notified before dealResponse
                    // refills the list, so the new rows never mix with stale ones.
                    list_temp.clear();
                    adapter.notifyDataSetChanged();
                    if (result != null && result.length() > 0) {
                        dealResponse(result);
                    } else {
                        SelnevikDialog.showUploading.close();
                        if (llNoEvent == null || SwipeRefresh == null) {
                            return;
                        }
                        //没有数据
                        llNoEvent.setVisibility(View.VISIBLE);
                        SwipeRefresh.setVisibility(View.GONE);
                        if (isBookMark){
                            if (devicePlan.equals("Free")&& PlanType !=5){
                                tvNoEventText.setText(getString(R.string.free_no_bookmark));
                                btnDeviceDetailUpgrade.setVisibility(View.VISIBLE);
                            }else {
                                tvNoEventText.setText(getString(R.string.no_bookmark));
                                btnDeviceDetailUpgrade.setVisibility(View.GONE);
                            }
                        }else {
                            tvNoEventText.setText(getString(R.string.no_event));
                            btnDeviceDetailUpgrade.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    Log.e("lhh", "------onFailure------->" + bytes);
                    // Only the loading dialog and the refresh spinner are stopped; the current
                    // rows stay on screen.
                    SelnevikDialog.showUploading.close();
                    if (SwipeRefresh != null) {
                        SwipeRefresh.setRefreshing(false);
                    }
                    ToastUtil.showToast("network error");
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 处理服务器返回数据
     *
     * @param response
     */
    private void dealResponse(JSONArray response) {
        // Returns early if the view was destroyed before the response arrived.
        if(SwipeRefresh==null){
            return;
        }
        SwipeRefresh.setRefreshing(false);
        SelnevikDialog.showUploading.close();
        // A JSONException from a missing or mistyped key skips only that element, because the try
        // block sits inside the loop; the other rows are still added.
        for (int i = 0; i < response.length(); i++) {
            try {
                JSONObject object = response.getJSONObject(i);
                int id = object.getInt("id");
                String deviceID = object.getString("deviceID");
                String itemName = object.getString("itemName");
                String itemID = object.getString("itemID");
                String alarmType = object.getString("alarmType");
                String itemEvent = object.getString("itemEvent");
                String timeStamp = (object.getString("timeStamp"));
                String dst = object.getString("dst");
                String timeZone = object.getString("timeZone");
                String thingName = object.getString("thingName");
                String itemNumber = object.getString("itemNumber");
                // For those devices, the display name is replaced by a name built from the
                // record's own time, zone and DST flag.
                if (SystemUtility.isDB20Device(deviceID)){
                    thingName = changeFileName(timeStamp,timeZone,dst);
                }
                int isVideo = object.getInt("isVideo");
                int comments_count = object.getInt("comments_count");
                // Video rows must carry a "video" object; imgPath and videoPath are optional and
                // stay null when absent.
                if (isVideo == 1) {
                    JSONObject video = object.getJSONObject("video");
                    int alarm_id = video.getInt("alarm_id");
                    String device_id = video.getString("device_id");
                    int video_id = video.getInt("id");
                    String videoName = video.getString("name");
                    String video_timeStamp = video.getString("timeStamp");
                    String imgPath = null;
                    if (video.has("imgPath")) {
                        imgPath = video.getString("imgPath");
                    }
                    String videoPath = null;
                    if (video.has("videoPath")) {
                        videoPath = video.getString("videoPath");
                    }

                    int bookmark = video.getInt("bookmark");
                    SelnevikCloudAlarmVideoListBean.VideoBean videoBean = new SelnevikCloudAlarmVideoListBean.VideoBean(alarm_id, device_id, video_id, videoName, video_timeStamp,
                            imgPath, videoPath, bookmark);
                    SelnevikCloudAlarmVideoListBean selnevikCloudAlarmVideoListBean = new SelnevikCloudAlarmVideoListBean(id, deviceID, itemName, itemID, alarmType, itemEvent,
                            timeStamp, dst, timeZone, thingName, itemNumber, isVideo, comments_count, videoBean, false,isBookMark);
                    // Each row is inserted at the head of the list, which reverses the server
                    // order. If the desc sort returns ids 30, 20, 10, list_temp ends as 10, 20,
                    // 30.
                    list_temp.add(0, selnevikCloudAlarmVideoListBean);
                    selnevikCloudAlarmVideoListBean.updateTime();
                } else {
                    SelnevikCloudAlarmVideoListBean selnevikCloudAlarmVideoListBean = new SelnevikCloudAlarmVideoListBean(id, deviceID, itemName, itemID, alarmType, itemEvent,
                            timeStamp, dst, timeZone, thingName, itemNumber, isVideo, comments_count, false,isBookMark);
                    list_temp.add(0, selnevikCloudAlarmVideoListBean);
                    selnevikCloudAlarmVideoListBean.updateTime();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //list_temp是存储当前的数据
        if (list_temp.size() != 0) {
            // Shows the list if at least one element parsed, otherwise shows the empty panel, for
            // example when every element failed to parse.
            llNoEvent.setVisibility(View.GONE);
            SwipeRefresh.setVisibility(View.VISIBLE);
            // Every fetch replaces all rows, so the whole list is redrawn.
            adapter.notifyDataSetChanged();
        } else {
            llNoEvent.setVisibility(View.VISIBLE);
            SwipeRefresh.setVisibility(View.GONE);
        }
    }

    /**
     * timeStamp is Unix seconds and timeZone is appended to "GMT" to build a zone id. If dst is
     * "1", one hour (3600 s) is added. For a record at midnight UTC with zone "+2" and dst "1",
     * the time part of the name is 030000. The formatted yyyyMMdd_HHmmss text follows a fixed
     * prefix.
     */
    public String changeFileName(String timeStamp,String timeZone,String dst){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        Long rec_time = Long.parseLong(timeStamp);
        TimeZone tzone=TimeZone.getTimeZone("GMT"+timeZone);
        Date date;
        if("1".equals(dst)) {
            date = new Date((rec_time + 3600) * 1000);
        } else {
            date = new Date(rec_time * 1000);
        }
        sdf.setTimeZone(tzone);
        String mTime=sdf.format(date);
        return "WDB70_"+mTime;
    }

    /**
     * Sends the token and the chosen alarm ids as "alarm_ids". When the reply has status 200,
     * every row still marked selected is removed from list_temp in place. Refresh is disabled in
     * edit mode, so the selection cannot be replaced while the request is in flight.
     */
    private void delSelnevikCloudAlarm(ArrayList<Integer> mAlarmList) {
        SelnevikDialog.showUploading.show(10000);
        String url = SystemUtility.delSelnevikCloudAlarmListURL();
        AsyncHttpClient client = new AsyncHttpClient();
        JSONObject jsonObject = new JSONObject();
        JSONArray list = new JSONArray();

        try {
            jsonObject.put("token", mApp.getMemoryCache().getCloud("token"));
            for (int i = 0; i < mAlarmList.size(); i++) {
                list.put(mAlarmList.get(i));
            }
            jsonObject.put("alarm_ids", list);
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader(org.apache.http.protocol.HTTP.CONTENT_TYPE, "application/json"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            client.setURLEncodingEnabled(true);
            client.post(MainApplication.mApp, url, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    SelnevikDialog.showUploading.close();
                    String str = new String(bytes);
                    JSONObject object = null;
                    try {
                        object = new JSONObject(str);
                        int status = object.getInt("status");
                        // Any other status closes the loading dialog but changes nothing and shows
                        // no message.
                        if (status == 200) {
                            Iterator<SelnevikCloudAlarmVideoListBean> iterator = list_temp.iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().getSelected()) {
                                    iterator.remove();
                                }
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            ToastUtil.showToast(getString(R.string.cloud_delete_video_success));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    SelnevikDialog.showUploading.close();
                    ToastUtil.showToast("delete failed");
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void delVideo() {
        // A full-window confirm dialog that cannot be dismissed by touching outside. Cancel closes
        // it; OK sends alarmList to the server and closes it.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        // MATCH_PARENT for both width and height, so the dialog fills the window.
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.sc_bookmark_failed_dialog);
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        tv_content.setText(getActivity().getString(R.string.cloud_delete_video));
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setText(getActivity().getString(R.string.db20_set_cancel));
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setText(getActivity().getString(R.string.selnevik_main_device_list_delete));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delSelnevikCloudAlarm(alarmList);
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onBack() {
        // The edit icon belongs to the shared action bar, so it is hidden here to keep it from
        // showing on the screen that follows. Returning true marks the back press as handled.
        ftm.popBackStack();
        getActivity().findViewById(R.id.action_right_left2_image).setVisibility(View.GONE);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound view fields; the null checks in the network callbacks rely on
        // this.
        unbinder.unbind();
    }

    @OnClick({R.id.llPackageDetails, R.id.tvAllEvents, R.id.tvBookmarks, R.id.sc_history_search_time_iv,
            R.id.ib_delete_alarm_video,R.id.btnDeviceDetailUpgrade})
    public void onViewClicked(View view) {
        SelnevikCloudPackageFragment packageFragment = null;
        switch (view.getId()) {
            case R.id.llPackageDetails:
                // Only "admin" may open the package screen; other roles' taps do nothing.
                if (Auth!=null&&Auth.equals("admin")){
                    packageFragment = new SelnevikCloudPackageFragment();
                    onStartFragment(packageFragment);
                }
                break;
            case R.id.tvAllEvents:
                tvAllEvents.setTextColor(Color.parseColor("#FFFFFF"));
                tvBookmarks.setTextColor(getResources().getColor(R.color.selnevik_cloud_title_text_color));
                viewAllEvents.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                viewBookmarks.setBackgroundColor(getActivity().getResources().getColor(R.color.h4_main_live_bg));
                // Switching tabs keeps any active date filter and fetches again.
                isBookMark = false;
                SelnevikDialog.showUploading.show(10000);
                sendGetHistroy(device_id,isBookMark,isCheckTime);
                break;
            case R.id.tvBookmarks:
                tvAllEvents.setTextColor(getResources().getColor(R.color.selnevik_cloud_title_text_color));

                tvBookmarks.setTextColor(Color.parseColor("#FFFFFF"));
                viewAllEvents.setBackgroundColor(getActivity().getResources().getColor(R.color.h4_main_live_bg));
                viewBookmarks.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                isBookMark = true;
                // A free plan with PlanType not 5 shows the upgrade prompt without making any
                // request, and the list currently held stays hidden.
                if (devicePlan.equals("Free")&& PlanType !=5){
                    llNoEvent.setVisibility(View.VISIBLE);
                    tvNoEventText.setText(getString(R.string.free_no_bookmark));
                    SwipeRefresh.setVisibility(View.GONE);
                    btnDeviceDetailUpgrade.setVisibility(View.VISIBLE);
                }else {
                    SelnevikDialog.showUploading.show(10000);
                    sendGetHistroy(device_id,isBookMark,isCheckTime);
                }
                break;

            case R.id.sc_history_search_time_iv:
                // Hides the range label and drops the filter. startTime and endTime keep their
                // values but are no longer sent.
                scHistorySearchTimerl.setVisibility(View.GONE);
                rlDeviceInfo.setVisibility(View.VISIBLE);
                isCheckTime = false;
                sendGetHistroy(device_id,isBookMark,isCheckTime);
                SelnevikDialog.showUploading.show(10000);
                break;

            case R.id.btnDeviceDetailUpgrade:
                SelnevikCloudPurchaseFragment purchaseFragment = new SelnevikCloudPurchaseFragment();
                onStartFragment(purchaseFragment);
                break;

            case R.id.ib_delete_alarm_video:
                // Collects the ids of ticked rows. The confirm dialog opens only if at least one
                // row is ticked.
                alarmList = new ArrayList<Integer>();
                for (int i = 0; i < list_temp.size(); i++) {
                    if (list_temp.get(i).getSelected()) {
                        alarmList.add(list_temp.get(i).getId());
                    }
                }
                if (alarmList.size() > 0) {
                    delVideo();
                }
                break;
        }
    }


    @Override
    public void onBirthCallBack(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear, int endYear) {
        // A begin value of -1 means no day was picked, so nothing changes. An end day of -1 means
        // a single-day range ending on the begin day.
        if (beginDay == -1 || beginMonth == -1 || beginYear == -1) {
            return;
        }

        rlDeviceInfo.setVisibility(View.GONE);
        Calendar calendar = Calendar.getInstance();
        Log.e("current_time", "current_time = " + calendar.getTimeInMillis() / 1000);
        if (endDay == -1) {
            endDay = beginDay;
        }

        // The short zone name is only logged; the calendar uses the default zone.
        String timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        calendar.setTimeZone(TimeZone.getDefault());
        Log.e("TimeZone_Default", "TimeZone = " + timeZone);

        // clear() zeroes hour, minute, second and millisecond, so startTime is local midnight at
        // the start of the begin day. The month is shifted down by one because Calendar months
        // start at 0.
        calendar.clear();
        calendar.set(beginYear, beginMonth - 1, beginDay);
        startTime = calendar.getTimeInMillis() / 1000;

        calendar.clear();
        // The end is the day after the end day; lenient Calendar rolls day 32 of month 1 over to
        // day 1 of month 2. Subtracting 1 s gives the last second of the end day, so for a single
        // day 5 the range covers 00:00:00 to 23:59:59 on day 5.
        calendar.set(endYear, endMonth - 1, endDay + 1);

        String dateString = endYear + "-" + endMonth + "-" + endDay;
        try {
            // When the end day is today, endTime is the current time instead of the end of the
            // day. If the date string fails to parse, endTime keeps its earlier value.
            if (DateUtils.IsToday(dateString)) {
                endTime = System.currentTimeMillis() / 1000;
            } else {
                endTime = calendar.getTimeInMillis() / 1000 - 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String start = getTitleTime(beginYear, beginMonth, beginDay);
        String end = getTitleTime(endYear, endMonth, endDay);

        scHistorySearchTimerl.setVisibility(View.VISIBLE);
        // A single day shows one date; a real range shows both dates joined by a dash.
        if (TextUtils.equals(start, end)) {
            scHistorySearchTimetv.setText(start);
        } else {
            scHistorySearchTimetv.setText(start + "-" + end);
        }

        Log.e("tag", "start = " + startTime + ",endTime = " + endTime);

        cur_page_index = 0;
        cur_time = System.currentTimeMillis() / 1000;
        isCheckTime = true;
        sendGetHistroy(device_id,isBookMark,isCheckTime);
        SelnevikDialog.showUploading.show(10000);
    }

    /**
     * Replaces the content frame and adds the change to the back stack, so Back returns to this
     * fragment.
     */
    private void onStartFragment(Fragment fragment) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();
    }

}
