/*
 * Shows a device's firmware update progress as a ring that counts up toward a cap. The cap comes
 * from a stage string in the memory cache, stored under the gid plus "stage", where the number
 * before "/" is the step and "12/12" is the last step. onResume restores the ring from the stage,
 * registers the device-info observer and starts a looping image fade, and onStop and onDestroy
 * undo these. Each matching device message recomputes the cap and starts a thread that raises the
 * shared progress toward it. Reaching 100 while checking shows a one-time completion dialog, which
 * leads to the device list.
 */
package com.h4s.H4fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.ResqMsg;
import com.base.livebus.LiveDataBus;
import com.base.utils.LogCtrl;
import com.h4s.H4sCtrl;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;
import com.view.RoundProgressBar;

public class H4sUpdateProgressFragment extends SelnevikBaseFragment {
    private static final LogCtrl LOG = LogCtrl.getLog();

    private RoundProgressBar roundProgressBar;
    private TextView insta_tv, menu_tv;
    private int progress = 0;
    /**
     * The cap that worker threads count progress up to. They stop once progress reaches it, and
     * progress is never lowered.
     */
    private int indexMax;
    /**
     * True from onResume until onStop or until completion. It gates both the observer and the
     * completion dialog, so the dialog is shown at most once per resume.
     */
    private boolean isCheck;

    ImageButton actionBack;
    private ImageButton actionok;
    private View view;
    private RelativeLayout group;
    private FragmentManager ftm;
    /**
     * Message code that the initial handler answers by showing the completion dialog.
     */
    private static final int LEARN_Finish = 6;

    private String currentGid;
    private Dialog build;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The gid is read once, so every stage and account lookup uses the device that was current
        // when the fragment was created.
        currentGid = getCache().getH4Gid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen stays on while the update runs; onDestroy clears this flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        view = inflater.inflate(
                R.layout.aw1_fragment_update_progress, null);
        ftm = getActivity().getSupportFragmentManager();
        hideActionTitle();
        initView();
        return view;
    }


    private void onLiveDataEventRemove() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).removeObserver(pushDeviceInfoobserver);
    }


    private void onLiveDataEventForever() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).observeForever(pushDeviceInfoobserver);
    }

    /**
     * The message body is only logged. Any message for the cached device triggers a refresh from
     * the cached stage, as long as isCheck is set.
     */
    private Observer<ResqMsg> pushDeviceInfoobserver = new Observer<ResqMsg>() {
        @Override
        public void onChanged(@Nullable ResqMsg msg) {
            LOG.d("----KEY_DEVICE_INFO_MSG----" + msg);

            if (msg.getDeviceId().equals(H4sCtrl.getCache().getH4Gid())) {
                if (isCheck) updateViewDevice();
            }
        }
    };

    private void initActionTitle() {
        RelativeLayout actionH4 = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        actionH4.setBackgroundColor(Color.parseColor("#171C2E"));

        actionBack = (ImageButton) getActivity().findViewById(
                R.id.action_menuAndback);
        actionBack.setVisibility(View.GONE);
        TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        title.setText(R.string.aw1s_others_firmware_update);
    }

    @Override
    public void onResume() {
        super.onResume();
        onLiveDataEventForever();
        isCheck = true;
        mdownloading = getResources().getString(R.string.pt180_set_other_update_downloading);
        minstalling = getResources().getString(R.string.pt180_set_other_update_installing);
        // Restores the ring at once: "4/12" sets both progress and cap to 20. "12/12" draws 60 but
        // sets both fields to 100, so the next updateProgress call loops zero times and shows the
        // completion dialog.
        String t = H4sCtrl.getMemoryCache().get(currentGid + "stage");
        if (t != null && t.length() != 0) {
            // The stage must contain "/", and the text before it must be an integer.
            int idx = Integer.valueOf(t.substring(0, t.indexOf("/")));

            insta_tv.setText(mdownloading + "...");
            indexMax = idx * 5;
            progress = indexMax;
            roundProgressBar.setProgress(progress);
            if (idx == 12) {
                indexMax = 100;
                progress = indexMax;
            }
        }
        //1秒后显示动画
        handler.removeCallbacks(runnable);
        handler = new Handler();
        // The handler is replaced with a plain Handler here. The blink starts after 1 s, and
        // onStop or onDestroy removes it from this same handler.
        handler.postDelayed(runnable, 1000);

    }

    private void initView() {
        LinearLayout root_ll = (LinearLayout) view.findViewById(R.id.root_ll);
        root_ll.setBackgroundColor(Color.parseColor("#171C2E"));

        indexMax = 0;
        progress = 0;
        insta_tv = (TextView) view.findViewById(R.id.textView3);
        roundProgressBar = (RoundProgressBar) view
                .findViewById(R.id.roundProgressBar);

        roundProgressBar.setOnClickListener(this);
        roundProgressBar.setProgress(progress);
        roundProgressBar.setRoundWidth(16);
        insta_tv.setText(getResources().getString(R.string.update_connecting));
        TextView textView = view.findViewById(R.id.textView1);
        textView.setText(getResources().getString(R.string.aw1s_other_update_progress));

    }

    /**
     * A stage up to 12 caps at 3 per step with a 4 s tick, so "5/12" gives 15. Stage 12 then
     * resets the cap to 95 with a 5 s tick. Because progress is never reset, a cap below the
     * restored value, such as 15 after onResume set 20, moves nothing.
     */
    private void updateViewDevice() {
        String t = H4sCtrl.getMemoryCache().get(currentGid + "stage");
        if (t != null && t.length() != 0) {
            int idx = Integer.valueOf(t.substring(0, t.indexOf("/")));
            if (idx <= 12) {
                insta_tv.setText(mdownloading + "...");
                indexMax = idx * 3;
                updateProgress(4000);
            }
            if (idx == 12) {
                insta_tv.setText(minstalling + "...");
                indexMax = 95;
                updateProgress(5000);
            }
        }

        // Only an account whose online value is 1 at exactly "12/12" lifts the cap to 100, with a
        // 1 s tick.
        if (H4sCtrl.getAcMger().getAccount(currentGid).getOnline() == 1 && "12/12".equals(t)) {
            indexMax = 100;
            updateProgress(1000);
        }

    }

    /**
     * Each call starts its own thread. All of them share progress and the cap under the fragment's
     * monitor, and each adds one per tick until progress reaches the cap or destroyed is set.
     */
    private void updateProgress(final int t) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    synchronized (H4sUpdateProgressFragment.this) {
                        if (destroyed || progress >= indexMax) break;
                        progress++;
                        roundProgressBar.setProgress(progress);
                    }
                    try {
                        Thread.sleep(t);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // This check runs under the same lock, so when several threads reach 100, only the
                // first one that still sees isCheck set clears it and posts the dialog to the UI
                // thread.
                synchronized (H4sUpdateProgressFragment.this) {
                if (!destroyed && progress >= 100 && isCheck) {
                    isCheck = false;
                    roundProgressBar.setProgress(100);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showBuild();
                        }
                    });

                }
                }
            }
        }).start();
    }


    /**
     * Replaces any earlier dialog and ignores touches outside it. The cached stage is cleared as
     * soon as the dialog appears, so a later onResume does not restore a finished update; OK
     * closes the dialog and opens the device list.
     */
    private void showBuild() {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();

        Window window = build.getWindow();
        window.setLayout(-1, -1);
        window.setContentView(R.layout.ip116s_wifi_dialog_connecting);//设置窗口的内容页面

        build.setCanceledOnTouchOutside(false);

        TextView text_Content = (TextView) build.findViewById(R.id.login_wifi_others);
        text_Content.setText(R.string.aw1s_other_update_result_complete);

        ProgressBar progressBar = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar progressBarConn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        progressBar.setVisibility(View.GONE);
        progressBarConn.setVisibility(View.GONE);
        Button cancel = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        cancel.setText(R.string.selnevik_ok);

        H4sCtrl.getMemoryCache().set(currentGid + "stage", "");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                startDevicesListFragment();
            }
        });
    }

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The image fades from alpha 1 to 0 and back to 1 over 3 s. The runnable reposts
            // itself every 3 s, so the blink loops until onStop or onDestroy.
            mImageView = (ImageView) view.findViewById(R.id.imageView1);

            //图片透明度在3秒内由1变到0再变回1
            ObjectAnimator animator = ObjectAnimator.ofFloat(mImageView, "alpha", 1f, 0f, 1f);
            animator.setDuration(3000);//设置时长
            animator.start();
            handler.postDelayed(this, 3000);
        }
    };
    /**
     * The initial handler. onResume replaces it with a plain Handler, so this handleMessage only
     * serves messages until the first onResume.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LEARN_Finish) {
                isCheck = false;
                showBuild();
            }
        }
    };
    private ImageView mImageView;
    private String mdownloading;
    private String minstalling;
    /**
     * volatile so that worker threads see the write made in onDestroy on their next loop check.
     */
    private volatile boolean destroyed;


    @Override
    public void onClick(View v) {
        v.getId();
    }


    @Override
    public void onStop() {
        super.onStop();
        onLiveDataEventRemove();
        // With isCheck cleared, observer refreshes and the completion dialog stay blocked until
        // the next onResume. Threads already running still count toward their cap.
        isCheck = false;
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onDestroy() {
        // Set first, so running threads stop at their next check instead of reaching the
        // completion dialog.
        destroyed = true;
        handler.removeCallbacks(runnable);
        if (build != null) {
            build.dismiss();
        }
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }


}
