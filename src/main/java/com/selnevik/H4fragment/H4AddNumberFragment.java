/*
 * Lets the user enter a phone number and submits it as a JSON object. The number goes under
 * GsmPhoneNumber, and GsmPhoneCallEnable and GsmPhoneSmsEnable are both set to "0". The object is
 * handed to sendAddNumber and the screen is then popped from the activity's support fragment
 * manager. The action bar back arrow goes to onBack, which pops the same back stack.
 */
package com.selnevik.H4fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.fragment.SelnevikBaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class H4AddNumberFragment extends SelnevikBaseFragment implements View.OnClickListener {
    private View view;
    private Button addNumberBtn;
    private EditText addNumber_edit;
    /**
     * Taken from the activity in initView; both onBack and the submit branch pop through it.
     */
    private FragmentManager ftm;
    private FragmentTransaction ft;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_fragment_add_number, null);
        initView();
        initActionTitle();
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    private void initActionTitle() {
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        actionRightEdit.setOnClickListener(this);
        TextView titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setTextColor(getResources().getColor(R.color.white));
        titleName.setText(R.string.selnevik_add_number);
        actionBack.setImageResource(R.drawable.aw1s_back);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        actionRightEdit.setImageResource(R.drawable.aw1s_sure);
        actionRightEdit.setVisibility(View.GONE);
        // Here the back arrow is routed to onClick, which calls onBack.
        actionBack.setOnClickListener(this);
    }
    private void initView() {
        ftm = getActivity().getSupportFragmentManager();
        ft=ftm.beginTransaction();
        addNumberBtn=(Button)view.findViewById(R.id.send_add_number_btn);
        addNumberBtn.setOnClickListener(this);
        addNumber_edit=(EditText)view.findViewById(R.id.add_phone_number);
    }
    @Override
    public boolean onBack() {
        ftm.popBackStack();
        return super.onBack();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_add_number_btn:
               String phoneNumber=addNumber_edit.getText().toString();
                // Empty input is ignored without a message, and the screen stays open.
                if(phoneNumber!=null && phoneNumber.length()!=0){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Both flags are sent as the string "0" rather than a number, together
                        // with the number exactly as typed.
                        jsonObject.put("GsmPhoneCallEnable", "0");
                        jsonObject.put("GsmPhoneSmsEnable", "0");
                        jsonObject.put("GsmPhoneNumber",phoneNumber);
                        sendAddNumber(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not a put threw, and right after sendAddNumber returns.
                    ftm.popBackStack();
                }
                break;
            case R.id.action_menuAndback:
                onBack();
                break;
        }
    }

}
