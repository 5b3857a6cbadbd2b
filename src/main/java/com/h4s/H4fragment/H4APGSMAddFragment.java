/*
 * Drives the last step of adding a GSM device by its ID. The Next button sends a bind request and
 * starts a countdown, and results then arrive through three LiveDataBus keys. The observers are
 * registered in onResume and removed in onStop. A bind reply of "200" stores the ID and asks for
 * the device list, while any other reply, or the countdown running out, shows a retry dialog. When
 * an online-state event carries the same ID, the countdown is cancelled, a timezone settings
 * message is sent to the device and the success screen replaces this one.
 */
package com.h4s.H4fragment;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.am.AMpubReq;
import com.base.jninative.NativeSendMsg;
import com.base.livebus.LiveDataBus;
import com.base.mvpbase.model.DeviceListResp;
import com.base.utils.AccountMger;
import com.base.utils.CGI;
import com.base.utils.LogCtrl;
import com.h4s.BcpMessage;
import com.h4s.H4sCtrl;
import com.h4s.dataProcess.deviceListDataProcess;
import com.module.h4s.R;

import java.util.TimeZone;

public class H4APGSMAddFragment extends Fragment {
    private static final LogCtrl LOG = LogCtrl.getLog();

    private LinearLayout bottom_btn;
    private ProgressBar pb_loading;
    private ImageView title_back;


    private FragmentManager fm;
    AccountMger acMger;

    /**
     * Countdown for the current bind attempt, or null when none has been started. Each new attempt
     * cancels the old timer first, so an earlier timer cannot later fire onFinish and open a
     * second dialog.
     */
    private MyCountDownTimer mc;
    /**
     * Device ID taken from the "GSMUID" argument. It is used for the bind request, to match online
     * events and for the timezone message, and it is passed on to the APN screen.
     */
    private String mGid;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.h4_gsm_add_device, null);
        //得到传过来的值
        mGid = getArguments().getString("GSMUID");

        fm = getActivity().getSupportFragmentManager();
        acMger = H4sCtrl.getAcMger();

        // These three views belong to the host activity, not to this layout, so the activity
        // layout must contain all three ids. They are hidden so that only this fragment's own
        // header shows.
        ImageView delete_colse=(ImageView) getActivity().findViewById(R.id.image_aw1_delete_close);
        TextView netconf_title=(TextView)getActivity().findViewById(R.id.text_aw1_netconf_title);
        RelativeLayout rl_title =(RelativeLayout) getActivity().findViewById(R.id.rl_title);
        rl_title.setVisibility(View.GONE);
        netconf_title.setVisibility(View.GONE);
        delete_colse.setVisibility(View.GONE);

        // The button row starts visible and the spinner hidden. MyCountDownTimer swaps them while
        // a bind attempt is pending.
        bottom_btn = (LinearLayout) view.findViewById(R.id.bottom_btn);
        bottom_btn.setVisibility(View.VISIBLE);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        pb_loading.setVisibility(View.GONE);

        //返回的按钮
        title_back = view.findViewById(R.id.title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        Button apn_setting_btn = (Button) view.findViewById(R.id.apn_setting_btn);


        Button ap_next_btn = (Button) view.findViewById(R.id.ap_next_btn);
        ap_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the bind request with the cached user name and mGid. The reply comes back
                // later on "AM_key_uid_add_device".
                AMpubReq.INSTANCE.getUidAddDevice(CGI.getPsbIp(),CGI.getUacToken(),H4sCtrl.getCache().getUsername(),mGid);
                if (mc != null) {
                    mc.cancel();
                    mc = null;
                }
                // 180000 ms with a 1000 ms interval is a three-minute wait of 180 ticks. onTick
                // does nothing, so only onFinish matters.
                mc = new MyCountDownTimer(180000, 1000);
                mc.start();
            }
        });

        apn_setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the APN screen in the shared container with the same "GSMUID" argument.
                // addToBackStack lets Back return here.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction tsc = fm.beginTransaction();
                H4APGSMAPNFragment h4APGSMAPNFragment = new H4APGSMAPNFragment();
                Bundle bundle = new Bundle();
                bundle.putString("GSMUID",mGid);
                h4APGSMAPNFragment.setArguments(bundle);
                tsc = fm.beginTransaction();
                tsc.replace(R.id.frame_root_net_config, h4APGSMAPNFragment);
                tsc.addToBackStack(null);
                tsc.commit();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // observeForever is not tied to the lifecycle, so onStop must remove these same observer
        // instances. Otherwise they would keep firing after this screen has stopped.
        onLiveDataEventForever();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping abandons a pending attempt. The timer is cancelled so it cannot pop up the
        // dialog later, and the button row is restored for when the user comes back.
        if(mc != null){
            mc.cancel();
            mc=null;
            bottom_btn.setVisibility(View.VISIBLE);
            pb_loading.setVisibility(View.GONE);
        }
        onLiveDataEventRemove();
    }

    /**
     * Uses the same keys and observer fields as onLiveDataEventForever; any mismatch would leave
     * an observer attached.
     */
    private void onLiveDataEventRemove() {
        LiveDataBus
                .get("AM_key_uid_add_device", String.class)
                .removeObserver(pushAddDeviceobserver);

        LiveDataBus
                .get("key_device_online_state", String.class)
                .removeObserver(onlineStateObserver);
        LiveDataBus
                .get("AM_key_get_device_list", DeviceListResp.class)
                .removeObserver(getDeviceListObserver);
    }


    private void onLiveDataEventForever() {
        LiveDataBus
                .get("AM_key_uid_add_device", String.class)
                .observeForever(pushAddDeviceobserver);

        LiveDataBus
                .get("key_device_online_state", String.class)
                .observeForever(onlineStateObserver);
        LiveDataBus
                .get("AM_key_get_device_list", DeviceListResp.class)
                .observeForever(getDeviceListObserver);
    }

    //绑定设备的返回值
    private Observer<String> pushAddDeviceobserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String s) {
            LOG.d("---AM_KEY_UID_ADD_DEVICE---"+s);
            // Only the exact string "200" counts as success: the ID becomes the cached H4 gid and
            // a device-list request follows, answered on "AM_key_get_device_list". Any other value
            // ends the attempt early, but only when a countdown exists: the timer is cancelled,
            // the button row returns and the retry dialog opens.
            if(s.equals("200")){
                H4sCtrl.getCache().setH4Gid(mGid);

                String username = H4sCtrl.getCache().getUsername();

                AMpubReq.INSTANCE.getDeviceList(CGI.getUacIp(),CGI.getUacToken(),username);

            }else{
                if(mc != null){
                    mc.cancel();
                    bottom_btn.setVisibility(View.VISIBLE);
                    pb_loading.setVisibility(View.GONE);
                    showBuild();
                }
            }
        }
    };
    //拿到设备列表
    private Observer<DeviceListResp> getDeviceListObserver = new Observer<DeviceListResp>() {
        @Override
        public void onChanged(@Nullable DeviceListResp DeviceListresp) {
            LOG.d("KEY_GET_DEVICE_LIST ===》》》");
            // Hands the list response and the activity to deviceListDataProcess. This screen does
            // not navigate here; only the online-state event moves it on.
            deviceListDataProcess.INSTANCE.dataProcess(DeviceListresp,
                    getActivity());
        }
    };
    //拿到设备上线的信息
    private Observer<String> onlineStateObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String gidlist) {
            LOG.d("KEY_DEVICE_ONLINE_STATE ===》》》");
            // Acts only when the event value equals mGid exactly. Events for other devices, and a
            // null or empty mGid, are ignored.
            if (mGid != null && mGid.length() != 0 && mGid.equals(gidlist)) {
                if(mc != null){
                    mc.cancel();
                }
                // The device is told the phone's default time-zone ID and the current time in
                // whole seconds; for example, 12345678 ms becomes "12345".
                String value = TimeZone.getDefault().getID();
                String shotTime = 	System.currentTimeMillis()/1000+"";
                sendSetTimezone(value,shotTime,mGid);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction aw1_transaction = fragmentManager.beginTransaction();
                H4APSuccFragment h4APSuccFragment = new H4APSuccFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Replaces the shared container with the success screen and keeps this one on the
                // back stack.
                transaction.replace(R.id.frame_root_net_config, h4APSuccFragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }
        }
    };

    /**
     * Countdown bound to one bind attempt. Constructing it already hides the button row and shows
     * the spinner, so the UI switches before start() is called. onFinish restores both and opens
     * the retry dialog.
     */
    class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            bottom_btn.setVisibility(View.GONE);
            pb_loading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            bottom_btn.setVisibility(View.VISIBLE);
            pb_loading.setVisibility(View.GONE);
            showBuild();
        }
    }

    /**
     * Shows a full-screen dialog offering three choices: retry, APN setup, or the AP guide.
     * Touching outside the dialog does not close it, so the user must pick one; each button
     * dismisses the dialog before acting.
     */
    private void showBuild(){
        final Dialog Build = new Dialog(getActivity(),R.style.dialog);
        Build.show();
        Window window = Build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_gsm_dialog);//设置弹出框加载的布局
       Build.setCanceledOnTouchOutside(false);
        Button retry_btn = (Button) Build.findViewById(R.id.gsm_retry_btn);
        retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Build.dismiss();
                // As with the Next button, the previous timer is cancelled before the request is
                // sent again.
                if(mc != null){
                    mc.cancel();
                    mc=null;
                }
                // Retry sends the bind request again and waits 30000 ms (30 s) for the online
                // event.
                AMpubReq.INSTANCE.getUidAddDevice(CGI.getPsbIp(),CGI.getUacToken(),H4sCtrl.getCache().getUsername(),mGid);
                mc = new MyCountDownTimer( 30000, 1000);
                mc.start();
            }
        });
        Button apn_btn = (Button) Build.findViewById(R.id.gsm_apn_btn);
        apn_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same navigation as the APN button on the main layout, with mGid passed along.
                Build.dismiss();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction tsc = fm.beginTransaction();
                H4APGSMAPNFragment h4APGSMAPNFragment = new H4APGSMAPNFragment();
                Bundle bundle = new Bundle();
                bundle.putString("GSMUID",mGid);
                h4APGSMAPNFragment.setArguments(bundle);
                tsc = fm.beginTransaction();
                tsc.replace(R.id.frame_root_net_config, h4APGSMAPNFragment);
                tsc.addToBackStack(null);
                tsc.commit();
            }
        });
        Button ap_btn = (Button) Build.findViewById(R.id.gsm_ap_btn);
        ap_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other routes, this replace is not added to the back stack, so Back
                // will not come back to this screen. The guide is tagged "DevicesListFragmentTag".
                Build.dismiss();
                H4APGuideFragment  deviceFragment=new H4APGuideFragment();
                fm.beginTransaction().replace(R.id.frame_root_net_config, deviceFragment, "DevicesListFragmentTag").commit();
            }
        });

    }

    /**
     * Builds a "settings" action message with action "set_timeinfo" and the given location and
     * timestamp, then sends it over the native channel. A null uid sends nothing.
     */
    public void sendSetTimezone(String location,String timestamp,String uid) {
        if (uid == null) {
            return;
        }
        String name = H4sCtrl.getCache().getUserNickname();
        // With no nickname, the sender name falls back to the user name cut before its first "@";
        // for example, "user@mail" becomes "user". A user name with no "@" is used whole.
        if (name ==null ||name.length() ==0){
            name = H4sCtrl.getCache().getUsername();
            int end = name.indexOf("@");
            if (end >= 0) {
                name = name.substring(0,end);
            }
        }
        String realname = name;
        // acMger must already hold an account for uid. Its client ID becomes the target inside the
        // message, while doSendChat addresses the raw uid.
        String targetName =  acMger.getAccount(uid).getClientId();
        Bundle bundle = new Bundle();
        bundle.putString("action", "set_timeinfo");
        bundle.putString("location", location);
        bundle.putString("timestamp",timestamp);
        String bcpmsg = BcpMessage.buildActionMessageK1(realname,
                targetName,
                uid,
                "settings",
                bundle);
        doSendChat(uid, bcpmsg);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a countdown that is still held here, so it cannot call onFinish on this
        // fragment's views after destruction.
        if (mc != null) {
            mc.cancel();
        }
    }

    /**
     * Drops the send when either argument is null; otherwise the content goes to NativeSendMsg
     * with targetName as the recipient.
     */
    protected void doSendChat(String targetName, String content) {
        if (targetName == null || content == null) {
            return;
        }
        NativeSendMsg.getInstance().SendMessage(targetName, content);
    }
}
