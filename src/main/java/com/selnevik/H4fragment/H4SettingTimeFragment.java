/*
 * Drives an Android settings screen for a device's time: it pushes the phone's time zone and
 * current time to the device, and lets the user pick one of three date orders, held as an index.
 * Replies come in through the event bus, which is registered in onCreate and unregistered in
 * onDestroy, and are handled in onEventMainThread. The index is shared by several paths: the
 * cached value loaded in initView, a DateFormat reply, onBirthCallBack and the title's confirm
 * button. Each path that changes the index also writes it back to the app cache as a string.
 */
package com.selnevik.H4fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.custom.view.DeviceTimeWheelPopupWindow;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingTimeFragment extends SelnevikBaseFragment implements OnClickListener {
    private String currentGid;
    private FragmentManager fm;

    private RelativeLayout mTitlt_rl, mSyncTimeRl, mDateFormatRl;
    private TextView mSyncTime, mDateFormat;
    private int index;
    /**
     * Passed to getDate, but getDate builds the label itself and ignores this value.
     */
    private String dataFormat = "yyyy/MM/dd";
    private String timeZoneID;
    private Dialog resultDialog;
    private DeviceTimeWheelPopupWindow DeviceWindow;
    private String tm_fm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so the back button, the confirm button and onBack can pop this fragment off the
        // activity's back stack.
        fm = getActivity().getSupportFragmentManager();
        View view = inflater.inflate(R.layout.aw1_fragment_setting_time, null);
        // The format request is sent before initView sets mDateFormat, which getDate writes when
        // the reply is handled.
        sendGetTimeFormat();
        currentGid = getCache().getH4Gid();
        initView(view);
        initActionTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onEventMainThread(ResponseMessageEvent event) {
        String msg = event.getMsg();
        try {
            // Replies are expected as {"message":{"response":{...}}}, where "message" may also be
            // a JSON string holding that object. A missing level or missing "action" throws
            // JSONException, which is only printed, so the reply is dropped.
            JSONObject json = new JSONObject(new JSONObject(msg).getString("message")).getJSONObject("response");
            String action = json.getString("action");
            // A set_timeinfo reply with any status other than "ok" counts as a failed sync.
            if ("set_timeinfo".equals(action) && json.has("status")) {
                String status = json.getString("status");
                if ("ok".equals(status)) {
                    showResultDialog(R.string.aw1s_time_sync_time_succ);
                } else {
                    showResultDialog(R.string.aw1s_time_sync_time_fail);
                }
            } else if (json.has("DateFormat")) {
                String indexStr = json.getString("DateFormat");
                Log.e("json", indexStr);
                // An empty DateFormat value falls back to index 0, which is year/month/day.
                if (indexStr == null || TextUtils.equals(indexStr, "")) {
                    index = 0;
                } else {
                    index = Integer.valueOf(indexStr);
                }
                // The index is cached before the label is redrawn, so initView shows the device's
                // last reported format the next time this screen opens.
                mApp.getCache().setDeviceTime("" + index);
                getDate(index, dataFormat);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //成功/失败弹窗
    private void showResultDialog(int rid) {
        // Closes any earlier result dialog first, so rapid replies do not stack dialogs on top of
        // each other.
        if (resultDialog != null) {
            resultDialog.dismiss();
        }
        resultDialog = new Dialog(getActivity(), R.style.dialog);
        resultDialog.show();
        Window window = resultDialog.getWindow();
        // The layout and content are set after show(), on the dialog's window, so the dialog fills
        // the screen with the shared result layout.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.w120s_dialog_shared_setting);

        TextView contentText = (TextView) resultDialog.findViewById(R.id.text_content);

        contentText.setText(rid);

        Button buildButton = (Button) resultDialog.findViewById(R.id.btn);
        buildButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guards against a tap after the dialog has already been dismissed or replaced.
                if (resultDialog != null && resultDialog.isShowing()) {
                    resultDialog.dismiss();
                }

            }
        });
    }

    /**
     * Reuses the activity's shared title bar: it sets a white back arrow and the screen title.
     */
    private void initActionTitle() {
        ImageButton action_menuAndback = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton action_right_right_image = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);

        TextView action_center_title_name = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        action_center_title_name.setVisibility(View.VISIBLE);
        action_center_title_name.setTextColor(getResources().getColor(R.color.white));

        action_center_title_name.setText(R.string.aw1s_text_time_setting);

        action_menuAndback.setImageResource(R.drawable.smanso_ic_back);
        action_menuAndback.setColorFilter(getResources().getColor(R.color.white));

        action_right_right_image.setImageResource(R.drawable.aw1s_sure);
        // The confirm image is hidden, so the action_right_right_image case in onClick needs the
        // button to be made visible again.
        action_right_right_image.setVisibility(View.GONE);

        action_menuAndback.setOnClickListener(this);
        action_right_right_image.setOnClickListener(this);
    }


    private void initView(View view) {
        mSyncTimeRl = (RelativeLayout) view.findViewById(R.id.rl_sync_time);
        mSyncTimeRl.setOnClickListener(this);
        mSyncTime = (TextView) view.findViewById(R.id.text_sync_time_value);

        mDateFormatRl = (RelativeLayout) view.findViewById(R.id.rl_date_format);
        mDateFormatRl.setOnClickListener(this);
        mDateFormat = (TextView) view.findViewById(R.id.text_date_format_value);

        // Restores the last known index from the cache so the label shows a format before the
        // device replies.
        index = mApp.getCache().getDeviceTime();
        Log.e("-----index-->", "" + index);
        getDate(index, dataFormat);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sync_time:
                sendTimeZone();
                break;
            case R.id.rl_date_format:
                // A new popup is built on each tap and given this fragment and the current index.
                // It is anchored at the bottom centre of the activity's RelativeLayout01.
                DeviceWindow = new DeviceTimeWheelPopupWindow(getActivity(), H4SettingTimeFragment.this, index);
                DeviceWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                DeviceWindow.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.action_menuAndback:
                fm.popBackStack();
                break;
            case R.id.action_right_right_image:
                // Saves the current index before leaving, the same as the other paths that change
                // it.
                mApp.getCache().setDeviceTime("" + index);
                fm.popBackStack();

                break;

            default:
                break;
        }
    }

    /*
     * 同步时区
     */
    private void sendTimeZone() {
        // Asks for confirmation before syncing. "No" only closes the dialog, while "Yes" sends the
        // zone and time and then closes it.
        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1s_dialog_format);
        LinearLayout dialog_back = ((LinearLayout) build.findViewById(R.id.prv_background));
        // This layout is shared with other dialogs, so one background section is shown and the
        // other is hidden.
        dialog_back.setVisibility(View.VISIBLE);
        ((LinearLayout) build.findViewById(R.id.dialog_back)).setVisibility(View.GONE);
        Button noButton = (Button) build.findViewById(R.id.btn_left);
        Button yesButton = (Button) build.findViewById(R.id.btn_right);
        TextView prv_warning = (TextView) build.findViewById(R.id.text_title);
        TextView dialog_tv = (TextView) build.findViewById(R.id.text_content);
        yesButton.setText(R.string.selnevik_yes);
        noButton.setText(R.string.selnevik_no);
        prv_warning.setText(R.string.selnevik_reminder);
        dialog_tv.setText(R.string.aw1s_time_dialog_content);
        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                build.dismiss();
            }
        });

        yesButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                TimeZone tz = TimeZone.getDefault();
                timeZoneID = tz.getID();
                // Sends the phone's default zone ID with the current time in whole seconds. For
                // example, 1700000000123 ms divided by 1000 gives "1700000000", because the
                // fraction is dropped by long division.
                sendSetTimezone(timeZoneID, "" + System.currentTimeMillis() / 1000);
                build.dismiss();
            }
        });
    }

    /**
     * Builds the label from localized year, month and day words. Index 1 gives month/day/year and
     * index 2 gives day/month/year. Any other value, such as 0 or 5, gives year/month/day.
     */
    public void getDate(int index, String dataformat) {
        String year = getString(R.string.selnevik_year);
        String month = getString(R.string.selnevik_month);
        String day = getString(R.string.selnevik_day);
        if (index == 1) {// 月日年
            dataformat = month + "/" + day + "/" + year;
        } else if (index == 2) {// 日月年
            dataformat = day + "/" + month + "/" + year;
        } else {
            dataformat = year + "/" + month + "/" + day;
        }

        mDateFormat.setText(dataformat);

    }

    /**
     * Takes a chosen index. It updates the field and the label, sends the choice to the device and
     * caches it, so the screen and the cache match right away without waiting for a reply.
     */
    public void onBirthCallBack(int indexdata, String data) {
        index = indexdata;
        getDate(indexdata, dataFormat);
        sendSetTimeFormat("" + index);
        mApp.getCache().setDeviceTime("" + index);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so replies stop reaching this fragment once it
        // is destroyed.
        EventBusFactory.getInstance().unregister(this);
    }

    @Override
    public boolean onBack() {
        // Pops this fragment off the back stack itself, then returns whatever the base class
        // decides for the back press.
        fm.popBackStack();
        return super.onBack();
    }
}
