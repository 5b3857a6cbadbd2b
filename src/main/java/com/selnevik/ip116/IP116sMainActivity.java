/*
 * Hosts the camera screens in one content frame. It starts on live video and swaps in
 * notification, firmware-update, album or auth fragments through fragment transactions. onCreate
 * reads push extras and, on a fresh start, commits live video first, then stacks notification or
 * update fragments on top; onNewIntent can stack a notification fragment later. onResume sets
 * appStart and connects NativeAgent to the device id read in onCreate, and onStop clears appStart,
 * empties the bitmap cache and disconnects, so the onEventMainThread handlers show push dialogs
 * only between those calls. Device commands are posted as delayed SendMessage events on the event
 * bus.
 */
package com.selnevik.ip116;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.meltazo.h4plus.R;
import com.selnevik.BcpMessage;
import com.selnevik.Cache;
import com.selnevik.MainApplication;
import com.selnevik.NativeAgent;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.database.SelnevikManager;
import com.selnevik.event.EventMessage;
import com.selnevik.event.OnAlarmPushMsgEvent;
import com.selnevik.event.OnUserMsgEvent;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.SendMessage;
import com.selnevik.ip116.fragment.IP116AuthFragment;
import com.selnevik.ip116.fragment.IP116sAlbumFragment;
import com.selnevik.ip116.fragment.IP116sBaseFragment;
import com.selnevik.ip116.fragment.IP116sFirewareUpdateFragment;
import com.selnevik.ip116.fragment.IP116sLiveVideoFragment;
import com.selnevik.ip116.fragment.IP116sNotificationFragment;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class IP116sMainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Holds the most recently created instance of this activity until it is destroyed. It is
     * reassigned in every onCreate.
     */
    public static Context context;
    // fragment ids for startFragment
    public static final int ID_IP116_LIVEVIDEO = 0;
    /**
     * startFragment compares only its first argument with these ids; the album id also needs a
     * second argument that picks the mode.
     */
    public static final int ID_IP116_ALBUM = 1;
    public static final int ID_IP116_AUTH = 2;
    // record the last switch fragment index.
    protected static int currIndex = 0;
    private static final Log LOG = Log.getLog();

    protected Dialog build;
    protected MainApplication mApp;

    // bitmap cache, cleared in onStop.
    public static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
    /**
     * Device id passed in from a push notification.
     */
    private String deviceIDNotif;
    private FragmentManager fragmentManager;
    private OnFragmentBackListener mOnFragmentBackListener;

    /**
     * True only between onResume and onStop; both push-event handlers check it before showing any
     * dialog.
     */
    private boolean appStart = false;
    private View v;
    private int isP2pCount;
    private RelativeLayout actionbar;
    private String deviceId;
    public boolean isShow = true;
    private String updateDeviceID = null;
    private IP116sLiveVideoFragment liveVide;

    // for device auth
    private static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 0;
    private KeyguardManager mKeyManager;
    private IP116AuthFragment IP116Auth;

    public static IP116sBaseFragment ip116BaseFragmentCtx;
    public static int is_EventBusCount = 0;

    View.OnClickListener actionbarLeftTitleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip116s_activity_main);

        actionbar = (RelativeLayout) findViewById(R.id.ip116s_actionBar_rlt);

        // The application object is looked up only if the field is still unset.
        if (mApp == null) {
            mApp = (MainApplication) getApplication();
        }
        // Both static hooks point at this instance so code outside the activity can reach it;
        // onDestroy clears context and calls SystemUtility.forget.
        context = this;
        SystemUtility.context = this;
        fragmentManager = getSupportFragmentManager();
        // When Activity has come from push, read the device ids it carries
        Intent it = getIntent();
        // A cold start reads the key "notificationGid", while onNewIntent reads
        // "notificationDeviceID" from the new intent.
        deviceIDNotif = it.getStringExtra("notificationGid");
        updateDeviceID = it.getStringExtra("updateDeviceID");

        // obtain default intent data , the default will go to LiveVideo;
        if (savedInstanceState == null) {
            // A fresh launch resets the shared index and auth flag, because it always lands on
            // live video; the tag lets startFragment find this instance again.
            currIndex = ID_IP116_LIVEVIDEO;
            MainApplication.isIP116Auth = false;
            liveVide = new IP116sLiveVideoFragment();
            fragmentManager.beginTransaction().replace(R.id.content_frame, liveVide, "LiveVideoFragmentTag").commit();
        }

        // The notification fragment is committed after live video and put on the back stack, so
        // popping it returns to live video. On recreation the restored stack already holds it.
        if (savedInstanceState == null && deviceIDNotif != null && deviceIDNotif.length() != 0) {
            Log.i("MainActivity", "startDevice deviceid = " + deviceIDNotif);
            startNotificationFragment();
        }
        // If both extras are present, the update fragment is committed last and ends up on top,
        // with the notification fragment below it on the back stack.
        if (savedInstanceState == null && updateDeviceID != null && updateDeviceID.length() != 0) {
            Log.i("MainActivity", "startDevice deviceid = " + updateDeviceID);
            startUpdateFragment();
        }

        // Pairs with the unregister in onDestroy; without it the onEvent and onEventMainThread
        // methods receive nothing from this bus.
        EventBusFactory.getInstance().register(this);
        mApp.isSendGCMNotifiaction = "1";
        // Read once here; onResume connects with this value, so a device id that changes in the
        // cache later is used only after the activity is recreated.
        deviceId = mApp.getCache().getIP116DeviceId();

        // Empties PushMsgService's dialog and button maps; onDestroy empties them again.
        PushMsgService.DialogHashMap.clear();
        PushMsgService.ButtonHashMap.clear();
    }
    
    @Override
    public void onClick(View v) {

    }


    public void hideActionTitle() {
        actionbar.setVisibility(View.GONE);
    }



    public void showActionTitle() {
        actionbar.setVisibility(View.VISIBLE);
    }
    

    
    public final Cache getCache() {
        return mApp.getCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume resets these flags and reconnects, matching avDisConnect in onStop.
        isP2pCount = 0;
        isShow = true;
        SystemUtility.activity = this;
        appStart = true;
        NativeAgent.getInstance().onConnect(deviceId);
    }

    /**
     * Opens the notification fragment on top of the current one.
     */
    private void startNotificationFragment() {

        // Replace plus addToBackStack means popping the back stack restores the fragment that was
        // in the frame before.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        IP116sNotificationFragment pir = new IP116sNotificationFragment();
        ft.replace(R.id.content_frame, pir);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();

    }

    private void startUpdateFragment() {

        // The key is the device id followed by the literal "latest_url"; for the id "ABC" the key
        // is "ABClatest_url".
        String latest_url = mApp.getMemoryCache().get(updateDeviceID + "latest_url");
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // The command goes to the device id held in the cache, not to updateDeviceID, and
        // doSendChat delays it by 100 ms.
        sendSetFirmwareUpdate_H(latest_url);

        ft.replace(R.id.content_frame, new IP116sFirewareUpdateFragment());
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Set onFragmentBack Listener.
     * 
     * @param l
     */
    public void setOnFragmentBackListener(OnFragmentBackListener l) {
        mOnFragmentBackListener = l;
    }

    /**
     * user the fragment BACK Listener
     */
    @Override
    public void onBackPressed() {
        // The registered fragment handles Back first; when none is set or onBack returns false,
        // the task is moved to the background instead of finishing, which takes effect only when
        // this activity is the task root.
        if (null == mOnFragmentBackListener || !mOnFragmentBackListener.onBack()) {
            moveTaskToBack(false);
        }
    }

    
    /**
     * release the cache and the video connection when the activity stops
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Drops every cached bitmap each time the activity leaves the screen, so images are
        // decoded again after returning.
        cache.clear();
        SelnevikDialog.showUploading.close();
        appStart = false;
        NativeAgent.avDisConnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SelnevikManager.getAlarmManager(this).clearAlarmInfoList();
        EventBusFactory.getInstance().unregister(this);
        PushMsgService.DialogHashMap.clear();
        PushMsgService.ButtonHashMap.clear();
        // A newer instance may already have replaced the static reference; it is cleared only when
        // it still points here.
        if (context == this) {
            context = null;
        }
        SystemUtility.forget(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(EventMessage msg) {
    }

    

    public void skipMotion(View v) {
        mApp.getCache().setMotionGuide("1");
        EventBusFactory.postEvent(new PlayerEvent(10));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Unlike onCreate, this path does not check for an empty id and does not replace
        // getIntent(), so any non-null value stacks another notification fragment.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            // try to get deviceID from intent.
            deviceIDNotif = bundle.getString("notificationDeviceID");
            if (deviceIDNotif != null) {
                startNotificationFragment();
            }
        }
    }
    
    
    /**
     * The first value selects the screen; null or empty input does nothing.
     * startFragment(ID_IP116_ALBUM, 5) opens the album with 5 in its arguments, while
     * (ID_IP116_ALBUM) alone or (ID_IP116_ALBUM, 4) does nothing.
     */
    public void startFragment(int... fragmentIds) {
        if (fragmentIds == null || fragmentIds.length == 0) {
            return;
        }

        int firstID = fragmentIds[0];
        if (firstID == ID_IP116_LIVEVIDEO) {

                MainApplication.isIP116Auth = false;
                IP116sLiveVideoFragment liveVide;
                // Reuses the tagged instance if the manager still holds it and skips the replace
                // when it is already visible; live video is never put on the back stack.
                liveVide = (IP116sLiveVideoFragment) fragmentManager.findFragmentByTag("LiveVideoFragmentTag");
                if (liveVide == null) {
                    liveVide = new IP116sLiveVideoFragment();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, liveVide, "LiveVideoFragmentTag").commit();
                } else {
                    if (!liveVide.isVisible()) {
                        fragmentManager.beginTransaction()
                                .replace(R.id.content_frame, liveVide, "LiveVideoFragmentTag").commit();
                    }
                }

        } else if (firstID == ID_IP116_ALBUM) {

            if (fragmentIds.length > 1) {
                // the album opens only for modes 5 and 6
                if (fragmentIds[1] == 5 || fragmentIds[1] == 6) {
                    IP116sAlbumFragment album = new IP116sAlbumFragment();
                    Bundle data = new Bundle();
                    data.putInt("", fragmentIds[1]);
                    album.setArguments(data);
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.replace(R.id.content_frame, album);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }

        } else if (firstID == ID_IP116_AUTH) {
            // The auth flag stays true until live video is shown again, and one auth fragment
            // instance is kept in the field and reused on later calls.
            MainApplication.isIP116Auth = true;

            if (IP116Auth == null)
                IP116Auth = new IP116AuthFragment();

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.content_frame, IP116Auth);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Sends the firmware update command to the current device.
     *
     * @param fwUrl
     */
    public void sendSetFirmwareUpdate_H(String fwUrl) {
        // The local variable hides the field and is read fresh from the cache; a null id means
        // nothing is sent.
        String deviceId = getCache().getIP116DeviceId();

        if (deviceId != null) {
            Account ac = MainApplication.AccountManager.getAccount(deviceId);
            String clientId = ac.getClientId();
            Bundle b = new Bundle();
            b.putString("action", "fw_up");
            b.putString("fw_url", fwUrl);
            // The action bundle holds "action"="fw_up" and the URL, wrapped with the account's
            // client id and the device id.
            String msgbody = BcpMessage.buildActionMessage_H(clientId, deviceId, b);
            doSendChat(deviceId, msgbody);
        }
    }

    protected void doSendChat(String deviceId, String body) {
        if (deviceId != null && body != null) {

            // The message is posted with a 100 ms delay instead of being sent directly; a null id
            // or body drops it without notice.
            EventBusFactory.getInstance().postDelayed(new SendMessage(deviceId, body), 100L);

        }
    }

    // system push msg
    public void onEventMainThread(OnAlarmPushMsgEvent event) {
        if (appStart) {
            String time = event.getTime();
            String name = event.getName();
            String deviceId = event.getDeviceId();
            // H4 devices get their own dialog builder; all other devices use showBuild.
            if (SystemUtility.isH4Device(deviceId)) {
                PushMsgService.showAW1Build(deviceId, time, name, this);
            } else {
                PushMsgService.showBuild(deviceId, time, name, this);
            }

        }
    }



    // system user msg
    public void onEventMainThread(OnUserMsgEvent event) {
        if (appStart) {
            PushMsgService.showUserBuild(this);
        }
    }

}
