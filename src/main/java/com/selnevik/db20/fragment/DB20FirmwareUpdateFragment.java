/*
 * Shows firmware-update progress for the current DB20 device on a round progress bar that is
 * driven by a timer, not by real byte counts. The runnable2 timer raises the bar one step per tick
 * and polls the device list, and each response re-reads cache entries that switch the label
 * between downloading and installing. When the cache shows the device online, no longer in
 * progress and at stage "0" after installing, the bar races to 100 and a success dialog appears.
 * Reaching 95 first shows a timeout dialog instead, and either dialog pops the fragment off the
 * back stack.
 */
package com.selnevik.db20.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.MainApplication;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.view.RoundProgressBar;
import com.selnevik.database.Account;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.event.ViewUpdatePageEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

public class DB20FirmwareUpdateFragment extends DB20SettingBaseFragment {


    private static final Log LOG = Log.getLog();

    private ImageButton actionok;
    private TextView menu_tv;
    private RelativeLayout group;

    private RoundProgressBar roundProgressBar;
    private TextView insta_tv;

    private View view;

    /**
     * These are the only two message codes that handleMessage acts on; both arrive as delayed
     * empty messages from runnable2.
     */
    private static final int UPDATE_SUCCESS = 6;
    private static final int UPDATE_FAILED = 10;
    private Dialog build;
    private FragmentManager ftm;
    /**
     * Bar value from 0 to 100, raised by one on every runnable2 tick and reset to 0 when the
     * success message is handled.
     */
    private int progress = 0;
    /**
     * Becomes true once the cache reports a download percentage of 100 or more while the
     * in-progress flag is "1", which marks the install phase.
     */
    private boolean isInstall = false;
    private boolean isOnline = false;
    private ImageView mImageView;
    private String currentGid;
    private String inprogress;
    private int indexMax;
    private String mdownloading;
    private String minstalling;
    /**
     * Set in onResume; while true, response events refresh state and the success message can be
     * sent. It is cleared at 100 so that message goes out only once.
     */
    private boolean isCheck;
    private String old_Fw;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the display awake for the whole update; onDestroy clears the flag again.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        view = inflater.inflate(R.layout.db20_frag_firmwareupdate, null);
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        hideMainBottom();
        initView();
        DB20MainActivity.isUpdating = true;
        return view;
    }

    private void initActionTitle() {
        hideActionTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Snapshot of the cached firmware version under the key gid + "fw_version", which onResume
        // compares with the current value.
        old_Fw = mMemoryCache.get(currentGid + "fw_version");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each timer is removed before it is posted, so repeated onResume calls never leave two
        // copies of it running.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
        mdownloading = getResources().getString(R.string.pt180_set_other_update_downloading);
        minstalling = getResources().getString(R.string.pt180_set_other_update_installing);
        Account ac = MainApplication.AccountManager.getAccount(currentGid);
        String new_FW = mMemoryCache.get(currentGid + "fw_version");
        // The device counts as back online only if the cached version changed, the account is
        // online and the install phase was reached.
        if (new_FW != null && old_Fw != null && !new_FW.equals(old_Fw) && ac.getOnline() == 1 && isInstall) {
            isOnline = true;
        }
        handler.removeCallbacks(runnable2);
        handler.postDelayed(runnable2, 500);
        isCheck = true;
    }

    /**
     * Every response event triggers a fresh read of the cache while checking is enabled.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        if (isCheck) {
            updateViewDevice();
        }
    }

    public void onEventMainThread(ViewUpdatePageEvent event) {
        Account mAc = event.getAccount();
        String gid = mAc.getGid();
        if (gid.equals(currentGid) && mAc.getOnline() == 1 && isInstall) {
            isOnline = true;
        }
    }

    /**
     * Trace: stage "100" with inprogress "1" sets isInstall; a later read of inprogress "0" and
     * stage "0", with the account online, marks success. A stage value that is not numeric makes
     * Integer.valueOf throw.
     */
    private void updateViewDevice() {
        String stage = mMemoryCache.get(currentGid + "fw_dl_percentage");
        inprogress = mMemoryCache.get(currentGid + "fw_dl_inprogress");
        if (stage != null && stage.length() != 0) {
            if (inprogress != null && inprogress.equals("1")) {
                int percent = Integer.valueOf(stage);
                if (percent < 100) {
                    isInstall = false;
                } else {
                    isInstall = true;
                }
            }
        }
        Account ac = MainApplication.AccountManager.getAccount(gid);
        if (ac.getOnline() == 1 && "0".equals(inprogress) && isInstall) {
            if ("0".equals(stage)) {
                indexMax = 100;
                // 安装成功
                installSuccess = true;
                // Success moves runnable2 into finishing mode, and it is rescheduled to run within
                // a second.
                handler.removeCallbacks(runnable2);
                handler.postDelayed(runnable2, 1000);
            }
        }
    }

    /**
     * Pulses the image alpha 1 to 0 to 1 over 3 s, then posts itself again every 3 s, so the pulse
     * repeats until its callbacks are removed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mImageView = (ImageView) view.findViewById(R.id.imageView1);
            ObjectAnimator animator = ObjectAnimator.ofFloat(mImageView, "alpha", 1f, 0f, 1f);
            animator.setDuration(3000);
            animator.start();
            handler.postDelayed(this, 3000);
        }
    };

    private void initView() {

        insta_tv = (TextView) view.findViewById(R.id.textView3);
        roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
        roundProgressBar.setOnClickListener(this);
        roundProgressBar.setProgress(progress);
        insta_tv.setText("Connecting...");
        currentGid = getCache().getDB20DeviceId();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private int finishStartProgress = 0;
    private boolean installSuccess = false;

    // Advances the displayed progress while polling the device, then finishes quickly once the install is confirmed
    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            // Schedule, counting progress after the increment: values 1 to 49 tick every 1 s; 50
            // to 79 every 2 s with a poll; 80 to 94 every 4 s with a poll. That is about 49 + 60 +
            // 60 s after the first 500 ms delay. At 95 nothing is rescheduled and the failure
            // message is sent.
            if (!installSuccess) {
                progress += 1;
                if (progress < 50) {
                    handler.postDelayed(runnable2, 1000);
                } else if (progress < 80) {
                    sendGetDeviceInfo();
                    handler.postDelayed(runnable2, 2000);
                } else if (progress < 95) {
                    handler.postDelayed(runnable2, 4000);
                    sendGetDeviceInfo();
                } else {
                    Log.e("tag", "progress = " + progress);
                    insta_tv.setText("failed");
                    handler.sendEmptyMessageDelayed(UPDATE_FAILED, 500);
                }

                // This runs on every non-success tick, so it replaces the "failed" text set just
                // above in the same tick.
                if (isInstall) {
                    insta_tv.setText(minstalling + "...");
                } else {
                    insta_tv.setText(mdownloading + "...");
                }
                roundProgressBar.setProgress(progress);
            } else {
                // Records where finishing began so the remaining steps take about 3 s in total.
                // Starting from 40, each step waits 3000 / 60 = 50 ms, and 60 steps make 3 s.
                if (finishStartProgress == 0) {
                    finishStartProgress = progress;
                }
                Log.e("temp", "progress = " + progress + ",,temp = " + finishStartProgress);
                handler.postDelayed(runnable2, 3000 / (100 - finishStartProgress));
                progress += 1;
                roundProgressBar.setProgress(progress);
                if (progress == 100 && isCheck) {
                    // Cancels the post made a few lines above and clears isCheck, so exactly one
                    // success message is queued.
                    handler.removeCallbacks(runnable2);
                    roundProgressBar.setProgress(100);
                    isCheck = false;
                    handler.sendEmptyMessageDelayed(UPDATE_SUCCESS, 200);

                }
            }

        }
    };

    /**
     * A Handler built without a looper argument binds to the looper of the thread that creates the
     * fragment. Both timers, the result messages and the delayed back-stack pops all run through
     * it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_SUCCESS:
                    progress = 0;
                    showBuild(getString(R.string.pt180_set_other_update_success), true);
                    break;
                case UPDATE_FAILED:
                    showBuild(getString(R.string.db20_set_wifi_timeout), false);
                    break;
            }
        }
    };

    /**
     * Polls by posting a GetDeviceList event with the cached username and password; nothing in
     * this method reads the reply.
     */
    private void sendGetDeviceInfo() {
        String mEmail = mApp.getCache().getUsername();
        String mPassword = mApp.getCache().getPassword();
        EventBusFactory.postEvent(new GetDeviceList(getActivity(), mEmail, mPassword));
    }

    /**
     * Dismisses any earlier dialog, then reuses the connecting-dialog layout with both spinners
     * hidden as a plain message box with one OK button.
     */
    private void showBuild(String content, final boolean success) {
        if (build != null) {
            build.dismiss();
            build = null;
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        // MATCH_PARENT both ways, so the dialog window fills the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_wifi_dialog_connecting);
        // Touching outside does not close it, so the fragment is left only through the OK button.
        build.setCanceledOnTouchOutside(false);
        ProgressBar buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar buildProgessBer_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        buildProgessBer.setVisibility(View.GONE);
        buildProgessBer_conn.setVisibility(View.GONE);
        TextView buildtitle = (TextView) build.findViewById(R.id.login_wifi_others);
        TextView buildCenter = (TextView) build.findViewById(R.id.login_center);
        buildtitle.setText(R.string.selnevik_reminder);
        buildCenter.setVisibility(View.VISIBLE);
        buildCenter.setText(content);
        Button buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setText(R.string.selnevik_ok);
        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                // Success polls the device list once more before leaving. Both branches wait 500
                // ms and then pop this fragment off the back stack.
                if (success) {
                    sendGetDeviceInfo();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LOG.e("update success...............................");
                            ftm.popBackStack();
                        }
                    }, 500);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LOG.e("update fail...............................");
                            ftm.popBackStack();
                        }
                    }, 500);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending runnable and message. This stops the pulse and
        // progress timers and the delayed pops from touching views after destruction.
        handler.removeCallbacksAndMessages(null);
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroy();
    }
}
