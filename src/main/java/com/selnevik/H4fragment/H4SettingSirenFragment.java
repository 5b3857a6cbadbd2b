/*
 * Siren setting screen for the current hub, built around one switch that shows whether all siren
 * indicators are enabled. onCreate registers on the event bus and calls sendGetSiren(); the
 * ResponseMessageEvent handler then parses the reply and sets both the switch and the siren field.
 * Toggling the switch also stores "1" or "0" in siren. The confirm icon sends siren and pops the
 * back stack, the close icon and onBack only pop it, and onDestroy unregisters from the bus.
 */
package com.selnevik.H4fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.custom.view.StatePealLenghtView;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.EventBusFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingSirenFragment extends SelnevikBaseFragment implements View.OnClickListener {
    private FragmentManager fm;
    private ImageButton actionBack;
    private ImageButton actionRightEdit;
    private RelativeLayout mTitlt_rl;
    StatePealLenghtView mPealLengthStateView;
    TextView mPealStateText;
    boolean isPealHide = true;

    private SwitchButton volume_switchBtn;

    /**
     * Holds "1" or "0" from the reply or the last toggle, and stays null until one of them
     * happens; the confirm icon sends whatever it holds.
     */
    private String siren;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the request is sent, and onDestroy undoes it.
        EventBusFactory.getInstance().register(this);
        sendGetSiren();
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        fm = getActivity().getSupportFragmentManager();

        View view = inflater.inflate(R.layout.aw1_fragment_setting_siren, null);
        initView(view);
        initActionTitle();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Parses msg as JSON whose "message" field is itself a JSON string containing a "response"
     * field. Only messages whose text contains get_all_siren_indicate change the switch: an
     * AllSirenIndicateEn of "1" turns it on, and any other value turns it off. Because parsing
     * happens before that check, any message lacking these keys ends in a printed JSONException
     * with no other effect.
     */
    public void onEventMainThread(ResponseMessageEvent event){
        String msg = event.getMsg();
        String deviceId = event.getDeviceId();
        try {
            JSONObject object = new JSONObject(msg);
            String dataObject = object.getString("message");
            String response = new JSONObject(dataObject).getString("response");
            if(msg.contains("get_all_siren_indicate")) {

                siren = new JSONObject(response).getString("AllSirenIndicateEn");
                if (siren != null && siren.equals("1")) {
                    volume_switchBtn.setChecked(true);
                } else {
                    volume_switchBtn.setChecked(false);
                }
            }



        }catch (JSONException e) {
            e.printStackTrace();
        }

    }



    private void initActionTitle(){
        actionBack = (ImageButton)getActivity().findViewById(R.id.action_menuAndback);
        actionRightEdit = (ImageButton)getActivity().findViewById(R.id.action_right_right_image);
        actionRightEdit.setOnClickListener(this);
        TextView titleName = (TextView)getActivity().findViewById(R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setTextColor(this.getResources().getColor(R.color.white));
        titleName.setText(R.string.aw1_set_siren);
        actionBack.setImageResource(R.drawable.aw1c_close);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        actionRightEdit.setImageResource(R.drawable.aw1s_sure);
        actionRightEdit.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);
    }

    private void initView(View view){

        volume_switchBtn = (SwitchButton) view.findViewById(R.id.switch_volume);
        volume_switchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Keeps siren in step with the switch, so the confirm icon sends the user's latest
                // choice.
                if(isChecked) {

                    volume_switchBtn.setChecked(true);
                    siren="1";
                }
                else {
                    volume_switchBtn.setChecked(false);
                    siren="0";
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_menuAndback:
                fm.popBackStack();
                break;
            // The setting is sent first, and then the screen is popped.
            case R.id.action_right_right_image:
                sendSetSiren(siren);
                fm.popBackStack();
                break;
        }

    }

    @Override
    public void onDestroy() {

        EventBusFactory.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onBack() {

        fm.popBackStack();
        return super.onBack();

    }

}
