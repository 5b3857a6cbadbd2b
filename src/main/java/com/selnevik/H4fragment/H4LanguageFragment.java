/*
 * Lets the user set the device language to English or Chinese, marking the current choice with a
 * check image. The fragment registers on the event bus in onCreate and unregisters in onDestroy.
 * It requests the current language in onCreateView and shows the reply when onEvent receives it.
 * Until a reply or click arrives both marks stay hidden; a click on an unselected row updates the
 * marks at once and calls sendSetLanguage. The language field is shared by the click handler and
 * the reply parser, which posts its view changes through runOnUiThread.
 */
package com.selnevik.H4fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.EventBusFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class H4LanguageFragment extends SelnevikBaseFragment implements View.OnClickListener{
    private View view;
    private RelativeLayout english_rl, chinese_rl;
    private ImageView english_iv, chinese_iv;
    /**
     * Last known language code: "en" or "zh" from a click, or whatever string the reply holds;
     * null until one of those arrives.
     */
    private String language = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBusFactory.getInstance().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.h4_fragment_set_language, null);
        // The request goes out before initView, but the reply's view changes are posted to the UI
        // thread, so they run only after this method returns and the views are bound.
        sendGetLanguage();
        initView();
        initActionTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 初始化上方通用标题栏
     */
    private void initActionTitle() {
        // 初始化标题栏
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);

        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        actionRightEdit.setOnClickListener(this);
        TextView titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setTextColor(getResources().getColor(R.color.white));
        titleName.setText(R.string.h4_set_language);
        actionBack.setImageResource(R.drawable.aw1s_back);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        actionRightEdit.setImageResource(R.drawable.aw1s_sure);
        actionRightEdit.setVisibility(View.GONE);
        actionBack.setOnClickListener(this);
    }

    private void initView() {
        english_rl = (RelativeLayout) view.findViewById(R.id.english_rl);
        english_iv = (ImageView) view.findViewById(R.id.english_iv);

        chinese_rl = (RelativeLayout) view.findViewById(R.id.chinese_rl);
        chinese_iv = (ImageView) view.findViewById(R.id.chinese_iv);

        english_rl.setOnClickListener(this);
        chinese_rl.setOnClickListener(this);

        // Neither row is marked until the language reply or a click sets one.
        english_iv.setVisibility(View.GONE);
        chinese_iv.setVisibility(View.GONE);
    }

    @Override
    public boolean onBack() {
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.english_rl:
            	// Clicking the row that is already selected sends nothing and changes no mark.
            	if(language != null && language.equals("en")) {
            		break;
            	}
            	language = "en";
            	english_iv.setVisibility(View.VISIBLE);
            	chinese_iv.setVisibility(View.GONE);
            	// The marks change before any reply arrives, so the screen shows the new choice
            	// without waiting for the device.
            	sendSetLanguage(language);
                break;
            case R.id.chinese_rl:
            	if(language != null && language.equals("zh")) {
            		break;
            	}
            	language = "zh";
            	english_iv.setVisibility(View.GONE);
            	chinese_iv.setVisibility(View.VISIBLE);
            	sendSetLanguage(language);
                break;

            case R.id.action_menuAndback:
                onBack();
                break;
        }
    }
    //接收服务端查询语言返回结果
    public void onEvent(ResponseMessageEvent event) {
        String msg = event.getMsg();
        String deviceId = event.getDeviceId();

        // Only replies whose raw text contains get_sys_language are parsed; other responses on the
        // bus are ignored here.
        if (msg.contains("get_sys_language")) {
            parseLanguageMsg(deviceId, msg);
        }
    }

    /**
     * Expects the response field inside the message object to be JSON text, e.g. a response string
     * {"language":"zh"} sets language to zh and shows the Chinese mark; a missing key or malformed
     * text throws JSONException, which is printed and leaves the marks as they were.
     */
    public void parseLanguageMsg(String deviceId, String message) {
        try {
            JSONObject jsonObject = new JSONObject(message).getJSONObject("message");
            String response=jsonObject.getString("response");
            JSONObject jsonObject_msg = new JSONObject(response);
            language=jsonObject_msg.getString("language");
            // View changes must run on the main thread; a code other than en or zh changes no
            // mark, though it is still stored in language.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	if(language != null && language.equals("en")) {
                		english_iv.setVisibility(View.VISIBLE);
                    	chinese_iv.setVisibility(View.GONE);
                	} else if(language != null && language.equals("zh")) {
                		english_iv.setVisibility(View.GONE);
                    	chinese_iv.setVisibility(View.VISIBLE);
                	}
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so no further replies reach this fragment after
        // it is destroyed.
        EventBusFactory.getInstance().unregister(this);
    }

}
