/*
 * Shows push-notification settings for the device id cached in the application: an alert tone row,
 * an email-notification switch and a list of notification addresses. onCreate reads the user and
 * device ids; onCreateView then requests the user's push settings, and Response copies the
 * matching device's fields into the shared mApp.pBean and fills the tone label, switch and
 * emailMap. Switch and checkbox edits stay in emailEn and emailMap until onBack, which sends the
 * switch and tone when they differ from pBean, always posts the address list, and caches a tone
 * index. Deletions are sent at once and applied to emailMap.
 */
package com.selnevik.ip116.fragment;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.custom.view.SwitchButton;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息界面
 *
 */
public class IP116sPushMessFragment extends IP116sSettingBaseFragment implements View.OnClickListener, FastListView.FreshOrLoadListener {
    private View view;
    private TextView prompt_tone_tv;
    private RelativeLayout prompt_tone_rl, add_email_rl;
    /**
     * tone holds the tone's display text as received from the server; emailEn is "1" when email
     * notification is on and "0" when off, and stays null until a server reply or a switch change
     * sets it.
     */
    private String tone, emailEn;
    private String deviceId, userEmail;
    /**
     * Delete-confirmation dialog from deleteEmail, kept in a field so opening a new one first
     * dismisses the previous one.
     */
    private Dialog build;
    private SwitchButton email_swotchBtn;
    private LinearLayout email_list_lyt;
    private FastListView email_list;
    private mAdapter myAdapter;
    /**
     * Addresses keyed by their list position as decimal strings "0", "1", and so on. The adapter,
     * the delete shift and sendPushEmailSelect all look entries up by these keys, so the keys must
     * stay contiguous from "0".
     */
    private Map<String, PushEmail> emailMap = new HashMap<String, PushEmail>();
    private FragmentManager ftm;
    private FragmentTransaction ft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both ids must be set here, before onCreateView, because the settings request and
        // Response depend on them.
        userEmail = mApp.getCache().getUsername();
        deviceId = mApp.getCache().getIP116DeviceId();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(
                R.layout.ip116_fragment_set_pushmess, null);
        ftm = getActivity().getSupportFragmentManager();
        initView();
        // The reply arrives asynchronously and writes to views found by initView, so initView has
        // to run before this request is sent.
        sendGetPsbInfo();
        initActionTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 标题栏设置
     */
    private void initActionTitle() {
        setActionTitle();
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterTitleName.setText(R.string.aw1_ip116_set_messages);
        actionBack.setImageResource(R.drawable.ip116s_ic_back);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        actionBack.setVisibility(View.VISIBLE);
        actionCenterTitleName.setOnClickListener(this);
        actionBack.setOnClickListener(this);
    }

    private void initView() {
        ftm = getActivity().getSupportFragmentManager();
        // This transaction is begun once per view creation, and the tone and add-email clicks
        // each begin a new one before committing.
        ft = ftm.beginTransaction();

        // 提示音设置
        prompt_tone_rl = (RelativeLayout) view.findViewById(R.id.prompt_tone_rl);
        prompt_tone_rl.setOnClickListener(this);
        prompt_tone_tv = (TextView) view.findViewById(R.id.prompt_tone_tv);

        // 邮件通知
        email_swotchBtn = (SwitchButton) view.findViewById(R.id.emailSwitchBtn);
        add_email_rl = (RelativeLayout) view.findViewById(R.id.add_email_rl);
        add_email_rl.setOnClickListener(this);
        email_list_lyt = (LinearLayout) view.findViewById(R.id.email_list_lyt);
        email_swotchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on shows an informational dialog and reveals the address
                // list. The new value is only sent to the server later, from onBack or the
                // add-email click.
                if (isChecked) {
                    showBuild();
                    email_list_lyt.setVisibility(View.VISIBLE);
                    emailEn = "1";
                } else {
                    email_list_lyt.setVisibility(View.GONE);
                    emailEn = "0";
                }
            }
        });
        email_list = (FastListView) view.findViewById(R.id.email_lv);
        email_list.setCanPullDownOrNot(false);
        myAdapter = new mAdapter();
        email_list.setAdapter(myAdapter);
        email_list.setFreshOrLoadListener(this);
        // The tone row is hidden on Android 8.0 (API 26) and later and shown on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            prompt_tone_rl.setVisibility(View.GONE);
        } else {
            prompt_tone_rl.setVisibility(View.VISIBLE);
        }
    }

    private void showBuild() {
        // This dialog is local and separate from the build field used for delete confirmations;
        // its single button only dismisses it.
        final Dialog build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1s_dialog_show);
        build.setCanceledOnTouchOutside(false);
        Button buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    @Override
    public boolean onBack() {
        //返回时发送请求
        String smsEn = mApp.pBean.getSmshEn();
        // The tone and switch request is sent only when the local switch value differs from the
        // one cached in pBean, or when pBean has none.
        if (mApp.pBean.getEmailEn() == null || !mApp.pBean.getEmailEn().equals(emailEn)) {
            sendPushEmailTone(deviceId, tone, emailEn, smsEn);
        }
        // The address list and its enable flags are posted on every back press, whether or not
        // they changed.
        sendPushEmailSelect();
        ftm.popBackStack();
        if (tone != null && tone.length() != 0) {
            // The tone text is matched against the localized tone names in this order, and text
            // that matches none keeps index 0. For example, the text of aw1_ip116_set_bleep gives
            // index 2, which is cached as "2" for this device.
            Integer tone_index = 0;
            //Default,Classic,Bleep,Flow,Warning,Woof
            if (tone.equals(getString(R.string.aw1_ip116_set_Default))) {
                tone_index = 0;
            } else if (tone.equals(getString(R.string.aw1_ip116_set_classic))) {
                tone_index = 1;
            } else if (tone.equals(getString(R.string.aw1_ip116_set_bleep))) {
                tone_index = 2;
            } else if (tone.equals(getString(R.string.aw1_ip116_set_flow))) {
                tone_index = 3;
            } else if (tone.equals(getString(R.string.aw1_ip116_set_warning))) {
                tone_index = 4;
            } else if (tone.equals(getString(R.string.aw1_ip116_set_woof))) {
                tone_index = 5;
            }
            mApp.getCache().setPusMsgAW1Ringtone(deviceId, tone_index + "");
            // Returning true marks the back press as handled here.
            return true;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prompt_tone_rl: // 提示音修改
                // The local switch value is copied into the shared bean before leaving. Unless
                // pBean changes meanwhile, a later onBack comparison finds the two equal and skips
                // the tone and switch request.
                if (mApp.pBean.getEmailEn() == null || !mApp.pBean.getEmailEn().equals(emailEn)) {
                    mApp.pBean.setEmailEn(emailEn);
                }
                IP116AlertToneFragment alertToneFragment = new IP116AlertToneFragment();
                ft = ftm.beginTransaction();
                ft.replace(R.id.content_frame, alertToneFragment);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.add_email_rl: // 新增邮件
                String smsEn = mApp.pBean.getSmshEn();
                // Unlike onBack, this sends the current tone and switch state without comparing
                // against pBean, before the add-email screen opens.
                sendPushEmailTone(deviceId, tone, emailEn, smsEn);
                Ip116AddEmailFragment addEmail = new Ip116AddEmailFragment();
                ft = ftm.beginTransaction();
                ft.replace(R.id.content_frame, addEmail);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.ip116s_title_left_imgb:
                onBack();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //获取接口数据
    private void sendGetPsbInfo() {
        String url = SystemUtility.getPsbInfo2(userEmail);
        MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(sf);
        // Both handlers parse any non-null body with Response, so a failure reply in the same JSON
        // shape is handled like a success.
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    String response = new String(responseBody);
                    Response(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String response = new String(responseBody);
                    Response(response);
                }
            }
        });
    }

    private void Response(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            // A status of "467" leaves everything unchanged. Any other status requires a data
            // array; a missing key makes getString or getJSONArray throw JSONException, which is
            // caught below.
            if (status != null && status.equals("467")) {

            } else {
                JSONArray jsonArrayResult = jsonObject.getJSONArray("data");
                int deviceCount = jsonArrayResult.length();
                for (int i = 0; i < deviceCount; i++) {
                    // Each element is parsed again as an object. Only the element whose deviceID
                    // equals the cached device is copied into pBean, key by key, and keys other
                    // than the six listed are skipped.
                    String deviceMsg = jsonArrayResult.getString(i);
                    JSONObject jsonDevice = new JSONObject(deviceMsg);
                    String mGid = jsonDevice.getString("deviceID");
                    if (mGid != null && mGid.equals(deviceId)) {
                        Iterator<?> keys = jsonDevice.keys();
                        while (keys.hasNext()) {
                            String resultKey = keys.next().toString();
                            String resultValue = jsonDevice.getString(resultKey);
                            if (resultKey == null) resultKey = "";
                            if (resultValue == null) resultValue = "";
                            if (resultKey.equals("deviceID")) { //设备ID
                                mApp.pBean.setGid(resultValue);
                            } else if (resultKey.equals("pushEmailArr")) {// 邮件地址
                                mApp.pBean.setPushEmail(resultValue);
                            } else if (resultKey.equals("pushSms")) {
                                mApp.pBean.setPushSms(resultValue);
                            } else if (resultKey.equals("emailEn")) {
                                mApp.pBean.setEmailEn(resultValue);
                            } else if (resultKey.equals("smsEn")) {
                                mApp.pBean.setSmshEn(resultValue);
                            } else if (resultKey.equals("tone")) {//提示音设置
                                mApp.pBean.setTone(resultValue);
                            }
                        }
                    }
                }
                // pBean can still hold an earlier device's data when no element matched, so the
                // screen is only filled when its gid is this device.
                if (mApp.pBean.getGid().equals(deviceId)) {// 是否是当前的deviceid
                    tone = mApp.pBean.getTone();
                    if (tone != null && tone.length() != 0) {
                        prompt_tone_tv.setText(tone);
                    }
                    emailEn = mApp.pBean.getEmailEn();
                    if (emailEn != null && emailEn.length() != 0) {
                        // Any value other than "1" is shown as off and normalized to "0".
                        if (emailEn.equals("1")) {
                            email_swotchBtn.setChecked(true);
                            email_list_lyt.setVisibility(View.VISIBLE);
                            emailEn = "1";
                        } else {
                            email_swotchBtn.setChecked(false);
                            email_list_lyt.setVisibility(View.GONE);
                            emailEn = "0";
                        }
                    }
                    // pushEmailArr is itself a JSON array held as a string, so it is parsed again
                    // by requestEmailList.
                    String emailArr = mApp.pBean.getPushEmail(); //当前将email 列表
                    if (emailArr != null && emailArr.length() != 0) {
                        requestEmailList(emailArr);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestEmailList(String emailArr) {
        try {
            // For example, an array of two objects becomes keys "0" and "1", each a PushEmail;
            // only the email and enable keys of each object are read.
            JSONArray jArray = new JSONArray(emailArr);
            int emailCount = jArray.length();
            // The map is cleared first; an empty array leaves it empty and notifies the adapter.
            emailMap.clear();
            if (emailCount == 0) {
                myAdapter.notifyDataSetChanged();
            } else {
                for (int i = 0; i < emailCount; i++) {
                    String emailMsg = jArray.getString(i);
                    JSONObject jsonEmail = new JSONObject(emailMsg);
                    Iterator<?> keys = jsonEmail.keys();
                    PushEmail emailBean = new PushEmail();
                    while (keys.hasNext()) {
                        String resultKey = keys.next().toString();
                        String resultValue = jsonEmail.getString(resultKey);
                        if (resultKey == null) resultKey = "";
                        if (resultValue == null) resultValue = "";
                        if (resultKey.equals("email")) {
                            emailBean.setEmail(resultValue);
                        } else if (resultKey.equals("enable")) {
                            emailBean.setEnable(resultValue);
                        }
                    }
                    emailMap.put(i + "", emailBean);
                }
                myAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改邮件开关状态
     */
    public void sendPushEmailSelect() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("deviceID", deviceId);
            jsonObj.put("userEmail", userEmail);
            jsonObj.put("amToken", SystemUtility.AMToken);
            jsonObj.put("appID", "YOUR_APP_ID");
            JSONArray jsonArray = new JSONArray();
            // Keys "0" through size-1 are read in order. An entry with an empty address ends the
            // method without sending anything, and an empty enable flag is sent as "1".
            for (int i = 0; i < emailMap.size(); i++) {
                PushEmail puEmail = emailMap.get(i + "");
                JSONObject jsonObject = new JSONObject();
                String email = puEmail.getEmail();
                String enable = puEmail.getEnable();
                if (email == null || email.length() == 0) return;
                if (enable == null || enable.length() == 0) {
                    enable = "1";
                }
                jsonObject.put("email", email);
                jsonObject.put("enable", enable);
                jsonArray.put(jsonObject);
            }
            jsonObj.put("emails", jsonArray);
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonObj.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type",
                        "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String url = SystemUtility.SetEmailSelect();
            AsyncHttpClient client = new AsyncHttpClient();
            MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
            client.setSSLSocketFactory(sf);
            // Both callbacks only defer to the library, so the reply does not change any local
            // state.
            client.post(MainApplication.mApp, url, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void sendDeletEmail(final int position, String pushEmail) {
        String url = SystemUtility.pushEmailDel(userEmail, pushEmail, deviceId);
        MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(sf);
        // The reply is not examined; deleteEmail removes the entry from emailMap right after
        // starting this request, whatever the outcome.
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    /**
     * Pull-down is switched off in initView and the whole list arrives from Response, so both list
     * callbacks are left empty.
     */
    @Override
    public void onNeedFresh() {
    }

    @Override
    public void onNeedLoad() {
    }

    /**
     * Serves emailMap to the list by position, using the same "0".."size-1" string keys, so
     * getCount and the keys must agree.
     */
    class mAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return emailMap.size();
        }

        @Override
        public Object getItem(int position) {
            return emailMap.get(position + "");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled; the ViewHolder in the tag saves repeating
            // the findViewById lookups for a reused row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ip116_push_msg_email_item, null);
                holder = new ViewHolder();
                holder.email_enable = (ImageView) convertView.findViewById(R.id.email_notification);
                holder.email = (TextView) convertView.findViewById(R.id.email_name);
                holder.del_btn = (LinearLayout) convertView.findViewById(R.id.aw1_setaccess_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PushEmail pushEmail = emailMap.get(position + "");
            final String email = pushEmail.getEmail();
            String enable = pushEmail.getEnable();
            // A final copy of the holder is needed by the click listener below. A tap flips the
            // checkbox image and sets enable to "0" or "1" on the shared PushEmail, and
            // sendPushEmailSelect sends that value on back.
            final ViewHolder holder1 = holder;
            holder.email.setTextColor(getResources().getColor(R.color.white));
            holder.email.setAlpha(0.7f);
            if (email != null && email.length() != 0) {
                holder.email.setText(email);
            }
            // Only "1" shows as checked; null or any other value shows unchecked.
            if (enable != null && enable.equals("1")) {
                holder.email_enable.setImageResource(R.drawable.selnevik_checkbox_icon_on);
                holder.isEmailCheck = true;
            } else {
                holder.isEmailCheck = false;
                holder.email_enable.setImageResource(R.drawable.selnevik_checkbox_icon_off);
            }
            holder.email_enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder1.isEmailCheck) {
                        holder1.isEmailCheck = false;
                        holder1.email_enable.setImageResource(R.drawable.selnevik_checkbox_icon_off);
                        pushEmail.setEnable("0");
                        emailMap.put(position + "", pushEmail);
                    } else {
                        holder1.email_enable.setImageResource(R.drawable.selnevik_checkbox_icon_on);
                        holder1.isEmailCheck = true;
                        pushEmail.setEnable("1");
                        emailMap.put(position + "", pushEmail);
                    }
                }

            });
            holder.del_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteEmail(position, email);
                }
            });
            return convertView;
        }

        class ViewHolder {
            private ImageView email_enable;
            private TextView email;
            private LinearLayout del_btn;
            private boolean isEmailCheck;
        }
    }

    /**
     * Opens a yes/no confirmation before removing the address at position. Only the yes button
     * sends the delete request and changes the list.
     */
    private void deleteEmail(final int position, final String email) {
        if (build != null) {
            build.dismiss();
        }
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_custom_dialog);
        Button mButton = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);

        TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);


        // mButton is labelled yes and performs the deletion, while cancelButton is labelled no and
        // only dismisses the dialog; their layout ids do not follow their labels.
        mButton.setBackgroundResource(R.drawable.w120_bt_gray_selector_right);
        cancelButton.setBackgroundResource(R.drawable.w120_bt_blue_selector_left);

        mButton.setTextColor(getResources().getColor(R.color.h4_share_ac_text));
        cancelButton.setTextColor(getResources().getColor(R.color.white));
        cancelButton.setText(R.string.selnevik_no);
        mButton.setText(R.string.selnevik_yes);
        prv_warning.setText(R.string.selnevik_reminder);

        dialog_tv.setText(getString(R.string.selnevik_notification_email_delete));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendDeletEmail(position, email);
                // shift later entries down so the keys stay 0..size-1
                int last = emailMap.size() - 1;
                // Example with three entries when position 0 is deleted: last is 2, so "0" takes
                // "1"'s entry, "1" takes "2"'s entry, and "2" is removed, leaving keys "0" and
                // "1".
                for (int i = position; i < last; i++) {
                    emailMap.put(i + "", emailMap.get((i + 1) + ""));
                }
                emailMap.remove(last + "");
                myAdapter.notifyDataSetChanged();
                build.dismiss();

            }
        });
    }

    /**
     * One notification address and its flag. An enable value of "1" is shown as checked, and a
     * null or empty value is sent as "1".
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
