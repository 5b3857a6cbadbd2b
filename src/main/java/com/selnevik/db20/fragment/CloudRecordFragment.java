/*
 * Shows the cloud event history for the cached device id, fetched over HTTPS ten records at a
 * time, with a calendar date filter, video playback, and an edit mode for sharing or deleting
 * selected records. sendGetHistroy builds a request from the stored credentials, gid, the paging
 * cursor cur_time and the startTime/endTime range. dealResponse parses the reply with Gson into
 * history_data, and refreshEnd switches the views and redraws AccountAdapter, which renders
 * history_data directly. Selection lives in each bean's flag, and getChoosedList copies the
 * flagged beans into del_list before a share or a delete. cur_page_index 0 means the next response
 * replaces the list; any other value means it is appended.
 */
package com.selnevik.db20.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltazo.h4plus.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnevik.SystemUtility;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.db20.bean.DB20HistoryBean;
import com.selnevik.db20.inter.OnHistoryDeleteListener;
import com.selnevik.db20.view.DB20Calender;
import com.selnevik.db20.view.ICalenderCallback;
import com.selnevik.event.EventMessage;
import com.selnevik.event.MediaMsgEvent;
import com.selnevik.event.ViewUpdateHeadIconEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史变更记录(PT180此页面展示所有类型事件)
 */
public class CloudRecordFragment extends SettingBaseFragment implements ICalenderCallback, OnHistoryDeleteListener {
    private static final Log LOG = Log.getLog();
    private View customView;
    private TextView actionCenterTitleName;
    private ImageButton actionBack;
    private ImageButton actionTime;
    private RelativeLayout edit_rl;
    private ImageView del_iv;
    private ImageView share_iv;
    private FragmentManager ftm;
    private PullToRefreshListView mPullToRefresh;
    private ListView mListview;
    private int AlarmCount = 0;
    private static final int TIME_OUT = 1;
    private AccountAdapter mAdapter;
    private Handler mHandler = new Handler();
    private TextView cloudDay;// 日期标记
    private int yearMonthIndex = 0;
    /**
     * Paging cursor in Unix seconds passed to every history request; it is set to the current time
     * for a fresh load and to the last loaded item's timestamp for load-more.
     */
    private long cur_time;
    /**
     * Count of load-more pages since the last fresh load; 0 makes dealResponse clear history_data
     * before adding, and the pull-up handler stops once it reaches 19.
     */
    private int cur_page_index = 0;
    /**
     * Device id read from the cache in onCreate; it is sent with every history fetch and with each
     * set request.
     */
    private String gid;
    private String email;
    private String pwd;
    private ProgressBar progressBar;
    // 提示布局
    private RelativeLayout warning_prompt_rl;
    // 取消提示button
    private ImageButton warning_prompt_btn;
    // 是否有提示
    protected boolean is_warning = true;
    private int cur_AlarmCount = 0;
    /**
     * True while selection mode is on; it changes what the action-bar back button, pull-down and
     * row taps do.
     */
    private boolean isEdit = false;

    private TextView no_record;
    private static final String ALARM_BACK = "alarm_back";
    private static final String CLOUD_HISTORY = "cloud_history";
    private TextView actionRightText;
    private ImageButton actionRightRightImage;
    private TextView noRecords;
    private RelativeLayout title_rl;
    private TextView title_tv;

    /**
     * Read by getView to decide whether each row's checkbox is visible.
     */
    private boolean isShowCheck = false;
    /**
     * Set when a pull refresh starts and cleared in refreshEnd or onFailure; while it is set, new
     * refreshes and row taps are ignored.
     */
    private boolean isPulltoRefresh = false;
    /**
     * Passed to setIndex on each bean before updateTime; this fragment keeps it at 0.
     */
    private int index = 0;
    private int cur_position = -1;
    /**
     * Created on the first tap on a record with no video and shown again on later taps, so only
     * one toast object is ever made.
     */
    private Toast toast;

    /**
     * These six calendar bounds are handed to DB20Calender whenever it opens; -1 means no preset,
     * and this fragment does not assign them.
     */
    private int mBeginDay = -1;
    private int mBeginMonth = -1;
    private int mBeginYear = -1;
    private int mEndYear = -1;
    private int mEndDay = -1;
    private int mEndMonth = -1;
    /**
     * Start and end of the query window in Unix seconds; until a calendar range is chosen,
     * startTime is 0 and endTime is the moment the view was created.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * The list behind AccountAdapter; each bean's flag holds its checkbox state in edit mode.
     */
    private List<DB20HistoryBean.DataBean> history_data = new ArrayList<>();
    /**
     * Snapshot of the flagged beans, rebuilt by getChoosedList before a share or delete; after a
     * delete succeeds, the handler removes these same objects from history_data.
     */
    private List<DB20HistoryBean.DataBean> del_list = new ArrayList<>();

    private boolean isStop = false;
    private Dialog build;

    /**
     * Select-all toggle state for the right-hand text button; it is reset to false when edit mode
     * is left.
     */
    private boolean isSelect = false;
    private static final int SEND_GET_HISTORY = 0;
    /**
     * Message code that sendSetHistory posts to handler after a delete succeeds.
     */
    private static final int DEL = 0;
    private int checkNum = 0;
    /**
     * Command strings sent as "cmd" by sendSetHistory; the success callback also compares against
     * SET_DELETE to decide whether to drop items locally.
     */
    private String SET_HAVEREAD = "set_rd";
    private String SET_DELETE = "set_rm";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gid = getCache().getGid();
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        customView = inflater.inflate(R.layout.pt180_frag_cloudrecord, null);
        ftm = getActivity().getSupportFragmentManager();
        // The default window runs from startTime 0 up to now, until onBirthCallBack sets a date
        // range.
        endTime = Calendar.getInstance().getTimeInMillis() / 1000;
        email = mApp.getCache().getUsername();
        pwd = mApp.getCache().getPassword();
        initActionTitle();
        showActionTitle();
        initView();
        cur_time = System.currentTimeMillis() / 1000;
        // First page request; cur_page_index is still 0, so the response replaces history_data.
        sendGetHistroy();
        return customView;
    }

    /**
     * Sets up views that belong to the activity's action bar, not to this fragment, which is why
     * onHiddenChanged calls it again each time the fragment becomes visible.
     */
    private void initActionTitle() {
        setActionTitle();
        RelativeLayout titleRL = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        titleRL.setBackgroundResource((R.color.h4_main_live_bg));
        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionCenterTitleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        actionCenterTitleName.setText(R.string.pt180_cloud_title_all_event);
        actionCenterTitleName.setOnClickListener(this);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        // This listener is replaced further down by the edit-aware back handler.
        actionBack.setOnClickListener(this);

        actionRightText = (TextView) getActivity().findViewById(R.id.action_right_right_text);
        actionRightRightImage = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        actionRightRightImage.setImageResource(R.drawable.pt180_ic_replay_edit);
        actionRightRightImage.setColorFilter(getResources().getColor(R.color.textcolot));
        actionRightRightImage.setVisibility(View.VISIBLE);
        // Enters edit mode only when records are loaded and mAdapter exists, so it does nothing
        // between a calendar pick (which nulls mAdapter) and the next successful load. It clears
        // every flag so the selection starts empty, then swaps the edit icon for the select text
        // and the back arrow for a cancel icon.
        actionRightRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (history_data == null || history_data.size() == 0 || mAdapter == null)
                    return;

                isEdit = true;
                // 进入到编辑页面的时候将所有的勾勾都取消掉
                if (history_data != null && history_data.size() != 0) {
                    int size = history_data.size();
                    for (int i = 0; i < size; i++) {
                        boolean status = history_data.get(i).getFlag();
                        if (status) {
                            history_data.get(i).setFlag(false);
                        }

                    }
                }
                if (isEdit) {
                    edit_rl.setVisibility(View.VISIBLE);
                    actionRightRightImage.setVisibility(View.GONE);
                    actionRightText.setVisibility(View.VISIBLE);
                    actionRightText.setText(R.string.pt180_archive_album_select);
                    actionBack.setImageResource(R.drawable.pt180h_ic_videoset_cancel);
                    if (history_data == null || history_data.size() == 0)
                        return;

                    isShowCheck = true;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // Select-all toggle: going to deselect clears every flag, and going to select sets each
        // unflagged item and adds one to checkNum for it. For example, with 10 records and 3
        // already checked, checkNum grows by 7.
        actionRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (history_data == null || history_data.size() == 0)
                    return;

                isSelect = !isSelect;
                if (!isSelect) {
                    actionRightText.setText(R.string.pt180_archive_album_select);
                    if (history_data != null && history_data.size() != 0) {
                        int size = history_data.size();
                        for (int i = 0; i < size; i++) {
                            boolean status = history_data.get(i).getFlag();
                            if (status) {
                                history_data.get(i).setFlag(false);
                            }
                        }
                    }
                } else {
                    actionRightText.setText(R.string.pt180_archive_album_deselect);
                    if (history_data != null && history_data.size() != 0) {
                        int size = history_data.size();
                        for (int i = 0; i < size; i++) {
                            boolean status = history_data.get(i).getFlag();
                            if (!status) {
                                history_data.get(i).setFlag(true);
                                checkNum++;
                            }
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        // In edit mode this acts as cancel: it hides the edit bar and checkboxes, clears all flags
        // and counters, and restores the original icons and text. Outside edit mode it pops the
        // fragment back stack.
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    edit_rl.setVisibility(View.GONE);
                    isShowCheck = false;
                    if (history_data != null && history_data.size() != 0) {
                        int size = history_data.size();
                        for (int i = 0; i < size; i++) {
                            boolean status = history_data.get(i).getFlag();
                            if (status) {
                                history_data.get(i).setFlag(false);
                            }
                            checkNum = 0;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    isEdit = false;
                    isSelect = false;
                    actionBack.setImageResource(R.drawable.pt180_ic_left_back);
                    actionRightRightImage.setImageResource(R.drawable.pt180_ic_replay_edit);
                    actionRightText.setText(R.string.pt180_archive_album_select);
                    actionRightText.setVisibility(View.GONE);
                    actionRightRightImage.setVisibility(View.VISIBLE);
                } else {
                    ftm.popBackStack();
                }
            }
        });
    }

    private void initView() {
        edit_rl = (RelativeLayout) customView.findViewById(R.id.pt180_cloud_edit_rl);
        del_iv = (ImageView) customView.findViewById(R.id.pt180_cloud_del);
        share_iv = (ImageView) customView.findViewById(R.id.pt180_cloud_share);
        share_iv.setOnClickListener(this);
        del_iv.setOnClickListener(this);
        title_rl = (RelativeLayout) customView.findViewById(R.id.ip116_title_rl);
        // The sticky day header stays invisible until refreshEnd has data to label.
        title_rl.setVisibility(View.INVISIBLE);
        title_tv = (TextView) customView.findViewById(R.id.ip116_title_tv);
        mPullToRefresh = (PullToRefreshListView) customView.findViewById(R.id.ip116_PullToRefresh_lv);
        no_record = (TextView) customView.findViewById(R.id.noRecords);
        cloudDay = (TextView) customView.findViewById(R.id.cloud_day_tv);
        // Row position 0 is treated as a header row throughout, so list position p maps to
        // history_data index p - 1.
        mListview = mPullToRefresh.getRefreshableView();
        mAdapter = new AccountAdapter(getActivity());
        mListview.setAdapter(mAdapter);


        progressBar = (ProgressBar) customView.findViewById(R.id.progressBar);
        noRecords = (TextView) customView.findViewById(R.id.noRecords);
        warning_prompt_rl = (RelativeLayout) customView.findViewById(R.id.warning_prompt_rl);
        warning_prompt_btn = (ImageButton) customView.findViewById(R.id.cloes_btn);
        warning_prompt_btn.setColorFilter(getResources().getColor(R.color.black));
        warning_prompt_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_warning = false;
                warning_prompt_rl.setVisibility(View.GONE);
            }
        });

        // Refresh type 1 (pull down) reloads from the current time at page 0. Type 2 (pull up)
        // loads the next page, using the timestamp of the last item in history_data as the cursor.
        mPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isPulltoRefresh)
                    return;
                // Pulling down during selection would replace the list under the user's checks, so
                // the indicator is just closed.
                if (isEdit) {
                    // 如果PULL down是编辑状态暂时不刷新数据
                    mPullToRefresh.onRefreshComplete();
                    return;
                }

                isPulltoRefresh = true;
                mListview.setClickable(false); // 当更新的时候不让点击
                if (mPullToRefresh.getRefreshType() == 1) {
                    cur_page_index = 0;
                    cur_time = System.currentTimeMillis() / 1000;
                    sendGetHistroy();

                } else if (mPullToRefresh.getRefreshType() == 2) {
                    // Load-more is capped at 19 extra pages. With 10 records per request, the
                    // first page plus 19 more comes to the same 200 records as the size check
                    // below.
                    if (cur_page_index == 19) {
                        mPullToRefresh.onRefreshComplete();
                        isPulltoRefresh = false;
                        return;
                    }
                    String timeStamp = history_data.get(history_data.size() - 1).getTimeStamp();
                    if (!TextUtils.isEmpty(timeStamp)) {
                        cur_time = Long.parseLong(timeStamp);
                        // Once 200 records are loaded, no request is sent and the indicator is
                        // closed at once; cur_page_index is still incremented in both branches.
                        if (history_data.size() < 200) {
                            sendGetHistroy();
                        } else {
                            mPullToRefresh.onRefreshComplete();
                            isPulltoRefresh = false;
                        }
                        cur_page_index++;
                    }
                }
            }
        });

        mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (history_data == null || history_data.size() <= 0)
                    return;
                if (firstVisibleItem == 0)
                    return;

                title_rl.setVisibility(View.VISIBLE);
                title_tv.setText(history_data.get(firstVisibleItem - 1).getAlarmDay());
                LOG.e("firstVisibleItem................" + firstVisibleItem);
                cur_position = firstVisibleItem - 1;

            }
        });

        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Taps are ignored while a load is in flight, because history_data may be about to
                // change.
                if (isPulltoRefresh)
                    return;
                if (isEdit) {
                    // The row's ViewHolder comes from the view tag. The checkbox state is copied
                    // into the bean flag at position - 1, so the selection survives row recycling
                    // and getChoosedList can find it.
                    AccountAdapter.ViewHolder holder = (AccountAdapter.ViewHolder) view.getTag();
                    holder.videosCheckbox.toggle();
                    if (holder.videosCheckbox.isChecked()) {
                        history_data.get(position - 1).setFlag(true);
                        checkNum++;
                    } else {
                        history_data.get(position - 1).setFlag(false);
                        checkNum--;
                    }
                } else {
                    // Outside edit mode the header row is ignored, a record without a url bean
                    // shows the no-video toast, and any other record opens playback with its mp4
                    // url.
                    if (position == 0)
                        return;
                    DB20HistoryBean.DataBean item = history_data.get(position - 1);
                    DB20HistoryBean.DataBean.UrlBean urlBean = item.getUrl();
                    List<DB20HistoryBean.DataBean.CommentBean> commentBeanList = item.getComment();
                    String type = item.getItemEvent();
                    String timeStamp = item.getTimeStamp();
                    if (urlBean == null) {
                        if (toast == null) {
                            toast = Toast.makeText(getActivity(), R.string.db20_no_alarm_video, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                        }
                        toast.show();

                    } else {
                        String url = urlBean.getMp4();
                        String title = item.getAlarmDay() + " " + item.getAlarmTime();
                        FragmentTransaction ft = ftm.beginTransaction();
                        // An existing playback fragment under the CLOUD_HISTORY tag is reused and
                        // is configured and added only when not already added, so a quick second
                        // tap does not stack a second one. This fragment is hidden rather than
                        // removed, keeping its list, and the back-stack entry lets a pop bring it
                        // back.
                        CloudPlaybackFragment alarmPlayback = (CloudPlaybackFragment) ftm.findFragmentByTag(CLOUD_HISTORY);
                        if (alarmPlayback == null) {
                            alarmPlayback = new CloudPlaybackFragment();
                        }
                        if (!alarmPlayback.isAdded()) {
                            alarmPlayback.setTitle(title);
                            alarmPlayback.setUrl(url);
                            alarmPlayback.setTimeStamp(timeStamp);
                            alarmPlayback.setItemEvent(type);
                            alarmPlayback.setComment(commentBeanList);
                            // The playback screen gets this fragment as its delete listener; its
                            // callback is onSuccess below, which re-fetches the history.
                            alarmPlayback.setOnHistoryDeleteListener(CloudRecordFragment.this);
                            ft.hide(CloudRecordFragment.this);
                            ft.add(R.id.content_frame, alarmPlayback, CLOUD_HISTORY);
                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    }

                }
            }
        });
        cloudDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The calendar popup is anchored to the bottom of the activity root; the chosen
                // range comes back through onBirthCallBack.
                DB20Calender menuWindow = new DB20Calender(getActivity(), CloudRecordFragment.this, mBeginDay, mBeginMonth, mBeginYear, mEndDay, mEndMonth, mEndYear);
                menuWindow.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pt180_cloud_share:
                getChoosedList();
                if (del_list.size() == 0)
                    return;
                shareMultipleHistory(del_list, SHARE_TYPE_VODE);
                break;
            case R.id.pt180_cloud_del:
                getChoosedList();
                if (del_list.size() == 0)
                    return;
                delVideo();
                break;
        }
    }

    /**
     * Clears del_list first so an earlier selection cannot leak into this one; checked items keep
     * their history_data order.
     */
    private void getChoosedList() {
        del_list.clear();
        if (history_data == null || history_data.size() == 0)
            return;
        int size = history_data.size();
        for (int i = 0; i < size; i++) {
            DB20HistoryBean.DataBean item = history_data.get(i);
            boolean flag = item.getFlag();
            if (flag) {
                del_list.add(item);
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private void delVideo() {
        if (del_list == null || del_list.size() == 0)
            return;

        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        window.setContentView(R.layout.db20_dialog_custom);
        RelativeLayout dialogRL = (RelativeLayout)
                build.findViewById(R.id.dialog_background);
        TextView title = (TextView)
                build.findViewById(R.id.remind_text);
        TextView content = (TextView)
                build.findViewById(R.id.content_text);
        title.setText(R.string.db20_video_delete_title);
        content.setText(R.string.db20_delete_describe);

        dialogRL.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.pt180_replay_dialog));
        Button cancel = (Button) build.findViewById(R.id.custom_dialog_cancel);
        Button ok = (Button) build.findViewById(R.id.custom_dialog_ok);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                build.dismiss();

            }
        });
        cancel.setBackgroundResource(R.drawable.pt180_btn_share_yellow_selector);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                sendSetHistory(SET_DELETE, del_list);
                build.dismiss();
            }
        });

    }

    /**
     * Posts a JSON body with amToken, cmd, id and a "param" array holding one {"e": event type,
     * "t": timestamp} object per item; for example, two selected records give a two-element array.
     * If building the body throws, entity stays null and no request is sent. On a successful
     * delete, DEL is posted to handler after 200 ms instead of editing the list inside the
     * callback.
     */
    private void sendSetHistory(final String type, final List<DB20HistoryBean.DataBean> list) {
        String urlString = SystemUtility.getHistroySetAlarmInfoUrl();
        AsyncHttpClient client = new AsyncHttpClient();
        MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(sf);
        JSONObject content = new JSONObject();
        StringEntity entity = null;
        try {
            content.put("amToken", SystemUtility.AMToken);
            content.put("cmd", type);
            content.put("id", gid);
            JSONArray data = new JSONArray();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                JSONObject data_content = new JSONObject();
                DB20HistoryBean.DataBean item = list.get(i);
                data_content.put("e", item.getItemEvent());
                data_content.put("t", item.getTimeStamp());
                data.put(data_content);
            }
            content.put("param", data);
            String post = content.toString();
            entity = new StringEntity(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LOG.e("post_data cmd = " + type + ",,url = " + urlString);
        if (entity != null) {
            LOG.e("entity = " + entity.toString());
            client.post(mContext, urlString, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    LOG.e("onSuccess..........." + response.toString());
                    if (SET_DELETE.equals(type)) {
                        handler.sendEmptyMessageDelayed(DEL, 200);
                    }
                }
            });
        }
    }

    /**
     * The handler is created with the fragment on the main thread, so list changes and redraws run
     * there. removeAll matches by equals, and del_list holds the same objects as history_data, so
     * the selected records are removed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEL:
                    history_data.removeAll(del_list);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Joins the mp4 url of each item that has a url bean, one per line, into a text/plain
     * ACTION_SEND shown through a chooser; items without a url are skipped.
     */
    public void shareMultipleHistory(List<DB20HistoryBean.DataBean> list, String type) {
        int size = list.size();
        StringBuffer content = new StringBuffer();
        for (int i = 0; i < size; i++) {
            DB20HistoryBean.DataBean alarm = list.get(i);
            if (alarm.getUrl() != null) {
                content.append(alarm.getUrl().getMp4() + "\n");
            }
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content.toString());
        startActivity(Intent.createChooser(shareIntent, ""));
    }


    /**
     * Asks for 10 records older than the cur_time cursor, within startTime..endTime, authenticated
     * by the cached email and password. On failure it clears the loading flag, re-enables clicks
     * and closes the indicator, leaving the current list as it was.
     */
    private void sendGetHistroy() {
        String urlString = SystemUtility.getHistroyUrl(email, pwd, gid, cur_time, 10, startTime, endTime);
        AsyncHttpClient client = new AsyncHttpClient();
        MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(sf);
        client.get(urlString, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                // The String constructor here decodes the body with the platform default charset.
                String response = new String(responseBody);
                LOG.e("------onSuccess------->" + response);
                dealResponse(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String response = new String(responseBody);
                    LOG.e("------onFailure------->" + response);
                }
                isPulltoRefresh = false;
                mListview.setClickable(true);
                refreshComplete();
            }
        });
    }

    /**
     * A status of "200" means the data is usable: page 0 replaces history_data, and later pages
     * append. For example, a pull-up at cur_page_index 3 adds up to 10 more rows. Any other status
     * during a pull only ends the refresh and keeps the list; otherwise the no-record view is
     * shown.
     */
    private void dealResponse(String response) {
        Gson gson = new Gson();
        DB20HistoryBean history = gson.fromJson(response, DB20HistoryBean.class);
        String status = history.getStatus();
        if ("200".equals(status)) {
            if (cur_page_index == 0) {
                history_data.clear();
            }
            history_data.addAll(history.getData());
            refreshEnd();
        } else if (isPulltoRefresh) {
            refreshEnd();
        } else {
            showNoRecord();
        }
    }

    /**
     * Replaces the list and day header with the "no records" text and hides the spinner.
     */
    private void showNoRecord() {
        progressBar.setVisibility(View.GONE);
        mPullToRefresh.onRefreshComplete();
        mPullToRefresh.setVisibility(View.GONE);
        title_rl.setVisibility(View.INVISIBLE);
        no_record.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        //hidden 当前view是否隐藏
        super.onHiddenChanged(hidden);
        // Coming back from the playback fragment shows this one again, so the shared action bar is
        // set up again for this screen.
        if (!hidden) {
            initActionTitle();
        }
    }

    public void onEvent(MediaMsgEvent event) {
        if (isStop)
            return;

    }


    private void refreshComplete() {
        mPullToRefresh.onRefreshComplete();
    }


    /**
     * Returns early if the fragment is no longer attached, since getActivity() would be null. If a
     * calendar pick set mAdapter to null, a new adapter is built and attached here. The first
     * record gets the same setIndex/updateTime calls that getView makes before its day is read for
     * the header.
     */
    private void refreshEnd() {
        if (getActivity() == null)
            return;
        isPulltoRefresh = false;
        mListview.setClickable(true);
        mPullToRefresh.onRefreshComplete();
        int count = history_data.size();
        if (count == 0) {
            showNoRecord();
        } else {
            if (mAdapter == null) {
                mAdapter = new AccountAdapter(getActivity());
                mListview.setAdapter(mAdapter);

            }
            no_record.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            mPullToRefresh.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            title_rl.setVisibility(View.VISIBLE);
            DB20HistoryBean.DataBean alarmItem = history_data.get(0);
            alarmItem.setIndex(index);
            alarmItem.updateTime();
            LOG.e("day ================================ " + alarmItem.getAlarmDay());
            title_tv.setText(history_data.get(0).getAlarmDay());
        }
    }

    @Override
    public void onBirthCallBack(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear, int endYear) {
        if (beginDay == -1 || beginMonth == -1 || beginYear == -1)
            return;


        if (endDay == -1) {
            endDay = beginDay;
        }
        String begin_Day = "";
        String begin_Month = "";
        String end_Day = "";
        String end_Month = "";

        begin_Day = numberFormate(beginDay);
        begin_Month = numberFormate(beginMonth);
        end_Day = numberFormate(endDay);
        end_Month = numberFormate(endMonth);
        String start = beginYear + begin_Month + begin_Day;
        String end = endYear + end_Month + end_Day;

        if (TextUtils.equals(start, end)) {
            actionCenterTitleName.setText(start);
        } else {
            actionCenterTitleName.setText(start + "-" + end);
        }

        Calendar calendar = Calendar.getInstance();
        // Boundaries are midnights in GMT, not in the device time zone.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        calendar.clear();
        calendar.set(beginYear, beginMonth - 1, beginDay);
        startTime = calendar.getTimeInMillis() / 1000;
        calendar.clear();
        // endTime is midnight after the end day, so the whole end day is included. Calendar is
        // lenient by default, so day 31 + 1 rolls over to the first of the next month.
        calendar.set(endYear, endMonth - 1, endDay + 1);
        endTime = calendar.getTimeInMillis() / 1000;
        // A new range restarts paging from now at page 0, so the response replaces the old list;
        // the spinner shows until refreshEnd or showNoRecord runs.
        cur_page_index = 0;
        cur_time = System.currentTimeMillis() / 1000;
        sendGetHistroy();
        progressBar.setVisibility(View.VISIBLE);
        mPullToRefresh.setVisibility(View.GONE);
        title_rl.setVisibility(View.INVISIBLE);
        // Dropping the adapter reference makes refreshEnd build and attach a new one, and blocks
        // edit mode until then.
        mAdapter = null;
        no_record.setVisibility(View.GONE);
    }

    /**
     * Pads single-digit values to two characters: 7 becomes "07", while 12 stays "12".
     */
    private String numberFormate(int num) {
        String result = num + "";
        if (num < 10) {
            result = "0" + num;
        }
        return result;
    }


    @Override
    public void onSuccess() {
        sendGetHistroy();
    }

    /**
     * Reads history_data directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class AccountAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        /**
         * One holder field is shared and reassigned on every getView call, either new or taken
         * from the recycled view's tag.
         */
        private ViewHolder holder = null;

        public AccountAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        class ViewHolder {
            CheckBox videosCheckbox;
            TextView cloudTime;
            ImageView cloudPic;
            RelativeLayout cloudMsgCountRlt;
            TextView cloudMsgCount;
            RelativeLayout cloudmsgrlt;
        }

        @Override
        public int getCount() {
            return history_data.size();
        }

        @Override
        public Object getItem(int position) {
            return history_data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View v, final ViewGroup parent) {
            if (v == null) {
                holder = new ViewHolder();
                v = mInflater.inflate(R.layout.pt180_item_cloudrecord, null);
                holder.videosCheckbox = (CheckBox) v.findViewById(R.id.videosCheckbox);
                holder.cloudTime = (TextView) v.findViewById(R.id.cloud_time_tv);
                holder.cloudPic = (ImageView) v.findViewById(R.id.cloud_pic_imagv);
                holder.cloudMsgCountRlt = (RelativeLayout) v.findViewById(R.id.cloud_msg_count_rlt);
                holder.cloudMsgCount = (TextView) v.findViewById(R.id.cloud_msg_count_tv);
                holder.cloudmsgrlt = (RelativeLayout) v.findViewById(R.id.cloud_msg_rlt);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            DB20HistoryBean.DataBean alarmItem = history_data.get(position);
            alarmItem.setIndex(index);
            alarmItem.updateTime();
            alarmItem.getAlarmDay();
            String mtime = alarmItem.getAlarmTime();
            alarmItem.getItemEvent();
            List<DB20HistoryBean.DataBean.CommentBean> comment = alarmItem.getComment();
            // The comment-count badge is shown only when the record has at least one comment.
            if (comment != null && comment.size() != 0) {
                holder.cloudMsgCountRlt.setVisibility(View.VISIBLE);
                holder.cloudMsgCount.setText(comment.size() + "");
            } else {
                holder.cloudMsgCountRlt.setVisibility(View.GONE);
                holder.cloudMsgCount.setText("");
            }
            holder.cloudTime.setText(mtime);
            // Checkbox visibility follows edit mode, and its checked state is reset from the bean
            // flag, because a recycled row may still show another record's state.
            if (isShowCheck) {
                holder.videosCheckbox.setVisibility(View.VISIBLE);
            } else {
                holder.videosCheckbox.setVisibility(View.GONE);
            }
            boolean status = alarmItem.getFlag();
            holder.videosCheckbox.setChecked(status);
            DB20HistoryBean.DataBean.UrlBean urlBean = alarmItem.getUrl();
            holder.cloudmsgrlt.setBackgroundColor(getResources().getColor(R.color.gray));
            // The thumbnail comes from the record's jpg url through the shared ImageLoader;
            // records without a url bean get the placeholder icon.
            if (urlBean != null) {
                String image_url = urlBean.getJpg();
                ImageLoader.getInstance().displayImage(image_url, holder.cloudPic, options);
            } else {
                holder.cloudPic.setImageResource(R.drawable.ip116_ic_notificon_pic);
            }
            return v;
        }
    }

    /**
     * The same placeholder serves as the loading stub and the failure image, and decoded
     * thumbnails are cached in memory.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ip116_ic_notificon_pic)
            .showImageOnFail(R.drawable.ip116_ic_notificon_pic).cacheInMemory(true)
            .build();

    @Override
    public void onEvent(EventMessage msg) {
    }


    /**
     * 刷新头像
     *
     * @param event
     */
    public void onEventMainThread(ViewUpdateHeadIconEvent event) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBack() {
        ftm.popBackStack();
        return true;
    }

    @Override
    public void onStop() {
        // Closes any running refresh indicator so it is not left spinning when the fragment comes
        // back.
        super.onStop();
        mPullToRefresh.onRefreshComplete();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the event bus, pairing the registration made in onCreate.
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }
}
