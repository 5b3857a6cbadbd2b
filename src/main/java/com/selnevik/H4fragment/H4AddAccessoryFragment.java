/*
 * Shows a fixed list of twenty-two accessory rows, and when one of the first sixteen is tapped it
 * calls sendAddDevice and opens a full-screen progress dialog that a ten-second timer closes if
 * nothing else does. Replies arrive through the event bus as ResponseMessageEvent, and
 * onEventMainThread hands any message containing "add_device" to parseAddDeviceMsg. That method
 * reads a result from nested JSON and, for three known results, shows a toast, closes the dialog
 * and pops the back stack. The dialog and its timer task are shared fields: showBuild sets them
 * and closeDialog dismisses and cancels them. onDestroy unregisters from the bus before closing
 * the dialog.
 */
package com.selnevik.H4fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltazo.h4plus.R;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.EventBusFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself on the event bus in onCreate and unregisters in onDestroy, so it receives
 * pairing replies between those two calls.
 */
public class H4AddAccessoryFragment extends SelnevikBaseFragment
        implements View.OnClickListener{

    private View view;
    private ListView add_ac_list;
    /**
     * Taken from the hosting activity in onCreate; onBack and the back-button click pop this
     * manager's back stack, while parseAddDeviceMsg pops getFragmentManager() instead.
     */
    private FragmentManager fm;

    /**
     * Null until the first tap on a pairable row; each showBuild call assigns a new Dialog here,
     * so closeDialog reaches the latest one.
     */
    private Dialog build;							// general dialog window
    /**
     * Ten-second timer that dismisses build when it ends; closeDialog cancels it when the dialog
     * is closed earlier.
     */
    private AsyncTask<Void, Void, Void> thread;		// asynchronous task
    /**
     * initView fills this with the strings "0" to "21"; the adapter switches on these strings to
     * pick each row's name, model and icon, so the row content is fixed by that switch.
     */
    private List<String> accessory_list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with the unregister call in onDestroy rather than with onStart or
        // onStop, so delivery is not tied to the view being visible.
        EventBusFactory.getInstance().register(this);
        fm = getActivity().getSupportFragmentManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view field must be set before initView, which looks up the list inside it;
        // initActionTitle then styles the activity's action bar.
        view = inflater.inflate(R.layout.h4_set_add_accessory, null);
        initView();
        initActionTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Works on views owned by the activity, not by this fragment, so the title, back icon and
     * hidden right button stay as set here until another screen changes them.
     */
    private void initActionTitle() {
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);

        ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        actionRightEdit.setOnClickListener(this);
        TextView titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setTextColor(getResources().getColor(R.color.white));
        titleName.setText(R.string.h4_add_accessory);
        actionBack.setImageResource(R.drawable.aw1s_back);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        actionRightEdit.setVisibility(View.GONE);
    }

    /**
     * Adds one entry per row index, 0 to 21, before setting the adapter, so on the first build
     * getCount reports 22 rows.
     */
    private void initView() {
        add_ac_list = (ListView) view.findViewById(R.id.add_accessory_list);
        for (int i=0;i<22;i++){
            accessory_list.add(i+"");
        }
        add_ac_list.setAdapter(new MyAdaped());
    }

    /**
     * Pops the back stack itself and then returns the base class's answer for the back press.
     */
    @Override
    public boolean onBack() {
        fm.popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View v){
        // Only the back button id is handled; any other id falls through with no effect.
        switch (v.getId()) {  
            case R.id.action_menuAndback:
                fm.popBackStack();
                break;
        }  
    }  
    /**
     * Expects a top-level object whose "message" object holds "response" as a string of JSON,
     * which is parsed a second time to read "result". For example
     * {"message":{"response":"{\"result\":\"Failed\"}"}} yields Failed, so the timeout toast
     * shows, the dialog closes and the screen is popped. Any other result leaves the dialog open
     * until its timer ends. A missing key or malformed text throws JSONException, which is only
     * printed.
     */
    public void parseAddDeviceMsg(String message) {  
        try {  
            JSONObject jb = new JSONObject(message);  
            JSONObject jbMessage = jb.getJSONObject("message");  
            String mResponse = jbMessage.getString("response");  
  
            JSONObject jbResponse = new JSONObject(mResponse);  
            String mResult = jbResponse.getString("result");  
  
            // Each check uses equals, so matching is case-sensitive and at most one of the three
            // branches runs for a given result.
            if(mResult.equals("ALL_Finish")) {
                Toast.makeText(getActivity(), R.string.h4_ac_successfully_paired, Toast.LENGTH_SHORT).show();
                // Closing the dialog before popping also cancels its timer task, so the timer does
                // not act on this screen after it leaves.
                closeDialog();
                getFragmentManager().popBackStack();
            }

            if(mResult.equals("Failed")) {
                Toast.makeText(getActivity(), R.string.h4_ac_timeout, Toast.LENGTH_SHORT).show();
                closeDialog();
                getFragmentManager().popBackStack();
            }

            if (mResult.equals("ADD_DEVICE_REPEAT")){
                Toast.makeText(getActivity(), R.string.h4_ac_repeat_paired, Toast.LENGTH_SHORT).show();
                closeDialog();
                getFragmentManager().popBackStack();
            }
        } catch (JSONException e) {  
            e.printStackTrace();  
        }  
    }

    /**
     * Called by the event bus for each ResponseMessageEvent; the substring test on "add_device"
     * filters pairing replies from other traffic before any JSON parsing. getMsg must not return
     * null, since contains is called on it directly.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        String msg = event.getMsg();

        event.getDeviceId();
        if (msg.contains("add_device")) {
            parseAddDeviceMsg(msg);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregistering before closeDialog stops further replies from reaching parseAddDeviceMsg
        // while the dialog and its timer are torn down.
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
        closeDialog();
    }

    /**
     * show dialog
     * @param resId give resource ID
     */
    private void showBuild(int resId)
    {
        /** Set asynchronous task*/
        thread=new AsyncTask<Void, Void, Void>() {
            // Sleeps ten seconds (10000 ms) on a background thread; an interrupt from cancel(true)
            // ends the sleep early, and the exception is only printed.
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(10000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            // AsyncTask runs this on the main thread only when the task was not cancelled, so a
            // dialog already closed through closeDialog is not reached here; otherwise it
            // dismisses the dialog still showing after ten seconds.
            @Override
            protected void onPostExecute(Void result)
            {
                if(build.isShowing() && build.isShowing()){
                    build.dismiss();
                    if (thread != null) {
                        thread.cancel(true);
                    }
                }
            }

        }.execute();
        /** Set dialog window*/
        build = new Dialog(mContext,R.style.dialog);
        // The timer above starts before this dialog is assigned; its ten-second sleep is what
        // makes build set by the time onPostExecute reads it.
        build.show();
        Window window = build.getWindow();
        // MATCH_PARENT on both axes makes the dialog cover the whole screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1s_dialog_progressbar);
        // Touches outside leave the dialog open; it is closed by the cancel button, a pairing
        // reply, the timer or onDestroy.
        build.setCanceledOnTouchOutside(false);

        // resId becomes the dialog's title text; the adapter passes
        // R.string.aw1s_text_trigger_acc.
        TextView buildtitle= (TextView) build.findViewById(R.id.login_wifi_others);
        buildtitle.setText(resId);
        ProgressBar buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        buildProgessBer.setVisibility(View.VISIBLE);
        // General dialog View
        Button buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        // Cancel closes the dialog and cancels its timer first, then calls sendExitLearnDevice.
        buildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                sendExitLearnDevice();
            }
        });
    }

    /**
     * Close dialog window
     */
    private void closeDialog(){
        // The null check lets onDestroy call this when no row was ever tapped; the timer is
        // cancelled only when a showing dialog is dismissed.
        if (build != null && build.isShowing()) {
            build.dismiss();
            if (thread != null) {
                thread.cancel(true);
            }
        }
    }

    /**
     * Serves accessory_list to the ListView; each item is an index string, and its value picks the
     * row's content.
     */
    class MyAdaped extends BaseAdapter {

        @Override
        public int getCount() {
            return accessory_list.size();
        }

        @Override
        public String getItem(int position) {
            return accessory_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;

            // A recycled row brings its ViewHolder in its tag; only a newly inflated row has its
            // child views looked up.
            if(view == null){
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.add_ac_item,null);
                holder.device_icon = (ImageView) view.findViewById(R.id.device_icon);
                holder.device_name = (TextView) view.findViewById(R.id.device_name);
                holder.device_model = (TextView) view.findViewById(R.id.device_model);
                holder.title_view = (View)view.findViewById(R.id.title_view);
                holder.add_ac_item_lit = (LinearLayout) view.findViewById(R.id.add_ac_item_lit);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }

            // Every case sets title_view visibility, because a recycled row may still show the
            // header from an earlier "0" or "16" row. Only "0" and "16" show it, marking the start
            // of the groups 0–15 and 16–21.
            String ac_model = getItem(position);
            switch (ac_model){
                case "0":
                    holder.title_view.setVisibility(View.VISIBLE);
                    holder.device_name.setText(getString(R.string.h4_ac_door));
                    holder.device_model.setText(getString(R.string.h4_ac_door_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_dwc102);
                    break;
                case "1":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_roll_shutter));
                    holder.device_model.setText(getString(R.string.h4_ac_roll_shutter_model));
                    holder.device_icon.setImageResource(R.drawable.h4_accessory_dwc55);
                    break;
                case "2":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_metallic));
                    holder.device_model.setText(getString(R.string.h4_ac_metallic_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_dwc3f);
                    break;
                case "3":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_ceiling_mounted));
                    holder.device_model.setText(getString(R.string.h4_ac_ceiling_mounted_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_pir700);
                    break;
                case "4":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_curtain));
                    holder.device_model.setText(getString(R.string.h4_ac_curtain_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_pir800);
                    break;
                case "5":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_pet_lmmune));
                    holder.device_model.setText(getString(R.string.h4_ac_pet_lmmune_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_pir910);
                    break;
                case "6":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_solar));
                    holder.device_model.setText(getString(R.string.h4_ac_solar_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_pir926);
                    break;
                case "7":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_remote));
                    holder.device_model.setText(getString(R.string.h4_ac_remote_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_rc80);
                    break;
                case "8":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_wireless));
                    holder.device_model.setText(getString(R.string.h4_ac_wireless_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_kp700);
                    break;
                case "9":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_glass_break));
                    holder.device_model.setText(getString(R.string.h4_ac_glass_break_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_gt126);
                    break;
                case "10":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_water));
                    holder.device_model.setText(getString(R.string.h4_ac_water_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_wi210);
                    break;
                case "11":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_smoker));
                    holder.device_model.setText(getString(R.string.h4_ac_smoker_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_smk500);
                    break;
                case "12":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_gas));
                    holder.device_model.setText(getString(R.string.h4_ac_gas_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_gas88);
                    break;
                case "13":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_wireless_vibration));
                    holder.device_model.setText(getString(R.string.h4_ac_wireless_vibration_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_wd80);
                    break;
                case "14":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_outdoor));
                    holder.device_model.setText(getString(R.string.h4_ac_outdoor_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_aid420);
                    break;
                case "15":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_wireless_panid));
                    holder.device_model.setText(getString(R.string.h4_ac_wireless_panid_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_sos100);
                    break;
                case "16":
                    holder.title_view.setVisibility(View.VISIBLE);
                    holder.device_name.setText(getString(R.string.h4_ac_rf_door));
                    holder.device_model.setText(getString(R.string.h4_ac_rf_door_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_dwc945);
                    break;
                case "17":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_motion));
                    holder.device_model.setText(getString(R.string.h4_ac_motion_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_pir945);
                    break;
                case "18":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_rf_remote));
                    holder.device_model.setText(getString(R.string.h4_ac_rf_remote_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_rc945);
                    break;
                case "19":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_rf_remote_switch));
                    holder.device_model.setText(getString(R.string.h4_ac_rf_remote_switch_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_rs945);
                    break;
                case "20":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_rf_outdoor));
                    holder.device_model.setText(getString(R.string.h4_ac_rf_outdoor_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_kp945);
                    break;
                case "21":
                    holder.title_view.setVisibility(View.GONE);
                    holder.device_name.setText(getString(R.string.h4_ac_rf_smoke));
                    holder.device_model.setText(getString(R.string.h4_ac_rf_smoke_model));
                    holder.device_icon.setImageResource(R.drawable.h4plus_accessory_sd945);
                    break;
            }
            // A new listener is set on every bind, so the captured position matches the row's
            // current item. Only positions 0 to 15 call sendAddDevice and then open the progress
            // dialog.
            holder.add_ac_item_lit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position<16){
                        sendAddDevice();
                        showBuild(R.string.aw1s_text_trigger_acc);
                    }else if(position>=16){
                    }
                }
            });
            return view;
        }

        /**
         * Caches the five child views found once per inflated row, so rebinding a recycled row
         * skips repeated findViewById lookups.
         */
        class ViewHolder{
            private TextView device_name,device_model;
            private ImageView device_icon;
            private View title_view;
            private LinearLayout add_ac_item_lit;
        }
    }
}
