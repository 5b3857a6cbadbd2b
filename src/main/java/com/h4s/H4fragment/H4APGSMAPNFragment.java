/*
 * Sends an APN setting to a device by SMS, asks the server to add that device to the account, then
 * waits for it to come online. OK builds a Base64 JSON command, opens the SMS app, requests the
 * add and starts a countdown that swaps the button for a progress bar. Three LiveDataBus
 * observers, attached in onResume and detached in onStop, handle the add result, the refreshed
 * device list and the online event. When the device goes online, the phone's time zone and time
 * are pushed to it and a success screen follows; on timeout, a dialog offers retry, close or the
 * AP guide.
 */
package com.h4s.H4fragment;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONException;
import org.json.JSONObject;

public class H4APGSMAPNFragment extends Fragment implements View.OnClickListener{

    private static final LogCtrl LOG = LogCtrl.getLog();
    private View view;
    private Dialog build;
    private FragmentManager fm;
    private Button okBtn;
    private ProgressBar lodingProgress;
    private EditText apn_et, userName_et, password_et, phoneNumber_et;
    private ImageView back_iv;
    private AccountMger acMger;
    private String mGid;  //设备id




    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment must be created with arguments; without them getArguments() returns null
        // and this throws, and a missing "GSMUID" key leaves mGid null, so no online event ever
        // matches.
        mGid = getArguments().getString("GSMUID");
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.h4_ap_gsm_apn, null);
        // fm is the activity's manager, used later by the dialog's AP button to replace the whole
        // config screen.
        fm = getActivity().getSupportFragmentManager();
        acMger = H4sCtrl.getAcMger();
        initView();
        return view;
    }

    //添加设备结果回调
    private Observer<String> pushAddDeviceobserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String s) {
            LOG.d("---AM_KEY_UID_ADD_DEVICE---"+s);
            // Only the exact result "200" counts as success; any other code cancels the waiting
            // timer and brings the OK button back so the user can send again.
            if (s.equals("200")) {
                // 添加成功，获取一次设备
                // 这里将要设置的设备名缓存进去，
                H4sCtrl.getCache().setH4Gid(mGid); //缓存当前gid
                String name = H4sCtrl.getCache().getUsername();
                AMpubReq.INSTANCE.getDeviceList(CGI.getUacIp(), CGI.getUacToken(), name);
            } else {
                // 停止倒计时器
                if (mc != null) {
                    mc.cancel();
                    okBtn.setVisibility(View.VISIBLE);
                    lodingProgress.setVisibility(View.GONE);
                }

            }
        }
    };
    /**
     * The active countdown, or null before OK is tapped and after the online event is handled; the
     * online observer uses null to ignore events, and onDestroy cancels whatever is left.
     */
    private MyCountDownTimer mc;

    //获取设备列表回调
    private Observer<DeviceListResp> getDeviceListObserver = new Observer<DeviceListResp>() {
        @Override
        public void onChanged(@Nullable DeviceListResp deviceListResp) {
            LOG.d("KEY_GET_DEVICE_LIST ===》》》" );
            // The response is handed on unchanged together with the host activity; this fragment
            // keeps nothing from it.
            deviceListDataProcess.INSTANCE.dataProcess(deviceListResp, getActivity());
        }
    };

    //添加设备成功后 设备的状态回调 (在线)
    private Observer<String> onlineStateObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String s) {
            LOG.d("KEY_DEVICE_ONLINE_STATE ===》》》" );
            //先判断是否是当前 Gid
            if (mGid != null && mGid.length() != 0 && mGid.equals(s)) {
                //终止ap倒计时
                // With no timer (OK not tapped, or success already handled) the event is
                // ignored. Cancelling here stops onFinish, so the timeout dialog never appears
                // after the device is online.
                if (mc == null) {
                    return;
                }
                mc.cancel();
                mc = null;

                //设置设备时区时间
                String id = TimeZone.getDefault().getID();
                // Seconds since the epoch as a decimal string; for example, 12345678 ms becomes
                // "12345".
                String ts = (System.currentTimeMillis()/1000) + "";
                // Uses the phone's default zone ID and the current time; mGid was already checked
                // as non-null above, so the command is not skipped.
                sendSetTimezone(id, ts, mGid);


                //添加成功，进入成功界面
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.beginTransaction();
                H4APSuccFragment succFragment = new H4APSuccFragment();
                FragmentTransaction transaction = fm.beginTransaction();
                // Replaces this fragment in the shared config container and keeps the step on the
                // back stack, so back returns to the APN form.
                transaction.replace(R.id.frame_root_net_config, succFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // observeForever is not tied to the lifecycle, so each registration here is paired with
        // the removal in onStop to keep the observers from outliving the visible screen.
        onLiveDataEventForever();
    }

    @Override
    public void onStop() {
        super.onStop();
        onLiveDataEventRemove();
    }




    //移除消息订阅
    private void onLiveDataEventRemove() {
        LiveDataBus.get("AM_key_uid_add_device", String.class)
                .removeObserver(pushAddDeviceobserver);
        LiveDataBus.get("key_device_online_state", String.class)
                .removeObserver(onlineStateObserver);

        LiveDataBus.get("AM_key_get_device_list", DeviceListResp.class)
                .removeObserver(getDeviceListObserver);
    }

    //添加消息订阅
    private void onLiveDataEventForever() {
        LiveDataBus.get("AM_key_uid_add_device", String.class)
                .observeForever(pushAddDeviceobserver);
        LiveDataBus.get("key_device_online_state", String.class)
                .observeForever(onlineStateObserver);

        LiveDataBus.get("AM_key_get_device_list", DeviceListResp.class)
                .observeForever(getDeviceListObserver);
    }

    private void initView() {

        //隐藏标题
        ImageView img = getActivity().findViewById(R.id.image_aw1_delete_close);
        TextView tv = getActivity().findViewById(R.id.text_aw1_netconf_title);
        RelativeLayout rl = getActivity().findViewById(R.id.rl_title);
        // These views belong to the host activity's layout, not this fragment's, so the activity
        // must contain all three ids; the shared title bar stays hidden while this screen shows.
        rl.setVisibility(View.GONE);
        tv.setVisibility(View.GONE);
        img.setVisibility(View.GONE);


        apn_et = (EditText) view.findViewById(R.id.apn_edit);
        userName_et = (EditText) view.findViewById(R.id.user_name_edit);
        password_et = (EditText) view.findViewById(R.id.pwd_edit);
        phoneNumber_et = (EditText) view.findViewById(R.id.phone_edit);
        back_iv = (ImageView) view.findViewById(R.id.title_back_iv);
        okBtn = (Button) view.findViewById(R.id.ok_btn);
        lodingProgress = view.findViewById(R.id.pb_loading);

        back_iv.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back_iv) {
            //返回上一层fragment
            getFragmentManager().popBackStack();
        } else if (id == R.id.ok_btn) {
            sendAPN();
        }
    }

    private void sendAPN()  {
        // APN and phone number are trimmed; user name and password are taken exactly as typed,
        // spaces included.
        String apn_s = apn_et.getText().toString().trim();
        String userName_s = userName_et.getText().toString();
        String phoneNumber = phoneNumber_et.getText().toString().trim();
        String psd_s = password_et.getText().toString();

        // An empty APN or phone number ends the send silently, with no message and no timer; user
        // name and password may be empty and go out as empty strings.
        if (apn_s == null || apn_s.length() == 0) {
            return;
        }

        if (userName_s == null || userName_s.length() == 0) {
            userName_s = "";
        }

        if (psd_s == null || psd_s.length() == 0) {
            psd_s = "";
        }

        if (phoneNumber == null || phoneNumber.length() == 0) {
            return;
        }

        JSONObject jo = new JSONObject();
        try {
            // The command carries four keys: cmd, apn, usr and pwd.
            jo.put("cmd", "set_apn");
            jo.put("apn", apn_s);
            jo.put("usr", userName_s);
            jo.put("pwd", psd_s);

            // NO_WRAP keeps the Base64 text on one line, so the SMS body has no line breaks;
            // getBytes() uses the platform default charset.
            String str = jo.toString();
            //base64编码
            String msg = Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);

            //发送短信
            sendSMS(phoneNumber, msg);

            //添加
            AMpubReq.INSTANCE.getUidAddDevice(CGI.getPsbIp(), CGI.getUacToken(), H4sCtrl.getCache().getUsername(), mGid);

            //开始计时
            mc = new MyCountDownTimer(3 * 60 * 1000, 1000);
            // 3 * 60 * 1000 = 180000 ms, so the device has three minutes to report online; onTick
            // does nothing, so the 1000 ms interval has no visible effect.
            mc.start();

        } catch (JSONException e) {
            // Every put runs before the SMS, the add request and the timer, so a JSON error leaves
            // all three undone and is only logged.
            e.printStackTrace();
        }


    }

    //发送短信
    public void sendSMS(String phoneNumber,String message){
        // smsto: with ACTION_SENDTO opens a messaging app with the recipient and body filled in;
        // the user still has to send it, and startActivity throws if no app handles the intent.
        Uri smsToUri = Uri.parse("smsto:"+phoneNumber);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", message);
        startActivity(intent);
    }

    /**
     * 设置时区
     * @param zoneId    时区
     * @param timeStamp 时间戳
     * @param str_gid   设备id
     */
    public void sendSetTimezone(String zoneId, String timeStamp, String str_gid) {
        // A null device id skips the command entirely.
        if (str_gid == null) {
            return;
        }

        String nickName = H4sCtrl.getCache().getUserNickname();  //用户昵称
        if (nickName == null || nickName.length() == 0) {
            // For example, a stored username "ab@cd" gives the nickname "ab".
            String name = H4sCtrl.getCache().getUsername();
            // Keeps the text before the first '@'; a name with no '@' is kept whole.
            int end = name.indexOf("@");
            nickName = end >= 0 ? name.substring(0, end) : name;  //昵称
        }

        // The device's client id from the account manager goes out as pubKey, so getAccount must
        // return an account for this gid.
        String pubKey = acMger.getAccount(str_gid).getClientId();
        String zone = zoneId;
        String ts = timeStamp;

        // cmd= { "action": "set_timeinfo", "location":time zone key, "timestamp": start_ts}
        Bundle cmd = new Bundle();
        cmd.putString("action", "set_timeinfo");
        cmd.putString("location", zone);
        cmd.putString("timestamp", ts);

        // The built text goes to the native layer through doSendChat, which drops it if either
        // argument is null.
        String result = BcpMessage.buildActionMessageK1(nickName, pubKey, str_gid, "settings", cmd);
        doSendChat(str_gid, result);
    }

    protected void doSendChat(String userId, String message) {
        if (userId != null && message != null) {
            NativeSendMsg.getInstance().SendMessage(userId, message);
        }
    }



    //创建一个计时器
    class MyCountDownTimer extends CountDownTimer {

        //millisInFuture  表示以毫秒为单位 倒计时的总数
        // 例如 millisInFuture=1000 表示1秒
        //countDownInterval 表示 间隔 多少毫秒 调用一次 onTick 方法
        //例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Building a timer already hides OK and shows the progress bar, so both the first send
            // and a retry update the UI before start() is called.
            okBtn.setVisibility(View.GONE);
            lodingProgress.setVisibility(View.VISIBLE);
        }
        @Override
        public void onFinish() {

            // On timeout the form is usable again before the dialog opens, so closing the dialog
            // leaves the user able to resend.
            okBtn.setVisibility(View.VISIBLE);
            lodingProgress.setVisibility(View.GONE);

            //完成倒计时弹出提醒
            showBuild();
        }
        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    //弹框
    private void showBuild() {
        // A new Dialog is built on every timeout; build holds the latest one, which each button
        // dismisses.
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        // The content is set after show() and fills the screen; touches outside it do not close
        // it.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_gsm_dialog);
        build.setCanceledOnTouchOutside(false);
        //重试
        Button retry = build.findViewById(R.id.gsm_retry_btn);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();

                //再次开启30S等待
                if (mc != null) {
                    mc.cancel();
                }
                // Retry only waits again, 30 * 1000 = 30000 ms, for the online event; it neither
                // resends the SMS nor repeats the add request.
                mc = new MyCountDownTimer(30 * 1000, 1000);
                mc.start();
            }
        });

        //设置APN成功 关闭弹框
        Button apn = build.findViewById(R.id.gsm_apn_btn);
        apn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

        //如果APN失败 点击进入添加AP流程
        Button ap = build.findViewById(R.id.gsm_ap_btn);
        ap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                H4APGuideFragment fragment = new H4APGuideFragment();
                // Replaces this screen with the AP guide without adding it to the back stack, so
                // back does not return here.
                fm.beginTransaction()
                        .replace(R.id.frame_root_net_config, fragment, "DevicesListFragmentTag")
                        .commit();
            }
        });
    }

    @Override
    public void onDestroy() {
        //在销毁的时候把倒计时清除了
        if (mc!=null) {
            // Cancelling keeps onFinish from touching the views or opening the dialog after the
            // fragment is gone.
            mc.cancel();
        }
        super.onDestroy();
    }

}
