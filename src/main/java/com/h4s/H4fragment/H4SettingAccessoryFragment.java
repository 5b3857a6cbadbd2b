/*
 * Shows the accessories paired to the current hub as one list: a detector header and the detector
 * rows, then a control header and the control rows. From the list the user can rename an
 * accessory, change its alarm mode or SOS setting, delete it, or start pairing a new one. Requests
 * go out through the base fragment's send methods, and replies come back on the
 * "key_device_info_msg" bus, which is observed only between onResume and onStop. Replies are
 * parsed into the K1ManagerSensor lists, and a message to the local Handler rebuilds the adapter's
 * combined list from them. A full-screen progress dialog with a 10-second timer covers loading,
 * pairing and deletion.
 */
package com.h4s.H4fragment;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.ResqMsg;
import com.base.livebus.LiveDataBus;
import com.base.utils.Log;
import com.h4s.ByteLimitWatcher;
import com.h4s.H4bean.K1DeviceListCache;
import com.h4s.H4bean.K1ManagerSensor;
import com.h4s.H4bean.K1Sensor;
import com.h4s.H4sCtrl;
import com.h4s.fragment.SelnevikBaseFragment;
import com.h4s.view.SelectAcControlPopupWindow;
import com.h4s.view.SelectAccessoryPopupWindow;
import com.module.h4s.R;
import com.view.fastlistview.FastListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingAccessoryFragment extends SelnevikBaseFragment implements OnClickListener, FastListView.FreshOrLoadListener{

    private final static Log LOG = Log.getLog();
    private FragmentManager fm;
    private FragmentTransaction ft;
    private FastListView fastListview;
    /**
     * Accessory whose name was last edited and not yet sent. It is static, so it outlives this
     * fragment instance. It is flushed and set back to null by onBack, or when editing moves to
     * another accessory's row.
     */
    private static K1DeviceListCache updateDevice = null;
    private List<K1DeviceListCache> mDetectorList = new ArrayList<K1DeviceListCache>();
    private List<K1DeviceListCache> mControlList = new ArrayList<K1DeviceListCache>();
    /**
     * Backing list of the adapter. It holds an optional detector header row (GID "-1"), the
     * detectors, an optional control header row (GID "-2"), then the controls. The Handler's what
     * == 1 message rebuilds it, and the positions stored in dectorIndex, controlIndex and delIndex
     * index into it.
     */
    private List<K1DeviceListCache> mDetectorControlList = new ArrayList<K1DeviceListCache>();
    private K1ManagerSensor k1MgerSensor;
    private MyDetectorAdpter myDetectorAdapter;
    private SelectAcControlPopupWindow menuWindowSelectCon;
    private SelectAccessoryPopupWindow menuWindowSelectPic;
    private boolean isShared = false;
    private View view;
    private RelativeLayout noDevice_rlt;
    private int detectorsPage = 1;
    private int controlsPage = 1;
    private boolean isCheck;
    /**
     * Row position of the detector whose mode popup is open, and the row that dectorItemsOnClick
     * writes the chosen mode to. controlIndex plays the same part for the SOS popup and
     * controlItemsOnClick.
     */
    private int dectorIndex;
    private int controlIndex;
    private int delIndex;
    private Dialog build;
    private RelativeLayout mTitlt_rl;
    private ImageView actionBack;
    private ImageButton actionRightEdit;

    /**
     * Timer of the current progress dialog. It is static and replaced on every showBuild call, so
     * closeDialog and the Handler cancel only the most recent timer.
     */
    public static AsyncTask<Void, Void, Void> thread;
    /**
     * Runs the delayed pull-to-refresh and load-more work on the looper of the thread that creates
     * the fragment.
     */
    private Handler mHandler = new Handler();

    /**
     * Row kind constants: 0 for a sensor, 1 for a control.
     */
    public class TYPE{
        public static final int SENSOR = 0;
        public static final int CTRL = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both managers are fetched before any view or message callback runs. k1MgerSensor holds
        // the detector and control lists that every reply parser and the list rebuild use.
        acMger = H4sCtrl.getAcMger();
        k1MgerSensor = H4sCtrl.getManagerSensor();
        // The waiting dialog opens as soon as the fragment is created. It stays up until the first
        // list rebuild, the 10-second timer or its cancel button closes it.
        showBuild(R.string.aw1s_text_waiting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // fm is the activity's fragment manager: onBack pops its back stack, and the
        // optional-accessories link pushes onto it.
        fm = getActivity().getSupportFragmentManager();
        ft = fm.beginTransaction();
        // isShared comes from the fragment arguments and is false without them. When true, the add
        // button and each row's mode area show the shared-setting notice instead of sending a
        // request.
        if(getArguments() != null){
            isShared = getArguments().getBoolean("isShared");
        }
        view = inflater.inflate(R.layout.aw1_fragment_setting_accessory, null);
        initView();
        initActionTitle();
        return view;
    }

    /**
     * Receives every message posted on the "key_device_info_msg" bus while registered. Messages
     * from other devices are ignored: only those whose device id equals the cached H4 gid are
     * parsed.
     */
    private Observer<ResqMsg> pushDeviceInfoobserver = new Observer<ResqMsg>(){
        @Override
        public void onChanged(@Nullable ResqMsg msg) {
            LOG.d("----KEY_DEVICE_INFO_MSG----" + msg);
            String device_id = msg.getDeviceId();
            String gid = H4sCtrl.getCache().getH4Gid();
            if(device_id.equals(gid)){
                parseRecordListMsg(gid,msg.getMsg());
            }
        }
    };

    /**
     * observeForever is not tied to the fragment lifecycle, so onStop must call this to stop
     * parsing replies and touching views after the fragment is stopped. onResume registers the
     * observer again.
     */
    private void onLiveDataEventRemove(){
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).removeObserver(pushDeviceInfoobserver);
    }

    private void onLiveDataEventForever(){
        LiveDataBus.get("key_device_info_msg", ResqMsg.class).observeForever(pushDeviceInfoobserver);
    }

    /**
     * Sets up the title bar, which belongs to the host activity and not to this fragment's layout:
     * a white back icon, the accessory title and an add icon. Clicks on the back and add icons
     * both go to onClick.
     */
    private void initActionTitle(){
        actionBack = (ImageButton)getActivity().findViewById(R.id.action_menuAndback);
        actionRightEdit = (ImageButton)getActivity().findViewById(R.id.action_right_right_image);
        actionRightEdit.setOnClickListener(this);
        TextView actionCenterTitle = (TextView)getActivity().findViewById(R.id.action_center_title_name);
        actionCenterTitle.setVisibility(View.VISIBLE);
        actionCenterTitle.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        actionCenterTitle.setText(R.string.aw1_set_accessory);
        actionBack.setImageResource(R.drawable.selnevik_ic_back);
        actionBack.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        actionRightEdit.setImageResource(R.drawable.aw1s_add01);
        actionRightEdit.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);
    }

    /**
     * The no-device panel starts hidden. The Handler chooses between the panel and the list once
     * data arrives.
     */
    private void initView(){
        noDevice_rlt = (RelativeLayout)view.findViewById(R.id.no_device_rl);
        noDevice_rlt.setVisibility(View.GONE);
        fastListview = (FastListView)view.findViewById(R.id.aw1_setaccessory_listview);
        myDetectorAdapter = new MyDetectorAdpter();
        fastListview.setAdapter(myDetectorAdapter);
        //长按
        fastListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Returning false leaves the long press unconsumed, so the list keeps its own handling
            // of it.
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                return false;
            }
        });

        //单击
        fastListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });
        fastListview.setFreshOrLoadListener(this);


        //可选配件
        TextView optinalAccessories_txv = (TextView)view.findViewById(R.id.OptinalAccessories_tv);
        // Underlines the optional-accessories link so it reads as clickable. Tapping it opens
        // OptionalAccessoriesFragment through onClick.
        optinalAccessories_txv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); //下划线
        optinalAccessories_txv.getPaint().setAntiAlias(true);//抗锯齿
        optinalAccessories_txv.setOnClickListener(this);
    }

    /**
     * Pull-to-refresh: after one second, resets detectorsPage to 1 and requests the device list
     * again.
     */
    @Override
    public void onNeedFresh() {
        //下拉刷新
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                detectorsPage = 1;
                freshData();
            }
        }, 1000);
    }

    /**
     * Load-more: after one second, load_data only reports the load as done, and nothing more is
     * fetched.
     */
    @Override
    public void onNeedLoad() {
        //上拉加载更多
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                load_data();
            }
        }, 1000);
    }

    /**
     * Sends the list request and empties the cached detector and control lists so the reply pages
     * start from nothing. It ends the refresh state at once, without waiting for the reply; the
     * rows are redrawn only when a reply reaches the Handler.
     */
    public void freshData(){
        sendGetAllDevices();
        k1MgerSensor.K1AssocSensorListclear();
        k1MgerSensor.K1AssocCtrlListclear();
        fastListview.noticeFreshDone(true,false);
    }

    public void load_data(){
        fastListview.noticeLoadDone(true,false);
    }

    /**
     * On every resume the fragment asks for the full device list, clears the cached groups and
     * starts observing the reply bus. The adapter list is left as it is until a reply rebuilds it.
     */
    @Override
    public void onResume() {
        sendGetAllDevices();
        k1MgerSensor.K1AssocSensorListclear();
        k1MgerSensor.K1AssocCtrlListclear();
        onLiveDataEventForever();
        isCheck = true;
        super.onResume();
    }

    /**
     * A rename typed but not yet sent is flushed before leaving, so the last edit is not lost.
     * updateDevice is cleared so a later fragment instance does not send it again.
     */
    @Override
    public boolean onBack(){
        if(updateDevice != null){
            myDetectorAdapter.sendSetDeviceName(updateDevice);
            updateDevice = null;
        }
        fm.popBackStack();
        return super.onBack();
    }

    /**
     * Handles the title bar's back and add buttons and the optional-accessories link, told apart
     * by view id.
     */
    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.action_menuAndback){
            onBack();

        }else if(id==R.id.action_right_right_image){
            if(isShared){
                SharedSettingDialog();
            }else {
                // Starts pairing and shows the dialog with the trigger text. The dialog's cancel
                // button sends sendExitLearnDevice, and parseAddDeviceMsg reports the pairing
                // result.
                sendAddDevice();
                showBuild(R.string.aw1s_text_trigger_acc);
            }

        }else if(id==R.id.OptinalAccessories_tv){
            OptionalAccessoriesFragment optinalAccessories = new OptionalAccessoriesFragment();
            FragmentTransaction fragmentTransactions = fm.beginTransaction();
            // Replaces the host's content_frame and adds the change to the back stack, so back
            // returns to this list.
            fragmentTransactions.replace(R.id.content_frame, optinalAccessories);
            fragmentTransactions.addToBackStack(null);
            fragmentTransactions.commit();
        }
    }

    /**
     * Shows a full-screen progress dialog with the given text and starts a background task. The
     * task sleeps 10 seconds and then dismisses whatever dialog build refers to at that moment.
     * Each call replaces both build and the static thread.
     */
    private void showBuild(int textID){
        thread = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The interrupt from cancel(true) ends this sleep early. AsyncTask then calls
                    // onCancelled instead of onPostExecute, so a cancelled timer does not dismiss
                    // a later dialog.
                    Thread.sleep(10000);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
            // Runs on the main thread when the 10 seconds end. build is assigned right after
            // execute on the same thread, so it is set by then.
            protected void onPostExecute(Void result) {
                if(build.isShowing()){
                    if(build.isShowing()){
                        build.dismiss();
                        if(thread != null){
                            thread.cancel(true);
                        }
                    }
                }
            }
        }.execute();

        // The dialog is built after the timer starts. Its content layout is set after show(), so
        // the findViewById calls below search the progress layout.
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        // 设置mainProgressbar全屏铺满
        window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1s_dialog_progressbar);
        // A touch outside does not close the dialog; only the timer, a list rebuild or the cancel
        // button do.
        build.setCanceledOnTouchOutside(false);
        TextView m =  build.findViewById(R.id.login_wifi_others);
        m.setText(textID);
        ProgressBar pb = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        pb.setVisibility(View.VISIBLE);
        Button cancel = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        // Cancel closes the dialog and stops the timer through closeDialog, and also sends
        // sendExitLearnDevice.
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
                sendExitLearnDevice();
            }
        });
    }

    /**
     * Deletes the accessory at the given adapter position, reading its device id from
     * mDetectorControlList. The row disappears only after a Del_Device reply is parsed and the
     * list is rebuilt.
     */
    private void delAcc(int delIndex){
        showBuild(R.string.aw1s_text_waiting);
        this.delIndex = delIndex;
        sendDeleteDevice(mDetectorControlList.get(delIndex).getmDeviceId());
    }

    /**
     * Stops receiving bus replies. The pending timer and dialog are left as they are.
     */
    @Override
    public void onStop() {
        onLiveDataEventRemove();
        isCheck = false;
        super.onStop();
    }

    /**
     * Adapter over mDetectorControlList that draws both header rows and editable accessory rows
     * from the same item layout.
     */
    class MyDetectorAdpter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDetectorControlList.size();
        }
        @Override
        public Object getItem(int position) {
            return mDetectorControlList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Maps GID to row kind: "-1" gives 1 (detector header), "-2" gives 2 (control header), and
         * any other number gives 0. GID must be numeric text, or Integer.valueOf throws
         * NumberFormatException.
         */
        @Override
        public int getItemViewType(int position) {
            int gid = Integer.valueOf(mDetectorControlList.get(position).getmGid());
            if(gid == -1){
                return 1;
            }else if(gid == -2){
                return 2;
            }else {
                return 0;
            }
        }

        protected int mposition = -1;

        /**
         * Binds one row. Views are recycled, so every listener and the name text are set again on
         * each call, and each listener captures this call's position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A recycled view brings its ViewHolder in its tag. A new view is inflated, and its
            // children are looked up once and stored in the holder.
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.aw1_set_access_itme, null);
                viewHolder.custom_rl_title = view.findViewById(R.id.custom_rl_title);
                viewHolder.del = view.findViewById(R.id.aw1_setaccess_del);
                viewHolder.del_btn = view.findViewById(R.id.aw1_btn_del);
                viewHolder.title = view.findViewById(R.id.detector_tv); /*设置检测器、控制器 标题*/
                viewHolder.custom = view.findViewById(R.id.custom_rl);
                viewHolder.ac_name_ed = view.findViewById(R.id.ac_name);
                viewHolder.type_rl = view.findViewById(R.id.type_rl);
                viewHolder.ac_type = view.findViewById(R.id.type_iv);
                viewHolder.dev_name_delete = view.findViewById(R.id.accesstory_delete);
                view.setTag(viewHolder);
            }
            //防止删除事件不执行
            view.setOnTouchListener(new View.OnTouchListener() {
                // Reports the touched row's position to the list. Returning false lets the touch
                // go on to the list and the row's children.
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    fastListview.setPosition(position);
                    return false;
                }
            });

            // Header rows show only the title bar and hide the editable part and the delete area.
            // They return early, so none of the accessory listeners below are attached to them.
            int gid = Integer.valueOf(mDetectorControlList.get(position).getmGid());
            if(gid == -1){
                viewHolder.custom.setVisibility(View.GONE);
                viewHolder.custom_rl_title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(R.string.aw1_set_accessory_detector);
                viewHolder.del.setVisibility(View.GONE);
                return view;
            }else if(gid == -2){
                viewHolder.custom.setVisibility(View.GONE);
                viewHolder.custom_rl_title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(R.string.aw1_set_accessory_control);
                viewHolder.del.setVisibility(View.GONE);
                return view;
            }

            // Accessory rows undo the header layout that a recycled view may still carry.
            viewHolder.del.setVisibility(View.VISIBLE);
            viewHolder.custom.setVisibility(View.VISIBLE);
            viewHolder.custom_rl_title.setVisibility(View.GONE);

            // Limits the name field through ByteLimitWatcher. A new watcher is added on each bind.
            ByteLimitWatcher mByteLimitWatcher = new ByteLimitWatcher(viewHolder.ac_name_ed);
            viewHolder.ac_name_ed.addTextChangedListener(mByteLimitWatcher);

            // Only the first node of each accessory is used for its name, type code, mode and SOS
            // setting, so getmDevNodeslist() must hold at least one node here.
            final String str = mDetectorControlList.get(position).getmDevNodeslist().get(0).getUserName();

            //判断存储是否是默认字段
            int fcode = mDetectorControlList.get(position).getmDevNodeslist().get(0).getFTCode();
            // newNick "0" marks a default name, whose English word is swapped for the localized
            // one. With type code 1 to 35, "Remote Control" becomes the h4_accessory_controls
            // text; with any other code, "Detector" becomes the h4_accessory_detectoe text. A
            // custom name, or a null newNick, is shown as stored.
            String newNick = mDetectorControlList.get(position).getmNewNick();
            String newStr = str;
            if(newNick != null){
                if(newNick.equals("0")){
                    if(fcode > 0 && fcode < 36) {
                        newStr = str.replaceAll("Remote Control", getString(R.string.h4_accessory_controls));
                    }else {
                        newStr = str.replaceAll("Detector", getString(R.string.h4_accessory_detectoe));
                    }
                }
            }

            // The watcher from the previous bind of this view is removed before setText. Otherwise
            // setting the text would fire it with the old row position and mark that accessory as
            // renamed with this row's name.
            if (viewHolder.nameWatcher != null) {
                viewHolder.ac_name_ed.removeTextChangedListener(viewHolder.nameWatcher);
            }
            viewHolder.ac_name_ed.setText(newStr);
            /* 根据ModeEnableList属性设置报警模式图标，0：紧急1：入侵17：勤务3：24小时*/
            if(fcode > 0 && fcode < 36){
                // Mode code to icon: 0 uses the home-zone image, 1 the normal-zone image, 3 the
                // 24-hour image and 17 the delay-zone image. Any other code leaves the icon that a
                // recycled view already had.
                int id = Integer.valueOf(mDetectorControlList.get(position).getmDevNodeslist().get(0).getModeEnableList());
                switch (id) {
                    case 0:// 0：紧急
                        viewHolder.refreshModeImage(R.drawable.aw1s_homezone);
                        break;
                    case 1:// 1：入侵
                        viewHolder.refreshModeImage(R.drawable.aw1s_normalzone);
                        break;
                    case 3:// 3：24小时
                        viewHolder.refreshModeImage(R.drawable.aw1s_24zone);
                        break;
                    case 17:// 17：勤务
                        viewHolder.refreshModeImage(R.drawable.aw1s_delayzone);
                        break;
                }
            }else if(fcode > 36){
                int sos = Integer.valueOf(mDetectorControlList.get(position).getmDevNodeslist().get(0).getDisableSOS());

                if(sos == 0){
                    viewHolder.ac_type.setImageResource(R.drawable.h4plus_s_soson);
                }else {
                    viewHolder.ac_type.setImageResource(R.drawable.h4plus_s_sosoff);
                }
            }


            // The mode area and its icon also report the row position on touch, so the list knows
            // the row even when the touch starts on them.
            viewHolder.type_rl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    fastListview.setPosition(position);
                    return false;
                }
            });

            viewHolder.ac_type.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    fastListview.setPosition(position);
                    return false;
                }
            });

            // Delete captures this bind's position, and delAcc reads the device id at that
            // position when tapped.
            viewHolder.del_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    delIndex = position;
                    delAcc(delIndex);
                }
            });
            // Tracks the edited name. A keystroke in a different row first sends the previous
            // accessory's pending name, clears updateDevice and returns. Otherwise the text is
            // written into the first node's UserName, and this accessory is kept as updateDevice
            // until back or the next change of row sends it.
            viewHolder.nameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    if (updateDevice != null) {
                        if (!updateDevice.getmDeviceId().equals(mDetectorControlList.get(position).getmDeviceId())) {
                            sendSetDeviceName(updateDevice);
                            updateDevice = null;
                            return;
                        }
                    }
                    String str = charSequence.toString();
                    K1DeviceListCache dev = mDetectorControlList.get(position);
                    dev.getmDevNodeslist().get(0).setUserName(str);
                    updateDevice = mDetectorControlList.get(position);
                    K1DeviceListCache updateDev = updateDevice;
                    updateDev.getmDevNodeslist().get(0).setUserName(str);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The clear icon shows only while the field has both text and focus.
                    if(editable.toString().length() > 0 && viewHolder.ac_name_ed.isFocused()){
                        viewHolder.dev_name_delete.setVisibility(View.VISIBLE);
                    }else {
                        viewHolder.dev_name_delete.setVisibility(View.GONE);
                    }
                }
            };
            viewHolder.ac_name_ed.addTextChangedListener(viewHolder.nameWatcher);
            viewHolder.dev_name_delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the text fires nameWatcher, so an empty name is recorded as a
                    // pending rename like any other edit.
                    viewHolder.ac_name_ed.setText("");
                }
            });

            // Focus alone also shows the clear icon, even before any text change.
            viewHolder.ac_name_ed.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b){
                        viewHolder.dev_name_delete.setVisibility(View.VISIBLE);
                    }else {
                        viewHolder.dev_name_delete.setVisibility(View.GONE);
                    }
                }
            });

            final View finalView = view;
            viewHolder.ac_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                    // Done on the keyboard hides the keyboard and the clear icon. Returning false
                    // keeps the default handling of the action.
                    if(id==EditorInfo.IME_ACTION_DONE){
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(finalView.getWindowToken(), 0);
                        viewHolder.dev_name_delete.setVisibility(View.GONE);
                    }
                    return false;
                }
            });

            // Opens the mode or SOS picker for this row. In shared mode it shows only the notice,
            // and an accessory with Alarm24H "1" opens nothing.
            viewHolder.type_rl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isShared){
                        SharedSettingDialog();
                    }else {
                        String alarm24H = mDetectorControlList.get(position).getmDevNodeslist().get(0).getAlarm24H();
                        if(alarm24H != null){
                            if(alarm24H.equals("1")){
                                return;
                            }
                        }
                        int ftCode = mDetectorControlList.get(position).getmDevNodeslist().get(0).getFTCode();
                        // Type codes 1 to 35 are detectors. The row position is kept in
                        // dectorIndex, and the popup is created once, reused, and preselected with
                        // the current ModeEnableList.
                        if(ftCode > 0 && ftCode < 36){
                            dectorIndex = position;
                            if (menuWindowSelectPic == null) {
                                menuWindowSelectPic = new SelectAccessoryPopupWindow(getActivity(), dectorItemsOnClick);
                            }
                            String modeEnableList = mDetectorControlList.get(position).getmDevNodeslist().get(0).getModeEnableList();
                            menuWindowSelectPic.updateSelectIndex(modeEnableList,getActivity());
                            menuWindowSelectPic.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            menuWindowSelectPic.showAtLocation(getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
                        }else if(ftCode == 73){
                            controlIndex = position;
                            if (menuWindowSelectCon == null) {
                                menuWindowSelectCon = new SelectAcControlPopupWindow(getActivity(), controlItemsOnClick);
                            }
                            String sos = mDetectorControlList.get(position).getmDevNodeslist().get(0).getDisableSOS();
                            menuWindowSelectCon.updateSelectIndex(sos, getActivity());
                            menuWindowSelectCon.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            menuWindowSelectCon.showAtLocation(getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    }
                }
            });
            return view;
        }

        /**
         * Holds the row's child views and the name watcher bound last, so the next bind can remove
         * that watcher.
         */
        class ViewHolder {
            private ImageView ac_type;
            private EditText ac_name_ed;
            private LinearLayout del;
            private ImageView del_btn;
            private TextView title;
            private ImageView dev_name_delete;
            private RelativeLayout type_rl;
            private LinearLayout custom;
            private LinearLayout custom_rl_title;
            private TextWatcher nameWatcher;
            public void refreshModeImage(int mode) {
                ac_type.setImageResource(mode);
            }
        }

        /**
         * Sends a rename for one accessory as two requests. The first is an update-nodes array
         * with one object holding the first node's UUID and UserName; the second is a device-name
         * request with the device id and the same name. Example: UUID "A" and name "Door" give
         * [{"UUID":"A","UserName":"Door"}].
         */
        public void sendSetDeviceName(K1DeviceListCache updateDevice){
            JSONObject json = new JSONObject();
            try {
                json.put("UUID", updateDevice.getmDevNodeslist().get(0).getUid());
                json.put("UserName", updateDevice.getmDevNodeslist().get(0).getUserName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray j = new JSONArray();
            j.put(json);
            sendSetUpdateNodes(j);
            sendSetDevName(updateDevice.getmDeviceId(), updateDevice.getmDevNodeslist().get(0).getUserName());
        }
    }

    /**
     * Dismisses the current dialog and cancels the current timer. It does nothing when no dialog
     * was built or the dialog is already closed.
     */
    private void closeDialog() {
        if (build != null &&build.isShowing()) {
            build.dismiss();
            if (thread!=null){
                thread.cancel(true);
            }
        }
    }

    /**
     * Handles a choice in the detector mode popup. The chosen item gives a mode code, which is
     * stored in the first node of the row at dectorIndex and sent as [{UUID, modeEnableList}]. The
     * row is redrawn at once, without waiting for a reply.
     */
    private View.OnClickListener dectorItemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            menuWindowSelectPic.dismiss();
            // Mapping: normal zone "1", home zone "0", delay zone "17", 24-hour zone "3"; any
            // other item keeps the default "0". These are the same codes that getView turns into
            // icons.
            String index = "0";
            int id = v.getId();
            if (id == R.id.rl_normal_zone) {
                index = "1";
            } else if (id == R.id.rl_home_zone) {
                index = "0";
            } else if (id == R.id.rl_delay_zone) {
                index = "17";
            } else if (id == R.id.rl_hour_zone) {
                index = "3";
            }

            mDetectorControlList.get(dectorIndex).getmDevNodeslist().get(0).setModeEnableList(index);
            JSONObject j = new JSONObject();
            try {
                j.put("UUID", mDetectorControlList.get(dectorIndex).getmDevNodeslist().get(0).getUid());
                j.put("modeEnableList", index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jsonArr = new JSONArray();
            jsonArr.put(j);
            sendSetUpdateNodes(jsonArr);
            myDetectorAdapter.notifyDataSetChanged();

        }
    };

    /**
     * Handles the SOS popup the same way for the row at controlIndex: SOS on is "0", SOS off is
     * "1", and any other item is "0". The value is sent under the key DisableSOS.
     */
    private View.OnClickListener controlItemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            menuWindowSelectCon.dismiss();
            String index = "0";
            int id = v.getId();
            if (id == R.id.rl_sos_on) {
                index = "0";
            } else if (id == R.id.rl_sos_off) {
                index = "1";
            }

            mDetectorControlList.get(controlIndex).getmDevNodeslist().get(0).setDisableSOS(index);
            JSONObject j = new JSONObject();
            try {
                j.put("UUID", mDetectorControlList.get(controlIndex).getmDevNodeslist().get(0).getUid());
                j.put("DisableSOS", index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jsonArr = new JSONArray();
            jsonArr.put(j);
            sendSetUpdateNodes(jsonArr);
            myDetectorAdapter.notifyDataSetChanged();

        }
    };

    /**
     * Message 1 rebuilds the adapter list from the manager's current detector and control lists,
     * closes the progress dialog and its timer, and switches between the list and the no-device
     * panel. The parsers send this message instead of touching the views themselves, so the
     * rebuild runs on this Handler's looper.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                // A header row is added only for a group that has devices. Example: 2 detectors
                // and 1 control give [header -1, D1, D2, header -2, C1], 5 rows; 0 detectors and 1
                // control give [header -2, C1].
                mDetectorControlList.clear();
                mDetectorList = k1MgerSensor.getK1AssocSensorlList();
                mControlList = k1MgerSensor.getK1AssocCtrlList();
                int DetectorSize = mDetectorList.size();
                LOG.e("DetectorSize --- " + DetectorSize);
                int ControlSize = mControlList.size();
                LOG.e("ControlSize --- " + ControlSize);
                K1DeviceListCache k1DeviceListCache;
                if(DetectorSize > 0){
                    for (int i = 0;i < DetectorSize + 1;i ++) {
                        if(i == 0){
                            k1DeviceListCache = new K1DeviceListCache();
                            k1DeviceListCache.setmGid("-1");
                            mDetectorControlList.add(k1DeviceListCache);
                        }else {
                            mDetectorControlList.add(mDetectorList.get(i-1));
                        }
                    }
                }
                if(ControlSize > 0){
                    for (int i = 0;i < mControlList.size() + 1;i ++) {
                        if(i == 0){
                            k1DeviceListCache = new K1DeviceListCache();
                            k1DeviceListCache.setmGid("-2");
                            mDetectorControlList.add(k1DeviceListCache);
                        }else {
                            mDetectorControlList.add(mControlList.get(i - 1));
                        }

                    }
                }
                if(build.isShowing()){
                    if(build.isShowing()){
                        build.dismiss();
                        if(thread != null){
                            thread.cancel(true);
                        }
                    }
                }

                // With both groups empty there are no rows at all, so the no-device panel replaces
                // the list.
                if(mDetectorControlList.size() == 0){
                    fastListview.setVisibility(View.GONE);
                    noDevice_rlt.setVisibility(View.VISIBLE);
                }else {
                    noDevice_rlt.setVisibility(View.GONE);
                    fastListview.setVisibility(View.VISIBLE);
                    myDetectorAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Chooses a parser by substring in the raw message, tested in this order. A message containing
     * "DevicesList" is parsed as a list even if it also contains "Del_Device" or "add_device". A
     * message matching none is ignored.
     */
    public void parseRecordListMsg(String gid, String msg){
        if(msg.contains("DevicesList")){
            parseDevicesListMsg(gid, msg);
        } else if(msg.contains("Del_Device")){
            parseDevicesDeleteMsg(msg);
        } else if(msg.contains("add_device")) {
            parseAddDeviceMsg(msg);
        }
    }

    /**
     * Parses a device list reply. root.message.response is a string holding a JSON object with the
     * action, DevicesList and a page or update flag. Each device is rebuilt from its keys, then
     * filed as a detector or a control in k1MgerSensor.
     */
    public void parseDevicesListMsg(String gid, String msg) {
        LOG.e("----------------"+msg);
        try {
            JSONObject jsonRoot = new JSONObject(msg);
            JSONObject jsonMsg = jsonRoot.getJSONObject("message");
            String resp = jsonMsg.getString("response");
            String action = new JSONObject(resp).getString("action");
            // pageflag stays "" for any action other than get_all_devices and Add_Device. Such a
            // reply is cached but does not trigger a rebuild.
            String pageflag = "";
            if(action.equals("get_all_devices")){
                pageflag = new JSONObject(resp).getString("page_flag");
                // Page flag "1" marks the first page of get_all_devices, so both cached groups are
                // cleared before its devices are added; pages with other flags append to them.
                if(pageflag.equals("1")){
                    k1MgerSensor.K1AssocSensorListclear();
                    k1MgerSensor.K1AssocCtrlListclear();
                }
            }else if(action.equals("Add_Device")){
                pageflag = new JSONObject(resp).getString("update_type");
            }
            JSONArray deviceList = new JSONObject(resp).getJSONArray("DevicesList");
            int deviceListLen = deviceList.length();
            // An empty DevicesList clears the K1 manager, both groups and the adapter list, then
            // rebuilds at once, which shows the no-device panel.
            if(deviceListLen == 0) {
                H4sCtrl.getK1Manager(getActivity()).clear();
                k1MgerSensor.K1AssocSensorListclear();
                k1MgerSensor.K1AssocCtrlListclear();
                mDetectorControlList.clear();
                handler.sendEmptyMessage(1);
                return;
            }
            for (int i = 0; i < deviceListLen; i++) {
                String data=deviceList.getString(i);
                JSONObject items = new JSONObject(data);
                // Keys are read in the object's own order, and unknown keys are skipped. Nested
                // values such as NodesList and the attribute objects come back from getString as
                // text and are parsed again.
                Iterator<String> itr = items.keys();
                K1DeviceListCache k1DeviceListCache = new K1DeviceListCache();
                while(itr.hasNext()) {
                    String key = itr.next().toString();
                    String data1=items.getString(key);
                    if(key == null){
                        key = "";
                    }
                    if(data1 == null){
                        data1 = "";
                    }
                    //deviceID
                    if(key.equals("DevId")){
                        k1DeviceListCache.setmDeviceId(data1);
                    }
                    //deviceName
                    else if(key.equals("DevName")){
                        k1DeviceListCache.setmDevName(data1);
                    }

                    else if(key.equals("RF")){
                        k1DeviceListCache.setmDevType(data1);
                    }
                    else if(key.equals("NoticeFlag")){
                        k1DeviceListCache.setmNoticeFlag(data1);
                    }
                    else if(key.equals("OFFLine")){
                        k1DeviceListCache.setmStatus(data1);
                    }
                    else if(key.equals("GID")){
                        k1DeviceListCache.setmGid(data1);
                    }
                    else if(key.equals("newNick")){
                        k1DeviceListCache.setmNewNick(data1);
                    }
                    else if(key.equals("NodesList")){

                        // Each node becomes a K1Sensor, and an empty array still sets an empty
                        // node list on the device.
                        JSONArray Nodes = new JSONArray(data1);
                        int NodesLen = Nodes.length();
                        List<K1Sensor> sensorlist = new ArrayList<K1Sensor>();
                        if (NodesLen == 0) {
                            k1DeviceListCache.setmDevNodeslist(sensorlist);
                        }
                        else {
                            for (int j = 0; j < NodesLen; j++) {
                                String data2=Nodes.getString(j);
                                JSONObject items2 = new JSONObject(data2);
                                Iterator<String> itr2 = items2.keys();
                                K1Sensor k1Sensor = new K1Sensor(getActivity());
                                while(itr2.hasNext()) {
                                    String key2 = itr2.next().toString();
                                    // Node values are trimmed, so a UserName or ModeEnableList
                                    // with surrounding spaces is stored without them.
                                    String data3=items2.getString(key2).trim();
                                    if(key2 == null){
                                        key2 = "";
                                    }
                                    if(data3 == null){
                                        data3 = "";
                                    }

                                    if(key2.equals("RF")){
                                        k1Sensor.setRfType(data3);
                                    }

                                    else if(key2.equals("FTCode")){
                                        // FTCode is read with getInt, so a non-numeric value
                                        // throws JSONException. That ends parsing of the whole
                                        // reply, with no rebuild.
                                        k1Sensor.setFTCode(items2.getInt(key2));
                                    }
                                    else if(key2.equals("UUID")){
                                        k1Sensor.setUid(data3);
                                    }
                                    else if(key2.equals("FuncType")){
                                        k1Sensor.setFuncType(data3);
                                    }
                                    else if(key2.equals("Value")){
                                        k1Sensor.setValue(data3);
                                    }
                                    else if(key2.equals("Alarm24H")){
                                        k1Sensor.setAlarm24H(data3);
                                    }
                                    else if(key2.equals("Unit")){
                                        k1Sensor.setUnit(data3);
                                    }
                                    else if(key2.equals("ModeEnableList")){
                                        k1Sensor.setModeEnableList(data3);
                                    }
                                    else if(key2.equals("DisableSOS")){
                                        k1Sensor.setDisableSOS(data3);
                                    }
                                    else if(key2.equals("Chime")){
                                        k1Sensor.setChime(data3);
                                    }
                                    else if(key2.equals("AlarmDelayEnable")){
                                        k1Sensor.setAlarmDelay(data3);
                                    }
                                    else if(key2.equals("newNick")){
                                        k1Sensor.setNewNick(data3);
                                    }
                                    else if(key2.equals("UserName")){
                                        k1Sensor.setUserName(data3);
                                    }
                                    else if(key2.equals("Update")){
                                        k1Sensor.setUpdate(data3);
                                    }
                                }

                                sensorlist.add(k1Sensor);
                                // Nodes with FuncType "OD" are mirrored into the shared
                                // H4sCtrl.SDDevNodes list, matched by UUID. Value "1" with
                                // DisableSOS "1" replaces the entry with that UUID or appends one;
                                // any other state removes entries with that UUID.
                                if(k1Sensor.getFuncType().equals("OD")){
                                    List<K1Sensor> sensorList = H4sCtrl.SDDevNodes;
                                    if(k1Sensor.getValue() != null && k1Sensor.getValue().equals("1") && k1Sensor.getDisableSOS().equals("1")){
                                        boolean uuidIsContain = false;
                                        for(int c = 0;c < sensorList.size();c ++){
                                            if(sensorList.get(c).getUid().equals(k1Sensor.getUid())){
                                                sensorList.set(c,k1Sensor);
                                                uuidIsContain = true;
                                            }
                                        }
                                        if(!uuidIsContain){
                                            sensorList.add(k1Sensor);
                                        }
                                    }else {
                                        for(int c = 0;c < sensorList.size();c ++){
                                            if(sensorList.get(c).getUid().equals(k1Sensor.getUid())){
                                                sensorList.remove(c);
                                            }
                                        }
                                    }
                                }

                            }
                            k1DeviceListCache.setmDevNodeslist(sensorlist);
                        }

                    }else if(key.equals("Signal")){
                        // Signal and Battery keep only AttrValue, while SoundTime, Sensitivity,
                        // IndicateBell, LED and Volume also keep AttrID.
                        JSONObject json1 = new JSONObject(data1);
                        k1DeviceListCache.setmSignal(json1.getString("AttrValue"));
                    }else if(key.equals("Battery")){
                        JSONObject json1 = new JSONObject(data1);
                        k1DeviceListCache.setmBattery(json1.getString("AttrValue"));
                    }else if(key.equals("SoundTime")){
                        JSONObject json1 = new JSONObject(data1);
                        k1DeviceListCache.setmSoundTime(json1.getString("AttrValue"));
                        k1DeviceListCache.setmSoundTimeID(json1.getString("AttrID"));
                    }else if(key.equals("Sensitivity")){
                        JSONObject json1 = new JSONObject(data1);
                        k1DeviceListCache.setmSensitivity(json1.getString("AttrValue"));
                        k1DeviceListCache.setmSensitivityID(json1.getString("AttrID"));
                    }else if(key.equals("IndicateBell")){
                        JSONObject json1 = new JSONObject(data1);
                        k1DeviceListCache.setmIndicateBell(json1.getString("AttrValue"));
                        k1DeviceListCache.setmIndicateBellID(json1.getString("AttrID"));
                    }else if(key.equals("LED")){
                        JSONObject json1 = new JSONObject(data1);
                        k1DeviceListCache.setmLed(json1.getString("AttrValue"));
                        k1DeviceListCache.setmLedID(json1.getString("AttrID"));
                    }else if(key.equals("Volume")){
                        JSONObject json1 = new JSONObject(data1);
                        k1DeviceListCache.setmVolume(json1.getString("AttrValue"));
                        k1DeviceListCache.setmVolumeID(json1.getString("AttrID"));
                    }
                }

                // The first node's FTCode decides the bucket: 1 to 35 go to the detectors and 73
                // goes to the controls. Any other code is parsed but not cached, so it never
                // appears in the list. A device with an empty NodesList is treated as code 0 and
                // is not cached.
                int fTCode = k1DeviceListCache.getmDevNodeslist().isEmpty() ? 0 : k1DeviceListCache.getmDevNodeslist().get(0).getFTCode();
                if(fTCode > 0 && fTCode < 36){
                    k1MgerSensor.addAssocSensor(k1DeviceListCache);
                }else if(fTCode == 73){
                    k1MgerSensor.addAssocStrl(k1DeviceListCache);
                }
            }
            // The list is redrawn only for the last page: page flag "0" for get_all_devices, or
            // update_type "1" for Add_Device. Other pages only fill the cache.
            if(action.equals("get_all_devices") && pageflag.equals("0")){
                handler.sendEmptyMessage(1);
            }
            if(action.equals("Add_Device") && pageflag.equals("1")){
                handler.sendEmptyMessage(1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Handles a deletion reply: removes the device with the returned DevId from both cached
     * groups, then rebuilds the list, which also closes the dialog that delAcc opened.
     */
    public void parseDevicesDeleteMsg(String msg){
        try {
            JSONObject jsonRoot = new JSONObject(msg);
            JSONObject jsonMsg = jsonRoot.getJSONObject("message");
            String resp = jsonMsg.getString("response");
            String action = new JSONObject(resp).getString("action");
            if(action.equals("Del_Device")){
                String DevId = new JSONObject(resp).getString("DevId");
                if(DevId != null){
                    mDetectorList = k1MgerSensor.getK1AssocSensorlList();
                    mControlList = k1MgerSensor.getK1AssocCtrlList();
                    for(int i = 0;i < mDetectorList.size();i ++){
                        if(mDetectorList.get(i).getmDeviceId().equals(DevId)){
                            mDetectorList.remove(i);
                        }
                    }
                    for(int i = 0;i < mControlList.size();i ++){
                        if(mControlList.get(i).getmDeviceId().equals(DevId)){
                            mControlList.remove(i);
                        }
                    }
                }
                // The rebuild is sent for every Del_Device reply, whether or not a cached device
                // matched.
                handler.sendEmptyMessage(1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reports a pairing result by toast: "ALL_Finish" means success, "Failed" a timeout,
     * "ADD_DEVICE_REPEAT" an accessory already paired. Only the repeat case rebuilds here and so
     * closes the dialog. Other results leave that to the timer, the cancel button or a later
     * Add_Device list reply.
     */
    public void parseAddDeviceMsg(String addstring) {
        try {
            JSONObject jsonRoot = new JSONObject(addstring);
            JSONObject jsonMsg = jsonRoot.getJSONObject("message");
            String resp = jsonMsg.getString("response");
            String result = new JSONObject(resp).getString("result");
            if(result.equals("ALL_Finish")){
                Toast.makeText(getActivity(), R.string.h4_ac_successfully_paired, Toast.LENGTH_SHORT).show();
            }
            if (result.equals("Failed")){
                Toast.makeText(getActivity(), R.string.h4_ac_timeout, Toast.LENGTH_SHORT).show();
            }
            if (result.equals("ADD_DEVICE_REPEAT")){
                Toast.makeText(getActivity(), R.string.h4_ac_repeat_paired, Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a full-screen dialog with the aw1s_text_accessory_shared text and takes no other
     * action; it is used while isShared is true. It replaces build but starts no timer, so only
     * its button closes it, and closeDialog then cancels whatever timer is current.
     */
    private void SharedSettingDialog() {
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        // 设置全屏铺满
        window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1s_dialog_shared_setting);
        build.setCanceledOnTouchOutside(false);
        TextView content = build.findViewById(R.id.text_content);
        content.setText(R.string.aw1s_text_accessory_shared);
        Button cancel = (Button) build.findViewById(R.id.btn);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    /**
     * Nothing more is released here; onStop has already removed the bus observer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
