/*
 * Shows a device's date display format, lets the user change it, and pushes the phone's time zone
 * and clock to the device. When the view is created, the fragment asks the device for its format
 * and shows the cached one, an index of 0, 1 or 2 drawn by getDate. The device-info observer is
 * live from onResume to onStop and only reads replies whose device ID matches the cached gid. A
 * format picked in the wheel popup comes back through onBirthCallBack. The sync row asks for
 * confirmation first, and the device's reply to the sync opens a success or failure dialog.
 */
package com.h4s.H4fragment;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.ResqMsg;
import com.base.livebus.LiveDataBus;
import com.h4s.H4sCtrl;
import com.h4s.fragment.SelnevikBaseFragment;
import com.h4s.view.DeviceTimeWheelPopupWindow;
import com.module.h4s.R;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingTimeFragment extends SelnevikBaseFragment implements View.OnClickListener {

    private RelativeLayout mSyncTimeRl;
    private RelativeLayout mDateFormatRl;

    private TextView mDateFormat;

    private String tm_fm;

    private FragmentManager fm;
    private String dataFormat = "yyyy/MM/dd";

    private RelativeLayout mTitlt_rl;

    private String timeZoneID;
    private String currentGid;

    private DeviceTimeWheelPopupWindow DeviceWindow;
    /**
     * Date-format choice as drawn by getDate: 1 is month/day/year, 2 is day/month/year, and any
     * other value, 0 included, is year/month/day. It is stored per device in the cache as its
     * decimal string.
     */
    private int index;
    /**
     * The last sync result dialog, kept so that a new result closes it instead of stacking a
     * second dialog on top.
     */
    private Dialog build1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back and confirm both pop this fragment off this manager's back stack.
        fm = getActivity().getSupportFragmentManager();
        View view = inflater.inflate(R.layout.aw1_fragment_setting_time, null);
        // The reply comes back through pushDeviceInfoobserver, which onResume registers.
        sendGetTimeFormat();
        currentGid = getCache().getH4Gid();
        initView(view);
        initActionTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // observeForever has no lifecycle owner, so the removal in onStop is the only thing that
        // stops delivery to this fragment.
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

    private void onLiveDataEventForever() {
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).observeForever(pushDeviceInfoobserver);
    }

    /**
     * Messages for any device other than the one in the cache are ignored. A set_timeinfo reply
     * that has a status only produces the result dialog. Every other reply is checked for
     * DateFormat.
     */
    private Observer<ResqMsg> pushDeviceInfoobserver = new Observer<ResqMsg>() {
        @Override
        public void onChanged(@Nullable ResqMsg msg) {
            if (msg.getDeviceId().equals(H4sCtrl.getCache().getH4Gid())) {
                try {
                    String body = msg.getMsg();
                    // The expected shape is {"message":{"response":{...}}}, where "message" may also
                    // be a JSON string holding that object. A missing key throws JSONException, which
                    // is logged and drops that message.
                    JSONObject jsonObject = new JSONObject(new JSONObject(body).getString("message")).getJSONObject("response");
                    // A set_timeinfo reply with no status skips the dialog and falls through to
                    // the DateFormat check.
                    if("set_timeinfo".equals(jsonObject.getString("action")) && jsonObject.has("status")){
                        if("ok".equals(jsonObject.getString("status"))){
                            showResultDialog(R.string.aw1s_time_sync_time_succ);
                        }else{
                            showResultDialog(R.string.aw1s_time_sync_time_fail);
                        }
                        return;
                    }
                    if (jsonObject.has("DateFormat")) {
                        String format = jsonObject.getString("DateFormat");

                        // An empty DateFormat maps to index 0, which is year/month/day. A value of
                        // "2", for example, gives index 2 and the label day/month/year.
                        if (format != null && !TextUtils.equals(format, "")) {
                            index = Integer.valueOf(format);
                        } else {
                            index = 0;
                        }
                        // The device's value is cached before the label is redrawn, so the next
                        // initView starts from what the device reported.
                        H4sCtrl.getCache().setDeviceTime(getCache().getH4Gid(), index + "");
                        getDate(index, dataFormat);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Closes any earlier result dialog and then builds a full-screen one, since -1 is MATCH_PARENT
     * for both sides. Its only button closes the dialog.
     */
    private void showResultDialog(int tips ){
        if(build1 != null){
            build1.dismiss();
        }
        build1 = new Dialog(getActivity(),R.style.dialog);
        build1.show();
        Window window = build1.getWindow();
        window.setLayout(-1, -1);
        window.setContentView(R.layout.w120s_dialog_shared_setting);//设置窗口的内容页面

        TextView textView = build1.findViewById(R.id.text_content);
        textView.setText(tips);

        Button button = build1.findViewById(R.id.btn);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(build1 != null && build1.isShowing()){
                    build1.dismiss();
                }
            }
        });
    }




    /**
     * Reuses the host activity's action bar views: a white title, a white back arrow and a hidden
     * confirm image, with both buttons routed to this fragment's onClick.
     */
    private void initActionTitle() {
        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton actionOk = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        title.setVisibility(View.VISIBLE);
        title.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));

        title.setText(R.string.aw1s_text_time_setting);
        actionBack.setImageResource(R.drawable.selnevik_ic_back);
        actionBack.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        actionOk.setImageResource(R.drawable.aw1s_sure);
        actionOk.setVisibility(View.GONE);

        actionBack.setOnClickListener(this);
        actionOk.setOnClickListener(this);
    }


    private void initView(View view) {
        mSyncTimeRl = (RelativeLayout) view.findViewById(R.id.rl_sync_time);
        mSyncTimeRl.setOnClickListener(this);
        mDateFormatRl = (RelativeLayout) view.findViewById(R.id.rl_date_format);
        mDateFormatRl.setOnClickListener(this);
        mDateFormat = (TextView) view.findViewById(R.id.text_date_format_value);

        String tt = H4sCtrl.getCache().getDeviceTime(getCache().getH4Gid());
        // With nothing cached, the label starts at index 1 (month/day/year). An empty DateFormat
        // from the device maps to 0 instead.
        index = Integer.parseInt(tt == null || tt.isEmpty() ? "1" : tt);
        getDate(index, dataFormat);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_menuAndback) {
            fm.popBackStack();
        } else if (id == R.id.action_right_right_image) {
            // Confirm saves the current index for the cached device before leaving the screen.
            H4sCtrl.getCache().setDeviceTime(getCache().getH4Gid(), index + "");
            fm.popBackStack();
        } else if (id == R.id.rl_sync_time) {
            //同步手机时间上去
            sendTimeZone();
        } else if (id == R.id.rl_date_format) {
            // A new popup is built on every tap and seeded with the current index. The fragment
            // itself is passed in, and onBirthCallBack is its public method for applying a chosen
            // index.
            DeviceWindow = new DeviceTimeWheelPopupWindow(getActivity(), H4SettingTimeFragment.this, index);
            DeviceWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            DeviceWindow.showAtLocation(getActivity().findViewById(
                    R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * A full-screen yes/no dialog. "No" only closes it, and "Yes" sends the phone's zone and time
     * and then closes it.
     */
    private void sendTimeZone() {
        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();

        Window window = build.getWindow();
        window.setLayout(-1, -1);
        window.setContentView(R.layout.aw1s_dialog_format);//设置窗口的内容页面

        LinearLayout prv_background = (LinearLayout) build.findViewById(R.id.prv_background);
        prv_background.setVisibility(View.VISIBLE);

        LinearLayout dialog_back = (LinearLayout) build.findViewById(R.id.dialog_back);
        dialog_back.setVisibility(View.GONE);

        Button left = (Button) build.findViewById(R.id.btn_left);
        Button right = (Button) build.findViewById(R.id.btn_right);
        TextView title = (TextView) build.findViewById(R.id.text_title);
        TextView content = (TextView) build.findViewById(R.id.text_content);
        right.setText(R.string.selnevik_yes);
        left.setText(R.string.selnevik_no);
        title.setText(R.string.selnevik_reminder);
        content.setText(R.string.aw1s_time_dialog_content);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read when "Yes" is tapped. The time is sent as whole epoch
                // seconds, so 12345678 ms becomes "12345". The zone is the phone's default zone
                // ID.
                TimeZone tz = TimeZone.getDefault();
                timeZoneID = tz.getID();

                sendSetTimezone(timeZoneID, System.currentTimeMillis() / 1000 + "");
                build.dismiss();
            }
        });
    }

    /**
     * Joins the localized year, month and day words with "/" in the order that the index selects,
     * then shows the result in the format row.
     */
    public void getDate(int id, String dataFormat) {
        String year = getString(R.string.selnevik_year);
        String month = getString(R.string.selnevik_month);
        String day = getString(R.string.selnevik_day);
        String value = year + "/" + month + "/" + day;
        if (id == 1) {
            value = month + "/" + day + "/" + year;
        } else if (id == 2) {
            value = day + "/" + month + "/" + year;
        }
        mDateFormat.setText(value);
    }


    /**
     * Applies a chosen index in three steps: it redraws the label, sends the index to the device
     * as a string, and caches it. The label and the cache therefore change before any device reply
     * arrives.
     */
    public void onBirthCallBack(int id, String dataFormat) {
        index = id;
        getDate(index, this.dataFormat);
        sendSetTimeFormat(index + "");

        H4sCtrl.getCache().setDeviceTime(getCache().getH4Gid(), index + "");
    }


    @Override
    public boolean onBack() {
        fm.popBackStack();
        return super.onBack();
    }

}
