/*
 * Lets the user pick one of six notification tones and manage the push-email list for the device
 * `gid`. On creation the fragment wires its views, restores the saved tone index, shows a blocking
 * progress dialog and fetches push settings over HTTP. `Response` then applies the JSON entry
 * whose deviceID matches `gid` to the switch, the tone check marks and the email list. The confirm
 * button uploads the email list with `SystemUtility.setPushSelect` and, on success, the tone and
 * email flag with `psbListSort`; results come back through this class's `PushMessCallback`
 * methods, which post delayed messages to `handler`. Adding an email hides this fragment behind
 * `DB20EmailVerifyFragment`, and `onHiddenChanged` refetches when it is shown again.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.SystemUtility;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.db20.bean.PushBean;
import com.selnevik.db20.inter.PushMessCallback;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 推送界面
 */
public class DB20NotificationFragment extends DB20SettingBaseFragment implements View.OnClickListener, FastListView.FreshOrLoadListener, PushMessCallback {

    private View view;
    private SwitchButton email_swichBtn;
    private RelativeLayout add_email_rl;
    private FastListView email_lv;
    private EditText edit_email_ed;
    private ImageView edit_email_iv;
    private RelativeLayout edit_email_rl;
    private LinearLayout Linear_Layout_bg;

    /**
     * Set to true in onHiddenChanged when the fragment is revealed again, and reset to false in
     * onResume. While true, Response forces the email section open after applying the server data.
     */
    private boolean isFromEmailVerification=false;
    private FragmentManager ftm;
    private LinearLayout edit_ly;
    private mAdapter myAdapter;
    /**
     * Backing data for mAdapter. Response replaces this reference with the parsed list, and the
     * adapter reads the field on every call, so it sees the new list after notifyDataSetChanged.
     */
    private List<PushBean.PushEmail> email_list = new ArrayList<>();
    /**
     * The one progress dialog. showBuild dismisses any earlier instance before creating a new one,
     * and the handler and Response dismiss it when a request ends.
     */
    private Dialog build;
    private ImageButton actionBack;
    private TextView menuLeftName;
    private RelativeLayout mTitlt_rl;

    /**
     * Tracks whether the tone list is expanded; hidePromptList flips it on every call.
     */
    private boolean isTone;
    private RelativeLayout prompt_tone_rl;
    private TextView prompt_tone_tv;
    private LinearLayout prompt_tone_ly;
    /**
     * Display names of the six tones, in the same index order as sound and iv_list. They are also
     * the values compared against the server's tone and sent back by psbListSort.
     */
    private String[] prompt_value;

    private RelativeLayout wave_rl;
    private ImageView wave_iv;
    private RelativeLayout hello_rl;
    private ImageView hello_iv;
    private RelativeLayout silk_rl;
    private ImageView silk_iv;
    private RelativeLayout warning_rl;
    private ImageView warning_iv;
    private RelativeLayout woof_rl;
    private ImageView woof_iv;

    private RelativeLayout ringtone_rl;
    private ImageView ringtone_iv;
    /**
     * Check-mark images in index order 0..5: ringtone, wave, hello, silk, warning, woof. Entry i
     * must correspond to sound[i] and prompt_value[i].
     */
    private List<ImageView> iv_list =new ArrayList<>();
    /**
     * Selected tone index in 0..5. It is written only by showImageByPosition and read by playMusic
     * and the confirm button.
     */
    private int prompt_index;

    private MediaPlayer mediaPlayer;
    /**
     * False when the ringer mode is not normal. stopSoundAndVibrate only stops the player while
     * this is true.
     */
    private boolean playBeep;
    private static final float BEEP_VOLUME = 0.10f;

    /**
     * Suffix for the mMemoryCache key, for example gid "A1" gives the key "A1ring_index".
     */
    private static final String RING_INDEX = "ring_index";

    /**
     * Raw audio previewed for each tone index; initBeepSound plays sound[prompt_index].
     */
    private static Integer[] sound = new Integer[]{R.raw.ringtone1, R.raw.doorbell1, R.raw.doorbell2, R.raw.doorbell3, R.raw.doorbell4, R.raw.doorbell5};
    private static final int PUSH_MESS_SUCCESS = 1;
    private static final int PUSH_MESS_FAIL = 2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: findViews must run before sendGetPsbInfo, because Response writes to
        // the views and to prompt_value. The HTTP callback arrives later, so showBuild has already
        // set build by the time Response dismisses it.
        view = inflater.inflate(R.layout.db20_setting_notification, null);
        ftm = getActivity().getSupportFragmentManager();
        showActionTitle();
        initActionTitle();
        hideMainBottom();
        findViews();
        sendGetPsbInfo();
        showBuild();
        return view;
    }


    /**
     * Configures title-bar views that belong to the activity, not to this fragment's layout, so
     * they are re-applied each time the fragment is shown again. Both the back arrow and the
     * confirm icon route to this class's onClick.
     */
    private void initActionTitle() {
        setActionTitle();
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        RelativeLayout mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        TextView actionCenterName = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
        actionCenterName.setText(R.string.db20_set_notification);
        actionCenterName.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);

        ImageButton actionrightEdit = (ImageButton) getActivity().findViewById(R.id.db20_action_right_right_image);
        actionrightEdit.setOnClickListener(this);
        actionrightEdit.setImageResource(R.drawable.db20_sure);
        actionrightEdit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag so that only the onHiddenChanged path forces the email section open.
        isFromEmailVerification=false;
    }

    /**
     * Shows a full-screen, non-cancellable-by-touch dialog with a spinner. The cancel button only
     * dismisses it; the request in flight keeps running and its result is still applied.
     */
    private void showBuild() {
        if (build != null) {
            build.dismiss();
            build = null;
        }
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.selnevik_wifi_dialog_connecting);
        build.setCanceledOnTouchOutside(false);
        TextView wifiOthersTv = (TextView) build.findViewById(R.id.login_wifi_others);
        ProgressBar buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        ProgressBar buildProgessBer_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
        buildProgessBer.setVisibility(View.VISIBLE);
        buildProgessBer_conn.setVisibility(View.GONE);
        buildProgessBer_conn.setMax(60);
        Button buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setBackgroundResource(R.drawable.db20_button_blue_selector);
        buildButton.setTextColor(getResources().getColor(R.color.white));
        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    /**
     * Requests the push settings for `gid` with the cached username in the URL and the cached
     * password, URL-encoded as UTF-8, in the "dcsn" header. Java guarantees UTF-8 support, so the
     * catch does not fire in practice.
     */
    private void sendGetPsbInfo() {
        String email = mApp.getCache().getUsername();
        String pwd = mApp.getCache().getPassword();
        String url = SystemUtility.getPsbInfo2(email, gid);
        AsyncHttpClient client = new AsyncHttpClient();
        try {
            pwd = URLEncoder.encode(pwd, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        client.addHeader("dcsn", pwd);
        client.setURLEncodingEnabled(true);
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
                // An error response that still carries a body goes through Response, because its
                // JSON status can be handled there. Only a failure with no body posts
                // PUSH_MESS_FAIL, which shows the bad-request toast.
                if (responseBody != null) {
                    String response = new String(responseBody);
                    Response(response);
                } else {
                    handler.sendEmptyMessage(PUSH_MESS_FAIL);
                }
            }
        });
    }


    /**
     * Parses the settings JSON and updates the UI only for the entry whose deviceID equals gid.
     * Any JSONException, including a missing "status" or "data", is caught, and the dialog is
     * dismissed at the end.
     */
    private void Response(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            // A status of "467" closes the dialog and leaves every view unchanged.
            if (status != null && status.equals("467")) {
                build.dismiss();
                return;
            }
            JSONArray jsonArrayResult = jsonObject.getJSONArray("data");
            int resultCount = jsonArrayResult.length();
            PushBean pBean;
            for (int i = 0; i < resultCount; i++) {
                // Each array element is read with getString and parsed again, so both JSON strings
                // and nested objects work. getString on an object returns its JSON text.
                String resultMsg = jsonArrayResult.getString(i);
                JSONObject jsonResult = new JSONObject(resultMsg);
                Iterator<?> keys = jsonResult.keys();
                String resultKey;
                String resultValue;
                pBean = new PushBean();
                while (keys.hasNext()) {
                    resultKey = keys.next().toString();
                    resultValue = jsonResult.getString(resultKey);
                    if (resultKey == null) {
                        resultKey = "";
                    }
                    if (resultValue == null) {
                        resultValue = "";
                    }
                    // Copies the recognised keys into the bean and ignores any others. The
                    // "pushEn" value is stored with setPushEM.
                    if (resultKey.equals("deviceID")) {
                        pBean.setGid(resultValue);
                    } else if (resultKey.equals("pushEmail")) {
                        pBean.setPushEmail(resultValue);
                    } else if (resultKey.equals("emailEn")) {
                        pBean.setEmailEn(resultValue);
                    } else if (resultKey.equals("pushEn")) {
                        pBean.setPushEM(resultValue);
                    } else if (resultKey.equals("tone")) {
                        pBean.setTone(resultValue);
                    } else if (resultKey.equals("pushEmailArr")) {
                        JSONArray emailArr = jsonResult.getJSONArray("pushEmailArr");
                        int size = emailArr.length();
                        ArrayList<PushBean.PushEmail> emailList = new ArrayList<>();
                        for (int j = 0; j < size; j++) {
                            JSONObject em = emailArr.getJSONObject(j);
                            PushBean.PushEmail pushEmail = new PushBean.PushEmail();
                            pushEmail.setEmail(em.getString("email"));
                            pushEmail.setEnable(em.getString("enable"));
                            emailList.add(pushEmail);
                        }
                        pBean.setList(emailList);
                    }
                }
                if (pBean.getGid().equals(gid)) {

                    // Shows or hides the email controls from the emailEn flag; only "1" turns them
                    // on.
                    if (pBean.getEmailEn().equals("1")) {
                        email_swichBtn.setChecked(true);
                        add_email_rl.setVisibility(View.VISIBLE);
                        edit_ly.setVisibility(View.VISIBLE);
                        email_lv.setVisibility(View.VISIBLE);

                    } else {
                        email_swichBtn.setChecked(false);
                        add_email_rl.setVisibility(View.GONE);
                        edit_ly.setVisibility(View.GONE);
                        email_lv.setVisibility(View.GONE);
                    }

                    // An empty server tone falls back to the cached index, or to index 0. The name
                    // is then matched against prompt_value, for example a tone equal to
                    // prompt_value[3] calls showImageByPosition(3). An unknown name also selects
                    // 0.
                    String tone = pBean.getTone().trim();
                    if (tone == null || tone.length() == 0) {
                        String ring_index = mMemoryCache.get(gid + RING_INDEX);

                        if (!TextUtils.isEmpty(ring_index)) {
                            int index = Integer.parseInt(ring_index);
                            tone = prompt_value[index];
                        } else {
                            tone = prompt_value[0];
                        }
                    }
                    if (tone.equals(prompt_value[0])) {
                        showImageByPosition(0);
                    } else if (tone.equals(prompt_value[1])) {
                        showImageByPosition(1);
                    } else if (tone.equals(prompt_value[2])) {
                        showImageByPosition(2);
                    } else if (tone.equals(prompt_value[3])) {
                        showImageByPosition(3);
                    } else if (tone.equals(prompt_value[4])) {
                        showImageByPosition(4);
                    } else if (tone.equals(prompt_value[5])) {
                        showImageByPosition(5);
                    } else {
                        showImageByPosition(0);
                    }
                    // Clears the old list object before swapping in the parsed one. An empty list
                    // forces the switch off and hides the section, even when emailEn was "1".
                    email_list.clear();
                    email_list = pBean.getList();
                    if (email_list.size() == 0) {
                        email_swichBtn.setChecked(false);
                        add_email_rl.setVisibility(View.GONE);
                        edit_ly.setVisibility(View.GONE);
                        email_lv.setVisibility(View.GONE);
                    } else {
                        myAdapter.notifyDataSetChanged();
                        if (getActivity() != null) {
                            setListViewHeightBasedOnChildren(email_lv, myAdapter);
                        }
                    }
                    // Stores the resolved index so findViews can restore the selection the next
                    // time the view is built.
                    mApp.getCache().setPusMsgAW1Ringtone(gid, prompt_index + "");

                    if(isFromEmailVerification){
                        email_swichBtn.setChecked(true);
                        add_email_rl.setVisibility(View.VISIBLE);
                        edit_ly.setVisibility(View.VISIBLE);
                        email_lv.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (
                JSONException e
                )

        {
            e.printStackTrace();
        }
        build.dismiss();
    }


    /**
     * Binds the views and sets listeners. iv_list must be filled in index order, because
     * showImageByPosition(i) shows iv_list.get(i) and the tone rows map to indices 0..5.
     */
    private void findViews() {
        prompt_tone_rl = (RelativeLayout) view.findViewById(R.id.prompt_tone_rl);
        prompt_tone_ly = (LinearLayout) view.findViewById(R.id.prompt_tone_ly);

        wave_rl = (RelativeLayout) view.findViewById(R.id.wave_rl);
        wave_iv = (ImageView) view.findViewById(R.id.wave_iv);
        hello_rl = (RelativeLayout) view.findViewById(R.id.hello_rl);
        hello_iv = (ImageView) view.findViewById(R.id.hello_iv);
        silk_rl = (RelativeLayout) view.findViewById(R.id.silk_rl);
        silk_iv = (ImageView) view.findViewById(R.id.silk_iv);
        warning_rl = (RelativeLayout) view.findViewById(R.id.warning_rl);
        warning_iv = (ImageView) view.findViewById(R.id.warning_iv);
        woof_iv = (ImageView) view.findViewById(R.id.woof_iv);
        woof_rl = (RelativeLayout) view.findViewById(R.id.woof_rl);
        ringtone_rl = (RelativeLayout) view.findViewById(R.id.ringtone_rl);
        ringtone_iv = (ImageView) view.findViewById(R.id.ringtone_iv);
        iv_list.add(ringtone_iv);
        iv_list.add(wave_iv);
        iv_list.add(hello_iv);
        iv_list.add(silk_iv);
        iv_list.add(warning_iv);
        iv_list.add(woof_iv);
        prompt_tone_tv = (TextView) view.findViewById(R.id.prompt_tone_tv);
        email_swichBtn = (SwitchButton) view.findViewById(R.id.indicatorLightSwitchBtn);
        edit_ly = (LinearLayout) view.findViewById(R.id.edit_ly);
        add_email_rl = (RelativeLayout) view.findViewById(R.id.add_email_rl);
        email_lv = (FastListView) view.findViewById(R.id.email_lv);
        edit_email_rl = (RelativeLayout) view.findViewById(R.id.edit_email_rl);
        edit_email_ed = (EditText) view.findViewById(R.id.edit_email_ed);
        edit_email_iv = (ImageView) view.findViewById(R.id.edit_email_iv);
        Linear_Layout_bg = (LinearLayout) view.findViewById(R.id.Linear_Layout_bg);
        email_lv.setVisibility(View.GONE);
        edit_email_rl.setVisibility(View.GONE);

        add_email_rl.setOnClickListener(this);
        wave_rl.setOnClickListener(this);
        hello_rl.setOnClickListener(this);
        silk_rl.setOnClickListener(this);
        prompt_tone_rl.setOnClickListener(this);
        warning_rl.setOnClickListener(this);
        woof_rl.setOnClickListener(this);
        ringtone_rl.setOnClickListener(this);
        prompt_tone_ly.setVisibility(View.GONE);
        isTone = false;

        // Must be set before the showImageByPosition calls at the end of this method, which read
        // prompt_value[prompt_index].
        prompt_value = new String[]{getString(R.string.db20_set_notification_ringtone),
                getString(R.string.db20_set_notification_doorbell1),
                getString(R.string.db20_set_notification_doorbell2),
                getString(R.string.db20_set_notification_doorbell3),
                getString(R.string.db20_set_notification_doorbell4),
                getString(R.string.db20_set_notification_doorbell5)};

        // The switch only toggles visibility here; its state is read when the user confirms.
        email_swichBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    add_email_rl.setVisibility(View.VISIBLE);
                    edit_ly.setVisibility(View.VISIBLE);
                    email_lv.setVisibility(View.VISIBLE);
                } else {

                    add_email_rl.setVisibility(View.GONE);
                    edit_ly.setVisibility(View.GONE);
                    email_lv.setVisibility(View.GONE);
                }
            }
        });
        myAdapter = new mAdapter();
        email_lv.setAdapter(myAdapter);
        email_lv.setFreshOrLoadListener(this);

        // Tapping the background gives it focus so the email EditText loses focus. Returning false
        // lets the touch continue to its normal handlers.
        Linear_Layout_bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Linear_Layout_bg.setFocusable(true);
                Linear_Layout_bg.setFocusableInTouchMode(true);
                Linear_Layout_bg.requestFocus();
                return false;
            }
        });

        // Restores the last saved tone index from the app cache, or 0 when none is saved. The
        // string is parsed as an int and must lie in 0..5.
        String soundStatus = mApp.getCache().getPusMsgAW1Ringtone(gid);
        if (soundStatus != null && !soundStatus.isEmpty()) {
            int num = Integer.valueOf(soundStatus);
            showImageByPosition(num);
        } else {
            showImageByPosition(0);
        }
        Log.e("db20Notification", "soundStatus =========== " + soundStatus);

    }

    /**
     * Left empty because the email list does not refresh or page.
     */
    @Override
    public void onNeedFresh() {

    }

    @Override
    public void onNeedLoad() {

    }

    @Override
    public boolean onBack() {
        // Removes this fragment from the back stack before the base class handles back.
        ftm.popBackStack();
        return super.onBack();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the email-verification fragment is popped and this one is shown again. It
        // re-applies the title bar, sets the flag and refetches, so a newly added email appears
        // with the section open.
        if(!hidden){
            isFromEmailVerification=true;
            initActionTitle();
            sendGetPsbInfo();
        }
    }

    @Override
    public void onClick(View v)

    {
        switch (v.getId()) {

            // Each tone row selects its index before playMusic, because playMusic reads
            // prompt_index to pick the sound.
            case R.id.ringtone_rl:
                showImageByPosition(0);
                playMusic();
                break;
            case R.id.wave_rl:
                showImageByPosition(1);
                playMusic();
                break;
            case R.id.hello_rl:
                showImageByPosition(2);
                playMusic();
                break;
            case R.id.silk_rl:
                showImageByPosition(3);
                playMusic();
                break;
            case R.id.warning_rl:
                showImageByPosition(4);
                playMusic();
                break;
            case R.id.woof_rl:
                showImageByPosition(5);
                playMusic();
                break;

            case R.id.prompt_tone_rl:
                hidePromptList();
                break;

            case R.id.add_email_rl:
                // Hides this fragment instead of replacing it, so its state is kept and
                // onHiddenChanged fires when the verification screen is popped.
                FragmentTransaction ft=ftm.beginTransaction();
                ft.hide(this);
                ft.add(R.id.db20_frame,new DB20EmailVerifyFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();

                break;
            case R.id.db20_action_menuAndback:
                ftm.popBackStack();

                break;
            case R.id.db20_action_right_right_image:
                // Saves the tone index locally, then chains two requests. setPushSelect uploads
                // the email list; on success, psbListSort sends the tone name, gid and "1" or "0"
                // from the switch, with this fragment as the callback. A failure of the first step
                // posts PUSH_MESS_FAIL after 1000 ms.
                mApp.getCache().setPusMsgAW1Ringtone(gid, prompt_index + "");
                SystemUtility.setPushSelect(email_list, gid, new PushMessCallback() {
                    @Override
                    public void pushMessSuccess(int statusCode, Header[] headers, final JSONObject response) {
                        String en;
                        if (email_swichBtn.isChecked()) {
                            en = "1";
                        } else {
                            en = "0";
                        }
                        SystemUtility.psbListSort(prompt_value[prompt_index], gid, en, DB20NotificationFragment.this);
                    }

                    @Override
                    public void pushMessFail(int statusCode, Header[] headers, Throwable
                            throwable, final JSONObject errorResponse) {
                        handler.sendEmptyMessageDelayed(PUSH_MESS_FAIL, 1000);

                    }
                });
                showBuild();
                break;


        }

    }

    /**
     * Stops and releases any current preview so that initBeepSound, which only builds a player
     * when mediaPlayer is null, creates one for the new prompt_index.
     */
    private void playMusic() {
        if (mediaPlayer != null) {
            stopSoundAndVibrate();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        initBeepSound(prompt_index);
    }

    /**
     * 选择声音的时候，显示出被选中项，并且隐藏掉其他项
     * @param position
     */
    private int showImageByPosition(int position) {

        // position must be in 0..5, otherwise the array and list lookups throw. All check marks
        // are hidden, then only the chosen one is shown; the return value equals the argument.
        prompt_index = position;
        prompt_tone_tv.setText(prompt_value[prompt_index]);
        for (ImageView view : iv_list) {
            view.setVisibility(View.INVISIBLE);
        }

        iv_list.get(position).setVisibility(View.VISIBLE);
        return position;
    }

    /**
     * 展开或者折叠铃声列表
     */
    private void hidePromptList() {
        // Expands or collapses the tone list and swaps the visibility of the summary text.
        // Collapsing also stops and releases any preview.
        if (!isTone) {
            prompt_tone_ly.setVisibility(View.VISIBLE);
            prompt_tone_tv.setVisibility(View.INVISIBLE);
        } else {

            prompt_tone_ly.setVisibility(View.GONE);
            prompt_tone_tv.setVisibility(View.VISIBLE);
            if (mediaPlayer != null) {
                stopSoundAndVibrate();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        isTone = !isTone;
    }


    @Override
    public void onStop() {
        // Releases the preview player so no sound keeps playing after the fragment stops.
        if (mediaPlayer != null) {
            stopSoundAndVibrate();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onStop();
    }


    /**
     * Plays a short preview of sound[type] at 10% volume, only when the ringer mode is normal, so
     * silent and vibrate modes stay quiet. The volume keys are pointed at the music stream, and
     * prepare() loads the resource synchronously. On an IOException the player is set to null, so
     * nothing starts.
     */
    private void initBeepSound(int type) {
        playBeep = true;
        AudioManager audioService = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        if (playBeep && mediaPlayer == null) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    sound[type]);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The descriptor is closed once setDataSource has taken it.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    private void stopSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Rewinds the finished player to the start; looping is off, so each preview plays once.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };


    /**
     * Sums each row's height, measured with unspecified specs (0, 0), and sets the list height to
     * that total so every row shows. For example, three rows of 120 px give 360 px. Dividers are
     * not added, and a null adapter leaves the height unchanged.
     */
    public static void setListViewHeightBasedOnChildren(FastListView listView, ListAdapter
            listAdapter) {
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }


    /**
     * Bound to the looper of the thread that creates the fragment. Both cases dismiss the dialog
     * and show a toast; only success also pops the fragment off the back stack.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PUSH_MESS_SUCCESS:
                    if (build != null) {
                        build.dismiss();
                    }
                    ToastUtil.showToast(R.string.selnevik_toast_status_ok);
                    ftm.popBackStack();
                    break;
                case PUSH_MESS_FAIL:
                    if (build != null) {
                        build.dismiss();
                    }
                    ToastUtil.showToast(R.string.selnevik_toast_status_badrequest);
                    break;

                default:
                    break;
            }

        }
    };


    /**
     * Adapter over email_list. Each row shows an address, an enable checkbox and a delete control.
     */
    class mAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return email_list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return email_list.get(arg0);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its holder in the tag, so the lookups only run on first
            // inflation.
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        R.layout.db20_push_msg_email_itme, null);
                holder = new ViewHolder();
                holder.email_ed = (TextView) convertView.findViewById(R.id.email_ed);
                holder.email_cb = (CheckBox) convertView.findViewById(R.id.videosCheckbox);
                holder.del_btn = (LinearLayout) convertView.findViewById(R.id.aw1_setaccess_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PushBean.PushEmail pushEmail = email_list.get(position);

            final String email = pushEmail.getEmail();
            // Clears text left over from a recycled row. The literal "Email" is shown as a hint
            // rather than as text.
            holder.email_ed.setText("");
            if (email != null && email.length() != 0) {
                if ("Email".equals(email)) {
                    holder.email_ed.setHint("Email");

                } else {
                    holder.email_ed.setText(email);
                }

            }

            holder.del_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry locally, resizes the list, and asks the server to delete
                    // the address captured when the row was bound.
                    email_list.remove(position);
                    myAdapter.notifyDataSetChanged();
                    setListViewHeightBasedOnChildren(email_lv, myAdapter);
                    SystemUtility.delPushEmail(gid, email);


                }
            });
            final String enable = pushEmail.getEnable();
            if("1".equals(enable)){
                holder.email_cb.setChecked(true);
            }else{
                holder.email_cb.setChecked(false);
            }
            holder.email_cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the flag from the value captured at bind time between "1" and "0".
                    // notifyDataSetChanged rebinds the row, so both the captured value and the
                    // checkbox match the new flag. The change is only sent on confirm.
                    PushBean.PushEmail pushEmail = email_list.get(position);
                    if("1".equals(enable)){
                        pushEmail.setEnable("0");
                    }else{
                        pushEmail.setEnable("1");
                    }
                    myAdapter.notifyDataSetChanged();

                }
            });
            return convertView;
        }

        class ViewHolder {
            private TextView email_ed;
            private CheckBox email_cb;
            private LinearLayout del_btn;
        }


    }

    @Override
    public void pushMessSuccess(int statusCode, Header[] headers, final JSONObject response) {
        // Reached from psbListSort. The success message is delayed by 1000 ms before the handler
        // closes the dialog and leaves the screen.
        handler.sendEmptyMessageDelayed(PUSH_MESS_SUCCESS, 1000);

    }

    @Override
    public void pushMessFail(int statusCode, Header[] headers, Throwable
            throwable, final JSONObject errorResponse) {
        // Reached when psbListSort fails; the failure toast is shown after a 1000 ms delay.
        handler.sendEmptyMessageDelayed(PUSH_MESS_FAIL, 1000);

    }


}
