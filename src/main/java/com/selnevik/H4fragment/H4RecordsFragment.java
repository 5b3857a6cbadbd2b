/*
 * Shows record history as a pull-to-refresh list with "all" and "alarm" tabs placed in the host
 * activity's action bar, plus a calendar button that opens a date-range screen. Each resume or
 * pull sends a records request and arms a 30 second timeout on the handler. k1RecordsEvent pages
 * arriving through the event bus are parsed from JSON, merged into the all and alarm lists on the
 * UI thread, sorted with the larger time first and handed to the adapter through mRecordsInfos.
 * The page with endFlag 1 cancels the timeout and ends the refresh animation; otherwise the
 * timeout shows a dialog. The adapter shares buffer, stringList and mShowTitle to decide which
 * rows carry a date header, and resetHeaders is called before each notifyDataSetChanged so headers
 * are worked out again.
 */
package com.selnevik.H4fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.H4bean.H4Calender;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.database.K1RecordsInfo;
import com.selnevik.event.EventMessage;
import com.selnevik.event.k1RecordsEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.ip116.view.ICalenderCallback;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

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
	private PullToRefreshListView recordsListView;// 刷新控件
	private RelativeLayout mTitlt_rl;// 头布局
	private ProgressBar mRecordPbar;// 进度
	private TextView noRecord_tv;// 列表提示
	private ListView mRecordlist_lv;// 内容部分
	private mAdapter mRecordsadapter;// 适配器
	private RelativeLayout title_rl;// 通知 group 布局
	private TextView title_tv;// 通知日期控件
	private TextView actionAlarm;// 右侧按钮
	private TextView actionAll;// 左侧按钮
	private TextView menuLeftName;
	private ImageButton actionBack;// 返回按钮
	private ImageButton actionRightEdit;// 右侧编辑按钮
	private H4Calender menuH4Calender;// 日历
	private View view;// 主界面
	private FragmentManager ftm;// 管理类
	private String tm_fm;
	private TextView noRecords_tv;
	private String currentGid;
	/**
	 * Every parsed record whose time string is long enough; cleared on page 1 of each load and
	 * appended to by later pages.
	 */
	private ArrayList<K1RecordsInfo> mAllRecordsInfos = new ArrayList<K1RecordsInfo>();// 历史通知数据
	/**
	 * Subset of the parsed records whose alarm type SystemUtility.isAlarm accepts.
	 */
	private ArrayList<K1RecordsInfo> mAlertsRecordsInfos = new ArrayList<K1RecordsInfo>();// 警告数据
	/**
	 * Not a copy: it points at mAllRecordsInfos or mAlertsRecordsInfos depending on the tab, and
	 * the adapter and scroll listener read through it.
	 */
	private ArrayList<K1RecordsInfo> mRecordsInfos = new ArrayList<K1RecordsInfo>();// 通知数据
	/**
	 * -1 in any of the six range fields means unset; the calendar click fills it with today.
	 */
	private int mBeginDay = -1;// 开始天
	private int mBeginYear = -1;// 开始年
	private int mEndDay = -1;// 结束天
	private int mBeginMonth = -1;// 开始月
	private int mEndMonth = -1;// 结束月
	private int mEndYear = -1;// 结束年
	private String mAlarmType = "all";// 通知类型
	private SimpleDateFormat dateFormat;// 日期格式
	private int mPageCount = 1; // 初始页数
	private String dataFormat = "yyyy/MM/dd";// 日期格式
	private String mInPage = "all";// 默认通知类型为全部
	/**
	 * Concatenation of every date that has already been given a header; it is searched with
	 * indexOf, so it matches substrings.
	 */
	private StringBuffer buffer = new StringBuffer();
	private Dialog build;
	/**
	 * Dates met so far by getView.
	 */
	private List<String> stringList = new ArrayList<String>();
	/**
	 * Positions, as strings, of the row where each date was first met; those rows keep their
	 * header when redrawn.
	 */
	private List<String> mShowTitle = new ArrayList<String>();
	/**
	 * List size after the previous page, compared after each page to tell whether a load-more
	 * added anything.
	 */
	private int mCountAll = 0;
	private static final int CONAPTIMEOUT = 1;
	/**
	 * True only after a pull of refresh type 2; it enables the no-more-records toast.
	 */
	private boolean isGetMoreRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy; the onEvent methods receive posts only while
		// registered.
		EventBusFactory.getInstance().register(this);
	}

	/**
	 * Only CONAPTIMEOUT is handled. It is posted 30 s after a request and removed when the last
	 * page arrives, when the tab refresh animation ends or in onStop, so the dialog shows only if
	 * none of those happens first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CONAPTIMEOUT:
				showDialog();
				break;
			}
		};
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout root's own layout params are not applied.
		view = inflater.inflate(R.layout.aw1_records_fragment, null);
		initView();
		// initActionTitle reads views from the activity's layout, not from view, and rewires the
		// shared action bar for this screen.
		initActionTitle();
		ftm = getActivity().getSupportFragmentManager();
		return view;
	}

	@Override
	public void onStop() {
		// Drops a pending timeout so the dialog cannot appear after the fragment stops.
		handler.removeMessages(CONAPTIMEOUT);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A fresh load: the first page compares against zero, and no toast is shown because this
		// is not a load-more.
		isGetMoreRefresh = false;
		mCountAll = 0;

		// 请求历史通知
		sendGetAllAlarmReocrds(-1, MainApplication.recordsQueryId);
		handler.sendEmptyMessageDelayed(CONAPTIMEOUT, 30000);
		// Restores the tab chosen before the pause; any value other than "alarm" falls back to
		// "all".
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
	 * titlte设置
	 */
	private void initActionTitle() {
		mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
		RelativeLayout center1 = (RelativeLayout) getActivity().findViewById(R.id.action_center2);
		center1.setVisibility(View.GONE);
		LinearLayout titleConent_2 = (LinearLayout) getActivity().findViewById(R.id.title_conent1);
		titleConent_2.setVisibility(View.VISIBLE);
		actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		actionBack.setImageResource(R.drawable.smanso_ic_back);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionRightEdit.setImageResource(R.drawable.aw1_records_calender);
		actionRightEdit.setColorFilter(getResources().getColor(R.color.white));
		actionRightEdit.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		actionAll = (TextView) getActivity().findViewById(R.id.action_menu_conent_Left);
		actionAlarm = (TextView) getActivity().findViewById(R.id.action_menu_conent_right);
		// Alpha 1.0 marks the selected tab and 0.4 the other; "all" is selected at first.
		actionAlarm.setAlpha(0.4f);
		actionAll.setAlpha(1.0f);
		actionAll.setOnClickListener(this);
		actionAlarm.setOnClickListener(this);
		actionRightEdit.setOnClickListener(this);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		title_rl = (RelativeLayout) view.findViewById(R.id.indexes_rl);
		title_tv = (TextView) view.findViewById(R.id.indexes_tv);
		recordsListView = (PullToRefreshListView) view.findViewById(R.id.PullToRefresh_lv);
		// The inner ListView holds the adapter; the wrapper handles the pull gestures.
		mRecordlist_lv = recordsListView.getRefreshableView();
		mRecordPbar = (ProgressBar) view.findViewById(R.id.k1_record_pbar);
		noRecords_tv = (TextView) view.findViewById(R.id.no_record);
		mRecordsadapter = new mAdapter();
		mRecordlist_lv.setAdapter(mRecordsadapter);
		// The progress bar shows and the list stays hidden until the last page of a load arrives
		// in onEvent.
		mRecordPbar.setVisibility(View.VISIBLE);
		mRecordlist_lv.setVisibility(View.GONE);
		recordsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {// 通知刷新 刷新时数据清零
				// Type 1 restarts with a new query id and resets the counters; type 2 is a
				// load-more that keeps mCountAll, so an unchanged size triggers the toast.
				if (recordsListView.getRefreshType() == 1) {
					MainApplication.recordsQueryId = getFixLenth(5);
					sendGetAllAlarmReocrds(20, MainApplication.recordsQueryId);
					isGetMoreRefresh = false;
					mCountAll = 0;
				} else if (recordsListView.getRefreshType() == 2) {
					isGetMoreRefresh = true;
					MainApplication.recordsQueryId = getFixLenth(5);
					sendGetAllAlarmReocrds(-1, MainApplication.recordsQueryId);
				}

			}
		});
		mRecordlist_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Floats the date of the topmost record over the list using index firstVisibleItem
				// - 1: at item 0 the header is hidden, at item 3 it shows the date of record 2.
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
	 * 超时提示dialog
	 */
	private void showDialog() {
		// Dismisses an earlier timeout dialog so repeated timeouts don't stack dialogs.
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.aw1s_dialog_shared_setting);
		build.setCanceledOnTouchOutside(false);
		TextView contentText = (TextView) build.findViewById(R.id.text_content);
		contentText.setText(getString(R.string.chaoshi));
		Button buildButton = (Button) build.findViewById(R.id.btn);
		buildButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}

	/**
	 * 返回键的回调方法
	 */
	@Override
	public boolean onBack() {
		startDevicesListFragment();
		return super.onBack();
	}

	// 点击相关事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:// 返回按钮
			startDevicesListFragment();
			break;
		case R.id.action_menu_conent_Left:
			// Switching tab swaps the list reference without reloading, clears the header state,
			// then plays the refresh animation for 500 ms through runnable, which also cancels any
			// pending timeout.
			mInPage = "all";
			actionAlarm.setAlpha(0.4f);
			actionAll.setAlpha(1.0f);

			mAlarmType = "all";
			mRecordsInfos = mAllRecordsInfos;
			resetHeaders();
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
			handler.postDelayed(runnable, 500);// 结束刷新动画
			break;
		case R.id.action_menu_conent_right:// 报警
			mInPage = "alarm";
			actionAlarm.setAlpha(1.0f);
			actionAll.setAlpha(0.4f);

			mAlarmType = "alarm";
			mRecordsInfos = mAlertsRecordsInfos;
			resetHeaders();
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
			handler.postDelayed(runnable, 500);// 结束刷新动画
			break;
		case R.id.action_right_right_image:// 日历点击
			// Unset bounds default to today, so the first opening preselects a single-day range.
			if (mBeginDay == -1) {
				mBeginDay = DateUtils.getDay();
			}
			if (mBeginMonth == -1) {
				mBeginMonth = DateUtils.getMonth();
			}
			if (mBeginYear == -1) {
				mBeginYear = DateUtils.getYear();
			}
			if (mEndDay == -1) {
				mEndDay = DateUtils.getDay();
			}
			if (mEndMonth == -1) {
				mEndMonth = DateUtils.getMonth();
			}
			if (mEndYear == -1) {
				mEndYear = DateUtils.getYear();
			}
			menuH4Calender = new H4Calender(getActivity(), this, mBeginDay, mBeginMonth, mBeginYear, mEndDay, mEndMonth,
					mEndYear);
			menuH4Calender.setCanChooseLatterDay(false);
			menuH4Calender.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		}
	}

	private int mStartTime;
	private int mEndTime;

	/**
	 * 日历监听
	 */
	@Override
	public void onBirthCallBack(int beginDay, int endDay, int beginmonth, int endmonth, int beginYear, int endYear) {
		mBeginDay = beginDay;
		mBeginMonth = beginmonth;
		mBeginYear = beginYear;
		mEndDay = endDay;
		mEndMonth = endmonth;
		mEndYear = endYear;
		// An end day of -1 means a single day was picked, so the range collapses onto the begin
		// day.
		if (mEndDay == -1) {
			mEndDay = mBeginDay;
		}

		String starTime = mBeginYear + "/" + mBeginMonth + "/" + mBeginDay;
		String endTime = mEndYear + "/" + mEndMonth + "/" + mEndDay;
		// getDeviceTime picks the display order: 2 gives day/month/year, 1 gives month/day/year,
		// anything else year/month/day. For example, day 5 and month 3 with index 1 give "3/5/"
		// followed by the year.
		int index = MainApplication.mApp.getCache().getDeviceTime();
		if (index == 2) {
			starTime = mBeginDay + "/" + mBeginMonth + "/" + mBeginYear;
			endTime = mEndDay + "/" + mEndMonth + "/" + mEndYear;
		} else if (index == 1) {
			starTime = mBeginMonth + "/" + mBeginDay + "/" + mBeginYear;
			endTime = mEndMonth + "/" + mEndDay + "/" + mEndYear;
		}
		LOG.i("time begin=" + mBeginYear + "/" + mBeginMonth + "/" + mBeginDay);
		LOG.i("time end=" + mEndYear + "/" + mEndMonth + "/" + mEndDay);

		// Month and day are zero padded to fit yyyyMMddHHmm, so month 3 and day 5 become "0305".
		// The start is 00:00 of the begin day and the end 23:59 of the end day.
		mStartTime = Integer.parseInt(DateUtils.dateToStamp(
				mBeginYear + String.format("%02d", mBeginMonth) + String.format("%02d", mBeginDay) + "0000",
				"yyyyMMddHHmm"));

		mEndTime = Integer.parseInt(DateUtils.dateToStamp(
				mEndYear + String.format("%02d", mEndMonth) + String.format("%02d", mEndDay) + "2359", "yyyyMMddHHmm"));

		H4ScreenRecordsFragment records_ftm = new H4ScreenRecordsFragment();
		Bundle bundle = new Bundle();
		// Equal start and end text shows one date, otherwise "start-end".
		if (starTime.equals(endTime)) {
			bundle.putString("TimeDate", starTime);
		} else {
			bundle.putString("TimeDate", starTime + "-" + endTime);
		}
		bundle.putInt("StartTime", mStartTime);
		bundle.putInt("EndTime", mEndTime);
		records_ftm.setArguments(bundle);

		// The range screen replaces this one in content_frame and goes on the back stack, so back
		// returns here.
		FragmentTransaction ft = ftm.beginTransaction();
		ft.replace(R.id.content_frame, records_ftm);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();

		MainApplication.recordsQueryId3 = getFixLenth(5);
		sendGetAlarmReocrds(mStartTime, mEndTime, MainApplication.recordsQueryId);
		menuH4Calender = null;
	}

	public void onEvent(k1RecordsEvent event) throws JSONException {
		// 解析记录数据，最后一页时停止刷新动画
		final int endFlag = event.getEndFlag();
		final int CurrentPage = event.getCurrentPage();
		JSONArray jsonArrayResult = event.getJsonArrayResult();
		final ArrayList<K1RecordsInfo> pageAllInfos = new ArrayList<K1RecordsInfo>();
		final ArrayList<K1RecordsInfo> pageAlertsInfos = new ArrayList<K1RecordsInfo>();
		int count = jsonArrayResult.length();
		for (int i = 0; i < count; i++) {
			String alarmMsg = jsonArrayResult.getString(i);
			JSONObject jsonAlarm = new JSONObject(alarmMsg);
			// Keys of each JSON object are matched by name; unknown keys are ignored and missing
			// ones leave the record's defaults.
			Iterator<?> it1 = jsonAlarm.keys();
			String resultKey;
			String resultValue;
			K1RecordsInfo k1RecordsInfos = new K1RecordsInfo(getResources().getStringArray(R.array.itemevent_list));
			while (it1.hasNext()) {
				resultKey = it1.next().toString();
				resultValue = jsonAlarm.getString(resultKey);
				if (resultKey == null)
					resultKey = "";
				if (resultValue == null)
					resultValue = "";
				if (resultKey.equals("RecordId")) {
					k1RecordsInfos.setRecordId(resultValue);
				} else if (resultKey.equals("timeStamp")) {
					k1RecordsInfos.setTime(resultValue);

				} else if (resultKey.equals("alarmType")) {
					k1RecordsInfos.setAlarmType(resultValue);
				} else if (resultKey.equals("itemName")) {
					k1RecordsInfos.setItemName(resultValue);
				} else if (resultKey.equals("itemEvent")) {
					k1RecordsInfos.setItemEvent(resultValue);
				}
			}
			// Records whose time string has five characters or fewer are dropped; kept ones get
			// their display name set and go to the all list, and alarms also go to the alert list.
			if (k1RecordsInfos.getTimeInt().length() > 5) {
				k1RecordsInfos.setAlarmNameView();
				if (SystemUtility.isAlarm(k1RecordsInfos.getAlarmType())) {
					pageAlertsInfos.add(k1RecordsInfos);
				}
				pageAllInfos.add(k1RecordsInfos);
			}
		}

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Page 1 with endFlag 0 or 1 clears both lists, so a new load replaces old data
				// while later pages append. Page 1 with endFlag 0 clears and adds; page 2 with
				// endFlag 1 then appends and finishes the load.
				if ((endFlag == 1 && CurrentPage == 1) || (endFlag == 0 && CurrentPage == 1)) {
					mAllRecordsInfos.clear();
					mAlertsRecordsInfos.clear();
				}
				mAllRecordsInfos.addAll(pageAllInfos);
				mAlertsRecordsInfos.addAll(pageAlertsInfos);

				// Sorting after each append keeps the larger-time-first order across pages.
				Collections.sort(mAllRecordsInfos, comparator);
				Collections.sort(mAlertsRecordsInfos, comparator);

				// Reselects the shown list after the merge, following the current tab.
				if (mInPage.equals("alarm")) {
					mRecordsInfos = mAlertsRecordsInfos;
				} else {
					mRecordsInfos = mAllRecordsInfos;
				}
				resetHeaders();
				mRecordsadapter.notifyDataSetChanged();
				// Only the page with endFlag 1 cancels the 30 s timeout, ends the
				// refresh animation and shows the list or the empty-state text.
				if (endFlag == 1) {
					handler.removeMessages(CONAPTIMEOUT);
					recordsListView.onRefreshComplete();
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
				// If this page left the shown size unchanged after a pull for more, a toast says
				// there are no more records; otherwise the new size becomes the baseline.
				if (mCountAll == mRecordsInfos.size()) {
					if (isGetMoreRefresh) {
						ToastUtil.showToast(R.string.db20_no_alarm_more);
					}
				} else {
					mCountAll = mRecordsInfos.size();
				}
			}
		});
	}

	/**
	 * Clears the date-header bookkeeping so getView assigns headers again from scratch.
	 */
	private void resetHeaders() {
		buffer.setLength(0);
		stringList.clear();
		mShowTitle.clear();
	}

	/**
	 * 刷新动画
	 */
	private Runnable runnable = new Runnable() {
		// Ends the animation started by a tab click and cancels any pending timeout.
		public void run() {
			recordsListView.onRefreshComplete();
			handler.removeMessages(CONAPTIMEOUT);
		}
	};

	/**
	 * 按时间倒序排序
	 */
	Comparator<K1RecordsInfo> comparator = new Comparator<K1RecordsInfo>() {
		// Compares the getTimeInt strings in reverse, so larger times come first only while the
		// strings have equal length; "1000200" sorts before "1000100".
		public int compare(K1RecordsInfo s1, K1RecordsInfo s2) {
			return (s2.getTimeInt()).compareTo(s1.getTimeInt());
		}
	};

	/**
	 * 历史通知适配器
	 */
	public class mAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mRecordsInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecordsInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// The row layout is inflated once and its views are cached in the tag for reuse.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.aw1_record_list_itme, null);
				holder.records_rl = (RelativeLayout) convertView.findViewById(R.id.records_rl);
				holder.indexes_rl = (RelativeLayout) convertView.findViewById(R.id.indexes_rl);
				holder.indexes_tv = (TextView) convertView.findViewById(R.id.indexes_tv);
				holder.records_name = (TextView) convertView.findViewById(R.id.alarm_name);
				holder.records_time = (TextView) convertView.findViewById(R.id.alarm_time);
				holder.records_timezone = (TextView) convertView.findViewById(R.id.aw1_alarm_timezone);
				holder.dviter_item = convertView.findViewById(R.id.dviter_item);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			K1RecordsInfo rInfo = mRecordsInfos.get(position);
			String sort = rInfo.getTimeYMD();
			String time = rInfo.getTimeHMS();
			// The item event string is parsed as an integer to pick the row's text.
			String name = SystemUtility.getAlarmTypeString(getActivity(), Integer.valueOf(rInfo.getItemEvent()),
					rInfo.getItemName());
			String type = rInfo.getAlarmType();
			// The first time a date is met, it is recorded along with this position as the row
			// that carries its header.
			if (buffer.indexOf(sort) == -1) {
				stringList.add(sort);
				mShowTitle.add(String.valueOf(position));
			}
			if (SystemUtility.isAlarm(type)) {
				holder.records_name.setTextColor(getResources().getColor(R.color.h4_record_alarm));
			} else {
				holder.records_name
						.setTextColor(H4RecordsFragment.this.getResources().getColor(R.color.aw1s_setting_text));
			}
			holder.indexes_tv.setText(sort);
			holder.records_name.setText(name);
			holder.records_time.setText(time);
			// A date met for the first time shows its header and is appended to buffer. A later
			// call for the same date shows the header only at the recorded first position, for
			// example when scrolling back up to that row; every other row hides it. This depends
			// on getView reaching rows in order after resetHeaders.
			if (stringList.contains(sort) && buffer.indexOf(sort) == -1) {
				buffer.append(sort);
				holder.indexes_rl.setVisibility(View.VISIBLE);
				holder.dviter_item.setVisibility(View.VISIBLE);
			} else if (stringList.contains(sort) && buffer.indexOf(sort) != -1
					&& mShowTitle.contains(String.valueOf(position))) {
				holder.indexes_rl.setVisibility(View.VISIBLE);
				holder.dviter_item.setVisibility(View.VISIBLE);
			} else {
				holder.indexes_rl.setVisibility(View.GONE);
				holder.dviter_item.setVisibility(View.GONE);
			}
			return convertView;

		}
	}

	/**
	 * Holder
	 */
	public class Holder {
		private RelativeLayout records_rl;
		private RelativeLayout indexes_rl;
		private TextView indexes_tv;
		private TextView records_name;// 如：您的门被打开
		private TextView records_time;// 时间
		public TextView records_timezone;
		private View dviter_item;
	}

	/**
	 * Fragment 摧毁的方法
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes a timeout dialog that is still open before unregistering from the event bus.
		if (build != null) {
			build.dismiss();
		}
		EventBusFactory.getInstance().unregister(this);
	}

	public void onEvent(EventMessage event) {
	}
}
