/*
 * Shows and edits the push-notification settings of the device whose gid is cached in H4sCtrl, for
 * the logged-in user. Requests go out through AMpubReq from onCreateView and onResume. Replies
 * come back on three LiveDataBus keys, whose observers are attached in onResume and removed in
 * onStop, and these fill the switches, the tone label, the email list and the WX bind list. Email
 * and notification edits stay in fields and in the shared H4sCtrl.pBean until onBack, or a click
 * that opens another screen, sends them. WX toggles and deletions are sent at once. The add-WX row
 * starts a chain: QR request, background image download, Handler, dialog, save to the gallery,
 * then launch of another app.
 */
package com.h4s.H4fragment;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.am.AMpubReq;
import com.base.am.mode.UserEmailInfoBean;
import com.base.am.mode.WxQrCodeBean;
import com.base.livebus.LiveDataBus;
import com.base.utils.CGI;
import com.base.utils.FCI;
import com.base.utils.Log;
import com.base.utils.MyUtil;
import com.h4s.H4bean.PushBean;
import com.h4s.H4sCtrl;
import com.h4s.SelnevikDialog;
import com.h4s.ToastUtil;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;
import com.view.SwitchButton;
import com.view.fastlistview.FastListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single click listener serves the title bar and every settings row. The FreshOrLoadListener
 * callbacks exist only because both list views require one, and they do nothing here.
 */
public class H4NotificationsFragment extends SelnevikBaseFragment implements View.OnClickListener, FastListView.FreshOrLoadListener {
    private static final Log LOG = Log.getLog();
    private View view;
    /**
     * Reassigned to a fresh transaction on every navigation click; the transaction begun in
     * initView is replaced before any use.
     */
    private FragmentTransaction ft;
    private FragmentManager ftm;
    private RelativeLayout prompt_tone_rl;
    private RelativeLayout add_email_rl;
    private RelativeLayout add_wx_rl;
    private SwitchButton email_swotchBtn;
    private SwitchButton wx_swichBtn;
    /**
     * Holds the delete-confirmation dialog shared by deleteEmail and deleteWX, so opening one
     * dismisses whichever is still showing.
     */
    private Dialog build;
    /**
     * Set only from server data in updataPspInfo. It is matched against H4sCtrl.prompt_value to
     * pick both the label and the ringtone index cached in onBack.
     */
    private String tone;
    private LinearLayout email_list_lyt;
    private LinearLayout wx_edit_ly;
    private RelativeLayout phone_calls_rlt;
    private FastListView email_list;
    private TextView prompt_tone_tv;
    /**
     * Read once in onCreate. These two values identify the account and device in every request
     * this screen sends.
     */
    private String userEmail;
    private String deviceId;
    private mAdapter myAdapter;
    private WXAdapter wxAdapter;
    private SwitchButton armdisarm_swichBtn;
    private LinearLayout wx_ll;
    private FastListView wx_lv;
    /**
     * Keyed by address. Each row's enable toggle changes the bean stored here, and
     * sendPushEmailSelect reads the flags back. Every entry in emailList must have a key here, or
     * getView and sendPushEmailSelect dereference null.
     */
    private Map<String, UserEmailInfoBean.EmailBean.UserEmailBean> emailMap = new HashMap<>();
    /**
     * Holds the display order and distinct addresses for mAdapter. It is cleared and refilled only
     * by requestEmailList, and shrunk by the delete dialog.
     */
    private List<String> emailList = new ArrayList<>();
    /**
     * Replaced wholesale by the bind-list observer. Its beans are mutated in place by WX row
     * toggles.
     */
    private List<PushBean.PushWX> wx_list = new ArrayList<>();
    /**
     * Holds "1" or "0" while the email switch drives it, starting at "0". It is sent as the email
     * flag in every settings request.
     */
    private String emailEn="0";
    /**
     * A zero-length array used only as a monitor object around starting the QR save thread.
     */
    private byte[] lock = new byte[0];
    /**
     * True only while updataPspInfo sets the arm/disarm switch from server data. This stops that
     * switch's listener from showing the reminder dialog for a change the user did not make.
     */
    private boolean settingNotifyFromServer = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Username and gid are taken from the cache before any view exists, so initView and the
        // first requests can use them.
        super.onCreate(savedInstanceState);
        userEmail = H4sCtrl.getCache().getUsername();
        deviceId = H4sCtrl.getCache().getH4Gid();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root attributes do not take container
        // parameters.
        view = inflater.inflate(R.layout.aw1_fragment_set_pushmess, null);
        initView();
        initActionTitle();
        // The reply arrives on "AM_key_get_psb_info" and reaches updataPspInfo. That method closes
        // the loading dialog opened next, but only when the data is non-null.
        sendGetPsbInfo();
        SelnevikDialog.showUploading.show(getActivity(),20000);
        return view;
    }

    /**
     * Finds the first entry whose device ID equals this screen's gid and copies its flags into the
     * shared H4sCtrl.pBean. It then drives every control from that bean. With no match, only the
     * loading dialog is closed. With null data, nothing happens and the dialog stays open.
     */
    private void updataPspInfo(UserEmailInfoBean beans) {
        if (beans != null) {
            for (int i = 0; i < beans.getData().size(); i++) {
                UserEmailInfoBean.EmailBean emailBean = beans.getData().get(i);
                String deviceID = emailBean.getDeviceID();
                if (deviceID.equals(deviceId)) {
                    H4sCtrl.pBean.setGid(deviceID);
                    H4sCtrl.pBean.setEmailEn(emailBean.getEmailEn());
                    H4sCtrl.pBean.setNotifyEn(emailBean.getNotifyEn());
                    H4sCtrl.pBean.setPushSms(emailBean.getPushSms());
                    H4sCtrl.pBean.setSmshEn(emailBean.getSmsEn());
                    H4sCtrl.pBean.setTone(emailBean.getTone());
                    H4sCtrl.pBean.setPushEmail(emailBean.getPushEmail());
                    H4sCtrl.pBean.setWxEn(emailBean.getWxEn());

                    tone = H4sCtrl.pBean.getTone();
                    // A null or empty tone leaves the label initView set from the cache. A
                    // non-empty tone that matches none of the six prompt_value entries falls back
                    // to the default label.
                    if (tone != null && tone.length() != 0) {
                        if (tone.equals(H4sCtrl.prompt_value[0])) {
                            prompt_tone_tv.setText(R.string.aw1_ip116_set_Default);
                        } else if (tone.equals(H4sCtrl.prompt_value[1])) {
                            prompt_tone_tv.setText(R.string.aw1_ip116_set_classic);
                        } else if (tone.equals(H4sCtrl.prompt_value[2])) {
                            prompt_tone_tv.setText(R.string.aw1_ip116_set_bleep);
                        } else if (tone.equals(H4sCtrl.prompt_value[3])) {
                            prompt_tone_tv.setText(R.string.aw1_ip116_set_flow);
                        } else if (tone.equals(H4sCtrl.prompt_value[4])) {
                            prompt_tone_tv.setText(R.string.aw1_ip116_set_warning);
                        } else if (tone.equals(H4sCtrl.prompt_value[5])) {
                            prompt_tone_tv.setText(R.string.aw1_ip116_set_woof);
                        } else {
                            prompt_tone_tv.setText(R.string.aw1_ip116_set_Default);
                        }
                    }

                    // The server flag replaces the local one. Only "1" or another non-empty value
                    // changes the switch; an empty value leaves the switch and list as they were.
                    emailEn = H4sCtrl.pBean.getEmailEn();
                    if (emailEn != null && emailEn.length() != 0) {
                        if (emailEn.equals("1")) {
                            email_swotchBtn.setChecked(true);
                            email_list_lyt.setVisibility(View.VISIBLE);
                             emailEn= "1";
                        } else {
                            email_swotchBtn.setChecked(false);
                            email_list_lyt.setVisibility(View.GONE);
                             emailEn= "0";
                        }
                    }

                    String notEmail = H4sCtrl.pBean.getNotifyEn();
                    // The guard is set just around setChecked, because the switch listener runs
                    // synchronously and checks this flag before opening the reminder dialog.
                    settingNotifyFromServer = true;
                    if (notEmail.equals("1")) {
                        armdisarm_swichBtn.setChecked(true);
                    } else {
                        armdisarm_swichBtn.setChecked(false);
                    }
                    settingNotifyFromServer = false;
                    // setChecked also fires the WX switch listener, which writes the same flag
                    // back into pBean and sets the same three visibilities.
                    if (H4sCtrl.pBean.getWxEn().equals("1")) {
                        wx_swichBtn.setChecked(true);
                        add_wx_rl.setVisibility(View.VISIBLE);
                        wx_edit_ly.setVisibility(View.VISIBLE);
                        wx_lv.setVisibility(View.VISIBLE);
                    } else {
                        wx_swichBtn.setChecked(false);
                        add_wx_rl.setVisibility(View.GONE);
                        wx_edit_ly.setVisibility(View.GONE);
                        wx_lv.setVisibility(View.GONE);
                    }
                    // The matching device's email array rebuilds emailList and emailMap. The break
                    // then stops the search, so later entries for the same gid are ignored.
                    List<UserEmailInfoBean.EmailBean.UserEmailBean> emailArr = emailBean.getPushEmailArr();
                    requestEmailList(emailArr);
                    break;
                }
            }
            SelnevikDialog.showUploading.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observers are attached on every resume and detached on every stop, so replies are only
        // handled while the screen is visible. The bind list is refetched each time the screen
        // comes back, for example after returning from a sub-screen.
        onLiveDataEventForever();
        sendGetBindList();
    }
    @Override
    public void onStop() {
        super.onStop();
        onLiveDataEventRemove();
    }

    /**
     * Reuses title-bar views owned by the hosting activity. The right image button is hidden, and
     * onClick has no branch for its id, so it has no effect here.
     */
    private void initActionTitle() {

        ImageButton menuButton = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton aw1_right_iv = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		aw1_right_iv.setOnClickListener(this);
        TextView title_tv = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        title_tv.setVisibility(View.VISIBLE);
        title_tv.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        title_tv.setText(R.string.aw1_set_push_message);

        menuButton.setImageResource(R.drawable.aw1s_back);
        menuButton.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        aw1_right_iv.setImageResource(R.drawable.aw1s_sure);
        aw1_right_iv.setVisibility(View.GONE);
        menuButton.setOnClickListener(this);
    }

    /**
     * Looks up every view and attaches every listener. The tone label is seeded from the ringtone
     * cache so the screen shows a value before the server reply arrives.
     */
    private void initView() {
        ftm = getActivity().getSupportFragmentManager();
        ft = ftm.beginTransaction();

        prompt_tone_rl = (RelativeLayout) view.findViewById(R.id.prompt_tone_rl);
        prompt_tone_rl.setOnClickListener(this);
        prompt_tone_tv = (TextView) view.findViewById(R.id.prompt_tone_tv);
        email_swotchBtn = (SwitchButton) view.findViewById(R.id.emailSwitchBtn);
        add_email_rl = (RelativeLayout) view.findViewById(R.id.add_email_rl);
        add_email_rl.setOnClickListener(this);
        email_list_lyt = (LinearLayout) view.findViewById(R.id.email_list_lyt);
        phone_calls_rlt = (RelativeLayout) view.findViewById(R.id.phone_calls_rl);
        phone_calls_rlt.setOnClickListener(this);

        // The cache holds the index string that onBack writes. For example, "3" shows the flow
        // label. Values outside "0" to "5" show the default, and null leaves the layout's own
        // text.
        String pusMsgRingtone = H4sCtrl.getCache().getPusMsgRingtone(getCache().getH4Gid());
        if (pusMsgRingtone != null) {
            if (pusMsgRingtone.equals("0")) {
                prompt_tone_tv.setText(R.string.aw1_ip116_set_Default);
            } else if (pusMsgRingtone.equals("1")) {
                prompt_tone_tv.setText(R.string.aw1_ip116_set_classic);
            } else if (pusMsgRingtone.equals("2")) {
                prompt_tone_tv.setText(R.string.aw1_ip116_set_bleep);
            } else if (pusMsgRingtone.equals("3")) {
                prompt_tone_tv.setText(R.string.aw1_ip116_set_flow);
            } else if (pusMsgRingtone.equals("4")) {
                prompt_tone_tv.setText(R.string.aw1_ip116_set_warning);
            } else if (pusMsgRingtone.equals("5")) {
                prompt_tone_tv.setText(R.string.aw1_ip116_set_woof);
            } else {
                prompt_tone_tv.setText(R.string.aw1_ip116_set_Default);
            }
        }

        // Only changes local state. The new emailEn reaches the server later, through onBack or
        // the add-email click.
        email_swotchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    email_list_lyt.setVisibility(View.VISIBLE);
                    emailEn = "1";
                } else {
                    email_list_lyt.setVisibility(View.GONE);
                    emailEn = "0";
                }
            }
        });

        email_list = (FastListView) view.findViewById(R.id.email_lv);
        // Pull-down is disabled because onNeedFresh does nothing. The list height is set by
        // setListViewHeightBasedOnChildren after deletions.
        email_list.setCanPullDownOrNot(false);
        myAdapter = new mAdapter();
        email_list.setAdapter(myAdapter);
        email_list.setFreshOrLoadListener(this);


		wx_ll = (LinearLayout) view.findViewById(R.id.wx_ll);
        // The WX section is shown only when FCI reports the language code "zh" or "cn"; every
        // other code hides it.
        String usLanguage_EN = FCI.getLanguage(getActivity()) ;
        if(!usLanguage_EN.equals("zh") && !usLanguage_EN.equals("cn") ){
            wx_ll.setVisibility(View.GONE);
        }else {
            wx_ll.setVisibility(View.VISIBLE);
        }
		wx_swichBtn = (SwitchButton) view.findViewById(R.id.wxSwitchBtn);
        wx_edit_ly = (LinearLayout) view.findViewById(R.id.wxEdit_ly);
        add_wx_rl = (RelativeLayout) view.findViewById(R.id.add_wx_rl);
        wx_lv = (FastListView) view.findViewById(R.id.wx_lv);
        add_wx_rl.setOnClickListener(this);
        // Writes the flag straight into H4sCtrl.pBean, where onBack and the add-email click read
        // it as wxFlag.
        wx_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {

                    add_wx_rl.setVisibility(View.GONE);
                    wx_edit_ly.setVisibility(View.GONE);
                    wx_lv.setVisibility(View.GONE);
                    H4sCtrl.pBean.setWxEn("0");
                } else {
                    add_wx_rl.setVisibility(View.VISIBLE);
                    wx_edit_ly.setVisibility(View.VISIBLE);
                    wx_lv.setVisibility(View.VISIBLE);
                    H4sCtrl.pBean.setWxEn("1");
                }
            }
        });
        wxAdapter = new WXAdapter();
        wx_lv.setAdapter(wxAdapter);
        wx_lv.setFreshOrLoadListener(this);


        // On API level 26 and above, the tone row is hidden, so the alert-tone screen cannot be
        // reached from here.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            prompt_tone_rl.setVisibility(View.GONE);
        } else {
            prompt_tone_rl.setVisibility(View.VISIBLE);
        }

        armdisarm_swichBtn = (SwitchButton) view.findViewById(R.id.armdisarmSwitchBtn);
        // Calling setChecked with the value just received repeats the state already set. The
        // reminder dialog opens only when the switch turns on and updataPspInfo is not the one
        // setting it.
        armdisarm_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    armdisarm_swichBtn.setChecked(false);
                } else {
                    armdisarm_swichBtn.setChecked(true);
                    if (!settingNotifyFromServer) showNotifvEnBuild();
                }
            }
        });
    }

    /**
     * Shows a full-window reminder dialog that ignores touches outside it and has one button to
     * dismiss it. The local variable shadows the field, so the delete dialogs' reference is left
     * untouched.
     */
    private void showNotifvEnBuild() {
        final Dialog build;
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(window.getAttributes().MATCH_PARENT, window.getAttributes().MATCH_PARENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        build.setCanceledOnTouchOutside(false);

        TextView login_name = (TextView) build.findViewById(R.id.user_login_name);
        TextView pushmsg_name = (TextView) build.findViewById(R.id.pushmsg_name);
        TextView pushmsg_time = (TextView) build.findViewById(R.id.pushmsg_time);
        pushmsg_name.setText(mContext.getString(R.string.selnevik_reminder));
        pushmsg_name.setVisibility(View.VISIBLE);
        pushmsg_time.setVisibility(View.GONE);
        login_name.setVisibility(View.VISIBLE);
        login_name.setText(getString(R.string.aw1_ip116_arm_disarm_hiti_on));
        Button confirm = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        confirm.setText(mContext.getString(R.string.selnevik_ok));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                build.dismiss();
            }
        });
    }

    /**
     * Saves the whole screen on leaving. The notify flag is cached per gid, all settings flags are
     * sent, and email selections follow if there are any addresses. The back stack is popped, and
     * the tone is turned into an index and cached. Both branches end in super.onBack().
     */
    @Override
    public boolean onBack() {

        H4sCtrl.pBean.getEmailEn();
        String smshFlag = H4sCtrl.pBean.getSmshEn();
        String wxFlag = H4sCtrl.pBean.getWxEn();
        String notifyFlag = "";

        if(armdisarm_swichBtn.isChecked()) notifyFlag = "1";
        else notifyFlag = "0";
        // The cached notify flag comes from the switch position, so it holds even when the user
        // never opened the reminder dialog.
        H4sCtrl.getCache().setDeviceNotifyEn(H4sCtrl.getCache().getH4Gid(),notifyFlag);

        AMpubReq.INSTANCE.sendPushEmailInfo(CGI.getPsbIp(),userEmail, CGI.getUacToken(),CGI.appID,notifyFlag,smshFlag,deviceId,tone,emailEn,"",wxFlag);
        // Selections are sent only for a non-empty list. For example, two addresses send two
        // addresses with their two enable flags, while an empty list sends nothing.
        if(emailList.size() != 0) sendPushEmailSelect();

        getFragmentManager().popBackStack();

        if (this.tone != null && tone.length() != 0) {
            // The index is the tone's position in prompt_value. A tone equal to prompt_value[4]
            // stores "4", and a tone matching none of the six stores "0".
            int tone_int = 0;
            if (tone.equals(H4sCtrl.prompt_value[0])) {
                tone_int = 0;
            } else if (this.tone.equals(H4sCtrl.prompt_value[1])) {
                tone_int = 1;
            } else if (this.tone.equals(H4sCtrl.prompt_value[2])) {
                tone_int = 2;
            } else if (this.tone.equals(H4sCtrl.prompt_value[3])) {
                tone_int = 3;
            } else if (this.tone.equals(H4sCtrl.prompt_value[4])) {
                tone_int = 4;
            } else if (this.tone.equals(H4sCtrl.prompt_value[5])) {
                tone_int = 5;
            }
            H4sCtrl.getCache().setPusMsgRingtone(getCache().getH4Gid(), tone_int + "");
            return super.onBack();
        }
        return super.onBack();
    }

    @Override
    public void onClick(View view) {
        // Each navigation click begins and commits its own transaction on ftm.
        int id = view.getId();
        if (id == R.id.action_menuAndback) {
            onBack();
        } else if (id == R.id.prompt_tone_rl) {
            // The local email flag is pushed into pBean before leaving, so the next screen sees
            // the switch state even though nothing has been sent yet.
            String pEmailEn = H4sCtrl.pBean.getEmailEn();
            if(pEmailEn == null || !pEmailEn.equals(emailEn)){
                H4sCtrl.pBean.setEmailEn(emailEn);
            }
            // Selections go out only when email is enabled and at least one address exists.
            if(this.emailEn.equals("1")&&emailList.size() != 0)  sendPushEmailSelect();

            H4AlertToneFragment alertToneFragment = new H4AlertToneFragment();
            ft = ftm.beginTransaction();
            ft.replace(R.id.content_frame, alertToneFragment);
            ft.addToBackStack(null);
            ft.commit();
        } else if (id == R.id.add_email_rl) {
            // The current switch state is sent before the add-email screen opens, so the server
            // holds the email flag and the other flags while that screen works.
            String smshFlag = H4sCtrl.pBean.getSmshEn();
            String wxFlag = H4sCtrl.pBean.getWxEn();
            String notifyFlag = "";
            if(armdisarm_swichBtn.isChecked()) notifyFlag = "1";
            else notifyFlag = "0";
            AMpubReq.INSTANCE.sendPushEmailInfo(CGI.getPsbIp(),userEmail, CGI.getUacToken(),CGI.appID,notifyFlag,smshFlag,deviceId,tone,emailEn,"",wxFlag);

            H4AddEmailFragment addEmailFragment = new H4AddEmailFragment();
            ft = ftm.beginTransaction();
            ft.replace(R.id.content_frame, addEmailFragment);
            ft.addToBackStack(null);
            ft.commit();
        } else if (id == R.id.phone_calls_rl) {
            H4SMSPhoneFragment smsPhoneFragment = new H4SMSPhoneFragment();
            ft = ftm.beginTransaction();
            ft.replace(R.id.content_frame, smsPhoneFragment);
            ft.addToBackStack(null);
            ft.commit();
        } else if (id == R.id.add_wx_rl) {
            // The loading dialog is closed by the QR observer when a non-null reply arrives. A
            // null reply shows a toast and leaves the dialog open.
            sendGetQRCode(deviceId);
            SelnevikDialog.showUploading.show(getActivity(),30000);
        }
    }

    private void sendGetPsbInfo() {
        // The reply is delivered on the "AM_key_get_psb_info" key.
        AMpubReq.INSTANCE.getPsbInfo(CGI.getPsbIp(),CGI.getUacToken(), userEmail,deviceId);
    }

    /**
     * Both collections are cleared and then hold exactly the entries of the array: duplicates are
     * skipped in the list, and the map keeps the last bean for each address.
     */
    private void requestEmailList(List<UserEmailInfoBean.EmailBean.UserEmailBean> emailArr) {
        LOG.e("emailArr" + emailArr);
        // Null or empty input still clears both collections, but returns before the adapter is
        // notified.
        if (emailArr == null || emailArr.size() == 0) {
            emailMap.clear();
            emailList.clear();
            return;
        }
        emailMap.clear();
        emailList.clear();
        for (int j = 0; j < emailArr.size(); j++) {
            UserEmailInfoBean.EmailBean.UserEmailBean pushEmail = emailArr.get(j);
            if (pushEmail == null) continue;

            String mailStr = pushEmail.getEmail();
            // A missing address is stored under the key "", so such entries share one row.
            if (mailStr == null || mailStr.length() == 0) mailStr = "";
            String enable = pushEmail.getEnable();
            if (enable != null && enable.length() != 0) {
            }
            if (emailList != null && !emailList.contains(mailStr)) {
                emailList.add(mailStr);
            }
            emailMap.put(mailStr, pushEmail);
        }
        // Redraws after both collections are rebuilt, since getView reads the list and the map
        // together.
        myAdapter.notifyDataSetChanged();
    }

    /**
     * Builds two lists that run in parallel: index i holds an address and its enable flag. For
     * example, emailList [a, b] with flags "1" and "0" sends addresses [a, b], flags ["1", "0"],
     * and count 2. Every address must have a map entry, or the loop dereferences null.
     */
    public void sendPushEmailSelect() {
        List<String> tmpList = new ArrayList<String>();
        List<String> myList = new ArrayList<String>();
        int emailCount = emailList.size();
        String psbIp = CGI.getPsbIp();
        String uacToken = CGI.getUacToken();
        for (int i = 0; i < emailCount; i++) {
            tmpList.add(emailList.get(i));
            myList.add(emailMap.get(emailList.get(i)).getEnable());
        }
        AMpubReq.INSTANCE.sendPushEmailSelect(psbIp, uacToken, userEmail, deviceId, CGI.appID, tmpList, myList, emailCount);
    }

    /**
     * Sends only the server delete request for the address. The caller removes the row from
     * emailList.
     */
    private void sendDeletEmail(int position, String email) {
        String psbIp = CGI.getPsbIp();
        String uacToken = CGI.getUacToken();
        AMpubReq.INSTANCE.sendEmailDelete(psbIp, uacToken, userEmail, deviceId, email);
    }

    public void sendGetQRCode(String gid) {
        // The reply arrives on "AM_key_qr_code" and is handled by AmKeyQrcodeObserve.
        AMpubReq.INSTANCE.sendGetQRCode(CGI.getPsbIp(), CGI.appID, gid, userEmail);
    }

    private void sendGetBindList() {
        // The reply arrives on "AM_key_bind_list" as a JSON string and is handled by
        // getBindListObserve.
        AMpubReq.INSTANCE.sendBindList(CGI.getPsbIp(), CGI.appID, deviceId,userEmail);
    }

    public void setPushWXEnable(String gid, String openid, String enable) {
        // The enable value is sent as given; WX row toggles pass "1" or "0".
        AMpubReq.INSTANCE.sendPushWXEnable(CGI.getPsbIp(), CGI.appID, gid, userEmail, openid, enable);
    }

    /**
     * Removes the binding for one openid on the server. deleteWX has already removed the row
     * locally.
     */
    public void delBind(String gid, String openid) {
        AMpubReq.INSTANCE.sendDelBind(CGI.getPsbIp(), CGI.appID, gid, userEmail, openid);
    }

    /**
     * Shows the bitmap in a dialog as wide as the default display that ignores outside touches.
     * Its button starts a thread to save the image, then launches the other app and dismisses at
     * once, without waiting for the save to finish.
     */
    public void showQRImage(Bitmap bitmap) {
        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        window.setLayout(display.getWidth(), WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_qrimage_dialog);
        build.setCanceledOnTouchOutside(false);
        ImageView qr_image = (ImageView) build.findViewById(R.id.qr_image);
        qr_image.setImageBitmap(bitmap);
        Button qr_btn = (Button) build.findViewById(R.id.qr_btn);
        qr_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                synchronized(lock){
                    Thread saveThr = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The target directory comes from FCI for this user and gid. saveFile
                            // creates the directory if it is missing.
                            String path = FCI.getQRPath(H4sCtrl.getCache().getUsername(),deviceId);
                            saveFile(bitmap,path); 
                        }
                    });
                    saveThr.start();
                }
                gotoWX();
                build.dismiss();
            }
        });
    }
	
	   /**
	    * Writes the bitmap as a JPEG at quality 100 into the given directory, then registers it
	    * with the system image store and requests a media scan. The file name follows the pattern
	    * yyyyMMdd_HHmmss with US locale, which gives eight date digits, an underscore, six time
	    * digits, then ".jpg".
	    */
	   public void saveFile(Bitmap bm,String filePath){

        File fd = new File(filePath);

        // The path is treated as a directory, and mkdirs creates any missing parents.
        if(!fd.exists()){

            fd.mkdirs();
        }

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        Date curDate = new Date(System.currentTimeMillis());
        String filename = dateFormat.format(curDate)+".jpg";

        File file = new File( fd, filename );

        FileOutputStream fos = null;

        try{

            // If opening or writing fails, the error is only printed and the steps below still run
            // with the same file object.
            fos = new FileOutputStream(file);

            //利用compress函数把图片保存到指定的FileOuputStream中

            bm.compress(Bitmap.CompressFormat.JPEG,100,fos);

            //刷新输出流

            fos.flush();

            //关闭输出流

            fos.close();

        }catch (FileNotFoundException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        }

        try {

            //把生产的图片保存到系统中，否则在系统图库中找不到我们生成的图片

            MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), file.getAbsolutePath(), filename, null);

        } catch (FileNotFoundException e) {

            e.printStackTrace();

        }

        //发送广播，在系统中更新我们刚才生成的图片，这样我们刚才生成的图片才能在图库中找到

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));

        getActivity().sendBroadcast(intent);

    }


    /**
     * Launches the other app's launcher activity by explicit component in a new task. If that app
     * is not installed, startActivity throws ActivityNotFoundException and a toast is shown
     * instead.
     */
    private void gotoWX() {
        try {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(getActivity(), R.string.aw1_ip116_no_wx);
        }
    }

    /**
     * Sums the measured heights of freshly created rows and sets that sum as the list height, so
     * every row shows without the list scrolling. For example, three rows of 120 px give a height
     * of 360. Dividers and padding are not added, and a null adapter leaves the height unchanged.
     */
    public static void setListViewHeightBasedOnChildren(FastListView listView, ListAdapter adapter) {
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    @Override
    public void onNeedFresh() {
    }

    @Override
    public void onNeedLoad() {
    }

    /**
     * Rows come from emailList for order and from emailMap for the enable flag. Toggling a row
     * changes only the stored bean; the change reaches the server later through
     * sendPushEmailSelect.
     */
    class mAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return emailList.size();
        }

        @Override
        public Object getItem(int i) {
            return emailList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (contentView == null) {
                contentView = LayoutInflater.from(getActivity()).inflate(R.layout.aw1_push_msg_email_itme, null);
                viewHolder = new ViewHolder();
                viewHolder.email_enable = (ImageView) contentView.findViewById(R.id.email_notification);
                viewHolder.email = (TextView) contentView.findViewById(R.id.email_name);
                viewHolder.del_btn = (LinearLayout) contentView.findViewById(R.id.aw1_setaccess_del);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            final String email = emailList.get(position);
            // The row's bean is looked up by address, so a list entry without a map key throws on
            // the next line.
            final UserEmailInfoBean.EmailBean.UserEmailBean pushEmail = emailMap.get(email);
            String enable = pushEmail.getEnable();
            if (email != null && email.length() != 0) {
                viewHolder.email.setText(email);
            }
            if (enable != null && enable.equals("1")) {
                viewHolder.email_enable.setImageResource(R.drawable.selnevik_checkbox_icon_on);
                viewHolder.isEmailCheck = true;
            } else {
                viewHolder.isEmailCheck = false;
                viewHolder.email_enable.setImageResource(R.drawable.selnevik_checkbox_icon_off);
            }
            final ViewHolder holder = viewHolder;
            // The holder flag mirrors the icon so a click knows which way to flip. Putting the
            // same bean back under the same key keeps the map consistent.
            viewHolder.email_enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.isEmailCheck) {
                        holder.isEmailCheck = false;
                        holder.email_enable.setImageResource(R.drawable.selnevik_checkbox_icon_off);
                        pushEmail.setEnable("0");
                        emailMap.put(email, pushEmail);
                    } else {
                        holder.email_enable.setImageResource(R.drawable.selnevik_checkbox_icon_on);
                        holder.isEmailCheck = true;
                        pushEmail.setEnable("1");
                        emailMap.put(email, pushEmail);
                    }
                }
            });
            // The position is captured when the row is bound. The delete dialog removes by that
            // index, so it must still match the list when the user confirms.
            viewHolder.del_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteEmail(position, email);
                }
            });
            return contentView;
        }

        /**
         * Cached child views for one recycled row. isEmailCheck mirrors the displayed checkbox
         * state.
         */
        class ViewHolder {
			private boolean isEmailCheck;
            private TextView email;
            private ImageView email_enable;
            private LinearLayout del_btn;
        }
    }

    /**
     * Rows come from wx_list and reuse the email row layout. Unlike email rows, a toggle is sent
     * to the server immediately.
     */
    class WXAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return wx_list.size();
        }

        @Override
        public Object getItem(int position) {
            return wx_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (contentView == null) {
                contentView = View.inflate(mContext, R.layout.aw1_push_msg_email_itme, null);
                viewHolder = new ViewHolder();
                viewHolder.wx_enable = (ImageView) contentView.findViewById(R.id.email_notification);
                viewHolder.wx_name = (TextView) contentView.findViewById(R.id.email_name);
                viewHolder.del_btn = (LinearLayout) contentView.findViewById(R.id.aw1_setaccess_del);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            final PushBean.PushWX pushWX = wx_list.get(position);
            String nickname = pushWX.getNickname();
            final String openid = pushWX.getOpenid();
            if (nickname != null && nickname.length() != 0) {
                viewHolder.wx_name.setText(nickname);
            }
            viewHolder.del_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteWX(position, openid);
                }
            });
            String enable = pushWX.getEnable();
            if (enable != null && enable.equals("1")) {
                viewHolder.wx_enable.setImageResource(R.drawable.selnevik_checkbox_icon_on);
                viewHolder.isWXCheck = true;
            } else {
                viewHolder.isWXCheck = false;
                viewHolder.wx_enable.setImageResource(R.drawable.selnevik_checkbox_icon_off);
            }
            final ViewHolder holder = viewHolder;
            // The bean is flipped first, then its new value is sent with setPushWXEnable. The list
            // is redrawn so icons follow the bean state.
            viewHolder.wx_enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.isWXCheck) {
                        holder.isWXCheck = false;
                        holder.wx_enable.setImageResource(R.drawable.selnevik_checkbox_icon_off);
                        pushWX.setEnable("0");
                    } else {
                        holder.wx_enable.setImageResource(R.drawable.selnevik_checkbox_icon_on);
                        holder.isWXCheck = true;
                        pushWX.setEnable("1");
                    }
                    setPushWXEnable(deviceId, openid, pushWX.getEnable());
                    notifyDataSetChanged();
                }
            });

            return contentView;
        }

        class ViewHolder {
            private TextView wx_name;
            private ImageView wx_enable;
            private LinearLayout del_btn;
			private boolean isWXCheck;
        }
    }

    /**
     * Any open dialog is dismissed first so only one confirmation shows. The button with id
     * custom_dialog_cancel_1 is labelled yes and performs the delete; the one labelled no only
     * dismisses.
     */
    private void deleteEmail(final int position, final String email) {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(window.getAttributes().MATCH_PARENT, window.getAttributes().MATCH_PARENT);
        window.setContentView(R.layout.h4_custom_dialog);
        Button cancel = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
        TextView msg_tv = (TextView) build.findViewById(R.id.dialog_tv);
        cancel.setBackgroundResource(R.drawable.w120_bt_gray_selector_right);
        ok.setBackgroundResource(R.drawable.w120_bt_blue_selector_left);
        cancel.setTextColor(getResources().getColor(R.color.color_939399));
        ok.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        ok.setText(R.string.selnevik_no);
        cancel.setText(R.string.selnevik_yes);
        prv_warning.setText(R.string.selnevik_reminder);
        msg_tv.setText(getString(R.string.selnevik_notification_email_delete));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                build.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The server request goes first, then the local row removal by position. After
                // that, the adapter is redrawn and the list height is recomputed for the shorter
                // list.
                sendDeletEmail(position, email);
                emailList.remove(position);
                myAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(email_list, myAdapter);
                build.dismiss();
            }
        });
    }

    /**
     * Uses the same dialog layout and button roles as deleteEmail, with the WX message. Here the
     * local row is removed before the unbind request is sent.
     */
    private void deleteWX(final int position, final String openid) {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(window.getAttributes().MATCH_PARENT, window.getAttributes().MATCH_PARENT);
        window.setContentView(R.layout.h4_custom_dialog);
        Button cancel = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
        TextView msg_tv = (TextView) build.findViewById(R.id.dialog_tv);
        cancel.setBackgroundResource(R.drawable.w120_bt_gray_selector_right);
        ok.setBackgroundResource(R.drawable.w120_bt_blue_selector_left);
        cancel.setTextColor(getResources().getColor(R.color.color_939399));
        ok.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        ok.setText(R.string.selnevik_no);
        cancel.setText(R.string.selnevik_yes);
        prv_warning.setText(R.string.selnevik_reminder);
        msg_tv.setText(getString(R.string.selnevik_notification_wx_delete));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                build.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wx_list.remove(position);
                delBind(deviceId, openid);
                wxAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(wx_lv, wxAdapter);
                build.dismiss();
            }
        });
    }

    /**
     * Removes exactly the three observers that onLiveDataEventForever adds, using the same keys
     * and instances, so each resume and stop pair leaves no observer behind.
     */
    private void onLiveDataEventRemove() {
        LiveDataBus.get("AM_key_get_psb_info", UserEmailInfoBean.class).removeObserver(getPsbInfoobserver);
        LiveDataBus.get("AM_key_qr_code", WxQrCodeBean.class).removeObserver(AmKeyQrcodeObserve);
        LiveDataBus.get("AM_key_bind_list", String.class).removeObserver(getBindListObserve);
    }

    private void onLiveDataEventForever() {
        // observeForever is not tied to a lifecycle, so these registrations last until
        // onLiveDataEventRemove runs in onStop.
        LiveDataBus.get("AM_key_get_psb_info", UserEmailInfoBean.class).observeForever(getPsbInfoobserver);
        LiveDataBus.get("AM_key_qr_code", WxQrCodeBean.class).observeForever(AmKeyQrcodeObserve);
        LiveDataBus.get("AM_key_bind_list", String.class).observeForever(getBindListObserve);
    }

    private Observer<UserEmailInfoBean> getPsbInfoobserver = new Observer<UserEmailInfoBean>() {
        @Override
        public void onChanged(@Nullable UserEmailInfoBean data) {
            // Null data passes through, and updataPspInfo ignores it.
            updataPspInfo(data);
        }
    };

    /**
     * On a non-null reply, the loading dialog closes and the image at the returned URL is fetched
     * on a new thread, since network work cannot run on the main thread. The bitmap is then posted
     * to handler, which builds the dialog on the thread that owns the views. A null reply shows a
     * bad-request toast.
     */
    private Observer<WxQrCodeBean> AmKeyQrcodeObserve = new Observer<WxQrCodeBean>() {
        @Override
        public void onChanged(@Nullable final WxQrCodeBean data) {
            if (data != null) {
				SelnevikDialog.showUploading.close();
				 new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = MyUtil.getImage(data.getUrl());
						Message msg = new Message();
						msg.obj = bitmap;
						handler.sendMessage(msg);
					}
				}).start();

            } else {
                ToastUtil.showToast(getActivity(), R.string.selnevik_toast_status_badrequest);
            }
        }
    };

	/**
	 * Created without a looper argument, so it binds to the thread that builds the fragment. Every
	 * message it receives is treated as a QR bitmap to show.
	 */
	Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				showQRImage((Bitmap)msg.obj);
			}
		};

    /**
     * Parses a JSON object whose "list" array holds one object per binding. Only the openid,
     * nickname, headimgurl and enable keys are copied into each bean. For example,
     * {"list":[{"openid":"o","nickname":"n","enable":"1"}]} yields one bean that shows as n and is
     * checked. A JSONException is printed, and the current list stays as it was.
     */
    private Observer<String> getBindListObserve = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String data) {
            if (data != null) {
                SelnevikDialog.showUploading.close();
                try {
                    JSONObject jsObj = new JSONObject(data);
                    JSONArray jsArr = jsObj.getJSONArray("list");
                    int length = jsArr.length();
                    List<PushBean.PushWX> pushWX_list = new ArrayList<>();
                    PushBean pb = new PushBean();
                    for (int i = 0; i < length; i++) {
                        // Each element is read as a string and parsed again, so elements must be
                        // JSON objects or JSON text.
                        String temp = jsArr.getString(i);
                        JSONObject jsobj = new JSONObject(temp);
                        Iterator<String> iterator = jsobj.keys();
                        PushBean.PushWX wbean = new PushBean.PushWX();

                        while (iterator.hasNext()) {
                            String key = iterator.next().toString();
                            // getString returns non-string values such as numbers as their text,
                            // so an enable value of 1 still becomes "1".
                            String value = jsobj.getString(key);
                            if (key == null) key = "";
                            if (value == null) value = "";
                            if (key.equals("openid")) {
                                wbean.setOpenid(value);
                            } else if (key.equals("nickname")) {
                                wbean.setNickname(value);
                            } else if (key.equals("headimgurl")) {
                                wbean.setHeadimgurl(value);
                            } else if (key.equals("enable")) {
                                wbean.setEnable(value);
                            }
                        }
                        pushWX_list.add(wbean);
                    }
                    pb.setWxList(pushWX_list);
                    wx_list.clear();
                    // wx_list now refers to the list held by pb, which is the same list the
                    // adapter reads through the field.
                    wx_list = pb.getWxList();
                    // An empty list turns the switch off. The switch listener then writes "0" into
                    // pBean, so the next settings request sends WX as disabled.
                    if (wx_list.size() == 0) {
                        wx_swichBtn.setChecked(false);
                        add_wx_rl.setVisibility(View.GONE);
                        wx_edit_ly.setVisibility(View.GONE);
                        wx_lv.setVisibility(View.GONE);
                    } else {
                        wxAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(wx_lv, wxAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showToast(getActivity(), R.string.selnevik_toast_status_badrequest);
            }
        }
    };

    /**
     * A plain holder pairing an address with its enable flag as strings.
     */
    class PushEmail {
        private String email;
        private String enable;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getEnable() {
            return enable;
        }

        public void setEnable(String enable) {
            this.enable = enable;
        }
    }
}
