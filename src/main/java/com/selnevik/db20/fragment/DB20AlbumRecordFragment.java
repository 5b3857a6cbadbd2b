/*
 * Lists recorded videos, found as .png thumbnails in a per-gid record folder and grouped by day,
 * and lets the user play, share or delete them. MyTask reads the folder off the main thread,
 * parses each file name into an AlbumRecord, sorts the list and hands it to MyAdapter; listHash is
 * the one list that every click, message and dialog indexes into. Normal mode shows
 * mSwipeMenuListView with share and delete swipe actions. Edit mode, entered through
 * ActionRightImage and the SHOW_EDIT message, shows mListView with checkboxes whose state lives in
 * each record's flag. Each thumbnail pairs with a video at the same path with its last three
 * characters replaced by mp4, so deletes remove both and shares send the mp4, while title-bar
 * widgets are static fields of DB20AlbumFragment updated directly.
 */
package com.selnevik.db20.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwipeMenu;
import com.selnevik.custom.view.SwipeMenuCreator;
import com.selnevik.custom.view.SwipeMenuItem;
import com.selnevik.custom.view.SwipeMenuListView;
import com.selnevik.db20.activity.DB20AlbumRecordPlayActivity;
import com.selnevik.db20.activity.IPictureChangeListener;
import com.selnevik.db20.adapter.MyAdapter;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as MediaScannerConnectionClient so a scan follows each load, and as IPictureChangeListener
 * so the play activity can make it reload the folder.
 */
public class DB20AlbumRecordFragment extends DB20BaseFragment implements
		MediaScannerConnection.MediaScannerConnectionClient, IPictureChangeListener {
	private View v;
	private static final Log LOG = Log.getLog();
	/**
	 * Message codes for handler: SHOW_EDIT switches to the checkbox list, HIDE_EDIT deletes
	 * flagged records and switches back, DEL resets the title bar and then posts HIDE_EDIT.
	 */
	protected static final int SHOW_EDIT = 0;
	protected static final int HIDE_EDIT = 1;
	protected static final int DEL = 2;
	private MediaScannerConnection conn;
	/**
	 * Set by MyTask to the path of the first folder entry, then passed to the media scanner once
	 * the connection is up.
	 */
	private String SCAN_PATH;
	private static final String FILE_TYPE = "image/*";
	private MyAdapter mAdapter;
	private FragmentManager ftm;

	/**
	 * Records in sorted order, replaced whole by each MyTask result and edited in place by
	 * deletions; row positions from either list must go through getPosition before indexing it.
	 */
	private ArrayList<AlbumRecord> listHash;
	private File folder;
	private String[] allFiles;
	/**
	 * True while the checkbox list is shown; toggled by ActionRightImage and cleared by
	 * ActionBack, hideActionTitle, onStop and a bulk delete.
	 */
	private boolean isEdit = false;
	private ListView mListView;
	private SwipeMenuListView mSwipeMenuListView;
	/**
	 * Count of flagged records, kept in step by the row click, select-all and clear loops, and
	 * reset to zero after a bulk delete.
	 */
	private int checkNum;
	private Dialog build;
	private RelativeLayout shareanddel;
	/**
	 * The latest MyTask; onStop cancels it and onStart starts a new one only when it was
	 * cancelled.
	 */
	private AsyncTask<Void, Void, ArrayList<AlbumRecord>> onStartTask;
	/**
	 * Runs on the main thread, so the list and title bar changes below happen there even for
	 * messages sent with zero delay.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_EDIT:
				// With no records the switch is skipped and the lists keep their current
				// visibility.
				if (listHash == null || listHash.size() == 0) {
					return;
				}

				// A fresh adapter over the same list goes on mListView; its touch callbacks turn
				// swiping on the other list off for heading touches and on for content touches.
				mAdapter = new MyAdapter(listHash, getActivity());
				mListView.setAdapter(mAdapter);

				// 显示复选框
				mAdapter.showCheckbox();
				mSwipeMenuListView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				mAdapter.setOnSwipeTouchListener(new MyAdapter.OnSwipeTouchListener() {

					@Override
					public void onTitleTouch() {
						mSwipeMenuListView.setCanSwipe(false);
					}

					@Override
					public void onContentTouch() {
						mSwipeMenuListView.setCanSwipe(true);
					}
				});
				dataChanged();
				break;
			case HIDE_EDIT:
				if (listHash == null || listHash.size() == 0) {
					return;
				}
				// 删除选中的图片和视频文件
				Iterator<AlbumRecord> iterator = listHash.iterator();

				// Iterator.remove keeps the walk valid while flagged records are dropped, each
				// after its png and mp4 are deleted.
				while (iterator.hasNext()) {
					AlbumRecord record = iterator.next();
					if (record.getFlag()) {
						String url = record.getFilePath();
						File file = new File(url);
						deleteFile(file);

						// Cuts only the three-character extension, so a path ending in x.png
						// becomes one ending in x.mp4.
						String mFileUrl = url.subSequence(0, url.length() - 3) + "mp4";
						File mfile = new File(mFileUrl);
						deleteFile(mfile);

						iterator.remove();
					}
				}
				checkNum = 0;

				// The label loses its count when the list is now empty and reads, for example, (3)
				// when three records remain.
				DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.pt180_archive_videos));
				if (listHash.size() > 0) {
					DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.pt180_archive_videos)
							+ "(" + listHash.size() + ")");

				}

				// 显示滑动控件组件

				mAdapter = new MyAdapter(listHash, getActivity());
				mSwipeMenuListView.setAdapter(mAdapter);
				mAdapter.hideCheckbox();
				mSwipeMenuListView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);

				mAdapter.setOnSwipeTouchListener(new MyAdapter.OnSwipeTouchListener() {

					@Override
					public void onTitleTouch() {
						mSwipeMenuListView.setCanSwipe(false);
					}

					@Override
					public void onContentTouch() {
						mSwipeMenuListView.setCanSwipe(true);
					}
				});

				dataChanged();

				break;
			case DEL:
				DB20AlbumFragment.actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
				shareanddel.setVisibility(View.GONE);
				showMainBottom();
				// DEL leaves the deletion and list switch to HIDE_EDIT, queued behind the current
				// message.
				handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
				break;
			default:
				break;
			}
		};
	};
	private boolean isSelect;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		ftm =getActivity().getSupportFragmentManager();
		v = inflater.inflate(R.layout.db20_frag_albumrecord, null);
		initView();
		showMainBottom();

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// create "share" item
				SwipeMenuItem shareItem = new SwipeMenuItem(getActivity().getApplicationContext());
				// set item background
				shareItem.setBackground(new ColorDrawable(getResources().getColor(R.color.db20_blue)));
				// Both actions are 68 dp wide; the order they are added gives share index 0 and
				// delete index 1 in the click listener.
				shareItem.setWidth(dp2px(68));
				shareItem.setIcon(R.drawable.de20_history_whiteshare);
				// add to menu
				menu.addMenuItem(shareItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.db20_album_del)));
				// set item width
				deleteItem.setWidth(dp2px(68));
				// set a icon
				deleteItem.setIcon(R.drawable.de20_history_whitedelete);
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};
		// set creator
		mSwipeMenuListView.setMenuCreator(creator);

		// listener item click event
		mSwipeMenuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// The swipe row position includes day headings, so getPosition turns it into a
					// listHash index before the path is read.
					String url = listHash.get(getPosition(position)).getFilePath();
					url = url.subSequence(0, url.length() - 3) + "mp4";
					shareSingleImage(url, SHARE_TYPE_VODE);
					break;
				case 1:
					// A real index makes delVideo delete only that record and use the singular
					// title.
					delVideo(getPosition(position), true);
					break;
				default:
					break;
				}
			}
		});

		mSwipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
		mSwipeMenuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the first day heading, not a record.
				if (position == 0) {
					return;
				}
					int current = getPosition(position);
					listHash.get(current).getFilePath();
					Intent intent = new Intent(mContext, DB20AlbumRecordPlayActivity.class);
					intent.putExtra("listHash", listHash);
					intent.putExtra("position", current);
					intent.putExtra("size", listHash.size());
					// Registering this fragment lets the play activity call onPictureChange, which
					// reloads the folder.
					DB20AlbumRecordPlayActivity.setOnPictureChangeListener(DB20AlbumRecordFragment.this);
					startActivity(intent);

			}
		});

		// The folder is read only outside edit mode and only when it has entries; otherwise no
		// task starts and the lists stay empty.
		folder = new File(SystemUtility.getPT180RecordPath(gid, ""));

		if (folder != null) {
			if (!isEdit) {
				allFiles = folder.list();
				if (allFiles != null && allFiles.length > 0) {
					onStartTask = new MyTask().execute();
				}
			}
		}

		return v;
	}

	/**
	 * Maps a row position in either list to a listHash index, on the layout its arithmetic
	 * implies: one heading row before each run of records sharing a day. move counts headings
	 * above the row, starting at 1 and adding one at each day change among earlier records.
	 * Example: days A, A, B, B give rows heading, A0, A1, heading, B0, B1; position 4 finds one
	 * change, the loop stops at i = 3, and 4 - 2 = 2 is returned.
	 */
	private int getPosition(int position) {
		int move = 1;
		for (int i = 1; i < listHash.size(); i++) {
			if (i >= position - move) {
				break;
			}
			String mDay = listHash.get(i).getDay();
			if (!mDay.equalsIgnoreCase(listHash.get(i - 1).getDay())) {
				move++;
			}
		}
		return position - move;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStop cancels the task, so this restarts loading when the fragment comes back; a
		// finished task is not rerun.
		if (onStartTask != null && onStartTask.isCancelled()) {
			onStartTask = new MyTask().execute();
		}
	}

	private void initView() {
		mListView = (ListView) v.findViewById(R.id.db20_albumvideo_listView);
		mSwipeMenuListView = (SwipeMenuListView) v.findViewById(R.id.db20_swipeMenuListView);
		ImageButton del_btn = (ImageButton) v.findViewById(R.id.db20_del_btn1);
		ImageButton share_btn = (ImageButton) v.findViewById(R.id.db20_share_btn);
		// Both buttons route to this fragment's onClick.
		share_btn.setOnClickListener(this);
		shareanddel = (RelativeLayout) v.findViewById(R.id.db20_shareanddel);
		del_btn.setOnClickListener(this);
		// Starts in normal mode: swipe list shown, checkbox list and action bar hidden.
		shareanddel.setVisibility(View.GONE);
		mSwipeMenuListView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
				if (positon == 0) {
					return;
				}
				int current = getPosition(positon);
				// The checkbox lives in the row's ViewHolder tag; toggling it sets the record's
				// flag, adjusts checkNum and shows or hides the box by alpha.
				MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
				holder.videosCheckbox.toggle();
				if (holder.videosCheckbox.isChecked()) {
					listHash.get(current).setFlag(true);
					checkNum++;
					holder.videosCheckbox.setAlpha(1.0f);
				} else {
					listHash.get(current).setFlag(false);
					checkNum--;
					holder.videosCheckbox.setAlpha(0.0f);
				}
			}
		});
	}

	@Override
	public void hideActionTitle() {
		// Leaves edit mode and restores the title bar; record flags are not cleared here.
		if (isEdit) {
			mAdapter.hideCheckbox();
			DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
			DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
			DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
			DB20AlbumFragment.actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
			mAdapter.hideCheckbox();
			isEdit = false;
		}
		showMainBottom();
		if (null != shareanddel) {
			shareanddel.setVisibility(View.GONE);
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.db20_share_btn:
			// 先返回分享的路径集合，再根据单个还是多个分别分享
			if (listHash == null || listHash.size() == 0) {
				return;
			}

			// Each flagged record contributes its mp4 path.
			Iterator<AlbumRecord> iterator = listHash.iterator();

			List<String> shareList = new ArrayList<String>();
			while (iterator.hasNext()) {
				AlbumRecord record = iterator.next();
				if (record.getFlag()) {
					String url = record.getFilePath();
					url = url.subSequence(0, url.length() - 3) + "mp4";
					shareList.add(url);
				}
			}
			if (shareList != null && shareList.size() != 0) {
				for (int i = 0; i < shareList.size(); i++) {
					// The loop returns on its first pass when exactly one path was collected, so
					// one path goes to shareSingleImage and two or more to shareMultipleImage.
					if (shareList.size() == 1) {
						shareSingleImage(shareList.get(i), SHARE_TYPE_VODE);
						return;
					}
				}
				shareMultipleImage(shareList, SHARE_TYPE_VODE);
			}

			break;
		case R.id.db20_del_btn1:

			// 开一个提示对话框，提示choose

			boolean haveFlag = false;
			// The confirm dialog opens only when at least one record is flagged.
			for (AlbumRecord albumRecord : listHash) {
				if (albumRecord.getFlag()) {
					haveFlag = true;
					break;
				}
			}
			if (haveFlag) {

				// -1 tells delVideo to delete every flagged record rather than one index.
				delVideo(-1, false);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Shows a confirm dialog; position is a listHash index or -1 for all flagged records. The
	 * title is singular for a swipe delete or when exactly one record is flagged, and nothing is
	 * deleted until OK.
	 */
	@SuppressLint("ResourceAsColor")
	private void delVideo(final int position, boolean isLeftDelete) {
		if (listHash == null || listHash.size() == 0) {
			return;
		}
		int deleteNum = 0;
		for (AlbumRecord record : listHash) {
			if (record.getFlag()) {
				deleteNum++;
			}
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();

		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_dialog_custom);
		RelativeLayout layout = (RelativeLayout) build.findViewById(R.id.dialog_background);
		TextView title_tv = (TextView) build.findViewById(R.id.remind_text);
		if (isLeftDelete || deleteNum == 1) {
			title_tv.setText(R.string.db20_video_delete_this);
		} else {
			title_tv.setText(R.string.db20_video_delete_title);
		}
		TextView content_tv = (TextView) build.findViewById(R.id.content_text);
		content_tv.setText(R.string.db20_delete_describe);
		Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_cancel);
		Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Single delete: removes the png and mp4 at that index, drops the record and
				// rebuilds only the swipe list's adapter.
				if (position != -1) {
					String url = listHash.get(position).getFilePath();
					File file = new File(url);
					deleteFile(file);
					String mFileUrl = url.subSequence(0, url.length() - 3) + "mp4";
					deleteFile(new File(mFileUrl));
					DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
					DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
					DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
					listHash.remove(position);
					mAdapter = new MyAdapter(listHash, getActivity());
					mAdapter.setOnSwipeTouchListener(new MyAdapter.OnSwipeTouchListener() {
						@Override
						public void onTitleTouch() {
							mSwipeMenuListView.setCanSwipe(false);
						}

						@Override
						public void onContentTouch() {
							mSwipeMenuListView.setCanSwipe(true);
						}
					});

					mAdapter.hideCheckbox();
					mSwipeMenuListView.setAdapter(mAdapter);
					mSwipeMenuListView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					DB20AlbumFragment.actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
					shareanddel.setVisibility(View.GONE);
					showMainBottom();
					DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.pt180_archive_videos)
							+ "(" + listHash.size() + ")");
				} else {
					DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
					DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
					DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
					DB20AlbumFragment.actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
					shareanddel.setVisibility(View.GONE);
					showMainBottom();
					// HIDE_EDIT runs after this click handler returns, so the label set below
					// still counts the flagged records; HIDE_EDIT sets it again after removing
					// them.
					handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
					isEdit = false;
					DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.pt180_archive_videos)
							+ "(" + listHash.size() + ")");
				}
				build.dismiss();
			}
		});
	}

	/**
	 * Drops any earlier connection before connecting a new one; onMediaScannerConnected then scans
	 * SCAN_PATH and onScanCompleted disconnects and clears conn.
	 */
	private void startScan() {
		if (this.conn != null) {
			this.conn.disconnect();
		}
		this.conn = new MediaScannerConnection(getActivity(), this);
		if (this.conn != null) {
			this.conn.connect();
		}
	}

	@Override
	public void onMediaScannerConnected() {
		// Called once connect succeeds; MyTask has set SCAN_PATH before startScan runs.
		this.conn.scanFile(SCAN_PATH, FILE_TYPE);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		this.conn.disconnect();
		this.conn = null;
	}

	class MyTask extends AsyncTask<Void, Void, ArrayList<AlbumRecord>> {

		@Override
		protected ArrayList<AlbumRecord> doInBackground(Void... params) {

			// A local list shadows the field, so the field is replaced only on the main thread in
			// onPostExecute.
			final ArrayList<AlbumRecord> listHash = new ArrayList<AlbumRecord>();
			int size = allFiles.length;

			// Walks the listing from last to first; the final order comes from Collections.sort
			// below, using AlbumRecord's own ordering.
			for (int i = size; i > 0; i--) {
				String fileName = allFiles[i - 1];
				// Keeps only names containing both .png and the video marker.
				if (!fileName.contains(".png") || !fileName.contains(SystemUtility.DB20_VIDEO_FILE_NAME)) {
					continue;
				}
				fileName = fileName.replace(SystemUtility.DB20_VIDEO_FILE_NAME, "");
				// Without the marker the name must be exactly 19 characters: eight date digits,
				// one separator, six time digits and four more, such as .png.
				if (fileName.length() != 19) {
					continue;
				}

				String year = fileName.substring(0, 4);
				String month = fileName.substring(4, 6);
				String day = fileName.substring(6, 8);
				String mDay = "";
				// Date order follows the per-gid date_format value: 0 puts year first, 1 month
				// first, 2 or anything else day first.
				switch (mMemoryCache.get(gid + "date_format")) {
				case "0":
					mDay = year + "/" + month + "/" + day;
					break;
				case "1":
					mDay = month + "/" + day + "/" + year;
					break;
				case "2":
					mDay = day + "/" + month + "/" + year;
					break;

				default:
					mDay = day + "/" + month + "/" + year;
					break;
				}
				;
				String mTime = "";
				String h = fileName.substring(9, 11);
				String m = fileName.substring(11, 13);
				String s = fileName.substring(13, 15);
				// A leading zero is dropped from the hour except for 00: 09 gives 9:mm:ss, 00
				// stays 00:mm:ss and 12 is unchanged.
				if (h.substring(0, 2).equals("00")) {
					mTime = h + ":" + m + ":" + s;
				} else {
					if (h.substring(0, 1).equals("0")) {
						h = h.substring(1, 2);
					}
					mTime = h + ":" + m + ":" + s;

				}
				// The stored path uses the original file name, marker included.
				String filePath = SystemUtility.getPT180RecordPath(gid, allFiles[i - 1]);
				AlbumRecord record = new AlbumRecord();
				record.setDay(mDay);
				record.setFilePath(filePath);
				record.setTime(mTime);
				record.setFlag(false);
				record.setFileName(allFiles[i - 1]);
				listHash.add(record);
			}
			// SCAN_PATH points at the first entry of the raw listing, which need not be a parsed
			// record.
			if (size > 0) {
				SCAN_PATH = SystemUtility.getPT180RecordPath(gid, allFiles[0]);
			}
			Collections.sort(listHash);
			return listHash;
		}

		@Override
		protected void onPostExecute(ArrayList<AlbumRecord> listImageInfo) {
			// Replaces the field list and sets one adapter on both lists, so flags show the same
			// in either mode until an edit message builds a new adapter.
			listHash = listImageInfo;
			startScan();
			mAdapter = new MyAdapter(listImageInfo, getActivity());
			mAdapter.setOnSwipeTouchListener(new MyAdapter.OnSwipeTouchListener() {

				@Override
				public void onTitleTouch() {
					mSwipeMenuListView.setCanSwipe(false);
				}

				@Override
				public void onContentTouch() {
					mSwipeMenuListView.setCanSwipe(true);
				}
			});
			mListView.setAdapter(mAdapter);
			mSwipeMenuListView.setAdapter(mAdapter);

			if (mAdapter.getCount() <= 0) {
				DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.pt180_archive_videos));
			} else {
				DB20AlbumFragment.album_videos.setText(getResources().getString(R.string.pt180_archive_videos) + "("
						+ listHash.size() + ")");
			}
		}
	}

	/**
	 * Converts dp to pixels with the screen metrics, truncating; 68 dp at density 2 gives 136.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 删除单个文件
	 * 
	 * @param file
	 *            要删除的文件
	 */
	public void deleteFile(File file) {
		// A path that does not exist is ignored.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
			}
			file.delete();
		}
	}

	private void dataChanged() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Re-reads the folder and reloads; unlike onCreateView it starts the task even for an empty
	 * folder, so the list can shrink to nothing.
	 */
	@Override
	public void onPictureChange() {
		if (folder != null) {
			allFiles = folder.list();
			if (allFiles != null) {
				onStartTask = new MyTask().execute();
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling keeps a pending load from delivering its result; onStart restarts it.
		if (onStartTask != null) {
			onStartTask.cancel(true);
		}
		// Discards any SHOW_EDIT, HIDE_EDIT or DEL message still queued.
		this.handler.removeCallbacksAndMessages(null);
		if (this.isEdit) {
			this.shareanddel.setVisibility(View.GONE);
			if (this.mAdapter != null) {
				this.mAdapter.hideCheckbox();
			}
			this.mSwipeMenuListView.setVisibility(View.VISIBLE);
			this.mListView.setVisibility(View.GONE);
			DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
			DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
			DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
			DB20AlbumFragment.actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
			this.isEdit = false;
		}
		this.shareanddel.setVisibility(View.GONE);
		showMainBottom();
		if (null != onStartTask && onStartTask.getStatus() != AsyncTask.Status.FINISHED) {
			//检测任务状态
			onStartTask.cancel(true);
		}
	}

	@Override
	public void onDestroy() {
		// Ends a scan connection that is still open.
		if (conn != null) {
			conn.disconnect();
		}
		super.onDestroy();
	}

	/**
	 * 点击标题栏后退动作
	 */
	public void ActionBack() {
		// In edit mode back only leaves edit mode, without clearing flags; otherwise
		// main.PPCamRadioButtonLiveVideo is called.
		if (isEdit) {

			DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
			DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
			DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
			shareanddel.setVisibility(View.GONE);
			showMainBottom();
			if(mAdapter!=null){
				mAdapter.hideCheckbox();
			}
			isEdit=false;
			mSwipeMenuListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}else{
			main.PPCamRadioButtonLiveVideo();
		}
		
	}

	public void ActionCenterName() {

	}

	/**
	 * 点击标题栏图片
	 */
	public void ActionRightImage() {
		// Toggles edit mode and clears every flag, decrementing checkNum for each. Entering edit
		// swaps the title bar to the select text and cancel icon, shows the action bar and posts
		// SHOW_EDIT; leaving through here changes nothing else.
		if (listHash == null || listHash.size() == 0) {
			return;
		}
		isEdit = !isEdit;
		if (listHash != null && listHash.size() != 0) {
			for (int i = 0; i < listHash.size(); i++) {
				if (listHash.get(i).getFlag()) {
					listHash.get(i).setFlag(false);
					checkNum--;
				}
			}
		}
		if (isEdit) {
			DB20AlbumFragment.actionRightRightImage.setVisibility(View.GONE);
			DB20AlbumFragment.actionRightText.setVisibility(View.VISIBLE);
			DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_select);
			DB20AlbumFragment.actionRightText.setTextColor(getResources().getColor(R.color.white));
			DB20AlbumFragment.actionBack.setImageResource(R.drawable.k1_a_cancel);
			shareanddel.setVisibility(View.VISIBLE);
			hideMainBottom();
			handler.sendEmptyMessageDelayed(SHOW_EDIT, 0);
			// Select-all always starts in the select state on entering edit mode.
			isSelect = false;
		}
	}

	/**
	 * 点击标题栏文字，切换全选/取消全选
	 */
	public void ActionRightText() {

		// Flips isSelect: true flags every record, false clears them, keeping checkNum in step,
		// then refreshes the adapter so the checkboxes redraw.
		if (listHash == null || listHash.size() == 0) {
			return;
		}
		
		isSelect = !isSelect;
		if (!isSelect) {
			DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_select);
			if (listHash != null && listHash.size() != 0) {
				for (int i = 0; i < listHash.size(); i++) {
					if (listHash.get(i).getFlag()) {
						listHash.get(i).setFlag(false);
						checkNum--;

					}
				}
			}
		} else {
			DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_deselect);
			if (listHash != null && listHash.size() != 0) {
				for (int i = 0; i < listHash.size(); i++) {
					if (!listHash.get(i).getFlag()) {
						listHash.get(i).setFlag(true);
						checkNum++;
					}
				}
			}

		}

		dataChanged();

	}

	/**
	 * 初始化列表显示状态
	 */
	public void initActionTitle() {
		// Null checks allow a call before onCreateView has found the views.
		if (null!=mSwipeMenuListView) {
			mSwipeMenuListView.setVisibility(View.VISIBLE);
		}
		if (null!=mListView) {
			mListView.setVisibility(View.GONE);
		}
	}

}
