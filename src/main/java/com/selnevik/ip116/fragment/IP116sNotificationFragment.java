/*
 * Shows the camera's alarm history as a pull-to-refresh list, requested page by page through
 * NativeAgent.avNotificationHistory and answered asynchronously as MediaMsgEvent JSON on the event
 * bus. parseMsg gathers each page's entries in alarmInfoListTmp, then refreshEnd copies them into
 * alarmInfoList, which AccountAdapter shows with a date row wherever the day changes. A calendar
 * popup sets a yyyyMMdd start and end range and restarts paging at page 0; pulling down reloads
 * page 0 and pulling up asks for the next page. The handler's messages end a stalled refresh,
 * report that no more records exist, or repeat the first request. Tapping an entry that has a
 * recording opens IP116sAlarmPlaybackFragment and marks the entry as viewed in the cache.
 */
package com.selnevik.ip116.fragment;

import android.content.Context;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltazo.h4plus.R;
import com.selnevik.Cache;
import com.selnevik.NativeAgent;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.database.Account;
import com.selnevik.database.IP116sAlarm;
import com.selnevik.event.EventMessage;
import com.selnevik.event.MediaMsgEvent;
import com.selnevik.ip116.view.ICalenderCallback;
import com.selnevik.ip116.view.P70Calender;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IP116sNotificationFragment extends
		IP116sSettingBaseFragment implements ICalenderCallback {

	/**
	 * Fragment tag used to find an already created playback fragment, so a tap reuses it instead
	 * of building a new one.
	 */
	protected static final String ALARM_BACK = "alarm_back";
	/**
	 * Handler message codes: TIME_OUT closes a pull that got no answer within 4000 ms,
	 * SEND_GET_HISTORY repeats the first page request, and NO_RECORD reports that a load-more
	 * found nothing.
	 */
	protected static final int TIME_OUT = 0;
	protected static final int SEND_GET_HISTORY = 1;
	protected static final int NO_RECORD = 2;
	private static final Log LOG = Log.getLog();
	private View customView;
	private ListView mListview;
	private String gid;
	/**
	 * Number of entries shown after the last refreshEnd; 200 or more brings up the warning prompt.
	 */
	private int AlarmCount = 0;
	private Handler mHandler = new Handler();
	private int yearMonthIndex = 0;
	/**
	 * Page last requested: pull-up increments it up to 19, while pull-down, a new date range and
	 * onBack reset it to 0.
	 */
	private int cur_page_index = 0;
	private int cur_AlarmCount = 0;
	/**
	 * Collects entries across pages as responses arrive; it is cleared only when page 0 arrives,
	 * so later pages append to it.
	 */
	private ArrayList<IP116sAlarm> alarmInfoListTmp = new ArrayList<>();
	/**
	 * Shown list; the adapter holds this same object, so refreshEnd refills it in place rather
	 * than replacing it.
	 */
	private ArrayList<IP116sAlarm> alarmInfoList = new ArrayList<>();
	private AccountAdapter mAccountAdapter;
	private PullToRefreshListView mPullToRefresh;
	private RelativeLayout title_rl, warning_prompt_rl;
	private TextView title_tv, noRecords;
	/**
	 * Date format chosen for the device: 1 gives month/day/year, 2 gives day/month/year, any other
	 * value year/month/day in onBirthCallBack; it is also handed to each IP116sAlarm.
	 */
	private int index = 0;
	private int cur_position = -1;
	/**
	 * Loading indicator shown while the history is being fetched
	 */
	private ProgressBar progressBar;
	private Cache cache;
	private ImageButton warning_prompt_btn, actionBack, actionTime;
	private TextView actionCenterTitleName;
	private P70Calender menuWindow;
	private FragmentManager ftm;
	private Toast toast;
	/**
	 * Passed to P70Calender each time it opens; -1 when unset.
	 */
	private int mBeginDay = -1, mBeginYear = -1, mEndDay = -1, mBeginMonth = -1, mEndMonth = -1, mEndYear = -1;
	/**
	 * yyyyMMdd integers sent with each history request; -1 until a range is picked and again after
	 * onBack.
	 */
	private int startTime = -1, endTime = -1;
	private String mNickName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; MediaMsgEvent posts reach onEvent from here on.
		EventBusFactory.getInstance().register(this);
		cache = getCache();
		gid = getCache().getIP116DeviceId();
		// A date format held in the memory cache under gid + "date_format" replaces the stored one
		// when non-empty, and index is then read back from the stored value.
		String date = mApp.getMemoryCache().get(gid + "date_format");
		if (date != null && !date.isEmpty()) {
			mApp.getCache().setIP116DeviceTime(date);
		}

		index = mApp.getCache().getIP116DeviceTime();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		customView = inflater.inflate(R.layout.ip116s_frag_new_notification,
				null);
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		showActionTitle();
		initView();
		// A null nickname falls back to a fixed label, which every row shows as its title.
		Account account = acMger.getAccount(gid);
		mNickName = account.getNickName();
		if(mNickName == null)
		{
			mNickName = "HD WiFi Camera";
		}
		return customView;
	}

	/**
	 * The title views belong to the activity rather than to customView, so this is run again
	 * whenever the fragment becomes visible in onHiddenChanged.
	 */
	private void initActionTitle() {
		setActionTitle();
		actionBack = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		actionCenterTitleName = (TextView) getActivity().findViewById(
				R.id.ip116s_title_center_tv);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);
		actionCenterTitleName.setOnClickListener(this);
		actionCenterTitleName.setText(R.string.ip116_alerts_notifications);
		actionTime = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_right_imgb);
		actionTime.setImageResource(R.drawable.ip116s_replay_time);
		actionTime.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		actionTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built on each tap, seeded with the m* range fields; the chosen
				// range comes back through onBirthCallBack.
				menuWindow = new P70Calender(getActivity(),
						IP116sNotificationFragment.this, mBeginDay,
						mBeginMonth, mBeginYear, mEndDay, mEndMonth, mEndYear);
				menuWindow.showAtLocation((View) getActivity().findViewById(
						R.id.RelativeLayout01), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	private void initView() {
		title_rl = (RelativeLayout) customView.findViewById(R.id.ip116_title_rl);
		title_tv = (TextView) customView.findViewById(R.id.ip116_title_tv);
		mPullToRefresh = (PullToRefreshListView) customView
				.findViewById(R.id.ip116_PullToRefresh_lv);
		mListview = mPullToRefresh.getRefreshableView();
		progressBar = (ProgressBar) customView.findViewById(R.id.progressBar);
		noRecords = (TextView) customView.findViewById(R.id.noRecords);

		warning_prompt_rl = (RelativeLayout) customView
				.findViewById(R.id.warning_prompt_rl);
		warning_prompt_btn = (ImageButton) customView
				.findViewById(R.id.cloes_btn);
		warning_prompt_btn.setColorFilter(getResources().getColor(
				R.color.black));
		warning_prompt_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				is_warning = false;
				warning_prompt_rl.setVisibility(View.GONE);
			}
		});
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									final int position, long id) {
				// Taps are ignored while a refresh is pending.
				if (isPulltoRefresh)
					return;
				// List positions are one ahead of alarmInfoList indices, so position p reads index
				// p - 1; with 5 entries, position 6 is rejected and position 5 reads index 4.
				if (alarmInfoList.size() < position) {
					return;
				}
				cur_position = position;
				IP116sAlarm mAlarm = alarmInfoList.get(position - 1);
				String time = mAlarm.getAlarmDay();
				int offSet = mAlarm.getRecOffset();
				int state = mAlarm.getRecState();

				// An entry with zero rec_offset or rec_state has nothing to play; one toast is
				// built lazily and reused for later taps.
				if (offSet == 0 || state == 0) {
					if (toast == null) {
						toast = Toast.makeText(getActivity(),
								R.string.ip116_no_alarm_video,
								Toast.LENGTH_LONG);
						View toastView = View.inflate(getActivity(),
								R.layout.ip116_notification_toast, null);
						TextView textview = (TextView) toastView
								.findViewById(R.id.ip116_toast_tv);
						toast.setView(toastView);
						toast.setGravity(Gravity.CENTER, 0, 0);
						textview.setText(R.string.ip116_no_alarm_video);
					}

					toast.show();
					return;
				}
				handler.removeMessages(TIME_OUT);
				IP116sAlarmPlaybackFragment alarmPlayback = (IP116sAlarmPlaybackFragment) ftm
						.findFragmentByTag(ALARM_BACK);
				// A fragment found by tag is given the new alarm and title instead of being
				// recreated; it is added only when not attached, hiding this fragment and using
				// the back stack so back returns here.
				if (alarmPlayback == null) {
					alarmPlayback = new IP116sAlarmPlaybackFragment(mAlarm,
							time);
				} else {
					alarmPlayback.setAlarmInfo(mAlarm);
					alarmPlayback.setTitle(time);
				}
				if (!alarmPlayback.isAdded()) {
					FragmentTransaction ft = ftm.beginTransaction();
					ft.hide(IP116sNotificationFragment.this);
					ft.add(R.id.content_frame, alarmPlayback, ALARM_BACK);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
				}

				// Marks the entry as viewed under gid + rec_time; getView hides the unread dot for
				// such keys, so notifying the adapter clears the dot at once.
				int imgTime = mAlarm.getRecTime();
				cache.setHistoryRecord(gid + imgTime, "history");
				if (mAccountAdapter != null) {
					mAccountAdapter.notifyDataSetChanged();
				}
			}

		});
		mPullToRefresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Only one refresh at a time; the flag is cleared by refreshComplete,
						// refreshEnd, the handler, onResume and onBack.
						if (isPulltoRefresh) {
							return;
						}

						isPulltoRefresh = true;
						mListview.setClickable(false);
						// If no answer comes within 4000 ms, TIME_OUT closes the refresh header
						// and clears the flag.
						handler.sendEmptyMessageDelayed(TIME_OUT, 4000);
						// refresh type 1: pull down to refresh, 2: pull up to load more
						if (mPullToRefresh.getRefreshType() == 1) {
							// Pull-down restarts at page 0 with the current range;
							// alarmInfoListTmp is emptied when page 0's response arrives.
							cur_page_index = 0;
							NativeAgent.avNotificationHistory(cur_page_index,startTime,endTime);
							warning_prompt_rl.setVisibility(View.GONE);
							if (mAccountAdapter == null) {
								mAccountAdapter = new AccountAdapter(
										getActivity(), alarmInfoList);
								mListview.setAdapter(mAccountAdapter);
							} else {
								mAccountAdapter.update(alarmInfoList);
								mAccountAdapter.notifyDataSetChanged();
							}
							isGetMoreRecord = false;
						} else if (mPullToRefresh.getRefreshType() == 2) {
							Log.e("tag", "current_page = " + cur_page_index);
							isGetMoreRecord = true;
							// Page 19 is the last one requested: from 18 the next pull asks for
							// 19, and the pull after that completes at once without a request.
							if (cur_page_index == 19) {
								isPulltoRefresh = false;
								mPullToRefresh.onRefreshComplete();
							} else {
								cur_page_index = cur_page_index + 1;
								NativeAgent.avNotificationHistory(cur_page_index,startTime,endTime);
							}

						}
					}
				});
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(alarmInfoList == null ||alarmInfoList.size() <= 0){
					return;
				}
				// Floating date header is hidden at the top; otherwise it shows the day of the
				// first visible entry with the same one-position offset, so firstVisibleItem 3
				// reads index 2.
				if (firstVisibleItem == 0) {
					title_rl.setVisibility(View.INVISIBLE);
				} else {
					title_rl.setVisibility(View.VISIBLE);
					title_tv.setText(alarmInfoList
							.get(firstVisibleItem - 1).getAlarmDay());
					cur_position = firstVisibleItem;
				}
			}

		});
	}

	@Override
	public void onBirthCallBack(int beginDay, int endDay, int beginMonth, int endMonth,int beginYear, int endYear) {
		// A begin date is required, while endDay -1 means a single day; e.g. begin day 7, month 3,
		// year Y with endDay -1 and end month 3, year Y gives end day 7, both times Y0307, and a
		// title of one date since start equals end.
		if(beginDay == -1 || beginMonth == -1 || beginYear == -1 ){
			return;
		}
		int i = endDay;
		if (endDay == -1) {
			i = beginDay;	
		} 
		String begin_Day = numberFormate(beginDay);
		String begin_Month = numberFormate(beginMonth);
		String end_Day = numberFormate(i);
		String end_Month = numberFormate(endMonth);
		
		String start = beginYear + "/" + begin_Month + "/"+begin_Day;
		String end = endYear + "/" + end_Month + "/"+end_Day;
		// Only the title text follows the device format; startTime and endTime are always year,
		// month, day.
		if (index == 2) {
			start = begin_Day+"/"+begin_Month+"/"+beginYear;
			end= end_Day+"/"+end_Month+"/"+endYear;  
		} else if (index == 1) {
			start = begin_Month+"/"+begin_Day+"/"+beginYear;
			end= end_Month+"/"+end_Day+"/"+endYear;  
		} 
		// Year followed by the two-digit month and day, parsed as one integer: year Y, month 3,
		// day 7 gives Y0307.
		startTime = Integer.valueOf(beginYear+begin_Month+begin_Day);
		endTime = Integer.valueOf(endYear + end_Month + end_Day);
		if (TextUtils.equals(start, end)) {
			actionCenterTitleName.setText(start);
		} else {
			actionCenterTitleName.setText(start + "-" +end);
		}
		// A new range restarts paging at page 0 and hides the list behind the progress bar until
		// refreshEnd.
		cur_page_index = 0;
		NativeAgent.avNotificationHistory(cur_page_index,startTime,endTime);
		warning_prompt_rl.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		noRecords.setVisibility(View.GONE);
		mPullToRefresh.setVisibility(View.GONE);
		title_rl.setVisibility(View.INVISIBLE);
	
	}
	/**
	 * Pads values below 10 to two digits: 7 gives "07", 12 stays "12".
	 */
	private String numberFormate(int num){
		String result = ""+num;
		if (num < 10) {
			result = "0"+num;	
		}
		return result;
	}
	private boolean isGetMoreRecord = false;
	private boolean isStop = false;
	private boolean isPulltoRefresh = false;

	/**
	 * With no adapter, the device is connected and the first page is requested without a range,
	 * and SEND_GET_HISTORY repeats the request 4000 ms later; with an adapter the existing list is
	 * just shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isStop = false;
		isPulltoRefresh = false;		
		if (mAccountAdapter != null) {
			mPullToRefresh.setVisibility(View.VISIBLE);
		} else {
			mPullToRefresh.setVisibility(View.GONE);
			String deviceId = mApp.getCache().getIP116DeviceId();
			if(!TextUtils.isEmpty(deviceId)){
				NativeAgent.getInstance().onConnect(deviceId);
			}
			NativeAgent.avNotificationHistory(cur_page_index, -1, -1);
			handler.sendEmptyMessageDelayed(SEND_GET_HISTORY, 4000);
		} 
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			initActionTitle();
		} 
	}
	/**
	 * Events arrive from the bus and are parsed unless isStop is true.
	 */
	public void onEvent(MediaMsgEvent event) {
		if (!isStop) {	
			String msg = event.getMsg();
			parseMsg(msg);
		}
	}

	/**
	 * Expects a top-level object whose "message" has a "response" string that itself holds a JSON
	 * object with an "action" key.
	 */
	protected void parseMsg(String mMsg) {
		if(TextUtils.isEmpty(mMsg)){
			refreshComplete();
			return;
		}
		try {
			JSONObject reMsg = new JSONObject(mMsg);
			final JSONObject jsonObj = reMsg.getJSONObject("message");
			String response = jsonObj.getString("response");
			final JSONObject responseMsg = new JSONObject(response);
			String action = responseMsg.getString("action");
			// Checks the raw text for both words; a FAIL result during load-more swaps the pending
			// TIME_OUT for NO_RECORD after 500 ms, and any such reply ends the refresh.
			if(mMsg.contains("result") && mMsg.contains("history_record_req")){
				String result = responseMsg.getString("result");
				if(result.equalsIgnoreCase("FAIL")&&isGetMoreRecord){
					handler.removeMessages(TIME_OUT);
					handler.sendEmptyMessageDelayed(NO_RECORD, 500);		
				}
				refreshComplete();	
			}
			if (!(action == null) && action.equals("history_record_resp")) {
				int current_page_index = responseMsg.getInt("page_index");
				// Page 0 starts a fresh collection; later pages append, so the list grows with
				// each pull-up.
				if (current_page_index == 0){
					alarmInfoListTmp.clear();
				}
				int current_content_num = responseMsg.getInt("content_num");
				// An empty page during load-more is reported the same way as a FAIL result.
				if(current_content_num == 0&&isGetMoreRecord){
					handler.removeMessages(TIME_OUT);
					handler.sendEmptyMessageDelayed(NO_RECORD, 500);
				}
				// getInt throws JSONException when these keys are missing or not numbers, which
				// aborts the whole response even though the values are not used.
				responseMsg.getInt("total_num");
				responseMsg.getInt("final_page");
				JSONArray jsonArrayResult = responseMsg.getJSONArray("his_array");
				int alarmCount = jsonArrayResult.length();
				cur_AlarmCount = alarmCount;
				
				for (int i = 0; i < alarmCount; i++) {
					// Each his_array element is read as a string and parsed again; only the listed
					// keys are copied, and missing keys keep the IP116sAlarm defaults.
					String alarmMsg = jsonArrayResult.getString(i);
					JSONObject jsonAlarm = new JSONObject(alarmMsg);
					Iterator<?> keyIterator = jsonAlarm.keys();
					IP116sAlarm alarm = new IP116sAlarm(index);
					while (keyIterator.hasNext()) {
						String key = keyIterator.next().toString();
						if (key.equals("index")) {
							int value = jsonAlarm.getInt(key);
							alarm.setIndex(value);
						} else if (key.equals("zone_dst")) {
							int value = jsonAlarm.getInt(key);
							alarm.setZoneDst(value);
						} else if (key.equals("zone_hour")) {
							int value = jsonAlarm.getInt(key);
							alarm.setZoneHour(value);
						} else if (key.equals("zone_minute")) {
							int value = jsonAlarm.getInt(key);
							alarm.setZoneMinute(value);
						} else if (key.equals("rec_time")) {
							int value = jsonAlarm.getInt(key);
							alarm.setRecTime(value);
						} else if (key.equals("rec_state")) {
							int value = jsonAlarm.getInt(key);
							alarm.setRecState(value);
						} else if (key.equals("rec_offset")) {
							int value = jsonAlarm.getInt(key);
							alarm.setRecOffset(value);
						}
						
					}
					// updateTime builds the day and time strings; entries whose day contains
					// "1970" are not kept.
					alarm.updateTime();
					if (!alarm.getAlarmDay().contains("1970")) {
					    alarmInfoListTmp.add(alarm);
					}
				}
		
				// refreshEnd changes views, so it is posted to the UI thread.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						refreshEnd();
					}
				});
			}
			
		} catch (JSONException e) {
			// A malformed message only prints its stack trace; a pending pull is then closed by
			// TIME_OUT.
			e.printStackTrace();
		}
	}
	/**
	 * Closes the pull header on the UI thread without touching the list; skipped when the fragment
	 * has no activity.
	 */
	private    void  refreshComplete(){
		if(null !=getActivity()){
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					mPullToRefresh.onRefreshComplete();
					isPulltoRefresh = false;	
				}
			});
		}
	
	}
	/**
	 * The refresh is complete
	 */
	private void refreshEnd() {
		// The data is copied before the activity check, so alarmInfoList is current even when the
		// views are not updated.
		alarmInfoList.clear();
		alarmInfoList.addAll(alarmInfoListTmp);
		if(null !=getActivity()){
			mPullToRefresh.onRefreshComplete();
			handler.removeMessages(TIME_OUT);
			isPulltoRefresh = false;
			mListview.setClickable(true);
			AlarmCount = alarmInfoList.size();
			
			// An empty result hides the list and shows the no-records text instead.
			if (AlarmCount == 0) {
				progressBar.setVisibility(View.GONE);
				warning_prompt_rl.setVisibility(View.GONE);
				mPullToRefresh.setVisibility(View.GONE);
				noRecords.setVisibility(View.VISIBLE);
				title_rl.setVisibility(View.INVISIBLE);
		
				return ;
			}
			if (mAccountAdapter == null) {
				mAccountAdapter = new AccountAdapter(getActivity(),
						alarmInfoList);
				mListview.setAdapter(mAccountAdapter);
			} else {
				mAccountAdapter.update(alarmInfoList);
				mAccountAdapter.notifyDataSetChanged();
			}
			
			// Once closed, the prompt stays hidden because is_warning remains false for this
			// instance.
			if (AlarmCount >= 200) {
				if (is_warning) {
					warning_prompt_rl.setVisibility(View.VISIBLE);
				}
			} else {
				warning_prompt_rl.setVisibility(View.GONE);
			}
			progressBar.setVisibility(View.GONE);
			noRecords.setVisibility(View.GONE);
			title_rl.setVisibility(View.VISIBLE);
			// The list is non-empty here, so index 0 exists for the first header.
			title_tv.setText(alarmInfoList.get(0).getAlarmDay());
			mPullToRefresh.setVisibility(View.VISIBLE);
			mAccountAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public boolean onBack() {
		// Clears paging, range and adapter, so the next onResume finds no adapter and fetches page
		// 0 again without a range.
		cur_position = -1;
		isPulltoRefresh = false;
		cur_page_index = 0;
		startTime = -1;
		endTime = -1;
		mAccountAdapter = null;
		ftm.popBackStack();
		return true;
	}
	
	/**
	 * Cleared by the prompt's close button; refreshEnd shows the 200-entry warning only while
	 * true.
	 */
	protected boolean is_warning = true;
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

	/**
	 * Holds a reference to the fragment's list rather than a copy, and update swaps that
	 * reference.
	 */
	private class AccountAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private ArrayList<IP116sAlarm> mList = new ArrayList<IP116sAlarm>();

		class ViewHolder {
			ImageView circle;
			TextView data;
			TextView time;
			ImageView pic;
			RelativeLayout date_rlt;
			TextView date_tv;

		}

		private ViewHolder vh = null;

		public AccountAdapter(Context context,	ArrayList<IP116sAlarm> alarmInfoList) {
			this.mList = alarmInfoList;
			mInflater = LayoutInflater.from(context);
		}

		public void update(ArrayList<IP116sAlarm> alarmInfoList) {
			this.mList = alarmInfoList;
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			// The holder is cached on each recycled row's tag, so a reused row skips the
			// findViewById calls.
			vh = null;
			if (v == null) {
				vh = new ViewHolder();
				v = mInflater.inflate(R.layout.ip116s_item_new_notification,
						null);
				vh.data = (TextView) v.findViewById(R.id.date_title);
				vh.time = (TextView) v.findViewById(R.id.time_text);
				vh.pic = (ImageView) v.findViewById(R.id.ip116_pic_imagv);
				vh.date_rlt = (RelativeLayout) v.findViewById(R.id.ip116_date_rlt);
				vh.date_tv = (TextView) v.findViewById(R.id.ip116_date_tv);
				vh.circle = (ImageView) v.findViewById(R.id.ip116_have_read_iv);
				v.setTag(vh);
			} else {
				vh = (ViewHolder) v.getTag();
			}
		
			final IP116sAlarm alarmItem = mList.get(position);
			String day = alarmItem.getAlarmDay();
			String mtime = alarmItem.getAlarmTime();
			
			int imagetime = alarmItem.getRecTime();
			
			vh.date_tv.setText(day);
			vh.data.setText(mNickName);
			vh.time.setText(mtime);

			// A date row appears on the first entry and wherever the day differs from the previous
			// one: days A, A, B show it at positions 0 and 2.
			if (position == 0
					|| (position > 0 && !day.equalsIgnoreCase(mList
							.get(position - 1).getAlarmDay()))) {
				vh.date_rlt.setVisibility(View.VISIBLE);
			} else {
				vh.date_rlt.setVisibility(View.GONE);
			}
			int offSet = alarmItem.getRecOffset();
			int state = alarmItem.getRecState();
			// Without a recording the row gets a placeholder and no dot; otherwise the thumbnail
			// is loaded by rec_time and the unread dot stays until a tap stores a record for gid +
			// rec_time.
			if (offSet == 0 || state == 0) {
				vh.pic.setBackgroundResource(R.drawable.pt180_ic_notificon_pic);
				vh.circle.setVisibility(View.GONE);
			} else {
				NativeAgent.getInstance().DisplayImage(vh.pic, imagetime+"");	
				String record = cache.getHistoryRecord(gid + imagetime);
				if (TextUtils.isEmpty(record)) {
					vh.circle.setVisibility(View.VISIBLE);
				} else {
					vh.circle.setVisibility(View.GONE);
				}
			}
			return v;
		}

	}

	public void onEvent(EventMessage event) {
	
	}
	
	 /**
	  * Bound to the looper of the thread that constructs the fragment; delayed messages from the
	  * refresh paths are handled here.
	  */
	 private Handler handler = new Handler() {
	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_OUT:
				mPullToRefresh.onRefreshComplete();
				isPulltoRefresh = false;
				break;
			case SEND_GET_HISTORY:
				// The repeat always asks without a range, whatever range was picked.
				NativeAgent.avNotificationHistory(cur_page_index,-1,-1);
				break;
			case NO_RECORD:
				// Load-more is closed out, the list made clickable again, and the user told there
				// are no more alarms.
				LOG.e("DDDD selnevik_sd_record_tips===");
				mPullToRefresh.onRefreshComplete();
				isPulltoRefresh = false;
				isGetMoreRecord = false;
				mListview.setClickable(true);
				ToastUtil.showToast(R.string.db20_no_alarm_more);	
				break;
			default:
				break;
			}
		}
	};
	
}
