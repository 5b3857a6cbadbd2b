/*
 * Main screen: a sliding left menu holding a LeftFragment, plus a content frame that switches
 * between H4MainFragment, H4AuthFragment and H4RecordsFragment. onCreate wires up the menu,
 * registers with the event bus, creates the alert notification channel, and passes any
 * notification extras to startNotification, which opens the screen for that device type. Event-bus
 * handlers turn alarm and user pushes into dialogs or a call screen, but only while appStart is
 * true, which is from onResume until onStop. Static fields share this activity and its fragments
 * with other code, and onDestroy unregisters and clears context only if it still points here.
 */
package com.selnevik.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.meltazo.h4plus.R;
import com.selnevik.AppManager;
import com.selnevik.Cache;
import com.selnevik.H4fragment.H4AuthFragment;
import com.selnevik.H4fragment.H4MainFragment;
import com.selnevik.H4fragment.H4RecordsFragment;
import com.selnevik.MainApplication;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.SystemUtility;
import com.selnevik.custom.SlidingMenu.SlidingFragmentActivity;
import com.selnevik.custom.SlidingMenu.SlidingMenu;
import com.selnevik.database.Account;
import com.selnevik.db20.activity.DB20CallActivity;
import com.selnevik.event.HavedAw1Event;
import com.selnevik.event.OnAlarmPushMsgEvent;
import com.selnevik.event.OnUserMsgEvent;
import com.selnevik.fragment.LeftFragment;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.ArrayList;

public class MainActivity extends SlidingFragmentActivity implements
        View.OnClickListener {
    private static final Log LOG = Log.getLog();
    public static Context context;
    public ArrayList<Account> accountsList = new ArrayList<>();
    /**
     * Static, so startDevicesListFragment reuses this one H4MainFragment across calls, and a later
     * MainActivity instance reuses it too.
     */
    public static H4MainFragment aw1MainFragment;
    public static H4AuthFragment h4AuthFragment;
    private FragmentManager fragmentManager;
    private View behindView;// 滑动出来的内容

    protected MainApplication mApp;
    protected Dialog build;
    /**
     * Set true in onResume and false in onStop. The push event handlers do nothing while it is
     * false.
     */
    private boolean appStart = false;
    /**
     * Compared in startNotification with currentTimeMillis()/1000, so it is treated as seconds; 0
     * means the intent carried no phoneTime.
     */
    private long db20PhoneTime;
    private long db20TimeStamp;

    private LeftFragment leftFragment;

    private SlidingMenu slidingMenu;
    private RelativeLayout action_title;
    /**
     * Set from intent extras in onCreate and onNewIntent. The DB20 branch of startNotification
     * reads deviceIDNotif and itemEvent from these fields, not from its parameter.
     */
    private String deviceIDNotif;
    private String itemEvent;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppManager.getAppManager().finishNotSpecifiedActivity(
                LoginActivity.class);
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.selnevik_activity_main);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        if (mApp == null)
            mApp = (MainApplication) getApplication();
        // These static fields hold this activity until it is destroyed. Each new instance overwrites them.
        context = this;
        SystemUtility.context = this;

        // Must run after context is assigned above, because initSlidingMenu inflates the menu
        // layout from the static context.
        initSlidingMenu(savedInstanceState);
        action_title = (RelativeLayout) findViewById(R.id.h4_actionBar_rlt);
        fragmentManager = getSupportFragmentManager();

        // Only a fresh start creates the main fragment and resets isAW1Auth. After recreation, the
        // fragment manager restores whatever was in content_frame.
        if (savedInstanceState == null) {
            mApp.isAW1Auth = false;
            aw1MainFragment = new H4MainFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, aw1MainFragment, "DevicesListFragmentTag")
                    .commit();
        }
        initView();
        mApp.isSendGCMNotifiaction = "1";
        AppManager.getAppManager().addActivity(this);
        EventBusFactory.getInstance().register(this);

        // 监听通知dialog dismiss
        PushMsgService.DialogHashMap.clear();
        PushMsgService.ButtonHashMap.clear();

        Intent intent = getIntent();
        deviceIDNotif = intent.getStringExtra("notificationDeviceID");
        itemEvent = intent.getStringExtra("itemEvent");
        db20TimeStamp = intent.getLongExtra("timeStamp",0);
        db20PhoneTime = intent.getLongExtra("phoneTime",0);
        // startNotification has to run before the field is cleared, because its DB20 branch reads
        // deviceIDNotif directly.
        if (deviceIDNotif != null
                && deviceIDNotif.length() != 0) {
            startNotification(deviceIDNotif);
            deviceIDNotif = null;
        }

        checkCreateNotificationChannel();
    }

    /**
     * The channel is created on every launch. Calling createNotificationChannel again with an
     * existing id updates only its name and description, so the sound set on first creation stays.
     */
    private void checkCreateNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library

            String channelId = "channel_1";
            String channelName = "Alert Tone";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(channelId, channelName, importance);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager  = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // In an android.resource URI, the path after the package is read as a resource id.
        String uri = "android.resource://" + getPackageName() + "/" ;
        Uri soundUri = Uri.parse(uri + R.raw.doorbell1);
        // The sound is tagged as media/music usage on the music stream, not as notification usage.
        AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setFlags(AudioAttributes.FLAG_LOW_LATENCY).setUsage(AudioAttributes.USAGE_MEDIA)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
        channel.setSound(soundUri, attributes);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Stores an empty nickname when none is cached, so later getUserNickname reads return ""
     * instead of null.
     */
    private void initView() {
        fragmentManager = getSupportFragmentManager();
        if (getCache().getUserNickname() == null) {
            getCache().setUserNickname("");
        }
    }

    public void hideActionTitle() {
        action_title.setVisibility(View.GONE);
    }

    public void showActionTitle() {
        action_title.setVisibility(View.VISIBLE);
    }

    public void startmenu(View v) {
        showToggle();
    }

    /**
     * Unlike onlyShowToggle, this first replaces the content with the device list, which adds a
     * back-stack entry, and then toggles the menu.
     */
    public void showToggle() {
        startDevicesListFragment();
        toggle();
    }

    public void onlyShowToggle() {
        toggle();
    }

    public final Cache getCache() {
        return mApp.getCache();
    }

    /**
     * 设置回退l
     *
     * @param l
     */
    public void setOnFragmentBackListener(OnFragmentBackListener l) {
        mOnFragmentBackListener = l;
    }

    /**
     * 监听fragment回退
     */
    private OnFragmentBackListener mOnFragmentBackListener;

    /**
     * 系统的back事件
     */
    @Override
    public void onBackPressed() {
        // 回退不成功，即没有fragment处理，则由系统处理
        if (null == mOnFragmentBackListener || !mOnFragmentBackListener.onBack()) {
            // The registered fragment listener gets back first. If there is none, or it returns
            // false, the task moves to the background without finishing; with false as the
            // argument, this works only when this activity is the root of its task.
            this.moveTaskToBack(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity's name in PushMsgService as the current push target.
        PushMsgService.pushActivity = "MainActivity";
        SystemUtility.activity = this;
        appStart = true;
        //进入app，切换账号后重新获取列表数据
        if(leftFragment!=null){
            leftFragment.findViews();
        }
        //ap设备配置后，自动返回到智能家居页用户输入配置密码
        if (MainApplication.mApp.is_from_Ap_set) {
            showToggle();
            // The flag is cleared after use, so returning from AP setup opens the menu just once.
            MainApplication.mApp.is_from_Ap_set = false;
        }
    }

    /**
     * The screen is chosen by device type. H4 shows the records fragment in this activity with
     * menu swipes disabled. IP116 starts IP116sMainActivity. DB20 starts either the call screen or
     * DB20MainActivity. Any other id changes nothing after the AppManager call.
     */
    private void startNotification(String alarmdeviceID) {

        AppManager.getAppManager().finishNotSpecifiedActivity(
                MainActivity.class);
        Account account = MainApplication.AccountManager
                .getAccount(alarmdeviceID);

        if (SystemUtility.isH4Device(alarmdeviceID)) {
            mApp.setH4Account(account);
            mApp.getCache().setH4Gid(alarmdeviceID);
            this.setTouchModeAboveNone();
            H4RecordsFragment aw1Records = new H4RecordsFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, aw1Records);// 设置Fragment布局
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);// 动画效果
            transaction.addToBackStack(null);// 返回栈
            transaction.commit();// 此行代码执行后才会显示Fragment
        } else if (SystemUtility.isIP116Device(alarmdeviceID)) {
            mApp.setIP116Account(account);
            mApp.getCache().setIP116DeviceId(alarmdeviceID);
            Intent intent = new Intent(this,
                    IP116sMainActivity.class);
            intent.putExtra("notificationGid", alarmdeviceID);
            startActivity(intent);
        } else if (SystemUtility.isDB20Device(alarmdeviceID)) {
            // Worked example with itemEvent "35": nowTime 1000 and phoneTime 990 give 10, which is
            // under 15, so the call screen opens. phoneTime 980 gives 20, so DB20MainActivity
            // opens instead. A phoneTime of 0 always leads to the call screen.
            long nowTime = System.currentTimeMillis()/1000;
            if(!TextUtils.isEmpty(itemEvent) && "35".equals(itemEvent)
                    &&(db20PhoneTime == 0 || nowTime-db20PhoneTime< 15)) {
                Intent intent = new Intent(this, DB20CallActivity.class);
                // Uses the field deviceIDNotif, which both callers set to the same id they pass as
                // alarmdeviceID.
                intent.putExtra("gid", deviceIDNotif);
                intent.putExtra("timeStamp", db20TimeStamp);
                startActivity(intent);
            }else {
                Intent intent = new Intent(this, DB20MainActivity.class);
                intent.putExtra("notificationGid", deviceIDNotif);
                intent.putExtra("itemEvent", itemEvent);
                intent.putExtra("timeStamp", db20TimeStamp);
                startActivity(intent);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void initSlidingMenu(Bundle savedInstanceState) {

        // 设置左侧滑出的布局界面
        behindView = LayoutInflater.from(context).inflate(
                R.layout.selnevik_menu_frame_left, null);
        setBehindContentView(behindView);

        leftFragment = new LeftFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.menu_frame, leftFragment).commit();

        SlidingMenu slideMenu = this.getSlidingMenu();
        slideMenu.setMode(SlidingMenu.LEFT);
        slidingMenu = getSlidingMenu();

        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(null);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // Fade degree 0.35 dims the menu while it slides. A behind scroll scale of 0 keeps the
        // menu still while the content moves over it.
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        slidingMenu.setBehindScrollScale(0.0f);

        // Each time the menu opens, the content is reset to the device list, adding another
        // back-stack entry.
        slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                startDevicesListFragment();
            }
        });
    }

    // 禁掉滑动菜单，和setTouchModeAboveFull相反
    public void setTouchModeAboveNone() {
        // Called when H4 records are opened from a notification, so swipes cannot pull out the
        // menu over that screen.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    public void setTouchModeAboveFull() {
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }

    /**
     * Replaces the content without a back-stack entry and then closes the menu.
     */
    public void switchConent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment).commit();
        getSlidingMenu().showContent();
    }

    @Override
    public void onClick(View v) {

    }

    public void startDevicesListFragment() {

        // Returns early while finishing, so no transaction is committed on a closing activity.
        if (this.isFinishing()) {
            return;
        }
        // isAW1Auth is false while the device list is shown and is set true by
        // startH4AuthFragment, so it tracks which of the two views was last chosen.
        mApp.isAW1Auth = false;

        if (aw1MainFragment == null) {
            aw1MainFragment = new H4MainFragment();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, aw1MainFragment);// 设置Fragment布局
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);// 动画效果
        transaction.addToBackStack(null);// 返回栈
        transaction.commit();// 此行代码执行后才会显示Fragment
    }

    public void startH4AuthFragment() {

        if (this.isFinishing()) {
            return;
        }
        mApp.isAW1Auth = true; //点击切换Btn时，显示授权页
        // Static like aw1MainFragment, so a single H4AuthFragment is reused on every switch.
        if (h4AuthFragment == null) {
            h4AuthFragment = new H4AuthFragment();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, h4AuthFragment);// 设置Fragment布局
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);// 动画效果
        transaction.addToBackStack(null);// 返回栈
        transaction.commit();// 此行代码执行后才会显示Fragment
    }

    public void onEventMainThread(HavedAw1Event event) {

        // When the event reports true, the network-configuration screen is opened and this
        // activity finishes, so back from there does not return here.
        if (event.getAw1()) {
            Intent intent = new Intent(this, H4NetConfActivity.class);

            startActivity(intent);

            finish();

        }

    }

    public void onEventMainThread(OnAlarmPushMsgEvent event) {

        // Pushes that arrive while the activity is stopped are dropped, not queued.
        if (appStart == true) {
            String time = event.getTime();
            String name = event.getName();
            String deviceId = event.getDeviceId();
            if (SystemUtility.isH4Device(deviceId)) {

                PushMsgService.showAW1Build(deviceId, time, name, MainActivity.this);
            }else if (SystemUtility.isDB20Device(deviceId)){
                // These locals shadow the fields of the same names, so an alarm push leaves the
                // notification fields unchanged.
                String itemEvent = event.getItemEvent();
                long db20TimeStamp = event.getDb20TimeStamp();
                // A DB20 push with item event "35" stores the device id in the cache and opens the
                // call screen at once. Other DB20 events fall through to the generic dialog.
                if (!TextUtils.isEmpty(itemEvent) && "35".equals(itemEvent)) {
                    mApp.getCache().setDB20DeviceId(deviceId);
                    Intent intent = new Intent(MainActivity.this, DB20CallActivity.class);
                    intent.putExtra("gid", deviceId);
                    intent.putExtra("timeStamp", db20TimeStamp);
                    startActivity(intent);
                }else {
                    PushMsgService.showBuild(deviceId, time, name,
                            MainActivity.this);
                }
            }else {
                PushMsgService.showBuild(deviceId, time, name,
                        MainActivity.this);
            }

        }
    }

    public void onEventMainThread(OnUserMsgEvent event) {

        if (appStart == true) {
            PushMsgService.showUserBuild(MainActivity.this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bb = intent.getExtras();
        // Runs only when the new intent has extras. All four fields are overwritten, and
        // startNotification runs for any non-null id, including an empty one.
        if (bb != null) {

            itemEvent = intent.getStringExtra("itemEvent");
            db20TimeStamp = intent.getLongExtra("timeStamp",0);
            deviceIDNotif = bb.getString("notificationDeviceID");
            db20PhoneTime = bb.getLong("phoneTime", 0);
            if (deviceIDNotif != null)
                startNotification(deviceIDNotif);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here until the next onResume, the push event handlers ignore events.
        appStart = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
        // Clears the static only if no newer instance has already replaced it.
        if (context == this) {
            context = null;
        }
        SystemUtility.forget(this);
    }
}
