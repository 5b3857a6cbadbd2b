/*
 * Settings screen for the hub whose id is cached as the current H4 gid: it shows and renames the
 * hub's nickname, shows and saves a notification on/off switch, and can delete the hub. On
 * creation it inflates the layout, wires the views, restyles the activity's shared action bar, and
 * fetches the hub's notification state over HTTPS; the JSON reply sets the switch. Pressing back
 * runs sure(), which saves a non-empty nickname locally and remotely, caches and sends the switch
 * state, then pops the back stack. Confirming the delete dialog removes the device's remote links
 * and replaces the content with the main fragment.
 */
package com.selnevik.H4fragment;

import android.app.Dialog;
import android.app.Service;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.database.Account;
import com.selnevik.db20.inter.PushMessCallback;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.StatusBarUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingSharedFragment extends SelnevikBaseFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    /**
     * Root of the inflated layout; initView looks up its children here, and the done-key handler
     * uses its window token to hide the keyboard.
     */
    private View view;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private ImageButton actionRightEdit;
    private RelativeLayout mNameRl;
    private ImageView mEditImage;
    private ImageView mDeleteImage;
    private Button delBtn;
    /**
     * Id of the hub being edited, read from the cache in onCreateView and again in showHubName;
     * sure() uses it to find the account to rename.
     */
    private String gid;
    private SwitchButton armdisarm_swichBtn;
    private EditText mHubNameEdit;
    private ImageView actionBack;
    private RelativeLayout mTitlt_rl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {


        // Kept so that sure() can pop this screen off the back stack when the user leaves.
        fm = getActivity().getSupportFragmentManager();
        view = inflater.inflate(R.layout.aw1_fragment_shared_setting, null);
        gid = mApp.getCache().getH4Gid();
        // initView must run before sendGetPsbInfo, because the asynchronous reply writes to the
        // switch it creates, and before onResume, whose showHubName fills mHubNameEdit.
        initView();
        initActionTitle();
        sendGetPsbInfo();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the name field is refilled from the stored account each time
        // the screen comes back.
        showHubName();
    }

    /**
     * Fills the name field from the account's nickname; a missing account or a null or empty
     * nickname leaves the field's current text unchanged.
     */
    private void showHubName() {
        gid = mApp.getCache().getH4Gid();
        Account ac = mApp.AccountManager.getAccount(gid);
        if (ac != null) {
            if (ac.getNickName() != null && ac.getNickName().length() > 0) {
                mHubNameEdit.setText(ac.getNickName());
            }
        }
    }

    private void initActionTitle() {
        // These action bar views belong to the activity rather than this fragment's layout, so
        // they are looked up through getActivity() and restyled for this screen.
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.h4_main_live_bg);
        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        TextView titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setTextColor(getResources().getColor(R.color.white));
        titleName.setText(R.string.h4_set_setting);
        actionBack.setImageResource(R.drawable.smanso_ic_back);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        actionRightEdit.setImageResource(R.drawable.aw1s_sure);
        // The confirm icon is set but hidden here; the back button's click is what runs sure().
        actionRightEdit.setVisibility(View.GONE);


        actionBack.setOnClickListener(this);
    }

    private void initView() {

        mNameRl = (RelativeLayout) view.findViewById(R.id.rl_set_myhub_name);
        // Touching the row outside the field moves focus to the row, locks the field and swaps the
        // delete icon back to the edit icon; returning false lets the touch continue to other
        // handlers.
        mNameRl.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mNameRl.setFocusable(true);
                mNameRl.setFocusableInTouchMode(true);
                mNameRl.requestFocus();
                mHubNameEdit.setEnabled(false);
                mEditImage.setVisibility(View.VISIBLE);
                mDeleteImage.setVisibility(View.GONE);
                return false;
            }
        });

        armdisarm_swichBtn = (SwitchButton) view.findViewById(R.id.armdisarmSwitchBtn);
        armdisarm_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    armdisarm_swichBtn.setChecked(false);
                } else {
                    armdisarm_swichBtn.setChecked(true);
                }
            }
        });

        mHubNameEdit = (EditText) view.findViewById(R.id.edit_myhub);
        // The field starts disabled; only a click on the edit icon enables it for typing.
        mHubNameEdit.setEnabled(false);
        ByteLimitWatcher byteLimitWatcher = new ByteLimitWatcher(mHubNameEdit);
        mHubNameEdit.addTextChangedListener(byteLimitWatcher);
        mHubNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Hide the soft keyboard when the user presses "done"
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Returning false lets the default handling of the editor action run as well.
                return false;
            }
        });

        mEditImage = (ImageView) view.findViewById(R.id.image_edit);
        mEditImage.setOnClickListener(this);
        mDeleteImage = (ImageView) view.findViewById(R.id.image_delete);
        mDeleteImage.setOnClickListener(this);

        delBtn = (Button) view.findViewById(R.id.btn_delete);
        delBtn.setOnClickListener(this);


    }

    /**
     * Saves the settings and leaves the screen; it is the handler for the back button and for the
     * confirm icon.
     */
    public boolean sure() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE);
        String nickName = mHubNameEdit.getText().toString();
        // An empty field skips renaming entirely, so the hub keeps its old nickname.
        if (nickName != null && !nickName.isEmpty()) {
            Account ac = mApp.AccountManager.getAccount(gid);
            if (ac != null) {
                // A JSONException from the remote rename is only printed; the local account is
                // still updated and the event is still posted.
                try {
                    SystemUtility.deviceNikeName(nickName, gid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ac.setNickName(nickName);
                acMger.updateAccount(ac.getGid(), ac);
                // Tells listeners the device list changed, so they can show the new name.
                EventBusFactory.postEvent(new DeviceListEvent());

            }
        }
        imm.hideSoftInputFromWindow(mHubNameEdit.getWindowToken(), 0);
        String notifyEn;
        // The switch maps to the strings the server uses: checked gives "1", unchecked gives "0".
        if (armdisarm_swichBtn.isChecked()) {
            notifyEn = "1";
        } else {
            notifyEn = "0";
        }
        mApp.getCache().setDeviceNotifyEn(mApp.getCache().getH4Gid(), notifyEn);
        // Both callbacks are empty, so neither a success nor a failure of the send changes
        // anything here; the value already cached above stays as it is.
        SystemUtility.psbnotifyEn(mApp.getCache().getH4Gid(), notifyEn, new PushMessCallback() {
            @Override
            public void pushMessSuccess(int statusCode, Header[] headers, JSONObject response) {
            }

            @Override
            public void pushMessFail(int statusCode,
                                     Header[] headers,
                                     Throwable throwable,
                                     JSONObject errorResponse) {
            }
        });
        // The back stack is popped before returning the base class's onBack result.
        fm.popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_edit:
                mHubNameEdit.setEnabled(true);
                // Enables and focuses the field and puts the cursor after the last character; for
                // example, with "Hub1" the selection index is 4.
                mHubNameEdit.requestFocus();

                mHubNameEdit.setSelection(mHubNameEdit.getText().length());
                mEditImage.setVisibility(View.GONE);
                mDeleteImage.setVisibility(View.VISIBLE);
                break;
            case R.id.image_delete:
                // Clears the field; if the user then leaves with it empty, sure() keeps the old
                // nickname.
                mHubNameEdit.setText("");
                break;
            case R.id.btn_delete:
                showDeleteDialog();
                break;
            case R.id.action_menuAndback:
                sure();
                break;
            case R.id.action_right_right_image:
                sure();
                break;
        }
    }

    /**
     * Requests the hub's notification state. The URL is built from the cached username and gid,
     * and the password is URL-encoded as UTF-8 and sent in the "dcsn" header. If encoding throws,
     * pwd keeps its raw value and that is sent instead.
     */
    private void sendGetPsbInfo() {

        final String email;
        final String gid;
        String pwd;
        final String url;
        email = mApp.getCache().getUsername();
        pwd = mApp.getCache().getPassword();
        gid = mApp.getCache().getH4Gid();
        url = SystemUtility.getPsbInfo2(email, gid);

        MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();

        final AsyncHttpClient client = new AsyncHttpClient();
        try {
            pwd = URLEncoder.encode(pwd, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.addHeader("dcsn", pwd);
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(sf);


        client.get(url, new AsyncHttpResponseHandler() {

            // The success and failure handlers both pass a non-null body to Response, so an error
            // reply with a JSON body is parsed the same way, and a null body is ignored.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    String response = new String(responseBody);
                    Response(response);
                }
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  byte[] responseBody,
                                  Throwable error) {
                if (responseBody != null) {
                    String response = new String(responseBody);
                    Response(response);
                }
            }
        });
    }

    /**
     * Sets the switch from the reply. The reply must be an object with "status" and a "data"
     * array: status "467" or an empty array stops here, and only the first element is read. For
     * example, data [{"notifyEn":"1","deviceID":<current gid>}] turns the switch on. A different
     * deviceID leaves the switch alone, and a missing key ends in a printed JSONException.
     */
    private void Response(String response) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if (status != null) {
                if (status.equals("467")) {
                    return;
                }
            }
            JSONArray jsonArrayResult = jsonObject.getJSONArray("data");
            int AccountCount = jsonArrayResult.length();

            String gid = mApp.getCache().getH4Gid();
            if (AccountCount == 0) {
                return;
            }

            // The first element is read as a string and parsed again into its own JSON object.
            String alarmMsg = jsonArrayResult.getString(0);
            JSONObject jsonAlarm = new JSONObject(alarmMsg);
            String notifyEn = jsonAlarm.getString("notifyEn");
            String mGid = jsonAlarm.getString("deviceID");
            if (mGid.equals(gid)) {
                if (notifyEn.equals("1")) {
                    armdisarm_swichBtn.setChecked(true);
                } else {
                    armdisarm_swichBtn.setChecked(false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-screen confirmation dialog; its content is set on the window after show().
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT);

        window.setContentView(R.layout.h4_custom_dialog);

        Button cancelButton = (Button) dialog.findViewById(R.id.custom_dialog_cancel_1);
        Button okButton = (Button) dialog.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) dialog.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) dialog.findViewById(R.id.dialog_tv);

        // The gray left button is "yes" and confirms the deletion; the blue right button is "no"
        // and only dismisses.
        cancelButton.setBackgroundResource(R.drawable.w120_bt_blue_selector_right);
        okButton.setBackgroundResource(R.drawable.w120_bt_gray_selector_left);
        cancelButton.setTextColor(getResources().getColor(R.color.white));
        okButton.setTextColor(getResources().getColor(R.color.h4_share_ac_text));
        okButton.setText(R.string.selnevik_yes);
        cancelButton.setText(R.string.selnevik_no);
        prv_warning.setText(R.string.selnevik_reminder);
        dialog_tv.setText(R.string.h4_btn_myhub_delete_conent);


        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On confirmation the cached gid and username are used, in order, to delete the
                // device, shut down its MQTT link, send the push-unsubscribe request and post a
                // device-list refresh. The main fragment then replaces the content frame, and this
                // step is added to the back stack.
                dialog.dismiss();
                String gid = mApp.getCache().getH4Gid();
                String email = mApp.getCache().getUsername();
                delDevice(gid, email);
                NativeAgent.destroyMqtt(gid);
                SystemUtility.sendPsbUserRemoveSub(gid);
                EventBusFactory.postEvent(new com.selnevik.event.DeviceListEvent());
                FragmentManager ftm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = ftm.beginTransaction();
                H4MainFragment aw1MainFragment = new H4MainFragment();
                ft = ftm.beginTransaction();
                ft.replace(R.id.content_frame, aw1MainFragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

    }
}
