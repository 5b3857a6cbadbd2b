/*
 * Shows alarm records for the time range passed in the fragment arguments, newest first, grouped
 * under date headers. A pull-down refresh or a pull-up load sends a query with a new
 * five-character id. The results arrive as k1RecordsEvent pages on the event bus, which the
 * fragment joins in onCreate and leaves in onDestroy. onEvent parses each page into a local list,
 * then on the UI thread merges it into mAllRecordsInfos, re-sorts it and has mAdapter redraw. The
 * adapter and the scroll listener build date headers from that same sorted list, using buffer,
 * stringList and mShowTitle, which onEvent resets on each update.
 */
package com.selnevik.H4fragment;

import android.os.Bundle;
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

import com.meltazo.h4plus.R;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.database.K1RecordsInfo;
import com.selnevik.event.EventMessage;
import com.selnevik.event.k1RecordsEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.StatusBarUtils;
import com.selnevik.utils.ToastUtil;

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
	private RelativeLayout title_rl;
	private TextView title_tv;

	private RelativeLayout mTitlt_rl;
	private PullToRefreshListView recordsListView;
	public ListView mListview;
	private ProgressBar record_pbar;
	private FragmentManager ftm;
	private mAdapter adapter;
	private String currentGid;
	private String tm_fm;
	/**
	 * Query range read from the StartTime and EndTime arguments; without arguments both keep their
	 * previous values, 0 on a new instance.
	 */
	int startTime, endTime;
	private String dataFormat = "yyyy/MM/dd";

	// 日期
	private StringBuffer buffer = new StringBuffer();

	/**
	 * Dates that getView has met since the last data update; together with buffer and mShowTitle
	 * it decides which rows carry a date header.
	 */
	private List<String> stringList = new ArrayList<String>();

	/**
	 * Positions, stored as strings, of the rows chosen to show the header for their date, so those
	 * rows keep the header when they are rendered again.
	 */
	private List<String> mShowTitle = new ArrayList<String>();

	// 无记录
	private TextView noRecords_tv;
	/**
	 * Record count after the previous update; an update that leaves it unchanged during a
	 * load-more shows the no-more-records toast.
	 */
	private int mCountAll = 0;
	/**
	 * True while the latest pull was a load-more (refresh type 2); a pull-down refresh sets it
	 * back to false.
	 */
	private boolean isGetMoreRefresh = false;

	
	/**
	 * All records shown, kept sorted by comparator; it is changed only inside the UI-thread step
	 * of onEvent, where the adapter also reads it.
	 */
	private ArrayList<K1RecordsInfo> mAllRecordsInfos = new ArrayList<K1RecordsInfo>();

	/**
	 * 报警时间的算法
	 */
	Comparator<K1RecordsInfo> comparator = new Comparator<K1RecordsInfo>() {
		// Compares the getTimeInt values in reverse, so the larger one comes first: for values 200
		// and 100, the record with 200 is listed above.
		public int compare(K1RecordsInfo s1, K1RecordsInfo s2) {
			return s2.getTimeInt().compareTo(s1.getTimeInt());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.aw1_records_fragment, null);
		initActionTitle();
		initView();
		if (getArguments() != null) {
			startTime = getArguments().getInt("StartTime");
			endTime = getArguments().getInt("EndTime");
		}
		// The counters are reset so that a recreated view does not carry a load-more state or an
		// old count into its first reply.
		mCountAll = 0;
		isGetMoreRefresh = false;
		return view;
	}

	/**
	 * 头部
	 */
	private void initActionTitle() {
		// Sets up views found in the host activity's shared action bar, not in this fragment's
		// layout, so these ids must exist in the activity layout.
		mTitlt_rl = ((RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt));
		mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
		StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.h4_main_live_bg);
		RelativeLayout titleconent_1 = ((RelativeLayout) getActivity().findViewById(R.id.action_center2));
		titleconent_1.setVisibility(View.VISIBLE);
		LinearLayout titleConent_2 = ((LinearLayout) getActivity().findViewById(R.id.title_conent1));
		titleConent_2.setVisibility(View.GONE);
		actionBack = ((ImageButton) getActivity().findViewById(R.id.action_menuAndback));
		actionBack.setImageResource(R.drawable.smanso_ic_back);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionBack.setOnClickListener(this);
		actionName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		// The title comes from the TimeDate argument; without arguments the title view keeps
		// whatever text it already had.
		if (getArguments() != null) {
			actionName.setText(getArguments().getString("TimeDate"));
		}
		actionName.setVisibility(View.VISIBLE);
		actionName.setTextColor(getResources().getColor(R.color.k1_actionbar_text));
		ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		actionRightEdit.setVisibility(View.VISIBLE);
		actionRightEdit.setImageResource(R.drawable.pt180_replay_time);
		actionRightEdit.setVisibility(View.GONE);
	}

	private void initView() {
		title_rl = ((RelativeLayout) view.findViewById(R.id.indexes_rl));
		title_tv = ((TextView) view.findViewById(R.id.indexes_tv));
		recordsListView = (PullToRefreshListView) view.findViewById(R.id.PullToRefresh_lv);
		record_pbar = ((ProgressBar) view.findViewById(R.id.k1_record_pbar));
		// The adapter is set on the inner ListView from getRefreshableView, not on the
		// pull-to-refresh wrapper.
		mListview = recordsListView.getRefreshableView();
		ftm = getActivity().getSupportFragmentManager();
		adapter = new mAdapter();
		mListview.setAdapter(adapter);
		noRecords_tv = (TextView) view.findViewById(R.id.no_record);
		currentGid = getCache().getH4Gid();
		tm_fm = mMemoryCache.get(currentGid + "tm_fm");
		recordsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Type 1 reloads the time range: a new query id is stored in
				// MainApplication.recordsQueryId, and mCountAll is reset so the reply is not
				// treated as an empty load-more.
				if (recordsListView.getRefreshType() == 1) {
					MainApplication.recordsQueryId = SelnevikBaseFragment.getFixLenth(5);
					sendGetAlarmReocrds(startTime, endTime, MainApplication.recordsQueryId);
					isGetMoreRefresh = false;
					mCountAll = 0;
				} else if (recordsListView.getRefreshType() == 2) {
					isGetMoreRefresh = true;
					MainApplication.recordsQueryId = SelnevikBaseFragment.getFixLenth(5);
					sendGetAllAlarmReocrds(-1, MainApplication.recordsQueryId);
				}
			}
		});
		recordsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView listView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Drives the floating date bar: it is hidden while the first item is at the top,
				// otherwise it shows the date of record firstVisibleItem - 1, so at
				// firstVisibleItem 3 it shows record 2's date.
				if (null != mAllRecordsInfos && mAllRecordsInfos.size() > 0) {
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

	@Override
	public boolean onBack() {
		// Pops the back stack before handing the back press to the base class.
		ftm.popBackStack();
		return super.onBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:
			ftm.popBackStack();
			break;

		default:
			break;
		}
	}

	/**
	 * 接收事件
	 * 
	 * @param event
	 * @throws JSONException
	 */
	public void onEvent(final k1RecordsEvent event) throws JSONException {
		final int endFlag = event.getEndFlag();
		int CurrentPage = event.getCurrentPage();
		JSONArray jsonArrayResult = event.getJsonArrayResult();
		LOG.e("-----mRecordsInfos------" + jsonArrayResult);
		// 刷新
		final boolean isFirstPage = (endFlag == 1 && CurrentPage == 1) || (endFlag == 0 && CurrentPage == 1);
		// Page 1, with end flag 0 or 1, counts as a first page and replaces the whole list in the
		// UI step; later pages are appended.
		final ArrayList<K1RecordsInfo> pageRecords = new ArrayList<K1RecordsInfo>();
		int count = jsonArrayResult.length();
		// Each element is read as a string and parsed again into a JSONObject; only the keys
		// RecordId, timeStamp, alarmType, itemName and itemEvent are copied, and other keys are
		// ignored.
		for (int i = 0; i < count; i++) {
			String alarmMsg = jsonArrayResult.getString(i);
			JSONObject jsonAlarm = new JSONObject(alarmMsg);
			Iterator<?> it1 = jsonAlarm.keys();
			String resultKey = "";
			String resultValue = "";
			K1RecordsInfo k1RecordsInfos = new K1RecordsInfo(getResources().getStringArray(R.array.itemevent_list));
			while (it1.hasNext()) {
				resultKey = it1.next().toString();
				resultValue = jsonAlarm.getString(resultKey);
				resultKey = resultKey == null ? "" : resultKey;
				resultValue = resultValue == null ? "" : resultValue;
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
			// Records whose getTimeInt has five characters or fewer are dropped; kept records get
			// setAlarmNameView before they join the page.
			if (k1RecordsInfos.getTimeInt().length() > 5) {
				k1RecordsInfos.setAlarmNameView();
				pageRecords.add(k1RecordsInfos);
			}
		}
		// If the fragment is detached, the parsed page is discarded and no UI state changes.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFirstPage) {
					mAllRecordsInfos.clear();
				}
				mAllRecordsInfos.addAll(pageRecords);
				// Header state is cleared so that getView rebuilds the date headers for the new
				// sorted order.
				buffer.setLength(0);
				stringList.clear();
				mShowTitle.clear();
				Collections.sort(mAllRecordsInfos, comparator);
				adapter.notifyDataSetChanged();
				// The refresh state and empty view are only updated on the page that carries end flag 1.
				if (endFlag == 1) {
					recordsListView.onRefreshComplete();
					if (mAllRecordsInfos.size() > 0) {
						recordsListView.setVisibility(View.VISIBLE);
						noRecords_tv.setVisibility(View.GONE);
					} else {
						recordsListView.setVisibility(View.GONE);
						noRecords_tv.setVisibility(View.VISIBLE);
					}
					record_pbar.setVisibility(View.GONE);
				}
				// Example: with 20 records shown, a load-more that adds none leaves the size at 20
				// and shows the toast; a page that adds 5 sets mCountAll to 25.
				if (mCountAll == mAllRecordsInfos.size()) {
					if (isGetMoreRefresh) {
						ToastUtil.showToast(R.string.db20_no_alarm_more);
					}
				} else {
					mCountAll = mAllRecordsInfos.size();
				}
			}
		});
	}

	public void onEvent(EventMessage event) {

	}

	/**
	 * 适配器
	 */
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
			// Reuses the holder stored as the view's tag, so findViewById runs only when a row
			// view is first inflated.
			Holder holder = null;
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
			K1RecordsInfo rInfo = mAllRecordsInfos.get(position);
			String sort = rInfo.getTimeYMD();
			String time = rInfo.getTimeHMS();
			// itemEvent goes through Integer.valueOf, so it must hold a decimal integer string.
			String name = SystemUtility.getAlarmTypeString(getActivity(), Integer.valueOf(rInfo.getItemEvent()), rInfo.getItemName());
			String type = rInfo.getAlarmType();
			// The first time a date is rendered since the last reset, it goes into stringList, and
			// this position is marked as its header row.
			if (buffer.indexOf(sort) == -1) {
				stringList.add(sort);
				mShowTitle.add(String.valueOf(position));
			}
			// Rows whose alarmType passes SystemUtility.isAlarm get the alarm text color, and all
			// other rows get the normal setting color.
			if (SystemUtility.isAlarm(type)) {
				holder.records_name.setTextColor(getResources().getColor(R.color.h4_record_alarm));
			} else {
				holder.records_name.setTextColor(getResources().getColor(R.color.aw1s_setting_text));
			}
			holder.indexes_tv.setText(sort);
			holder.records_name.setText(name);
			holder.records_time.setText(time);
			// Example: if positions 0 to 2 share a date and render in order, position 0 adds the
			// date to buffer and shows the header. Positions 1 and 2 find the date in buffer but
			// not in mShowTitle, so their header and divider are hidden. Rendering position 0
			// again finds it in mShowTitle and shows the header.
			if (stringList.contains(sort) && buffer.indexOf(sort) == -1) {
				buffer.append(sort);
				holder.indexes_rl.setVisibility(View.VISIBLE);
				holder.dviter_item.setVisibility(View.VISIBLE);
			} else if (stringList.contains(sort) && buffer.indexOf(sort) != -1) {
				if (mShowTitle.contains(String.valueOf(position))) {
					holder.indexes_rl.setVisibility(View.VISIBLE);
					holder.dviter_item.setVisibility(View.VISIBLE);
				} else {
					holder.indexes_rl.setVisibility(View.GONE);
					holder.dviter_item.setVisibility(View.GONE);
				}
			} else {
				holder.indexes_rl.setVisibility(View.GONE);
				holder.dviter_item.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * holder
	 */
	public class Holder {
		private RelativeLayout records_rl;
		private RelativeLayout indexes_rl;
		private TextView indexes_tv;
		private TextView records_name;
		private TextView records_time;
		private View dviter_item;
		public TextView records_timezone;// 时区
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so records events stop reaching this fragment
		// once it is destroyed.
		EventBusFactory.getInstance().unregister(this);
	}

}
