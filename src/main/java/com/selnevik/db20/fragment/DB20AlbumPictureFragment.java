/*
 * Lists the picture snapshots in one folder and lets the user open, share or delete them,
 * switching between a swipe-menu list and a checkbox list for multi-select editing. MyTask reads
 * the folder off the main thread, turns matching file names into sorted AlbumRecord entries and
 * stores them in listHash, which every click, share and delete path reads and changes in place.
 * The handler messages SHOW_EDIT, HIDE_EDIT and DEL swap which of the two lists is visible;
 * HIDE_EDIT also removes flagged files. Title-bar views are static fields of DB20AlbumFragment, so
 * this fragment rewrites their icons, text and picture count directly.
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
import com.selnevik.db20.activity.IPictureChangeListener;
import com.selnevik.db20.adapter.MyPictureAdapter;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.db20.view.ImagePagerActivity;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Also acts as the media-scanner client for the newest snapshot and as the callback
 * ImagePagerActivity uses to trigger a reload.
 */
public class DB20AlbumPictureFragment extends DB20BaseFragment implements MediaScannerConnection.MediaScannerConnectionClient, IPictureChangeListener{
	
	private transient static final Log LOG = Log.getLog();
	private Dialog build;
	private View v;
	private RelativeLayout shareanddel;
	private FragmentManager ftm;
	/**
	 * Raw names from folder.list(), read by MyTask on its background thread; refreshed before
	 * every new task.
	 */
	private String[] allFiles;
	/**
	 * Shared model for both lists; a record's flag marks it as checked for batch share or delete.
	 */
	private ArrayList<AlbumRecord> listHash;
	/**
	 * Select-all toggle state for ActionRightText; reset to false each time edit mode is entered.
	 */
	private boolean isSelect;
	private SwipeMenuListView mSwipeMenuListView; // 右滑动
	private MyPictureAdapter mAdapter;
	private ListView mListView;// 正常列表显示
	/**
	 * Count of flagged records, kept in step with each flag change made through this class.
	 */
	private int checkNum;
	private MediaScannerConnection conn;
	/**
	 * Path handed to the media scanner; MyTask sets it from allFiles[0].
	 */
	private String SCAN_PATH;
	private static final String FILE_TYPE = "image/*";
	protected static final int SHOW_EDIT = 0;
	protected static final int HIDE_EDIT = 1;
	protected static final int DEL = 2;
	/**
	 * Kept so onStop can cancel the load and onStart can restart it.
	 */
	private AsyncTask<Void, Void, ArrayList<AlbumRecord>> onStartTask;
	private File folder;
	/**
	 * True while the checkbox list is shown; onCreateView skips loading while it is set.
	 */
	private boolean isEdit = false;
	
	/**
	 * Messages are posted with zero delay, so each case runs after the caller's current UI work
	 * has returned.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_EDIT:
				// Nothing to edit, so the swipe list stays visible.
				if (listHash == null || listHash.size() == 0) {
					return;
				}
				mAdapter = new MyPictureAdapter(listHash, getActivity());
				mListView.setAdapter(mAdapter);
				mAdapter.showCheckbox();

				// 更换列表
				mSwipeMenuListView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// The touch callbacks turn swiping on the swipe list off on a row title and back
				// on over row content.
				mAdapter.setOnSwipeTouchListener(new MyPictureAdapter.OnSwipeTouchListener() {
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
				
				// An Iterator is used so flagged records can be removed while walking the list
				// without a ConcurrentModificationException.
				Iterator<AlbumRecord> iterator = listHash.iterator();
				while(iterator.hasNext()){
					AlbumRecord record = iterator.next();
					if(record.getFlag()){
						String url = record.getFilePath();
						File file = new File(url);
						deleteFile(file);
						iterator.remove();
					}
				}
				// Every flagged record is gone, so the checked count restarts at zero.
				checkNum = 0;
				// The bare title is written first; the count suffix is added only when records
				// remain.
				DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.pt180_archive_pictores));
				if(listHash.size()>0){
					DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.pt180_archive_pictores)+"("+ listHash.size()+")");
				}
				mAdapter = new MyPictureAdapter(listHash, getActivity());
				mSwipeMenuListView.setAdapter(mAdapter);
				mAdapter.hideCheckbox();
				mSwipeMenuListView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				
				mAdapter.setOnSwipeTouchListener(new MyPictureAdapter.OnSwipeTouchListener() {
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
				// Leaves edit mode in the title and bottom bars, then queues HIDE_EDIT to delete
				// the flagged files.
				DB20AlbumFragment.actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
				shareanddel.setVisibility(View.GONE);
				showMainBottom();
				handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
				
				break;
			}

		};
	};
	
	public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ftm = getActivity().getSupportFragmentManager();
		// Views must exist before initView and the listeners below use them.
		v = inflater.inflate(R.layout.db20_frag_albumpicture, null);
		initView();
		showMainBottom();
		// create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "share" item
				SwipeMenuItem shareItem = new SwipeMenuItem(getActivity().getApplicationContext());
				// set item background
				shareItem.setBackground(new ColorDrawable(getResources().getColor(R.color.db20_blue)));
				// set item width
				shareItem.setWidth(dp2px(68));
				// set a icon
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
				// Index follows the order items were added to the menu: 0 is share, 1 is delete.
				switch (index) {
				case 0:
					// share
					int page = getPosition(position);
					String url = listHash.get(page).getFilePath();
					shareSingleImage(url, SHARE_TYPE_IMG);
					break;
				case 1:
					position = getPosition(position);
					// true picks the singular dialog title and deletes only this record when
					// confirmed.
					delVideo(position, true);
					break;
				}
			}
		});

		// set SwipeListener
		mSwipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

		// item long click
		mSwipeMenuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return false;
			}
		});
		mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				// Row 0 is the first day header and has no picture.
				if(i==0){
					return;
				}
				int position = getPosition(i);
				String url = listHash.get(position).getFilePath();
				
				Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
				// The whole list and the mapped index go to the pager so it opens on the tapped
				// picture.
				intent.putExtra("image_urls", listHash);
				intent.putExtra("image_index", position);
				// Registered statically so the pager can call onPictureChange to trigger a reload
				// when pictures change.
				ImagePagerActivity.setOnPictureChangeListener(DB20AlbumPictureFragment.this);
				startActivityForResult(intent, 1001);
			}
		});

		folder = new File(SystemUtility.getPT180SnapshotPath(gid, ""));
		// Loading starts only when the folder has at least one entry.
		if (folder != null && !isEdit) {
			allFiles = folder.list();
			if(allFiles!=null&&allFiles.length>0){
				onStartTask = new MyTask().execute();
			}
		}
		

		return v;
		
	};
	
	/**
	 * Maps a list row to a listHash index, assuming row 0 and each row where the day changes are
	 * header rows; p counts headers above the row. With days A,A,B,B the rows are
	 * header,0,1,header,2,3: for row 4, p rises to 2 at i=2 (day B differs), the loop stops at
	 * i=3, and 4-2 gives index 2.
	 */
	private int getPosition(int position){
		int p = 1;
		for (int i = 1; i < listHash.size(); i++){
			// Once i reaches the candidate index, later day changes lie below the row and must not
			// be counted.
			if(i >= position - p){
				break;
			}
			String mDay=listHash.get(i).getDay();
			if (!mDay.equalsIgnoreCase(listHash.get(i - 1).getDay()))
				p++;
		}
		return position-p;
	}

	public void onStart() {
		super.onStart();
		// onStop cancels the task, so a cancelled task means the load never finished and is run
		// again.
		if (onStartTask != null && onStartTask.isCancelled()) {
			onStartTask = new MyTask().execute();
		}

		return;
	}

	private void initView() {

		mListView = (ListView) v.findViewById(R.id.db20_albumvideo_listView);
		mSwipeMenuListView = (SwipeMenuListView) v.findViewById(R.id.db20_swipeMenuListView);
		
		ImageButton del_btn = (ImageButton) v.findViewById(R.id.db20_del_btn1);
		ImageButton share_btn = (ImageButton) v.findViewById(R.id.db20_share_btn);
		share_btn.setOnClickListener(this);
		shareanddel = (RelativeLayout) v.findViewById(R.id.db20_shareanddel);
		del_btn.setOnClickListener(this);
		shareanddel.setVisibility(View.GONE);
		// The swipe list is the normal view; the checkbox list appears only in edit mode.
		mSwipeMenuListView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int positon,
					long arg3) {
				if(positon==0){
					return;
				}
				// Maps the row to a listHash index, since header rows also count as positions.
				positon = getPosition(positon);
				MyPictureAdapter.ViewHolder holder = (MyPictureAdapter.ViewHolder) view.getTag();
				holder.videosCheckbox.toggle();
				if (holder.videosCheckbox.isChecked()) {
					listHash.get(positon).setFlag(true);
					checkNum++;
					// Alpha 1 shows the checkbox and 0 hides it, so only checked rows show a box.
					holder.videosCheckbox.setAlpha(1f);
				} else {
					listHash.get(positon).setFlag(false);
					checkNum--;
					holder.videosCheckbox.setAlpha(0f);
				}
			}
		});

	}
	
	@Override
	public void hideActionTitle() {
		if(isEdit){
			mAdapter.hideCheckbox();
			DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
			DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
			DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
			DB20AlbumFragment.actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
			mAdapter.hideCheckbox();
			isEdit=false;
		}
		showMainBottom();
		if(shareanddel != null){
			shareanddel.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.db20_share_btn:

			if(listHash==null||listHash.size()==0){
				return;
			}
			
			// Collects the paths of every flagged record in list order.
			Iterator<AlbumRecord> iterator = listHash.iterator();
			List<String> shareList = new ArrayList<String>();
			while(iterator.hasNext()){
				AlbumRecord record = iterator.next();
				if(record.getFlag()){
					String url = record.getFilePath();
					shareList.add(url);
				}
			}
			
			if(shareList == null || shareList.size() == 0){
				return;
			}
			// One selected file goes to shareSingleImage and several to shareMultipleImage.
			for (int i = 0; i < shareList.size(); i++) {
				if (shareList.size() == 1){
					shareSingleImage(shareList.get(i), SHARE_TYPE_IMG);
					return;
				}
			}
			shareMultipleImage(shareList, SHARE_TYPE_IMG);
			break;
		case R.id.db20_del_btn1:
			
			// Opens the dialog only when at least one record is flagged; -1 asks for a batch
			// delete.
			boolean haveFlag = false;
			for (AlbumRecord albumRecord : listHash) {
				if(albumRecord.getFlag()){
					haveFlag = true;
					break;
				}
			}
			if(haveFlag){
				delVideo(-1, false);
			}
			
			break;
		default:
			break;
		}
	}
	@SuppressLint("ResourceAsColor")
	private void delVideo(final int position, boolean isLeftDelete) {
		if(listHash==null||listHash.size()==0){
			return;
		}
		// Counting stops once it passes 1, since the title only needs to tell one from many.
		int deleteNum = 0;
		for (AlbumRecord record : listHash) {
			if(record.getFlag()){
				deleteNum++;
			}
			if(deleteNum > 1){
				break;
			}
		}
		
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_dialog_custom);
		RelativeLayout layout = (RelativeLayout) build.findViewById(R.id.dialog_background);
		TextView title_tv = (TextView) build.findViewById(R.id.remind_text);
		// A swipe delete or exactly one flagged record uses the singular title.
		if(isLeftDelete || deleteNum == 1){
			title_tv.setText(R.string.db20_picture_delete_this);
		}
		else{
			title_tv.setText(R.string.db20_picture_delete_title);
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
				// Single delete: removes the file and record at once and rebuilds the swipe list
				// with the remaining records.
				if (position != -1) {
					String url = listHash.get(position).getFilePath();
					File file = new File(url);
					deleteFile(file);

					DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
					DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
					DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
					listHash.remove(position);
					
					mAdapter = new MyPictureAdapter(listHash, getActivity());
					mAdapter.setOnSwipeTouchListener(new MyPictureAdapter.OnSwipeTouchListener() {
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
					DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.pt180_archive_pictores)+"("+ listHash.size()+")");
					
				}else{
					DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
					DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
					DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
					DB20AlbumFragment.actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
					shareanddel.setVisibility(View.GONE);
					showMainBottom();
					// Batch delete is done by HIDE_EDIT, which runs later, so the count written
					// just below is the size before removal; HIDE_EDIT rewrites the title once the
					// files are gone.
					handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
					isEdit=false;
					DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.pt180_archive_pictores)+"("+ listHash.size()+")");
					
				}
				
				build.dismiss();
			}
		});
	}
	
	/**
	 * Drops any earlier connection before opening a new one; the scan starts in
	 * onMediaScannerConnected once the connection is up.
	 */
	private void startScan() {
		if (conn != null) {
			conn.disconnect();
		}
		conn = new MediaScannerConnection(getActivity(), this);
		if (conn != null) {
			conn.connect();
		}
	}
	@Override
	public void onMediaScannerConnected() {
		conn.scanFile(SCAN_PATH, FILE_TYPE);
	}
	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Each connection scans one path and is closed as soon as it finishes.
		conn.disconnect();
		conn = null;
	}
	
	/**
	 * Truncates to whole pixels: 68dp at density 2.0 gives 136.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	
	class MyTask extends AsyncTask<Void, Void, ArrayList<AlbumRecord>> {
		
		/**
		 * Walks allFiles from last to first and keeps only names that contain ".png" and the
		 * snapshot name part.
		 */
		protected ArrayList<AlbumRecord> doInBackground(Void... param) {
			ArrayList<AlbumRecord> listHash = new ArrayList<AlbumRecord>();

			int size=allFiles.length;
			if (allFiles != null && size > 0) {
				for (int i = size; i > 0; i--) {
					String fileName = allFiles[i - 1];
					if(fileName.contains(".png") && fileName.contains(SystemUtility.DB20_PIC_FILE_NAME)){
					}else{
						continue;
					}
					// What is left after removing the snapshot name part must be exactly 19
					// characters: eight date digits, one skipped character, six time digits and
					// four more characters, such as ".png".
					String mFileName=fileName.replace(SystemUtility.DB20_PIC_FILE_NAME, "");
					if(mFileName.length()==19){
					}else{
						continue;
					}
					
					String year = mFileName.substring(0, 4);
					String month = mFileName.substring(4, 6);
					String day = mFileName.substring(6, 8);
					// The cached date_format value picks the order: "0" year/month/day, "1"
					// month/day/year, "2" or any other value day/month/year.
					String index=mMemoryCache.get(gid+"date_format");
					String mDay;
					switch (index) {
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
				}
					String h=mFileName.substring(9,11);
					String m=mFileName.substring(11,13);
					String s=mFileName.substring(13,15);
					String mTime;
					// A leading zero is dropped from the hour except for "00": "09" becomes "9"
					// while "00" and "12" stay as they are.
					if(h.substring(0, 2).equals("00")){
						mTime=h+":"+m+":"+s;
					}else{
						if (h.substring(0, 1).equals("0")) {
							h = h.substring(1, 2);
						}
						mTime=h+":"+m+":"+s;
					}
					String filePath=SystemUtility.getPT180SnapshotPath(gid, fileName);
					AlbumRecord r = new AlbumRecord();
					r.setDay(mDay);
					r.setFilePath(filePath);
					r.setTime(mTime);
					r.setFlag(false);
					LOG.e(fileName);
					r.setFileName(fileName);
					listHash.add(r);
				}
			}
			if (size > 0) {
				// The first raw folder entry is what the media scanner is later asked to scan.
				SCAN_PATH = SystemUtility.getPT180SnapshotPath(gid, allFiles[0]);
			}
			// Sorting follows AlbumRecord's natural ordering, so display order does not depend on
			// the folder listing order.
			Collections.sort(listHash);
			return listHash;
		}

		@Override
		protected void onPostExecute(ArrayList<AlbumRecord> result) {
			// Replaces the fragment's list; the local list in doInBackground shadows this field
			// only inside that method.
			listHash = result;
			startScan();
			mAdapter = new MyPictureAdapter(result, getActivity());
			mAdapter.setOnSwipeTouchListener(new MyPictureAdapter.OnSwipeTouchListener() {
				@Override
				public void onTitleTouch() {
					mSwipeMenuListView.setCanSwipe(false);
				}

				@Override
				public void onContentTouch() {
					mSwipeMenuListView.setCanSwipe(true);
				}

			});
			// Both lists share one adapter here; entering and leaving edit mode give each list its
			// own fresh adapter.
			mListView.setAdapter(mAdapter);
			mSwipeMenuListView.setAdapter(mAdapter);
			
			if(mAdapter.getCount()<=0){
				DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.pt180_archive_pictores));
			}else{
				DB20AlbumFragment.album_pictures.setText(getResources().getString(R.string.pt180_archive_pictores)+"("+ listHash.size()+")");
			}
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Deletes a plain file or an empty directory; File.delete fails on a non-empty directory, and
	 * failures go unreported because return values are not checked.
	 */
	public void deleteFile(File file) {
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

	@Override
	public void onPictureChange() {
		if (folder != null) {
			allFiles = folder.list();
			if(allFiles!=null){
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
		// Cancelling here is what lets onStart detect and restart an unfinished load.
		super.onStop();
		if(onStartTask!=null){
			onStartTask.cancel(true);
		}
		// Drops any queued SHOW_EDIT, HIDE_EDIT or DEL so none runs after the fragment stops.
		handler.removeCallbacksAndMessages(null);
		if(isEdit){
			shareanddel.setVisibility(View.GONE);
			if(mAdapter != null){
				mAdapter.hideCheckbox();
			}
			mSwipeMenuListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
			DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
			DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
			DB20AlbumFragment.actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
			isEdit=false;
		}
		shareanddel.setVisibility(View.GONE);
		showMainBottom();
		if (onStartTask != null && onStartTask.getStatus() != AsyncTask.Status.FINISHED){
			onStartTask.cancel(true);
		}
	}
	
	@Override
	public void onDestroy() {
		if (conn != null) {
			conn.disconnect();
		}
		super.onDestroy();
	}
	
	/**
	 * Back first leaves edit mode without deleting anything; only outside edit mode does it call
	 * main.PPCamRadioButtonLiveVideo.
	 */
	public void ActionBack() {
		if (isEdit) {
			DB20AlbumFragment.actionBack.setImageResource(R.drawable.pt180_ic_left_back);
			DB20AlbumFragment.actionRightRightImage.setVisibility(View.VISIBLE);
			DB20AlbumFragment.actionRightText.setVisibility(View.GONE);
			shareanddel.setVisibility(View.GONE);
			showMainBottom();
			if(mAdapter != null){
				mAdapter.hideCheckbox();
			}
			// 更换列表
			isEdit = false;
			mSwipeMenuListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			main.PPCamRadioButtonLiveVideo();
		}
	}
	
	public void ActionRightImage() {
		
		if(listHash==null||listHash.size()==0){
			return;
		}
		// Toggles edit mode; each flag is cleared first so the checkbox list always starts with
		// nothing checked.
		isEdit = !isEdit;
		
		if(listHash != null && listHash.size() != 0){
			for (int i = 0; i < listHash.size(); i++) {
				Boolean flag = listHash.get(i).getFlag();
				if (flag) {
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
			// The checkbox list is built by SHOW_EDIT after this method returns.
			handler.sendEmptyMessageDelayed(SHOW_EDIT, 0);
			isSelect=false;
		} 
		
	}
	
	public void ActionCenterName() {
	}
	
	/**
	 * Toggles select-all: flags every record or clears every flag, adjusting checkNum once per
	 * changed record, then refreshes the adapter.
	 */
	public void ActionRightText() {
		if(listHash==null||listHash.size()==0){
			return;
		}
		isSelect=!isSelect;
		if(!isSelect){
			DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_select);
			
			if(listHash != null && listHash.size() != 0){
				for (int i = 0; i < listHash.size(); i++) {
					Boolean flag = listHash.get(i).getFlag();
					if (flag) {
						listHash.get(i).setFlag(false);
						checkNum--;
					}
				}
			}
		}
		else {
			DB20AlbumFragment.actionRightText.setText(R.string.pt180_archive_album_deselect);
			if(listHash != null && listHash.size() != 0){
				for (int i = 0; i < listHash.size(); i++) {
					Boolean flag = listHash.get(i).getFlag();
					if (!flag) {
						listHash.get(i).setFlag(true);
						checkNum++;
					}
				}
			}
		}
		dataChanged();
		
		
	}
	//分享文本信息
	public void shareText(){
		// Sends a fixed text through the system chooser with an empty title.
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, "This is my Share text.");
		shareIntent.setType("text/plain");
		startActivity(Intent.createChooser(shareIntent, ""));
	}
	
	/**
	 * Null checks allow this to run before onCreateView has found the views.
	 */
	public void initActionTitle() {
		if(mSwipeMenuListView!=null){
			mSwipeMenuListView.setVisibility(View.VISIBLE);
		}
		if(mListView!=null){
			mListView.setVisibility(View.GONE);
		}
	}
	
}
