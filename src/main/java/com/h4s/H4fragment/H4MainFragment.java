/*
 * Drives the main screen for the selected hub. While the fragment is resumed it listens on
 * LiveDataBus keys, turns device-info replies and cached values into a mode label (sos, home,
 * disarm, arm) and an alarm flag, and paints them onto page 0 of the sensor pager and the four
 * mode radio buttons. Most refreshes are posted to a Handler; updateViewHsensor rebuilds the
 * device id list given to H4HomeSensors, then updateHomeIndex redraws. Firmware replies are
 * compared with the running version to offer or force an update dialog. onResume registers the
 * observers and sets isCheck; onStop undoes both and drops queued messages.
 */
package com.h4s.H4fragment;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.ResqMsg;
import com.base.VideoSizeEvent;
import com.base.am.AMpubReq;
import com.base.am.mode.LateFwBean;
import com.base.jninative.MemoryCache;
import com.base.livebus.LiveDataBus;
import com.base.utils.Account;
import com.base.utils.CGI;
import com.base.utils.FCI;
import com.base.utils.LogCtrl;
import com.h4s.BcpMessage;
import com.h4s.DateUtils;
import com.h4s.H4bean.H4HomeSensors;
import com.h4s.H4bean.K1DeviceListCache;
import com.h4s.H4bean.K1Sensor;
import com.h4s.H4sCtrl;
import com.h4s.SelnevikDialog;
import com.h4s.StatusBarUtils;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;
import com.view.PPCamRadioGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the action bar menu button, the right nav button and the
 * three views of the popup menu; onClick tells them apart by view id.
 */
public class H4MainFragment extends SelnevikBaseFragment implements View.OnClickListener {
    private static final LogCtrl LOG = LogCtrl.getLog();
    /**
     * Message codes for the handler. SHOW_BUFFERING is posted with a 5000 ms delay and removed
     * when playback reports living, so the buffering indicator appears only if buffering lasts
     * that long. GET_DISPLAYMODE is accepted by the handler but does nothing.
     */
    private static final int SHOW_BUFFERING = 0;
    private static final int HIDE_BUFFERING = 1;
    private static final int GET_DISPLAYMODE = 3;
    private static final int UPDATESENSORE = 4;
    private View view;
    /**
     * Mode label drawn by updateHomeIndex, which only recognises "disarm", "home", "arm" and
     * "sos"; the starting "offline" value matches none of them, so no mode button is checked until
     * a scene id is read.
     */
    private String aw1Status = "offline";
    /**
     * Alarm flag; "1" makes updateHomeIndex show the red light with the blinking animation.
     * updateViewHsensor replaces it with the cached AlarmState, which may be null.
     */
    private String alarmStatus = "0";
    /**
     * Ids handed to H4HomeSensors together with the list size. Slot 0 holds the selected hub id or
     * an empty string, and every account gid accepted by CGI.isIP116Device follows in accountsList
     * order.
     */
    private ArrayList<String> ip116DevicesList = new ArrayList<>();

    private H4HomeSensors sensorCtl;
    /**
     * Cached system_info text for mGid. Once it is non-empty, the device_info branch of
     * onDeviceInfoMsg returns at once, without even posting the final redraw.
     */
    private String systemInfo;
    private RadioButton k1mainsos, k1mainhome, k1maindisarm, k1mainarm;

    private PPCamRadioGroup k1mainRadioGroup;
    /**
     * Begun once in initView and reused by onClick for the records and settings screens; the
     * update dialogs begin their own transaction from ftm instead.
     */
    private FragmentTransaction ft;
    private ViewGroup viewPoints;
    private RelativeLayout mTitlt_rl;
    private ImageButton actionRightEdit, actionBack;
    private View contxtView;
    private TextView menuLeftName;
    private RelativeLayout menu_rl;
    private ImageView history_tv, setting_tv, imageView;
    private ImageView[] imageViews;
    /**
     * Running firmware version with "-debug", dots and "v" removed, written by getDeviceLates; the
     * firmware observer parses it as an integer to compare against the latest version.
     */
    private String Current;
    private TextView titleName;
    private PopupWindow popupWindow;

    private FragmentManager ftm;
    /**
     * isPlay is set through statPlay; while it is true, the device list and online/offline
     * observers skip rebuilding the pages. isCheck is true from onResume to onStop and gates
     * onDeviceInfoMsg.
     */
    private boolean isPlay = false, isCheck = false;
    private static final int updateViewHsensor = 5;
    /**
     * forceUpdate "1" makes the mode buttons and the nav button open the update dialog instead of
     * their normal action. Both fields are written by the firmware observer only for a reply about
     * mGid.
     */
    String forceUpdate = "0", latestFw = null;
    private String current_Fw, latest_url;

    /**
     * build holds whichever update or power dialog is showing; each builder dismisses the previous
     * one before replacing it. MsgBuild is the separate sensor notice dialog.
     */
    private Dialog build;
    private Dialog MsgBuild;
    /**
     * Last priv_mode applied to sensorCtl; reset to "-1" on every resume so the next priv_mode
     * reply is applied even if its value did not change.
     */
    private String last_priv_mode = "-1";
    /**
     * Selected hub id, reloaded from H4sCtrl's cache in initView, updateViewHsensor and the
     * device_info branch. Cache keys throughout are built as this id followed by a suffix such as
     * "system_info".
     */
    private String mGid;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs once at creation, before any view exists, so nothing here may touch the layout.
        sendGetTimeFormat();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against
        // container.
        view = inflater.inflate(R.layout.aw1_main_fragment, null);
        // initView runs before the title setup because it needs view and creates sensorCtl, which
        // the handler's buffering messages use later.
        initView();

        showActionTitle();
        initActionTitle();
        // Can replace this screen right away with the auth or device list fragment, depending on
        // the selected account's authorization date.
        updateTime();

        return view;
    }

    /**
     * Reconfigures the activity's shared action bar for this screen: centre title in white with
     * the default name, menu icon on the left, nav icon on the right, and the second right button
     * hidden. Both visible buttons send clicks to onClick.
     */
    private void initActionTitle() {
        getActivity().findViewById(R.id.action_center2).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.title_conent1).setVisibility(View.GONE);
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        StatusBarUtils.setWindowStatusBarColor(getActivity(), StatusBarUtils.H4TitltColor);
        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        titleName.setText(R.string.h4s_name);

        actionBack.setImageResource(R.drawable.aw1_h_menu);
        actionBack.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        actionRightEdit.setVisibility(View.VISIBLE);
        actionRightEdit.setImageResource(R.drawable.aw1_h_nav);
        actionRightEdit.setVisibility(View.VISIBLE);
        actionRightEdit.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));

        actionRightEdit.setOnClickListener(this);
        actionBack.setOnClickListener(this);

        ImageButton action_right_left2 = (ImageButton) getActivity().findViewById(R.id.action_right_left2_image);
        action_right_left2.setVisibility(View.GONE);
    }


    /**
     * observeForever is not bound to a lifecycle, so each observer stays registered until
     * removeObserver is called with the same instance. This list must match onLiveDataEventForever
     * key for key and field for field.
     */
    private void onLiveDataEventRemove() {

        LiveDataBus.get("AM_key_get_late_fw", LateFwBean.class).removeObserver(getDeviceLateFWObserver);
        LiveDataBus.get("key_p2p_play_buffing", String.class).removeObserver(getP2PPlayBuffingObserver);
        LiveDataBus.get("key_p2p_play_living", String.class).removeObserver(getP2PPlayLivingObserver);

        LiveDataBus.get("key_device_info_msg", ResqMsg.class).removeObserver(getDeviceInfoObserver);
        LiveDataBus.get("AM_key_device_list_process_success", ArrayList.class).removeObserver(getDeviceListObserver);

        LiveDataBus.get("key_select_device_event", String.class).removeObserver(getSelectDeviceObserver);
        LiveDataBus.get("key_device_online_state", String.class).removeObserver(getDeviceOnlineStateObserver);
        LiveDataBus.get("key_device_offline_state", String.class).removeObserver(getDeviceOfflineStateObserver);
        LiveDataBus.get("key_phone_time_event", String.class).removeObserver(getPhoneTimeEvemtObserver);
    }

    /**
     * Called from onResume and paired with onLiveDataEventRemove in onStop, so bus events are
     * handled only between those two calls.
     */
    private void onLiveDataEventForever() {

        LiveDataBus.get("AM_key_get_late_fw", LateFwBean.class).observeForever(getDeviceLateFWObserver);
        LiveDataBus.get("key_p2p_play_buffing", String.class).observeForever(getP2PPlayBuffingObserver);
        LiveDataBus.get("key_p2p_play_living", String.class).observeForever(getP2PPlayLivingObserver);

        LiveDataBus.get("key_device_info_msg", ResqMsg.class).observeForever(getDeviceInfoObserver);
        LiveDataBus.get("AM_key_device_list_process_success", ArrayList.class).observeForever(getDeviceListObserver);

        LiveDataBus.get("key_select_device_event", String.class).observeForever(getSelectDeviceObserver);
        LiveDataBus.get("key_device_online_state", String.class).observeForever(getDeviceOnlineStateObserver);
        LiveDataBus.get("key_device_offline_state", String.class).observeForever(getDeviceOfflineStateObserver);
        LiveDataBus.get("key_phone_time_event", String.class).observeForever(getPhoneTimeEvemtObserver);
    }

    /**
     * Handles a latest-firmware reply. Whenever a URL came back, version, force flag and URL are
     * cached under the device id plus "fwVer", "forceUpdate" and "latest_url"; only a reply for
     * mGid updates the fields and may open a dialog.
     */
    private Observer<LateFwBean> getDeviceLateFWObserver = new Observer<LateFwBean>() {
        @Override
        public void onChanged(@Nullable LateFwBean lateFwBean) {

            String fwVer = lateFwBean.getFwVer();
            // The latest_url field is written for every reply, before the device check, so it
            // holds the URL of the most recent reply for any device.
            latest_url = lateFwBean.getLatestUrl();
            // This local shadows the forceUpdate field. The field, which the mode buttons and the
            // menu button read, is set below only for the selected device.
            String forceUpdate = lateFwBean.getForceUpdate();
            String deviceId = lateFwBean.getDeviceId();
            lateFwBean.getCurVer();

            if (latest_url != null) {
                H4sCtrl.getMemoryCache().set(deviceId + "fwVer", fwVer);
                H4sCtrl.getMemoryCache().set(deviceId + "forceUpdate", forceUpdate);
                H4sCtrl.getMemoryCache().set(deviceId + "latest_url", latest_url);

                if (deviceId != null) {
                    if (mGid != null) {
                        if (deviceId.equals(mGid)) {
                            H4MainFragment.this.forceUpdate = forceUpdate;
                            latestFw = fwVer;
                            if (fwVer != null) {
                                // The comparison needs Current from an earlier getDeviceLates call
                                // and a latest version that contains a dot.
                                if (Current != null && fwVer.contains(".")) {

                                    // Both versions become integers by dropping dots. Example:
                                    // latest "1.2.3" gives 123; a Current of "123" (from "v1.2.3")
                                    // is equal, so nothing happens. A non-numeric Current counts
                                    // as 0, so any parsed latest version is treated as newer.
                                    int parseUpdateFw = Integer.parseInt(fwVer.replaceAll("\\.", "").trim());
                                    int parseCurrent;
                                    boolean numeric = FCI.isNumeric(Current);
                                    if (numeric) {
                                        parseCurrent = Integer.parseInt(Current);
                                    } else {
                                        parseCurrent = 0;
                                    }
                                    // Newer firmware: a forced update opens the update dialog on
                                    // every such reply, while an optional one prompts once per
                                    // device, remembered by adding the id to
                                    // MemoryCache.mAuthDeviceUpdateList.
                                    if (parseUpdateFw > parseCurrent) {
                                        if (forceUpdate.equals("1")) {
                                            upDateFw(fwVer, latest_url);
                                        } else {
                                            if (!MemoryCache.mAuthDeviceUpdateList.contains(deviceId)) {
                                                ShowUpdateDevice();
                                                MemoryCache.mAuthDeviceUpdateList.add(deviceId);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

    };

    /**
     * Each buffering event queues another delayed SHOW_BUFFERING message; the living observer and
     * onStop remove all of them at once.
     */
    private Observer<String> getP2PPlayBuffingObserver = new Observer<String>() {

        @Override
        public void onChanged(@Nullable String s) {
            LOG.d("---KEY_P2P_PLAY_BUFFING----" + s);
            handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 5000);
        }

    };
    /**
     * Removes any pending delayed show before hiding, so a stream that starts living within 5000
     * ms never shows the buffering indicator.
     */
    private Observer<String> getP2PPlayLivingObserver = new Observer<String>() {

        @Override
        public void onChanged(@Nullable String s) {
            handler.removeMessages(SHOW_BUFFERING);
            handler.sendEmptyMessage(HIDE_BUFFERING);
        }
    };

    /**
     * Every device info reply reaches onDeviceInfoMsg. A reply from an IP116 device that mentions
     * priv_mode first pushes that device's cached privacy settings to sensorCtl.
     */
    private Observer<ResqMsg> getDeviceInfoObserver = new Observer<ResqMsg>() {

        @Override
        public void onChanged(@Nullable ResqMsg resqMsg) {

            LOG.d("DDD event.getMsg() == " + resqMsg.getMsg());
            String persionId = resqMsg.getDeviceId();
            if (persionId != null) {
                if (CGI.isIP116Device(persionId)) {
                    if (resqMsg.getMsg() != null) {
                        if (resqMsg.getMsg().contains("priv_mode")) {
                            updateViewDevice(persionId);
                        }
                    }
                }
            }

            onDeviceInfoMsg(resqMsg);
        }
    };
    /**
     * After the device list is processed, re-checks the authorization date and, unless playback is
     * active, rebuilds the pages at once rather than through the handler.
     */
    private Observer<ArrayList> getDeviceListObserver = new Observer<ArrayList>() {

        @Override
        public void onChanged(@Nullable ArrayList arrayList) {
            LOG.d("mainfragment AM_KEY_DEVICE_LIST_PROCESS_SUCCESS");

            updateTime();

            if (!isPlay) {
                updateViewHsensor();
            }
        }
    };
    /**
     * On a device switch, requests the new device's current scene and device list, re-checks
     * authorization, then queues a page rebuild unless playback is active.
     */
    private Observer<String> getSelectDeviceObserver = new Observer<String>() {

        @Override
        public void onChanged(@Nullable String s) {

            sendGetScebeCurrent();
            sendGetAllDevices();

            updateTime();

            if (!isPlay) {
                handler.sendEmptyMessage(updateViewHsensor);
            }

        }
    };
    /**
     * Online and offline changes both queue a rebuild through the handler instead of calling
     * updateViewHsensor inline.
     */
    private Observer<String> getDeviceOnlineStateObserver = new Observer<String>() {

        @Override
        public void onChanged(@Nullable String s) {

            LOG.d("mainfragment KEY_DEVICE_ONLINE_STATE");
            if (!isPlay) {
                handler.sendEmptyMessage(updateViewHsensor);
            }
        }
    };
    private Observer<String> getDeviceOfflineStateObserver = new Observer<String>() {

        @Override
        public void onChanged(@Nullable String s) {
            LOG.d("mainfragment KEY_DEVICE_OFFLINE_STATE");
            if (!isPlay) {
                handler.sendEmptyMessage(updateViewHsensor);
            }
        }
    };

    /**
     * A phone time change only re-runs the authorization date check.
     */
    private Observer<String> getPhoneTimeEvemtObserver = new Observer<String>() {

        @Override
        public void onChanged(@Nullable String s) {
            LOG.d("mainfragment KEY_PHONE_TIME_EVENT");
            updateTime();
        }
    };
    /**
     * Acts only on accounts with auth level 2. When DateUtils.myChecAuthDate returns false the
     * auth fragment is started unless H4sCtrl.isAW1Auth is already set; when it returns true and
     * that flag is set, the device list fragment is started. A missing account or any other auth
     * level does nothing.
     */
    private void updateTime() {
        String h4Gid = H4sCtrl.getCache().getH4Gid();
        Account account = H4sCtrl.getAcMger().getAccount(h4Gid);

        if (account != null) {
            if (account.getAuth() == 2) {
                boolean status = DateUtils.myChecAuthDate(account);

                if (!status) {
                    if (!H4sCtrl.isAW1Auth) {
                        startH4AuthFragment();
                    }
                } else {
                    if (H4sCtrl.isAW1Auth) {
                        startDevicesListFragment();
                    }
                }

            }
        }
    }

    // 更新传感器Item
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each case maps a message code to one UI call. The constant updateViewHsensor (5)
            // shares its name with the method it dispatches to.
            switch (msg.what) {

                case SHOW_BUFFERING: {
                    sensorCtl.showBuffing();
                }
                break;
                case HIDE_BUFFERING: {
                    sensorCtl.hideBuffing();
                }
                break;

                case GET_DISPLAYMODE: {

                }
                break;
                // Redraws page 0 from the current aw1Status and alarmStatus without rebuilding the
                // device list; onDeviceInfoMsg posts this after each handled reply.
                case UPDATESENSORE: {
                    updateHomeIndex(null);
                    break;
                }

                case updateViewHsensor:
                    updateViewHsensor();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Binds the popup menu views and the mode radio buttons, builds the first ip116DevicesList and
     * creates sensorCtl. updateViewHsensor creates sensorCtl only when it is still null and
     * otherwise updates this instance.
     */
    private void initView() {

        contxtView = LayoutInflater.from(getActivity()).inflate(R.layout.h4_main_menu, null);
        menu_rl = (RelativeLayout) contxtView.findViewById(R.id.menu_rl);
        menu_rl.setOnClickListener(this);
        history_tv = (ImageView) contxtView.findViewById(R.id.history_tv);
        history_tv.setOnClickListener(this);
        setting_tv = (ImageView) contxtView.findViewById(R.id.setting_tv);
        setting_tv.setOnClickListener(this);

        ftm = getActivity().getSupportFragmentManager();
        ft = ftm.beginTransaction();

        k1mainRadioGroup = (PPCamRadioGroup) view.findViewById(R.id.k1mainRadioGroup);

        k1mainsos = (RadioButton) view.findViewById(R.id.k1mainsos);
        k1mainhome = (RadioButton) view.findViewById(R.id.k1mainhome);
        k1maindisarm = (RadioButton) view.findViewById(R.id.k1maindisarm);
        k1mainarm = (RadioButton) view.findViewById(R.id.k1mainarm);

        viewPoints = (ViewGroup) view.findViewById(R.id.viewPoints);
        // Slot 0 is filled first: the hub id when CGI.isH4sDevice accepts the cached gid,
        // otherwise an empty string, so the list never starts empty.
        ip116DevicesList.clear();
        mGid = H4sCtrl.getCache().getH4Gid();
        if (mGid != null) {
            if (CGI.isH4sDevice(mGid)) {
                ip116DevicesList.add(H4sCtrl.getCache().getH4Gid());
            } else {
                ip116DevicesList.add("");
            }
        } else {
            ip116DevicesList.add("");
        }
        // accountsList is inherited; each gid accepted by CGI.isIP116Device is appended after slot
        // 0 in list order.
        for (int i = 0; i < accountsList.size(); i++) {
            if (CGI.isIP116Device(accountsList.get(i).getGid())) {
                ip116DevicesList.add(accountsList.get(i).getGid());
            }
        }
        // A pending forced update blocks every mode change: page 0 is redrawn to put the buttons
        // back and the update dialog opens. Otherwise the tapped id maps to a scene: sos "4", home
        // "1", disarm "2", arm "3".
        k1mainRadioGroup.setOnClickListener(new PPCamRadioGroup.OnClickListener() {

            @Override
            public void onClick(View v, int checkedId) {

                if (forceUpdate != null) {
                    if (forceUpdate.equals("1")) {
                        updateHomeIndex(null);
                        upDateFw(latestFw, latest_url);
                        return;
                    }
                }


                if (k1mainsos.getId() == checkedId) {
                    sendSetSceneCurreny("4");

                } else if (k1mainhome.getId() == checkedId) {
                    sendSetSceneCurreny("1");

                } else if (k1maindisarm.getId() == checkedId) {
                    sendSetSceneCurreny("2");

                } else if (k1mainarm.getId() == checkedId) {
                    sendSetSceneCurreny("3");

                }
                // The redraw follows aw1Status, which changes only when a CurrentSceneId reply or
                // cached scene is read, so the checked button tracks the mode the device reports
                // rather than the tap itself.
                updateHomeIndex(null);
            }
        });

        // Constructed with this fragment as the second argument, together with the list and its
        // current size.
        sensorCtl = new H4HomeSensors(getActivity(), this, view, viewPoints, ip116DevicesList, ip116DevicesList.size());

    }

    /**
     * Shows a full-screen notice listing each sensor's UserName in brackets, one per line,
     * dismissing any earlier notice first. Example: sensors named A and B give "[A]" and "[B]" on
     * two lines. Outside taps do not cancel it.
     */
    private void showExistenceMsgBuild(List<K1Sensor> SDDevNodes) {
        if (MsgBuild != null) {
            MsgBuild.dismiss();
        }
        MsgBuild = new Dialog(getActivity(), R.style.dialog);

        MsgBuild.show();
        // show() runs before the window gets its layout and content view; the findViewById calls
        // below depend on setContentView having run.
        Window window = MsgBuild.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_device_existence_dialog);
        MsgBuild.setCanceledOnTouchOutside(false);
        TextView pushmsg_device = (TextView) MsgBuild.findViewById(R.id.pushmsg_device);
        String s = "";
        for (int i = 0; i < SDDevNodes.size(); i++) {
            if (i == 0) {
                s = "[" + SDDevNodes.get(i).getUserName() + "]";
            } else {
                s = s + "\n[" + SDDevNodes.get(i).getUserName() + "]";
            }
        }

        pushmsg_device.setText(s);

        LinearLayout background = (LinearLayout) MsgBuild.findViewById(R.id.wifi_background);
        // The empty listener makes the background take its taps without effect; the dialog_now
        // button is the one that dismisses the notice.
        background.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        Button now = (Button) MsgBuild.findViewById(R.id.dialog_now);
        now.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MsgBuild.dismiss();
            }
        });

    }

    /**
     * Ignores replies for any device other than the cached hub, and every reply while isCheck is
     * false. A DevicesList reply is parsed first; then at most one of CurrentSceneId, device_info,
     * DateFormat, UnlockDoorNotify or return_bridges_info is handled, in that order of priority,
     * matched by substring on the raw text. Unless the device_info branch returns early, it ends
     * by posting UPDATESENSORE.
     */
    public void onDeviceInfoMsg(ResqMsg resqMsg) {
        String result = null;
        String gid = resqMsg.getDeviceId();
        if (H4sCtrl.getCache().getH4Gid() == null || !H4sCtrl.getCache().getH4Gid().equals(gid)) {
            return;
        }
        if (!isCheck) {
            return;
        }

        if (resqMsg.getMsg().contains("DevicesList")) {
            parseDevicesListMsg(gid, resqMsg.getMsg());
        }

        // Expects an outer object whose "message" has a "response" string that itself holds JSON
        // with CurrentSceneId and AlarmState. A missing key throws JSONException, which is only
        // printed, leaving aw1Status unchanged.
        if (resqMsg.getMsg().contains("CurrentSceneId")) {
            try {
                JSONObject jsonObject = new JSONObject(resqMsg.getMsg());
                JSONObject json = jsonObject.getJSONObject("message");
                result = json.getString("response");
                JSONObject ObjectResult = new JSONObject(result);

                String sceneID = ObjectResult.getString("CurrentSceneId");
                alarmStatus = new JSONObject(result).getString("AlarmState");
                if (sceneID != null && sceneID.length() > 0) {
                    int parseInt = -1;
                    // Two switches map the scene id to a label: "4" becomes 0 and then "sos", "1"
                    // home, "2" disarm, "3" arm. Any other id stays -1 and leaves aw1Status as it
                    // was.
                    switch (sceneID) {
                        case "1":
                            parseInt = 1;
                            break;
                        case "2":
                            parseInt = 2;
                            break;
                        case "3":
                            parseInt = 3;
                            break;
                        case "4":
                            parseInt = 0;
                            break;
                    }
                    switch (parseInt) {
                        case 0:
                            aw1Status = "sos";
                            break;
                        case 1:
                            aw1Status = "home";

                            break;
                        case 2:

                            aw1Status = "disarm";

                            break;
                        case 3:

                            aw1Status = "arm";
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (resqMsg.getMsg().contains("device_info")) {
            mGid = H4sCtrl.getCache().getH4Gid();

            if (systemInfo != null && systemInfo.length() != 0) {
                return;
            } else {
                systemInfo = mMemoryCache.get(mGid + "system_info");
                if (mGid != null && mGid.length() != 0) {
                    Account account = H4sCtrl.getAcMger().getAccount(mGid);
                    if (account != null) {
                        if (account.getAuth() != 2) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    getDeviceLates(mGid);
                                }
                            });
                        }
                    }
                }
            }
        } else if (resqMsg.getMsg().contains("DateFormat")) {
            // The format is read from the cache entry, not from the message text; an absent or
            // empty value is stored as "0". Example: a cached "2" is stored for the hub as "2".
            String dateFormat = H4sCtrl.getMemoryCache().get(mGid + "DateFormat");
            int parseInt = 0;
            if (dateFormat != null && !TextUtils.equals(dateFormat, "")) {
                parseInt = Integer.valueOf(dateFormat);
            }
            H4sCtrl.getCache().setDeviceTime(getCache().getH4Gid(), parseInt + "");
        } else if (resqMsg.getMsg().contains("UnlockDoorNotify")) {
            // On the UI thread: if the hub's cached Enable flag is "1" and H4sCtrl.SDDevNodes is
            // not empty, the notice lists those sensors; otherwise any open notice is dismissed.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int isEnable = 0;
                    String b = mMemoryCache.get(H4sCtrl.getCache().getH4Gid() + "Enable");
                    if (b != null && b.equals("1")) {
                        isEnable = 1;
                    }
                    if (isEnable == 1) {
                        List<K1Sensor> SDDevNodes = H4sCtrl.SDDevNodes;
                        if (SDDevNodes != null) {
                            if (SDDevNodes.size() != 0) {
                                showExistenceMsgBuild(SDDevNodes);
                            }
                        }
                    } else {
                        if (MsgBuild != null) {
                            MsgBuild.dismiss();
                        }
                    }
                }
            });

        } else if (resqMsg.getMsg().contains("return_bridges_info")) {
            // Bridge data comes from the hub's cached "bridge" entry and is forwarded to
            // H4sCtrl.updateBridgeInfo only when non-empty.
            String msgStr = H4sCtrl.getMemoryCache().get(H4sCtrl.getCache().getH4Gid() + "bridge");
            if (msgStr != null && msgStr.length() != 0) {
                H4sCtrl.updateBridgeInfo(msgStr);
            }
        }
        handler.sendEmptyMessage(UPDATESENSORE);
    }

    /**
     * Reads fw_version from the device's cached system_info JSON, derives Current from it, then
     * requests the latest firmware for that device; the comparison itself happens later in
     * getDeviceLateFWObserver.
     */
    private void getDeviceLates(String mGid) {
        try {
            String b = H4sCtrl.getMemoryCache().get(mGid + "system_info");
            if (b != null) {
                JSONObject jsonObject = new JSONObject(b);
                current_Fw = jsonObject.getString("fw_version");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // "FAIL" or an empty version leaves Current as it was. Example: "v1.2.3-debug" becomes
        // current_Fw "v1.2.3" and Current "123".
        if (current_Fw != null) {
            if (current_Fw.equalsIgnoreCase("FAIL") || current_Fw.length() == 0) {

            } else {
                current_Fw = current_Fw.replaceAll("-debug", "").trim();
                Current = current_Fw.replaceAll("\\.", "").replaceAll("v", "").trim();
            }
        }
        // The request is sent whatever current_Fw holds at this point, including null when no
        // version has ever been read.
        getLatestfw(mGid, current_Fw);
    }

    /**
     * Built lazily by updateHomeIndex: fades from full to zero opacity in 100 ms, reversing and
     * repeating forever, giving the blinking alarm light.
     */
    private AlphaAnimation alpha = null;

    /**
     * Redraws one pager page and the mode buttons. With a null argument it uses page 0 of
     * sensorCtl.mJazzy and returns quietly if sensorCtl, the pager or that page is missing. Order:
     * reset all buttons, apply aw1Status, overlay the alarm light, then disable everything when
     * there is no hub or it is offline.
     */
    public void updateHomeIndex(View view) {
        if (view == null) {
            if (sensorCtl == null) {
                return;
            }
            if (sensorCtl.mJazzy == null) {
                return;
            }
            view = sensorCtl.mJazzy.findViewFromObject(0);
        }
        if (view == null) {
            return;
        }
        if (alpha == null) {
            alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setDuration(100);
            alpha.setRepeatCount(Animation.INFINITE);
            alpha.setRepeatMode(Animation.REVERSE);
        }

        TextView view_devid = (TextView) view.findViewById(R.id.dev_offline);
        TextView view_mode = (TextView) view.findViewById(R.id.dev_mode);
        ImageView view_cicle = (ImageView) view.findViewById(R.id.center_icon_bg);
        View view_jingli = view.findViewById(R.id.center_icon);

        // Resetting first means a label the branches below do not recognise leaves every button
        // unchecked but clickable.
        k1mainsos.setChecked(false);
        k1mainhome.setChecked(false);
        k1maindisarm.setChecked(false);
        k1mainarm.setChecked(false);
        k1maindisarm.setClickable(true);
        k1mainhome.setClickable(true);
        k1mainarm.setClickable(true);
        k1mainsos.setClickable(true);

        view_devid.setVisibility(View.GONE);
        view_mode.setVisibility(View.VISIBLE);
        view_jingli.setVisibility(View.VISIBLE);
        // Clearing stops any earlier blink; the alarm block below re-attaches it only while
        // alarmStatus is "1".
        view_cicle.clearAnimation();
        if (aw1Status != null && aw1Status.equals("disarm")) {
            SelnevikDialog.showUploading.close();

            k1maindisarm.setChecked(true);
            view_mode.setText(getResources().getString(R.string.h4_h_disarm));
            view_cicle.setVisibility(View.VISIBLE);
            view_cicle.setImageResource(R.drawable.h4plus_m_greenlight);


        } else if (aw1Status != null && aw1Status.equals("home")) {
            SelnevikDialog.showUploading.close();

            k1mainhome.setChecked(true);
            view_mode.setText(getResources().getString(R.string.h4_h_home));
            view_cicle.setVisibility(View.VISIBLE);
            view_cicle.setImageResource(R.drawable.h4plus_m_bluelight);


        } else if (aw1Status != null && aw1Status.equals("arm")) {
            SelnevikDialog.showUploading.close();

            k1mainarm.setChecked(true);
            view_mode.setText(getResources().getString(R.string.h4_h_arm));
            view_cicle.setVisibility(View.VISIBLE);
            view_cicle.setImageResource(R.drawable.h4plus_m_redlight);

        } else if (aw1Status != null && aw1Status.equals("sos")) {
            SelnevikDialog.showUploading.close();

            k1mainsos.setChecked(true);
            view_mode.setText(getResources().getString(R.string.h4_h_sos));
            view_cicle.setVisibility(View.VISIBLE);
            view_cicle.setImageResource(R.drawable.h4plus_m_redlight);
        }

        // The alarm overrides the mode light: red and blinking, even when the mode is disarm.
        if (alarmStatus != null) {
            if (alarmStatus.equals("1")) {
                view_cicle.setVisibility(View.VISIBLE);
                view_cicle.setImageResource(R.drawable.h4plus_m_redlight);
                view_cicle.setAnimation(alpha);
            }
        }

        // No hub id: all mode buttons unchecked and disabled, the no_device text shown and the nav
        // button hidden.
        String gid = H4sCtrl.getCache().getH4Gid();
        if (gid == null || gid.isEmpty()) {
            k1maindisarm.setClickable(false);
            k1mainhome.setClickable(false);
            k1mainarm.setClickable(false);
            k1mainsos.setClickable(false);
            k1mainsos.setChecked(false);
            k1mainhome.setChecked(false);
            k1maindisarm.setChecked(false);
            k1mainarm.setChecked(false);
            view_mode.setVisibility(View.GONE);
            view_cicle.setVisibility(View.GONE);
            view_devid.setVisibility(View.VISIBLE);
            view_devid.setText(getResources().getString(R.string.no_device));
            actionRightEdit.setVisibility(View.GONE);
            SelnevikDialog.showUploading.close();
        } else {
            // acMger is inherited. The offline text is set up front but becomes visible only in
            // the offline branch below.
            Account account = acMger.getAccount(gid);


            view_devid.setText(getResources().getString(R.string.selnevik_main_device_list_offline));
            if (account != null) {
                if (account != null) {
                    String name = account.getNickName();
                    // A nickname retitles the bar only for an H4s gid; an empty nickname restores
                    // the default name.
                    if (name != null && name.length() != 0) {
                        if (CGI.isH4sDevice(account.getGid())) {
                            titleName.setText(name);
                        }

                    } else {
                        titleName.setText(getResources().getString(R.string.h4s_name));
                    }
                }


                actionRightEdit.setVisibility(View.VISIBLE);
                // Any online value other than 1 counts as offline: buttons unchecked and disabled,
                // mode text and light hidden, offline text shown.
                if (account.getOnline() != 1) {

                    SelnevikDialog.showUploading.close();
                    k1maindisarm.setClickable(false);
                    k1mainhome.setClickable(false);
                    k1mainarm.setClickable(false);
                    k1mainsos.setClickable(false);
                    k1mainsos.setChecked(false);
                    k1mainhome.setChecked(false);
                    k1maindisarm.setChecked(false);
                    k1mainarm.setChecked(false);
                    view_devid.setVisibility(View.VISIBLE);
                    view_mode.setVisibility(View.GONE);
                    view_cicle.setVisibility(View.GONE);
                }
                SelnevikDialog.showUploading.close();
            } else {
                k1maindisarm.setClickable(false);
                k1mainhome.setClickable(false);
                k1mainarm.setClickable(false);
                k1mainsos.setClickable(false);
                k1mainsos.setChecked(false);
                k1mainhome.setChecked(false);
                k1maindisarm.setChecked(false);
                k1mainarm.setChecked(false);
                view_mode.setVisibility(View.GONE);
                view_cicle.setVisibility(View.GONE);
                view_devid.setVisibility(View.VISIBLE);
                view_devid.setText(getResources().getString(R.string.no_device));
                actionRightEdit.setVisibility(View.GONE);
                SelnevikDialog.showUploading.close();
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        last_priv_mode = "-1";
        onLiveDataEventForever();
        sendGetDeviceInfo();
        SelnevikDialog.showUploading.showNoDialog(getContext(), 2000);
        isCheck = true;
        setTouchModeAboveNone();

        // The title follows the account nickname for an H4s gid, else the default name; scene and
        // device list are requested only when an account exists.
        Account account = acMger.getAccount(H4sCtrl.getCache().getH4Gid());
        if (account != null) {
            String name = account.getNickName();
            if (name != null && name.length() != 0 && CGI.isH4sDevice(account.getGid())) {
                if (CGI.isH4sDevice(account.getGid())) {
                    titleName.setText(name);
                }
            } else {
                titleName.setText(getString(R.string.h4s_name));
            }
            sendGetScebeCurrent();
            sendGetAllDevices();

        } else {
            titleName.setText(getString(R.string.h4s_name));
        }
        // Queued rather than called, so the rebuild runs after onResume has returned.
        handler.sendEmptyMessage(updateViewHsensor);

        if (sensorCtl != null) {
            sensorCtl.initPrivMode();
        }
    }


    /**
     * Rebuilds ip116DevicesList as initView does, may adopt a hub when none is selected, updates
     * or creates sensorCtl, then reloads system info, scene and alarm state from the cache and
     * redraws page 0.
     */
    public void updateViewHsensor() {
        ip116DevicesList.clear();
        mGid = H4sCtrl.getCache().getH4Gid();
        if (mGid != null && CGI.isH4sDevice(mGid)) {
            ip116DevicesList.add(H4sCtrl.getCache().getH4Gid());
        } else {
            ip116DevicesList.add("");
        }
        // 检索是否有H4sDevices

        for (int i = 0; i < accountsList.size(); i++) {
            String gid = accountsList.get(i).getGid();
            if (CGI.isIP116Device(gid)) {
                ip116DevicesList.add(accountsList.get(i).getGid());
                // A firmware check is started for each IP116 device not yet in
                // MemoryCache.mAuthDeviceUpdateList.
                if (!MemoryCache.mAuthDeviceUpdateList.contains(gid)) {
                    getDeviceLates(gid);
                }
            }

            // Only while no hub is selected: the first H4s gid met becomes the hub, after which
            // mGid is set and later gids are skipped. Slot 0 was already filled for this pass, so
            // the adopted hub appears there on the next rebuild.
            if (mGid != null && mGid.length() != 0) {
            } else {
                if (CGI.isH4sDevice(gid)) {
                    H4sCtrl.getCache().setH4Gid(gid);
                    mGid = gid;
                }
            }
        }
        // Passes the rebuilt list and its size to the existing sensorCtl, or creates one if
        // initView has not.
        if (viewPoints != null) {
            if (sensorCtl == null) {
                sensorCtl = new H4HomeSensors(getActivity(), this, view, viewPoints, ip116DevicesList, ip116DevicesList.size());
            } else {
                sensorCtl.updateHomeSensors(ip116DevicesList, ip116DevicesList.size());
            }
        }
        systemInfo = mMemoryCache.get(mGid + "system_info");


        // With cached system info, the firmware check runs for a hub whose auth is not 2 and which
        // is not yet in mAuthDeviceUpdateList; without it, device info is requested again.
        if (systemInfo != null && systemInfo.length() != 0) {

            if (mGid != null && mGid.length() != 0) {
                if (!MemoryCache.mAuthDeviceUpdateList.contains(mGid)) {
                    Account account = H4sCtrl.getAcMger().getAccount(mGid);
                    if (account != null) {
                        if (account.getAuth() != 2) {
                            getDeviceLates(mGid);
                        }
                    }
                }
            }
        } else {
            sendGetDeviceInfo();
            systemInfo = null;
        }


        // Scene and alarm come from cache entries keyed mGid plus "CurrentSceneId" and
        // "AlarmState". A missing or empty scene triggers a fresh request, and aw1Status keeps its
        // old value until the reply arrives.
        String sceneID = H4sCtrl.getMemoryCache().get(mGid + "CurrentSceneId");

        alarmStatus = H4sCtrl.getMemoryCache().get(mGid + "AlarmState");

        if (sceneID != null) {
            if (sceneID.length() == 0) {
                sendGetSceneCurreny();
            } else {
                if (sceneID != null && sceneID.length() > 0) {
                    int parseInt = -1;
                    // Same id-to-label mapping as in onDeviceInfoMsg: "4" sos, "1" home, "2"
                    // disarm, "3" arm; other ids leave aw1Status unchanged.
                    switch (sceneID) {
                        case "1":
                            parseInt = 1;
                            break;
                        case "2":
                            parseInt = 2;
                            break;
                        case "3":
                            parseInt = 3;
                            break;
                        case "4":
                            parseInt = 0;
                            break;
                    }
                    switch (parseInt) {
                        case 0:
                            aw1Status = "sos";
                            break;
                        case 1:
                            aw1Status = "home";

                            break;
                        case 2:

                            aw1Status = "disarm";

                            break;
                        case 3:

                            aw1Status = "arm";
                            break;
                    }
                }
            }
        } else {
            sendGetSceneCurreny();
        }

        // The redraw runs even when the scene was only just requested, using the previous
        // aw1Status.
        updateHomeIndex(null);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Passes the event's translated width and height to sensorCtl.setAViewRecord as its x and y
     * values.
     */
    public void onEventMainThread(VideoSizeEvent event) {
        event.getH();
        event.getW();
        int tranX = event.getTranW();
        int tranY = event.getTranH();
        sensorCtl.setAViewRecord(tranX, tranY);
    }

    /**
     * The menu button returns the pager to page 0 and toggles the side menu. The nav button opens
     * the popup unless a forced update is pending. Popup items open records or settings, and
     * tapping the popup background closes it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_menuAndback) {
            sensorCtl.setCurrentItem(0);
            onlyShowToggle();
        } else if (id == R.id.action_right_right_image) {
            if (forceUpdate != null) {
                if (forceUpdate.equals("1")) {
                    upDateFw(latestFw, latest_url);
                    return;
                }
            }
            if (popupWindow == null) {
                // Built once, sized to the fragment root view as it measures on the first tap, and
                // reused afterwards.
                popupWindow = new PopupWindow(contxtView, view.getWidth(), view.getHeight(), true);
            }
            popupWindow.setTouchable(true);
            popupWindow.showAsDropDown(mTitlt_rl, 0, 0);
        } else if (id == R.id.history_tv) {
            Account account = H4sCtrl.getAcMger().getAccount(H4sCtrl.getCache().getH4Gid());
            // An offline hub leaves the popup open and does nothing else.
            if (account.getOnline() != 1) {
                return;
            }
            setTouchModeAboveNone();
            H4RecordsFragment setting = new H4RecordsFragment();
            ft.replace(R.id.content_frame, setting);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack(null);
            ft.commit();
            popupWindow.dismiss();
        } else if (id == R.id.menu_rl) {
            popupWindow.dismiss();
        } else if (id == R.id.setting_tv) {

            setTouchModeAboveNone();
            Account account = H4sCtrl.getAcMger().getAccount(H4sCtrl.getCache().getH4Gid());
            // Shared accounts (auth 2) and offline hubs get H4SettingSharedFragment; online
            // accounts with any other auth get H4SettingFragment.
            if (account.getAuth() == 2 || account.getOnline() != 1) {
                H4SettingSharedFragment setting = new H4SettingSharedFragment();
                ft.replace(R.id.content_frame, setting);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();

            } else {
                H4SettingFragment setting = new H4SettingFragment();
                ft.replace(R.id.content_frame, setting);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();

            }
            popupWindow.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        onLiveDataEventRemove();

        SelnevikDialog.showUploading.close();

        sensorCtl.setCurrentItem(0);
        if (isPlay) {
            sensorCtl.stopPlay();
        }
        isCheck = false;
        isPlay = false;
        handler.removeMessages(SHOW_BUFFERING);
        handler.removeMessages(HIDE_BUFFERING);
        handler.removeMessages(UPDATESENSORE);
        handler.removeMessages(updateViewHsensor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * While isPlay is true the list and online-state observers skip rebuilding the pages, and
     * onStop stops playback through sensorCtl.
     */
    public void statPlay(boolean isPlay) {
        this.isPlay = isPlay;
    }

    /**
     * Public hook that delegates to the inherited Capture.
     */
    public void onCapture() {
        Capture();
    }


    /**
     * Pushes a device's cached priv_mode, date_format and priv_on_sec to sensorCtl, skipping it
     * when priv_mode equals the last value applied. last_priv_mode changes only once sensorCtl
     * exists, so a value read earlier is applied on the next reply.
     */
    private void updateViewDevice(String persionId) {
        String priv_mode = mMemoryCache.get(persionId + "priv_mode");
        if (last_priv_mode.equals(priv_mode)) {
            return;
        }

        if (priv_mode != null) {
            if (sensorCtl != null) {
                last_priv_mode = priv_mode;
                String date_format = mMemoryCache.get(persionId + "date_format");
                String priv_on_sec = mMemoryCache.get(persionId + "priv_on_sec");
                sensorCtl.setPrivMode(priv_mode, date_format, priv_on_sec);
            }
        }
    }

    /**
     * Builds an action message with action "priv_mode" and the integer state, addressed with the
     * account's client id, and hands it to doSendChat for that gid. A null gid sends nothing.
     */
    public void sendSetPrivMode(String gid, int mode) {
        if (gid == null) {
            return;
        }
        Account account = H4sCtrl.getAcMger().getAccount(gid);
        String aunClient_id = account.getClientId();
        Bundle data = new Bundle();

        data.putString("action", "priv_mode");
        data.putInt("state", mode);
        String msg = BcpMessage.buildActionMessage_H(aunClient_id, gid, data);
        doSendChat(gid, msg);
    }

    /**
     * Requests the latest firmware for gid, given its current version, through AMpubReq at the
     * address from CGI.getUacIp().
     */
    public void getLatestfw(String gid, String current_fw) {
        AMpubReq.INSTANCE.sendGetLateFw(CGI.getUacIp(), gid, current_fw);
    }

    /**
     * Full-screen update dialog replacing any dialog held in build. OK starts the update when the
     * hub's cached ac_power_connected is "1", or absent or empty, which counts as "1"; otherwise
     * it opens the power prompt. The OK handler sends the latest_url parameter captured here, not
     * the field as it is at click time.
     */
    private void upDateFw(String fwVer, final String latest_url) {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);

        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);

        build.setCanceledOnTouchOutside(false);
        Button custom_dialog_cancel_1 = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button custom_dialog_ok_1 = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
        custom_dialog_ok_1.setText(R.string.selnevik_update);
        custom_dialog_cancel_1.setText(R.string.selnevik_cancle);
        prv_warning.setText(R.string.selnevik_reminder);
        dialog_tv.setText(R.string.selnevik_main_update);

        custom_dialog_cancel_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

        custom_dialog_ok_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String s = H4sCtrl.getMemoryCache().get(mGid + "ac_power_connected");
                if (s == null || s.length() == 0) {
                    s = "1";
                }
                if (s != null && s.equals("1")) {
                    // A fresh transaction from ftm shows the progress fragment before sendUpdate
                    // is called, then the dialog closes.
                    FragmentTransaction ft = ftm.beginTransaction();
                    H4sUpdateProgressFragment setting = new H4sUpdateProgressFragment();
                    ft.replace(R.id.content_frame, setting);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                    sendUpdate(latest_url);
                    build.dismiss();
                } else {
                    connectedPword();
                }
            }
        });
    }

    /**
     * Optional-update prompt; returns without a dialog when the fragment has no activity. Its OK
     * button follows the same power rule as upDateFw but sends the latest_url field as it stands
     * when tapped.
     */
    private void ShowUpdateDevice() {
        if (build != null) {
            build.dismiss();
        }
        if (getActivity() == null) {
            return;
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.setCanceledOnTouchOutside(false);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_formatsd_device_update_dialog);

        Button custom_dialog_cancel_1 = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button custom_dialog_ok_1 = (Button) build.findViewById(R.id.custom_dialog_ok_1);

        custom_dialog_cancel_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        custom_dialog_ok_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String s = H4sCtrl.getMemoryCache().get(mGid + "ac_power_connected");
                if (s == null || s.length() == 0) {
                    s = "1";
                }
                if (s != null && s.equals("1")) {
                    FragmentTransaction ft = ftm.beginTransaction();
                    H4sUpdateProgressFragment setting = new H4sUpdateProgressFragment();
                    ft.replace(R.id.content_frame, setting);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                    sendUpdate(latest_url);
                    build.dismiss();
                } else {
                    connectedPword();
                }
            }
        });
    }

    /**
     * Power prompt with the button roles swapped: custom_dialog_cancel_1 is the blue confirm
     * button labelled connected, and custom_dialog_ok_1 is the grey cancel. Confirming re-reads
     * ac_power_connected; here an absent value is not treated as "1", so the same prompt reopens
     * until the cache holds "1".
     */
    private void connectedPword() {

        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);

        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_custom_dialog);

        Button custom_dialog_cancel_1 = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button custom_dialog_ok_1 = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
        custom_dialog_cancel_1.setBackgroundResource(R.drawable.w120_bt_blue_selector_right);
        custom_dialog_ok_1.setBackgroundResource(R.drawable.w120_bt_gray_selector_left);
        custom_dialog_cancel_1.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        custom_dialog_ok_1.setTextColor(getResources().getColor(R.color.color_939399));
        build.setCanceledOnTouchOutside(false);
        custom_dialog_cancel_1.setText(getString(R.string.selnevik_connected));
        custom_dialog_ok_1.setText(getString(R.string.selnevik_cancle));
        prv_warning.setText(getString(R.string.selnevik_reminder));
        dialog_tv.setText(getString(R.string.selnevik_main_update_power));

        custom_dialog_ok_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

        custom_dialog_cancel_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String s = H4sCtrl.getMemoryCache().get(mGid + "ac_power_connected");
                if (s != null && s.equals("1")) {
                    FragmentTransaction ft = ftm.beginTransaction();
                    H4sUpdateProgressFragment setting = new H4sUpdateProgressFragment();
                    ft.replace(R.id.content_frame, setting);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    ft.addToBackStack(null);
                    ft.commit();
                    sendUpdate(latest_url);
                    build.dismiss();
                } else {
                    connectedPword();
                }
            }
        });
    }

    /**
     * Parses a devices response into K1DeviceListCache entries and registers each with
     * H4sCtrl.getManagerSensor() as a sensor or a controller, keeping H4sCtrl.SDDevNodes in step
     * with OD sensors. A JSON error is printed and stops parsing, keeping the entries added so
     * far.
     */
    public void parseDevicesListMsg(String devid, String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            JSONObject json = jsonObject.getJSONObject("message");
            String result = json.getString("response");
            String action = new JSONObject(result).getString("action");
            if (action.equals("get_all_devices")) {
                String page_flag = new JSONObject(result).getString("page_flag");
                // For get_all_devices, page_flag "1" clears both sensor and controller lists
                // before this response's devices are added; any other value appends to them.
                if (page_flag.equals("1")) {
                    H4sCtrl.getManagerSensor().K1AssocSensorListclear();
                    H4sCtrl.getManagerSensor().K1AssocCtrlListclear();
                }
            } else if (action.equals("Add_Device")) {

            }
            JSONArray devicesListArray = new JSONObject(result).getJSONArray("DevicesList");
            int len = devicesListArray.length();
            // An empty DevicesList clears the K1 manager and both lists and adds nothing.
            if (len == 0) {
                H4sCtrl.getK1Manager(getActivity()).clear();
                H4sCtrl.getManagerSensor().K1AssocSensorListclear();
                H4sCtrl.getManagerSensor().K1AssocCtrlListclear();
                return;
            }
            for (int i = 0; i < len; i++) {
                String jsonString = devicesListArray.getString(i);
                JSONObject jsonObject2 = new JSONObject(jsonString);
                Iterator iterator2 = jsonObject2.keys();
                K1DeviceListCache cache = new K1DeviceListCache();

                while (iterator2.hasNext()) {
                    String key2 = iterator2.next().toString();
                    String m_DevList = jsonObject2.getString(key2);

                    key2 = key2 == null ? "" : key2;
                    m_DevList = m_DevList == null ? "" : m_DevList;


                    // Each known key goes to its cache setter; unknown keys are ignored.
                    if (key2.equals("DevId")) {
                        cache.setmDeviceId(m_DevList);
                    } else if (key2.equals("DevName")) {
                        cache.setmDevName(m_DevList);
                    } else if (key2.equals("RF")) {
                        cache.setmDevType(m_DevList);
                    } else if (key2.equals("NoticeFlag")) {
                        cache.setmNoticeFlag(m_DevList);
                    } else if (key2.equals("OFFLine")) {
                        cache.setmStatus(m_DevList);
                    } else if (key2.equals("GID")) {
                        cache.setmGid(m_DevList);
                    } else if (key2.equals("newNick")) {
                        cache.setmNewNick(m_DevList);
                    } else if (key2.equals("NodesList")) {
                        // NodesList is a JSON array string; each element becomes one K1Sensor
                        // filled from its keys.
                        JSONArray nodesListArray = new JSONArray(m_DevList);
                        int noteslistten = nodesListArray.length();

                        List<K1Sensor> mDevNodeslist = new ArrayList<>();
                        if (noteslistten == 0) {
                        } else {
                            K1Sensor k1sensor;
                            for (int j = 0; j < noteslistten; j++) {
                                String m_NoteList = nodesListArray.getString(j);// 传感器列表

                                JSONObject jsonObject3 = new JSONObject(m_NoteList);
                                Iterator iterator3 = jsonObject3.keys();
                                k1sensor = new K1Sensor(getActivity());
                                while (iterator3.hasNext()) {
                                    String key3 = iterator3.next().toString();

                                    String noteList = jsonObject3.getString(key3);

                                    noteList = noteList.trim();

                                    key3 = key3 == null ? "" : key3;
                                    noteList = noteList == null ? "" : noteList;

                                    if (key3.equals("RF")) {
                                        k1sensor.setRfType(noteList);

                                    } else if (key3.equals("FTCode")) {

                                        // FTCode is the only node value read as an int rather than
                                        // as the trimmed string.
                                        k1sensor.setFTCode(jsonObject3.getInt(key3));

                                    } else if (key3.equals("UUID")) {

                                        k1sensor.setUid(noteList);

                                    } else if (key3.equals("FuncType")) {

                                        k1sensor.setFuncType(noteList);

                                    } else if (key3.equals("Value")) {
                                        k1sensor.setValue(noteList);

                                    } else if (key3.equals("Alarm24H")) {
                                        k1sensor.setAlarm24H(noteList);

                                    } else if (key3.equals("Unit")) {
                                        k1sensor.setUnit(noteList);
                                    } else if (key3.equals("ModeEnableList")) {
                                        k1sensor.setModeEnableList(noteList);
                                    } else if (key3.equals("DisableSOS")) {
                                        k1sensor.setDisableSOS(noteList);
                                    } else if (key3.equals("Chime")) {
                                        k1sensor.setChime(noteList);
                                    } else if (key3.equals("AlarmDelayEnable")) {
                                        k1sensor.setAlarmDelay(noteList);
                                    } else if (key3.equals("newNick")) {
                                        k1sensor.setNewNick(noteList);
                                    } else if (key3.equals("UserName")) {
                                        k1sensor.setUserName(noteList);
                                    } else if (key3.equals("Update")) {
                                        k1sensor.setUpdate(noteList);
                                    }
                                }
                                mDevNodeslist.add(k1sensor);
                                // OD sensors keep H4sCtrl.SDDevNodes current by UUID: Value "1"
                                // with DisableSOS "1" replaces the matching entry or adds a new
                                // one, and any other combination removes the matching entry.
                                if (k1sensor.getFuncType().equals("OD")) {
                                    List<K1Sensor> SDDevNodes = H4sCtrl.SDDevNodes;
                                    if (k1sensor.getValue() != null && k1sensor.getValue().equals("1")
                                            && k1sensor.getDisableSOS().equals("1")) {
                                        boolean containsKey = false;
                                        for (int x = 0; x < SDDevNodes.size(); x++) {
                                            K1Sensor k1Sensor = SDDevNodes.get(x);
                                            String uid = k1Sensor.getUid();
                                            if (uid.equals(k1sensor.getUid())) {
                                                SDDevNodes.set(x, k1sensor);
                                                containsKey = true;
                                            }
                                        }
                                        if (!containsKey) {
                                            SDDevNodes.add(k1sensor);
                                        }
                                    } else {
                                        for (int x = 0; x < SDDevNodes.size(); x++) {
                                            K1Sensor k1Sensor = SDDevNodes.get(x);
                                            String uid = k1Sensor.getUid();
                                            if (uid.equals(k1sensor.getUid())) {
                                                SDDevNodes.remove(x);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        cache.setmDevNodeslist(mDevNodeslist);
                    }
                }

                // The device's class comes from its first node's FTCode, and no nodes gives 0.
                // Example: FTCode 12 adds it to sensors, 73 to controllers, while 0 or 36 adds it
                // nowhere.
                int FTCode = (cache.getmDevNodeslist() == null || cache.getmDevNodeslist().isEmpty())
                        ? 0 : ((K1Sensor) cache.getmDevNodeslist().get(0)).getFTCode();

                if (FTCode > 0 && FTCode < 36) {
                    H4sCtrl.getManagerSensor().addAssocSensor(cache);
                } else if (FTCode == 73) {
                    H4sCtrl.getManagerSensor().addAssocStrl(cache);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
