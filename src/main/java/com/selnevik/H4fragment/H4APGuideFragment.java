/*
 * Walks the user through putting a device onto a home Wi-Fi network from the device's own access
 * point, using three pages inside one fragment: instructions, a step that sends the user to system
 * settings to join the device's network, and a list of networks the device reports. A single
 * Handler drives the flow with delayed messages. It checks whether the phone's Wi-Fi name starts
 * with the device prefix and asks the device over a PT180Socket for its network list. After
 * credentials are sent, it polls for the phone leaving that network, registers the device through
 * an HTTP request, and waits for the device to show as online. Replies arrive as bus events: an
 * aplist reply fills the list and triggers a password fetch, whose reply triggers a timezone
 * message and supplies the key used when adding the device. Countdown and isAdd are the shared
 * flags that gate these steps, and onStop clears every pending message and closes the socket.
 */
package com.selnevik.H4fragment;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.BcpMessage;
import com.selnevik.H4.Util.H4Utility;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.NetworkChangeEvent;
import com.selnevik.event.OnLANMsg;
import com.selnevik.event.ViewUpdatePageEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.PT180Socket;
import com.selnevik.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4APGuideFragment extends Fragment {
    private static final Log LOG = Log
            .getLog();

    private MainApplication mApp;
    private View view;
    private RelativeLayout ap_guide_page1;
    private RelativeLayout ap_guide_page2;
    private TextView ap_gsm_tv;
    private ProgressBar ap_pbar_page2;
    private LinearLayout ap_layout_page2;
    private View ap_guide_page3;
    private FragmentTransaction ft;
    private FragmentManager ftm;
    private Dialog build;
    private ListView mListView_page3;
    private RelativeLayout pbar_rlt_page3;

    /**
     * Backs mAdapter and the item click handler by position. updateViewDevice appends the parsed
     * networks and then a final "others" entry whose SSID is the db20_set_others string; the click
     * handler and getView both match on that string to treat the entry specially.
     */
    private List<wifiBean> wifiBeanList = new ArrayList<H4APGuideFragment.wifiBean>();
    /**
     * Encryption chosen in the manual-entry dialog. It is a field and is not reset per dialog, so
     * a second manual dialog starts with the previous choice.
     */
    private String encryptType = "WEP";
    private String mWifiName;
    private String mWifiPassword;

    private PopupWindow popupWindow;
    /**
     * True while the device is expected to join the home network after credentials were sent.
     * TIMEOUT only acts while it is set, WIFI_SUCCESS only re-posts itself while it is set, and
     * the online and network events only react while it is set. onStop and DEVICE_ONLINE clear it.
     */
    private boolean Countdown = false;
    private String email;
    /**
     * Key taken from the device's passwd_fetch reply, with "/" replaced. addDevice appends it to
     * the auth value when it is non-empty.
     */
    private String passwd_key;
    /**
     * Set while an addDevice HTTP request is in flight, so the repeating WIFI_SUCCESS message does
     * not start a second one. Both HTTP callbacks reset it.
     */
    private boolean isAdd = false;
    /**
     * Eye-button state shared by both credential dialogs. Each dialog sets it to true, so the
     * first tap shows the password and each later tap flips it.
     */
    private boolean isChecked = false;
    /**
     * Starts as the literal "device" and is replaced by the device_id from an aplist reply. Every
     * outgoing LAN message and addDevice use the current value, and the event handlers ignore
     * events while it is null or empty.
     */
    private String mGid = "device";
    /**
     * Created lazily for the fixed device LAN address wherever it is null, and stopped and rebuilt
     * between the list, password and timezone exchanges. onStop and a "468" failure status set it
     * to null.
     */
    private PT180Socket mSocket;

    /**
     * Message codes for handler. None of them carries data, so copies of the same code differ only
     * in timing, and removeMessages cancels every queued copy of a code.
     */
    private static final int CONAPTIMEOUT = 1;
    private static final int DEVICE_ONLINE = 2;
    private static final int GET_WIFI_LIST = 3;
    private static final int WIFI_SUCCESS = 4;
    private static final int TIMEOUT = 5;
    private static final int TIMEOUT_CHECK = 11;

    /**
     * Page currently shown (1 to 3). onResume restores pages 1 and 2 from it but has no branch for
     * 3, so returning to the list page restarts no timers.
     */
    private int GuidePage = 1;
    /**
     * Becomes 1 once the user has been sent to system settings. On return, onResume uses it to
     * decide whether page 2 shows the spinner and starts the access-point checks.
     */
    private int isAP = 0;
    /**
     * Counts CONAPTIMEOUT checks; both buttons that open settings reset it to 0.
     */
    private int count = 0;

    /**
     * Runs every step of the flow on the main thread. After the user returns from settings,
     * CONAPTIMEOUT confirms the access point and queues GET_WIFI_LIST. After credentials are sent,
     * TIMEOUT_CHECK waits for the phone to leave the access point, WIFI_SUCCESS repeatedly tries
     * addDevice, DEVICE_ONLINE shows H4APSuccFragment, and TIMEOUT gives up after 60 s.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_WIFI_LIST:
                    // The list request needs a socket, which may have been stopped and nulled by
                    // onStop or by another exchange.
                    if (mSocket == null) {
                        mSocket = new PT180Socket("192.168.5.1", mGid, mApp);
                    }
                    // Sent once; nothing here re-queues GET_WIFI_LIST if no aplist reply comes
                    // back.
                    mSocket.sendLANMsg(GetWirelessList());
                    break;
                case TIMEOUT_CHECK:
                    // Being on the device's own network is recognised only by the current Wi-Fi
                    // name starting with this prefix.
                    boolean isConnect = H4Utility.GetCurrentWifi().startsWith("Home Cloud System");

                    // Once the phone is no longer on the device's network, Countdown is set and
                    // WIFI_SUCCESS starts one second later. While the phone is still on it, the
                    // check repeats every 5 s. For example, credentials sent at t=0 give checks at
                    // 30 s, 35 s, 40 s and so on, until the 60 s TIMEOUT.
                    if (!isConnect) {
                        Countdown = true;
                        handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 1000);
                    } else {
                        handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 5 * 1000);
                    }
                    break;
                case DEVICE_ONLINE:
                    // Removing the 60 s TIMEOUT keeps H4APProblem from replacing the success
                    // fragment afterwards.
                    Countdown = false;
                    handler.removeMessages(TIMEOUT);
                    H4APSuccFragment succ = new H4APSuccFragment();
                    ft = ftm.beginTransaction();
                    ft.replace(R.id.frame_root_net_config, succ);
                    ft.addToBackStack(null);
                    ft.commit();
                    pbar_rlt_page3.setVisibility(View.GONE);
                    break;

                case WIFI_SUCCESS:
                    // Queued copies are cleared first, so each pass leaves at most one
                    // WIFI_SUCCESS pending. It re-posts itself every 1.5 s while Countdown holds,
                    // and addDevice ignores passes while a request is in flight. addDevice's
                    // onSuccess removes the pending copy, which ends the loop.
                    handler.removeMessages(TIMEOUT_CHECK);
                    handler.removeMessages(WIFI_SUCCESS);
                    if (Countdown) {
                        handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 1500);
                    }
                    addDevice(mGid);
                    break;

                case CONAPTIMEOUT:
                    // Runs 3 s after the user returns from settings with isAP set (see onResume).
                    boolean isConnected = H4Utility.GetCurrentWifi().startsWith("Home Cloud System");

                    if (isConnected) {
                        // Drops everything queued, including the TIMEOUT_CHECK from onResume. For
                        // example, a return at t=0 queues TIMEOUT_CHECK at 2 s and this check at 3
                        // s. A TIMEOUT_CHECK that saw the access point at 2 s re-queued itself for
                        // 7 s, and that copy is removed here.
                        handler.removeCallbacksAndMessages(null);
                        ap_guide_page3.setVisibility(View.VISIBLE);
                        ap_guide_page1.setVisibility(View.GONE);
                        ap_guide_page2.setVisibility(View.GONE);
                        GuidePage = 3;
                        if (mSocket == null) {
                            mSocket = new PT180Socket("192.168.5.1", mGid, mApp);
                        }
                        // The network-list request goes out 1.5 s after page 3 is shown.
                        handler.sendEmptyMessageDelayed(GET_WIFI_LIST, 1500);
                        isAdd = false;
                    } else {
                        // count starts at 0 and is only incremented, so this branch runs on every
                        // failed check. It cancels all pending messages and shows the failure
                        // dialog, whose OK button sends the user back to settings.
                        if (count >= 0) {
                            handler.removeCallbacksAndMessages(null);
                            showBuild();
                            count = 0;
                        }
                    }
                    // Runs on both branches, so after a successful check count is 1 until a
                    // settings button resets it.
                    count += 1;
                    break;
                case TIMEOUT:
                    // Acts only if the device never came online. DEVICE_ONLINE clears Countdown
                    // and removes TIMEOUT, and onStop clears Countdown.
                    if (Countdown) {
                        mListView_page3.setEnabled(true);
                        pbar_rlt_page3.setVisibility(View.GONE);
                        handler.removeMessages(TIMEOUT);
                        handler.removeMessages(TIMEOUT_CHECK);
                        // Resets to the page 1 state and clears isAdd so a later attempt starts
                        // fresh, then swaps in H4APProblem with a back-stack entry.
                        GuidePage = 1;
                        Countdown = false;
                        isAdd = false;
                        H4APProblem problem = new H4APProblem();
                        ft = ftm.beginTransaction();
                        ft.replace(R.id.frame_root_net_config, problem);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be matched by the unregister in onDestroy; the onEventMainThread methods receive
        // events only while the fragment is registered.
        EventBusFactory.getInstance().register(this);
        if (mApp == null) {
            mApp = (MainApplication) getActivity().getApplication();
        }
        // The activity's fragment manager, so each replace call swaps this whole fragment inside
        // frame_root_net_config.
        ftm = getActivity().getSupportFragmentManager();
        ft = ftm.beginTransaction();
        // Every creation starts the flow on page 1 with no key, no pending add and an empty
        // network list.
        GuidePage = 1;
        Countdown = false;
        passwd_key = null;
        isAdd = false;
        wifiBeanList.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.aw1_frag_ap_guide, null);
        // These title-bar views belong to the hosting activity, not to this fragment's layout, and
        // are made visible here.
        ImageView finishImage = (ImageView) getActivity().findViewById(
                R.id.image_aw1_delete_close);
        TextView netconf_title = (TextView) getActivity().findViewById(
                R.id.text_aw1_netconf_title);
        RelativeLayout rl_title = (RelativeLayout) getActivity().findViewById(
                R.id.rl_title);
        rl_title.setVisibility(View.VISIBLE);
        finishImage.setVisibility(View.VISIBLE);
        netconf_title.setVisibility(View.VISIBLE);
        ap_guide_page1 = (RelativeLayout) view.findViewById(R.id.ap_guide_1);
        ap_guide_page2 = (RelativeLayout) view.findViewById(R.id.ap_guide_2);
        ap_guide_page3 = (RelativeLayout) view
                .findViewById(R.id.ap_guide_list_3);
        Button nextBtn_page1 = (Button) view
                .findViewById(R.id.btn_aw1_bg_next);
        finishImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only TIMEOUT is cancelled before finishing; the other messages are cleared by
                // onStop as the activity goes away.
                handler.removeMessages(TIMEOUT);
                getActivity().finish();
            }
        });
        nextBtn_page1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // GuidePage is kept in step with the page visibility so onResume can restore the
                // right page.
                GuidePage = 2;
                ap_guide_page1.setVisibility(View.GONE);
                ap_guide_page2.setVisibility(View.VISIBLE);
                ap_guide_page3.setVisibility(View.GONE);
            }
        });
        ap_pbar_page2 = (ProgressBar) view.findViewById(R.id.pb_loading);
        ap_layout_page2 = (LinearLayout) view.findViewById(R.id.aw1_ap_layout);

        Button ap_next_btn_page2 = (Button) view.findViewById(R.id.aw1_ap_next_btn);
        Button ap_prev_btn_page2 = (Button) view.findViewById(R.id.aw1_ap_prev_btn);
        ap_prev_btn_page2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GuidePage = 1;
                ap_guide_page1.setVisibility(View.VISIBLE);
                ap_guide_page3.setVisibility(View.GONE);
                ap_guide_page2.setVisibility(View.GONE);
            }
        });
        ap_next_btn_page2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system settings screen so the user can join the device's network by
                // hand. This fragment is stopped meanwhile and onStop clears the handler; isAP = 1
                // makes onResume start the access-point checks when the user comes back.
                count = 0;
                isAP = 1;
                startActivity(new Intent("android.settings.SETTINGS"));
            }
        });
        // Account email used by addDevice and passed on to GetDeviceList.
        email = mApp.getCache().getUsername();
        initView();
// 底部跳转
        ap_gsm_tv = (TextView) view.findViewById(R.id.gsm_ap_tv);
        ap_gsm_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                H4APGSMFragment gsmFragment = new H4APGSMFragment();
                ft = ftm.beginTransaction();
                ft.replace(R.id.frame_root_net_config, gsmFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page 1 clears the in-flight flags. Page 2 shows its instructions if the user has not yet
        // been sent to settings. Otherwise it shows a spinner and queues two checks: TIMEOUT_CHECK
        // at 2 s and CONAPTIMEOUT at 3 s.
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
                ap_pbar_page2.setVisibility(View.VISIBLE);
                ap_layout_page2.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(CONAPTIMEOUT, 3000);
                handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 2000);
            }
        }
    }

    /**
     * Full-screen failure dialog shown when the phone is found off the device's network. Its OK
     * button resets count, keeps isAP at 1 and reopens system settings for another try.
     */
    public void showBuild() {
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        build.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
        TextView reminderText = (TextView) build.findViewById(R.id.pushmsg_name);
        TextView nameText = (TextView) build.findViewById(R.id.pushmsg_time);
        TextView timeText = (TextView) build.findViewById(R.id.user_login_name);
        timeText.setVisibility(View.VISIBLE);
        reminderText.setText(getString(R.string.selnevik_reminder));
        nameText.setText(getString(R.string.h4_ap_conn_wifi_fail));
        timeText.setVisibility(View.GONE);
        Button buildButton = (Button) build
                .findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setText(R.string.selnevik_ok);
        buildButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                count = 0;
                isAP = 1;
                startActivity(new Intent("android.settings.SETTINGS"));
                build.dismiss();
            }
        });
    }

    /**
     * Binds the list page; the progress overlay stays visible until updateViewDevice fills the
     * list. A tap on a scanned network opens a password dialog, and a tap on the "others" entry
     * opens showBuildOthers for a hand-entered SSID.
     */
    private void initView() {
        mListView_page3 = (ListView) view.findViewById(R.id.h4_ap_list);
        pbar_rlt_page3 = (RelativeLayout) view
                .findViewById(R.id.h4_ap_three_rlt);
        pbar_rlt_page3.setVisibility(View.VISIBLE);
        mListView_page3
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {
                        // position indexes wifiBeanList directly, which matches the rows because
                        // mAdapter reads the same list.
                        final wifiBean wBean = wifiBeanList.get(position);
                        final String name = wBean.getWifiSsid();
                        final String encrypt = wBean.getWifitype();
                        if (name != null) {
                            // Any dialog still held in build is dismissed so only one is open at a
                            // time.
                            if (build != null) {
                                build.dismiss();
                                build = null;
                            }
                            if (name != null
                                    && !name.equals(getString(R.string.db20_set_others))) {
                                build = new Dialog(getActivity(), R.style.dialog);
                                build.show();
                                Window window = build.getWindow();
                                window.setLayout(LayoutParams.FILL_PARENT,
                                        LayoutParams.FILL_PARENT);
                                window.setContentView(R.layout.pt180_wifi_dialog_login);
                                final ImageView eyeBtn = (ImageView) build
                                        .findViewById(R.id.btn_eye);
                                final TextView mWifiNameText = (TextView) build
                                        .findViewById(R.id.login_wifi_name);
                                final EditText mWifiPwd = (EditText) build
                                        .findViewById(R.id.login_wifi_pass);
                                final Button cancelButton = (Button) build
                                        .findViewById(R.id.wifi_login_dialog_cancel_1);
                                final Button connectButton = (Button) build
                                        .findViewById(R.id.wifi_login_dialog_ok_1);
                                connectButton.setText(R.string.selnevik_ok);
                                mWifiNameText.setText(name);
                                // The eye state starts at hidden for each new dialog, so the first
                                // tap reveals the password.
                                isChecked = true;
                                mWifiName = name;
                                mWifiNameText.setTextColor(Color.BLACK);
                                cancelButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        build.dismiss();
                                    }
                                });
                                connectButton.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // For a scanned network, the encryption value sent is the
                                        // device's own encrypt_type string for that entry, and the
                                        // password is sent even when empty.
                                        Countdown = true;
                                        mWifiPassword = mWifiPwd.getText().toString();
                                        if (mSocket == null) {
                                            mSocket = new PT180Socket("192.168.5.1", mGid, mApp);
                                        }
                                        mSocket.sendLANMsg(sendSetWifi(mWifiName, mWifiPassword, encrypt));
                                        build.dismiss();
                                        pbar_rlt_page3.setVisibility(View.VISIBLE);
                                        mListView_page3.setEnabled(false);
                                        // Each attempt sets two timers: TIMEOUT at 60 s gives up,
                                        // and TIMEOUT_CHECK at 30 s begins checking whether the
                                        // phone has left the device's network. The list stays
                                        // disabled until TIMEOUT re-enables it.
                                        handler.sendEmptyMessageDelayed(TIMEOUT, 60 * 1000);
                                        handler.sendEmptyMessageDelayed(TIMEOUT_CHECK, 30 * 1000);
                                    }
                                });
                                eyeBtn.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String pass = mWifiPwd.getText().toString();
                                        // With an empty field the toggle does nothing, and
                                        // isChecked keeps its value.
                                        if (pass == null || pass.length() == 0) {
                                            return;
                                        }
                                        if (isChecked) {
                                            //如果选中,显示密码
                                            mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                            eyeBtn.setImageResource(R.drawable.h4plus_c_openeye);
                                            // Puts the cursor back at the end of the text after
                                            // the input type change.
                                            mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                                        } else {
                                            //否则隐藏密码
                                            mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                            eyeBtn.setImageResource(R.drawable.h4plus_c_closeeye);
                                            mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                                        }
                                        isChecked = !isChecked;
                                    }
                                });
                                // After 300 ms this toggles the soft keyboard for the password
                                // field, then cancels the Timer so its thread ends.
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                                   @Override
                                                   public void run() {
                                                       InputMethodManager inputManager = (InputMethodManager) mWifiPwd.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                                                       inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                                       timer.cancel();
                                                   }
                                               },
                                        300);
                            } else {
                                showBuildOthers();
                            }
                        }
                    }
                });
    }

    /**
     * 其他页面
     */
    private void showBuildOthers() {
        // Manual-entry dialog for a network that is not in the scanned list. encryptType is picked
        // from "OPEN", "WEP", "WPA" and "WPA2" through a drop-down PopupWindow. Choosing "OPEN"
        // hides the password field and drops the password requirement in validation.
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        window.setContentView(R.layout.pt180_wifi_dialog_others);
        final EditText mWifiNameedt = (EditText) build.findViewById(R.id.login_wifi_other_name);
        final EditText mWifiPwd = (EditText) build.findViewById(R.id.login_wifi_other_pass);
        final TextView type_tv = (TextView) build.findViewById(R.id.type_tv);
        final RelativeLayout type_rlt = (RelativeLayout) build.findViewById(R.id.type_rlt);
        final Button cancelButton = (Button) build.findViewById(R.id.wifi_other_dialog_cancel_1);
        final Button connectButton = (Button) build.findViewById(R.id.wifi_other_dialog_ok_1);
        // The drop-down content view is inflated once per dialog and reused by each PopupWindow
        // built on tap.
        final View contxtView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_wifi_others_list, null);
        final ImageView eyeBtn = (ImageView) build.findViewById(R.id.btn_eye);
        eyeBtn.setColorFilter(getResources().getColor(R.color.K1_wifiselection_eye));
        isChecked = true;
        eyeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = mWifiPwd.getText().toString();
                if (pass == null || pass.length() == 0) {
                    return;
                }
                if (isChecked) {
                    //如果选中,显示密码
                    mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
                    mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                } else {
                    //否则隐藏密码
                    mWifiPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
                    mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                }
                isChecked = !isChecked;
            }
        });
        type_rlt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new focusable popup as wide as the type row is created on each tap; the option
                // handlers dismiss whichever popupWindow was created last.
                popupWindow = new PopupWindow(contxtView, type_rlt.getWidth(), LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                popupWindow.showAsDropDown(type_rlt, 0, 0);
            }
        });
        TextView open_tv = (TextView) contxtView.findViewById(R.id.opne_tv);
        TextView wep_tv = (TextView) contxtView.findViewById(R.id.wep_tv);
        TextView wpa2_tv = (TextView) contxtView.findViewById(R.id.wpa2_tv);
        TextView wpa_tv = (TextView) contxtView.findViewById(R.id.wpa_tv);
        open_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                encryptType = "OPEN";
                type_tv.setText(getString(R.string.selnevik_nothing));
                mWifiPwd.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
        });
        wep_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                encryptType = "WEP";
                type_tv.setText(getString(R.string.selnevik_wep));
                mWifiPwd.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
        wpa_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                encryptType = "WPA";
                type_tv.setText(getString(R.string.selnevik_wpa));
                mWifiPwd.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
        wpa2_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                encryptType = "WPA2";
                type_tv.setText(getString(R.string.selnevik_wpa2));
                mWifiPwd.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        connectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mWifiName = mWifiNameedt.getText().toString();
                mWifiPassword = mWifiPwd.getText().toString();
                // Validation checks for an empty SSID first, then for an empty password unless
                // encryptType is "OPEN". Either failure shows a toast and sends nothing.
                if (mWifiName == null || mWifiName.length() == 0) {
                    ToastUtil.showToast(R.string.h4_ap_ssid_tips1);
                    return;
                }
                if (!encryptType.equals("OPEN") && (mWifiPassword == null || mWifiPassword.length() == 0)) {
                    ToastUtil.showToast(R.string.h4_ap_ssid_tips2);
                    return;
                }
                Countdown = true;
                if (mSocket == null) {
                    mSocket = new PT180Socket("192.168.5.1", mGid, mApp);
                }
                // Starts the same timers as a scanned-network connect: TIMEOUT at 60 s and
                // TIMEOUT_CHECK at 30 s.
                mSocket.sendLANMsg(sendSetWifi(mWifiName, mWifiPassword, encryptType));
                Countdown = true;
                build.dismiss();
                pbar_rlt_page3.setVisibility(View.VISIBLE);
                mListView_page3.setEnabled(false);
                handler.sendEmptyMessageDelayed(TIMEOUT,
                        60 * 1000);
                handler.sendEmptyMessageDelayed(
                        TIMEOUT_CHECK, 30 * 1000);
            }
        });
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               InputMethodManager inputManager = (InputMethodManager) mWifiPwd.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                               inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                               timer.cancel();
                           }
                       },
                300);
    }

    /**
     * Reacts to page-update events only while waiting after credentials were sent. If the account
     * for mGid exists with online 1 and auth 0, DEVICE_ONLINE is queued 500 ms later.
     */
    public void onEventMainThread(ViewUpdatePageEvent event) {
        if (Countdown) {
            if (mGid == null || mGid.length() == 0) {
                return;
            }
            MainApplication.getInstance();
            Account ac = MainApplication.AccountManager.getAccount(mGid);
            if (ac != null) {
                int auth = ac.getAuth();
                int acOnline = ac.getOnline();
                if (acOnline == 1 && auth == 0) {
                    handler.sendEmptyMessageDelayed(DEVICE_ONLINE, 500);
                }
            }
        }

    }

    /**
     * A network-connected event while Countdown is set queues WIFI_SUCCESS 500 ms later, so
     * registration can start before the 30 s TIMEOUT_CHECK fires.
     */
    public void onEventMainThread(NetworkChangeEvent msg) {
        boolean isConnect = msg.isConnected;
        if (Countdown) {
            if (isConnect) {
                handler.sendEmptyMessageDelayed(WIFI_SUCCESS, 500);
            }
        }
    }

    /**
     * Builds the get_wireless_sitelist request through BcpMessage with client "android", device
     * mGid, subject "settings" and an empty first argument. The OnLANMsg handler recognises the
     * reply by its containing "aplist".
     */
    public String GetWirelessList() {
        String deviceId = mGid;
        String clientId = "android";
        Bundle b = new Bundle();
        b.putString("action", "get_wireless_sitelist");
        return BcpMessage.buildActionMessage("", clientId, deviceId,
                "settings", b);
    }

    /**
     * Builds the passwd_fetch request by hand as
     * {"message":{"subject":"settings","request":{...}}}, with the user account and the current
     * time in whole seconds (12345678 ms becomes 12345). If a put throws, the exception is printed
     * and the partly built outer object is returned.
     */
    public String sendGePassword(String user) {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonVolue = new JSONObject();
        try {
            jsonObject.put("action", "passwd_fetch");
            jsonObject.put("user_account", user);
            jsonObject.put("utc_sec", System.currentTimeMillis() / 1000);

            JSONObject jObject = new JSONObject();
            jObject.put("subject", "settings");
            jObject.put("request", jsonObject);

            jsonVolue.put("message", jObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonVolue.toString();
    }

    /**
     * Assembles set_wireless_profile with the SSID, password and encryption string as given, plus
     * the cached username. Unlike the other LAN messages, the first BcpMessage argument is "app".
     */
    public String sendSetWifi(String ssid, String password, String mode) {
        String deviceId = mGid;
        String clientId = "android";
        Bundle b = new Bundle();
        b.putString("action", "set_wireless_profile");
        b.putString("SSID", ssid);
        b.putString("Password", password);
        b.putString("Encrypt", mode);
        b.putString("UserAccount", mApp.getCache().getUsername());
        return BcpMessage.buildActionMessage("app", clientId, deviceId,
                "settings", b);
    }

    /**
     * The sender name is the nickname, or the part of the username before the first "@" when the
     * nickname is empty ("user@host" becomes "user"; a username without "@" is used whole). The
     * location keeps the timezone ID's "/", unlike the value built in addDevice.
     */
    public String sendSetTimezone(String timezone, String timestamp) {
        String name = mApp.getCache().getUserNickname();
        if (name == null || name.length() == 0) {
            name = mApp.getCache().getUsername().split("@")[0];
        }
        String deviceId = mGid;
        String clientId = "android";
        Bundle b = new Bundle();
        b.putString("action", "set_timeinfo");
        b.putString("location", timezone);
        b.putString("timestamp", timestamp);
        return BcpMessage.buildActionMessage(name, clientId, deviceId,
                "settings", b);
    }

    /**
     * Dispatches LAN replies by substring, testing "aplist" before "passwd_resp", so a reply
     * containing both is handled only as a network list.
     */
    public void onEventMainThread(OnLANMsg e) {
        if (mGid == null || mGid.length() == 0) {
            return;
        }
        String responseMsg = e.getMsg();
        if (responseMsg != null && responseMsg.contains("aplist")) {
            updateViewDevice(responseMsg);
        } else if (responseMsg != null && responseMsg.contains("passwd_resp")) {
            updatePassWord(responseMsg);
        }
    }

    /**
     * Applies the same online check as the ViewUpdatePageEvent handler. addDevice's onSuccess
     * posts GetDeviceList, and the resulting device list events are checked here for
     * DEVICE_ONLINE.
     */
    public void onEventMainThread(DeviceListEvent e) {
        if (Countdown) {
            if (mGid == null || mGid.length() == 0) {
                return;
            }
            Account ac = MainApplication.AccountManager.getAccount(mGid);
            if (ac != null) {
                int auth = ac.getAuth();
                int acOnline = ac.getOnline();
                if (acOnline == 1 && auth == 0) {
                    handler.sendEmptyMessageDelayed(DEVICE_ONLINE, 500);
                }
            }
        }
    }

    /**
     * The reply is nested as JSON strings: message, then response, then passwd. A missing key
     * throws JSONException, which is printed, leaving passwd_key unchanged and sending no timezone
     * message.
     */
    private void updatePassWord(String request) {
        try {
            JSONObject jsonObject = new JSONObject(request);
            String message = jsonObject.getString("message");
            JSONObject jsonObjectmMessage = new JSONObject(message);
            String jsString = jsonObjectmMessage.getString("response");

            JSONObject jsStringResponse = new JSONObject(jsString);
            passwd_key = jsStringResponse.getString("passwd");
            // Each "/" becomes "_", e.g. "ab/cd" becomes "ab_cd".
            if (passwd_key != null && passwd_key.contains("/")) {
                passwd_key = passwd_key.replace("/", "_");
            }
            // The socket is closed and nulled before the timezone message, so the null check that
            // follows always builds a fresh one.
            mSocket.socketStop();
            mSocket = null;
            TimeZone tz = TimeZone.getDefault();
            String timeZoneID = tz.getID();
            if (mSocket == null) {
                mSocket = new PT180Socket("192.168.5.1", mGid, mApp);
            }
            mSocket.sendLANMsg(sendSetTimezone(timeZoneID, System
                    .currentTimeMillis() / 1000 + ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the aplist reply (message, then response with device_id and aplist, each level a JSON
     * string). It adds one wifiBean per entry with a non-empty ssid, then appends the "others"
     * entry and shows the list. The list is not cleared here, so each aplist reply adds to what is
     * already there.
     */
    private void updateViewDevice(String request) {
        try {
            JSONObject jsonObjectMsg = new JSONObject(request);
            String message = jsonObjectMsg.getString("message");
            JSONObject jsonObjectmMessage = new JSONObject(message);
            String jsString = jsonObjectmMessage.getString("response");
            JSONObject jsStringResponse = new JSONObject(jsString);
            // From here on mGid is the device's id, so the password, timezone and add requests
            // address this device.
            mGid = jsStringResponse.getString("device_id");
            String respons = jsStringResponse.getString("aplist");
            JSONArray jsonArrayResult = new JSONArray(respons);
            int alarmCount = jsonArrayResult.length();
            for (int i = 0; i < alarmCount; i++) {
                // Each aplist element is parsed as its own JSON object. Keys other than ssid,
                // signal and encrypt_type are ignored, and an empty value leaves that field at its
                // default: null, or 0 for signal.
                String alarmMsg = jsonArrayResult.getString(i);
                JSONObject jsonAlarm = new JSONObject(alarmMsg);
                Iterator<?> it1 = jsonAlarm.keys();
                wifiBean wBean = new wifiBean();
                while (it1.hasNext()) {
                    String resultKey = it1.next().toString();
                    String resultValue = jsonAlarm.getString(resultKey);
                    if (resultKey.equals("ssid")) {
                        if (resultValue != null && resultValue.length() != 0) {
                            wBean.setWifiSsid(resultValue);
                        }
                    } else if (resultKey.equals("signal")) {
                        if (resultValue != null && resultValue.length() != 0) {
                            wBean.setWifiSingnal(Integer.valueOf(resultValue));
                        }
                    } else if (resultKey.equals("encrypt_type")) {
                        if (resultValue != null && resultValue.length() != 0) {
                            wBean.setWifitype(resultValue);
                        }
                    }
                }
                if (wBean.getWifiSsid() != null && wBean.wifiSsid.length() != 0) {
                    wifiBeanList.add(wBean);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // wifiBeanList is set by its field initialiser and never assigned null, so the "others"
        // entry is always appended, even after a parse failure. Its signal of -1 makes getView set
        // no strength icon.
        if (wifiBeanList != null) {
            wifiBeanList.add(new wifiBean(getString(R.string.db20_set_others), -1, ""));
        }
        if (wifiBeanList != null && wifiBeanList.size() > 0) {
            if (getActivity() == null) {
                return;
            }
            // The rest runs on the UI thread. It drops any queued GET_WIFI_LIST, installs a new
            // adapter and re-enables the list, then requests the password key on a new socket.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handler.removeMessages(GET_WIFI_LIST);
                    mListView_page3.setVisibility(View.VISIBLE);
                    mListView_page3.setAdapter(new mAdapter());
                    mListView_page3.setVisibility(View.VISIBLE);
                    mListView_page3.setEnabled(true);
                    pbar_rlt_page3.setVisibility(View.GONE);
                    mSocket.socketStop();
                    mSocket = new PT180Socket("192.168.5.1", mGid, mApp);
                    mSocket.sendLANMsg(sendGePassword(mApp.getCache().getUsername()));
                }
            });
        }
    }

    /**
     * 添加设备
     *
     * @param gid
     */
    private void addDevice(String gid) {
        // Registers gid with the server once per WIFI_SUCCESS pass unless a request is still
        // pending. The timezone "Europe/Oslo" becomes "Europe-Oslo". auth is
        // SystemUtility.AM_AUTH_ADMIN, followed by ":" and passwd_key when a key was received.
        if (!isAdd) {
            isAdd = true;
            String timeZone = TimeZone.getDefault().getID().replace("/", "-");
            String auth = SystemUtility.AM_AUTH_ADMIN;
            if (passwd_key != null && !passwd_key.isEmpty()) {
                auth += ":" + passwd_key;
            }
            String url = SystemUtility.addDevice2(email, gid, timeZone, auth, "", "", "");
            MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
            AsyncHttpClient client = new AsyncHttpClient();
            client.setSSLSocketFactory(sf);
            client.get(url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // On success the device id is cached and a device list refresh is posted; the
                    // resulting device list event decides on DEVICE_ONLINE. Removing WIFI_SUCCESS
                    // ends the retry loop.
                    String mPassword = mApp.getCache().getPassword();
                    mApp.getCache().setH4Gid(mGid);
                    EventBusFactory.postEvent(new GetDeviceList(getActivity(), email, mPassword));
                    handler.removeMessages(WIFI_SUCCESS);
                    isAdd = false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // isAdd is reset first so the next WIFI_SUCCESS pass can retry; with no body,
                    // nothing else happens.
                    isAdd = false;
                    String resmsg = null;
                    if (responseBody != null) {
                        resmsg = new String(responseBody);
                    } else {
                        return;
                    }
                    try {
                        JSONObject responseJson = new JSONObject(resmsg);
                        String status = responseJson.getString("status");
                        if (status != null && status.length() != 0) {
                            // A "468" status removes TIMEOUT and closes the socket; Countdown and
                            // the WIFI_SUCCESS loop are left as they are.
                            if (status.equals("468")) {
                                handler.removeMessages(TIMEOUT);
                                mSocket.socketStop();
                                mSocket = null;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onStop() {
        //整个页面的退出handler处理
        handler.removeCallbacksAndMessages(null);
        // Leaving the screen, including the trip to system settings, cancels every pending step,
        // closes any dialog, clears Countdown and closes the socket. onResume rebuilds only what
        // pages 1 and 2 need.
        if (build != null) {
            build.dismiss();
            build = null;
        }
        handler.removeMessages(WIFI_SUCCESS);
        handler.removeMessages(DEVICE_ONLINE);
        handler.removeCallbacksAndMessages(null);
        Countdown = false;
        if (mSocket != null) {
            mSocket.socketStop();
            mSocket = null;
        }
        super.onStop();
    }

    /**
     * Holds one scanned network: its SSID, signal strength and the device's encryption type
     * string. It is a non-static inner class, so instances need an enclosing fragment, and
     * toString leaves out the type.
     */
    public class wifiBean {

        private String wifiSsid;
        private int wifiSingnal;
        private String wifitype;

        public wifiBean() {
            super();
        }

        public wifiBean(String wifiSsid, int wifiSingnal, String wifitype) {
            super();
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

        @Override
        public String toString() {
            return "wifiBean [wifiSsid=" + wifiSsid + ", wifiSingnal="
                    + wifiSingnal + "]";
        }
    }

    /**
     * Reads wifiBeanList at call time rather than holding a copy, so rows reflect the list's state
     * whenever the ListView asks for them.
     */
    class mAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wifiBeanList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return wifiBeanList.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Uses the usual view-holder reuse: a recycled row keeps its holder in its tag, so
            // every visibility and image below is set again for each position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.h4_time_list_item, null);
                holder = new ViewHolder();
                holder.list_itme_rl = (LinearLayout) convertView
                        .findViewById(R.id.list_itme_rl);
                holder.tv_nick = (TextView) convertView.findViewById(R.id.city_tv);
                holder.wifiIv = (ImageView) convertView.findViewById(R.id.wifi);
                holder.wifiLock = (ImageView) convertView.findViewById(R.id.wifi_lock);
                holder.others_rlt_top = (RelativeLayout) convertView.findViewById(R.id.others_rlt_1);
                holder.others_rlt_bottom = (RelativeLayout) convertView.findViewById(R.id.others_rlt_2);
                holder.item_dirved = convertView.findViewById(R.id.view_1_1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            wifiBean wBean = wifiBeanList.get(position);
            holder.wifiIv.setVisibility(View.VISIBLE);
            holder.tv_nick.setText(wBean.getWifiSsid());
            holder.tv_nick.setTextColor(getResources().getColor(
                    R.color.k1_set_text));
            // Only the exact encryption string "NONE" hides the lock icon.
            if (wBean.getWifitype() != null && wBean.getWifitype().equals("NONE")) {
                holder.wifiLock.setVisibility(View.GONE);
            } else {
                holder.wifiLock.setVisibility(View.VISIBLE);
            }
            // Signal bands are 0–20 for aw1c_wifi03, 21–70 for aw1c_wifi02 and above 70 for
            // aw1c_wifi01, so 45 shows aw1c_wifi02. A negative value sets no image, and a recycled
            // row keeps its previous one.
            int level = wBean.getWifiSingnal();
            if (level >= 0 && level <= 20) {
                holder.wifiIv.setImageResource(R.drawable.aw1c_wifi03);
            } else if (level > 20 && level <= 70) {
                holder.wifiIv.setImageResource(R.drawable.aw1c_wifi02);
            } else if (level > 70) {
                holder.wifiIv.setImageResource(R.drawable.aw1c_wifi01);
            }
            // The "others" row is found by its display text. It hides the icons and the divider
            // and shows the two extra sections instead.
            if (wBean.getWifiSsid().equals(getString(R.string.db20_set_others))) {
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
            View item_dirved;
            ImageView wifiIv;
            ImageView wifiLock;
            RelativeLayout others_rlt_top;
            RelativeLayout others_rlt_bottom;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBusFactory.getInstance().unregister(this);
    }

}
