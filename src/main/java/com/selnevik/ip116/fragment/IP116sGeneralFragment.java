/*
 * Shows the general settings screen for the current IP116 device: an editable nickname and an
 * indicator-light switch. onCreateView reads the device id from the cache, puts the title and back
 * button into the host activity's title bar, and fills the nickname from the IP116 account. The
 * switch is refreshed from the memory cache on resume and on each ResponseMessageIP116Event. A
 * user toggle sends a light-mode command, and the back button saves a non-empty nickname and pops
 * the fragment. Event-bus registration lasts from onCreate to onDestroy.
 */
package com.selnevik.ip116.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.database.Account;
import com.selnevik.event.EventMessage;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import org.json.JSONException;

public class IP116sGeneralFragment extends IP116sSettingBaseFragment {
    private static final Log LOG = Log.getLog();

    private FragmentManager ftm ;
    private View view;
    private TextView actionCenterTitleName;
    private EditText deviceUsername;
    private String nickName;
    private SwitchButton mIndicatorLightSwitchBtn;
    private String ledMode;
    private String deviceId;
    private String mtimeZone;
    /**
     * Gate for the switch listener. updateViewDevice sets it to false while it sets the switch
     * from cached values, so those changes send no command, and then sets it back to true.
     */
    private boolean isIndicatorLight = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pt180_fragment_general_1, null);
        // Read once here; updateViewDevice builds every cache key from it, so it has to be set
        // before onResume runs.
        deviceId = getCache().getIP116DeviceId();
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        initView();
        return view;
    }

    private void initActionTitle() {
        setActionTitle();
        // The back button and the title belong to the activity layout, not to this fragment's
        // view, so they are looked up through getActivity().
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
        actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
        actionCenterTitleName.setText(R.string.pt180_set_general);
        actionCenterTitleName.setVisibility(View.VISIBLE);
        actionBack.setImageResource(R.drawable.ip116s_ic_back);
        actionBack.setOnClickListener(this);
    }

    private void initView() {
        deviceUsername = (EditText) view.findViewById(R.id.device_username);
        ByteLimitWatcher byteLimitWatcher = new ByteLimitWatcher(deviceUsername);
        deviceUsername.addTextChangedListener(byteLimitWatcher);
        mIndicatorLightSwitchBtn = (SwitchButton) view.findViewById(R.id.indicatorLightSwitchBtn);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
        imageView.setColorFilter(getResources().getColor(R.color.textcolot));
        Account ac = mApp.getIP116Account();
        if (null != ac) {
            nickName = ac.getNickName();
            deviceUsername.setText(nickName);
        }
        mIndicatorLightSwitchBtn
                .setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Mode 1 turns the light on and 0 turns it off, the same values
                        // updateViewDevice reads back from the cache.
                        if (isIndicatorLight) {
                            if (isChecked) {
                                sendSetIndicatorLightMode_H(1);
                            } else {
                                sendSetIndicatorLightMode_H(0);
                            }
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.ip116s_title_left_imgb:
                // The name is saved only when the field is not empty; an emptied field leaves the
                // stored nickname unchanged.
                String nickName = deviceUsername.getText().toString();
                if (nickName != null && !nickName.isEmpty()) {
                    Account ac = mApp.getIP116Account();
                    if (ac != null) {
                        try {
                            // The name is sent through SystemUtility for the account's gid. If
                            // that throws JSONException, the trace is printed and the local copies
                            // below are still updated.
                            SystemUtility.deviceNikeName(nickName, ac.getGid());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ac.setNickName(nickName);
                        // Both the IP116 account object and the AccountManager entry for the same
                        // gid get the new name.
                        MainApplication.AccountManager.getAccount(ac.getGid()).setNickName(nickName);
                    }
                }
                // The keyboard is hidden whether or not a name was saved, and only then is the
                // fragment popped.
                imm.hideSoftInputFromWindow(deviceUsername.getWindowToken(), 0);
                ftm.popBackStack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateViewDevice();
    }

    public void onEventMainThread(ResponseMessageIP116Event event) {
        updateViewDevice();
    }

    private void updateViewDevice() {
        // Cache key names depend on the length of the device id. Ids of up to 10 characters use
        // led_enable and timezone, and longer ids use led_sw and tz_name. For example, an
        // 8-character id reads deviceId + "led_enable".
        if (deviceId.length() <= 10) {
            ledMode = mMemoryCache.get(deviceId + "led_enable");
            isIndicatorLight = false;
            // Only "0" and "1" change the switch; any other cached value leaves it as it is.
            if (ledMode.equals("0")) {
                mIndicatorLightSwitchBtn.setChecked(false);
            } else if (ledMode.equals("1")) {
                mIndicatorLightSwitchBtn.setChecked(true);
            }
            isIndicatorLight = true;
            mtimeZone=	getMemoryCache().get(deviceId + "timezone");
        } else {
            ledMode = mMemoryCache.get(deviceId + "led_sw");
            isIndicatorLight = false;
            if (ledMode.equals("0")) {
                mIndicatorLightSwitchBtn.setChecked(false);
            } else if (ledMode.equals("1")) {
                mIndicatorLightSwitchBtn.setChecked(true);
            }
            isIndicatorLight = true;
            mtimeZone=	getMemoryCache().get(deviceId + "tz_name");
        }
    }

    public void onEvent(EventMessage msg) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }
}
