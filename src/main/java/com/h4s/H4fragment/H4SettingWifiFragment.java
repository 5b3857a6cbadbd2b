/*
 * Shows which Wi-Fi network the device reports as connected, lists the networks it can see, and
 * lets the user switch it to a listed network or to one typed by hand. onCreateView reads the
 * cached network status, and onResume registers pushDeviceInfoobserver before asking for the
 * network list. The observer sends site-list messages to updateViewDevice, which rebuilds
 * wifiBeanList for mAdapter. It sends status messages to parseResponseMsg, whose delayed message 3
 * lets the handler compare the reported name with the requested one. The fields isstatus, ssid and
 * mSSID carry one pending switch across these callbacks, and build holds whichever dialog is
 * showing.
 */
package com.h4s.H4fragment;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.ResqMsg;
import com.base.livebus.LiveDataBus;
import com.base.utils.Log;
import com.h4s.H4sCtrl;
import com.h4s.SelnevikDialog;
import com.h4s.ToastUtil;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingWifiFragment extends SelnevikBaseFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    private View view;
    private FragmentManager ftm;
    private ListView mListView;
    private mAdapter myAdapter;
    private View footview;
    private RelativeLayout otherRl;
    /**
     * Backs mAdapter and the item click handler; updateViewDevice clears and refills it on each
     * site-list message.
     */
    private List<wifiBean> wifiBeanList = new ArrayList<>();
    private TextView currentSsidText;
    /**
     * Name the device reports as connected. It is set from the memory cache, from status pushes,
     * and read by the adapter for the connected label and by handler case 3.
     */
    private String mSSID;
    /**
     * Password-visibility toggle shared by both dialogs' eye buttons. serWifiConnect resets it to
     * true, but showBuildOthers does not, so the manual dialog starts from whatever state was last
     * left.
     */
    private boolean isChecked;
    private String deviceID;
    /**
     * Single slot for the dialog on screen; each show method stores its new Dialog here, so later
     * dismiss calls act on the newest one.
     */
    private Dialog build;

    /**
     * Set true on creation and before a manual join; set false in onStop and by the progress
     * dialog's cancel button.
     */
    private boolean Countdown;
    /**
     * Network name of the last switch request, written just before sendSetWireless and compared
     * with mSSID in handler case 3.
     */
    private String ssid;
    /**
     * Encryption type picked in the manual dialog: one of "OPEN", "WEP", "WPA" or "WPA2", starting
     * as "WEP" until the user picks another.
     */
    private String index = "WEP";
    private PopupWindow popupWindow;
    private FragmentTransaction ft;
    /**
     * True from the moment a switch request is sent until a result message is handled or the
     * result dialog's OK is tapped. While false, online pushes and status comparisons show no
     * result dialog.
     */
    private boolean isstatus = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.h4plus_fragment_setting_wifi, null);
        ftm = getFragmentManager();

        // Taken once here and used as the key prefix for the memory-cache lookup in
        // updateWifiList.
        deviceID = H4sCtrl.getCache().getH4Gid();
        Countdown = true;
        initActionTitle();
        // initView must run before updateWifiList, because updateWifiList writes into
        // currentSsidText, which initView looks up.
        initView();
        updateWifiList();
        return view;
    }

    /**
     * Pairs with onLiveDataEventForever. The observer is registered with observeForever, so this
     * call in onStop is what stops pushes reaching a stopped fragment.
     */
    private void onLiveDataEventRemove() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).removeObserver(pushDeviceInfoobserver);
    }

    private void onLiveDataEventForever() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).observeForever(pushDeviceInfoobserver);
    }

    private void initActionTitle() {
        // The title bar views belong to the host activity, not this fragment's layout. This method
        // only restyles them and routes the back button to onClick.
        RelativeLayout actionTitleBackground = getActivity().findViewById(R.id.action_title_background);
        ImageButton actionMenuAndBack = getActivity().findViewById(R.id.action_menuAndback);
        ImageButton actionRight = getActivity().findViewById(R.id.action_right_right_image);//右边菜单
        TextView tvName = getActivity().findViewById(R.id.action_center_title_name);
        tvName.setVisibility(View.VISIBLE);
        tvName.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        tvName.setText(R.string.aw1s_others_wifi_selection);
        actionMenuAndBack.setImageResource(R.drawable.selnevik_ic_back);
        actionMenuAndBack.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        actionRight.setVisibility(View.GONE);
        actionMenuAndBack.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // The observer is registered before the list request goes out, so the reply can reach
        // updateViewDevice.
        onLiveDataEventForever();
        sendGetWirelessList();
        updateWifiList();
        super.onResume();
    }

    private void updateWifiList() {
        // Key is deviceID followed by "network_status"; for device id "abc" it reads
        // "abcnetwork_status". The value is JSON text with an "ssid" field. On a JSONException the
        // label keeps its previous text.
        String network_status = H4sCtrl.getMemoryCache().get(deviceID + "network_status");
        try {
            JSONObject wirelessJson = new JSONObject(network_status);
            mSSID = wirelessJson.getString("ssid");
            currentSsidText.setText(mSSID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // Loading dialog with a 40 000 ms limit; updateViewDevice closes it once a site list has
        // been handled.
        SelnevikDialog.showUploading.show(getActivity(), 40 * 1000);
        currentSsidText = view.findViewById(R.id.text_curren_wifi);
        // mSSID can still be null here; updateWifiList sets the text again right after.
        currentSsidText.setText(mSSID);
        mListView = view.findViewById(R.id.list_wifilist);
        myAdapter = new mAdapter();
        footview = LayoutInflater.from(getActivity()).inflate(R.layout.w120_setting_wifi_footview, null);
        otherRl = footview.findViewById(R.id.foot_rl_others);
        otherRl.setOnClickListener(this);
        // The footer is added as not selectable, so item clicks arrive only for real rows and
        // position i indexes wifiBeanList directly.
        mListView.addFooterView(footview, null, false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                wifiBean wifiBean = wifiBeanList.get(i);
                String wifiSsid = wifiBean.getWifiSsid();
                // Rows with no name, and the network already connected, do nothing.
                if (wifiSsid == null || wifiSsid.length() == 0 || wifiSsid.equals(mSSID)) {
                    return;
                }
                serWifiConnect(wifiSsid, wifiBean.getWifitype());
            }
        });

    }

    @Override
    public void onStop() {
        onLiveDataEventRemove();
        Countdown = false;
        super.onStop();
    }

    /**
     * Password dialog for a network picked from the list. Encrypt is that row's encrypt_type and
     * is passed on unchanged to sendSetWireless.
     */
    private void serWifiConnect(final String mssid, final String Encrypt) {
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_wifi_dialog_login);
        final ImageView eyeBtn = build.findViewById(R.id.btn_eye);
        eyeBtn.setColorFilter(getResources().getColor(R.color.color_333333));
        TextView mWifiName = build.findViewById(R.id.login_wifi_name);
        final EditText mWifiPwd = build.findViewById(R.id.login_wifi_pass);
        Button cancel = build.findViewById(R.id.wifi_login_dialog_cancel_1);
        Button login = build.findViewById(R.id.wifi_login_dialog_ok_1);
        mWifiName.setText(mssid);
        // Starting at true makes the first eye tap reveal the password.
        isChecked = true;
        mWifiName.setTextColor(Color.BLACK);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mssid == null || mssid.length() == 0) {
                    return;
                }
                String wifiPwd = mWifiPwd.getText().toString();
                // isstatus and ssid are set before the request is sent, so a status push that
                // arrives soon after can be matched against this request.
                isstatus = true;
                ssid = mssid;
                sendSetWireless(mssid, wifiPwd, Encrypt);
                build.dismiss();
                // showBuild dismisses build again and replaces it with the progress dialog, which
                // stays until showBuild2 replaces it.
                showBuild();
            }
        });
        eyeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = mWifiPwd.getText().toString();
                // An empty field ignores the tap, so the toggle and icon stay as they were.
                if (s == null || s.length() == 0) {
                    return;
                }
                if (isChecked) {
                    mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
                    // Changing the input type can move the cursor, so it is put back after the
                    // last character.
                    mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                } else {
                    mWifiPwd.setInputType(0x81);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
                    mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                }
                isChecked = !isChecked;
            }
        });
    }


    /**
     * Progress dialog shown while a switch is pending. It cannot be closed by touching outside,
     * and its cancel button is hidden, so in practice only showBuild2 removes it.
     */
    private void showBuild() {
        build.dismiss();
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView title = build.findViewById(R.id.login_wifi_others);
        title.setVisibility(View.GONE);
        ProgressBar progressBarStep3 = build.findViewById(R.id.step3_progressBar);
        ProgressBar progressBarConn = build.findViewById(R.id.progressBar_conn);
        progressBarStep3.setVisibility(View.VISIBLE);
        progressBarConn.setVisibility(View.GONE);
        Button dialog_cancel_1 = build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        dialog_cancel_1.setVisibility(View.GONE);

        // This listener runs only if the button is made visible; it clears Countdown and closes
        // the dialog.
        dialog_cancel_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Countdown = false;
                build.dismiss();
            }
        });
    }

    /**
     * Result dialog with one OK button. It first dismisses whatever build holds, normally the
     * progress dialog.
     */
    private void showBuild2(String str) {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        window.setContentView(R.layout.h4_custom_dialog);
        build.setCanceledOnTouchOutside(false);
        Button dialog_OK = build.findViewById(R.id.custom_dialog_ok);
        LinearLayout lilOK = build.findViewById(R.id.custom_dialog_llt);
        lilOK.setVisibility(View.GONE);
        dialog_OK.setVisibility(View.VISIBLE);
        TextView tvTitle = build.findViewById(R.id.prv_warning);

        TextView tvContent = build.findViewById(R.id.dialog_tv);
        dialog_OK.setText(getString(R.string.selnevik_ok));
        tvTitle.setText(getString(R.string.selnevik_reminder));
        tvContent.setText(str);
        // Redraws the list so the connected label follows the mSSID just compared in the handler.
        myAdapter.notifyDataSetChanged();
        dialog_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping OK also clears isstatus, ending the pending switch.
                isstatus = false;
                build.dismiss();
            }
        });
    }

    /**
     * Handles pushes only for the device id currently in the cache, and routes on a substring of
     * the message text. The checks run in order, so a message containing
     * "notify_wireless_sitelist" always goes to the list even if it also contains
     * "network_status". An "online" push triggers sendGetDeviceInfo only while a switch is pending
     * and the cached "online" flag for that device is "1".
     */
    private Observer<ResqMsg> pushDeviceInfoobserver = new Observer<ResqMsg>() {
        @Override
        public void onChanged(@Nullable ResqMsg resqMsg) {
            LOG.e("----KEY_DEVICE_INFO_MSG----" + resqMsg);
            // resqMsg is dereferenced directly, so a null push is not handled here.
            if (resqMsg.getDeviceId().equals(H4sCtrl.getCache().getH4Gid())) {
                String msg = resqMsg.getMsg();
                if (msg != null && msg.contains("notify_wireless_sitelist")) {
                    updateViewDevice(msg);
                } else if (msg != null && msg.contains("network_status")) {
                    parseResponseMsg(msg);
                } else if (msg != null && msg.contains("online") && isstatus) {
                    String online = H4sCtrl.getMemoryCache().get(resqMsg.getDeviceId() + "online");
                    if (online != null && online.equals("1")) {
                        sendGetDeviceInfo();
                    }
                }
            }
        }
    };

    // 1: switch succeeded, 2: switch failed, 3: compare the reported SSID with the requested one
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages 1 and 2 show the result and end the pending switch. Message 3 decides which
            // of those to send, or none.
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    isstatus = false;
                    showBuild2(getString(R.string.selnevik_toast_wangluoqiehuangchenggong));
                    break;
                case 2:
                    isstatus = false;
                    showBuild2(getString(R.string.selnevik_toast_wangluoqiehuangshibai));
                    break;
                // Worked example: the user asked for "Home" (ssid). If the push reports "Home",
                // the label updates and, when isstatus is true, message 1 brings up the success
                // dialog. If it reports "Office", message 2 brings up the failure dialog. If
                // isstatus is false, nothing beyond the label update happens.
                case 3:
                    if (mSSID != null && mSSID.equals(ssid)) {
                        mSSID = ssid;
                        currentSsidText.setText(mSSID);
                        if (!isstatus) {
                            return;
                        }
                        handler.sendEmptyMessage(1);
                        return;
                    } else {
                        if (!isstatus) {
                            return;
                        }
                        handler.sendEmptyMessage(2);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads nested JSON: the "message" object, its "response" string parsed as an object, then its
     * "network_status" string parsed again to get "ssid". mSSID is overwritten at once; the
     * comparison with the requested name runs 1000 ms later through handler message 3.
     */
    public void parseResponseMsg(String data) {
        String deviceId = H4sCtrl.getCache().getH4Gid();
        LOG.d("---------------" + data);
        try {
            JSONObject mJson = new JSONObject(data);
            JSONObject json_message = mJson.getJSONObject("message");
            String response = json_message.getString("response");
            JSONObject responseJson = new JSONObject(response);
            String network_status = responseJson.getString("network_status");
            JSONObject wirelessJson = new JSONObject(network_status);
            mSSID = wirelessJson.getString("ssid");
            handler.sendEmptyMessageDelayed(3, 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from "message" → "response" → "aplist", each level stored as JSON text and
     * parsed again. Each entry's keys are scanned and "ssid", "signal" and "encrypt_type" are
     * copied into a wifiBean. Keys with empty values are skipped, and entries without a name are
     * dropped.
     */
    private void updateViewDevice(String jsonString) {
        try {
            // The list is cleared before parsing, so a JSONException part-way leaves only the
            // entries added before it.
            wifiBeanList.clear();
            JSONObject json = new JSONObject(jsonString);
            String string = json.getString("message");
            JSONObject mJson = new JSONObject(string);
            String response = mJson.getString("response");
            JSONObject responseJson = new JSONObject(response);
            String string1 = responseJson.getString("aplist");
            JSONArray jsonArray = new JSONArray(string1);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                String string2 = jsonArray.getString(i);
                JSONObject mJSONobject = new JSONObject(string2);
                Iterator keys = mJSONobject.keys();
                wifiBean mWifiBean = new wifiBean();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    String value = mJSONobject.getString(key);
                    if (key.equals("ssid")) {
                        if (value != null && value.length() != 0) {
                            mWifiBean.setWifiSsid(value);
                        }
                    } else if (key.equals("signal")) {
                        if (value != null && value.length() != 0) {
                            // A missing signal leaves the bean's default of 0, which the adapter
                            // shows with the weakest icon.
                            mWifiBean.setWifiSingnal(Integer.valueOf(value));
                        }
                    } else if (key.equals("encrypt_type")) {
                        if (value != null && value.length() != 0) {
                            mWifiBean.setWifitype(value);
                        }
                    }
                }
                if (mWifiBean.getWifiSsid() != null && mWifiBean.wifiSsid.length() != 0) {
                    wifiBeanList.add(mWifiBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Setting the adapter again makes the ListView rebuild every row. The loading dialog from
        // initView is closed even when parsing failed.
        mListView.setAdapter(myAdapter);
        SelnevikDialog.showUploading.close();
    }


    /**
     * Back arrow in the activity title bar pops this fragment. The list footer opens the
     * manual-entry dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_menuAndback) {
            ftm.popBackStack();
        } else if (id == R.id.foot_rl_others) {
            showBuildOthers();
        }
    }


    /**
     * Manual-entry dialog: network name, password and an encryption type picked from a drop-down.
     * The password row is hidden only for OPEN, and the name and password are checked before the
     * same send-and-wait path used by serWifiConnect.
     */
    private void showBuildOthers() {
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_wifi_dialog_others);
        final EditText mWifiNameedt = build.findViewById(R.id.login_wifi_other_name);
        final EditText mWifiPwd = build.findViewById(R.id.login_wifi_other_pass);
        final TextView type_tv = build.findViewById(R.id.type_tv);
        final RelativeLayout type_rlt = build.findViewById(R.id.type_rlt);
        Button cancel = build.findViewById(R.id.wifi_other_dialog_cancel_1);
        final Button login = build.findViewById(R.id.wifi_other_dialog_ok_1);
        // Inflated once per dialog and reused by every popup opened from the type row, so the four
        // option listeners below are set only once.
        final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_wifi_others_list, null);

        final ImageView eyeBtn = build.findViewById(R.id.btn_eye);

        final RelativeLayout others_editPassword_rl = build.findViewById(R.id.others_password_rl);
        others_editPassword_rl.setVisibility(View.VISIBLE);
        eyeBtn.setColorFilter(getResources().getColor(R.color.color_333333));
        eyeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = mWifiPwd.getText().toString();
                if (s == null || s.length() == 0) {
                    return;
                }
                if (isChecked) {
                    mWifiPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_show);
                    mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                } else {
                    mWifiPwd.setInputType(0x81);
                    eyeBtn.setImageResource(R.drawable.selnevik_eye_hide);
                    mWifiPwd.setSelection(mWifiPwd.getText().toString().length());
                }
                isChecked = !isChecked;
            }
        });

        type_rlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is created on each tap, as wide as the type row and shown directly
                // under it. Each option listener dismisses the latest one through the popupWindow
                // field.
                popupWindow = new PopupWindow(contentView, type_rlt.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setTouchable(true);
                popupWindow.showAsDropDown(type_rlt, 0, 0);
            }
        });
        TextView opneTv = contentView.findViewById(R.id.opne_tv);
        TextView wepTv = contentView.findViewById(R.id.wep_tv);
        TextView wpa2Tv = contentView.findViewById(R.id.wpa2_tv);
        TextView wpaTv = contentView.findViewById(R.id.wpa_tv);
        opneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OPEN hides the password row, and the join check below then accepts an empty
                // password.
                index = "OPEN";
                type_tv.setText(getString(R.string.selnevik_nothing));
                others_editPassword_rl.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
        });
        wepTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = "WEP";
                type_tv.setText(getString(R.string.selnevik_wep));
                others_editPassword_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
        wpaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = "WPA";
                type_tv.setText(getString(R.string.selnevik_wpa));
                others_editPassword_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });
        wpa2Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = "WPA2";
                type_tv.setText(getString(R.string.selnevik_wpa2));
                others_editPassword_rl.setVisibility(View.VISIBLE);
                popupWindow.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local ssid shadows the field, which is why the field is written through
                // H4SettingWifiFragment.this below.
                String ssid = mWifiNameedt.getText().toString();
                String psw = mWifiPwd.getText().toString();
                if (ssid == null || ssid.length() == 0) {
                    ToastUtil.showToast(getActivity(), R.string.h4_ap_ssid_tips1);
                } else if (!(index.equals("OPEN")) && (psw == null || psw.length() == 0)) {
                    ToastUtil.showToast(getActivity(), R.string.h4_ap_ssid_tips2);
                } else {
                    isstatus = true;
                    H4SettingWifiFragment.this.ssid = ssid;
                    Countdown = true;
                    sendSetWireless(ssid, psw, index);
                    build.dismiss();
                    showBuild();
                }
            }
        });

        // One-shot timer: it fires once 300 ms after the dialog opens on the Timer's own thread,
        // cancels the Timer, and then forces the soft keyboard to show.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager imm = (InputMethodManager) mWifiPwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }

        }, 300);
    }


    /**
     * Draws one row per wifiBeanList entry. Rows are recycled through a ViewHolder kept in the
     * view tag, so every view state set conditionally below must be set on both branches.
     */
    class mAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return wifiBeanList.size();
        }

        @Override
        public Object getItem(int i) {
            return wifiBeanList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder mHolder;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.h4_time_list_item, null);
                mHolder = new ViewHolder();
                mHolder.list_itme_rl = view.findViewById(R.id.list_itme_rl);
                mHolder.tv_nick = view.findViewById(R.id.city_tv);
                mHolder.wifiIv = view.findViewById(R.id.wifi);
                mHolder.connected_tv = view.findViewById(R.id.connected_tv);
                // Hidden on creation; the check against mSSID further down decides visibility on
                // every bind.
                mHolder.connected_tv.setVisibility(View.GONE);
                mHolder.wifiLock = view.findViewById(R.id.wifi_lock);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            wifiBean mwifiBean = wifiBeanList.get(i);
            mHolder.wifiIv.setVisibility(View.VISIBLE);
            mHolder.tv_nick.setText(mwifiBean.getWifiSsid());
            mHolder.tv_nick.setTextColor(getResources().getColor(R.color.color_565a66));
            mHolder.list_itme_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.aw1_set_onclick_selector));
            // The lock icon is hidden only for encryption type "NONE"; a missing type still shows
            // it.
            if (mwifiBean.getWifitype() != null && mwifiBean.getWifitype().equals("NONE")) {
                mHolder.wifiLock.setVisibility(View.GONE);
            } else {
                mHolder.wifiLock.setVisibility(View.VISIBLE);
            }
            int signal = mwifiBean.getWifiSingnal();
            // Signal buckets: 0–20 uses wifi03, 21–70 uses wifi02, above 70 uses wifi01. For
            // example, 55 gives wifi02. A negative value matches no branch and leaves the icon
            // from the row's previous use.
            if (signal >= 0 && signal <= 20) {
                mHolder.wifiIv.setImageResource(R.drawable.h4plus_c_wifi03);
            } else if (signal > 20 && signal <= 70) {
                mHolder.wifiIv.setImageResource(R.drawable.h4plus_c_wifi02);
            } else if (signal > 70) {
                mHolder.wifiIv.setImageResource(R.drawable.h4plus_c_wifi01);
            }

            // Marks the row whose name equals mSSID as connected. getWifiSsid is never null here,
            // because updateViewDevice drops unnamed entries.
            if (!mwifiBean.getWifiSsid().equals(mSSID)) {
                mHolder.connected_tv.setVisibility(View.GONE);
            } else {
                mHolder.connected_tv.setVisibility(View.VISIBLE);
            }
            // A name ending with the localized "others" string is drawn bold with no signal icon.
            if (mwifiBean.getWifiSsid().endsWith(getString(R.string.db20_set_others))) {
                mHolder.tv_nick.getPaint().setFakeBoldText(true);
                mHolder.wifiIv.setVisibility(View.GONE);
            }
            return view;
        }

        class ViewHolder {
            TextView tv_nick;
            TextView connected_tv;
            ImageView wifiIv;
            LinearLayout list_itme_rl;
            ImageView wifiLock;
        }
    }

    /**
     * Holds one scanned network. It is an inner (non-static) class, so each instance keeps a
     * reference to the fragment. The signal defaults to 0 and the type to null when the site list
     * omits them.
     */
    public class wifiBean {
        private String wifiSsid;
        private String wifitype;
        private int wifiSingnal;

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
            // The encryption type is not included in this text.
            return "wifiBean [wifiSsid=" + wifiSsid + ", wifiSingnal=" + wifiSingnal + "]";
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBack() {
        ftm.popBackStack();
        return super.onBack();
    }
}
