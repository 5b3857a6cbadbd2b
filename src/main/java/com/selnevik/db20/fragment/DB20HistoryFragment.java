/*
 * Shows a device's cloud alarm history as a paged list and lets the user filter it by date range,
 * share the video links of chosen records, delete them, or open one in a playback fragment.
 * sendGetHistroy posts a JSON query built from the cursor, page and range fields; dealResponse
 * parses the reply with Gson, sorts the page and adds it to history_data; refreshEnd then binds
 * the one HistoryAdapter to both the pull-to-refresh list and the edit list and updates the header
 * views. history_data is shared by both lists and is handed to the playback fragment, while
 * del_list is rebuilt from the row flags before each share or delete. initView must run before the
 * first fetch, because the fetch callbacks touch the views it looks up. refreshView nulls the
 * adapter so that the next refreshEnd builds a fresh one.
 */
package com.selnevik.db20.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.database.AlarmManager;
import com.selnevik.db20.adapter.HistoryAdapter;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean.RowsBean;
import com.selnevik.db20.inter.OnHistoryDeleteListener;
import com.selnevik.db20.view.DB20Calender;
import com.selnevik.db20.view.ICalenderCallback;
import com.selnevik.event.EventMessage;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DB20HistoryFragment extends DB20BaseFragment implements
		ICalenderCallback, OnHistoryDeleteListener {

	private final static Log LOG = Log.getLog();

	private View view;
	private String email;
	private String pwd;
	private FragmentManager ftm;
	private ImageButton actionBack;
	private ImageButton actionTime;
	private TextView nametitle;
	private ImageButton actionEdit;
	private TextView actionTv;

	private ArrayList<Integer> alarmList;
	private HistoryAdapter mHistoryAdapter;
	private TextView no_record;
	private AlarmManager mDreamcatcherManager;
	private int AlarmCount;
	private Toast toast;
	private Dialog build;

	private static final int DEL = 0;
	protected static final int NO_RECORD = 2;
	private RelativeLayout warnin_rl;
	private RelativeLayout time_rl;
	private TextView time_tv;
	private ImageView time_iv;
	private ListView mListView;
	private ListView edit_lv;
	private ImageButton del_ib;
	private ImageButton share_ib;
	private RelativeLayout title_rl;
	private TextView title_tv;
	private ProgressBar progressBar;
	private PullToRefreshListView refreshListView;
	private RelativeLayout shareanddel;
	private ImageButton warn_close;

	/**
	 * Zero means the next successful response replaces history_data instead of being appended to
	 * it; load-more raises it by one.
	 */
	private int cur_page_index;
	/**
	 * Sent as the request's "cursor": 0 asks for the first page, and for load-more it holds the id
	 * of the last listed record, not a time.
	 */
	private long cur_time;
	private int cur_AlarmCount;
	private Handler mHandler = new Handler();
	private int yearMonthIndex = 0;

	byte event = 0;
	byte status = 0;
	/**
	 * Guards onRefresh against overlapping requests; cleared by refreshEnd, the NO_RECORD message,
	 * onResume and the 200-record cap branch.
	 */
	private boolean isPulltoRefresh = false;
	/**
	 * Memory-cache value parsed as an int index: -1 keeps year-first order, 0 to 2 pick one of the
	 * three orders in getTitleTime, and it is also passed to the adapter's setIndex.
	 */
	private String date;
	private int cur_position = 0;
	private boolean is_warning = false;

	/**
	 * Range bounds handed to DB20Calender as its starting selection; -1 means no value.
	 */
	private int mBeginDay = -1;
	private int mBeginYear = -1;
	private int mEndDay = -1;
	private int mBeginMonth = -1;
	private int mEndMonth = -1;
	private int mEndYear = -1;
	/**
	 * Unix seconds sent as the range begin and end only while isCheckTime is true.
	 */
	private long startTime = 0;
	private long endTime = 0;

	private DB20Calender menuWindow;
	// 编辑历史界面相关变量
	private String SET_HAVEREAD = "set_rd";
	/**
	 * onSuccess of sendSetHistory compares its type argument with this value to decide whether to
	 * post DEL.
	 */
	private String SET_DELETE = "set_rm";
	private boolean isSelect = false;
	/**
	 * Number of flagged rows, kept up by select-all and by taps in the edit list.
	 */
	private int checkNum = 0;
	private boolean isEdit = false;

	/**
	 * When true, sendGetHistroy adds a timeStamp range to the query.
	 */
	private Boolean isCheckTime = false;
	private boolean isGetMoreRecord = false;// 是否是获取更多的历史记录
	
	private boolean startThread =false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_history, null);
		ftm = getActivity().getSupportFragmentManager();
		email = mApp.getCache().getUsername();
		pwd = mApp.getCache().getPassword();
		// Returns at once while history_data is empty, which holds before the first fetch of a
		// fresh list.
		showActionTitle();
		showMainBottom();
		initActionTitle();
		initView();
		hideBottomHistory();
		// Runs before the fetch so the first request goes out with cursor 0 and endTime set to
		// now.
		initTime();
		sendGetHistroy();
		return view;
	}

	/**
	 * Resets the bounds to 0 and the current time in seconds, and the cursor to the first page;
	 * isCheckTime is left alone, so a range is only sent if a caller turns it on.
	 */
	private void initTime() {
		startTime = 0;
		Calendar ca = Calendar.getInstance();
		endTime = ca.getTimeInMillis() / 1000;
		cur_time = 0;
	}

	/**
	 * Builds the range label in the order chosen by date. For example, month 3 and day 5 with date
	 * "1" give "03/05/" followed by the year; a null or empty date keeps the year-first form.
	 */
	private String getTitleTime(int year, int month, int day) {
		String month_str = num2String(month);
		String day_str = num2String(day);
		String result = year + "/" + month_str + "/" + day_str;
		List<String> dateList = new ArrayList<String>();
		dateList.add(year + "/" + month_str + "/" + day_str);
		dateList.add(month_str + "/" + day_str + "/" + year);
		dateList.add(day_str + "/" + month_str + "/" + year);
		if (date != null && !date.isEmpty()) {
			// The cached value must be a number from -1 to 2, because it is used directly as a
			// list index.
			int index = Integer.valueOf(date);
			if (index != -1) {
				result = dateList.get(index);
			}
		}
		return result;
	}

	/**
	 * Pads single digits only: 7 becomes "07" and 12 stays "12".
	 */
	private String num2String(int num) {
		String result = num + "";
		if (num < 10) {
			result = "0" + num;
		}
		return result;
	}

	private void initActionTitle() {
		// The format setting is stored per device under gid + "date_format".
		date = mApp.getMemoryCache().get(gid + "date_format");
		setActionTitle();
		// The toolbar views belong to the host activity and are shared with other fragments, so
		// each call reassigns their icons, text and listeners.
		RelativeLayout layout = (RelativeLayout) getActivity().findViewById(
				R.id.db20_action_title_background);
		actionBack = (ImageButton) getActivity().findViewById(
				R.id.db20_action_menuAndback);
		actionTime = (ImageButton) getActivity().findViewById(
				R.id.db20_action_right_left_image);
		nametitle = (TextView) getActivity().findViewById(
				R.id.db20_action_center_title_name);
		nametitle.setText(R.string.db20_history);
		nametitle.setVisibility(View.VISIBLE);

		actionTime.setImageResource(R.drawable.de20_history_calender);
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		actionBack.setVisibility(View.VISIBLE);
		// Each tap builds a new calendar popup with this fragment as its callback; the picked
		// range comes back through onBirthCallBack.
		actionTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow = new DB20Calender(getActivity(),
						DB20HistoryFragment.this, mBeginDay, mBeginMonth,
						mBeginYear, mEndDay, mEndMonth, mEndYear);

				menuWindow.showAtLocation(
						(View) getActivity().findViewById(R.id.db20mainRelayout),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		actionBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		// 编辑
		actionEdit = (ImageButton) getActivity().findViewById(
				R.id.db20_action_right_right_image);
		actionEdit.setImageResource(R.drawable.de20_history_edit);
		actionTv = (TextView) getActivity().findViewById(
				R.id.db20_action_right_right_text);
		actionEdit.setVisibility(View.VISIBLE);
		actionTv.setVisibility(View.GONE);
		// Scrolls the edit list to the record shown at the top of the main list, then enters edit
		// mode.
		actionEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_lv.setSelection(cur_position);
				showActionTitle();
			}
		});
		actionTv.setTextColor(getResources().getColor(R.color.white));
		actionTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionRightText();
			}
		});
	}

	// 全选或取消全选
	public void ActionRightText() {
		if (history_data == null || history_data.size() == 0) {
			return;
		}
		isSelect = !isSelect;
		if (!isSelect) {
			actionTv.setText(R.string.pt180_archive_album_select);
			for (int i = 0; i < history_data.size(); i++) {
				if (history_data.get(i).getFlag()) {
					history_data.get(i).setFlag(false);
				}
			}
			checkNum = 0;

		} else {
			actionTv.setText(R.string.pt180_archive_album_deselect);
			for (int i = 0; i < history_data.size(); i++) {
				if (!history_data.get(i).getFlag()) {
					history_data.get(i).setFlag(true);
					checkNum++;
				}
			}

		}
		if (mHistoryAdapter != null) {
			mHistoryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void hideActionTitle() {
		if (isEdit) {
			if (mHistoryAdapter != null) {
				mHistoryAdapter.hideCheckbox();
			}
			isEdit = false;
		}
		del_list.clear();
		showMainBottom();
		hideEditListview();
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		actionTime.setVisibility(View.VISIBLE);
		actionEdit.setVisibility(View.VISIBLE);
		actionTv.setVisibility(View.GONE);

		shareanddel.setVisibility(View.GONE);

	}

	private void showEditListView() {
		edit_lv.setVisibility(View.VISIBLE);
		refreshListView.setVisibility(View.GONE);
		if (mHistoryAdapter != null) {
			mHistoryAdapter.showCheckbox();
		}
	}

	private void hideEditListview() {
		edit_lv.setVisibility(View.GONE);
		refreshListView.setVisibility(View.VISIBLE);
		if (mHistoryAdapter != null) {
			mHistoryAdapter.hideCheckbox();
		}
	}

	@Override
	public void showActionTitle() {
		if (history_data == null || history_data.size() == 0) {
			return;
		}
		isEdit = !isEdit;
		for (int i = 0; i < history_data.size(); i++) {
			if (history_data.get(i).getFlag()) {
				history_data.get(i).setFlag(false);
			}
		}
		if (mHistoryAdapter != null) {
			mHistoryAdapter.notifyDataSetChanged();
		}
		showEditListView();
		actionBack.setImageResource(R.drawable.de20_history_close);
		actionTime.setVisibility(View.GONE);
		actionEdit.setVisibility(View.GONE);
		actionTv.setVisibility(View.VISIBLE);
		actionTv.setText(R.string.pt180_archive_album_select);
		isSelect = false;

		if (isEdit) {
			shareanddel.setVisibility(View.VISIBLE);
			hideMainBottom();
		}
	}

	private void initView() {
		time_rl = (RelativeLayout) view
				.findViewById(R.id.db20_history_search_time_rl);
		time_tv = (TextView) view
				.findViewById(R.id.db20_history_search_time_tv);
		time_iv = (ImageView) view
				.findViewById(R.id.db20_history_search_time_iv);
		// Clearing the range drops the filter, resets the bounds and cursor, shows the spinner and
		// refetches from the first page.
		time_iv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				time_rl.setVisibility(View.GONE);
				isCheckTime = false;
				initTime();
				cur_page_index = 0;
				refreshView();
				sendGetHistroy();
			}
		});

		edit_lv = (ListView) view.findViewById(R.id.db20_history_lv);
		shareanddel = (RelativeLayout) view.findViewById(R.id.db20_shareanddel);
		share_ib = (ImageButton) view.findViewById(R.id.db20_share_btn);
		del_ib = (ImageButton) view.findViewById(R.id.db20_del_btn1);
		share_ib.setOnClickListener(this);
		del_ib.setOnClickListener(this);

		no_record = (TextView) view.findViewById(R.id.db20_history_no_record);
		title_rl = (RelativeLayout) view.findViewById(R.id.db20_title_rl);
		title_tv = (TextView) view.findViewById(R.id.db20_title_tv);
		title_rl.setVisibility(View.INVISIBLE);
		progressBar = (ProgressBar) view.findViewById(R.id.db20_progressBar);
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.db20_PullToRefresh_lv);
		refreshListView.setVisibility(View.GONE);
		warnin_rl = (RelativeLayout) view
				.findViewById(R.id.db20_warning_prompt_rl);
		warn_close = (ImageButton) view.findViewById(R.id.db20_cloes_btn);
		warn_close.setColorFilter(getResources().getColor(R.color.black));
		warn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				is_warning = false;
				warnin_rl.setVisibility(View.GONE);
			}
		});
		mListView = refreshListView.getRefreshableView();

		mListView.setClickable(false);

		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position 0 is the pull-to-refresh header
				if (position != 0 && position <= history_data.size()) {
					// Rows are offset by one because of the header, so position 1 maps to
					// history_data index 0.
					RowsBean bean = history_data.get(position - 1);
					String url = bean.getVideoUrl();
					String type = bean.getItemEvent();
					String timeStamp = bean.getTimeStamp();
					int alarm_id = bean.getId();
					String title = bean.getAlarmDay() + " "
							+ bean.getAlarmTime();
					// vode事件没有录像,点击不进行跳转
					if ("16".equals(type) || "20".equals(type)
							|| "21".equals(type)) {
					} else {
						// A record needs both a video and an image URL to open playback; otherwise
						// one toast, built on first use, is shown again.
						if (bean == null || url == null || bean.getImgUrl() == null) {
							if (toast == null) {
								toast = Toast.makeText(getActivity(),
										R.string.db20_no_alarm_video,
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
							}
							toast.show();
						} else {
							FragmentTransaction ft = ftm.beginTransaction();
							// Reuses the tagged fragment while the manager still holds it; the
							// setters run only when it is not added, so an instance already on
							// screen is left as it is.
							DB20CloudHistoryPlayFragment alarmPlayback = (DB20CloudHistoryPlayFragment) ftm
									.findFragmentByTag("cloud_history");
							if (alarmPlayback == null) {
								alarmPlayback = new DB20CloudHistoryPlayFragment();
								alarmPlayback.setTitle(title);
								alarmPlayback.setUrl(url);
								alarmPlayback.setTimeStamp(timeStamp);
								alarmPlayback.setItemEvent(type);
								alarmPlayback.setItemAlarmId(alarm_id);
								alarmPlayback.setHistoryData(history_data,
										position - 1);
							}
							if (!alarmPlayback.isAdded()) {
								alarmPlayback.setTitle(title);
								alarmPlayback.setUrl(url);
								alarmPlayback.setTimeStamp(timeStamp);
								alarmPlayback.setItemEvent(type);
								alarmPlayback.setItemAlarmId(alarm_id);
								alarmPlayback.setHistoryData(history_data,
										position - 1);
								// Registering this fragment as the listener makes a delete done in
								// playback call onSuccess, which reloads the list.
								alarmPlayback
										.setOnHistoryDeleteListener(DB20HistoryFragment.this);
								// Hiding rather than replacing keeps this list and its scroll
								// position; onHiddenChanged rebinds the toolbar when it is shown
								// again.
								ft.hide(DB20HistoryFragment.this);
								ft.add(R.id.db20_frame, alarmPlayback,
										"cloud_history");
								ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
								ft.addToBackStack(null);
								ft.commit();
							}
						}
					}
				}
			}
		});
		// Set a listener to be invoked when the list should be refreshed.
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						if (!isPulltoRefresh) {
							isPulltoRefresh = true;
							mListView.setClickable(false);
							// Type 1 reloads from the first page and type 2 continues after the
							// last loaded record.
							if (refreshListView.getRefreshType() == 1) {
								cur_page_index = 0;
								cur_time = 0;
								sendGetHistroy();
								warnin_rl.setVisibility(View.GONE);
								// Binds the current, older data at once; the new rows are bound by
								// refreshEnd when the response arrives.
								if (mHistoryAdapter == null) {
									mHistoryAdapter = new HistoryAdapter(
											getActivity(), history_data);
									mListView.setAdapter(mHistoryAdapter);
									edit_lv.setAdapter(mHistoryAdapter);
								} else {
									mHistoryAdapter.update(history_data);
									mHistoryAdapter.notifyDataSetChanged();
								}
								if (!TextUtils.isEmpty(date)) {
									mHistoryAdapter.setIndex(Integer
											.valueOf(date));
								}
								isGetMoreRecord = false;
							} else if (refreshListView.getRefreshType() == 2) {
								isGetMoreRecord = true;
								if (history_data.size() > 0) {
									String timeStamp = history_data.get(
											history_data.size() - 1)
											.getTimeStamp();
									if (!TextUtils.isEmpty(timeStamp)) {
										// The last record's id becomes the cursor, which the
										// request sends with id in descending order.
										cur_time = history_data.get(
												history_data.size() - 1)
												.getId();
										// Load-more stops once 200 records are held; refreshEnd
										// shows the warning banner at that count.
										if (history_data.size() < 200) {
											sendGetHistroy();
										} else {
											refreshListView
													.onRefreshComplete();
											isPulltoRefresh = false;
										}
										// Raised even at the cap, so the page index stays nonzero
										// and the next response is appended.
										cur_page_index = cur_page_index + 1;
									}
								}
							}
						}
					}
				});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				if (history_data != null && history_data.size() > 0) {
					// In the main list, item 0 is the header, so firstVisibleItem - 1 is the data
					// index; cur_position keeps it for the edit button.
					if (firstVisibleItem == 0) {
						title_rl.setVisibility(View.INVISIBLE);
					} else {
						title_rl.setVisibility(View.VISIBLE);
						title_tv.setText(history_data
								.get(firstVisibleItem - 1).getAlarmDay());
						cur_position = firstVisibleItem - 1;
					}
				}
			}
		});

		edit_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// The edit list has no header, so firstVisibleItem indexes history_data directly:
				// the same record sits at position 5 in the main list and 4 here.
				if (history_data != null && history_data.size() > 0) {
					title_rl.setVisibility(View.VISIBLE);
					title_tv.setText(history_data.get(firstVisibleItem)
							.getAlarmDay());
				}
			}
		});

		edit_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The row's checkbox is toggled first and its new state is copied into the
				// record's flag and checkNum; alpha 0 hides an unchecked box.
				HistoryAdapter.ViewHolder holder = (HistoryAdapter.ViewHolder) view
						.getTag();
				// 改变CheckBox的状态
				holder.videosCheckbox.toggle();
				// 将CheckBox的选中状况记录下来
				if (holder.videosCheckbox.isChecked()) {
					history_data.get(position).setFlag(true);
					checkNum++;
					holder.videosCheckbox.setAlpha(1);
				} else {
					history_data.get(position)
							.setFlag(false);
					checkNum--;
					holder.videosCheckbox.setAlpha(0);
				}
				mHistoryAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.db20_share_btn:
			getChoosedList();
			if (del_list.size() == 0) {
				return;
			}
			shareMultipleHistory(del_list, SHARE_TYPE_VODE);
			break;

		case R.id.db20_del_btn1:
			getChoosedList();
			if (del_list.size() == 0) {
				return;
			}
			delVideo();
			break;
		}
	}

	/**
	 * Joins the video URLs of the given records, one per line, skipping records without one, and
	 * offers the text through the system share chooser.
	 */
	public void shareMultipleHistory(List<RowsBean> list, String type) {
		int size = list.size();
		StringBuffer content = new StringBuffer();
		for (int i = 0; i < size; i++) {
			RowsBean bean = list.get(i);
			if (bean.getVideoUrl() != null) {
				content.append(bean.getVideoUrl() + "\n");
			}
		}
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, content.toString());
		startActivity(Intent.createChooser(shareIntent, ""));
	}

	/**
	 * Fills del_list with the flagged entries of history_data in list order; the DEL message later
	 * removes these entries from history_data.
	 */
	private void getChoosedList() {
		del_list.clear();
		if (history_data == null || history_data.size() == 0) {
			return;
		}
		int size = history_data.size();
		for (int i = 0; i < size; i++) {
			RowsBean bean = history_data.get(i);
			boolean flag = bean.getFlag();
			if (flag) {
				del_list.add(bean);
			}
		}
	}

	/**
	 * 服务器设置已读
	 */
	private void sendSetHaveRead(String device, String itemEvent,
								 String Stamp) {
		String urlString = SystemUtility.getSelnevikCloudEventReadURL();
		AsyncHttpClient client = new AsyncHttpClient();
		MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
		client.setURLEncodingEnabled(true);
		client.setSSLSocketFactory(sf);
		JSONObject content = new JSONObject();
		ByteArrayEntity entity = null;
		try {
			content.put("token", mApp.getMemoryCache().getCloud("token"));
			content.put("device_id", device);
			content.put("itemEvent", itemEvent);
			content.put("timeStamp", Stamp);
			entity = new ByteArrayEntity(content.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.post(MainApplication.mApp, urlString, entity,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = new String(responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						String response = new String(responseBody);
					}
				});
	}

	private List<RowsBean> del_list = new ArrayList<RowsBean>();
	private final static String CLOUD_HISTORY = "cloud_history";

	/**
	 * 服务器设置报警删除
	 */
	private void sendSetHistory(final String type, List<RowsBean> alarmList) {
		// Shows the uploading dialog before the request; the success handler closes it.
		SelnevikDialog.showUploading.show(10 * 1000);
		String urlString = SystemUtility.delSelnevikCloudAlarmListURL();
		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			jsonObject.put("token", mApp.getMemoryCache().getCloud("token"));
			// The chosen records go to the server by id, as the alarm_ids JSON array.
			for (int i = 0; i < alarmList.size(); i++) {
				jsonArray.put(alarmList.get(i).getId());
			}
			jsonObject.put("alarm_ids", jsonArray);
			ByteArrayEntity entity = null;
			try {
				entity = new ByteArrayEntity(jsonObject.toString().getBytes(
						"UTF-8"));
				entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
			client.setURLEncodingEnabled(true);
			client.setSSLSocketFactory(sf);
			client.post(MainApplication.mApp, urlString, entity,
					"application/json", new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							SelnevikDialog.showUploading.close();
							String response = new String(responseBody);
							if (SET_DELETE.equals(type)) {
								// The list is not touched here; the DEL message does that on the
								// handler's thread 200 ms later.
								handler.sendEmptyMessageDelayed(DEL, 200);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Main-thread messages: DEL takes the deleted records out of history_data, leaves edit mode
	 * and redraws; NO_RECORD ends a load-more that found nothing and shows a toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DEL:
				history_data.removeAll(del_list);
				hideActionTitle();
				mHistoryAdapter.notifyDataSetChanged();
				break;
			case NO_RECORD:
				LOG.e("DDDD selnevik_sd_record_tips===");
				refreshListView.onRefreshComplete();
				isPulltoRefresh = false;
				isGetMoreRecord = false;
				mListView.setClickable(true);
				ToastUtil.showToast(R.string.db20_history_no_more_records);
				break;
			}

		}
	};

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the default zone and keeps the first ten digits of the
	 * milliseconds, so 1700000000000 becomes "1700000000", i.e. seconds; it returns null when
	 * parsing fails.
	 */
	public static String getTime(String user_time) {
		String re_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d;
		try {
			d = sdf.parse(user_time);
			long l = d.getTime();
			String str = String.valueOf(l);
			re_time = str.substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			initActionTitle();
			showMainBottom();
			if (mHistoryAdapter != null) {
				mHistoryAdapter.update(history_data);
				mHistoryAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Ends any refresh and renders history_data. It returns early when the fragment is detached,
	 * because the views and resources need an activity.
	 */
	private void refreshEnd() {
		if (getActivity() == null) {
			return;
		}
		isPulltoRefresh = false;
		mListView.setClickable(true);
		refreshListView.onRefreshComplete();
		int count = history_data.size();
		if (count != 0) {
			RowsBean bean = history_data.get(0);
			String currentTimeStamp = bean.getTimeStamp();
			// Remembers the newest record's timestamp per device under gid + "history".
			mApp.getCache().setHistoryRecord(gid + "history",
					currentTimeStamp);
			// The adapter is missing after refreshView, so a new one is built here and set on both
			// lists, which then share the same data.
			if (mHistoryAdapter == null) {
				mHistoryAdapter = new HistoryAdapter(getActivity(),
						history_data);
				mListView.setAdapter(mHistoryAdapter);
				edit_lv.setAdapter(mHistoryAdapter);
			} else {
				mHistoryAdapter.update(history_data);
			}
			if (!TextUtils.isEmpty(date)) {
				mHistoryAdapter.setIndex(Integer.valueOf(date));
			}

			title_rl.setVisibility(View.VISIBLE);
			title_tv.setText(history_data.get(0).getAlarmDay());
			// 200 matches the cap at which load-more stops.
			if (count >= 200) {
				warnin_rl.setVisibility(View.VISIBLE);
			} else {
				warnin_rl.setVisibility(View.GONE);
			}
			no_record.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			refreshListView.setVisibility(View.VISIBLE);
			mHistoryAdapter.notifyDataSetChanged();
		} else {
			showNoRecord();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isPulltoRefresh = false;
		isCheckTime = false;
	}

	/**
	 * Posts token, cursor, page size 10, sort by id descending, the device id under "values" and,
	 * while isCheckTime is set, a timeStamp range in seconds. Success goes to dealResponse;
	 * failure goes to refreshEnd, which redraws the data held or the no-record view.
	 */
	private void sendGetHistroy() {
		String urlString = SystemUtility.getSelnevikCloudEventListURL();
		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject jsonObject = new JSONObject();
		JSONObject Valuesobject = new JSONObject();
		JSONObject Rangeobject = new JSONObject();
		try {
			jsonObject.put("token", mApp.getMemoryCache().getCloud("token"));
			jsonObject.put("cursor", cur_time);
			jsonObject.put("size", 10);
			jsonObject.put("sortName", "id");
			jsonObject.put("sortOrder", "desc");
			if (isCheckTime) {
				Rangeobject = new JSONObject();
				Rangeobject.put("key", "timeStamp");
				Rangeobject.put("begin", startTime);
				Rangeobject.put("end", endTime);
				jsonObject.put("range", Rangeobject);
			}
			Valuesobject.put("device_id", gid);
			jsonObject.put("values", Valuesobject);
			ByteArrayEntity entity = null;
			try {
				entity = new ByteArrayEntity(jsonObject.toString().getBytes(
						"UTF-8"));
				entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
			client.setURLEncodingEnabled(true);
			client.setSSLSocketFactory(sf);
			client.post(MainApplication.mApp, urlString, entity,
					"application/json", new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String response = new String(responseBody);
							dealResponse(response);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							refreshEnd();
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private List<RowsBean> history_data = new ArrayList<RowsBean>();

	/**
	 * On status 200 it clears the list for page 0, queues NO_RECORD when a load-more returns count
	 * "0", then sorts the page and appends it. Any other status shows the no-record view.
	 */
	private void dealResponse(String response) {
		Gson gson = new Gson();
		DB20HistoryCloudInterfaceBean history = gson.fromJson(response,
				DB20HistoryCloudInterfaceBean.class);
		int status = history.getStatus();
		String count = history.getCount();
		if (200 == status) {
			if (cur_page_index == 0) {
				history_data.clear();
			}
			if (count.equals("0") && isGetMoreRecord) {
				handler.sendEmptyMessageDelayed(NO_RECORD, 500);
			}
			List<RowsBean> list_temp = history.getRows();
			// Sorting covers only this page; pages keep their arrival order in history_data.
			sortHistoryByTime(list_temp);
			history_data.addAll(list_temp);
			refreshEnd();
		} else {
			showNoRecord();
		}
	}

	/**
	 * Hides the list, spinner, banner and sticky title and shows the empty-state text.
	 */
	private void showNoRecord() {
		progressBar.setVisibility(View.GONE);
		warnin_rl.setVisibility(View.GONE);
		refreshListView.onRefreshComplete();
		refreshListView.setVisibility(View.GONE);
		title_rl.setVisibility(View.INVISIBLE);
		no_record.setVisibility(View.VISIBLE);
	}

	/**
	 * Sorts newest first by numeric timestamp. For stamps 10 and 30, lhs 10 < rhs 30 returns 1, so
	 * 30 goes first.
	 */
	public synchronized void sortHistoryByTime(
			List<RowsBean> alarmInfoList) {
		if (alarmInfoList != null && alarmInfoList.size() > 0) {
			Collections.sort(alarmInfoList,
					new Comparator<RowsBean>() {
						@Override
						public int compare(
								RowsBean lhs,
								RowsBean rhs) {
							String lhsStamp = lhs.getTimeStamp();
							String rhsStamp = rhs.getTimeStamp();
							if (lhsStamp != null && rhsStamp != null) {
								long lhsTime = Long.valueOf(lhsStamp);
								long rhsTime = Long.valueOf(rhsStamp);
								if (lhsTime < rhsTime) {
									return 1;
								}
								if (lhsTime == rhsTime) {
									return 0;
								}
							}
							// Reached both when lhs is newer and when either stamp is null.
							return -1;
						}
					});
		}
	}

	@Override
	public void onSuccess() {
		// A delete made from the playback screen reloads the list from the first page with the
		// current range.
		cur_page_index = 0;
		cur_time = 0;
		isGetMoreRecord = false;
		sendGetHistroy();
	}

	@Override
	public void onEvent(EventMessage msg) {

	}

	@Override
	public boolean onBack() {
		DB20MainActivity main = (DB20MainActivity) getActivity();
		main.startFragment(DB20MainActivity.ID_DB20_LIVEVIDEO);
		return true;

	}

	@Override
	public void onBirthCallBack(int beginDay, int endDay, int beginMonth,
			int endMonth, int beginYear, int endYear) {
		if (beginDay != -1 && beginMonth != -1 && beginYear != -1) {
			Calendar calendar = Calendar.getInstance();
			LOG.e("current_time = " + calendar.getTimeInMillis() / 1000);
			if (endDay == -1) {
				endDay = beginDay;
			}
			// 把起始时间转换成秒
			String displayName = TimeZone.getDefault().getDisplayName(false,
					TimeZone.SHORT);
			// The device's default zone is used. Both bounds are midnight in that
			// zone, in seconds.
			calendar.setTimeZone(TimeZone.getDefault());
			calendar.clear();
			calendar.set(beginYear, beginMonth - 1, beginDay);
			startTime = calendar.getTimeInMillis() / 1000;
			calendar.clear();
			// Calendar is lenient, so day + 1 past month end rolls over: day 31 of month 1 becomes
			// day 1 of month 2.
			calendar.set(endYear, endMonth - 1, endDay + 1);
			String s = endYear + "-" + endMonth + "-" + endDay;
			try {
				// DateUtils gets the unpadded end day, in year-month-day order, to test whether it
				// is today.
				if (DateUtils.IsToday(s)) {
					endTime = System.currentTimeMillis() / 1000;
				} else {
					endTime = calendar.getTimeInMillis() / 1000 - 1;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			final String start = getTitleTime(beginYear, beginMonth, beginDay);
			final String end = getTitleTime(endYear, endMonth, endDay);
			time_rl.setVisibility(View.VISIBLE);
			// A one-day range shows a single label instead of "start-end".
			if (TextUtils.equals(start, end)) {
				time_tv.setText(start);
			} else {
				time_tv.setText(start + "-" + end);
			}
			cur_page_index = 0;
			cur_time = 0;
			isCheckTime = true;
			sendGetHistroy();
			// The fetch callback runs later on the main thread, so this view reset happens before
			// the response is drawn.
			refreshView();
		}
	}

	/**
	 * Shows the spinner and hides the list and banners; nulling the adapter makes refreshEnd
	 * create and bind a new one.
	 */
	private void refreshView() {
		warnin_rl.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		refreshListView.setVisibility(View.GONE);
		title_rl.setVisibility(View.INVISIBLE);
		mHistoryAdapter = null;
		no_record.setVisibility(View.GONE);
	}

	/**
	 * Pads single digits with a zero, the same way num2String does.
	 */
	private String numberFormate(int num) {
		String result = num + "";
		if (num < 10)
			result = "0" + num;
		return result;
	}

	@SuppressLint("ResourceAsColor")
	private void delVideo() {
		if (del_list == null || del_list.size() == 0) {
			return;
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_dialog_custom);
		RelativeLayout dialogRL = (RelativeLayout) build
				.findViewById(R.id.dialog_background);
		TextView title_tv = (TextView) build.findViewById(R.id.remind_text);
		TextView content_tv = (TextView) build.findViewById(R.id.content_text);
		content_tv.setText(R.string.db20_delete_describe);
		if(del_list.size() == 1){
			title_tv.setText(R.string.db20_history_del_this_record);
		}else{
			title_tv.setText(R.string.db20_history_del_selected_records);
		}
		dialogRL.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pt180_replay_dialog));
		Button cancelButton = (Button) build
				.findViewById(R.id.custom_dialog_cancel);
		Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				build.dismiss();
			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendSetHistory(SET_DELETE, del_list);
				build.dismiss();
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaves edit mode so the fragment comes back showing the normal list.
		hideActionTitle();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
