/*
 * Shows a siren setting screen with one switch whose state is held as "1" or "0" in the field
 * siren. onCreate requests the current value before any view exists. Replies come through the
 * "key_device_info_msg" LiveDataBus channel, observed only between onResume and onStop; only
 * replies for the cached hub id whose text contains get_all_siren_indicate change the switch. The
 * confirm image sends siren with sendSetSiren and pops the back stack, while the close image and
 * onBack pop without sending.
 */
package com.h4s.H4fragment;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.ResqMsg;
import com.base.livebus.LiveDataBus;
import com.base.utils.Log;
import com.h4s.H4sCtrl;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;
import com.view.StatePealLenghtView;
import com.view.SwitchButton;

import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingSirenFragment extends SelnevikBaseFragment implements View.OnClickListener {

    private static final Log LOG = Log.getLog();
    private FragmentManager fm;
    private ImageButton actionBack;
    private ImageButton actionRightEdit;
    StatePealLenghtView mPealLengthStateView;
    TextView mPealStateText;
    private RelativeLayout mTitlt_rl;
    private SwitchButton volume_switchBtn;
    /**
     * Stays null until a server reply arrives or the user toggles the switch; after that it always
     * mirrors the switch as "1" or "0".
     */
    private String siren;
    boolean isPealHide = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent from onCreate, before the views exist. The reply is applied only through the
        // observer that onResume registers.
        sendGetSiren();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fm = getActivity().getSupportFragmentManager();
        View view = inflater.inflate(R.layout.aw1_fragment_setting_siren, null);
        initView(view);
        initActionTitle();

        return view;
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

    private void onLiveDataEventRemove() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).removeObserver(pushDeviceInfoobserver);
    }


    /**
     * observeForever is not lifecycle-bound, which is why onStop removes this observer again by
     * hand.
     */
    private void onLiveDataEventForever() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).observeForever(pushDeviceInfoobserver);
    }

    /**
     * The reply is nested JSON: the msg text holds a "message" string, which holds a "response"
     * string, which in turn holds AllSirenIndicateEn. Messages for other device ids are ignored. A
     * parse failure at any level is printed and leaves the switch unchanged.
     */
    private Observer<ResqMsg> pushDeviceInfoobserver = new Observer<ResqMsg>() {
        @Override
        public void onChanged(@Nullable ResqMsg resqMsg) {
            LOG.e("----KEY_DEVICE_INFO_MSG----" + resqMsg);
            String deviceId = resqMsg.getDeviceId();
            String gid = H4sCtrl.getCache().getH4Gid();
            if (deviceId.equals(gid)) {
                try {
                    String msg = resqMsg.getMsg();
                    JSONObject o = new JSONObject(msg);
                    String message = o.getString("message");
                    JSONObject json = new JSONObject(message);
                    String response  = json.getString("response");
                    // The check runs on the raw msg text and only after "response" has already
                    // been parsed. A message without that key therefore throws and is dropped
                    // before this point.
                    if (msg.contains("get_all_siren_indicate")){
                        o = new JSONObject(response);
                        // Updating siren here as well means that pressing confirm without touching
                        // the switch sends back the value the server reported.
                        siren = o.getString("AllSirenIndicateEn");
                        if (siren != null && siren.equals("1")) {
                            volume_switchBtn.setChecked(true);
                        } else {
                            volume_switchBtn.setChecked(false);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };


    /**
     * The close image and the confirm image are both shown in the activity's action bar, and both
     * are routed to onClick.
     */
    private void initActionTitle() {
        actionBack = getActivity().findViewById(R.id.action_menuAndback);
        actionRightEdit = getActivity().findViewById(R.id.action_right_right_image);
        actionRightEdit.setOnClickListener(this);
        TextView actionTitle = getActivity().findViewById(R.id.action_center_title_name);
        actionTitle.setVisibility(View.VISIBLE);
        actionTitle.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        actionTitle.setText(R.string.aw1_set_siren);

        actionBack.setImageResource(R.drawable.aw1c_close);
        actionBack.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));

        actionRightEdit.setImageResource(R.drawable.aw1s_sure);
        actionRightEdit.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);

    }

    private void initView(View view) {
        //音量开关
        volume_switchBtn = (SwitchButton) view.findViewById(R.id.switch_volume);

        // Keeps siren in step with the switch: checked gives "1" and unchecked gives "0". This
        // covers changes made by the user and changes made by the observer.
        volume_switchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    volume_switchBtn.setChecked(true);
                    siren = "1";
                } else {
                    volume_switchBtn.setChecked(false);
                    siren = "0";

                }
            }
        });
    }

    /**
     * Only the confirm image sends siren; the close image leaves without saving.
     */
    @Override
    public void onClick(View v) {
        if (R.id.action_menuAndback == v.getId()) {
            fm.popBackStack();
        } else if (R.id.action_right_right_image == v.getId()) {
            sendSetSiren(siren);
            fm.popBackStack();

        }
    }

    /**
     * A system back pops the stack without sending, the same as the close image, and returns the
     * result of super.onBack().
     */
    @Override
    public boolean onBack() {
        fm.popBackStack();
        return super.onBack();
    }

}
