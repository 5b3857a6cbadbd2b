/*
 * Shows the snapshot PNGs stored in a per-device folder as a grid and lets the user select, delete
 * and share them. onCreateView must run first, because it sets the folder, device id and screen
 * width that every later step reads. Each onResume then starts MyTask, which lists the folder off
 * the main thread, turns matching names into AlbumRecords with a formatted day and time, and hands
 * the sorted list to a fresh adapter. Selection state lives in the adapter's static mSelectedImage
 * and filesArray, and the title bar belongs to IP116sAlbumFragment through its static views, so
 * edit mode here is kept in step with those shared objects. Deleting files reruns the listing so
 * that the grid matches the folder again.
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
import com.selnevik.custom.gridimage.ImagePagerActivity;
import com.selnevik.custom.gridimage.Ip116sAlbumAdapter;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IP116sAlbumPictureFragment extends IP116sBaseFragment implements MediaScannerConnection.MediaScannerConnectionClient

{
    private static final Log LOG = Log.getLog();
    private View v;
    private GridView gridView;// 照片显示
    /**
     * True while checkboxes are shown. Leaving edit mode through onStop, hideActionTitle,
     * ActionBack or a confirmed delete restores the back and edit icons and hides the select text.
     */
    private boolean isEdit = false;
    private FragmentManager ftm;
    private Ip116sAlbumAdapter mAdapter;
    private File folder;
    /**
     * Replaced as a whole by each task result. While it is empty, the edit, select-all and back
     * actions treat the album as having nothing to act on.
     */
    private ArrayList<AlbumRecord> listpath = new ArrayList<AlbumRecord>();
    private int wmWidth;
    private RelativeLayout albumpicShareanddel;
    private String deviceId;
    /**
     * Select-all toggle. It starts true, so the first ActionRightText call flips it to false and
     * selects every picture.
     */
    private boolean isSelect = true;
    private String scanpath2;
    /**
     * Path of the single file handed to the media scanner once the connection is up. MyTask sets
     * it before calling startScan.
     */
    private String SCAN_PATH;
    private static final String FILE_TYPE = "image/*";
    private MediaScannerConnection conn;
    /**
     * Raw names from the last folder listing, including names the filter rejects.
     */
    private String[] allFiles;
    /**
     * Kept so that onStop can cancel a listing that is still running.
     */
    private AsyncTask<Void, Void, ArrayList<AlbumRecord>> onStartTask;
    private ImageButton share_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.ip116s_frag_picture_videos, null);
        ftm = getActivity().getSupportFragmentManager();
        initView();
        // deviceId has to be read before the folder path below is built from it.
        deviceId = getCache().getIP116DeviceId();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Screen width, passed to each adapter that MyTask creates.
        wmWidth = wm.getDefaultDisplay().getWidth();
        folder = new File(SystemUtility.getIP116sSnapshotPath(deviceId, ""));
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (folder != null)
        {
            // A new task starts on every resume, so pictures added while the user was away appear.
            // The handle lets onStop cancel it.
            onStartTask = new MyTask().execute();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.del_btn2:
                delPictures();
                break;
            case R.id.share_btn:
                // Entries are adapter positions stored as strings and parsed back to ints below.
                List<String> selectImg = Ip116sAlbumAdapter.mSelectedImage;
                if (selectImg == null || selectImg.size() == 0)
                {
                    return;
                }
                ArrayList<AlbumRecord> mFileArray = Ip116sAlbumAdapter.filesArray;
                List<String> mlistPath = new ArrayList<String>();
                int size = mFileArray.size();
                for (int i = 0; i < selectImg.size(); i++)
                {
                    int position = Integer.valueOf(selectImg.get(i));
                    // With exactly one record in the album, the first selected position is shared
                    // alone through the single-image path, and the method returns.
                    if (size == 1)
                    {
                        final String filepath = mFileArray.get(position).getFilePath();
                        shareSingleImage(filepath, SHARE_TYPE_IMG);
                        return;
                    }
                    // Positions at or beyond the current list size are skipped, so a stale
                    // selection after the list shrank adds nothing.
                    if (position < size) {
                        final String filepath = mFileArray.get(position).getFilePath();
                        mlistPath.add(filepath);
                    }
                }
                // Collected paths keep the order of mSelectedImage, not the order of the grid.
                shareMultipleImage(mlistPath, SHARE_TYPE_IMG);
                break;
        }
    }

    @Override
    public void onStop()
    {
        albumpicShareanddel.setVisibility(View.GONE);
        // Same reset as in hideActionTitle, so leaving the screen in edit mode does not leave the
        // shared title bar showing the select text and the close icon.
        if (isEdit)
        {
            if (mAdapter != null)
            {
                mAdapter.hideCheckbox();
            }
            IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
            IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
            isEdit = false;
        }

        // cancel(true) interrupts the background listing and, by AsyncTask rules, skips
        // onPostExecute, so a stopped fragment does not swap its adapter or touch the album title
        // label.
        if (onStartTask != null && onStartTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            onStartTask.cancel(true);
        }
        super.onStop();
    }

    @SuppressLint("ResourceAsColor")
    private void delPictures()
    {
        // Does nothing when the album is empty or nothing is selected. Otherwise it asks for
        // confirmation in a full-screen dialog.
        if (listpath == null || listpath.size() == 0)
        {
            return;
        }
        final List<String> selectImg = Ip116sAlbumAdapter.mSelectedImage;
        if (0 == selectImg.size())
        {
            return;
        }
        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_dialog_custom);

        RelativeLayout dialogRL = (RelativeLayout) build.findViewById(R.id.dialog_background);
        TextView title_tv = (TextView) build.findViewById(R.id.remind_text);
        TextView content_tv = (TextView) build.findViewById(R.id.content_text);
        content_tv.setText(R.string.ip116s_archive_album_delete1);
        // The title wording depends on whether one picture or several pictures are selected.
        if (selectImg.size() == 1)
        {
            title_tv.setText(R.string.db20_picture_delete_this);
        }
        else
        {
            title_tv.setText(R.string.db20_picture_delete_title);
        }

        dialogRL.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt180_replay_dialog));

        // The button with id custom_dialog_cancel is the one that deletes, and the button with id
        // custom_dialog_ok only dismisses. The variable names follow the action, not the id.
        final Button okButton = (Button) build.findViewById(R.id.custom_dialog_cancel);
        final Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_ok);

        okButton.setText(R.string.selnevik_yes);
        cancelButton.setText(R.string.selnevik_no);

        cancelButton.setBackgroundResource(R.drawable.w120_bt_blue_selector_left);
        cancelButton.setTextColor(getResources().getColor(R.color.ip116_button_tv_white));
        okButton.setBackgroundResource(R.drawable.w120_bt_gray_selector_right);
        okButton.setTextColor(getResources().getColor(R.color.h4_share_ac_text));

        //取消
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                build.dismiss();
            }
        });

        //确定
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaves edit mode before deleting, so the title bar matches the grid that the new
                // listing will build.
                IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
                IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
                IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
                albumpicShareanddel.setVisibility(View.GONE);
                IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);

                ArrayList<AlbumRecord> mFileArray = Ip116sAlbumAdapter.filesArray;
                int size = mFileArray.size();
                for (int i = 0; i < selectImg.size(); i++)
                {
                    int position = Integer.valueOf(selectImg.get(i));
                    // Positions at or beyond the list size are skipped rather than indexing past
                    // the end.
                    if (position < size)
                    {
                        final String filepath = mFileArray.get(position).getFilePath();
                        File file = new File(filepath);
                        SystemUtility.deleteFile(file);
                    }
                }

                // The folder is listed again to reflect the deletion. The new task replaces
                // mAdapter only in onPostExecute, so the two calls after this line still act on
                // the old adapter.
                onStartTask = new MyTask().execute();
                mAdapter.hideCheckbox();
                mAdapter.notifyDataSetChanged();
                isEdit = false;
                build.dismiss();
            }
        });
    }

    @Override
    public void hideActionTitle()
    {
        // The bar is hidden in every case. The rest of the reset runs only in edit mode.
        albumpicShareanddel.setVisibility(View.GONE);
        if (isEdit)
        {
            if (mAdapter != null)
            {
                mAdapter.hideCheckbox();
            }
            IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
            IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
            isEdit = false;
        }
    }

    private void initView()
    {
        gridView = (GridView) v.findViewById(R.id.gridView);
        albumpicShareanddel = (RelativeLayout) v.findViewById(R.id.albumpic_shareanddel);
        albumpicShareanddel.setVisibility(View.GONE);
        albumpicShareanddel.setAlpha(0.6f);
        ImageButton del_btn = (ImageButton) v.findViewById(R.id.del_btn2);
        del_btn.setColorFilter(getResources().getColor(R.color.textcolot));
        del_btn.setOnClickListener(this);
        share_btn = (ImageButton) v.findViewById(R.id.share_btn);
        share_btn.setOnClickListener(this);
    }

    /**
     * Opens the pager on the tapped picture and passes the whole list. The pager is started for a
     * result under request code 1001.
     */
    public void imageBrower(int position, ArrayList<AlbumRecord> dataList)
    {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("image_urls", dataList);
        intent.putExtra("image_index", position);
        startActivityForResult(intent, 1001);
    }

    private void startScan()
    {
        // Drops any previous connection first, so only the scan for the latest listing stays live.
        if (conn != null)
        {
            conn.disconnect();
        }
        // Called from doInBackground. connect returns at once, and onMediaScannerConnected
        // performs the actual scan.
        conn = new MediaScannerConnection(getActivity(), this);
        conn.connect();
    }

    @Override
    public void onMediaScannerConnected()
    {
        // Reading conn into a local keeps the null check and the call on the same object even if
        // conn is reassigned in the meantime.
        MediaScannerConnection current = conn;
        if (current != null)
        {
            current.scanFile(SCAN_PATH, FILE_TYPE);
        }
    }

    @Override
    public void onDestroy()
    {
        // Disconnects a scan that is still pending when the fragment is destroyed.
        if (conn != null)
        {
            conn.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onScanCompleted(String path, Uri uri)
    {
        // After the single scan, the connection is closed and cleared, so the next startScan has
        // nothing to disconnect.
        MediaScannerConnection current = conn;
        if (current != null)
        {
            current.disconnect();
        }
        conn = null;
    }

    /**
     * Ignored when the album is empty. Example: when isSelect is true, a call sets it to false,
     * the label reads deselect and all pictures are selected; the next call sets it back to true,
     * the label reads select and the selection is cleared.
     */
    public void ActionRightText()
    {
        if (listpath == null || listpath.size() == 0)
        {
            return;
        }
        isSelect = !isSelect;
        if (!isSelect)
        {
            IP116sAlbumFragment.actionRightText.setText(R.string.ip116s_archive_album_deselect);
            mAdapter.selectAll();
        }
        else
        {
            IP116sAlbumFragment.actionRightText.setText(R.string.ip116s_archive_album_select);
            mAdapter.delectAll();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Entering edit mode clears the selection, shows the checkboxes and the share/delete bar, and
     * swaps the title's right icon for the select text. When the toggle turns isEdit off, only the
     * adapter is refreshed here.
     */
    public void ActionRightImage()
    {
        if (listpath == null || listpath.size() == 0)
        {
            return;
        }
        isEdit = !isEdit;
        if (isEdit)
        {
            IP116sAlbumFragment.actionRightText.setVisibility(View.VISIBLE);
            mAdapter.delectAll();
            IP116sAlbumFragment.actionRightText.setText(R.string.ip116s_archive_album_select);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.GONE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116_nav_icon_x);
            mAdapter.showCheckbox();
            albumpicShareanddel.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void ActionCenterName()
    {
    }

    /**
     * An empty album goes straight back. In edit mode, the first back press only leaves edit mode,
     * and a second press navigates.
     */
    public void ActionBack()
    {
        if (listpath == null || listpath.size() == 0)
        {
            onBack();
            return;
        }
        if (isEdit)
        {
            if (mAdapter != null)
            {
                mAdapter.hideCheckbox();
            }
            IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
            IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
            IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
            IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
            albumpicShareanddel.setVisibility(View.GONE);
            isEdit = false;
        }
        else
        {
            onBack();
        }
    }

    @Override
    public boolean onBack()
    {
        // Resets the album fragment's static page index before switching the host to the live
        // video screen. mContext must be an IP116sMainActivity, or the cast throws
        // ClassCastException.
        IP116sAlbumFragment.index = 0;
        IP116sMainActivity main = (IP116sMainActivity) mContext;
        main.startFragment(IP116sMainActivity.ID_IP116_LIVEVIDEO);
        if (mAdapter != null)
        {
            mAdapter.hideCheckbox();
        }
        // Returning true reports the back press as handled.
        return true;
    }

    /**
     * Rebuilds the picture list. It runs on each resume and after each confirmed delete.
     */
    class MyTask extends AsyncTask<Void, Void, ArrayList<AlbumRecord>>
    {
        @Override
        protected ArrayList<AlbumRecord> doInBackground(Void... params)
        {
            // The task builds a new list, which onPostExecute hands to the adapter and stores as
            // the list the edit and select actions check.
            ArrayList<AlbumRecord> list = new ArrayList<AlbumRecord>();
            // folder.list() returns null if the folder is missing or unreadable, which gives an
            // empty list and no scan.
            allFiles = folder.list();
            if (allFiles!= null && allFiles.length > 0)
            {
                // Walks the names from last to first. Collections.sort later imposes AlbumRecord's
                // own ordering, and because that sort is stable, the reverse walk only decides the
                // order among equal records.
                for (int i = allFiles.length; i > 0; i--)
                {
                    String fileName = allFiles[i - 1];
                    // Only names containing both ".png" and PIC_FILE_NAME are kept. After
                    // PIC_FILE_NAME is removed, exactly 19 characters must remain, or the file is
                    // ignored.
                    if (fileName.contains(".png")  && fileName.contains(SystemUtility.PIC_FILE_NAME)){
                        String mFileName = fileName.replace(SystemUtility.PIC_FILE_NAME, "");
                        if (mFileName.length() == 19)
                        {
                            // Layout of the 19 characters: 0–3 year, 4–5 month, 6–7 day, 8 unread,
                            // 9–10 hour, 11–12 minute, 13–14 second, and 15–18 unread.
                            String year = mFileName.substring(0, 4);
                            LOG.i("year:" + year);
                            String month = mFileName.substring(4, 6);
                            // One leading zero is dropped from the month, so "07" shows as "7" and
                            // "11" stays "11". The day keeps its leading zero.
                            if (month.substring(0, 1).equals("0"))
                            {
                                month = month.substring(1, 2);
                            }
                            LOG.i("month:" + month);
                            String day = mFileName.substring(6, 8);
                            LOG.i("date:" + day);
                            String mDay = "";
                            // Cached date-order setting: 0 gives year/month/day, 1 gives
                            // month/day/year, and 2 or any other value gives day/month/year.
                            int index = mApp.getCache().getIP116DeviceTime();
                            switch (index)
                            {
                                case 0:
                                    mDay = year + "/" + month + "/" + day;
                                    break;
                                case 1:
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
                            String h = mFileName.substring(9, 11);
                            LOG.i("h :" + h);
                            String m = mFileName.substring(11, 13);
                            LOG.i("m :" + m);
                            String s = mFileName.substring(13, 15);
                            LOG.i("s :" + s);
                            String mTime = "";
                            // An hour of "00" is kept as is. Otherwise one leading zero is
                            // dropped, so "09" becomes "9" and "13" stays "13". Minutes and
                            // seconds keep both digits.
                            if (h.substring(0, 2).equals("00"))
                            {
                                mTime = h + ":" + m + ":" + s;
                            }
                            else
                            {
                                if (h.substring(0, 1).equals("0"))
                                {
                                    h = h.substring(1, 2);
                                }
                                mTime = h + ":" + m + ":" + s;
                            }
                            LOG.i("mTime:" + mTime);
                            // Full path for the record. scanpath2 is only scratch space that is
                            // reused for each file.
                            scanpath2 = SystemUtility.getIP116sSnapshotPath(deviceId, fileName);
                            AlbumRecord record = new AlbumRecord();
                            record.setFilePath(scanpath2);
                            record.setFileName(fileName);
                            record.setDay(mDay);
                            record.setTime(mTime);
                            // Every record starts unselected.
                            record.setFlag(false);
                            list.add(record);
                        }
                    }
                }
                Collections.sort(list);
                // The scanned file is the first raw name in the listing, which may be a name the
                // filter rejected.
                SCAN_PATH = SystemUtility.getIP116sSnapshotPath(deviceId, allFiles[0]);
                // The media scan starts only when the listing returned at least one name.
                startScan();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<AlbumRecord> result)
        {
            // The new list becomes the one the title-bar actions check, and a new adapter replaces
            // the old one in the grid.
            listpath = result;
            mAdapter = new Ip116sAlbumAdapter(IP116sAlbumPictureFragment.this, result, getActivity(), wmWidth);
            gridView.setAdapter(mAdapter);
            int count = result.size();
            // With 5 pictures, the album label reads the picture title followed by "(5)". With
            // none, it shows the bare title.
            if(count >0){
                IP116sAlbumFragment.album_pictures.setText(getResources().getString(R.string.ip116_album_pictures) + "(" + count + ")");
            }else{
                IP116sAlbumFragment.album_pictures.setText(getResources().getString(R.string.ip116_album_pictures));
            }
        }
    }

    /**
     * Sends a fixed text through the system share chooser. The chooser title is the escaped
     * literal.
     */
    public void shareText()
    {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "This is my Share text.");
        //分享文本
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "\u5206\u4eab\u5230"));
    }
}
