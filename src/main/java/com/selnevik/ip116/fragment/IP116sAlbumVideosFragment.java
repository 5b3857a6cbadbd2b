/*
 * Shows the device's recorded videos as a grid of thumbnails and lets the user share or delete
 * them. onCreateView finds the device's record folder and starts MyTask. MyTask lists that folder
 * in the background, turns each matching thumbnail name into an AlbumRecord with a formatted day
 * and time, and hands the sorted list to a new Ip116sAlbumVideosAdapter in onPostExecute.
 * ActionRightImage, ActionRightText and ActionBack drive an edit mode that shows checkboxes and a
 * share/delete bar and changes the parent album fragment's static action-bar views. Sharing and
 * deleting read the selection from the adapter's static mSelectedImage and filesArray, and map
 * each .png thumbnail path to its .mp4 by swapping the last three characters.
 */
package com.selnevik.ip116.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.ip116.Ip116sAlbumVideosAdapter;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IP116sAlbumVideosFragment extends IP116sBaseFragment implements
		MediaScannerConnection.MediaScannerConnectionClient {

	private static final Log LOG = Log.getLog();

	private View v;
	private GridView gridView;
	private FragmentManager ftm;
	/**
	 * Full path of the record most recently built in MyTask; it is reassigned for each matching
	 * file.
	 */
	private String videolistpath;
	/**
	 * Current record list, replaced whole by each MyTask result; the empty checks in the action
	 * handlers use it to ignore taps when nothing is shown.
	 */
	private ArrayList<AlbumRecord> videoslistpath = new ArrayList<AlbumRecord>();
	private Ip116sAlbumVideosAdapter mAdapter;
	private File folder;
	/**
	 * Latest listing task; onStop cancels it if unfinished, and onResume starts a new one only
	 * when it was cancelled.
	 */
	private AsyncTask<Void, Void, ArrayList<AlbumRecord>> onStartTask;
	/**
	 * Raw names from the last folder listing, in the order File.list returned them.
	 */
	private String[] videosallFiles;
	private RelativeLayout albumpicShareanddel;
	private ImageButton share_btn;
	private String deviceId;
	private static final String FILE_TYPE = "image/*";
	/**
	 * Path handed to the media scanner; MyTask sets it to the first listing entry.
	 */
	private String SCAN_PATH;
	private MediaScannerConnection conn;
	private int wmWidth;
	/**
	 * True while the checkboxes and the share/delete bar are shown.
	 */
	private boolean isEdit = false;
	/**
	 * When true, the next ActionRightText tap selects all; when false, it clears the selection.
	 */
	private boolean isSelect = true;

	/**
	 * initView must run after inflation because it looks up views in v. The listing task is
	 * started last, so the grid, width and device id it uses are already set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		v = inflater.inflate(R.layout.ip116s_frag_picture_videos, null);
		ftm = getActivity().getSupportFragmentManager();
		initView();
		this.deviceId = getCache().getIP116DeviceId();
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		wmWidth = wm.getDefaultDisplay().getWidth();
		folder = new File(SystemUtility.getIP116sRecordPath(deviceId, ""));

		if (folder == null) {
			return v;
		}

		onStartTask = new MyTask().execute();

		return v;
	}

	/**
	 * The task is restarted only if onStop cancelled it; a task that has finished or is still
	 * running is left alone.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (onStartTask != null && onStartTask.isCancelled()) {
			onStartTask = new MyTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn:
			// Selections are stored as string positions into filesArray; a position at or beyond
			// its size is skipped.
			List<String> selected = Ip116sAlbumVideosAdapter.mSelectedImage;
			if (selected != null && selected.size() != 0) {
				ArrayList<AlbumRecord> mFileArray = Ip116sAlbumVideosAdapter.filesArray;
				List<String> mlistPath = new ArrayList<String>();
				int size = mFileArray.size();
				for (int i = 0; i < selected.size(); i++) {
					int position = Integer.valueOf(selected.get(i));
					// When the grid holds only one record, the first selection is shared on its
					// own and the method returns without building a list.
					if (size == 1) {
						String filepath = mFileArray.get(position).getFilePath();
						// Replaces the last three characters, so a thumbnail path ending in .png
						// becomes the same path ending in .mp4.
						String mShareFilepath = (String) filepath.subSequence(0,
								filepath.length() - 3) + "mp4";
						shareSingleImage(mShareFilepath, SHARE_TYPE_VODE);
						return;
					}
					if (position < size) {
						String filepath = mFileArray.get(position).getFilePath();
						String mShareFilepath = (String) filepath.subSequence(0,
								filepath.length() - 3) + "mp4";
						mlistPath.add(mShareFilepath);
					}
				}

				shareMultipleImage(mlistPath, SHARE_TYPE_VODE);
			}
			break;
		case R.id.del_btn2:
			delVideo();
			break;

		}
	}

	/**
	 * Leaves edit mode before stopping, so the parent's shared action bar shows the back and edit
	 * icons again. It then cancels an unfinished listing, so that task's onPostExecute does not
	 * run.
	 */
	@Override
	public void onStop() {
		albumpicShareanddel.setVisibility(View.GONE);
		if (isEdit) {
			if (mAdapter != null) {
				mAdapter.hideCheckbox();
			}
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionBack_imgb
					.setImageResource(R.drawable.ip116s_ic_back);
			IP116sAlbumFragment.actionRight_imgb
					.setImageResource(R.drawable.ip116s_ic_edit);
			isEdit = false;
		}
		if (onStartTask != null
				&& onStartTask.getStatus() != AsyncTask.Status.FINISHED) {
			onStartTask.cancel(true);
		}
		super.onStop();
	}

	/**
	 * Asks for confirmation in a full-screen custom dialog and deletes the selected records on
	 * yes. Nothing happens when the list or the selection is empty.
	 */
	@SuppressLint("ResourceAsColor")
	private void delVideo() {
		if (videoslistpath == null || videoslistpath.size() == 0) {
			return;
		}
		final List<String> selected = Ip116sAlbumVideosAdapter.mSelectedImage;
		if (selected.size() == 0) {
			return;
		}

		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		window.setContentView(R.layout.pt180_dialog_custom);

		final RelativeLayout dialogRL = (RelativeLayout) build
				.findViewById(R.id.dialog_background);
		TextView title_tv = (TextView) build.findViewById(R.id.remind_text);
		TextView msg_tv = (TextView) build.findViewById(R.id.content_text);
		msg_tv.setText(R.string.ip116s_archive_album_delete1);
		// The title is singular for exactly one selected item and plural otherwise.
		if (selected.size() == 1) {
			title_tv.setText(R.string.db20_video_delete_this);
		} else {
			title_tv.setText(R.string.db20_video_delete_title);
		}
		dialogRL.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pt180_replay_dialog));

		// The yes button is the view with id custom_dialog_cancel and the no button is the one
		// with id custom_dialog_ok; only the yes button deletes.
		Button okButton = (Button) build.findViewById(R.id.custom_dialog_cancel);
		Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_ok);
		okButton.setText(R.string.selnevik_yes);
		cancelButton.setText(R.string.selnevik_no);
		cancelButton.setBackgroundResource(R.drawable.w120_bt_blue_selector_left);
		cancelButton.setTextColor(getResources().getColor(
				R.color.ip116_button_tv_white));
		okButton.setBackgroundResource(R.drawable.w120_bt_gray_selector_right);
		okButton.setTextColor(getResources().getColor(
				R.color.h4_share_ac_text));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
				IP116sAlbumFragment.actionBack_imgb
						.setImageResource(R.drawable.ip116s_ic_back);
				IP116sAlbumFragment.actionRight_imgb
						.setImageResource(R.drawable.ip116s_ic_edit);
				albumpicShareanddel.setVisibility(View.GONE);
				IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);

				ArrayList<AlbumRecord> mFileArray = Ip116sAlbumVideosAdapter.filesArray;
				int size = mFileArray.size();
				for (int i = 0; i < selected.size(); i++) {
					int position = Integer.valueOf(selected.get(i));
					if (position < size) {
						String filepath = mFileArray.get(position).getFilePath();

						// Both the thumbnail and the video derived from it are removed, so the
						// record is gone from the next listing, which matches only .png names.
						File mThumbFile = new File(filepath);
						SystemUtility.deleteFile(mThumbFile);

						String mVideoFilepath = (String) filepath.subSequence(0,
								filepath.length() - 3) + "mp4";
						File mVideoFile = new File(mVideoFilepath);
						SystemUtility.deleteFile(mVideoFile);
					}
				}
				// The reload is asynchronous, and onPostExecute later replaces mAdapter, so the
				// hide and refresh below act on the old adapter until then.
				onStartTask = new MyTask().execute();
				mAdapter.hideCheckbox();
				mAdapter.notifyDataSetChanged();
				isEdit = false;
				build.dismiss();
			}
		});
	}

	/**
	 * Same reset as onStop, but the task is not cancelled. mAdapter is used without a null check:
	 * isEdit can only become true after a non-empty result was delivered, and that delivery also
	 * created mAdapter.
	 */
	@Override
	public void hideActionTitle() {
		albumpicShareanddel.setVisibility(View.GONE);
		if (isEdit) {
			mAdapter.hideCheckbox();
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionBack_imgb
					.setImageResource(R.drawable.ip116s_ic_back);
			IP116sAlbumFragment.actionRight_imgb
					.setImageResource(R.drawable.ip116s_ic_edit);
			isEdit = false;
		}
	}

	/**
	 * The bar starts hidden and semi-transparent, and both buttons route to this fragment's
	 * onClick.
	 */
	private void initView() {
		gridView = (GridView) v.findViewById(R.id.gridView);
		albumpicShareanddel = (RelativeLayout) v
				.findViewById(R.id.albumpic_shareanddel);
		albumpicShareanddel.setVisibility(View.GONE);
		albumpicShareanddel.setAlpha(0.6f);
		ImageButton del_btn = (ImageButton) v.findViewById(R.id.del_btn2);
		del_btn.setColorFilter(getResources().getColor(R.color.textcolot));
		del_btn.setOnClickListener(this);
		share_btn = (ImageButton) v.findViewById(R.id.share_btn);
		share_btn.setOnClickListener(this);

	}

	/**
	 * Opens the player at the given record within the full list. It replaces the content frame and
	 * adds the transaction to the back stack, so back returns to this grid.
	 */
	public void playVideo(int position, ArrayList<AlbumRecord> dataList) {
		FragmentTransaction tt = ftm.beginTransaction();
		IP116sAlbumVideoPlayFragment albumVideoPlay = new IP116sAlbumVideoPlayFragment(dataList,
				position, dataList.size());
		tt.addToBackStack(null);
		tt.replace(R.id.content_frame, albumVideoPlay, "AlbumVideoPlayFragmentTag").commit();
	}

	/**
	 * Drops any earlier connection before opening a new one; the scan itself is requested from
	 * onMediaScannerConnected once the connection is up.
	 */
	private void startScan() {
		if (conn != null) {
			conn.disconnect();
		}
		conn = new MediaScannerConnection(this.getActivity(), this);
		conn.connect();
	}

	/**
	 * Reads conn once into a local, so the null check and the scan use the same connection.
	 */
	@Override
	public void onMediaScannerConnected() {
		MediaScannerConnection current = conn;
		if (current != null) {
			current.scanFile(SCAN_PATH, FILE_TYPE);
		}
	}

	/**
	 * Closes a scanner connection that is still open when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		if (conn != null) {
			conn.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// The connection is used for a single file, so it is closed and cleared as soon as that
		// scan completes. A scan of an earlier connection may complete after a reload has cleared it.
		MediaScannerConnection current = conn;
		if (current != null) {
			current.disconnect();
		}
		conn = null;
	}

	/**
	 * Toggles between select all and clear all, and labels the text view with the next action;
	 * ignored while the list is empty.
	 */
	public void ActionRightText() {
		if (videoslistpath == null || videoslistpath.size() == 0) {
			return;
		}
		isSelect = !isSelect;
		if (!isSelect) {
			IP116sAlbumFragment.actionRightText
					.setText(R.string.ip116s_archive_album_deselect);
			mAdapter.selectAll();
		} else {
			IP116sAlbumFragment.actionRightText
					.setText(R.string.ip116s_archive_album_select);
			mAdapter.delectAll();
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Entering edit mode clears any earlier selection, resets the select toggle and swaps the back
	 * icon for a close icon. Toggling off here only refreshes the grid; ActionBack, onStop,
	 * hideActionTitle or a confirmed delete restore the bar and icons.
	 */
	public void ActionRightImage() {
		if (videoslistpath == null || videoslistpath.size() == 0) {
			return;
		}
		isEdit = !isEdit;
		if (isEdit) {
			IP116sAlbumFragment.actionRightText.setVisibility(View.VISIBLE);
			mAdapter.delectAll();
			isSelect = true;
			IP116sAlbumFragment.actionRightText
					.setText(R.string.ip116s_archive_album_select);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.GONE);
			IP116sAlbumFragment.actionBack_imgb
					.setImageResource(R.drawable.ip116s_act_icon_x);
			mAdapter.showCheckbox();
			albumpicShareanddel.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void ActionCenterName() {

	}

	/**
	 * With no records this always navigates away. Otherwise, a back press in edit mode only leaves
	 * edit mode, and a back press outside it navigates.
	 */
	public void ActionBack() {
		if (videoslistpath == null || videoslistpath.size() == 0) {
			onBack();
			return;
		}

		if (isEdit) {
			if (mAdapter != null) {
				mAdapter.hideCheckbox();
			}
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionBack_imgb
					.setImageResource(R.drawable.ip116s_ic_back);
			IP116sAlbumFragment.actionRight_imgb
					.setImageResource(R.drawable.ip116s_ic_edit);
			albumpicShareanddel.setVisibility(View.GONE);
			isEdit = false;
		} else {
			onBack();
		}
	}

	/**
	 * Resets the parent album's static index to 0 and switches the main activity to its live video
	 * fragment, so mContext must be an IP116sMainActivity. Returns true to mark the back press
	 * handled.
	 */
	@Override
	public boolean onBack() {
		IP116sAlbumFragment.index = 0;
		IP116sMainActivity main = (IP116sMainActivity) mContext;
		main.startFragment(IP116sMainActivity.ID_IP116_LIVEVIDEO);
		return true;
	}

	/**
	 * Sends a fixed plain-text message through the system chooser and does not touch the video
	 * list.
	 */
	public void shareText() {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);// 设置分享行为
		shareIntent.putExtra(Intent.EXTRA_TEXT, "This is my Share text.");
		shareIntent.setType("text/plain");// 设置分享内容的类型
		startActivity(Intent.createChooser(shareIntent, "分享到")); // 需要设置分享窗口标题
	}

	/**
	 * Background listing of the record folder; only names containing both .png and the video file
	 * marker become records.
	 */
	class MyTask extends AsyncTask<Void, Void, ArrayList<AlbumRecord>> {
		@Override
		protected ArrayList<AlbumRecord> doInBackground(Void... params) {
			// A new list is built, which onPostExecute hands to the adapter and stores as
			// videoslistpath.
			ArrayList<AlbumRecord> list = new ArrayList<AlbumRecord>();
			videosallFiles = folder.list();
			if (videosallFiles == null || videosallFiles.length <= 0) {
				return list;
			}
			// Walks the listing from its last entry to its first; the sort below sets the final
			// order.
			for (int i = videosallFiles.length; i > 0; i--) {
				String fileName = videosallFiles[i - 1];
				if (fileName.contains(".png")
						&& fileName.contains(SystemUtility.VIDEO_FILE_NAME)) {
					fileName = fileName.replace(SystemUtility.VIDEO_FILE_NAME,
							"");
					// The date is read from characters 0 to 7 and the time from 9 to 14. A name
					// with 8 date digits, one separator, 6 time digits and .png gives 8 + 1 + 6 +
					// 4 = 19; names of any other length are skipped.
					if (fileName.length() != 19) {
						continue;
					}
					String year = fileName.substring(0, 4);
					LOG.i("year:" + year);
					String month = fileName.substring(4, 6);

					// A leading zero is dropped from the month, so 03 becomes 3, while the day
					// keeps both digits.
					if (month.substring(0, 1).equals("0")) {
						month = month.substring(1, 2);
					}
					LOG.i("month:" + month);

					String day = fileName.substring(6, 8);
					LOG.i("date:" + day);

					String mDay = "";
					// The cached display setting picks the order: 0 gives year/month/day, 1 gives
					// month/day/year, and 2 or any other value gives day/month/year.
					int index = mApp.getCache().getIP116DeviceTime();
					switch (index) {
					case 0:
						mDay = year + "/" + month + "/" + day;
						break;
					case 1:
						// month/day/year
						mDay = month + "/" + day + "/" + year;
						break;
					case 2:
						mDay = day + "/" + month + "/" + year;
						break;
					default:
						mDay = day + "/" + month + "/" + year;
						break;
					}
					LOG.i("mDay :" + mDay);
					String h = fileName.substring(9, 11);
					LOG.i("h :" + h);
					String m = fileName.substring(11, 13);
					LOG.i("m :" + m);
					String s = fileName.substring(13, 15);
					LOG.i("s :" + s);
					String mTime = "";
					// Hour 00 is kept as 00, and any other hour loses a leading zero, so 07
					// becomes 7 and 14 stays 14. Minutes and seconds always keep two digits.
					if (h.substring(0, 2).equals("00")) {
						mTime = h + ":" + m + ":" + s;
					} else {
						if (h.substring(0, 1).equals("0")) {
							h = h.substring(1, 2);
						}
						mTime = h + ":" + m + ":" + s;
					}
					LOG.i("fileName-->:" + fileName);

					// The stored path points at the .png thumbnail under its original name, before
					// the marker was stripped; share and delete derive the .mp4 from it.
					videolistpath = SystemUtility.getIP116sRecordPath(
							deviceId, videosallFiles[i - 1]);
					AlbumRecord albumRecord = new AlbumRecord();
					albumRecord.setFilePath(videolistpath);
					albumRecord.setFileName(fileName);
					albumRecord.setDay(mDay);
					albumRecord.setTime(mTime);
					albumRecord.setFlag(false);
					list.add(albumRecord);
				}
			}
			// 排序
			Collections.sort(list);
			// The scan targets the first name in the raw listing, which need not be one of the
			// records kept above. This line is reached only for a non-empty listing, since an
			// empty one returned earlier.
			SCAN_PATH = SystemUtility.getIP116sRecordPath(deviceId,
					videosallFiles[0]);
			startScan();
			return list;
		}

		/**
		 * Runs on the main thread and builds a fresh adapter for each result. The parent's videos
		 * label shows the count in parentheses when it is above zero; for example, 5 records give
		 * the label followed by (5).
		 */
		@Override
		protected void onPostExecute(ArrayList<AlbumRecord> result) {
			videoslistpath = result;
			mAdapter = new Ip116sAlbumVideosAdapter(IP116sAlbumVideosFragment.this,
					result, getActivity(), wmWidth);
			gridView.setAdapter(mAdapter);
			int count = result.size();
			if (count > 0) {
				IP116sAlbumFragment.album_videos.setText(getResources()
						.getString(R.string.ip116_album_videos)
						+ "(" + count + ")");
			} else {
				IP116sAlbumFragment.album_videos.setText(getResources()
						.getString(R.string.ip116_album_videos));
			}
		}
	}

}
