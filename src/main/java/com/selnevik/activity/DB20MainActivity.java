/*
 * Hosts the main screen for one DB20 device. A bottom radio group swaps the live video, history,
 * album and settings fragments into a single frame, and currIndex records which tab is shown so a
 * repeat tap does nothing. The device id gid comes from the cache or from a notification intent,
 * and onResume and onStop use it to connect and disconnect through NativeAgent. Alarm push events
 * from the event bus either raise a PushMsgService dialog or, for a DB20 call event, switch
 * devices and open the call activity. Each resume also asks a server for newer firmware; chained
 * dialogs then send an update command once the device reports AC power.
 */
package com.selnevik.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.AppManager;
import com.selnevik.BcpMessage;
import com.selnevik.Cache;
import com.selnevik.MainApplication;
import com.selnevik.NativeAgent;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.PPCamRadioGroup;
import com.selnevik.database.Account;
import com.selnevik.db20.activity.DB20CallActivity;
import com.selnevik.db20.activity.FxService;
import com.selnevik.db20.activity.HomeWatcherReceiver;
import com.selnevik.db20.fragment.DB20AlbumFragment;
import com.selnevik.db20.fragment.DB20FirmwareUpdateFragment;
import com.selnevik.db20.fragment.DB20HistoryFragment;
import com.selnevik.db20.fragment.DB20LiveVideoFragment;
import com.selnevik.db20.fragment.DB20SettingFragment;
import com.selnevik.db20.fragment.DB20ShareSettingFragment;
import com.selnevik.event.OnAlarmPushMsgEvent;
import com.selnevik.event.SendMessage;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The View.OnClickListener implementation has an empty onClick; tab clicks are handled by
 * checkChangelisten instead.
 */
public class DB20MainActivity extends FragmentActivity implements OnClickListener {

    /**
     * One slot shared by the three firmware dialogs. Each dialog method dismisses the dialog held
     * here before it creates a new one, so this field refers to at most one of them.
     */
    private Dialog buildFw;
    /**
     * Holds the raw version read from the memory cache on each resume. Current keeps the last
     * value that was non-null, non-empty and not "FAIL", so a failed read on a later resume leaves
     * the earlier version in place.
     */
    private String current_Fw;
    private String Current;
    private FragmentManager ftm;
    protected MainApplication mApp;
    private RelativeLayout history_bg;
    /**
     * Device id this screen works on. It is written back to the cache whenever a notification or
     * call event changes it.
     */
    public String gid;

    /**
     * These are static, so they refer to the views of the most recently created instance; initView
     * assigns them again on each onCreate.
     */
    private static PPCamRadioGroup db20mainRadioGroup;
    private static RadioButton db20livevideoBtn, db20historyBtn, db20albumBtn, db20settingBtn;

    /**
     * Static reference to the live instance. onDestroy clears it only if it still points at that
     * instance.
     */
    public static Context context;
    private RelativeLayout actionBackground;

    public static final int ID_DB20_LIVEVIDEO = 0;
    public static final int ID_DB20_HISTORY = 1;
    public static final int ID_DB20_ALBUM = 2;
    public static final int ID_DB20_SETTING = 3;
    /**
     * Index of the tab in the frame: one of the ID_DB20_ constants, or 4 after a call arrives
     * through onNewIntent. It is static, so it outlives an instance, and onCreate resets it to 0
     * only on a fresh start.
     */
    public static int currIndex = 0;
    private static final String TAG = "finger_log";
    /**
     * Request code for the confirm-credentials screen, checked again in onActivityResult.
     */
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 0;

    private KeyguardManager mKeyManager;

    private static final Log LOG = Log.getLog();
    /**
     * Static flag read by upDateFw and ShowUpdateDevice; while it is true, neither of them shows a
     * dialog.
     */
    public static boolean isUpdating = false;
    /**
     * Call mode flag. It comes from the "isCall" extra in onCreate, is set by a call event and is
     * reset in onDestroy. While it is true, onStop does not disconnect and onResume reconnects
     * only if the P2P link is down.
     */
    public static boolean isCall = false;
    /**
     * Static receiver paired with mReceiveTag, so register and unregister each act only once per
     * pairing.
     */
    private static HomeWatcherReceiver mHomeKeyReceiver = null;
    private String deviceIDNotif;

    private OnFragmentBackListener mOnFragmentBackListener;
    /**
     * Timestamp from the notification or alarm event, forwarded to DB20CallActivity.
     */
    private long db20TimeStamp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.db20_activity_main);
        // Registers for the event bus so that onEventMainThread receives alarm events; onDestroy
        // unregisters.
        EventBusFactory.getInstance().register(this);
        registerHomeKeyReceiver(this);
        if (mApp == null)
            mApp = (MainApplication) getApplication();
        context = this;
        // Static hooks in SystemUtility point at this instance; onDestroy calls
        // SystemUtility.forget to release them.
        SystemUtility.context = this;

        ftm = getSupportFragmentManager();
        // isCall must be read before the live fragment is created so that setCallLive gets the
        // right value.
        isCall = getIntent().getBooleanExtra("isCall", false);
        // Only on a fresh start. After recreation the fragment manager restores the earlier
        // fragment into the frame, so a new live view is not added over it.
        if (savedInstanceState == null) {
            currIndex = 0;
            liveVide = new DB20LiveVideoFragment();
            liveVide.setCallLive(isCall);
            ftm.beginTransaction().replace(R.id.db20_frame, liveVide, "DB20LiveVideoFragmentTag").commit();
        }
        // Default device comes from the cache; a notificationGid extra below overrides it.
        gid = mApp.getCache().getDB20DeviceId();
        initView();
        AppManager.getAppManager().addActivity(this);
        // Clears PushMsgService's dialog and button maps at start; onDestroy clears them again.
        PushMsgService.DialogHashMap.clear();
        PushMsgService.ButtonHashMap.clear();
        mApp.isSendGCMNotifiaction = "1";

        Intent intent = getIntent();
        deviceIDNotif = intent.getStringExtra("notificationGid");
        db20TimeStamp = intent.getLongExtra("timeStamp", 0);
        // A non-empty notificationGid replaces gid and is stored in the cache. A missing or empty
        // extra keeps the cached device.
        if (null != deviceIDNotif && deviceIDNotif.length() != 0) {
            gid = deviceIDNotif;
            mApp.getCache().setDB20DeviceId(gid);
            intent.getStringExtra("itemEvent");
        }
        // Runs after the view is set up, because permissionDialog builds a dialog on this
        // activity.
        checkPermission();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, this path accepts an empty notificationGid as the new gid; only a
        // missing extra is ignored. Bundle.getLong returns 0 when "timeStamp" is absent.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            deviceIDNotif = extras.getString("notificationGid");
            if (null != deviceIDNotif) {
                gid = deviceIDNotif;
                mApp.getCache().setDB20DeviceId(gid);
                intent.getStringExtra("itemEvent");
                db20TimeStamp = extras.getLong("timeStamp");
            }
        }
        // isCall here is the value left by onCreate or an earlier alarm event; the extras of this
        // new intent do not change it.
        if (isCall) {
            // Marks call mode with an index no tab uses. Any tab tap then passes its currIndex
            // check, and the live tab calls setCallLive(true).
            currIndex = 4;
            // After recreation liveVide can be null, because onCreate creates it only on a fresh
            // start. A new fragment is made here and put into call state by setCallLive below.
            if (liveVide == null) {
                liveVide = new DB20LiveVideoFragment();
            } else {
                // An existing live fragment is told to start its call view before it is put back
                // into the frame.
                liveVide.startCallView(true);
            }
            ftm.beginTransaction().replace(R.id.db20_frame, liveVide, "DB20LiveVideoFragmentTag").commit();
            liveVide.setCallLive(true);
        }
    }

    /**
     * Opens DB20CallActivity rather than a fragment. gid is written to the cache before launch,
     * and the activity gets gid and db20TimeStamp as extras.
     */
    private void startCallFragment() {
        mApp.getCache().setDB20DeviceId(gid);
        Intent intent = new Intent(this, DB20CallActivity.class);
        intent.putExtra("gid", gid);
        intent.putExtra("timeStamp", db20TimeStamp);
        startActivity(intent);
    }

    private void initView() {
        actionBackground = (RelativeLayout) findViewById(R.id.db20_action_title_background);
        // Paints the title bar with the main DB20 color; hideActionTitle and showActionTitle
        // toggle this same view.
        actionBackground.setBackgroundResource(R.color.db20_title_main);

        ftm = getSupportFragmentManager();

        db20livevideoBtn = (RadioButton) findViewById(R.id.db20livevideo);
        db20historyBtn = (RadioButton) findViewById(R.id.db20history);
        db20albumBtn = (RadioButton) findViewById(R.id.db20album);
        db20settingBtn = (RadioButton) findViewById(R.id.db20setting);

        db20mainRadioGroup = (PPCamRadioGroup) findViewById(R.id.db20mainRadioGroup);
        // PPCamRadioGroup reports the clicked button's id, which checkChangelisten matches against
        // the four tab buttons.
        db20mainRadioGroup.setOnClickListener(checkChangelisten);
        db20mainRadioGroup.setVisibility(View.VISIBLE);
        // Stores the nickname "app" when the cache has none.
        if (getCache().getUserNickname() == null) {

            getCache().setUserNickname("app");
        }
        history_bg = (RelativeLayout) findViewById(R.id.bottom_history_bg);
    }

    /**
     * Routes a tap to the matching tab method by comparing view ids; an id that matches no button
     * is ignored.
     */
    PPCamRadioGroup.OnClickListener checkChangelisten = new PPCamRadioGroup.OnClickListener() {
        @Override
        public void onClick(View buttonView, int checkedId) {

            if (db20livevideoBtn.getId() == checkedId) {
                PPCamRadioButtonLiveVideo();
            } else if (db20historyBtn.getId() == checkedId) {
                PPCamRadioButtonHistory();
            } else if (db20albumBtn.getId() == checkedId) {
                PPCamRadioButtonAlbum();
            } else if (db20settingBtn.getId() == checkedId) {
                PPCamRadioButtonSetting();
            }
        }
    };

    /**
     * Visibility toggles for the history footer, the title bar and the tab bar. Each changes only
     * visibility and leaves the views' contents as they are.
     */
    public void hideBottomHistory() {

        history_bg.setVisibility(View.GONE);
    }

    public void showBottomHistory(String gig) {

        history_bg.setVisibility(View.VISIBLE);
    }

    public void hideActionTitle() {

        actionBackground.setVisibility(View.GONE);
    }

    public void showActionTitle() {

        actionBackground.setVisibility(View.VISIBLE);
    }

    public void hideMainBottom() {

        db20mainRadioGroup.setVisibility(View.GONE);
    }

    public void showMainBotton() {

        db20mainRadioGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Delegates to the application cache. mApp is set in onCreate, so this works only after
     * onCreate has run.
     */
    public final Cache getCache() {
        return mApp.getCache();
    }

    private boolean appStart = false;

    @Override
    protected void onResume() {
        super.onResume();
        // isShow is checked in onStop before mApp.isBackground is called.
        isShow = true;
        // appStart is true only between onResume and onStop. Alarm events and firmware responses
        // that arrive outside that window are dropped.
        appStart = true;
        SystemUtility.activity = this;
        // Skips connecting when the live fragment's static flags show the home key was pressed
        // during a call; onStop skips its disconnect under the same condition.
        if (!(DB20LiveVideoFragment.onHomeKeyDown && DB20LiveVideoFragment.isCallStatus)) {
            // Outside call mode this connects on each resume. In call mode it connects only when
            // the account is missing or its P2P link is down; for example, isCall true with a
            // connected account skips the call.
            if (!isCall || MainApplication.AccountManager.getAccount(gid) == null
                    || !MainApplication.AccountManager.getAccount(gid).isP2PConnect()) {
                NativeAgent.getInstance().onConnect(gid);
                LOG.e("onConnect Gid ......................" + gid);
            }
        }
        // The credential prompt appears only when the cached touch setting is "1",
        // mApp.isImportance is set and the device has a secure lock screen.
        if ((mApp.getCache().getTouch() != null) && (mApp.getCache().getTouch().equals("1"))) {
            if (mApp.isImportance) {
                mKeyManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                if (mKeyManager.isKeyguardSecure()) {
                    showAuthenticationScreen();
                }
            }
        }

        // The firmware version is read from the memory cache under the key gid + "fw_version".
        current_Fw = mApp.getMemoryCache().get(gid + "fw_version");
        if ((current_Fw != null) && !current_Fw.equalsIgnoreCase("FAIL") && current_Fw.length() != 0) {
            Current = current_Fw;
        }
        // Needs a version longer than one character and a known account. For example, "1" is
        // skipped, while "1.0.2" starts the check.
        if (Current != null && Current.length() > 1 && MainApplication.AccountManager.getAccount(gid) != null) {
            getLatestfw(Current);
        }

    }

    /**
     * createConfirmDeviceCredentialIntent returns null when no secure lock is set, hence the null
     * check. The result comes back in onActivityResult under request code 0.
     */
    @SuppressLint("NewApi")
    private void showAuthenticationScreen() {
        // Create the Confirm Credentials screen.
        Intent intent = mKeyManager.createConfirmDeviceCredentialIntent(getString(R.string.app_name), getString(R.string.app_name));
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the credential request is handled here. Request code 11 from permissionDialog falls
        // through without action.
        if (requestCode == REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS) {
            if (resultCode == RESULT_OK) {
                // Clearing isImportance stops the next onResume from prompting again, since that
                // prompt requires the flag.
                mApp.isImportance = false;
            } else {
                // The user canceled or didn't complete the lock screen
                // operation: log out and go back to the login screen.
                if (resultCode == RESULT_CANCELED) {
                    // A cancel logs out, clears the stored password and opens LoginActivity.
                    // Result codes other than OK and CANCELED do nothing.
                    mApp.isImportance = false;
                    mApp.sendLogout();
                    mApp.getCache().setPassword("");
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Live fragment created in onCreate or onNewIntent. PPCamRadioButtonLiveVideo does not use
     * this field; it looks the fragment up by tag instead.
     */
    private DB20LiveVideoFragment liveVide;

    /**
     * Checks its own button and unchecks the other three, then changes the frame only if another
     * tab was current. The fragment held under the tag is reused, and replace runs only when that
     * fragment is not visible.
     */
    public void PPCamRadioButtonLiveVideo() {
        db20livevideoBtn.setChecked(true);
        db20historyBtn.setChecked(false);
        db20albumBtn.setChecked(false);
        db20settingBtn.setChecked(false);
        if (currIndex != ID_DB20_LIVEVIDEO) {
            DB20LiveVideoFragment liveVide = (DB20LiveVideoFragment) ftm.findFragmentByTag("DB20LiveVideoFragmentTag");
            if (liveVide == null) {
                liveVide = new DB20LiveVideoFragment();
                ftm.beginTransaction().replace(R.id.db20_frame, liveVide, "DB20LiveVideoFragmentTag").commit();
            } else {
                if (!liveVide.isVisible())
                    ftm.beginTransaction()
                            .replace(R.id.db20_frame, liveVide, "DB20LiveVideoFragmentTag")
                            .commit();
            }
            // When leaving call mode (currIndex 4) through this tab, the live view is kept in call
            // state.
            if (currIndex == 4)
                liveVide.setCallLive(true);
            currIndex = ID_DB20_LIVEVIDEO;
        }
    }

    private void PPCamRadioButtonHistory() {
        db20livevideoBtn.setChecked(false);
        db20historyBtn.setChecked(true);
        db20albumBtn.setChecked(false);
        db20settingBtn.setChecked(false);

        // Same pattern as the live tab: reuse by tag, replace only if hidden, then record the
        // index so a repeat tap does nothing.
        if (currIndex != ID_DB20_HISTORY) {
            DB20HistoryFragment db20History = (DB20HistoryFragment) ftm.findFragmentByTag("DB20HistoryFragmentTag");
            if (db20History == null) {
                db20History = new DB20HistoryFragment();
                ftm.beginTransaction()
                        .replace(R.id.db20_frame, db20History, "DB20HistoryFragmentTag")
                        .commit();
            } else {
                if (!db20History.isVisible())
                    ftm.beginTransaction()
                            .replace(R.id.db20_frame, db20History, "DB20HistoryFragmentTag")
                            .commit();
            }

            currIndex = ID_DB20_HISTORY;
        }
    }

    private void PPCamRadioButtonAlbum() {

        db20livevideoBtn.setChecked(false);
        db20historyBtn.setChecked(false);
        db20albumBtn.setChecked(true);
        db20settingBtn.setChecked(false);

        // Album tab, same pattern. startFragment has its own album path that can replace the
        // fragment with one carrying arguments.
        if (currIndex != ID_DB20_ALBUM) {
            DB20AlbumFragment db20Album = (DB20AlbumFragment) ftm.findFragmentByTag("DB20AlbumFragmentTag");
            if (db20Album == null) {
                db20Album = new DB20AlbumFragment();
                ftm.beginTransaction()
                        .replace(R.id.db20_frame, db20Album, "DB20AlbumFragmentTag")
                        .commit();
            } else {
                if (!db20Album.isVisible())
                    ftm.beginTransaction()
                            .replace(R.id.db20_frame, db20Album, "DB20AlbumFragmentTag")
                            .commit();
            }

            currIndex = ID_DB20_ALBUM;
        }
    }

    private void PPCamRadioButtonSetting() {
        db20livevideoBtn.setChecked(false);
        db20historyBtn.setChecked(false);
        db20albumBtn.setChecked(false);
        db20settingBtn.setChecked(true);

        // Settings depend on the DB20 account from the application. Without one, nothing is
        // swapped and currIndex keeps its old value, so a later tap tries again.
        if (currIndex != ID_DB20_SETTING) {
            Account ac = mApp.getmDB20Account();
            if (ac != null) {
                // An auth of 2 picks DB20ShareSettingFragment and any other value picks
                // DB20SettingFragment. Both are stored under "DB20SettingFragmentTag".
                if (ac.getAuth() == 2) {
                    DB20ShareSettingFragment db20Setting = (DB20ShareSettingFragment) ftm.findFragmentByTag("DB20SettingFragmentTag");
                    if (db20Setting == null) {
                        db20Setting = new DB20ShareSettingFragment();
                        ftm.beginTransaction()
                                .replace(R.id.db20_frame, db20Setting, "DB20SettingFragmentTag")
                                .commit();
                    } else {
                        if (!db20Setting.isVisible())
                            ftm.beginTransaction()
                                    .replace(R.id.db20_frame, db20Setting, "DB20SettingFragmentTag")
                                    .commit();
                    }
                } else {
                    DB20SettingFragment db20Setting = (DB20SettingFragment) ftm.findFragmentByTag("DB20SettingFragmentTag");
                    if (db20Setting == null) {
                        db20Setting = new DB20SettingFragment();
                        ftm.beginTransaction()
                                .replace(R.id.db20_frame, db20Setting, "DB20SettingFragmentTag")
                                .commit();
                    } else {
                        if (!db20Setting.isVisible()) {
                            ftm.beginTransaction()
                                    .replace(R.id.db20_frame, db20Setting, "DB20SettingFragmentTag")
                                    .commit();
                        }
                    }
                }
                currIndex = ID_DB20_SETTING;
            }
        }
    }

    /**
     * Switches tabs from code. ids[0] picks the tab, and for the album an optional ids[1] is
     * passed on. Null or empty varargs return at once, and a first id that matches no constant
     * does nothing.
     */
    public void startFragment(int... ids) {
        if (null == ids || 0 == ids.length)
            return;
        int idFirst = ids[0];
        if (idFirst == ID_DB20_LIVEVIDEO) {
            PPCamRadioButtonLiveVideo();
        } else if (idFirst == ID_DB20_HISTORY) {
            PPCamRadioButtonHistory();
        } else if (idFirst == ID_DB20_ALBUM) {

            // This path registers the album under the tag PPCamRadioButtonAlbum uses, and it
            // updates currIndex and the radio buttons the same way.
            db20livevideoBtn.setChecked(false);
            db20historyBtn.setChecked(false);
            db20albumBtn.setChecked(true);
            db20settingBtn.setChecked(false);
            // On this path the album is shown even when it is already current, because there is no
            // currIndex check, so a new ids[1] reaches a fresh fragment.
            currIndex = ID_DB20_ALBUM;
            DB20AlbumFragment db20Album = (DB20AlbumFragment) ftm.findFragmentByTag("DB20AlbumFragmentTag");
            // For example, startFragment(2, 1) removes any existing album fragment and adds a new
            // one whose arguments hold 1. startFragment(2) or startFragment(2, 5) reuses the
            // existing album fragment instead.
            if (ids.length > 1 && (ids[1] == 0 || ids[1] == 1)) {

                if (db20Album != null) {
                    FragmentTransaction ft = ftm.beginTransaction();
                    // The old instance is removed in its own transaction before the new one is
                    // added under the same tag.
                    ft.remove(db20Album);
                    ft.commit();
                }
                db20Album = new DB20AlbumFragment();
                Bundle data = new Bundle();
                data.putInt("", ids[1]);
                db20Album.setArguments(data);
                ftm.beginTransaction().replace(R.id.db20_frame, db20Album, "DB20AlbumFragmentTag").commit();
            } else {
                if (db20Album == null) {
                    db20Album = new DB20AlbumFragment();
                    ftm.beginTransaction().replace(R.id.db20_frame, db20Album, "DB20AlbumFragmentTag").commit();
                } else {
                    if (!db20Album.isVisible())
                        ftm.beginTransaction().replace(R.id.db20_frame, db20Album, "DB20AlbumFragmentTag").commit();
                }
            }
        } else if (idFirst == ID_DB20_SETTING) {
            PPCamRadioButtonSetting();
        }
    }

    /**
     * Only one back listener is held; a later call replaces it, and passing null removes it.
     */
    public void setOnFragmentBackListener(OnFragmentBackListener listener) {
        mOnFragmentBackListener = listener;
    }

    @Override
    public void onBackPressed() {
        // A listener that returns true consumes the back press. Otherwise the task moves to the
        // background instead of this activity finishing.
        if (mOnFragmentBackListener != null && mOnFragmentBackListener.onBack()) {
            return;
        }
        moveTaskToBack(false);
    }

    @Override
    protected void onStop() {

        super.onStop();

        // Mirrors onResume: no disconnect while home was pressed during a call, and none while
        // isCall is set.
        if (!(DB20LiveVideoFragment.isCallStatus && DB20LiveVideoFragment.onHomeKeyDown))
            if (!isCall)
                NativeAgent.getInstance().onDisConnect();
        // Closes the shared uploading dialog so it does not stay on screen after the activity
        // stops.
        SelnevikDialog.showUploading.close();
        // Same touch-setting gate as onResume; mApp.isBackground runs only when that setting is
        // "1" and isShow is true.
        if (mApp.getCache().getTouch() != null && mApp.getCache().getTouch().equals("1")) {
            if (isShow) {
                mApp.isBackground(mApp);
            }
        }
        // From here on, alarm events and late firmware responses are ignored until the next
        // onResume.
        appStart = false;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Clears call mode so the next instance starts from its own intent extra.
        isCall = false;
        AppManager.getAppManager().removeActivity(this);
        EventBusFactory.getInstance().unregister(this);
        unregisterHomeKeyReceiver(this);
        PushMsgService.DialogHashMap.clear();
        PushMsgService.ButtonHashMap.clear();
        // Stops FxService together with this activity.
        Intent intent = new Intent(this, FxService.class);
        stopService(intent);
        // A newer instance may already have replaced context, so it is cleared only if it still
        // refers to this one.
        if (context == this) {
            context = null;
        }
        SystemUtility.forget(this);
    }

    /**
     * The event bus calls this on the main thread for alarm pushes, and it acts only while
     * appStart is true. H4 devices and devices of neither type get a PushMsgService dialog. DB20
     * devices either open the call screen or get a dialog.
     */
    public void onEventMainThread(OnAlarmPushMsgEvent event) {

        if (appStart) {

            String time = event.getTime();
            String name = event.getName();
            String deviceId = event.getDeviceId();
            if (SystemUtility.isH4Device(deviceId)) {
                PushMsgService.showBuild(deviceId, time, name, this);
            } else if (SystemUtility.isDB20Device(deviceId)) {
                String itemEvent = event.getItemEvent();
                db20TimeStamp = event.getDb20TimeStamp();
                // An itemEvent of "35" switches to the call screen for deviceId. Any other DB20
                // event shows a dialog only when not in call mode.
                if (!TextUtils.isEmpty(itemEvent) && "35".equals(itemEvent)) {
                    // For a different device, the cache is updated and the native link is
                    // disconnected and reconnected to deviceId, with two 200 ms sleeps on this
                    // main-thread callback around the reconnect.
                    if (!TextUtils.equals(gid, deviceId)) {
                        mApp.getCache().setDB20DeviceId(deviceId);
                        NativeAgent.getInstance().onDisConnect();
                        SystemClock.sleep(200);
                        NativeAgent.getInstance().onConnect(deviceId);
                        SystemClock.sleep(200);
                    }

                    gid = deviceId;
                    mApp.getCache().setDB20DeviceId(gid);
                    // Sets call mode before launch, so onStop and onResume keep the connection
                    // across the call screen.
                    isCall = true;
                    startCallFragment();
                } else if (!isCall) {
                    PushMsgService.showBuild(deviceId, time, name, this);
                }
            } else {
                PushMsgService.showBuild(deviceId, time, name, this);
            }
        }
    }

    /**
     * 检测新的版本
     */
    public void getLatestfw(final String currentViersion) {
        // Builds the check URL from gid and the current version and sends an asynchronous GET. The
        // handler runs later, so appStart is checked again before any dialog is shown.
        String url = SystemUtility.getNewfwInfo(gid, currentViersion);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // The body is decoded with the platform default charset. Its "mcuFW" value, read
                // as a string, is parsed again as a JSON object.
                String msg = new String(binaryData);
                LOG.e("MSG ==" + msg);
                JSONObject jsonfwinfo;
                try {
                    jsonfwinfo = new JSONObject(msg);
                    String ret = jsonfwinfo.getString("mcuFW");
                    jsonfwinfo = new JSONObject(ret);
                    Iterator<?> it = jsonfwinfo.keys();
                    String latestFw = null, latest_url = null, forceUpdate = null;
                    // Only fwVer, forceUpdate and url are kept from the inner object; other keys
                    // are passed over.
                    while (it.hasNext()) {
                        String Key = it.next().toString();
                        if (Key.equals("fwVer")) {
                            latestFw = jsonfwinfo.getString(Key);
                        } else if (Key.equals("summary")) {
                            jsonfwinfo.getString(Key);
                        } else if (Key.equals("forceUpdate")) {
                            forceUpdate = jsonfwinfo.getString(Key);
                        } else if (Key.equals("url")) {

                            latest_url = jsonfwinfo.getString(Key);
                        }
                    }

                    String cViersion = currentViersion;

                    // All four values must be present and the screen active. A missing key or a
                    // JSONException means no dialog.
                    if (latestFw != null && appStart && latest_url != null && cViersion != null && forceUpdate != null) {
                        // A compareVersion result at or below -1 counts as an available update.
                        if (cViersion != null && SystemUtility.compareVersion(cViersion, latestFw) <= -1) {
                            // A forceUpdate of "1" shows the mandatory dialog, whose cancel
                            // finishes this activity. Any other value shows the optional dialog
                            // once per gid while that gid stays in mApp.mAuthDeviceUpdateList.
                            if (forceUpdate.equals("1")) {
                                upDateFw(latestFw, latest_url);
                            } else {
                                if (!mApp.mAuthDeviceUpdateList.contains(gid)) {
                                    mApp.mAuthDeviceUpdateList.add(gid);
                                    ShowUpdateDevice(latestFw, latest_url);
                                }
                            }

                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // On failure the body, if any, is only logged; no retry is made here.
                if (null != binaryData) {
                    String msg = new String(binaryData);
                    LOG.e("MSG fal ==" + msg);
                }
            }
        });
    }

    /**
     * 升级提示
     */
    private void upDateFw(final String latestFw, final String latest_url) {

        // Mandatory update prompt; nothing is shown while isUpdating is set.
        if (!isUpdating) {

            if (buildFw != null) {
                buildFw.dismiss();
            }
            buildFw = new Dialog(this, R.style.dialog);
            buildFw.show();
            Window window = buildFw.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setContentView(R.layout.pt180_formatsd_dialog);

            // Taps outside do not close it, so it is left through its two buttons.
            buildFw.setCanceledOnTouchOutside(false);

            Button cancelButton = (Button) buildFw.findViewById(R.id.custom_dialog_cancel_1);
            Button okButton = (Button) buildFw.findViewById(R.id.custom_dialog_ok_1);
            TextView prv_warning = (TextView) buildFw.findViewById(R.id.prv_warning);
            TextView dialog_tv = (TextView) buildFw.findViewById(R.id.dialog_tv);

            okButton.setText(R.string.selnevik_update);
            cancelButton.setText(R.string.selnevik_cancle);
            prv_warning.setText(R.string.selnevik_reminder);
            dialog_tv.setText(R.string.selnevik_main_update);

            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling a mandatory update also finishes this activity.
                    buildFw.dismiss();
                    finish();
                }
            });
            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The power type is read under the cached DB20 device id, not gid. Only "AC"
                    // starts the update; any other value, or none, opens connectedPword.
                    String powerType = mApp.getMemoryCache().get(mApp.getCache().getDB20DeviceId() + "power_type");
                    if (powerType != null && powerType.equals("AC")) {

                        FragmentTransaction ft = ftm.beginTransaction();

                        // Sends the update command, then shows DB20FirmwareUpdateFragment on the
                        // back stack, so back returns to the earlier fragment.
                        sendSetFirmwareUpdate_H(latest_url);
                        DB20FirmwareUpdateFragment update = new DB20FirmwareUpdateFragment();
                        ft.replace(R.id.db20_frame, update);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        ft.addToBackStack(null);
                        ft.commit();
                        buildFw.dismiss();
                    } else {
                        connectedPword(latest_url);
                    }
                }
            });
        }
    }

    private void ShowUpdateDevice(final String latestFw, final String latest_url) {

        // Optional update prompt with the same OK logic as upDateFw; here cancel only dismisses
        // the dialog.
        if (!isUpdating) {

            if (buildFw != null) {
                buildFw.dismiss();
            }
            buildFw = new Dialog(this, R.style.dialog);

            buildFw.show();
            Window window = buildFw.getWindow();
            buildFw.setCanceledOnTouchOutside(false);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setContentView(R.layout.selnevik_formatsd_device_update_dialog);

            Button cancelButton = (Button) buildFw.findViewById(R.id.custom_dialog_cancel_1);
            Button okButton = (Button) buildFw.findViewById(R.id.custom_dialog_ok_1);

            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    buildFw.dismiss();

                }
            });
            // Restyles the OK button of this layout with the blue selector and white text.
            okButton.setBackgroundResource(R.drawable.db20_button_blue_selector);
            okButton.setTextColor(getResources().getColor(R.color.white));
            okButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String powerType = mApp.getMemoryCache().get(mApp.getCache().getDB20DeviceId() + "power_type");
                    if (powerType != null && powerType.equals("AC")) {

                        FragmentTransaction ft = ftm.beginTransaction();
                        sendSetFirmwareUpdate_H(latest_url);
                        DB20FirmwareUpdateFragment update = new DB20FirmwareUpdateFragment();
                        ft.replace(R.id.db20_frame, update);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        ft.addToBackStack(null);
                        ft.commit();
                        buildFw.dismiss();
                    } else {
                        connectedPword(latest_url);
                    }
                }
            });
        }
    }

    /**
     * 发送固件升级指定
     *
     * @param fwurl 更新的连接
     */
    public void sendSetFirmwareUpdate_H(String fwurl) {
        // Wraps action "fw_up" and the firmware URL with the account's client id into a message
        // for gid, then sends it through doSendChat. Nothing is sent when gid is null.
        if (gid != null) {
            Account ac = MainApplication.AccountManager.getAccount(gid);
            String clientId = ac.getClientId();
            Bundle b = new Bundle();
            b.putString("action", "fw_up");
            b.putString("fw_url", fwurl);
            String msgbody = BcpMessage.buildActionMessage_H(clientId, gid, b);
            LOG.i("--message+" + msgbody.toString());
            doSendChat(gid, msgbody);
        }
    }

    /**
     * Posts a SendMessage to the event bus with a 100 ms delay. A null recipient or message body
     * is dropped without notice.
     */
    protected void doSendChat(String to, String message) {

        if (to != null && message != null)
            EventBusFactory.getInstance().postDelayed(new SendMessage(to, message), 100);
    }

    /**
     * Public flag set in onResume and read in onStop.
     */
    public boolean isShow = true;

    /**
     * Power reminder dialog. It has no isUpdating check, so it opens whenever called. OK checks
     * the power type again: "AC" starts the update, and any other value opens this same dialog
     * again until power is reported or the user cancels.
     */
    private void connectedPword(final String latest_url) {

        if (buildFw != null) {
            buildFw.dismiss();
        }
        buildFw = new Dialog(this, R.style.dialog);
        buildFw.show();
        Window window = buildFw.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);

        buildFw.setCanceledOnTouchOutside(false);

        Button cancelButton = (Button) buildFw.findViewById(R.id.custom_dialog_cancel_1);
        Button okButton = (Button) buildFw.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) buildFw.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) buildFw.findViewById(R.id.dialog_tv);

        okButton.setText(getString(R.string.selnevik_connected));
        cancelButton.setText(getString(R.string.selnevik_cancle));
        prv_warning.setText(getString(R.string.selnevik_reminder));
        dialog_tv.setText(getString(R.string.selnevik_main_update_power));

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buildFw.dismiss();
            }
        });
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String powerType = mApp.getMemoryCache().get(mApp.getCache().getDB20DeviceId() + "power_type");
                if (powerType != null && powerType.equals("AC")) {
                    FragmentTransaction ft = ftm.beginTransaction();

                    sendSetFirmwareUpdate_H(latest_url);
                    DB20FirmwareUpdateFragment update = new DB20FirmwareUpdateFragment();
                    ft.replace(R.id.db20_frame, update);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                    buildFw.dismiss();
                } else {
                    connectedPword(latest_url);
                }
            }
        });
    }

    /**
     * Guards the home-key receiver so that repeated register or unregister calls act only once.
     */
    private boolean mReceiveTag = false;

    private void registerHomeKeyReceiver(Context context) {
        if (!mReceiveTag) {
            mReceiveTag = true;
            mHomeKeyReceiver = new HomeWatcherReceiver();
            // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs are closed, for example
            // on a home key press, which HomeWatcherReceiver handles.
            final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(mHomeKeyReceiver, homeFilter);
        }
    }

    /**
     * Unregisters the receiver only if the flag shows it was registered, then drops the static
     * reference.
     */
    private void unregisterHomeKeyReceiver(Context context) {
        if (mReceiveTag) {
            mReceiveTag = false;
            Log.i("db20MainActivity", "unregisterHomeKeyReceiver");
            if (null != mHomeKeyReceiver) {
                unregisterReceiver(mHomeKeyReceiver);
                mHomeKeyReceiver = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void checkPermission() {
        // The overlay permission exists only from Android M onward; earlier versions return
        // without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (!Settings.canDrawOverlays(this))
            permissionDialog();
    }

    /**
     * The dialog is held only in a local variable. OK opens the system overlay-permission settings
     * for this package with request code 11, and cancel just closes the dialog.
     */
    private void permissionDialog() {
        final Dialog build = new Dialog(this, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.db20_dialog_custom);

        RelativeLayout layout = (RelativeLayout) build.findViewById(R.id.dialog_background);
        TextView remindText = (TextView) build.findViewById(R.id.remind_text);
        remindText.setText(R.string.selnevik_open_permission);
        TextView contentText = (TextView) build.findViewById(R.id.content_text);
        // This layout's second text line is hidden; only the reminder text is shown.
        contentText.setVisibility(View.GONE);
        Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_cancel);
        Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();


            }
        });

        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 11);
                build.dismiss();

            }
        });

    }
}
