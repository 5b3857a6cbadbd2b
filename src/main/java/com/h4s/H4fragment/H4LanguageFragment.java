/*
 * Shows an English/Chinese language picker for the current device, marks the selected row with a
 * check image, and sends a change through sendSetLanguage. When the view is created it requests
 * the current language, wires up the rows and configures the activity's title bar. Replies arrive
 * on the "key_device_info_msg" LiveDataBus channel through an observer that is attached in
 * onResume and removed in onStop. The observer keeps only messages for the cached gid that carry
 * "get_sys_language", and GsmPhoneNumberListMsg parses them and updates the marks on the UI
 * thread. The language field is shared by clicks and replies, so clicking the option already
 * selected sends nothing.
 */
package com.h4s.H4fragment;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.ResqMsg;
import com.base.livebus.LiveDataBus;
import com.base.utils.Log;
import com.h4s.H4sCtrl;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;

import org.json.JSONException;
import org.json.JSONObject;

public class H4LanguageFragment extends SelnevikBaseFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();

    private View view;
    private ImageView english_iv;
    private ImageView chinese_iv;
    private RelativeLayout english_rl, chinese_rl;
    /**
     * Holds "en", "zh" or whatever the device last reported; while it is null, a click on either
     * row always sends a request.
     */
    private String language = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.h4_fragment_set_language, null);
        // The language is requested before the rows exist; the reply is handled by
        // pushDeviceInfoobserver once onResume has registered it.
        sendGetLanguage();
        initView();
        initActionTitle();
        return view;
    }

    private void onLiveDataEventRemove() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).removeObserver(pushDeviceInfoobserver);
    }

    private void onLiveDataEventForever() {
        // observeForever is not bound to a lifecycle owner, so each registration made in onResume
        // must be matched by the removal in onStop.
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).observeForever(pushDeviceInfoobserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        onLiveDataEventForever();
    }

    @Override
    public void onStop() {
        super.onStop();
        onLiveDataEventRemove();
    }

    /**
     * init Title
     **/
    private void initActionTitle() {
        // These views belong to the hosting activity's title bar, not to this fragment's layout,
        // so the fragment must already be attached here; the right button gets a listener but is
        // then hidden.
        RelativeLayout mTitltRlt = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton actionRight = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        actionRight.setOnClickListener(this);
        TextView actionName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        actionName.setVisibility(View.VISIBLE);
        actionName.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        actionName.setText(R.string.h4_set_language);

        actionBack.setImageResource(R.drawable.aw1s_back);
        actionBack.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        actionRight.setImageResource(R.drawable.aw1s_sure);
        actionRight.setVisibility(View.GONE);
        actionBack.setOnClickListener(this);
    }

    private void initView() {
        english_rl = (RelativeLayout) view.findViewById(R.id.english_rl);
        english_iv = (ImageView) view.findViewById(R.id.english_iv);
        chinese_rl = (RelativeLayout) view.findViewById(R.id.chinese_rl);
        chinese_iv = (ImageView) view.findViewById(R.id.chinese_iv);

        english_rl.setOnClickListener(this);
        chinese_rl.setOnClickListener(this);

        // Both marks start hidden until a device reply or a click decides which one to show.
        english_iv.setVisibility(View.GONE);
        chinese_iv.setVisibility(View.GONE);
    }

    @Override
    public boolean onBack() {
        // Pops this fragment off the back stack before the base class handles back.
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_menuAndback) {
            onBack();
        } else if (id == R.id.english_rl) {
            // Clicking the option that is already selected returns early, so no duplicate set
            // request is sent.
            if (language != null && language.equals("en")) {
                return;
            }
            language = "en";
            english_iv.setVisibility(View.VISIBLE);
            chinese_iv.setVisibility(View.GONE);
            sendSetLanguage(language);
        } else if (id == R.id.chinese_rl) {
            if (language != null && language.equals("zh")) {
                return;
            }
            language = "zh";
            english_iv.setVisibility(View.GONE);
            chinese_iv.setVisibility(View.VISIBLE);
            sendSetLanguage(language);
        }
    }

    private Observer<ResqMsg> pushDeviceInfoobserver = new Observer<ResqMsg>() {
        @Override
        public void onChanged(@Nullable ResqMsg msg) {
            LOG.e("----KEY_DEVICE_INFO_MSG----" + msg);
            String regMsg = msg.getMsg();
            String infoGid = msg.getDeviceId();
            // Device-info messages for other devices, or without "get_sys_language" in the raw
            // text, share this channel and are ignored.
            if (H4sCtrl.getCache().getH4Gid().equals(infoGid) && regMsg.contains("get_sys_language")) {
                GsmPhoneNumberListMsg(infoGid, regMsg);
            }
        }
    };

    public void GsmPhoneNumberListMsg(String gid, String msg) {
        try {
            // The reply nests a JSON string under message.response; for example a response of
            // {"language":"zh"} sets language to "zh" and shows only the Chinese mark.
            String action = new JSONObject(msg).getJSONObject("message").getString("response");
            language = new JSONObject(action).getString("language");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A value other than "en" or "zh" leaves both marks as they were.
                    if (language != null && language.equals("en")) {
                        english_iv.setVisibility(View.VISIBLE);
                        chinese_iv.setVisibility(View.GONE);
                    } else if (language != null && language.equals("zh")) {
                        english_iv.setVisibility(View.GONE);
                        chinese_iv.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (JSONException e) {
            // A malformed reply is only printed, and the marks stay unchanged.
            e.printStackTrace();
        }
    }
}
