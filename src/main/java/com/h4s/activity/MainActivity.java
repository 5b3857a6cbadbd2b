/*
 * Hosts a screen with a sliding side menu whose content frame switches between a device list, an
 * authorization view and a records view, and routes notification taps to the matching device
 * screen. onCreate and onNewIntent copy notification extras into fields, then after a short delay
 * post startNotification to the UI thread, which picks a target from the device ID's type. From
 * onResume to onStop, three LiveDataBus observers stay attached: alarm messages become pushes or a
 * logout dialog, device-list events trigger a fetch, and account info updates per-device notify
 * flags in the shared cache. Static fields hold the context and the two reusable fragments across
 * instances.
 */
package com.h4s.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.arch.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.daldeVio.AlarmInfo;
import com.daldeVio.DeviceAlarmPopupDialogDialog;
import com.daldeVio.OnAlarmDialogCallBack;
import com.base.am.AMpubReq;
import com.base.am.mode.UserEmailInfoBean;
import com.base.jninative.Cache;
import com.base.jninative.NativeAgent;
import com.base.livebus.LiveDataBus;
import com.base.utils.Account;
import com.base.utils.CGI;
import com.base.utils.LogCtrl;
import com.base.utils.PermissionUtils;
import com.base.utils.task.StartModuleActivity;
import com.h4s.H4fragment.H4AuthFragment;
import com.h4s.H4fragment.H4MainFragment;
import com.h4s.H4fragment.H4RecordsFragment;
import com.h4s.H4sCtrl;
import com.h4s.OnFragmentBackListener;
import com.h4s.fragment.LeftFragment;
import com.module.h4s.R;
import com.view.SlidingMenu.SlidingFragmentActivity;
import com.view.SlidingMenu.SlidingMenu;

import io.reactivex.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity that owns the sliding menu and content frame and receives the alarm dialog's confirm
 * callback through onClickDialog.
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener, OnAlarmDialogCallBack {
    private FragmentManager fragmentManager;
    private final static int GET_UNKNOWN_APP_SOURCES = 11;
    private static final LogCtrl LOG = LogCtrl.getLog();
    /**
     * Static so that startH4AuthFragment and startDevicesListFragment create each fragment once
     * and reuse it on later calls, even from a new activity instance.
     */
    public static H4AuthFragment h4AuthFragment;
    public static H4MainFragment aw1MainFragment;
    private RelativeLayout action_title;
    public ArrayList<Account> accountsList = new ArrayList<Account>();
    /**
     * Set in onCreate before initSlidingMenu inflates with it, cleared in onDestroy only if it
     * still points to this instance, so a newer instance's value is not wiped by an older one
     * being destroyed.
     */
    public static Context context;
    /**
     * True only between onResume and onStop.
     */
    private boolean appStart = false;
    private SlidingMenu slidingMenu;
    private View menuView;
    private LeftFragment leftFragment;
    /**
     * Notification extras kept as fields so the delayed startNotification call can read them;
     * deviceIDNotif is set to null once it has been handled.
     */
    private String deviceIDNotif;
    private String dst;
    private String timeZone;
    private long db20TimeStamp;
    /**
     * Time in seconds when the alarm arrived on the phone; 0 means it is unknown. alarmObserver
     * also overwrites it with the current time.
     */
    private long db20PhoneTime;
    private String itemEvent;
    private boolean isCheckPermission;
    protected Dialog build;

    //触发Fragment返回事件的对象
    private OnFragmentBackListener mOnFragmentBackListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NEEDS_MENU_KEY);
        context = this;
        initSlidingMenu(savedInstanceState);

        action_title = (RelativeLayout) findViewById(R.id.h4_actionBar_rlt);

        fragmentManager = getSupportFragmentManager();
        // A fresh start shows the device list; after a restore the fragment manager restores the
        // content frame itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            H4sCtrl.isAW1Auth = false;
            aw1MainFragment = new H4MainFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, aw1MainFragment, "DevicesListFragmentTag").commit();
        }
        initView();

        Intent intent = getIntent();
        deviceIDNotif = intent.getStringExtra("notificationDeviceID");
        itemEvent = intent.getStringExtra("itemEvent");
        db20TimeStamp = intent.getLongExtra("timeStamp", 0);
        db20PhoneTime = intent.getLongExtra("phoneTime", 0);
        timeZone = intent.getStringExtra("timeZone");
        dst = intent.getStringExtra("dst");
        // The one-second wait on a background thread lets the first content fragment settle before
        // routing; the routing runs on the UI thread because it commits fragment transactions and
        // touches views.
        if (deviceIDNotif != null && deviceIDNotif.length() != 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startNotification(deviceIDNotif);
                            deviceIDNotif = null;
                        }
                    });
                }
            }).start();
        }
        // Must run before any notification uses "channel_1" on API 26 and later.
        checkCreateNotificationChannel();
        //扫描设备
        NativeAgent.getInstance().avScanLocalDevice();
        PermissionUtils.onRequestPermissions(this);

    }


    /**
     * Copies each H4s device's notify flag from the account info into the shared cache; entries of
     * other device types are ignored.
     */
    private void updataPspInfo(UserEmailInfoBean userEmailInfoBean) {
        // store the notification flag of every H4s device
        if (userEmailInfoBean != null) {
            for (int indexEmail = 0; indexEmail < userEmailInfoBean.getData().size(); indexEmail++) {
                UserEmailInfoBean.EmailBean email_psb = userEmailInfoBean.getData().get(indexEmail);
                String gidName = email_psb.getDeviceID();
                if (CGI.isH4sDevice(gidName)) {
                    String notifyEn = email_psb.getNotifyEn();
                    // A null or empty flag is skipped, so the value already in the cache is kept
                    // rather than cleared.
                    if (notifyEn != null && notifyEn.length() != 0) {
                        H4sCtrl.getCache().setDeviceNotifyEn(gidName, notifyEn);
                    }
                }
            }
        }
    }

    /**
     * Notification channels exist only on API 26 and later, so older versions skip this.
     */
    private void checkCreateNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("channel_1", "Alert Tone", NotificationManager.IMPORTANCE_HIGH);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String sound_prefix = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/";
        Uri sound = Uri.parse(sound_prefix + R.raw.classic);
        channel.setSound(sound, new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setFlags(256)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build());
        notificationManager.createNotificationChannel(channel);
    }

    private void initView() {
        fragmentManager = this.getSupportFragmentManager();
        // Replaces a null nickname with an empty string so later readers of the cache do not get
        // null.
        if (null == H4sCtrl.getCache().getUserNickname()) {
            H4sCtrl.getCache().setUserNickname("");
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void hideActionTitle() {
        action_title.setVisibility(View.GONE);
    }

    public void showActionTitle() {
        action_title.setVisibility(View.VISIBLE);
    }

    /**
     * The view argument is not used; it shows the device list and then toggles the menu.
     */
    public void startmenu(View view) {
        showToggle();
    }

    //used for show devices list
    public void showToggle() {
        startDevicesListFragment();
        this.toggle();
    }

    public void onlyShowToggle() {
        this.toggle();
    }

    public final Cache getCache() {
        return H4sCtrl.getCache();
    }

    /**
     * 物理按键
     */
    public void setOnFragmentBackListener(OnFragmentBackListener mOnFragmentBackListener) {
        this.mOnFragmentBackListener = mOnFragmentBackListener;
    }

    /**
     * A registered fragment listener gets the first chance to consume Back; if it returns true
     * nothing else happens.
     */
    @Override
    public void onBackPressed() {
        if (mOnFragmentBackListener != null) {
            if (mOnFragmentBackListener.onBack()) {
                return;
            }
        }
        // Sends the task to the background instead of finishing, so the activity and its fragments
        // stay alive.
        moveTaskToBack(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Observers are attached with observeForever, which ignores the lifecycle, so each one
        // must be removed in onStop; the onResume and onStop pairing keeps them from being
        // attached twice.
        onLiveDataEventForever();
        appStart = true;
        if (leftFragment != null) {
            leftFragment.findViews();
        }
        // A flag set elsewhere asks for the device list once on return; it is reset so later
        // resumes do not reopen it.
        if (H4sCtrl.is_from_Ap_set == true) {
            showToggle();
            H4sCtrl.is_from_Ap_set = false;
        }
    }

    /**
     * Relies on the static context having been set in onCreate before this call, since the menu
     * layout is inflated from it.
     */
    private void initSlidingMenu(Bundle savedInstanceState) {

        menuView = LayoutInflater.from(context).inflate(R.layout.selnevik_menu_frame_left, null);

        setBehindContentView(menuView);

        leftFragment = new LeftFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame, leftFragment)
                .commit();

        slidingMenu = getSlidingMenu();
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(null);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindScrollScale(0.0f);
        // Opening the menu always swaps the device list into the content frame.
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                startDevicesListFragment();
            }
        });
    }

    public void setTouchModeAboveNone() {
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    public void setTouchModeAboveFull() {
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    /**
     * Puts the given fragment in the content frame with a back-stack entry, then closes the menu
     * so the new content is visible.
     */
    public void switchConent(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .addToBackStack(null)
                .commit();
        getSlidingMenu().showContent();
    }

    /**
     * Uses the fragmentManager field, so it must not run before onCreate sets it; a finishing
     * activity is skipped to avoid committing after teardown.
     */
    public void startDevicesListFragment() {
        if (this.isFinishing()) {
            return;
        }

        // Marks the shared controller as out of authorization mode; startH4AuthFragment sets it
        // back to true.
        H4sCtrl.isAW1Auth = false;
        if (aw1MainFragment == null) {
            aw1MainFragment = new H4MainFragment();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, aw1MainFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    public void startH4AuthFragment() {
        if (this.isFinishing()) {
            return;
        }
        // The auth fragment is reused like the main one; each switch adds a back-stack entry.
        H4sCtrl.isAW1Auth = true;
        if (h4AuthFragment == null) {
            h4AuthFragment = new H4AuthFragment();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, h4AuthFragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Handles a notification tapped while the activity already exists; the same extras as in
     * onCreate are read, and a shorter 500 ms delay is used because the content is already in
     * place.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            itemEvent = intent.getStringExtra("itemEvent");
            db20TimeStamp = intent.getLongExtra("timeStamp", 0);
            deviceIDNotif = bundle.getString("notificationDeviceID");
            db20PhoneTime = bundle.getLong("phoneTime", 0);
            timeZone = intent.getStringExtra("timeZone");
            dst = intent.getStringExtra("dst");
            LOG.e("--------notificationDeviceID------" + deviceIDNotif);
            // Only null is checked here, so an empty ID still reaches startNotification, where no
            // device test matches it.
            if (deviceIDNotif != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(500);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startNotification(deviceIDNotif);
                                deviceIDNotif = null;
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Closes the menu, then dispatches on the device ID type: H4s devices open records in this
     * activity, and the other types launch a module activity by route name, each with its own
     * extras.
     */
    private void startNotification(String DeviceIDNotif) {
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent(true);
        }
        if (CGI.isH4sDevice(DeviceIDNotif)) {
            // Side swipes are turned off while records are shown; setTouchModeAboveFull turns them
            // back on.
            setTouchModeAboveNone();
            Bundle bundle = new Bundle();
            // This reads the field, which still holds the ID because the caller clears it only
            // after this method returns.
            bundle.putString("notificationDeviceID", deviceIDNotif);
            H4RecordsFragment h4RecordsFragment = new H4RecordsFragment();
            h4RecordsFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, h4RecordsFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        } else if (CGI.isIP116Device(DeviceIDNotif)) {
            H4sCtrl.getCache().setIP116Gid(DeviceIDNotif);
            Bundle bundle = new Bundle();
            bundle.putString("notificationDeviceID", DeviceIDNotif);
            StartModuleActivity.turn2Acitivity(MainActivity.this, "module_ip116s/IP116sMainActivity", DeviceIDNotif, bundle);
        } else if (CGI.isWDB70Device(DeviceIDNotif)) {
            H4sCtrl.getCache().setWDB70Gid(DeviceIDNotif);
            // Seconds since the epoch, the same unit as db20PhoneTime.
            long currentTime = System.currentTimeMillis() / 1000;
            // Event "35" within 15 seconds of arrival opens the call screen. For example,
            // phoneTime 100 and now 110 gives 10 < 15, so the call screen opens; now 120 gives 20,
            // so control falls through to the main screen. A phoneTime of 0 always opens the call
            // screen.
            if (!TextUtils.isEmpty(itemEvent) && "35".equals(itemEvent)) {
                if (db20PhoneTime == 0 || currentTime - db20PhoneTime < 15) {
                    Bundle bundle = new Bundle();
                    bundle.putString("gid", deviceIDNotif);
                    bundle.putLong("timeStamp", db20TimeStamp);
                    StartModuleActivity.turn2Acitivity(MainActivity.this, "module_prisaTec/DB20CallActivity", DeviceIDNotif, bundle);
                    // Returns so the fallback main-screen launch below does not also run.
                    return;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("notificationGid", deviceIDNotif);
            bundle.putString("itemEvent", itemEvent);
            bundle.putLong("timeStamp", db20TimeStamp);
            StartModuleActivity.turn2Acitivity(MainActivity.this, "module_prisaTec/DB20MainActivity", DeviceIDNotif, bundle);
        } else if (CGI.isWDB80Device(DeviceIDNotif)) {
            H4sCtrl.getCache().setWDB80Gid(DeviceIDNotif);

            long currentTime = System.currentTimeMillis() / 1000;
            if (!TextUtils.isEmpty(itemEvent) && "35".equals(itemEvent)) {
                // Same rule as above with a 39-second window; this call screen also gets the time
                // zone and daylight-saving fields.
                if (db20PhoneTime == 0 || currentTime - db20PhoneTime < 39) {
                    Bundle bundle = new Bundle();
                    bundle.putString("gid", deviceIDNotif);
                    bundle.putString("itemEvent", itemEvent);
                    bundle.putLong("timeStamp", db20TimeStamp);
                    bundle.putString("timeZone", timeZone);
                    bundle.putString("dst", dst);
                    StartModuleActivity.turn2Acitivity(MainActivity.this, "module_qWdb80/CallActivity", DeviceIDNotif, bundle);
                    return;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("notificationGid", deviceIDNotif);
            bundle.putString("itemEvent", itemEvent);
            bundle.putLong("timeStamp", db20TimeStamp);
            // Unlike the other device branch, this main screen also receives the arrival time and
            // time zone fields.
            bundle.putLong("phoneTime", db20PhoneTime);
            bundle.putString("timeZone", timeZone);
            bundle.putString("dst", dst);
            StartModuleActivity.turn2Acitivity(MainActivity.this, "module_qWdb80/WDB80MainActivity",DeviceIDNotif, bundle);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        appStart = false;

        // Detaches the observers attached in onResume; without this they would keep firing into a
        // stopped activity.
        onLiveDataEventRemove();
    }

    private void onLiveDataEventRemove() {
        LiveDataBus.get("key_alarm_event", String.class).removeObserver(alarmObserver);
        LiveDataBus.get("key_get_device_list", String.class).removeObserver(deviceListObserver);
        LiveDataBus.get("AM_key_get_all_psb_info", UserEmailInfoBean.class).removeObserver(getAllPsbInfoobserver);
    }

    private void onLiveDataEventForever() {
        LiveDataBus.get("key_alarm_event", String.class).observeForever(alarmObserver);
        LiveDataBus.get("key_get_device_list", String.class).observeForever(deviceListObserver);
        LiveDataBus.get("AM_key_get_all_psb_info", UserEmailInfoBean.class).observeForever(getAllPsbInfoobserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it still points to this instance.
        if (context == this) {
            context = null;
        }
    }

    /**
     * On each minute tick from the system, posts "1" on the home-event bus key.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                LiveDataBus.get("key_phone_home_event", String.class).post("1");
            }
        }
    };
    /**
     * Account info posted on the bus is used to refresh the cached notify flags; null posts are
     * ignored.
     */
    private Observer<UserEmailInfoBean> getAllPsbInfoobserver = new Observer<UserEmailInfoBean>() {
        @Override
        public void onChanged(@Nullable UserEmailInfoBean emailBean) {
            if (emailBean != null) {
                updataPspInfo(emailBean);
            }
        }
    };
    private Observer<String> alarmObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String mqtt) {
            // "LOGOUT_USER" shows the account-deleted dialog with this activity as its callback,
            // which leads to onClickDialog.
            if (mqtt != null && mqtt.equals("LOGOUT_USER")) {
                DeviceAlarmPopupDialogDialog.INSTANCE.showDeleteUserDialog(context, MainActivity.this.getString(R.string.user_delete_account), "LOGOUT_USER", MainActivity.this);
            } else {
                // Records the arrival time in seconds before the message is parsed and pushed, so
                // the call-window checks in startNotification measure from this moment.
                db20PhoneTime = System.currentTimeMillis() / 1000;
                AlarmInfo info = DeviceAlarmPopupDialogDialog.INSTANCE.disMantlingMessang(mqtt);
                H4sCtrl.armPushMsg(MainActivity.this, info, db20PhoneTime);
            }
        }
    };
    private Observer<String> deviceListObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String mqtt) {
            // Every device-list event, whatever its payload, triggers a fresh device-list request
            // for the cached user.
            String username = H4sCtrl.getCache().getUsername();
            AMpubReq.INSTANCE.getDeviceList(CGI.getUacIp(), CGI.getUacToken(), username);
        }
    };


    /**
     * Logs out after the dialog: deletes the cached avatar file if one exists, blanks the stored
     * username and password, and opens the login screen. This activity is not finished here.
     */
    @Override
    public void onClickDialog() {
        String currentUsername = getCache().getUsername();
        String path = getCache().getAccountImageURI(currentUsername);
        if (path != null && !path.isEmpty()) {
            File imageFile = new File(path);
            if (imageFile.exists()) {
                imageFile.delete();
            }
        }
        getCache().setUsername("");
        getCache().setPassword("");
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
