/*
 * Edits up to five phone slots for the device whose id matches the cached H4 gid, where each slot
 * holds a number, a call flag and an SMS flag. Building the view sends a request for the current
 * list. Between onResume and onStop, a bus observer picks up device messages that carry
 * "GsmPhoneNumberList", parses them into GSMPhoneBeanList and posts a handler message that copies
 * each slot into its text field and icons. Typing and icon taps edit that same map in place, keyed
 * "1" to "5". The back button serializes the map to a JSON array and sends it before popping the
 * back stack, so the map is the state that parsing, display, editing and saving all share.
 */
package com.h4s.H4fragment;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.ResqMsg;
import com.base.livebus.LiveDataBus;
import com.base.utils.Log;
import com.h4s.H4sCtrl;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick method serves the action-bar back button and all
 * ten slot icons, dispatching on the view id.
 */
public class H4SMSPhoneFragment extends SelnevikBaseFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    /**
     * The only message code the handler reacts to; posting it triggers updateSMSPhoneItem.
     */
    private static final int GET_SMS_INFO = 1;
    /**
     * Root of the inflated layout; initView looks up every slot view in it, and the Done-key
     * handlers take the window token from it to hide the keyboard.
     */
    private View view;
    /**
     * Set in initView from the host activity; onBack uses it to pop this fragment after saving.
     */
    private FragmentManager ftm;

    /**
     * Slots 1 to 5 map to fields 1 to 5, but the first field's view id has no numeric suffix
     * (phone_number_editx); the icon ids follow the same pattern.
     */
    private EditText phone_number_editx1, phone_number_editx2, phone_number_editx3, phone_number_editx4, phone_number_editx5;
    /**
     * Slot state keyed by id string. An entry is created lazily by a text watcher, an icon tap,
     * setCallEn/setSMSEn or a parsed reply, so a missing key means that slot was never touched or
     * reported. A bean created by a watcher has null flags until a tap or a reply sets them.
     */
    private Map<String, GSMPhoneBean> GSMPhoneBeanList = new HashMap<>();
    /**
     * Icon images encode the flag: h4_setting_phone01 and h4_setting_message01 are shown for the
     * enabled value "1", and the 02 images are shown otherwise, both in onClick and in
     * updateSMSPhoneItem.
     */
    private ImageView phone_number_message1, phone_number_call1;
    private ImageView phone_number_message2, phone_number_call2;
    private ImageView phone_number_message3, phone_number_call3;
    private ImageView phone_number_message4, phone_number_call4;
    private ImageView phone_number_message5, phone_number_call5;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the view is not attached here; the fragment manager
        // attaches the returned view.
        view = inflater.inflate(R.layout.selnevik_fragment_sms_phone, null);
        // The reply is handled only by pushDeviceInfoobserver, which onResume registers after this
        // method has already run initView, so the refresh path can reach the views.
        sendGetGSMPhoneNumber();
        initView();
        // Changes views owned by the host activity, so getActivity() must be non-null; that holds
        // during onCreateView.
        initActionTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // observeForever is not tied to a lifecycle, so it must be paired with the removal in
        // onStop. Without that pairing, the observer would keep handling messages and holding this
        // fragment after it stops.
        onLiveDataEventForever();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Messages that arrive between onStop and the next onResume are not handled by this
        // fragment.
        onLiveDataEventRemove();
    }

    private void onLiveDataEventRemove() {
        // Removal matches the observer instance, so this has to be the same field object that was
        // registered; replacing pushDeviceInfoobserver would leave the old observer subscribed.
        LiveDataBus.get("key_device_info_msg", ResqMsg.class)
                .removeObserver(pushDeviceInfoobserver);
    }

    private void onLiveDataEventForever() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class)
                .observeForever(pushDeviceInfoobserver);
    }

    /**
     * Sets up the activity's shared action bar: a white title for this page, a white back arrow,
     * and a right-hand confirm icon that is hidden.
     */
    private void initActionTitle() {
        ImageButton left = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton right = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);

        right.setOnClickListener(this);

        TextView text = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        text.setVisibility(View.VISIBLE);
        text.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        text.setText(R.string.selnevik_sms_phone);

        left.setImageResource(R.drawable.aw1s_back);
        left.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        right.setImageResource(R.drawable.aw1s_sure);
        // The right button is hidden, and onClick has no branch for its id, so clicks on it would
        // change nothing.
        right.setVisibility(View.GONE);
        left.setOnClickListener(this);
    }

    /**
     * Looks up the five fields and ten icons, routes every icon click to onClick, and gives each
     * field a watcher that mirrors its text into the map plus a Done-key handler.
     */
    private void initView() {
        ftm = getActivity().getSupportFragmentManager();
        phone_number_editx1 = (EditText) view.findViewById(R.id.phone_number_editx);
        phone_number_editx2 = (EditText) view.findViewById(R.id.phone_number_editx2);
        phone_number_editx3 = (EditText) view.findViewById(R.id.phone_number_editx3);
        phone_number_editx4 = (EditText) view.findViewById(R.id.phone_number_editx4);
        phone_number_editx5 = (EditText) view.findViewById(R.id.phone_number_editx5);

        phone_number_message1 = (ImageView) view.findViewById(R.id.phone_number_message);
        phone_number_message2 = (ImageView) view.findViewById(R.id.phone_number_message2);
        phone_number_message3 = (ImageView) view.findViewById(R.id.phone_number_message3);
        phone_number_message4 = (ImageView) view.findViewById(R.id.phone_number_message4);
        phone_number_message5 = (ImageView) view.findViewById(R.id.phone_number_message5);

        phone_number_message1.setOnClickListener(this);
        phone_number_message2.setOnClickListener(this);
        phone_number_message3.setOnClickListener(this);
        phone_number_message4.setOnClickListener(this);
        phone_number_message5.setOnClickListener(this);

        phone_number_call1 = (ImageView) view.findViewById(R.id.phone_number_call);
        phone_number_call2 = (ImageView) view.findViewById(R.id.phone_number_call2);
        phone_number_call3 = (ImageView) view.findViewById(R.id.phone_number_call3);
        phone_number_call4 = (ImageView) view.findViewById(R.id.phone_number_call4);
        phone_number_call5 = (ImageView) view.findViewById(R.id.phone_number_call5);

        phone_number_call1.setOnClickListener(this);
        phone_number_call2.setOnClickListener(this);
        phone_number_call3.setOnClickListener(this);
        phone_number_call4.setOnClickListener(this);
        phone_number_call5.setOnClickListener(this);

        // Fires on every change, including programmatic setText from updateSMSPhoneItem, so the
        // bean for slot 1 always holds the text currently on screen. Reading getText() gives the
        // same full text as charSequence.
        phone_number_editx1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String meditText1 = phone_number_editx1.getText().toString();
                // The first keystroke in an untouched slot creates a bean with only its id and
                // number; its call and SMS flags stay null, and setGsmPhoneList then leaves them
                // out of the JSON.
                if (GSMPhoneBeanList.get("1") == null) {
                    GSMPhoneBean mbean = new GSMPhoneBean();
                    mbean.setmGSMPhoneID("1");
                    mbean.setmGSMPhoneNumber(meditText1);
                    GSMPhoneBeanList.put("1", mbean);
                } else {
                    GSMPhoneBeanList.get("1").setmGSMPhoneNumber(meditText1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // On the Done action, hides the soft keyboard using the root view's window token.
        // Returning false does not consume the event, so the default editor-action handling still
        // runs.
        phone_number_editx1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm2 = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });
        // Slots 2 to 5 repeat the same watcher and Done handler as slot 1, each with its own key
        // and field.
        phone_number_editx2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String meditText2 = phone_number_editx2.getText().toString();
                if (GSMPhoneBeanList.get("2") == null) {
                    GSMPhoneBean mbean = new GSMPhoneBean();
                    mbean.setmGSMPhoneID("2");
                    mbean.setmGSMPhoneNumber(meditText2);
                    GSMPhoneBeanList.put("2", mbean);
                } else {
                    GSMPhoneBeanList.get("2").setmGSMPhoneNumber(meditText2);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        phone_number_editx2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm2 = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });
        phone_number_editx3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String meditText3 = phone_number_editx3.getText().toString();
                if (GSMPhoneBeanList.get("3") == null) {
                    GSMPhoneBean mbean = new GSMPhoneBean();
                    mbean.setmGSMPhoneID("3");
                    mbean.setmGSMPhoneNumber(meditText3);
                    GSMPhoneBeanList.put("3", mbean);
                } else {
                    GSMPhoneBeanList.get("3").setmGSMPhoneNumber(meditText3);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        phone_number_editx3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm2 = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });
        phone_number_editx4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String meditText4 = phone_number_editx4.getText().toString();
                if (GSMPhoneBeanList.get("4") == null) {
                    GSMPhoneBean mbean = new GSMPhoneBean();
                    mbean.setmGSMPhoneID("4");
                    mbean.setmGSMPhoneNumber(meditText4);
                    GSMPhoneBeanList.put("4", mbean);
                } else {
                    GSMPhoneBeanList.get("4").setmGSMPhoneNumber(meditText4);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        phone_number_editx4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm2 = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });
        phone_number_editx5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String meditText5 = phone_number_editx5.getText().toString();
                if (GSMPhoneBeanList.get("5") == null) {
                    GSMPhoneBean mbean = new GSMPhoneBean();
                    mbean.setmGSMPhoneID("5");
                    mbean.setmGSMPhoneNumber(meditText5);
                    GSMPhoneBeanList.put("5", mbean);
                } else {
                    GSMPhoneBeanList.get("5").setmGSMPhoneNumber(meditText5);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        phone_number_editx5.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm2 = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    /**
     * Saving happens here: setGsmPhoneList sends the current map before this fragment is popped.
     * It is reached from the action-bar back button through onClick.
     */
    @Override
    public boolean onBack() {
        setGsmPhoneList();
        ftm.popBackStack();
        return super.onBack();
    }

    /**
     * Stores the call-enable flag for the given phone slot.
     */
    private void setCallEn(String nub, String call) {
        // For a new slot, the bean gets only its id and call flag; the number and SMS flag stay
        // null until a watcher, a tap or a reply sets them.
        if (GSMPhoneBeanList.get(nub) == null) {
            GSMPhoneBean mbean = new GSMPhoneBean();
            mbean.setmGSMPhoneID(nub);
            mbean.setmGSMPhoneCallEn(call);
            GSMPhoneBeanList.put(nub, mbean);
        } else {
            GSMPhoneBeanList.get(nub).setmGSMPhoneCallEn(call);
        }
    }

    /**
     * Stores the SMS-enable flag for the given phone slot.
     */
    private void setSMSEn(String nub, String sms) {
        // Same upsert as setCallEn, but for the SMS flag; on a new slot, the number and call flag
        // stay null.
        if (GSMPhoneBeanList.get(nub) == null) {
            GSMPhoneBean mbean = new GSMPhoneBean();
            mbean.setmGSMPhoneID(nub);
            mbean.setmGSNPhoneSmsEn(sms);
            GSMPhoneBeanList.put(nub, mbean);
        } else {
            GSMPhoneBeanList.get(nub).setmGSNPhoneSmsEn(sms);
        }
    }

    /**
     * Each call icon flips its slot's call flag between "1" and "0", and each message icon flips
     * the SMS flag. The icon image is switched to match the new value.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_menuAndback) {
            this.onBack();
        } else if (id == R.id.phone_number_call) {
            // An untouched slot is first given a bean with an empty number and both flags "0", and
            // the local value is "0", so the toggle below enables it. Example: the first tap on
            // call icon 1 with no data stores {id "1", number "", call "0", sms "0"}, takes the
            // else branch, shows phone01 and sets call to "1".
            String phone_call_1;
            if (GSMPhoneBeanList.get("1") == null) {
                GSMPhoneBean mbean = new GSMPhoneBean();
                mbean.setmGSMPhoneID("1");
                mbean.setmGSMPhoneNumber("");
                mbean.setmGSMPhoneCallEn("0");
                mbean.setmGSNPhoneSmsEn("0");
                GSMPhoneBeanList.put("1", mbean);
                phone_call_1 = "0";
            } else {
                phone_call_1 = GSMPhoneBeanList.get("1").getmGSMPhoneCallEn();
            }
            // Only the exact string "1" counts as enabled here; null or any other value is treated
            // as disabled and switched to "1".
            if (phone_call_1 != null && phone_call_1.equals("1")) {
                phone_number_call1.setImageResource(R.drawable.h4_setting_phone02);
                setCallEn("1", "0");
            } else {
                phone_number_call1.setImageResource(R.drawable.h4_setting_phone01);
                setCallEn("1", "1");
            }
        } else if (id == R.id.phone_number_call2) {
            String phone_call_2;
            if (GSMPhoneBeanList.get("2") == null) {
                GSMPhoneBean mbean = new GSMPhoneBean();
                mbean.setmGSMPhoneID("2");
                mbean.setmGSMPhoneNumber("");
                mbean.setmGSMPhoneCallEn("0");
                mbean.setmGSNPhoneSmsEn("0");
                GSMPhoneBeanList.put("2", mbean);
                phone_call_2 = "0";
            } else {
                phone_call_2 = GSMPhoneBeanList.get("2").getmGSMPhoneCallEn();
            }
            if (phone_call_2 != null && phone_call_2.equals("1")) {
                phone_number_call2.setImageResource(R.drawable.h4_setting_phone02);
                setCallEn("2", "0");
            } else {
                phone_number_call2.setImageResource(R.drawable.h4_setting_phone01);
                setCallEn("2", "1");
            }
        } else if (id == R.id.phone_number_call3) {
            String phone_call_3;
            if (GSMPhoneBeanList.get("3") == null) {
                GSMPhoneBean mbean = new GSMPhoneBean();
                mbean.setmGSMPhoneID("3");
                mbean.setmGSMPhoneNumber("");
                mbean.setmGSMPhoneCallEn("0");
                mbean.setmGSNPhoneSmsEn("0");
                GSMPhoneBeanList.put("3", mbean);
                phone_call_3 = "0";
            } else {
                phone_call_3 = GSMPhoneBeanList.get("3").getmGSMPhoneCallEn();
            }
            if (phone_call_3 != null && phone_call_3.equals("1")) {
                phone_number_call3.setImageResource(R.drawable.h4_setting_phone02);
                setCallEn("3", "0");
            } else {
                phone_number_call3.setImageResource(R.drawable.h4_setting_phone01);
                setCallEn("3", "1");
            }
        } else if (id == R.id.phone_number_call4) {
            String phone_call_4;
            if (GSMPhoneBeanList.get("4") == null) {
                GSMPhoneBean mbean = new GSMPhoneBean();
                mbean.setmGSMPhoneID("4");
                mbean.setmGSMPhoneNumber("");
                mbean.setmGSMPhoneCallEn("0");
                mbean.setmGSNPhoneSmsEn("0");
                GSMPhoneBeanList.put("4", mbean);
                phone_call_4 = "0";
            } else {
                phone_call_4 = GSMPhoneBeanList.get("4").getmGSMPhoneCallEn();
            }
            if (phone_call_4 != null && phone_call_4.equals("1")) {
                phone_number_call4.setImageResource(R.drawable.h4_setting_phone02);
                setCallEn("4", "0");
            } else {
                phone_number_call4.setImageResource(R.drawable.h4_setting_phone01);
                setCallEn("4", "1");
            }
        } else if (id == R.id.phone_number_call5) {
            String phone_call_5;
            if (GSMPhoneBeanList.get("5") == null) {
                GSMPhoneBean mbean = new GSMPhoneBean();
                mbean.setmGSMPhoneID("5");
                mbean.setmGSMPhoneNumber("");
                mbean.setmGSMPhoneCallEn("0");
                mbean.setmGSNPhoneSmsEn("0");
                GSMPhoneBeanList.put("5", mbean);
                phone_call_5 = "0";
            } else {
                phone_call_5 = GSMPhoneBeanList.get("5").getmGSMPhoneCallEn();
            }
            if (phone_call_5 != null && phone_call_5.equals("1")) {
                phone_number_call5.setImageResource(R.drawable.h4_setting_phone02);
                setCallEn("5", "0");
            } else {
                phone_number_call5.setImageResource(R.drawable.h4_setting_phone01);
                setCallEn("5", "1");
            }
        } else if (id == R.id.phone_number_message) {
            String phone_sms_1;
            if (GSMPhoneBeanList.get("1") == null) {
                GSMPhoneBean mbean = new GSMPhoneBean();
                mbean.setmGSMPhoneID("1");
                mbean.setmGSMPhoneNumber("");
                mbean.setmGSMPhoneCallEn("0");
                mbean.setmGSNPhoneSmsEn("0");
                GSMPhoneBeanList.put("1", mbean);
                phone_sms_1 = "0";
            } else {
                phone_sms_1 = GSMPhoneBeanList.get("1").getmGSNPhoneSmsEn();
            }
            // Unlike the call test, this treats any non-null value other than "0" as enabled.
            // Example: "2" becomes "0" with message02 shown, while null becomes "1" with message01
            // shown.
            if (phone_sms_1 != null && !phone_sms_1.equals("0")) {
                phone_number_message1.setImageResource(R.drawable.h4_setting_message02);
                setSMSEn("1", "0");
            } else {
                phone_number_message1.setImageResource(R.drawable.h4_setting_message01);
                setSMSEn("1", "1");
            }
        } else if (id == R.id.phone_number_message2) {
            String phone_sms_2;
            if (GSMPhoneBeanList.get("2") == null) {
                GSMPhoneBean mbean = new GSMPhoneBean();
                mbean.setmGSMPhoneID("2");
                mbean.setmGSMPhoneNumber("");
                mbean.setmGSMPhoneCallEn("0");
                mbean.setmGSNPhoneSmsEn("0");
                GSMPhoneBeanList.put("2", mbean);
                phone_sms_2 = "0";
            } else {
                phone_sms_2 = GSMPhoneBeanList.get("2").getmGSNPhoneSmsEn();
            }
            if (phone_sms_2 != null && !phone_sms_2.equals("0")) {
                phone_number_message2.setImageResource(R.drawable.h4_setting_message02);
                setSMSEn("2", "0");
            } else {
                phone_number_message2.setImageResource(R.drawable.h4_setting_message01);
                setSMSEn("2", "1");
            }
        } else if (id == R.id.phone_number_message3) {
            String phone_sms_3;
            if (GSMPhoneBeanList.get("3") == null) {
                GSMPhoneBean mbean = new GSMPhoneBean();
                mbean.setmGSMPhoneID("3");
                mbean.setmGSMPhoneNumber("");
                mbean.setmGSMPhoneCallEn("0");
                mbean.setmGSNPhoneSmsEn("0");
                GSMPhoneBeanList.put("3", mbean);
                phone_sms_3 = "0";
            } else {
                phone_sms_3 = GSMPhoneBeanList.get("3").getmGSNPhoneSmsEn();
            }
            if (phone_sms_3 != null && !phone_sms_3.equals("0")) {
                phone_number_message3.setImageResource(R.drawable.h4_setting_message02);
                setSMSEn("3", "0");
            } else {
                phone_number_message3.setImageResource(R.drawable.h4_setting_message01);
                setSMSEn("3", "1");
            }
        } else if (id == R.id.phone_number_message4) {
            String phone_sms_4;
            if (GSMPhoneBeanList.get("4") == null) {
                GSMPhoneBean mbean = new GSMPhoneBean();
                mbean.setmGSMPhoneID("4");
                mbean.setmGSMPhoneNumber("");
                mbean.setmGSMPhoneCallEn("0");
                mbean.setmGSNPhoneSmsEn("0");
                GSMPhoneBeanList.put("4", mbean);
                phone_sms_4 = "0";
            } else {
                phone_sms_4 = GSMPhoneBeanList.get("4").getmGSNPhoneSmsEn();
            }
            if (phone_sms_4 != null && !phone_sms_4.equals("0")) {
                phone_number_message4.setImageResource(R.drawable.h4_setting_message02);
                setSMSEn("4", "0");
            } else {
                phone_number_message4.setImageResource(R.drawable.h4_setting_message01);
                setSMSEn("4", "1");
            }
        } else if (id == R.id.phone_number_message5) {
            String phone_sms_5;
            if (GSMPhoneBeanList.get("5") == null) {
                GSMPhoneBean mbean = new GSMPhoneBean();
                mbean.setmGSMPhoneID("5");
                mbean.setmGSMPhoneNumber("");
                mbean.setmGSMPhoneCallEn("0");
                mbean.setmGSNPhoneSmsEn("0");
                GSMPhoneBeanList.put("5", mbean);
                phone_sms_5 = "0";
            } else {
                phone_sms_5 = GSMPhoneBeanList.get("5").getmGSNPhoneSmsEn();
            }
            if (phone_sms_5 != null && !phone_sms_5.equals("0")) {
                phone_number_message5.setImageResource(R.drawable.h4_setting_message02);
                setSMSEn("5", "0");
            } else {
                phone_number_message5.setImageResource(R.drawable.h4_setting_message01);
                setSMSEn("5", "1");
            }
        }

    }


    /**
     * An empty map sends nothing, so leaving the page without typing, tapping or receiving a list
     * makes no update request.
     */
    private void setGsmPhoneList() {
        if (GSMPhoneBeanList.size() == 0) {
            return;
        }
        JSONArray mGsmPhoneNumberList = new JSONArray();
        // Walks ids "1" to "5" in order, so the array comes out sorted by slot, and beans stored
        // under any other key are not sent.
        for (int i = 0; i < 5; i++) {
            GSMPhoneBean bean = GSMPhoneBeanList.get("" + (i + 1));
            if (bean != null) {
                // org.json drops a key when put gets a null value, so unset fields are omitted.
                // Example: slot 2 with number "123", call "1" and sms null yields
                // {"GsmPhoneNumberId":"2","GsmPhoneCallEnable":"1","GsmPhoneNumber":"123"}.
                JSONObject entry = new JSONObject();
                try {
                    entry.put("GsmPhoneNumberId", bean.getmGSMPhoneID());
                    entry.put("GsmPhoneCallEnable", bean.getmGSMPhoneCallEn());
                    entry.put("GsmPhoneSmsEnable", bean.getmGSNPhoneSmsEn());
                    entry.put("GsmPhoneNumber", bean.getmGSMPhoneNumber());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The entry is appended even if a put threw, carrying whatever fields were set
                // before the exception.
                mGsmPhoneNumberList.put(entry);
            }
        }
        sendSetUpdateNumberList(mGsmPhoneNumberList);
    }


    /**
     * Expects content to be a JSON object whose "message" object has a "response" string. That
     * string is itself JSON holding the GsmPhoneNumberList array, with one entry per slot.
     */
    public void GsmPhoneNumberListMsg(String deviceId, String content) {
        JSONObject result = null;
        try {
            result = new JSONObject(content);
            JSONObject message = result.getJSONObject("message");
            String response = message.getString("response");
            // response arrives as a string, so it is parsed a second time to reach the list.
            result = new JSONObject(response);
            JSONArray GsmPhoneNumberList = result.getJSONArray("GsmPhoneNumberList");
            int length = GsmPhoneNumberList.length();
            // An empty list clears every slot from the map; the refresh that follows then finds no
            // beans and changes no view.
            if (length == 0) {
                GSMPhoneBeanList.clear();
                handler.sendEmptyMessage(GET_SMS_INFO);
                return;
            }
            // A non-empty reply upserts beans by id. Slots not present in the reply keep their
            // previous beans, including local edits.
            for (int i = 0; i < length; i++) {
                // Each element is read as a string and parsed again, so both nested objects and
                // JSON-encoded strings are accepted; getString also turns a numeric id such as 3
                // into "3".
                String phn_en_call = GsmPhoneNumberList.getString(i);
                JSONObject content_json = new JSONObject(phn_en_call);
                Iterator<String> iterator = content_json.keys();
                // A fresh bean replaces any old one for the same id. Keys the entry lacks leave
                // their fields null, and unrecognized keys are ignored.
                GSMPhoneBean mbean = new GSMPhoneBean();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    String value = content_json.getString(key);
                    if (key == null) {
                        key = "";
                    }
                    if (value == null) {
                        value = "";
                    }
                    if(key.equals("GsmPhoneNumberId")) {
                        mbean.setmGSMPhoneID(value);
                    }else if(key.equals("GsmPhoneCallEnable")){
                        mbean.setmGSMPhoneCallEn(value);
                    }else if (key.equals("GsmPhoneSmsEnable")){
                        mbean.setmGSNPhoneSmsEn(value);
                    }else if(key.equals("GsmPhoneNumber")){
                        mbean.setmGSMPhoneNumber(value);
                    }
                }
                // Stored under the id the device sent. Only keys "1" to "5" are ever read back by
                // the refresh and by setGsmPhoneList.
                GSMPhoneBeanList.put(mbean.getmGSMPhoneID(), mbean);
            }
            // Posting a message defers the view update: updateSMSPhoneItem runs later on the
            // handler's looper rather than inside this bus callback.
            handler.sendEmptyMessage(GET_SMS_INFO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one slot's values as raw strings: the flags are "1" or "0" as set by the toggles, or
     * whatever the device sent. Any field may be null if no source has set it.
     */
    class GSMPhoneBean {
        private String mGSMPhoneID;
        private String mGSMPhoneCallEn;
        private String mGSNPhoneSmsEn;
        private String mGSMPhoneNumber;


        public String getmGSMPhoneID() {
            return mGSMPhoneID;
        }

        public void setmGSMPhoneID(String mGSMPhoneID) {
            this.mGSMPhoneID = mGSMPhoneID;
        }

        public String getmGSMPhoneCallEn() {
            return mGSMPhoneCallEn;
        }

        public void setmGSMPhoneCallEn(String mGSMPhoneCallEn) {
            this.mGSMPhoneCallEn = mGSMPhoneCallEn;
        }

        public String getmGSNPhoneSmsEn() {
            return mGSNPhoneSmsEn;
        }

        public void setmGSNPhoneSmsEn(String mGSNPhoneSmsEn) {
            this.mGSNPhoneSmsEn = mGSNPhoneSmsEn;
        }

        public String getmGSMPhoneNumber() {
            return mGSMPhoneNumber;
        }

        public void setmGSMPhoneNumber(String mGSMPhoneNumber) {
            this.mGSMPhoneNumber = mGSMPhoneNumber;
        }

        @Override
        public String toString() {
            return "GSMPhoneBean [mGSMPhoneID=" + mGSMPhoneID
                    + ", mGSMPhoneCallEn=" + mGSMPhoneCallEn
                    + ", mGSNPhoneSmsEn=" + mGSNPhoneSmsEn
                    + ", mGSMPhoneNumber=" + mGSMPhoneNumber + "]";
        }
    }

    /**
     * Pushes every stored slot from 1 to 5 into its field and icons, skipping slots with no bean.
     * For each flag, exactly "1" selects the 01 image and anything else, including null, selects
     * the 02 image.
     */
    private void updateSMSPhoneItem() {
        int pos;
        String Gid;
        String GSMPhoneNumber;
        String GSMPhoneCallSwitch;
        String GSMPhoneSMSSwitch;
        for (int i = 0; i < 5; i++) {
            GSMPhoneBean bean = GSMPhoneBeanList.get("" + (i + 1));
            if (bean == null) {
                continue;
            }
            Gid = bean.getmGSMPhoneID();
            GSMPhoneNumber = bean.getmGSMPhoneNumber();
            GSMPhoneCallSwitch = bean.getmGSMPhoneCallEn();
            GSMPhoneSMSSwitch = bean.getmGSNPhoneSmsEn();
            // Each bean is stored under its own id, so the id here equals the key used in the
            // lookup; for example, key "3" gives pos 2, which selects the third field and icons.
            switch (Gid) {
                case "1":
                    pos = 0;
                    break;
                case "2":
                    pos = 1;
                    break;
                case "3":
                    pos = 2;
                    break;
                case "4":
                    pos = 3;
                    break;
                case "5":
                    pos = 4;
                    break;
                default:
                    pos = -1;
                    break;
            }
            switch (pos) {
                case 0: {
                    // setText fires this field's TextWatcher, which writes the same number back
                    // into the bean. A null number shows as empty text, and the watcher then
                    // stores "" in place of null.
                    phone_number_editx1.setText(GSMPhoneNumber);
                    String phone_call = GSMPhoneCallSwitch;
                    if (phone_call != null && phone_call.equals("1")) {
                        phone_number_call1.setImageResource(R.drawable.h4_setting_phone01);
                    } else {
                        phone_number_call1.setImageResource(R.drawable.h4_setting_phone02);
                    }
                    String phone_sms = GSMPhoneSMSSwitch;
                    if (phone_sms != null && phone_sms.equals("1")) {
                        phone_number_message1.setImageResource(R.drawable.h4_setting_message01);
                    } else {
                        phone_number_message1.setImageResource(R.drawable.h4_setting_message02);
                    }
                    break;
                }
                // Cases 1 to 4 repeat case 0 for slots 2 to 5.
                case 1: {
                    phone_number_editx2.setText(GSMPhoneNumber);
                    String phone_call = GSMPhoneCallSwitch;
                    if (phone_call != null && phone_call.equals("1")) {
                        phone_number_call2.setImageResource(R.drawable.h4_setting_phone01);
                    } else {
                        phone_number_call2.setImageResource(R.drawable.h4_setting_phone02);
                    }
                    String phone_sms = GSMPhoneSMSSwitch;
                    if (phone_sms != null && phone_sms.equals("1")) {
                        phone_number_message2.setImageResource(R.drawable.h4_setting_message01);
                    } else {
                        phone_number_message2.setImageResource(R.drawable.h4_setting_message02);
                    }
                    break;
                }
                case 2: {
                    phone_number_editx3.setText(GSMPhoneNumber);
                    String phone_call = GSMPhoneCallSwitch;
                    if (phone_call != null && phone_call.equals("1")) {
                        phone_number_call3.setImageResource(R.drawable.h4_setting_phone01);
                    } else {
                        phone_number_call3.setImageResource(R.drawable.h4_setting_phone02);
                    }
                    String phone_sms = GSMPhoneSMSSwitch;
                    if (phone_sms != null && phone_sms.equals("1")) {
                        phone_number_message3.setImageResource(R.drawable.h4_setting_message01);
                    } else {
                        phone_number_message3.setImageResource(R.drawable.h4_setting_message02);
                    }
                    break;
                }
                case 3: {
                    phone_number_editx4.setText(GSMPhoneNumber);
                    String phone_call = GSMPhoneCallSwitch;
                    if (phone_call != null && phone_call.equals("1")) {
                        phone_number_call4.setImageResource(R.drawable.h4_setting_phone01);
                    } else {
                        phone_number_call4.setImageResource(R.drawable.h4_setting_phone02);
                    }
                    String phone_sms = GSMPhoneSMSSwitch;
                    if (phone_sms != null && phone_sms.equals("1")) {
                        phone_number_message4.setImageResource(R.drawable.h4_setting_message01);
                    } else {
                        phone_number_message4.setImageResource(R.drawable.h4_setting_message02);
                    }
                    break;
                }
                case 4: {
                    phone_number_editx5.setText(GSMPhoneNumber);
                    String phone_call = GSMPhoneCallSwitch;
                    if (phone_call != null && phone_call.equals("1")) {
                        phone_number_call5.setImageResource(R.drawable.h4_setting_phone01);
                    } else {
                        phone_number_call5.setImageResource(R.drawable.h4_setting_phone02);
                    }
                    String phone_sms = GSMPhoneSMSSwitch;
                    if (phone_sms != null && phone_sms.equals("1")) {
                        phone_number_message5.setImageResource(R.drawable.h4_setting_message01);
                    } else {
                        phone_number_message5.setImageResource(R.drawable.h4_setting_message02);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that constructs the
     * fragment, so updateSMSPhoneItem runs on that thread. Message codes other than GET_SMS_INFO
     * are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GET_SMS_INFO) {
                updateSMSPhoneItem();
            }
        }
    };

    /**
     * Every message on the bus key is logged, but only messages from the current device that
     * mention the phone list are parsed.
     */
    private Observer<ResqMsg> pushDeviceInfoobserver = new Observer<ResqMsg>() {
        @Override
        public void onChanged(@Nullable ResqMsg resqMsg) {
            LOG.e("----KEY_DEVICE_INFO_MSG----" + resqMsg.getMsg());
            String deviceId = resqMsg.getDeviceId();
            // Messages for any other device id are ignored, so one shared bus key can carry
            // traffic for several devices.
            if (deviceId.equals(H4sCtrl.getCache().getH4Gid())) {
                String object = resqMsg.getMsg();
                deviceId = resqMsg.getDeviceId();
                // A cheap substring test on the raw text; the real parse happens in
                // GsmPhoneNumberListMsg, which catches JSONException itself.
                if (object.contains("GsmPhoneNumberList")) {
                    GsmPhoneNumberListMsg(deviceId, object);
                }
            }
        }
    };

}
