package com.h4s.H4fragment;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.am.AMpubReq;
import com.base.jninative.NativeAgent;
import com.base.livebus.LiveDataBus;
import com.base.mvpbase.model.DeviceListResp;
import com.base.utils.Account;
import com.base.utils.CGI;
import com.base.utils.FCI;
import com.base.utils.GetUUID;
import com.base.utils.Log;
import com.base.utils.appConfig;
import com.h4s.BcpMessage;
import com.h4s.H4.Util.H4Utility;
import com.h4s.H4bean.OnLANMsg;
import com.h4s.H4sCtrl;
import com.h4s.PT180Socket;
import com.h4s.ToastUtil;
import com.h4s.dataProcess.deviceListDataProcess;
import com.module.h4s.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted in an activity that supplies the title bar and the frame_root_net_config container; the
 * success, problem and GSM screens replace this fragment there with a back-stack entry.
 */
public class H4APGuideFragment extends Fragment {
  private static final Log LOG = Log.getLog();
  private PT180Socket mSocket;
  private PopupWindow popupWindow;
  /**
   * Credentials last sent to the device, set by either dialog just before sendSetWifi builds the
   * request.
   */
  private String mWifiName, mWifiPassword;

  private View view;

  /**
   * Networks shown on page three, filled by updateViewDevice with the localized other entry
   * appended last; list view positions index straight into it.
   */
  private List<wifiBean> wifiBeanList = new ArrayList<>();
  /**
   * Encryption type chosen in the manual-entry dialog, one of OPEN, WEP, WPA or WPA2; being a
   * field, the last choice carries over to the next dialog, starting at WEP.
   */
  private String index = "WEP";
  /**
   * Countdown gates the add-device observers and TIMEOUT handling and is true while a
   * configuration attempt runs. isAdd is set once an add-status event arrives and makes addDevice
   * and the countdown's onFinish return early. isChecked tracks the password eye, where true means
   * the next tap reveals the text.
   */
  private boolean Countdown = false, isAdd = false, isChecked = false;
  private ListView mListView_page3;
  /**
   * Device id used in every LAN message and add request; it starts as the literal device and is
   * replaced by the device_id from the network-list reply.
   */
  private String mGid = "device";
  /**
   * Current guide step: 1 to 3 select the three page layouts, and 4 means credentials have been
   * sent. onResume branches on it when the user comes back from Settings.
   */
  private int GuidePage = 1;

  private FragmentManager ftm;
  private FragmentTransaction ft;
  /**
   * Device password from the passwd_fetch reply, null until it arrives; addDevice appends it to
   * the auth string.
   */
  private String passwd_key;
  private RelativeLayout ap_guide_page1;
  private RelativeLayout ap_guide_page2;
  private View ap_guide_page3;
  private LinearLayout ap_layout_page2;
  private ProgressBar ap_pbar_page2;
  private TextView ap_gsm_tv;
  private RelativeLayout pbar_rlt_page3;
  private Dialog build;
  private String email;
  /**
   * Zero until the user has been sent to Settings to join the hotspot; any other value makes
   * onResume on page 2 start polling instead of showing the instructions.
   */
  private int isAP = 0;
  private MyCountDownTimer mc;  // 倒计时
  /**
   * Counter of hotspot checks; it is reset to 0 before each trip to Settings and incremented by
   * every CONAPTIMEOUT message.
   */
  private int count = 0;

  /**
   * Resets the guide so a newly created fragment starts on page 1 with no device password and an
   * empty network list.
   */
  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ftm =getActivity().getSupportFragmentManager();
    GuidePage = 1;
    Countdown = false;
    passwd_key = null;
    isAdd = false;
    wifiBeanList.clear();
  }

  @Override public View onCreateView(final LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.aw1_frag_ap_guide, null);
    // 30 s countdown with 10 s ticks; onTick is empty, so only onFinish has an effect. It is
    // started after credentials are sent and cancelled when an add-status event arrives.
    mc = new MyCountDownTimer(30000, 10000);

    ImageView aw1CloseBtn = getActivity().findViewById(R.id.image_aw1_delete_close);
    TextView aw1Title = getActivity().findViewById(R.id.text_aw1_netconf_title);
    RelativeLayout rl_title=getActivity().findViewById(R.id.rl_title);
    rl_title.setVisibility(View.VISIBLE);
    aw1CloseBtn.setVisibility(View.VISIBLE);
    aw1Title.setVisibility(View.VISIBLE);

    ap_guide_page1 = view.findViewById(R.id.ap_guide_1);
    ap_guide_page2 = view.findViewById(R.id.ap_guide_2);
    ap_guide_page3 = view.findViewById(R.id.ap_guide_list_3);
    Button ap_btn_page1 = view.findViewById(R.id.btn_aw1_bg_next);

    aw1CloseBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Only TIMEOUT is removed here; finishing the activity leads to onStop, which drops the
        // remaining messages.
        handler.removeMessages(TIMEOUT);
        getActivity().finish();
      }
    });

    ap_btn_page1.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        GuidePage = 2;
        ap_guide_page1.setVisibility(View.GONE);
        ap_guide_page2.setVisibility(View.VISIBLE);
        ap_guide_page3.setVisibility(View.GONE);
      }
    });

    // page2
    ap_pbar_page2 = view.findViewById(R.id.pb_loading);
    ap_layout_page2 = view.findViewById(R.id.aw1_ap_layout);
    Button ap_btn_page2_next = view.findViewById(R.id.aw1_ap_next_btn);
    Button ap_btn_page2_prev = view.findViewById(R.id.aw1_ap_prev_btn);
    ap_btn_page2_prev.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View view) {
        GuidePage = 1;
        ap_guide_page1.setVisibility(View.VISIBLE);
        ap_guide_page3.setVisibility(View.GONE);
        ap_guide_page2.setVisibility(View.GONE);
      }
    });
    // isAP = 1 makes the next onResume on page 2 show the progress bar and start SSID polling once
    // the user returns from Settings.
    ap_btn_page2_next.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        count = 0;
        isAP = 1;
        startActivity(new Intent(Settings.ACTION_SETTINGS));
      }
    });

    // Account name passed to the add, add-check, device-list and subscription requests.
    email = H4sCtrl.getCache().getUsername();

    initView();

    ap_gsm_tv = view.findViewById(R.id.gsm_ap_tv);
    ap_gsm_tv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Opens the GSM variant of the guide with a back-stack entry, so back returns here.
        H4APGSMFragment pt180GSMFragment = new H4APGSMFragment();
        ft = ftm.beginTransaction();//开启碎片事务
        ft.replace(R.id.frame_root_net_config, pt180GSMFragment);//替换碎片
        ft.addToBackStack(null);//设置返回栈
        ft.commit();//提交
      }
    });
    return view;
  }

  /**
   * Mirror of onLiveDataEventForever, called from onStop; each observer is removed under the same
   * key and type it was registered with, or the bus keeps delivering to it.
   */
  private void onLiveDataEventRemove() {
    LiveDataBus.get("AM_key_add_device_status_deviceid", String.class).removeObserver(addDeviceStatusObserver);
    LiveDataBus.get("AM_key_get_device_list", DeviceListResp.class).removeObserver(getDeviceListObserver);
    LiveDataBus.get("key_device_online_state", String.class).removeObserver(deviceOnlineObserver);
    LiveDataBus.get("AM_key_add_device_status", String.class).removeObserver(addDeviceObserver);
    LiveDataBus.get("AM_key_checkAddDevic_success", String.class).removeObserver(checkAddDeviceSuccessStatusObserver);
    LiveDataBus.get("AM_key_checkAddDevic_fail", String.class).removeObserver(checkAddDeviceFailStatusObserver);
    LiveDataBus.get("key_network_broadcaset_status", Boolean.class).removeObserver(networkBroadcasetObserver);
    LiveDataBus.get("key_lan_wifi_msg_event", OnLANMsg.class).removeObserver(lanWifiMsgObserver);
    LiveDataBus.get("AM_key_device_list_process_success", ArrayList.class).removeObserver(devieListProcessSuccessObserver);
  }

  /**
   * Registers every event observer without a lifecycle owner, so events arrive even while the
   * fragment is hidden until onLiveDataEventRemove runs. Called from each onResume and paired with
   * onStop.
   */
  private void onLiveDataEventForever() {
    LiveDataBus.get("AM_key_add_device_status_deviceid", String.class).observeForever(addDeviceStatusObserver);
    LiveDataBus.get("AM_key_get_device_list", DeviceListResp.class).observeForever(getDeviceListObserver);
    LiveDataBus.get("key_device_online_state", String.class).observeForever(deviceOnlineObserver);
    LiveDataBus.get("AM_key_add_device_status", String.class).observeForever(addDeviceObserver);
    LiveDataBus.get("AM_key_checkAddDevic_success", String.class).observeForever(checkAddDeviceSuccessStatusObserver);
    LiveDataBus.get("AM_key_checkAddDevic_fail", String.class).observeForever(checkAddDeviceFailStatusObserver);
    LiveDataBus.get("key_network_broadcaset_status", Boolean.class).observeForever(networkBroadcasetObserver);
    LiveDataBus.get("key_lan_wifi_msg_event", OnLANMsg.class).observeForever(lanWifiMsgObserver);
    LiveDataBus.get("AM_key_device_list_process_success", ArrayList.class).observeForever(devieListProcessSuccessObserver);
  }

  /**
   * Start of the add chain. During an attempt an add-status event cancels the 30 s countdown, sets
   * isAdd so the WIFI_SUCCESS loop stops calling the server, and posts CHECK_ADD_DEVICE to confirm
   * the add. Events while Countdown is false are ignored.
   */
  private Observer<String> addDeviceStatusObserver = new Observer<String>() {
    @Override
    public void onChanged(@Nullable String msg) {
      if (!Countdown) {
        return;
      }
      if (mc != null) {
        mc.cancel();
      }
      isAdd = true;
      LOG.e("AM_KEY_ADD_DEVICE_STATUS:" + msg);
      handler.sendEmptyMessage(CHECK_ADD_DEVICE);
    }
  };
  /**
   * A confirmed add requests the account's device list, whose reply reaches getDeviceListObserver.
   */
  private Observer<String> checkAddDeviceSuccessStatusObserver = new Observer<String>() {
    @Override
    public void onChanged(@Nullable String deviceId) {
     if (!Countdown){
       return;
     }
      LOG.e("AM_KEY_CHECK_ADDDEVICE_SUCCESS:" + deviceId);
        ///获取设置列表
        String uacToken = CGI.getUacToken();
        String uacIp = CGI.getUacIp();
        AMpubReq.INSTANCE.getDeviceList(uacIp, uacToken, email);

    }
  };
  /**
   * An unconfirmed add is checked again after 1 s, so checks repeat about once a second for as
   * long as fail events keep arriving while Countdown is true.
   */
  private Observer<String> checkAddDeviceFailStatusObserver = new Observer<String>() {
    @Override
    public void onChanged(@Nullable String deviceId) {
      if (!Countdown){
        return;
      }
      LOG.e("AM_KEY_CHECK_ADDDEVICE_FAIL:" + deviceId);
      handler.sendEmptyMessageDelayed(CHECK_ADD_DEVICE, 1000);
    }
  };
  /**
   * Hands the raw device list to deviceListDataProcess, whose completion comes back on the
   * AM_key_device_list_process_success key. Unlike the add observers it is not gated by Countdown.
   */
  private Observer<DeviceListResp> getDeviceListObserver = new Observer<DeviceListResp>() {
    @Override
    public void onChanged(@Nullable DeviceListResp devices) {
      LOG.d("KEY_GET_DEVICE_LIST ===》》》" + devices.getList().getList());
      deviceListDataProcess.INSTANCE.dataProcess(devices, getActivity());
    }
  };
  /**
   * Only an online event for the device being configured counts; the 500 ms delay runs
   * DEVICE_ONLINE on the handler instead of inside the bus callback.
   */
  private Observer<String> deviceOnlineObserver = new Observer<String>() {
    @Override public void onChanged(String deviceId) {
      LOG.d("KEY_DEVICE_ONLINE_STATE gid:" + mGid + " /deviceId =" + deviceId);
      if (deviceId.equals(mGid)) {
        handler.sendEmptyMessageDelayed(DEVICE_ONLINE, 500);
      }
    }
  };
  /**
   * After the device list is processed, re-subscribes this phone for push messages for every
   * account and reports the account order.
   */
  private Observer<ArrayList> devieListProcessSuccessObserver = new Observer<ArrayList>() {
    @Override
    public void onChanged(@Nullable ArrayList m) {
      LOG.e("AM_KEY_DEVICE_LIST_PROCESS_SUCCESS ===》》》");

      // Phone identifier sent to the subscription service: the UUID and the package name joined by
      // a hyphen.
      String id = GetUUID.id(getActivity());
      String packageName = FCI.getPackageName(getActivity());
      String deviceId = id+"-"+packageName;

      // Gids and nicknames are collected in one loop, so index i of one list matches index i of
      // the other; a null account list sends two empty lists.
      ArrayList<Account> gidList = H4sCtrl.getAcMger().getAccountList();
      ArrayList<String> list = new ArrayList();
      ArrayList<String> nickNamelist = new ArrayList<>();
      if (gidList != null) {
        for (int i = 0; i < gidList.size(); i++) {
          String gid = gidList.get(i).getGid();
          String nickName = gidList.get(i).getNickName();
          list.add(gid);
          nickNamelist.add(nickName);
        }
      }

      String language = FCI.getLanguage(getActivity());
      String packages = FCI.getPackageName(getActivity());
      String appVersion = FCI.getAppVersion(getActivity());
      String fcmToken = H4sCtrl.getCache().getFCMToken();

      ///设置用户订阅
      String psbIp = CGI.getPsbIp();
      AMpubReq.INSTANCE.psbUserListSub(psbIp, email, deviceId, fcmToken, appVersion, language, packages, list, nickNamelist, appConfig.APP_TYPE);
      //数据上报
      AMpubReq.INSTANCE.sendAccountSort(psbIp, email, appConfig.APP_TYPE, list);

    }
  };
  /**
   * Reacts only to the status value 468, stopping and dropping the LAN socket; later sends that
   * check for null create a fresh one.
   */
  private Observer<String> addDeviceObserver = new Observer<String>() {
    @Override
    public void onChanged(@Nullable String deviceId) {
      LOG.d("AM_KEY_ADD_DEVICE_STATUS:" + deviceId);
      if (deviceId != null && deviceId.equals("468")) {
        mSocket.socketStop();
        mSocket = null;
      }
    }
  };
  //网络广播事件状态变化后，检测当前连接的wifi
  private Observer<Boolean> networkBroadcasetObserver = new Observer<Boolean>() {
    @Override
    public void onChanged(@Nullable Boolean m) {
      LOG.d("KEY_NETWORK_BROADCASET_STATUS:" + m);
      // Each true event schedules one extra SSID check 500 ms later.
      if (m) {
        handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 500);
      }
    }
  };
  /**
   * Routes LAN replies by substring: aplist marks the network list and passwd_resp the password
   * reply. Replies are dropped while no device id is set.
   */
  private Observer<OnLANMsg> lanWifiMsgObserver = new Observer<OnLANMsg>() {
    @Override
    public void onChanged(@Nullable OnLANMsg m) {
      LOG.d("KEY_LAN_WIFI_MSG_EVENT:" + m);
      if (mGid == null || mGid.length() == 0) {
        return;
      }
      String msg = m.getMsg();
      if (msg == null) {
        return;
      }
      if (msg.contains("aplist")) {
        updateViewDevice(msg);
      } else if (msg.contains("passwd_resp")) {
        updatePassWord(msg);
      }
    }
  };

  /**
   * Handler message codes; they only need to be distinct, since removeMessages by code cancels one
   * pending step without touching the others.
   */
  private static final int CONAPTIMEOUT = 1;
  private static final int DEVICE_ONLINE = 2;
  private static final int GET_WIFI_LIST = 3;
  private static final int WIFI_SUCCESS = 4;
  private static final int TIMEOUT = 5;
  private static final int TIMEOUT_CHECK = 11;
  private static final int CHECK_ADD_DEVICE = 15;
  /**
   * Step machine for the guide, bound to the looper of the thread that creates the fragment. Each
   * step posts the next as a delayed message, and removeCallbacksAndMessages(null) drops every
   * pending step at once.
   */
  private Handler handler = new Handler() {
    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case CONAPTIMEOUT://检测是否已连接ap热点
          // Joined to the hotspot: everything pending, including the TIMEOUT_CHECK poll from
          // onResume, is dropped before page 3 is shown, and the network list is requested 1.5 s
          // later.
          if (H4Utility.GetCurrentWifi(getActivity()).startsWith("Home Cloud System")) {
            handler.removeCallbacksAndMessages(null);
            ap_guide_page3.setVisibility(View.VISIBLE);
            ap_guide_page1.setVisibility(View.GONE);
            ap_guide_page2.setVisibility(View.GONE);
            GuidePage = 3;
            if (mSocket == null) {
              mSocket = new PT180Socket("192.168.5.1", mGid, getActivity());
            }
            handler.sendEmptyMessageDelayed(GET_WIFI_LIST, 1500);
            isAdd = false;
          } else {
            // Not on the hotspot: pending polls are cleared and the retry dialog appears; its
            // button resets count and sends the user back to Settings.
            if (count >= 0) {
              handler.removeCallbacksAndMessages(null);
              showBuild();
              count = 0;
            }
          }
          count++;
          break;
        // Device came online: the attempt ends and both TIMEOUT and the countdown are cancelled
        // before the success screen, so neither can later replace it with the problem screen.
        case DEVICE_ONLINE:
          Countdown = false;
          handler.removeMessages(TIMEOUT);
          if (mc != null) {
            mc.cancel();
          }
          H4APSuccFragment pt180SuccessFragment = new H4APSuccFragment();
          ft = ftm.beginTransaction();//开启碎片事务
          ft.replace(R.id.frame_root_net_config, pt180SuccessFragment);//替换碎片
          ft.addToBackStack(null);//设置返回栈
          ft.commit();//提交
          pbar_rlt_page3.setVisibility(View.GONE);
          break;
        // Asks the device for visible networks; the reply comes back through lanWifiMsgObserver
        // and is parsed by updateViewDevice.
        case GET_WIFI_LIST:
          if (mSocket == null) {
            mSocket = new PT180Socket("192.168.5.1", mGid, getActivity());
          }
          mSocket.sendLANMsg(GetWirelessList());
          break;
        // Re-posts itself every 1.5 s and calls addDevice each time, so the add request is retried
        // until isAdd is set. Removing TIMEOUT_CHECK first stops the SSID poll once the phone is
        // off the hotspot.
        case WIFI_SUCCESS:
          handler.removeMessages(TIMEOUT_CHECK);
          handler.removeMessages(WIFI_SUCCESS);
          handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 1500);
          addDevice(mGid);
          break;
        // Fires 60 s after credentials were sent and is ignored once the attempt has ended.
        // Otherwise the guide resets to page 1 and shows the success screen if the account already
        // lists the device as online with auth 0, or the problem screen if not.
        case TIMEOUT:
          if (!Countdown) {
            return;
          }
          mListView_page3.setEnabled(true);
          //设置wifi失败
          pbar_rlt_page3.setVisibility(View.GONE);
          handler.removeMessages(TIMEOUT);
          handler.removeMessages(TIMEOUT_CHECK);
          GuidePage = 1;
          Countdown = false;
          isAdd = false;
          Account ac = H4sCtrl.getAcMger().getAccount(mGid);
          if (ac != null) {
            int auth = ac.getAuth();
            int onLineStatus = ac.getOnline();
            // For example, online 1 with auth 0 leads to success; online 0, or online 1 with any
            // other auth value, falls through to the problem screen.
            if (onLineStatus == 1 && auth == 0) {
              H4APSuccFragment pt180SuccessFragment1 = new H4APSuccFragment();
              ft = ftm.beginTransaction();//开启碎片事务
              ft.replace(R.id.frame_root_net_config, pt180SuccessFragment1);//替换碎片
              ft.addToBackStack(null);//设置返回栈
              ft.commit();//提交
              pbar_rlt_page3.setVisibility(View.GONE);
              return;
            }
          }
          H4APProblem APProblem = new H4APProblem();
          ft = ftm.beginTransaction();//开启碎片事务
          ft.replace(R.id.frame_root_net_config, APProblem);//替换碎片
          ft.addToBackStack(null);//设置返回栈
          ft.commit();//提交

          break;
        // Server-side confirmation of the add; the answer returns as the checkAddDevic success or
        // fail event.
        case CHECK_ADD_DEVICE:
          AMpubReq.INSTANCE.onCheckAddDevice(CGI.getPsbIp(),email, mGid);
          break;

        // Polls every 3 s while the phone is still on the hotspot. Once it has left, Countdown is
        // set and WIFI_SUCCESS starts the add retries 2 s later.
        case TIMEOUT_CHECK://检测是否已离开设备热点
          if (!H4Utility.GetCurrentWifi(getActivity()).startsWith("Home Cloud System")) {
            Countdown = true;
            handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 2 * 1000);
          } else {
            handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 3 * 1000);
          }
          break;
      }
    }
  };

  /**
   * Observers are registered before the page branch so events raised on the way back from Settings
   * are handled. The branch then resumes the step that was in progress when the user left.
   */
  @Override public void onResume() {
    super.onResume();
    onLiveDataEventForever();
    if (GuidePage == 1) {
      Countdown = false;
      isAdd = false;
      ap_guide_page1.setVisibility(View.VISIBLE);
      ap_guide_page2.setVisibility(View.GONE);
      ap_guide_page3.setVisibility(View.GONE);
    } else if (GuidePage == 2) {
      count = 0;
      if (isAP == 0) {
        ap_pbar_page2.setVisibility(View.GONE);
        ap_layout_page2.setVisibility(View.VISIBLE);
      } else {
        Countdown = true;
        ap_pbar_page2.setVisibility(View.VISIBLE);
        ap_layout_page2.setVisibility(View.GONE);
        handler.sendEmptyMessageDelayed(CONAPTIMEOUT, 3000);
        //倒计时检测定时查询ssid
        handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 2000);
      }
    } else if (GuidePage == 4) {
      // Return after the network-check dialog: the 60 s TIMEOUT and SSID polling restart without
      // sending the credentials again.
      Countdown = true;
      handler.sendEmptyMessageDelayed(TIMEOUT, 60 * 1000);
      //倒计时检测定时查询ssid
      handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 2000);
    }
  }

  //连接不成功，弹窗提示
  public void showBuild() {
    // Shown when the phone is not on the hotspot. GuidePage is still 2 and the button sets isAP to
    // 1, so onResume polls again after the Settings trip.
    build = new Dialog(getActivity(), R.style.dialog);
    build.show();
    Window window = build.getWindow();
    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT);
    window.setContentView(R.layout.selnevik_pushmsg_dialog);
    build.setCanceledOnTouchOutside(false);

    TextView title = (TextView) build.findViewById(R.id.pushmsg_name);
    TextView msg = (TextView) build.findViewById(R.id.pushmsg_time);
    TextView alarmType = (TextView) build.findViewById(R.id.user_login_name);
    alarmType.setVisibility(View.VISIBLE);
    title.setText(getString(R.string.selnevik_reminder));
    msg.setText(getString(R.string.h4_ap_conn_wifi_fail));
    alarmType.setVisibility(View.GONE);
    Button cancelbtn = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
    cancelbtn.setText(R.string.selnevik_ok);
    cancelbtn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        count = 0;
        isAP = 1;
        startActivity(new Intent(Settings.ACTION_SETTINGS));
        build.dismiss();
      }
    });
  }

  //连接不成功，弹窗提示
  public void showCheckNetworkBroadcasetBuild() {
    // Shown by the countdown's onFinish when no add-status event arrived within 30 s.
    build = new Dialog(getActivity(), R.style.dialog);
    build.show();
    Window window = build.getWindow();
    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT);
    window.setContentView(R.layout.selnevik_pushmsg_dialog);
    build.setCanceledOnTouchOutside(false);

    TextView title = (TextView) build.findViewById(R.id.pushmsg_name);
    TextView msg = (TextView) build.findViewById(R.id.pushmsg_time);
    TextView alarmType = (TextView) build.findViewById(R.id.user_login_name);
    alarmType.setVisibility(View.VISIBLE);
    title.setText(getString(R.string.selnevik_reminder));
    msg.setText(getString(R.string.AP_phone_add_device_network_tips));
    alarmType.setVisibility(View.GONE);
    Button cancelbtn = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
    cancelbtn.setText(R.string.selnevik_ok);
    cancelbtn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        // GuidePage 4 makes the next onResume restart the timeout and SSID polling, and clearing
        // isAdd lets addDevice send again.
        isAP = 5;
        isAdd = false;
        GuidePage = 4;
        startActivity(new Intent(Settings.ACTION_SETTINGS));
        build.dismiss();
      }
    });
  }

  /**
   * Binds the page-3 list; the progress overlay stays visible until updateViewDevice fills the
   * adapter.
   */
  private void initView() {
    mListView_page3 = (ListView) view.findViewById(R.id.h4_ap_list);
    pbar_rlt_page3 = (RelativeLayout) view.findViewById(R.id.h4_ap_three_rlt);
    pbar_rlt_page3.setVisibility(View.VISIBLE);
    mListView_page3.setOnItemClickListener(new OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The position indexes wifiBeanList, the same list the adapter reads, so the clicked row
        // and the bean match.
        wifiBean it = wifiBeanList.get(position);
        final String wifiName = it.getWifiSsid();
        final String encrypt = it.getWifitype();
        if (wifiName != null) {
          if (build != null) {
            build.dismiss();
            build = null;
          }
          // The appended localized other entry opens manual entry; every other row opens the
          // password dialog for its SSID.
          if (wifiName == null || wifiName.equals(getString(R.string.h4_other))) {
            showBuildOthers();
          } else {
            build = new Dialog(getActivity(), R.style.dialog);
            build.show();
            Window window = build.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
            window.setContentView(R.layout.pt180_wifi_dialog_login);
            final ImageView eye = (ImageView) build.findViewById(R.id.btn_eye);
            TextView text = (TextView) build.findViewById(R.id.login_wifi_name);
            final EditText pass = (EditText) build.findViewById(R.id.login_wifi_pass);
            Button cancel_btn = (Button) build.findViewById(R.id.wifi_login_dialog_cancel_1);
            Button ok_btn = (Button) build.findViewById(R.id.wifi_login_dialog_ok_1);
            ok_btn.setText(R.string.selnevik_ok);
            text.setText(wifiName);
            // True here means the first eye tap shows the password in clear text.
            isChecked = true;
            mWifiName = wifiName;
            text.setTextColor(Color.BLACK);
            cancel_btn.setOnClickListener(new OnClickListener() {
              @Override public void onClick(View v) {
                build.dismiss();
              }
            });
            ok_btn.setOnClickListener(new OnClickListener() {
              @Override public void onClick(View v) {
                // Submitting starts an attempt: the credentials go to the device with the
                // encryption type it reported, the list is disabled, TIMEOUT is due in 60 s, SSID
                // polling starts in 10 s and the 30 s countdown begins.
                Countdown = true;
                mWifiPassword = pass.getText().toString();
                if (mSocket == null) {
                  mSocket = new PT180Socket("192.168.5.1", mGid, getActivity());
                }
                GuidePage = 4;
                mSocket.sendLANMsg(sendSetWifi(mWifiName, mWifiPassword, encrypt));
                build.dismiss();
                pbar_rlt_page3.setVisibility(View.VISIBLE);
                mListView_page3.setEnabled(false);
                handler.sendEmptyMessageDelayed(TIMEOUT, 60 * 1000);
                handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 10 * 1000);
                if (mc != null) {
                  mc.start();//计时循环
                }
              }
            });
            eye.setOnClickListener(new OnClickListener() {
              @Override public void onClick(View v) {
                String password = pass.getText().toString();
                if (password == null || password.length() == 0) {
                  return;
                }
                // Empty input leaves the mode unchanged; otherwise the input type and icon flip
                // and the cursor is put back at the end of the text.
                if (isChecked) {
                  pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                  eye.setImageResource(R.drawable.h4plus_c_openeye);
                  pass.setSelection(pass.getText().toString().length());//将光标移至文字末尾
                } else {
                  pass.setInputType(
                      InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                  eye.setImageResource(R.drawable.h4plus_c_closeeye);
                  pass.setSelection(pass.getText().toString().length());//将光标移至文字末尾
                }
                isChecked = !isChecked;
              }
            });
            // Toggles the soft keyboard 300 ms after the dialog opens; the one-shot Timer cancels
            // itself after running.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
              public void run() {
                InputMethodManager inputManager = (InputMethodManager) pass.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
              }
            }, 300);
          }
        }
      }
    });
  }

  /**
   * Manual network entry: SSID, password and an encryption type picked from a drop-down, sent the
   * same way as a listed network.
   */
  private void showBuildOthers() {
    build = new Dialog(getActivity(), R.style.dialog);
    build.show();
    Window window = build.getWindow();
    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT);
    window.setContentView(R.layout.pt180_wifi_dialog_others);

    final EditText name = (EditText) build.findViewById(R.id.login_wifi_other_name);
    final EditText pass = (EditText) build.findViewById(R.id.login_wifi_other_pass);
    final TextView type_tv = (TextView) build.findViewById(R.id.type_tv);

    final RelativeLayout type_rlt = (RelativeLayout) build.findViewById(R.id.type_rlt);
    final ImageView bottomarrow = (ImageView) build.findViewById(R.id.bottomarrow);
    Button cancel_btn = (Button) build.findViewById(R.id.wifi_other_dialog_cancel_1);
    Button ok_btn = (Button) build.findViewById(R.id.wifi_other_dialog_ok_1);
    final View contxtView =
        LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_wifi_others_list, null);
    final ImageView eye = (ImageView) build.findViewById(R.id.btn_eye);
    eye.setColorFilter(getResources().getColor(R.color.color_333333));
    // Starts hidden, so the first eye tap reveals the password.
    isChecked = true;
    eye.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        String password = pass.getText().toString();
        if (password == null || password.length() == 0) {
          return;
        }
        if (isChecked) {
          pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
          eye.setImageResource(R.drawable.selnevik_eye_show);
          pass.setSelection(pass.getText().toString().length());//将光标移至文字末尾
        } else {
          pass.setInputType(
              InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
          eye.setImageResource(R.drawable.selnevik_eye_hide);
          pass.setSelection(pass.getText().toString().length());//将光标移至文字末尾
        }
        isChecked = !isChecked;
      }
    });

    // The drop-down is as wide as the type row and anchored under it; each option below closes it.
    type_rlt.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        bottomarrow.setImageDrawable(getResources().getDrawable(R.drawable.aw1c_bottomarrow2));
        popupWindow =
            new PopupWindow(contxtView, type_rlt.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(type_rlt, 0, 0);
      }
    });
    TextView opne_wifi_tv, wep_wifi_tv, wpa2_wifi_tv, wpa_wifi_tv;

    opne_wifi_tv = (TextView) contxtView.findViewById(R.id.opne_tv);
    wep_wifi_tv = (TextView) contxtView.findViewById(R.id.wep_tv);
    wpa2_wifi_tv = (TextView) contxtView.findViewById(R.id.wpa2_tv);
    wpa_wifi_tv = (TextView) contxtView.findViewById(R.id.wpa_tv);
    // Choosing OPEN hides the password field; the other three types show it again.
    opne_wifi_tv.setOnClickListener(new OnClickListener() {

      @Override public void onClick(View v) {
        index = "OPEN";
        type_tv.setText(getString(R.string.selnevik_nothing));
        pass.setVisibility(View.GONE);
        bottomarrow.setImageDrawable(getResources().getDrawable(R.drawable.aw1c_bottomarrow));
        popupWindow.dismiss();
      }
    });
    wep_wifi_tv.setOnClickListener(new OnClickListener() {

      @Override public void onClick(View v) {
        index = "WEP";
        type_tv.setText(getString(R.string.selnevik_wep));
        pass.setVisibility(View.VISIBLE);
        bottomarrow.setImageDrawable(getResources().getDrawable(R.drawable.aw1c_bottomarrow));
        popupWindow.dismiss();
      }
    });
    wpa_wifi_tv.setOnClickListener(new OnClickListener() {

      @Override public void onClick(View v) {
        index = "WPA";
        type_tv.setText(getString(R.string.selnevik_wpa));
        pass.setVisibility(View.VISIBLE);
        bottomarrow.setImageDrawable(getResources().getDrawable(R.drawable.aw1c_bottomarrow));
        popupWindow.dismiss();
      }
    });
    wpa2_wifi_tv.setOnClickListener(new OnClickListener() {

      @Override public void onClick(View v) {
        index = "WPA2";
        type_tv.setText(getString(R.string.selnevik_wpa2));
        pass.setVisibility(View.VISIBLE);
        bottomarrow.setImageDrawable(getResources().getDrawable(R.drawable.aw1c_bottomarrow));
        popupWindow.dismiss();
      }
    });

    cancel_btn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        build.dismiss();
      }
    });
    ok_btn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        mWifiName = name.getText().toString();
        mWifiPassword = pass.getText().toString();
        // An empty SSID is rejected, and an empty password is rejected unless the type is OPEN, so
        // an open network is sent with whatever the hidden field holds.
        if (mWifiName == null || mWifiName.length() == 0) {
          ToastUtil.showToast(getActivity(), R.string.h4_ap_ssid_tips1);
          return;
        }
        if (!index.equals("OPEN")) {
          if (mWifiPassword == null || mWifiPassword.length() == 0) {
            ToastUtil.showToast(getActivity(), R.string.h4_ap_ssid_tips2);
            return;
          }
        }
        // Same attempt start as the listed-network dialog, with the chosen index as the encryption
        // type.
        Countdown = true;
        GuidePage = 4;
        if (mSocket == null) {
          mSocket = new PT180Socket("192.168.5.1", mGid, getActivity());
        }
        mSocket.sendLANMsg(sendSetWifi(mWifiName, mWifiPassword, index));
        build.dismiss();
        pbar_rlt_page3.setVisibility(View.VISIBLE);
        mListView_page3.setEnabled(false);
        handler.sendEmptyMessageDelayed(TIMEOUT, 60 * 1000);
        handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 10 * 1000);
        if (mc != null) {
          mc.start();//计时循环
        }
      }
    });
    final Timer timer = new Timer();
    timer.schedule(new TimerTask() {
      public void run() {
        InputMethodManager inputManager = (InputMethodManager) pass.getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        timer.cancel();
      }
    }, 300);
  }

  /**
   * Handles the passwd_fetch reply: stores the device password for addDevice's auth string, then
   * restarts the LAN socket and sends the phone's time zone and current time.
   */
  private void updatePassWord(String jsonstr) {
    try {
      // The reply nests message, then response, then passwd; each level is read with getString and
      // parsed again, which works whether the field holds an object or a JSON string.
      JSONObject jobj = new JSONObject(jsonstr);
      String mseeage = jobj.getString("message");
      String response = new JSONObject(mseeage).getString("response");
      passwd_key = new JSONObject(response).getString("passwd");
      // Slashes become underscores, so a password a/b is stored as a_b.
      if (passwd_key != null && passwd_key.contains("/")) {
        passwd_key = passwd_key.replace("/", "_");
      }
      mSocket.socketStop();
      mSocket = null;
      String mTimezone = TimeZone.getDefault().getID();
      if (mSocket == null) {
        mSocket = new PT180Socket("192.168.5.1", mGid, getActivity());
      }
      // Unix time in whole seconds; integer division drops the milliseconds.
      String timestamp = System.currentTimeMillis() / 1000 + "";
      mSocket.sendLANMsg(sendSetTimezone(mTimezone, timestamp));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Handles the network-list reply: takes the device id from it, appends each network with a
   * non-empty SSID, adds the localized other entry last, then on the UI thread shows the list and
   * requests the device password over a fresh socket.
   */
  private void updateViewDevice(String jsonstr) {
    try {
      JSONObject jobj = new JSONObject(jsonstr);
      String mseeage = jobj.getString("message");
      String response = new JSONObject(mseeage).getString("response");
      // mGid is replaced here, so every later LAN message and addDevice use the id the device
      // reported.
      mGid = new JSONObject(response).getString("device_id");
      String aplist = new JSONObject(response).getString("aplist");
      JSONArray jsonarray = new JSONArray(aplist);
      int count = jsonarray.length();
      for (int i = 0; i < count; i++) {
        String mString = jsonarray.getString(i);
        JSONObject jsonObject = new JSONObject(mString);
        // Keys other than ssid, signal and encrypt_type are ignored; a missing key leaves the
        // bean's null or 0 default.
        Iterator iter = jsonObject.keys();
        wifiBean map = new wifiBean();
        while (iter.hasNext()) {
          String key = iter.next().toString();
          String value = jsonObject.getString(key);
          if (key.equals("ssid")) {
            if (value != null && value.length() != 0) {
              map.setWifiSsid(value);
            }
          } else if (key.equals("signal")) {
            if (value != null && value.length() != 0) {
              map.setWifiSingnal(Integer.valueOf(value));
            }
          } else if (key.equals("encrypt_type")) {
            if (value != null && value.length() != 0) {
              map.setWifitype(value);
            }
          }
        }
        //去除wifi名称为空的情况
        if (map.getWifiSsid() != null && map.getWifiSsid().length() != 0) {
          wifiBeanList.add(map);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Appended even after a JSONException, so the list still offers manual entry.
    if (wifiBeanList != null) {
      wifiBeanList.add(new wifiBean(getString(R.string.h4_other), -1, ""));
    }
    // Skips the UI update when the fragment is no longer attached to an activity.
    if (wifiBeanList != null && wifiBeanList.size() > 0 && getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          handler.removeMessages(GET_WIFI_LIST);
          mListView_page3.setVisibility(View.VISIBLE);
          mListView_page3.setAdapter(new mAdapter());
          mListView_page3.setVisibility(View.VISIBLE);
          mListView_page3.setEnabled(true);
          pbar_rlt_page3.setVisibility(View.GONE);
          //获取设备密码
          mSocket.socketStop();
          // The socket is rebuilt with the updated mGid before the password request goes out.
          mSocket = new PT180Socket("192.168.5.1", mGid, getActivity());
          mSocket.sendLANMsg(sendGePassword(H4sCtrl.getCache().getUsername()));
        }
      });
    }
  }

  /**
   * Rows come straight from wifiBeanList, and ViewHolder caches each row's views in its tag so
   * recycled rows skip findViewById.
   */
  class mAdapter extends BaseAdapter {

    @Override public int getCount() {
      return wifiBeanList.size();
    }

    @Override public Object getItem(int position) {
      return wifiBeanList.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      if (convertView == null) {
        convertView =
            (View) LayoutInflater.from(getActivity()).inflate(R.layout.h4_time_list_item, null);
        holder = new ViewHolder();
        holder.list_itme_rl = (LinearLayout) convertView.findViewById(R.id.list_itme_rl);
        holder.tv_nick = (TextView) convertView.findViewById(R.id.city_tv);
        holder.wifiIv = (ImageView) convertView.findViewById(R.id.wifi);
        holder.wifiLock = (ImageView) convertView.findViewById(R.id.wifi_lock);
        holder.others_rlt_top = (RelativeLayout) convertView.findViewById(R.id.others_rlt_1);
        holder.others_rlt_bottom = (RelativeLayout) convertView.findViewById(R.id.others_rlt_2);
        holder.item_dirved = (View) convertView.findViewById(R.id.view_1_1);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      wifiBean it = wifiBeanList.get(position);
      holder.wifiIv.setVisibility(View.VISIBLE);
      holder.tv_nick.setText(it.getWifiSsid());
      holder.tv_nick.setTextColor(getResources().getColor(R.color.color_565a66));
      // Only the type NONE hides the lock icon; a null type or any other value shows it.
      if (it.getWifitype() != null && it.getWifitype().equals("NONE")) {
        holder.wifiLock.setVisibility(View.GONE);
      } else {
        holder.wifiLock.setVisibility(View.VISIBLE);
      }

      // Signal maps to three icons: 0 to 20 gives wifi03, 21 to 70 gives wifi02 and above 70 gives
      // wifi01, so 45 shows wifi02. The other entry's -1 sets no icon, and that row hides the icon
      // anyway.
      int level = it.getWifiSingnal();
      if (level >= 0 && level <= 20) {
        holder.wifiIv.setImageResource(R.drawable.aw1c_wifi03);
      } else if (level > 20 && level <= 70) {
        holder.wifiIv.setImageResource(R.drawable.aw1c_wifi02);
      } else if (level > 70) {
        holder.wifiIv.setImageResource(R.drawable.aw1c_wifi01);
      }
      // Only the localized "other" entry gets the separator layout.
      if (it.getWifiSsid().equals(getString(R.string.h4_other))) {
        holder.wifiIv.setVisibility(View.GONE);
        holder.wifiLock.setVisibility(View.GONE);
        holder.others_rlt_top.setVisibility(View.VISIBLE);
        holder.others_rlt_bottom.setVisibility(View.VISIBLE);
        holder.item_dirved.setVisibility(View.GONE);
      } else {
        holder.others_rlt_top.setVisibility(View.GONE);
        holder.others_rlt_bottom.setVisibility(View.GONE);
        holder.item_dirved.setVisibility(View.VISIBLE);
      }
      return convertView;
    }

    class ViewHolder {
      LinearLayout list_itme_rl;
      TextView tv_nick;
      ImageView wifiIv, wifiLock;
      RelativeLayout others_rlt_top, others_rlt_bottom;
      View item_dirved;
    }
  }

  /**
   * Network-list request for the current mGid, built through BcpMessage with an empty sender.
   */
  public String GetWirelessList() {
    String gid = mGid;
    Bundle biz = new Bundle();
    biz.putString("action", "get_wireless_sitelist");
    String body = BcpMessage.buildActionMessage("", "android", gid, "settings", biz);
    return body;
  }

  /**
   * Built directly as {message:{subject:settings, request:{action:passwd_fetch, user_account,
   * utc_sec}}} with utc_sec in whole seconds. A JSONException only prints a trace and returns what
   * was built so far.
   */
  public String sendGePassword(String mUsername) {
    JSONObject jsonRoot = new JSONObject();
    JSONObject jsonRequest = new JSONObject();
    try {
      jsonRequest.put("action", "passwd_fetch");
      jsonRequest.put("user_account", mUsername);
      jsonRequest.put("utc_sec", System.currentTimeMillis() / 1000);
      JSONObject msg = new JSONObject();
      msg.put("subject", "settings");
      msg.put("request", jsonRequest);
      jsonRoot.put("message", msg);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonRoot.toString();
  }

  /**
   * Credentials request for the device. The encryption string passes through unchanged: the type
   * the device reported, or OPEN, WEP, WPA or WPA2 from manual entry.
   */
  public String sendSetWifi(String SSID, String pwd, String encrypt) {
    String gid = mGid;

    Bundle biz = new Bundle();
    biz.putString("action", "set_wireless_profile");
    biz.putString("SSID", SSID);
    biz.putString("Password", pwd);
    biz.putString("Encrypt", encrypt);
    biz.putString("UserAccount", H4sCtrl.getCache().getUsername());

    String body = BcpMessage.buildActionMessage("app", "android", gid, "settings", biz);

    return body;
  }

  /**
   * The sender is the user's nickname; when that is empty, the username up to the first @ sign is
   * used, or the whole username if it has none.
   */
  public String sendSetTimezone(String location, String timestamp) {
    String mFrom = H4sCtrl.getCache().getUserNickname();
    if (mFrom == null || mFrom.length() == 0) {
      String username = H4sCtrl.getCache().getUsername();
      int at = username.indexOf("@");
      mFrom = at >= 0 ? username.substring(0, at) : username;
    }

    String gid = mGid;
    Bundle biz = new Bundle();
    biz.putString("action", "set_timeinfo");
    biz.putString("location", location);
    biz.putString("timestamp", timestamp);
    String body = BcpMessage.buildActionMessage(mFrom, "android", gid, "settings", biz);
    return body;
  }

  /**
   * Asks the cloud to bind gid to this account. Skipped once isAdd is set and for ids that
   * CGI.isH4sDevice rejects.
   */
  private void addDevice(String gid) {
    if (isAdd) {
      return;
    }
    if (!CGI.isH4sDevice(gid)) {
      LOG.e("---Err-NoH4Plus--" + gid);
      return;
    }
    // Slashes in the zone id become hyphens, so Europe/Paris is sent as Europe-Paris.
    String timezone = TimeZone.getDefault().getID();
    timezone = timezone.replace("/", "-");
    String auth = CGI.AM_AUTH_ADMIN;
    // With a device password the auth is AM_AUTH_ADMIN, a colon and the password; without one it
    // is AM_AUTH_ADMIN alone.
    if (passwd_key != null && !passwd_key.isEmpty()) {
      auth = auth + ":" + passwd_key;
    }
    LOG.d("addDeviceauth  " + auth);
    NativeAgent.getInstance().destroyMqtt(gid);
    AMpubReq.INSTANCE.addDevice(CGI.getUacIp(), CGI.getUacToken(), email,gid, timezone, auth, "", "", "", "");
  }

  /**
   * Undoes onResume: observers are removed, every pending handler step is dropped, any open dialog
   * is dismissed, the attempt ends and the LAN socket closes. Because onResume re-registers and
   * restarts steps from GuidePage, the guide picks up again after a trip to Settings.
   */
  @Override public void onStop() {

    onLiveDataEventRemove();
    handler.removeCallbacksAndMessages(null);
    if (build != null) {
      build.dismiss();
      build = null;
    }
    handler.removeMessages(DEVICE_ONLINE);
    handler.removeMessages(WIFI_SUCCESS);
    handler.removeCallbacksAndMessages(null);
    Countdown = false;
    if (mSocket != null) {
      mSocket.socketStop();
      mSocket = null;
    }
    super.onStop();
  }

  /**
   * One row of the network list: SSID, signal strength and encryption type as reported by the
   * device.
   */
  public class wifiBean {
    private String wifiSsid;
    private int wifiSingnal;
    private String wifitype;

    public wifiBean() {
    }

    public wifiBean(String wifiSsid, int wifiSingnal, String wifitype) {
      this.wifiSsid = wifiSsid;
      this.wifiSingnal = wifiSingnal;
      this.wifitype = wifitype;
    }

    public String getWifiSsid() {
      return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
      this.wifiSsid = wifiSsid;
    }

    public int getWifiSingnal() {
      return wifiSingnal;
    }

    public void setWifiSingnal(int wifiSingnal) {
      this.wifiSingnal = wifiSingnal;
    }

    public String getWifitype() {
      return wifitype;
    }

    public void setWifitype(String wifitype) {
      this.wifitype = wifitype;
    }

    /**
     * The encryption type is not included in this text.
     */
    @Override public String toString() {
      return "wifiBean [wifiSsid=" + wifiSsid + ", wifiSingnal=" + wifiSingnal + "]";
    }
  }

  /**
   * 页面销毁，停止倒计时
   */
  @Override public void onDestroy() {
    super.onDestroy();
    if (mc != null) {
      mc.cancel();
    }
  }

  /**
   * Runs onFinish 30 s after start unless add-status or device-online arrived first. It stops the timeout and
   * polling, then asks the user to check the phone's network.
   */
  class MyCountDownTimer extends CountDownTimer {

    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override public void onTick(long millisUntilFinished) {

    }

    @Override public void onFinish() {
      if (isAdd) {
        return;
      }
      // Removing TIMEOUT means no problem screen is pending while the dialog is open; WIFI_SUCCESS
      // retries are not removed here.
      handler.removeMessages(TIMEOUT);
      handler.removeMessages(TIMEOUT_CHECK);
      showCheckNetworkBroadcasetBuild();
    }
  }
}
