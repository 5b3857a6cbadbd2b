/*
 * Shows a settings screen for the hub whose id is cached in H4sCtrl, with an editable nickname, a
 * notification switch and a delete button. onCreateView inflates the layout, wires the views,
 * restyles the host activity's action bar and asks the server for push info. Server data reaches
 * the switch through a LiveDataBus observer that is registered in onResume and removed in onStop.
 * The back arrow runs sure(), which saves the nickname and switch state and pops the back stack.
 * The delete button asks for confirmation before the device is removed and the screen is replaced
 * by H4MainFragment.
 */
package com.h4s.H4fragment;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.base.am.AMpubReq;
import com.base.am.mode.UserEmailInfoBean;
import com.base.jninative.NativeAgent;
import com.base.livebus.LiveDataBus;
import com.base.utils.Account;
import com.base.utils.CGI;
import com.base.utils.FCI;
import com.base.utils.GetUUID;
import com.base.utils.Log;
import com.base.utils.appConfig;
import com.h4s.ByteLimitWatcher;
import com.h4s.H4sCtrl;
import com.h4s.StatusBarUtils;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;
import com.view.SwitchButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：设置共享
 */
public class H4SettingSharedFragment extends SelnevikBaseFragment implements View.OnClickListener {
    private static final Log LOG = Log.getLog();
    private View view;
    private EditText mHubNameEdit;
    private FragmentTransaction ft;
    private FragmentManager fm;
    private ImageView mDeleteImage;
    private ImageView mEditImage;
    private RelativeLayout mNameRl;
    private SwitchButton armdisarm_swichBtn;
    /**
     * Hub id read from the cache in onCreateView and again in updateTime; it is used to pick the
     * matching server record and as the target of the nickname and notification requests in
     * sure().
     */
    private String gid;
    private Button delBtn;
    private ImageView actionBack;
    private ImageButton actionRightEdit;
    private RelativeLayout mTitlt_rl;
    /**
     * True only while the observer copies a server value into the switch, so the switch listener
     * can tell that change apart from a user toggle.
     */
    private boolean mSettingFromServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that sure() can pop the back stack when the user leaves.
        fm = getActivity().getSupportFragmentManager();
        view = inflater.inflate(R.layout.aw1_fragment_shared_setting, null);
        gid = H4sCtrl.getCache().getH4Gid();
        // initView has to run before onResume registers the observer, because the observer writes
        // to armdisarm_swichBtn.
        initView();
        initActionTitle();
        sendGetPsbInfo();
        return view;
    }

    /**
     * Walks every entry of the reply and, for each entry whose device id equals gid, turns the
     * switch on when notifyEn is exactly "1", and off when it is any other value or null; for
     * example "1" checks it and "0" unchecks it. A null bean leaves the switch as it was.
     */
    private Observer<UserEmailInfoBean> getPsbInfoobserver = new Observer<UserEmailInfoBean>() {
        @Override
        public void onChanged(@Nullable UserEmailInfoBean userEmailInfoBean) {
            if (userEmailInfoBean != null) {
                for (int i = 0; i < userEmailInfoBean.getData().size(); i++) {
                    UserEmailInfoBean.EmailBean emailBean = userEmailInfoBean.getData().get(i);
                    if (emailBean.getDeviceID().equals(gid)) {
                        String notifyEn = emailBean.getNotifyEn();
                        // Set around setChecked so that the listener skips the reminder dialog for
                        // a value that came from the server; it is cleared right after, so a later
                        // toggle by the user still shows the dialog.
                        mSettingFromServer = true;
                        if (notifyEn != null && notifyEn.equals("1"))
                            armdisarm_swichBtn.setChecked(true);
                        else
                            armdisarm_swichBtn.setChecked(false);
                        mSettingFromServer = false;
                    }
                }
            }
        }
    };

    /**
     * observeForever is not tied to the fragment lifecycle, so the observer must be removed here
     * by hand; otherwise it would keep writing to this fragment's views after the fragment stops.
     */
    private void onLiveDataEventRemove() {
        LiveDataBus.get("AM_key_get_psb_info", UserEmailInfoBean.class).removeObserver(getPsbInfoobserver);
    }


    private void onLiveDataEventForever() {
        LiveDataBus.get("AM_key_get_psb_info", UserEmailInfoBean.class).observeForever(getPsbInfoobserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and removed on every stop, so the observer is attached only
        // while the screen is in the foreground.
        onLiveDataEventForever();
        // Reloads the nickname each time the screen resumes.
        updateTime();
    }

    @Override
    public void onStop() {
        super.onStop();
        onLiveDataEventRemove();
    }


    /**
     * Refreshes gid from the cache, then shows the stored nickname of that account. A null
     * account, or a nickname that is null or empty, leaves the field's current text unchanged.
     */
    private void updateTime() {
        gid = H4sCtrl.getCache().getH4Gid();
        Account h4account = H4sCtrl.getAcMger().getAccount(gid);

        if (h4account != null) {
            if (h4account.getNickName() != null && h4account.getNickName().length() > 0)
                mHubNameEdit.setText(h4account.getNickName());
        }
    }

    private void initActionTitle() {
        // These action bar views belong to the host activity and not to this fragment's layout, so
        // they are looked up through getActivity().
        mTitlt_rl = getActivity().findViewById(R.id.h4_actionBar_rlt);
        mTitlt_rl.setBackgroundColor(getResources().getColor(StatusBarUtils.H4TitltColor));
        StatusBarUtils.setWindowStatusBarColor(getActivity(), StatusBarUtils.H4TitltColor);
        actionBack = getActivity().findViewById(R.id.action_menuAndback);
        actionRightEdit = getActivity().findViewById(R.id.action_right_right_image);
        TextView actionTitle = getActivity().findViewById(R.id.action_center_title_name);
        actionTitle.setVisibility(View.VISIBLE);
        actionTitle.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        actionTitle.setText(R.string.h4_set_setting);

        actionBack.setImageResource(R.drawable.selnevik_ic_back);
        actionBack.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));

        actionRightEdit.setImageResource(R.drawable.aw1s_sure);
        // The confirm image is hidden, so on this screen sure() is reached only through the back
        // arrow.
        actionRightEdit.setVisibility(View.GONE);
        actionBack.setOnClickListener(this);

    }

    private void initView() {
        mNameRl = view.findViewById(R.id.rl_set_myhub_name);
        // Touching the name row moves focus onto the row, locks the text field again and shows the
        // edit icon in place of the delete icon, which ends an edit that was in progress.
        mNameRl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mNameRl.setFocusable(true);
                mNameRl.setFocusableInTouchMode(true);
                mNameRl.requestFocus();
                mHubNameEdit.setEnabled(false);
                mEditImage.setVisibility(View.VISIBLE);
                mDeleteImage.setVisibility(View.GONE);
                // Returning false leaves the touch unconsumed, so it is still passed on to other
                // handlers.
                return false;
            }
        });
        armdisarm_swichBtn = (SwitchButton) view.findViewById(R.id.armdisarmSwitchBtn);
        armdisarm_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener only repeats the state it was given. The reminder dialog opens only
                // when the switch is turned on by the user and not by the server observer.
                if (!isChecked){
                    armdisarm_swichBtn.setChecked(false);
                }

                else {
                    armdisarm_swichBtn.setChecked(true);
                    if (!mSettingFromServer)
                        showNotifvEnBuild();
                }

            }
        });
        mHubNameEdit = (EditText) view.findViewById(R.id.edit_myhub);
        // The field stays disabled until the edit image is tapped.
        mHubNameEdit.setEnabled(false);
        ByteLimitWatcher watcher = new ByteLimitWatcher(mHubNameEdit);
        mHubNameEdit.addTextChangedListener(watcher);
        mHubNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key hides the keyboard. Returning false lets the editor's default
                // handling of the action still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });
        mEditImage = (ImageView) view.findViewById(R.id.image_edit);
        mEditImage.setOnClickListener(this);
        mDeleteImage = (ImageView) view.findViewById(R.id.image_delete);
        mDeleteImage.setOnClickListener(this);

        delBtn = view.findViewById(R.id.btn_delete);
        delBtn.setOnClickListener(this);
    }


    /**
     * Opens a full-screen reminder dialog with a single OK button that dismisses it. Touching
     * outside the dialog does not close it.
     */
    private void showNotifvEnBuild() {


        final Dialog DialogBuild = new Dialog(getActivity(), R.style.dialog);
        DialogBuild.show();
        Window window = DialogBuild.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // The content view is set after show() and after the window has been sized; the
        // findViewById calls below depend on this layout already being in place.
        window.setContentView(R.layout.selnevik_pushmsg_dialog);

        DialogBuild.setCanceledOnTouchOutside(false);
        TextView test_message = (TextView) DialogBuild.findViewById(R.id.user_login_name);
        TextView pushmsg_name = (TextView) DialogBuild.findViewById(R.id.pushmsg_name);
        TextView pushmsg_time = (TextView) DialogBuild.findViewById(R.id.pushmsg_time);
        pushmsg_name.setText(mContext.getString(R.string.selnevik_reminder));
        pushmsg_name.setVisibility(View.VISIBLE);
        pushmsg_time.setVisibility(View.GONE);
        test_message.setVisibility(View.VISIBLE);
        test_message.setText(getString(R.string.aw1_ip116_arm_disarm_hiti_on));
        Button cancle = (Button) DialogBuild.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        cancle.setText(mContext.getString(R.string.selnevik_ok));
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DialogBuild.dismiss();
            }
        });

    }

    /**
     * Saves the settings and leaves the screen. A non-empty nickname is sent with
     * setDeviceNikeName and stored on the cached account, but only when an account exists for gid;
     * an empty field keeps the old name and sends nothing. The keyboard is then hidden, the switch
     * state is cached and sent as notifyEn, the back stack is popped, and the result of
     * super.onBack() is returned.
     */
    public boolean sure() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        String hub_name = mHubNameEdit.getText().toString();
        String username = H4sCtrl.getCache().getUsername();
        if (hub_name != null && !hub_name.isEmpty()) {
            Account account = H4sCtrl.getAcMger().getAccount(gid);
            if (account != null) {
                AMpubReq.INSTANCE.setDeviceNikeName(CGI.getUacIp(), username, gid, hub_name);
                account.setNickName(hub_name);
                acMger.updateAccount(account.getGid(), account);
            }
        }

        imm.hideSoftInputFromWindow(mHubNameEdit.getWindowToken(), 0);

        // Switch on gives "1" and off gives "0", the same encoding the observer reads back.
        String notifyEn;
           if (armdisarm_swichBtn.isChecked())
               notifyEn = "1";
           else
               notifyEn = "0";
             H4sCtrl.getCache().setDeviceNotifyEn(H4sCtrl.getCache().getH4Gid(), notifyEn);
         // Apart from the server address, user, token, app id, notifyEn and gid, every other
         // argument is passed as an empty string.
         AMpubReq.INSTANCE.sendPushEmailInfo(CGI.getPsbIp(),
                     username, CGI.getUacToken(), CGI.appID,
                     notifyEn, "", gid, "", "",
                     "", "");

        fm.popBackStack();
        return super.onBack();

    }

    /**
     * The back arrow and the confirm image both save through sure(). The edit and delete images
     * control the name field, and the delete button starts device removal.
     */
    @Override
    public void onClick(View v) {
        if (R.id.action_menuAndback == v.getId()) {
            sure();

        } else if (R.id.action_right_right_image == v.getId()) {
            sure();
        } else if (R.id.image_edit == v.getId()) {
            // Enters edit mode: the field is enabled and focused, the caret is placed after the
            // last character (for "Hub" the selection goes to 3), and the delete icon replaces the
            // edit icon.
            mHubNameEdit.setEnabled(true);
            mHubNameEdit.requestFocus();
            mHubNameEdit.setSelection(mHubNameEdit.getText().length());
            mEditImage.setVisibility(View.GONE);
            mDeleteImage.setVisibility(View.VISIBLE);
        } else if (R.id.image_delete == v.getId()) {
            // Clears only the field. Because sure() skips empty names, clearing the field and then
            // leaving keeps the old nickname.
            mHubNameEdit.setText("");
        } else if (R.id.btn_delete == v.getId()) {
            logOut();
        }
    }

    /**
     * Sends the push-info request for the cached user and hub; nothing is returned here, and the
     * switch is set only when getPsbInfoobserver receives data.
     */
    private void sendGetPsbInfo() {
        String mUsername = H4sCtrl.getCache().getUsername();
        H4sCtrl.getCache().getPassword();
        String gid = H4sCtrl.getCache().getH4Gid();
       AMpubReq.INSTANCE.getPsbInfo(CGI.getPsbIp(), CGI.getUacToken(), mUsername, gid);
    }

    private void Response(String msg_str) {
        try {
            JSONObject json = new JSONObject(msg_str);
            String status = json.getString("status");
            if (status != null && status.equals("467")) {
                return;
            }
            JSONArray array = json.getJSONArray("data");
            int array_length = array.length();
            String gid = H4sCtrl.getCache().getH4Gid();
            if (array_length == 0) {
                return;
            }
            String data_str = array.getString(0);
            JSONObject data = new JSONObject(data_str);
            String notiEn = data.getString("notifyEn");
            String deviceID = data.getString("deviceID");
            if (deviceID.equals(gid)) {
                if (notiEn.equals("1")) {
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
     * Shows a full-screen yes/no confirmation. No just closes the dialog. Yes closes it, then
     * sends the device delete request and the push unsubscribe request, destroys the MQTT session
     * for the device and shows a new H4MainFragment.
     */
    private void logOut() {
        final Dialog DialogBuild = new Dialog(getActivity(), R.style.dialog);
        DialogBuild.show();
        Window window = DialogBuild.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_custom_dialog);
        Button custom_dialog_cancel = (Button) DialogBuild.findViewById(R.id.custom_dialog_cancel_1);
        Button custom_dialog_ok = (Button) DialogBuild.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) DialogBuild.findViewById(R.id.prv_warning);
        TextView dialog_tv = (TextView) DialogBuild.findViewById(R.id.dialog_tv);

        custom_dialog_cancel.setBackgroundResource(R.drawable.w120_bt_blue_selector_right);
        custom_dialog_ok.setBackgroundResource(R.drawable.w120_bt_gray_selector_left);
        custom_dialog_cancel.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        custom_dialog_ok.setTextColor(getResources().getColor(R.color.color_939399));
        custom_dialog_ok.setText(R.string.selnevik_yes);
        custom_dialog_cancel.setText(R.string.selnevik_no);
        prv_warning.setText(R.string.selnevik_reminder);
        dialog_tv.setText(R.string.h4_btn_myhub_delete_conent);
        custom_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DialogBuild.dismiss();
            }
        });
        custom_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DialogBuild.dismiss();
                String DEVICE_ID = H4sCtrl.getCache().getH4Gid();
                String username = H4sCtrl.getCache().getUsername();
                AMpubReq.INSTANCE.onDelDevice(CGI.getPsbIp(), CGI.getUacToken(), username, DEVICE_ID);
                // The subscription key is the device UUID, a dash, then the package name, in the
                // form "<uuid>-<package>".
                String socket_uk = GetUUID.id(getActivity()) + "-"
                        + FCI.getPackageName(getActivity());
                AMpubReq.INSTANCE.sendPsbUserRemoveSub(CGI.getPsbIp(), DEVICE_ID,
                        appConfig.APP_TYPE, FCI.getPackageName(getActivity()),
                        socket_uk);
                NativeAgent.getInstance().destroyMqtt(DEVICE_ID);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.beginTransaction();
                H4MainFragment fragment = new H4MainFragment();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.content_frame, fragment);
                // Adding the transaction to the back stack lets a back press from the main screen
                // reverse this replace.
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });


    }

}
