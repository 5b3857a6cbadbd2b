/*
 * Shows and changes the device's time zone and date format. The current values are read from the
 * in-memory cache under the device id plus "tz_name" or "date_format". A date-format change is
 * saved to the cache at once through onBirthCallBack, but it is only sent to the device when the
 * title back button is pressed. A time-zone change asks for confirmation, sends the phone's zone
 * and caches it only when a TimeSynchronizeEvent reports OK.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.db20.view.DB20TimeWheel;
import com.selnevik.event.RecvIOCtrlRESP;
import com.selnevik.event.TimeSynchronizeEvent;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DB20TimeFragment extends DB20SettingBaseFragment {
    private static final Log LOG = Log.getLog();
    private static final String TIMEZONE = "timezone";
    private ImageView totimezone;

    private FragmentManager ftm;
    private View view;
    private LinearLayout timeZoneLinear;
    private LinearLayout timeLinearDate;
    private TextView timeTextFormat;
    /**
     * Date-format labels indexed 0, 1 and 2, in the same order as the formatType values.
     */
    private List<String> dateList = new ArrayList<>();
    private String timeZoneID;
    /**
     * The index of the chosen date format, kept as a string because the cache stores strings.
     */
    private String formatType = "0";    //配置默认时间格式

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.db20_frag_timezone, null);
        ftm = getActivity().getSupportFragmentManager();
        showActionTitle();
        initActionTitle();
        hideMainBottom();
        findViews();
        return view;
    }

    private void findViews() {
        timeZoneLinear = (LinearLayout) view.findViewById(R.id.timeLinearZone);
        timeLinearDate = (LinearLayout) view.findViewById(R.id.timeLinearFormat);
        timeTextFormat = (TextView) view.findViewById(R.id.timeTextFormat);
        totimezone = (ImageView) view.findViewById(R.id.totimezone);

        // The cached zone is read but not shown in the view; later it is overwritten only after a
        // confirmed sync.
        timeZoneID = mMemoryCache.get(gid+"tz_name");

        timeZoneLinear.setOnClickListener(this);
        timeLinearDate.setOnClickListener(this);

        String year = getResources().getString(R.string.selnevik_year);
        String Month = getResources().getString(R.string.selnevik_month);
        String DAY = getResources().getString(R.string.selnevik_day);

        // Index 0 is year/month/day, 1 is month/day/year and 2 is day/month/year, built from
        // localized words.
        dateList.add(year + " / " + Month + " / " + DAY);
        dateList.add(Month + " / " + DAY + " / " + year);
        dateList.add(DAY + " / " + Month + " / " + year);

        timeTextFormat.setText(dateList.get(2));
        // Cache keys are the device id followed directly by the field name.
        formatType = mMemoryCache.get(gid+"date_format");
        LOG.e("gid ==================== " + gid);


        // With no cached value the format index is 0 (year/month/day); a cached value must parse
        // to 0, 1 or 2 for the list lookup.
        if(TextUtils.isEmpty(formatType)){
            formatType = "0";
        }
        // For example, a cached "2" shows the day/month/year label.
        timeTextFormat.setText(dateList.get(Integer.valueOf(formatType)));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 添加标题栏
    private void initActionTitle() {
        setActionTitle();
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        TextView actionCenterName = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
        actionCenterName.setText(R.string.db20_timesetting);
        actionCenterName.setVisibility(View.VISIBLE);
        // The back button is routed to onClick so the format can be sent before the screen closes.
        actionBack.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.db20_action_menuAndback:
                // The date format is sent to the device on every back press, even if it has not
                // changed.
                sendSetDeviceTimeFormat(Integer.valueOf(formatType));   //设置时间格式
                ftm.popBackStack();
                break;
            case R.id.timeLinearZone:
                sendTimeZone();
                break;
            case R.id.timeLinearFormat:
                // The wheel gets this fragment and reports the chosen index back through
                // onBirthCallBack.
                DB20TimeWheel mDB20TimeWheel = new DB20TimeWheel(getActivity(), this);
                mDB20TimeWheel.setSelection(Integer.valueOf(formatType));
                mDB20TimeWheel.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

        }
    }


    @Override
    public void onEventMainThread(RecvIOCtrlRESP e) {
    }


    /**
     * Shows a confirmation dialog that fills the screen; only OK starts the time-zone sync.
     */
    private void sendTimeZone() {
        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.db20_dialog_custom);
        RelativeLayout layout = (RelativeLayout) build
                .findViewById(R.id.dialog_background);

        TextView title_tv = (TextView) build.findViewById(R.id.remind_text);
        TextView mContentTextView = (TextView) build
                .findViewById(R.id.content_text);


        mContentTextView.setText(R.string.db20_set_synchronize_msg);
        title_tv.setText(R.string.selnevik_reminder);
        android.widget.Button cancelButton = (android.widget.Button) build.findViewById(R.id.custom_dialog_cancel);
        android.widget.Button okButton = (android.widget.Button) build.findViewById(R.id.custom_dialog_ok);

        cancelButton.setBackgroundResource(R.drawable.db20_bt_left_gray_selector);
        cancelButton.setTextColor(getResources().getColor(R.color.gray));


        okButton.setBackgroundResource(R.drawable.db20_bt_right_blue_selector);
        okButton.setTextColor(getResources().getColor(R.color.white));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();

            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();

                // The zone sent is the phone's current default; the user cannot pick another one
                // here.
                TimeZone tz = TimeZone.getDefault();
                timeZoneID = tz.getID();

                TimeZone tz1 = TimeZone.getTimeZone(timeZoneID);

                tz1.getDisplayName(false, TimeZone.SHORT);
                sendSetTimezone(timeZoneID);
            }
        });
    }

    /**
     * Reply to the time-zone sync; an empty message is ignored without a toast.
     */
    public void onEventMainThread(TimeSynchronizeEvent event) {
        String msg = event.msg;
        if (!TextUtils.isEmpty(msg)) {
            // Any message containing "OK" counts as success; only then is the sent zone cached for
            // this device.
            if (msg.contains("OK")) {
                // 成功

                mMemoryCache.set(gid+"tz_name", timeZoneID);
                ToastUtil.showToast(R.string.db20_time_set_success);
            } else {
                ToastUtil.showToast(R.string.db20_time_set_fail);
            }
        }
    }


    /**
     * Called with the index chosen on the wheel and its label; it updates the view, the field and
     * the cache but does not contact the device.
     */
    public void onBirthCallBack(int indexdata, String data) {
        timeTextFormat.setText(data);
        formatType = indexdata + "";
        mMemoryCache.set(gid+"date_format", indexdata + "");
    }

    private void getTimeZone(){
    }
}
