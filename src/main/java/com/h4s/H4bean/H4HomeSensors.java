/*
 * Drives the home screen's horizontal pager: page 0 is a home summary and every later page is a
 * live view for one device id taken from the sensor list at the same index. Callers pass the
 * device list and page count in, and updateHomeSensors can pass a new pair later.
 * ViewLiveSensorEvent builds the indicator dots, and on its first run builds the pager and its
 * adapter. The adapter inflates each page and wires its play, sound, talk, snapshot, record and
 * privacy controls to NativeAgent and to the fragment. The page-change listener stops playback and
 * recording on the page being left and loads the privacy and online state of the new one.
 * mPosition, isPlay, deviceid and recordDate are outer fields, and the listener, the adapter's
 * click handlers and the firmware-update dialogs all read and write them.
 */
package com.h4s.H4bean;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.jninative.MemoryCache;
import com.base.jninative.NativeAgent;
import com.base.utils.Account;
import com.base.utils.FCI;
import com.base.utils.Log;
import com.base.utils.MyUtil;
import com.base.utils.task.StartModuleActivity;
import com.h4s.DateUtils;
import com.h4s.H4fragment.H4MainFragment;
import com.h4s.H4sCtrl;
import com.h4s.ToastUtil;
import com.module.h4s.R;
import com.view.JazzyViewPager;
import com.view.OutlineContainer;
import com.view.SwitchButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds no playback itself; every stream, audio, snapshot and recording action goes through the
 * NativeAgent singleton, so only one device page can play at a time.
 */
public class H4HomeSensors {
    private static final Log LOG = Log.getLog();
    /**
     * Filled with the screen metrics in the constructor before the pager is built, because
     * setupJazziness sizes the pager from these values.
     */
    private DisplayMetrics dm = new DisplayMetrics();
    /**
     * One indicator dot per page, in page order; this array is replaced only when the page count
     * changes.
     */
    private ImageView[] imageViews;
    private ImageView imageView;
    /**
     * Created by setupJazziness and placed inside pageLayout; page views are looked up through its
     * findViewFromObject by page index.
     */
    public JazzyViewPager mJazzy;
    private ViewGroup viewPoints;
    private int mCountPage;
    /**
     * Page count that the current dots were built for; 0 before the first build, so the first call
     * always builds them.
     */
    private int imgCount = 0;
    /**
     * Index of the selected page; 0 is the home page and any value above 0 is a device page whose
     * id is mSensorList.get(mPosition).
     */
    protected int mPosition = 0;
    protected int mPosPressed = -1;
    protected String uid_pressed = "";
    private SensorCtrlAdapter pagerAdapter;
    public String deviceid;
    /**
     * True from a play tap until page change, stopPlay or a "no update" answer; showBuffing and
     * hideBuffing only act while it is set.
     */
    boolean isPlay = false;
    protected Handler handler = new Handler();
    private Activity mActivity;
    private RelativeLayout pageLayout;

    /**
     * Device ids aligned with page positions; device pages read the entry at their own index,
     * while the home page reads none.
     */
    private ArrayList<String> mSensorList;
    /**
     * Number of one-second timer ticks in the current recording; reset to 0 when recording starts.
     */
    private int recordNum;
    /**
     * Timestamp shared by the .mp4 and .png names of the latest recording, so both files can be
     * found and deleted together.
     */
    private String recordDate;
    private H4MainFragment ftm;
    /**
     * Date patterns chosen by the device's cached "date_format" value used as an index, so that
     * value must be "0", "1" or "2".
     */
    private String[] dateFormate = {"yyyy/MM/dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss"};
    private View mView;
    /**
     * Size of the video area; in portrait its height is derived from the width so that the area
     * keeps a 1280 by 720 proportion.
     */
    private int wmHeight, wmWidth, mAViewHeight, mAViewWidth;
    /**
     * Last privacy mode applied by setPrivMode; "-1" matches no real mode, so after a reset the
     * next call always updates the page.
     */
    private String last_priv_mode = "-1";
    /**
     * The firmware-update dialog currently shown; each new update dialog dismisses the previous
     * one first, so at most one stays open.
     */
    private Dialog build;
    /**
     * Firmware details read from the memory cache by getDeviceLates and passed on to the update
     * dialog.
     */
    private String latest_url = "";
    private String latestFw = "";
    private String forceUpdate = "";
    protected Toast toast;

    /**
     * Stores the arguments, reads the screen metrics, then builds the dots and pager through
     * ViewLiveSensorEvent; the metrics must be read first because the pager's size comes from
     * them.
     */
    public H4HomeSensors(Activity mActivity, H4MainFragment ftm, View view, ViewGroup viewPoints, ArrayList<String> mSensorList, int mCountPage) {
        this.mActivity = mActivity;
        this.mView = view;
        this.mSensorList = mSensorList;
        this.ftm = ftm;
        this.viewPoints = viewPoints;
        this.mCountPage = mCountPage;
        mPosPressed = -1;
        uid_pressed = "";
        this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // A single page means only the home page, so the dots are hidden; ViewLiveSensorEvent
        // applies the same rule again.
        if (this.mCountPage == 1) {
            this.viewPoints.setVisibility(View.GONE);
        }
        this.ViewLiveSensorEvent(this.mSensorList, this.mCountPage);

        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        wmHeight = wm.getDefaultDisplay().getHeight();
        wmWidth = wm.getDefaultDisplay().getWidth();
        // In portrait, for example a width of 1080 gives a height of 1080 * 720 / 1280 = 607 in
        // integer math; in landscape these sizes are only set when a device page is inflated.
        if (wmHeight > wmWidth) {
            mAViewHeight = wmWidth * 720 / 1280;
            mAViewWidth = wmWidth;
        }

    }

    /**
     * Must run after setupJazziness, because it adds mJazzy to the layout and mJazzy is null until
     * then.
     */
    private void initSensorCtrlView() {
        pageLayout = (RelativeLayout) mView.findViewById(R.id.aw1_h_sensorctrl);
        pageLayout.addView(mJazzy);
    }

    /**
     * Creates the adapter and the pager together, so the page count held by the adapter matches
     * the dots.
     */
    private void setupJazziness(JazzyViewPager.TransitionEffect effect, int count) {
        pagerAdapter = new SensorCtrlAdapter(count);
        mJazzy = new JazzyViewPager(mActivity);
        mJazzy.setTransitionEffect(effect);
        mJazzy.setAdapter(pagerAdapter);
        mJazzy.setPageMargin(5);
        // Keeping every page off screen alive lets findViewFromObject return a view for any index,
        // which the listener and the privacy code depend on.
        mJazzy.setOffscreenPageLimit(count);
        mJazzy.setClipChildren(false);
        // The pager takes four fifths of the screen width and the full height; for example a width
        // of 1080 gives 864 pixels.
        mJazzy.setLayoutParams(new WindowManager.LayoutParams(dm.widthPixels * 4 / 5, dm.heightPixels));
        mJazzy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // The first loop step sets each dot to full opacity and then dims every dot except
                // the selected one to half.
                int index = mJazzy.getCurrentItem();
                for (int i = 0; i < imageViews.length; i++) {
                    imageViews[i].setAlpha(1.0f);
                    if (index == i) {
                        continue;
                    } else {
                        imageViews[i].setAlpha(0.5f);
                    }
                }


                // Tells the fragment that playback has stopped whenever the page changes, whether
                // or not anything was playing.
                ftm.statPlay(false);
                // mPosition still holds the page being left here, so the teardown below acts on
                // that page's view before the index is updated.
                if (isPlay && mPosition > 0) {
                    NativeAgent.getInstance().stopPlayer();
                    NativeAgent.getInstance().onDisConnect();
                    isPlay = false;
                    View pagerView = (View) mJazzy.findViewFromObject(mPosition);

                    GLSurfaceView mainGlSurface = (GLSurfaceView) pagerView.findViewById(R.id.aw1_main_glsurface_gl);
                    ImageView playImgb = (ImageView) pagerView.findViewById(R.id.aw1_video_play_imgb);
                    ProgressBar pbr = (ProgressBar) pagerView.findViewById(R.id.aw1_video_buffing_pBar);
                    RelativeLayout logoRlt = (RelativeLayout) pagerView.findViewById(R.id.aw1_video_logo_rlt);
                    RelativeLayout rec_rlt = (RelativeLayout) pagerView.findViewById(R.id.aw1_video_rec_rlt);
                    TextView timingTv = (TextView) pagerView.findViewById(R.id.aw1_video_rectiming_tv);
                    LinearLayout video_page_llt = (LinearLayout) pagerView.findViewById(R.id.ip116s_video_page_llt);
                    ImageView live_imgb = (ImageView) pagerView.findViewById(R.id.ip116s_live_pic_imgb);
                    ProgressBar talk_loading = (ProgressBar) pagerView.findViewById(R.id.ip116s_talk_loading);
                    // Returns the old page to its idle look: the play button is shown again, and
                    // the buffering, control, logo, recording and timer views are hidden.
                    talk_loading.setVisibility(View.GONE);

                    pbr.setVisibility(View.GONE);
                    playImgb.setVisibility(View.VISIBLE);
                    video_page_llt.setVisibility(View.GONE);
                    logoRlt.setVisibility(View.GONE);
                    rec_rlt.setVisibility(View.GONE);
                    timingTv.setVisibility(View.GONE);
                    mainGlSurface.requestRender();

                    // Shows the last saved live.png of the device that was just left, so its page
                    // shows a still image instead of a blank surface.
                    String gid = mSensorList.get(mPosition);
                    String email = H4sCtrl.getCache().getUsername();
                    String picpath = FCI.getSnapshotPath(gid, "live.png", email);
                    File file = new File(picpath);
                    if (file.exists()) {
                        Bitmap bm = BitmapFactory.decodeFile(picpath);
                        live_imgb.setBackground(new BitmapDrawable(bm));
                        live_imgb.setVisibility(View.VISIBLE);
                    }

                    // Leaving a page while recording stops the native MP4 writer and the tick
                    // timer, and resets the record icon.
                    if (pagerAdapter.isStartRecord) {
                        if (pagerAdapter.timer != null) {
                            pagerAdapter.timer.cancel();
                        }
                        pagerAdapter.isStartRecord = false;
                        NativeAgent.getInstance().onStopRecordMP4();
                        ImageView record_imgv = (ImageView) pagerView.findViewById(R.id.ip116s_video_record_imgv);
                        record_imgv.setImageResource(R.drawable.w020_h_video01);
                    }

                    // A recording with fewer than four timer ticks is deleted with its preview
                    // image; for example recordNum 3 removes both files while 4 keeps them.
                    if (recordDate != null && recordNum < 4) {
                        String mp4 = FCI.IP116Plus_VIDEO_FILE_NAME + recordDate + ".mp4";
                        String mp4_path = FCI.getRecordPath(deviceid, mp4, email);
                        File mp4_file = new File(mp4_path);
                        FCI.deleteFile(mp4_file);

                        String pic = FCI.IP116Plus_VIDEO_FILE_NAME + recordDate + ".png";
                        String pic_path = FCI.getRecordPath(deviceid, pic, email);
                        File pic_file = new File(pic_path);
                        FCI.deleteFile(pic_file);
                    }

                }

                // From here on mPosition and deviceid describe the newly selected page.
                mPosition = index;
                if (mPosition > 0) {
                    View pager = mJazzy.findViewFromObject(mPosition);
                    ImageView playImgb = (ImageView) pager.findViewById(R.id.aw1_video_play_imgb);
                    deviceid = mSensorList.get(index);
                    // Publishes the selected device id to the shared cache for the rest of the
                    // app.
                    H4sCtrl.getCache().setIP116Gid(deviceid);

                    // Per-device values are stored under keys made of the device id followed by a
                    // suffix such as "priv_mode".
                    String private_mode = H4sCtrl.getMemoryCache().get(deviceid + "priv_mode");
                    String date_temp = H4sCtrl.getMemoryCache().get(deviceid + "date_format");
                    String timestmp = H4sCtrl.getMemoryCache().get(deviceid + "priv_on_sec");
                    // Runs after mPosition is updated, so setPrivMode works on the new page's
                    // view.
                    setPrivMode(private_mode, date_temp, timestmp);

                    Account account = H4sCtrl.getAcMger().getAccount(deviceid);

                    // Only a known account with an online value other than 1 shows the offline
                    // icon; a missing account still gets the play icon.
                    if (account != null && account.getOnline() != 1) {
                        playImgb.setImageResource(R.drawable.ip116_offline_pic);
                    } else {
                        playImgb.setImageResource(R.drawable.ip116_btn_play_nor);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });

    }

    /**
     * Information dialog with one OK button; it is shown when privacy is switched on while a
     * recording is running, and only closes itself.
     */
    private void showBuild() {
        final Dialog build = new Dialog(mActivity, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);

        TextView disconnectTV = (TextView) build.findViewById(R.id.login_wifi_others);
        ProgressBar pBar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar pBarConn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        pBar.setVisibility(View.GONE);
        pBarConn.setVisibility(View.GONE);
        disconnectTV.setText(R.string.ip116s_live_mode);

        Button confirm = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        confirm.setText(R.string.selnevik_ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    /**
     * Confirmation dialog for turning privacy on: "yes" sends mode 1 to the device, while "no" or
     * a cancel puts the switch back to checked.
     */
    private void privacyVideo(SwitchButton priv_sbtn, TextView hint_tv) {
        final Dialog build = new Dialog(mActivity, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_custom_dialog);
        // The view with the ok id is labelled "no" and the view with the cancel id is labelled
        // "yes", so the ids are swapped relative to their labels.
        Button cancelBtn = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        Button okBtn = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        TextView dialog_title = (TextView) build.findViewById(R.id.dialog_tv);
        TextView warning_tv = (TextView) build.findViewById(R.id.prv_warning);
        dialog_title.setText(R.string.ip116s_live_camera_privmode);
        warning_tv.setText(R.string.selnevik_reminder);
        cancelBtn.setText(R.string.selnevik_no);
        okBtn.setText(R.string.selnevik_yes);
        cancelBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.w120_bt_blue_selector_left));
        cancelBtn.setTextColor(mActivity.getResources().getColor(R.color.color_FFFFFFFF));
        okBtn.setBackground(mActivity.getResources().getDrawable(R.drawable.w120_bt_gray_selector_right));
        okBtn.setTextColor(mActivity.getResources().getColor(R.color.color_939399));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                // Checked means privacy off, so this returns the switch to the state it had before
                // the user flipped it.
                priv_sbtn.setChecked(true);
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                // Sends mode 1 and sets isClosed, which blocks snapshots; the next record tap then
                // deletes any short recording and stops any recording in progress.
                ftm.sendSetPrivMode(deviceid, 1);
                pagerAdapter.isClosed = true;
            }
        });

        // Back or an outside cancel is treated the same as "no".
        build.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                priv_sbtn.setChecked(true);
            }
        });

    }

    /**
     * Entry point for refreshing the list and page count after setup; it does the same work as the
     * constructor's build step.
     */
    public void updateHomeSensors(ArrayList<String> mLiveSnesorList, int metPagerCount) {
        ViewLiveSensorEvent(mLiveSnesorList, metPagerCount);
    }

    /**
     * Swaps in the new device list first, so pages inflated by the notify below read the current
     * ids.
     */
    public void ViewLiveSensorEvent(ArrayList<String> mLiveSnesorList, int metPagerCount) {
        mSensorList = mLiveSnesorList;

        // Dots are rebuilt only when the count differs; with the same count the existing dots are
        // re-added as they are.
        if (imgCount != metPagerCount) {
            imageViews = new ImageView[metPagerCount];
            WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < metPagerCount; i++) {
                imageView = new ImageView(mActivity);

                imageView.setLayoutParams(mParams);
                imageView.setPadding(5, 0, 5, 0);

                imageViews[i] = imageView;

                // Page 0 gets the home icon and the other pages get circles; dots for pages other
                // than the current one start dimmed (0.8 for home, 0.5 for the rest).
                if (i == 0) {
                    imageViews[i].setImageDrawable(mActivity.getResources().getDrawable(R.drawable.aw1_h_focushome));
                    if (mPosition != i) {
                        imageViews[i].setAlpha(0.8f);
                    }
                } else {
                    imageViews[i].setImageDrawable(mActivity.getResources().getDrawable(R.drawable.aw1_h_focuscircle));
                    if (mPosition != i) {
                        imageViews[i].setAlpha(0.5f);
                    }
                }

                imageViews[i].setVisibility(View.VISIBLE);
            }
        }

        // All dots are removed before they are added again, so a rebuild never leaves stale dots
        // behind.
        viewPoints.removeAllViews();
        // Only the first call creates the pager; later calls reuse it and only change the adapter
        // count.
        if (pagerAdapter == null || pageLayout == null) {
            setupJazziness(JazzyViewPager.TransitionEffect.Standard, metPagerCount);
            initSensorCtrlView();
        }

        for (int i = 0; i < metPagerCount; i++) {
            viewPoints.addView(imageViews[i]);
        }

        if (metPagerCount == 1) {
            viewPoints.setVisibility(View.GONE);
        } else {
            viewPoints.setVisibility(View.VISIBLE);
        }

        // The count is set before notifyDataSetChanged, because the adapter's override copies it
        // into mChildCount to force every page to be rebuilt.
        pagerAdapter.count = metPagerCount;
        imgCount = metPagerCount;
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Ignored until the pager exists.
     */
    public void setCurrentItem(int index) {
        if (mJazzy != null) {
            mJazzy.setCurrentItem(index);
        }
    }

    /**
     * Connects only when a device page is selected; page 0 has no device.
     */
    public void connect() {
        if (mPosition > 0) {
            NativeAgent.getInstance().onConnect(deviceid, 0);
        }
    }

    /**
     * Also resets last_priv_mode, so the next setPrivMode call redraws the privacy state even if
     * the mode has not changed.
     */
    public void stopPlay() {
        last_priv_mode = "-1";
        isPlay = false;
        if (mPosition > 0) {
            NativeAgent.getInstance().onStopAudio();
            NativeAgent.getInstance().stopPlayer();
            NativeAgent.getInstance().onDisConnect();
        }
    }

    /**
     * Swaps the play button for the buffering spinner on the current page; does nothing unless a
     * stream was started.
     */
    public void showBuffing() {
        if (isPlay) {
            View pagerView = (View) mJazzy.findViewFromObject(mPosition);
            ImageView playImgb = (ImageView) pagerView.findViewById(R.id.aw1_video_play_imgb);
            ProgressBar loading = (ProgressBar) pagerView.findViewById(R.id.aw1_video_buffing_pBar);

            loading.setVisibility(View.VISIBLE);
            playImgb.setVisibility(View.GONE);
        }
    }

    /**
     * Once video is showing, it hides the play button, spinner and still preview, then saves the
     * current frame as live.png, which page changes and instantiateItem show as the preview later.
     */
    public void hideBuffing() {
        if (isPlay) {
            View pagerView = (View) mJazzy.findViewFromObject(mPosition);
            ImageView playImgb = (ImageView) pagerView.findViewById(R.id.aw1_video_play_imgb);
            ProgressBar loading = (ProgressBar) pagerView.findViewById(R.id.aw1_video_buffing_pBar);
            RelativeLayout logoRlt = (RelativeLayout) pagerView.findViewById(R.id.aw1_video_logo_rlt);
            ImageView liveSnapshotImg = (ImageView) pagerView.findViewById(R.id.ip116s_live_pic_imgb);

            playImgb.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            liveSnapshotImg.setVisibility(View.GONE);

            String deviceid = mSensorList.get(mPosition);
            String email = H4sCtrl.getCache().getUsername();
            String dir = FCI.getSnapshotPathDir(deviceid, email);
            NativeAgent.getInstance().startYUV2snapshot(dir, "live.png");
        }
    }

    /**
     * Forces the next setPrivMode call to apply even if the mode equals the last one.
     */
    public void initPrivMode() {
        last_priv_mode = "-1";
    }

    /**
     * Updates the current device page's hint text and privacy switch from cached strings; nothing
     * happens for a null mode or on the home page.
     */
    public void setPrivMode(String private_mode, String date_temp, String prive_on_sec) {
        if (private_mode != null && mPosition >= 1) {
            View pagerView = (View) mJazzy.findViewFromObject(mPosition);
            // The page view or its hint view may not exist, for example when no page is registered
            // for this index, so the method stops quietly.
            if (pagerView == null) {
                return;
            }
            TextView hint_tv = (TextView) pagerView.findViewById(R.id.aw1_video_hint_tv);
            SwitchButton priv_sbtn = (SwitchButton) pagerView.findViewById(R.id.aw1_home_priv_sbtn);
            LinearLayout video_page_llt = (LinearLayout) pagerView.findViewById(R.id.ip116s_video_page_llt);

            if (hint_tv == null) {
                return;
            }

            // Repeated calls with the same mode return early, so the switch and hint are not reset
            // again on every cache update.
            if (last_priv_mode.equals(private_mode)) {
                return;
            }else{
                last_priv_mode = private_mode;
            }

            // Mode "0" is privacy off: the hint is hidden and the switch is checked.
            if (private_mode.equals("0")) {
                hint_tv.setVisibility(View.GONE);
                priv_sbtn.setChecked(true);

            } else if (private_mode.equals("1")) {
                // Mode "1" is privacy on: the hint is shown, the switch is unchecked and the
                // control bar is hidden.
                hint_tv.setVisibility(View.VISIBLE);
                priv_sbtn.setChecked(false);
                video_page_llt.setVisibility(View.GONE);

                // The time line is added only when both the format index and the seconds value are
                // non-empty; otherwise the hint text is left unchanged.
                if (!date_temp.isEmpty() && !prive_on_sec.isEmpty()) {
                    //设置DateFormat对象的时区与GMT对应。
                    SimpleDateFormat dff = new SimpleDateFormat(dateFormate[Integer.valueOf(date_temp)]);
                    // The time is printed in GMT; for example a seconds value of 90 becomes 90000
                    // ms and prints a time part of 00:01:30.
                    dff.setTimeZone(TimeZone.getTimeZone("GMT+0"));
                    //设置long类型时间按照DateFormat的格式输出。
                    String sd = dff.format(new Date(Long.valueOf(prive_on_sec) * 1000));
                    hint_tv.setText(mActivity.getString(R.string.ip116s_live_camera_hint) + "\n" + sd);
                }
            }
        }
    }

    /**
     * Builds the pages for the pager; its flags are shared by every device page's listeners, so
     * they describe the one stream that is currently active rather than any single page.
     */
    private class SensorCtrlAdapter extends PagerAdapter {
        private RelativeLayout view;
        /**
         * Page count returned by getCount; the outer class sets it directly before each notify.
         */
        private int count = 0;
        /**
         * Set once the 800 ms hold on the mic fires, so the release knows that talking really
         * started.
         */
        private boolean isLongPress;
        /**
         * Views of the page whose mic was last touched, stored so that startTask, which has no
         * page of its own, can update them.
         */
        private View m_talk_loading;
        private View m_hold_talk_tv;
        private ImageView m_audio_imgv;
        /**
         * Number of getItemPosition calls still to answer with POSITION_NONE after a data change.
         */
        private int mChildCount = 0;
        /**
         * Sound-button state: true means the next tap shows sound02 and calls onAudioMute(0),
         * false means the next tap shows sound01 and calls onAudioMute(1).
         */
        protected boolean audioIsClick = true;
        /**
         * Set when privacy is confirmed on and cleared on play or when privacy is turned off;
         * snapshots are refused and record taps only clean up while it is set.
         */
        protected boolean isClosed = false;
        /**
         * Becomes true on the first successful play tap; the mic, snapshot and record controls
         * ignore input until then.
         */
        protected boolean isPlayStatus = false;
        protected boolean is_mic = false;
        /**
         * Recording tick timer, created on each start and cancelled on each stop.
         */
        protected Timer timer;
        /**
         * Monitor objects used for the record and snapshot click bodies; their contents are never
         * read.
         */
        private byte[] lock = new byte[0];
        private byte[] lockShoot = new byte[0x64];
        /**
         * True while the native MP4 writer is running; checked on page change, on the privacy
         * switch and on record taps.
         */
        protected boolean isStartRecord = false;
        protected int c_Position;
        protected boolean isShowFlags = false;
        /**
         * Set while the switch listener resets its own switch, so the change it causes is ignored
         * instead of being handled again.
         */
        private boolean isRevertingPriv = false;

        public SensorCtrlAdapter(int count) {
            super();
            this.count = count;

        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public float getPageWidth(int position) {
            return 1f;
        }

        /**
         * Copies the page count so that getItemPosition reports every existing page as gone once,
         * which makes the pager inflate them all again.
         */
        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        /**
         * A page may be wrapped in an OutlineContainer by the pager, in which case the object
         * returned by instantiateItem is its first child.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            if (arg0 instanceof OutlineContainer) {
                return ((OutlineContainer) arg0).getChildAt(0) == arg1;
            } else {
                return arg0 == arg1;
            }
        }

        /**
         * Inflates the home layout for position 0 and a live layout for every other position, then
         * registers the view with the pager under its position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
           if (position == 0) {
                view = (RelativeLayout) inflater.inflate(
                        R.layout.aw1_main_itme_page, null);
                // The fragment fills the home page's content itself.
                ftm.updateHomeIndex(view);
            } else {
                view = (RelativeLayout) inflater.inflate(
                        R.layout.aw1_main_live_item, null);

                final RelativeLayout fullVideoRlt = (RelativeLayout) view.findViewById(R.id.aw1_video_fullvideo_rlt);
                final GLSurfaceView mainGlSurface = (GLSurfaceView) view.findViewById(R.id.aw1_main_glsurface_gl);
                final RelativeLayout main_top_rlt = (RelativeLayout) view.findViewById(R.id.aw1_main_top_rlt);
                final ImageView play_imgb = (ImageView) view.findViewById(R.id.aw1_video_play_imgb);
                final ProgressBar buffing_pBar = (ProgressBar) view.findViewById(R.id.aw1_video_buffing_pBar);
                final RelativeLayout logoRlt = (RelativeLayout) view.findViewById(R.id.aw1_video_logo_rlt);
                final RelativeLayout rec_rlt = (RelativeLayout) view.findViewById(R.id.aw1_video_rec_rlt);
                final TextView hint_tv = (TextView) view.findViewById(R.id.aw1_video_hint_tv);
                final View clickback_v = (View) view.findViewById(R.id.aw1_video_clickback_v);
                final TextView rectiming_tv = (TextView) view.findViewById(R.id.aw1_video_rectiming_tv);

                final ImageView mic_imgv = (ImageView) view.findViewById(R.id.ip116s_video_mic_imgv);
                final ImageView audio_imgv = (ImageView) view.findViewById(R.id.ip116s_video_audio_imgv);
                final ImageView snapshot_imgv = (ImageView) view.findViewById(R.id.ip116s_video_snapshot_imgv);
                final ImageView record_imgv = (ImageView) view.findViewById(R.id.ip116s_video_record_imgv);
                final ImageView rec_imgv = (ImageView) view.findViewById(R.id.aw1_video_rec_imgv);
                final LinearLayout video_page_llt = (LinearLayout) view.findViewById(R.id.ip116s_video_page_llt);
                final TextView name_tv = (TextView) view.findViewById(R.id.aw1_home_name_tv);
                final SwitchButton priv_sbtn = (SwitchButton) view.findViewById(R.id.aw1_home_priv_sbtn);
                final ImageView live_imgb = (ImageView) view.findViewById(R.id.ip116s_live_pic_imgb);
                final ProgressBar talk_loading = (ProgressBar) view.findViewById(R.id.ip116s_talk_loading);
                final TextView hold_talk_tv = (TextView) view.findViewById(R.id.ip116_live_hold_talk_tv);

                //计算相关尺寸
                WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
                // The size is computed again on every inflate; in landscape the video area fills
                // the whole screen, for example 1920 by 1080.
                wmHeight = wm.getDefaultDisplay().getHeight();
                wmWidth = wm.getDefaultDisplay().getWidth();
                if (wmHeight > wmWidth) {
                    mAViewHeight = wmWidth * 720 / 1280;
                    mAViewWidth = wmWidth;
                } else {
                    mAViewHeight = wmHeight;
                    mAViewWidth = wmWidth;
                }
                // Applies the computed size to the full-video container from the layout.
                RelativeLayout.LayoutParams arameter = (RelativeLayout.LayoutParams) fullVideoRlt.getLayoutParams();
                arameter.height = mAViewHeight;
                arameter.width = mAViewWidth;
                fullVideoRlt.setLayoutParams(arameter);

                // Device id fixed for this page; the listeners below keep using it even if the
                // list is replaced later.
                final String mDeviceid = mSensorList.get(position);
                // Binds this page's GL surface to the device in the native player before any play
                // request.
                NativeAgent.getInstance().onInitGlSufaceView(mDeviceid, mainGlSurface);
                final Account ac = H4sCtrl.getAcMger().getAccount(mDeviceid);
                if (ac != null && ac.getNickName() != null) {
                    name_tv.setText(ac.getNickName());
                }

                // Accounts with auth 2 get no privacy switch; every other account, or a missing
                // one, shows it.
                if (ac != null && ac.getAuth() == 2) {
                    priv_sbtn.setVisibility(View.GONE);
                } else {
                    priv_sbtn.setVisibility(View.VISIBLE);
                }
                // Starts the switch from the cached mode: "1" leaves it unchecked (privacy on),
                // any other cached value checks it, and a missing value leaves the layout default.
                String priv_mode = H4sCtrl.getMemoryCache().get(mDeviceid + "priv_mode");
                if (priv_mode != null) {
                    if (priv_mode.equals("1")) {
                        priv_sbtn.setChecked(false);
                    } else {
                        priv_sbtn.setChecked(true);
                    }
                }

                // Online 1 shows the play icon and makes the switch clickable; other non-zero
                // values keep the layout defaults; online 0 or a missing account shows the offline
                // icon and blocks the switch.
                if (ac != null && ac.getOnline() != 0) {
                    if (ac.getOnline() == 1) {
                        play_imgb.setImageResource(R.drawable.ip116_btn_play_nor);
                        priv_sbtn.setClickable(true);
                    }
                } else {
                    play_imgb.setImageResource(R.drawable.ip116_offline_pic);
                    priv_sbtn.setClickable(false);
                }

                final String email = H4sCtrl.getCache().getUsername();
                // Shows the last saved live.png for this device, if one exists, as a still preview
                // over the surface.
                String picpath = FCI.getSnapshotPath(mDeviceid, "live.png", email);
                File file = new File(picpath);
                if (file.exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(picpath);
                    live_imgb.setBackground(new BitmapDrawable(bm));
                    live_imgb.setVisibility(View.VISIBLE);
                }

                // Asks the fragment for the latest firmware only for devices not yet added to the
                // shared update list, which getDeviceLates fills after prompting.
                String fwVer = H4sCtrl.getMemoryCache().get(mDeviceid + "fw_version");
                if (mDeviceid != null && mDeviceid.length() != 0){
                    if(!MemoryCache.mAuthDeviceUpdateList.contains(mDeviceid)){

                        ftm.getLatestfw(mDeviceid,fwVer);
                    }
                }

                // A tap on the video while it is playing toggles the control bar; with privacy on,
                // the bar is forced hidden and stays hidden for this tap.
                mainGlSurface.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isPlay){
                            final String private_mode = H4sCtrl.getMemoryCache().get(mDeviceid + "priv_mode");
                            if(private_mode !=null && private_mode.equals("1")){
                                priv_sbtn.setChecked(false);
                                isShowFlags = true;
                                hint_tv.setVisibility(View.VISIBLE);
                                video_page_llt.setVisibility(View.GONE);
                            }

                            // isShowFlags true means the bar is currently shown, so this tap hides
                            // it; it is then flipped for the next tap.
                            if(isShowFlags){
                                video_page_llt.setVisibility(View.GONE);
                            }else{
                                video_page_llt.setVisibility(View.VISIBLE);
                            }

                            isShowFlags = !isShowFlags;
                        }
                    }
                });

                // Play tap: it first checks firmware for accounts other than auth 2, then refuses
                // offline devices and accounts whose authorised period check fails, and otherwise
                // starts the YUV stream.
                play_imgb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String fwVer = H4sCtrl.getMemoryCache().get(mDeviceid + "fw_version");
                        if (mDeviceid != null && mDeviceid.length() != 0){
                            if(ac!= null && (ac.getAuth()!= 2)){
                                getDeviceLates(mDeviceid,fwVer);
                            }
                        }

                        deviceid = mSensorList.get(position);
                        H4sCtrl.getCache().setIP116Gid(deviceid);
                        Account account = H4sCtrl.getAcMger().getAccount(deviceid);
                        // Unlike at page setup, a missing account does not block play; only a
                        // known account with an online value other than 1 does.
                        if (account != null && account.getOnline() != 1) {
                            return;
                        }
                        if (account != null && account.getAuth() != 0) {
                            if (!DateUtils.myChecAuthDate(account)) {
                                ToastUtil.showToast(mActivity,mActivity.getString(R.string.aw1_period));

                                return;
                            }
                        }
                        // Every play-related flag is set before the native calls so the other
                        // listeners see a playing state right away.
                        ftm.statPlay(true);
                        isPlayStatus = true;
                        isClosed = false;
                        audioIsClick = false;
                        isPlay = true;

                        NativeAgent.getInstance().onPlayYUV(deviceid);
                        // Each play starts with onAudioMute(1) and the sound01 icon, matching
                        // audioIsClick false.
                        NativeAgent.getInstance().onAudioMute(1);
                        audio_imgv.setImageResource(R.drawable.w020_h_sound01);

                        play_imgb.setVisibility(View.GONE);
                        buffing_pBar.setVisibility(View.VISIBLE);
                        video_page_llt.setVisibility(View.VISIBLE);

                        // The control bar was just shown, so the next video tap will hide it.
                        isShowFlags = true;

                    }
                });

                // The sound button is kept in view18 so the mic and sound listeners can both
                // change its icon.
                final ImageView view18;
                (view18 = audio_imgv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (audioIsClick) {
                            view18.setImageResource(R.drawable.w020_h_sound01);
                            NativeAgent.getInstance().onAudioMute(1);
                        } else {
                            view18.setImageResource(R.drawable.w020_h_sound02);
                            NativeAgent.getInstance().onAudioMute(0);
                        }
                        audioIsClick = !audioIsClick;

                    }
                });

                // Hold to talk: pressing shows the hint and schedules talking after 800 ms;
                // releasing before that only cancels the schedule, releasing after it stops the
                // outgoing audio.
                mic_imgv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Records this page's views for startTask before any check, so they are
                        // set even when playback has not started.
                        m_audio_imgv = view18;
                        m_talk_loading = talk_loading;
                        m_hold_talk_tv = hold_talk_tv;

                        // Returning false before playback lets the touch fall through to other
                        // handlers.
                        if (!isPlayStatus) {
                            return false;
                        }
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            mic_imgv.setImageResource(R.drawable.w020_h_mic02);
                            m_hold_talk_tv.setVisibility(View.VISIBLE);
                            handler.postDelayed(two_way_speaker,800);
                        }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                            // The pending start is removed first, so a release within 800 ms never
                            // starts talking.
                            handler.removeCallbacks(two_way_speaker);
                            if(isLongPress){
                                isLongPress = false;
                                NativeAgent.getInstance().onStopAudio();

                                // After talking ends, sound is set to the sound02 state with
                                // onAudioMute(0), and audioIsClick is set to match.
                                audioIsClick = true;
                                view18.setImageResource(R.drawable.w020_h_sound02);
                                NativeAgent.getInstance().onAudioMute(0);

                                m_audio_imgv.setImageResource(R.drawable.w020_h_sound02);
                                m_talk_loading.setVisibility(View.GONE);
                                m_hold_talk_tv.setVisibility(View.GONE);

                            }else{
                                hold_talk_tv.setVisibility(View.VISIBLE);
                            }

                            mic_imgv.setImageResource(R.drawable.w020_h_mic01);
                            hold_talk_tv.setVisibility(View.GONE);
                            m_hold_talk_tv.setVisibility(View.GONE);
                            talk_loading.setVisibility(View.GONE);
                        }

                        // Consumes the whole gesture, so the up event is delivered here.
                        return true;
                    }
                });


                // Saves a timestamped still of the current stream and plays a short flash over the
                // video; it does nothing before playback or while privacy is on.
                snapshot_imgv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isPlayStatus) {
                            return;
                        }
                        if (isClosed) {
                            return;
                        }

                        synchronized (lockShoot) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // File names use the pattern yyyyMMdd_HHmmss in the US locale
                                    // after a fixed prefix, so names do not depend on the device
                                    // language.
                                    SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                                    String time = timeStampFormat.format(new Date());
                                    String picName = FCI.IP116Plus_PIC_FILE_NAME + time + ".png";
                                    // Uses the outer deviceid, which is the device most recently
                                    // selected or played, rather than this page's own id.
                                    String picPath = FCI.getSnapshotPathDir(H4HomeSensors.this.deviceid, email);
                                    NativeAgent.getInstance().startYUV2snapshot(picPath, picName);
                                }
                            }).start();
                        }

                        // The overlay's alpha goes from 0.3 to 0 over 300 ms as shutter feedback.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(clickback_v, "alpha", 0.3f, 0.0f);
                        animator.setDuration(300);
                        animator.start();

                        ftm.onCapture();
                    }
                });

                record_imgv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isPlayStatus) {
                            return;
                        }

                        // With privacy on, a record tap deletes a recording shorter than four
                        // ticks and stops any recording in progress, but never starts a new one.
                        if (isClosed) {
                            if (recordDate != null && recordNum < 4) {
                                String mp4 = FCI.IP116Plus_VIDEO_FILE_NAME + recordDate + ".mp4";
                                String mp4_path = FCI.getRecordPath(deviceid, mp4, email);
                                File mp4_file = new File(mp4_path);
                                FCI.deleteFile(mp4_file);

                                String pic = FCI.IP116Plus_VIDEO_FILE_NAME + recordDate + ".png";
                                String pic_path = FCI.getRecordPath(deviceid, pic, email);
                                File pic_file = new File(pic_path);
                                FCI.deleteFile(pic_file);
                            }

                            if (isStartRecord) {
                                record_imgv.setImageResource(R.drawable.w020_h_video01);
                                if (timer != null) {
                                    timer.cancel();
                                }
                                rec_rlt.setVisibility(View.GONE);
                                isStartRecord = false;
                                //停止录像
                                NativeAgent.getInstance().onStopRecordMP4();
                            }
                            return;
                        }

                        synchronized (lock) {
                            // Start branch: one timestamp names both the preview .png and the
                            // .mp4, so the cleanup code can rebuild both paths from recordDate.
                            if (!isStartRecord) {
                                SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                                Date date = new Date();

                                recordDate = timeStampFormat.format(date);
                                String recordPath = FCI.getRecordPathDir(deviceid, email);

                                String picName = FCI.IP116Plus_VIDEO_FILE_NAME + recordDate + ".png";
                                NativeAgent.getInstance().startYUV2snapshot(recordPath, picName);

                                String mp4Name = FCI.IP116Plus_VIDEO_FILE_NAME + recordDate + ".mp4";

                                recordNum = 0;
                                NativeAgent.getInstance().startYUV2Mp4(recordPath, mp4Name);
                                isStartRecord = true;

                                record_imgv.setImageResource(R.drawable.w020_h_video02);
                                // The daemon timer runs its first tick at once and then about
                                // every second; each tick shows num2time(recordNum) on the UI
                                // thread and then increments it, so the first label is for 0.
                                timer = new Timer(true);
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Ticks that reach the UI thread after recording has
                                                // stopped are skipped.
                                                if (isStartRecord) {
                                                    String time = MyUtil.num2time(recordNum);
                                                    LOG.i("recording-time:" + time);
                                                    recordNum++;
                                                    rectiming_tv.setText(time);
                                                }
                                            }
                                        });


                                    }
                                }, 0, 1000);

                                rectiming_tv.setVisibility(View.VISIBLE);
                                rec_rlt.setVisibility(View.VISIBLE);
                            } else {
                                // Stop branch: hides the timer row, restores the icon and stops
                                // the native writer.
                                rectiming_tv.setVisibility(View.GONE);
                                rec_rlt.setVisibility(View.GONE);
                                record_imgv.setImageResource(R.drawable.w020_h_video01);
                                timer.cancel();
                                isStartRecord = false;
                                //停止录像
                                NativeAgent.getInstance().onStopRecordMP4();
                            }

                        }
                    }
                });


                // Checked means privacy off: unchecking asks for confirmation before sending mode
                // 1, and checking sends mode 0 at once and clears isClosed.
                priv_sbtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        if (isRevertingPriv) {
                            return;
                        }
                        LOG.e("------priv_sbtn--------");
                        deviceid = mSensorList.get(position);
                        Account mAccount;
                        mAccount = H4sCtrl.getAcMger().getAccount(deviceid);
                        // Offline or expired accounts put the switch back, with isRevertingPriv
                        // set so this reset is not treated as a user change.
                        if (mAccount != null && mAccount.getOnline() != 1) {
                            isRevertingPriv = true;
                            priv_sbtn.setChecked(!isChecked);
                            isRevertingPriv = false;
                            return;
                        }
                        // Only auth 2 accounts go through the authorised period check before the
                        // privacy change.
                        if (mAccount != null && mAccount.getAuth() == 2) {
                            if (!DateUtils.myChecAuthDate(mAccount)) {
                                isRevertingPriv = true;
                                priv_sbtn.setChecked(!isChecked);
                                isRevertingPriv = false;
                                ToastUtil.showToast(mActivity,mActivity.getString(R.string.aw1_period));
                                return;
                            }
                        }

                        if (!isChecked) {
                            // 判断是否在录像中
                            if (isStartRecord) {
                                priv_sbtn.setChecked(true);
                                showBuild();
                                return;
                            }
                            privacyVideo(priv_sbtn,hint_tv);
                        } else {
                            ftm.sendSetPrivMode(deviceid, 0);

                            isClosed = false;
                            hint_tv.setVisibility(View.GONE);
                        }

                    }
                });
            }

            // Both branches end here: the page fills the container and is registered so
            // findViewFromObject can return it by position.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mJazzy.setObjectForPosition(view, position);
            return view;
        }
        /**
         * Looks the view up by position instead of using the passed object, because the registered
         * view is the one added to the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mJazzy.findViewFromObject(position));
        }

        /**
         * Right after a notify, the first count calls answer POSITION_NONE; for example with count
         * 3 the next three calls do and the fourth falls back to the default.
         */
        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        /**
         * Runs from the handler 800 ms after a mic press; it marks the long press, updates the
         * stored page's views on the UI thread, then starts the outgoing audio with onAudioMute(1)
         * first.
         */
        private void startTask() {
            isLongPress = true;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_audio_imgv.setImageResource(R.drawable.w020_h_sound01);
                    m_talk_loading.setVisibility(View.VISIBLE);
                    m_hold_talk_tv.setVisibility(View.GONE);
                }
            });
            audioIsClick = true;
            NativeAgent.getInstance().onAudioMute(1);
            NativeAgent.getInstance().onStartAudio();
        }

        /**
         * One instance per adapter, so removeCallbacks in the touch listener cancels exactly the
         * pending start.
         */
        private Runnable two_way_speaker = new Runnable() {
            @Override
            public void run() {
                startTask();
            }
        };
    }


    public void setAViewRecord(int width,int heigth){
    }




    /********************     获取IPC设备升级相关信息  Start---------*****************************/
    private void getDeviceLates(String deviceID,String postfw){
        // Compares the device's reported firmware with the cached latest version; missing cache
        // entries trigger a fetch instead, and a newer version either forces the update dialog or
        // shows the optional one once per device.
        String  latestDigits = null;

        int latestValue = 0;
        int postValue = 0;

        // Version strings reported with "-debug" are compared without that suffix.
        if (postfw != null && !postfw.equalsIgnoreCase("FAIL") && postfw.length() != 0) {
            postfw = postfw.replaceAll("-debug", "").trim();
        }

        latestFw = H4sCtrl.getMemoryCache().get(deviceID + "fwVer");
        forceUpdate = H4sCtrl.getMemoryCache().get(deviceID+ "forceUpdate");
        latest_url = H4sCtrl.getMemoryCache().get(deviceID+ "latest_url");

        // If any cached update detail is missing or empty, the fragment is asked to fetch it and
        // no comparison is made this time.
        if(latestFw == null || forceUpdate == null || latest_url == null
                || latestFw.length() == 0 || forceUpdate.length() == 0 || latest_url.length() == 0){

            ftm.getLatestfw(deviceID,postfw);

            return;
        }


        // Versions are compared as integers after removing dots, so both must be made of digits
        // and dots; for example latest "1.2.10" gives 1210 and reported "1.2.9" gives 129, so an
        // update is offered.
        if (postfw != null && !postfw.equalsIgnoreCase("FAIL") && postfw.length() != 0
                && latestFw != null && latestFw.contains(".")) {
            latestDigits = latestFw.replaceAll("\\.", "").trim();
            String postDigits = postfw.replaceAll("\\.", "").trim();
            latestValue = Integer.parseInt(latestDigits);
            postValue = Integer.parseInt(postDigits);
        }

        // Without a usable comparison latestDigits stays null, so no dialog appears.
        if (latestDigits != null && latestValue > postValue) {

            // A forceUpdate of "1" shows the update dialog every time; otherwise the optional
            // prompt is shown once and the device is added to the shared list.
            if (forceUpdate.equals("1")) {
                upDateFw(latestFw, latest_url);
            } else {
                if(!MemoryCache.mAuthDeviceUpdateList.contains(deviceID)){
                    ShowUpdateDevice();
                    MemoryCache.mAuthDeviceUpdateList.add(deviceID);
                }
            }

        }
    }

    /**
     * Update dialog: "cancel" stops playback and returns the page to its idle look, while "update"
     * opens the device's module screen.
     */
    private void upDateFw(String latestfw , String latest_url) {

        if (build != null) {
            build.dismiss();
        }

        build = new Dialog(mActivity, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_custom_dialog);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Here the cancel id is the negative button, unlike in privacyVideo where the ids are
        // swapped.
        Button noUpdateBtn = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button updateBtn = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView selnevik_reminder = (TextView) build.findViewById(R.id.prv_warning);
        TextView main_update_tv = (TextView) build.findViewById(R.id.dialog_tv);

        noUpdateBtn.setBackgroundResource(R.drawable.w120_bt_gray_selector_right);
        updateBtn.setBackgroundResource(R.drawable.w120_bt_blue_selector_left);
        updateBtn.setTextColor(mActivity.getResources().getColor(R.color.color_FFFFFFFF));
        noUpdateBtn.setTextColor(mActivity.getResources().getColor(R.color.color_939399));
        updateBtn.setText(R.string.selnevik_update);
        noUpdateBtn.setText(R.string.selnevik_cancle);
        selnevik_reminder.setText(R.string.selnevik_reminder);
        main_update_tv.setText(R.string.selnevik_main_update);



        noUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Refusing the update ends the stream and restores the same idle view as a page
                // change, including the saved live.png preview.
                NativeAgent.getInstance().stopPlayer();
                NativeAgent.getInstance().onDisConnect();
                isPlay = false;
                View pagerView = (View) mJazzy.findViewFromObject(mPosition);

                GLSurfaceView mainGlSurface = (GLSurfaceView) pagerView.findViewById(R.id.aw1_main_glsurface_gl);
                ImageView playImgb = (ImageView) pagerView.findViewById(R.id.aw1_video_play_imgb);
                ProgressBar pbr = (ProgressBar) pagerView.findViewById(R.id.aw1_video_buffing_pBar);
                RelativeLayout logoRlt = (RelativeLayout) pagerView.findViewById(R.id.aw1_video_logo_rlt);
                RelativeLayout rec_rlt = (RelativeLayout) pagerView.findViewById(R.id.aw1_video_rec_rlt);
                TextView timingTv = (TextView) pagerView.findViewById(R.id.aw1_video_rectiming_tv);
                LinearLayout video_page_llt = (LinearLayout) pagerView.findViewById(R.id.ip116s_video_page_llt);
                ImageView live_imgb = (ImageView) pagerView.findViewById(R.id.ip116s_live_pic_imgb);

                ProgressBar talk_loading = (ProgressBar) pagerView.findViewById(R.id.ip116s_talk_loading);
                talk_loading.setVisibility(View.GONE);
                pbr.setVisibility(View.GONE);
                playImgb.setVisibility(View.VISIBLE);
                video_page_llt.setVisibility(View.GONE);
                logoRlt.setVisibility(View.GONE);
                rec_rlt.setVisibility(View.GONE);
                timingTv.setVisibility(View.GONE);

                mainGlSurface.requestRender();

                String email = H4sCtrl.getCache().getUsername();
                String picpath = FCI.getSnapshotPath(deviceid, "live.png", email);
                File file = new File(picpath);
                if (file.exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(picpath);
                    live_imgb.setBackground(new BitmapDrawable(bm));
                    live_imgb.setVisibility(View.VISIBLE);
                }
                build.dismiss();
            }
        });

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                H4sCtrl.getCache().setIP116Gid(deviceid);
                // Sets the shared device id before opening the module, which receives the same id
                // as an argument.
                StartModuleActivity.turn2Acitivity(mActivity, "module_ip116s/IP116sMainActivity", deviceid);
            }
        });
    }

    /**
     * Optional update prompt with its own layout; "later" resets playback like upDateFw, while
     * "update" opens the module with the device id in a bundle.
     */
    private void ShowUpdateDevice() {

        if (build != null) {
            build.dismiss();
        }

        build = new Dialog(mActivity, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_formatsd_device_update_dialog);

        Button noUpdateBtn = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button updateBtn = (Button) build.findViewById(R.id.custom_dialog_ok_1);

        noUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NativeAgent.getInstance().stopPlayer();
                NativeAgent.getInstance().onDisConnect();
                isPlay = false;
                View pagerView = (View) mJazzy.findViewFromObject(mPosition);

                GLSurfaceView mainGlSurface = (GLSurfaceView) pagerView.findViewById(R.id.aw1_main_glsurface_gl);
                ImageView playImgb = (ImageView) pagerView.findViewById(R.id.aw1_video_play_imgb);
                ProgressBar pbr = (ProgressBar) pagerView.findViewById(R.id.aw1_video_buffing_pBar);
                RelativeLayout logoRlt = (RelativeLayout) pagerView.findViewById(R.id.aw1_video_logo_rlt);
                RelativeLayout rec_rlt = (RelativeLayout) pagerView.findViewById(R.id.aw1_video_rec_rlt);
                TextView timingTv = (TextView) pagerView.findViewById(R.id.aw1_video_rectiming_tv);
                LinearLayout video_page_llt = (LinearLayout) pagerView.findViewById(R.id.ip116s_video_page_llt);
                ImageView live_imgb = (ImageView) pagerView.findViewById(R.id.ip116s_live_pic_imgb);

                ProgressBar talk_loading = (ProgressBar) pagerView.findViewById(R.id.ip116s_talk_loading);
                talk_loading.setVisibility(View.GONE);
                pbr.setVisibility(View.GONE);
                playImgb.setVisibility(View.VISIBLE);
                video_page_llt.setVisibility(View.GONE);
                logoRlt.setVisibility(View.GONE);
                rec_rlt.setVisibility(View.GONE);
                timingTv.setVisibility(View.GONE);

                mainGlSurface.requestRender();

                String email = H4sCtrl.getCache().getUsername();
                String picpath = FCI.getSnapshotPath(deviceid, "live.png", email);
                File file = new File(picpath);
                if (file.exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(picpath);
                    live_imgb.setBackground(new BitmapDrawable(bm));
                    live_imgb.setVisibility(View.VISIBLE);
                }
                build.dismiss();
            }
        });

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                H4sCtrl.getCache().setIP116Gid(deviceid);
                Bundle mBundle = new Bundle();
                mBundle.putString("updateDeviceID", deviceid);
                // The "updateDeviceID" bundle entry tells the opened module which device to
                // update.
                StartModuleActivity.turn2Acitivity(mActivity, "module_ip116s/IP116sMainActivity", deviceid, mBundle);
                build.dismiss();

            }
        });
    }
    /********************     获取IPC设备升级相关信息  ---------End*****************************/
}
