/*
 * Shows the paired accessories as one list, with a detector section and a control section. From
 * this list the user can rename a device, change a detector's zone mode or a control's SOS
 * setting, delete a device, or call sendAddDevice. Replies arrive as ResponseMessageEvent strings
 * on the event bus, and onEventMainThread routes each one by substring to a parser. The
 * device-list and delete parsers update the shared K1ManagerSensor lists and post message 1 to
 * handler, which rebuilds mDetectorControlList, the one list the adapter draws. A rename is held
 * in the static updateDevice and passed on only when a different row is edited or the user backs
 * out. Every wait uses the Dialog in build, paired with the static AsyncTask thread that dismisses
 * it after ten seconds.
 */
package com.selnevik.H4fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltazo.h4plus.R;
import com.selnevik.MainApplication;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.custom.view.SelectAcControlPopupWindow;
import com.selnevik.custom.view.SelectAccessoryPopupWindow;
import com.selnevik.database.K1DeviceListCache;
import com.selnevik.database.K1ManagerSensor;
import com.selnevik.database.K1Sensor;
import com.selnevik.database.SelnevikManager;
import com.selnevik.event.K1HsensorEvent;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.mqttServer.k1AnalyzeMsg;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title bar's back and add buttons, and as the FastListView's
 * pull-to-refresh and load-more listener.
 */
public class H4SettingAccessoryFragment extends SelnevikBaseFragment implements OnClickListener, FastListView.FreshOrLoadListener {

    private final static Log LOG = Log.getLog();
    private View view;
    private ImageView actionBack;
    private ImageButton actionRightEdit;
    private RelativeLayout mTitlt_rl;
    private Dialog build;
    private RelativeLayout noDevice_rlt;
    private FastListView fastListview;
    /**
     * Shared store of the detector and control lists; the device-list and delete parsers change
     * it, and handler message 1 reads both lists back from it.
     */
    private K1ManagerSensor k1MgerSensor;  //设备
    private List<K1DeviceListCache> mDetectorList = new ArrayList<K1DeviceListCache>();
    private List<K1DeviceListCache> mControlList = new ArrayList<K1DeviceListCache>();
    /**
     * Rows the adapter draws: a header entry with GID "-1" followed by the detectors, then a
     * header with GID "-2" followed by the controls; a section with no devices is left out, header
     * included.
     */
    private List<K1DeviceListCache> mDetectorControlList = new ArrayList<K1DeviceListCache>();
    private MyDetectorAdpter myDetectorAdapter;
    private FragmentManager fm;
    private FragmentTransaction ft;
    private int delIndex;
    /**
     * Row whose zone-mode popup is open; dectorItemsOnClick writes the chosen mode into this row.
     */
    private int dectorIndex;
    private boolean isCheck;
    /**
     * Taken from the "isShared" argument; when true, the add button and the mode cell only open
     * SharedSettingDialog.
     */
    private boolean isShared = false;
    private int detectorsPage = 1;
    private int controlsPage = 1;
    /**
     * Used only to delay the refresh and load-more callbacks by one second.
     */
    private Handler mHandler = new Handler();
    /**
     * Device whose name was edited but not yet passed to sendSetDeviceName. Being static, it
     * outlives this fragment instance; onBack flushes it, and so does the first keystroke on
     * another row.
     */
    private static K1DeviceListCache updateDevice = null;
    /**
     * Both popups are created on first use and reused for later taps.
     */
    private SelectAccessoryPopupWindow menuWindowSelectZone;
    private SelectAcControlPopupWindow menuWindowSelectCon;
    /**
     * Row whose SOS popup is open; controlItemsOnClick writes the chosen value into this row.
     */
    private int controlIndex;

    /**
     * 设备类型
     */
    public class TYPE {
        public static final int SENSOR = 0;//DETECTOR
        public static final int CTRL = 1;//CONTROL
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before the device list is requested, so the reply event finds this fragment
        // subscribed.
        EventBusFactory.getInstance().register(this);
        sendGetAllDevices();
        acMger = MainApplication.AccountManager;
        k1MgerSensor = SelnevikManager.getK1ManagerSensor(mContext);
        // The waiting dialog stays up until handler message 1 dismisses it, or until the
        // ten-second task ends.
        showBuild(R.string.aw1s_text_waiting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fm = getActivity().getSupportFragmentManager();
        ft = fm.beginTransaction();
        // isShared is read before initView and initActionTitle, so the listeners they attach see
        // the right mode.
        if (getArguments() != null) {
            isShared = getArguments().getBoolean("isShared");
        }
        view = inflater.inflate(R.layout.aw1_fragment_setting_accessory, null);
        initView();
        initActionTitle();
        return view;
    }

    private void initActionTitle() {
        // Uses the activity's shared title bar rather than a bar in this layout: the back arrow
        // and the add icon are both routed to onClick.
        actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        actionRightEdit.setOnClickListener(this);
        TextView titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setTextColor(getResources().getColor(R.color.white));
        titleName.setText(R.string.aw1_set_accessory);
        actionBack.setImageResource(R.drawable.smanso_ic_back);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        actionRightEdit.setImageResource(R.drawable.aw1s_add01);
        actionRightEdit.setVisibility(View.VISIBLE);
        actionBack.setOnClickListener(this);
    }

    private void initView() {
        noDevice_rlt = (RelativeLayout) view.findViewById(R.id.no_device_rl);
        // Hidden at first; handler message 1 chooses between this empty-state layout and the list
        // once data arrives.
        noDevice_rlt.setVisibility(View.GONE);
        fastListview = (FastListView) view.findViewById(R.id.aw1_setaccessory_listview);
        myDetectorAdapter = new MyDetectorAdpter();
        fastListview.setAdapter(myDetectorAdapter);
        fastListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
        fastListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        fastListview.setFreshOrLoadListener(this); // 下拉刷新，上拉加载

    }

    // 下拉刷新
    @Override
    public void onNeedFresh() {
        // After one second, resets detectorsPage and asks for the whole device list again; the
        // rows change only when the reply reaches handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                detectorsPage = 1;
                freshData();
            }
        }, 1 * 1000);

    }

    // 上拉加载
    @Override
    public void onNeedLoad() {
        // After one second, calls load_data, which only ends the list's loading state.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                load_data();

            }
        }, 1 * 1000);

    }

    // 刷新
    public void freshData() {
        sendGetAllDevices();
        // Ends the refresh indicator right after the request, without waiting for the reply.
        fastListview.noticeFreshDone(true, false);

    }

    // 加载更多
    public void load_data() {

        fastListview.noticeLoadDone(true, false);

    }

    @Override
    public void onResume() {
        isCheck = true;
        // Static flag in k1AnalyzeMsg that is true while this screen is between onResume and
        // onStop.
        k1AnalyzeMsg.K1AccessoriesListFragment_flags = true;
        super.onResume();
    }

    @Override
    public boolean onBack() {
        // A pending rename is otherwise passed on only when a different row is edited, so it is
        // flushed here before leaving.
        if (updateDevice != null) {
            myDetectorAdapter.sendSetDeviceName(updateDevice);
            updateDevice = null;
        }

        fm.popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_menuAndback:
                onBack();
                break;

            // In shared mode the add button only shows the shared notice. Otherwise it calls
            // sendAddDevice and shows the trigger-accessory wait dialog, which closes on the next
            // device-list or delete reply, or after ten seconds.
            case R.id.action_right_right_image:
                if (isShared) {
                    SharedSettingDialog();
                    return;
                }
                sendAddDevice();
                showBuild(R.string.aw1s_text_trigger_acc);
                break;
            default:
                break;
        }
    }

    /**
     * Message 1 is the only case: it rebuilds the displayed rows from the manager. Example: two
     * detectors and one control give five rows: header -1, D1, D2, header -2, C1. With no
     * detectors, the -1 header is left out too.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mDetectorControlList.clear();
                    mDetectorList = k1MgerSensor.getK1AssocSensorlList();
                    mControlList = k1MgerSensor.getK1AssocCtrlList();
                    int DetectorSize = mDetectorList.size();
                    LOG.e("DetectorSize --- " + DetectorSize);
                    int ControlSize = mControlList.size();
                    LOG.e("ControlSize --- " + ControlSize);
                    if (DetectorSize > 0) {
                        // Runs size + 1 times: index 0 adds the header entry, and index i adds
                        // detector i - 1.
                        for (int i = 0; i < DetectorSize + 1; i++) {
                            if (i == 0) {
                                K1DeviceListCache k1ListCache = new K1DeviceListCache();
                                // This GID works only as a marker; getItemViewType and getView
                                // turn it into a section title row.
                                k1ListCache.setmGid("-1");
                                mDetectorControlList.add(k1ListCache);
                            } else {
                                mDetectorControlList.add(mDetectorList.get(i - 1));
                            }
                        }
                    }
                    if (ControlSize > 0) {
                        for (int j = 0; j < mControlList.size() + 1; j++) {
                            if (j == 0) {
                                K1DeviceListCache k1ListCache = new K1DeviceListCache();
                                k1ListCache.setmGid("-2");
                                mDetectorControlList.add(k1ListCache);
                            } else {
                                mDetectorControlList.add(mControlList.get(j - 1));
                            }
                        }
                    }

                    // A device-list or delete reply ends the current wait dialog and cancels its
                    // timer.
                    if (build.isShowing() && build.isShowing()) {
                        build.dismiss();
                        if (thread != null) {
                            thread.cancel(true);
                        }
                    }
                    // When both sections are empty, the no-device layout is shown in place of the
                    // list.
                    if (mDetectorControlList.size() == 0) {
                        fastListview.setVisibility(View.GONE);
                        noDevice_rlt.setVisibility(View.VISIBLE);
                    } else {
                        noDevice_rlt.setVisibility(View.GONE);
                        fastListview.setVisibility(View.VISIBLE);
                        myDetectorAdapter.notifyDataSetChanged();
                    }
                    break;
            }

        }

    };
    /**
     * Static timer behind the wait dialog; each showBuild replaces it, and closeDialog and handler
     * cancel it.
     */
    public static AsyncTask<Void, Void, Void> thread;

    /**
     * Starts a ten-second background sleep whose onPostExecute dismisses the dialog if it is still
     * shown, then builds a full-screen progress dialog with resId as its text. Each call puts a
     * new Dialog in build, so only the latest one can be dismissed through the field.
     */
    private void showBuild(int resId) {

        thread = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Runs off the main thread; a cancel(true) interrupts the sleep, and a
                    // cancelled AsyncTask calls onCancelled instead of onPostExecute.
                    Thread.sleep(1000 * 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (build.isShowing() && build.isShowing()) {
                    build.dismiss();
                    if (thread != null) {
                        thread.cancel(true);
                    }
                }
            }

        }.execute();
        // The dialog is created after execute, but onPostExecute can only run on the main thread
        // ten seconds later, so build is set by then.
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1s_dialog_progressbar);
        // Touches outside do not close the dialog; only its Cancel button, a reply or the timer
        // do.
        build.setCanceledOnTouchOutside(false);
        TextView buildtitle = (TextView) build.findViewById(R.id.login_wifi_others);
        buildtitle.setText(resId);
        View buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        buildProgessBer.setVisibility(View.VISIBLE);
        Button buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and stops the timer, then calls sendExitLearnDevice.
                closeDialog();
                sendExitLearnDevice();


            }
        });
    }

    /**
     * Draws mDetectorControlList with one row layout: header entries show only a section title,
     * and device entries show the name editor, mode icon and delete button.
     */
    class MyDetectorAdpter extends BaseAdapter {
        protected int mposition = -1;

        @Override
        public int getCount() {
            return mDetectorControlList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mDetectorControlList.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Maps GID -1 to 1, -2 to 2 and any other value to 0. GID is parsed as an integer, so a
         * non-numeric GID throws NumberFormatException here and in getView.
         */
        @Override
        public int getItemViewType(int position) {
            K1DeviceListCache k1ListCache = mDetectorControlList.get(position);
            int sensorType = Integer.valueOf(k1ListCache.getmGid());
            if (sensorType == -1) {
                return 1;
            } else if (sensorType == -2) {
                return 2;
            } else {
                return 0;
            }

        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder viewHolder;
            // A recycled view brings its ViewHolder through the tag; a new view is inflated and
            // its children are looked up once.
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.aw1_set_access_itme, null);
                viewHolder.custom_rl_title = (LinearLayout) view.findViewById(R.id.custom_rl_title);

                viewHolder.del = (LinearLayout) view.findViewById(R.id.aw1_setaccess_del);
                viewHolder.del_btn = (ImageView) view.findViewById(R.id.aw1_btn_del);
                viewHolder.title = (TextView) view.findViewById(R.id.detector_tv);

                viewHolder.custom = (LinearLayout) view.findViewById(R.id.custom_rl);

                viewHolder.ac_name_ed = (EditText) view.findViewById(R.id.ac_name);
                viewHolder.type_rl = (RelativeLayout) view.findViewById(R.id.type_rl);
                viewHolder.ac_type = (ImageView) view.findViewById(R.id.type_iv);
                viewHolder.dev_name_delete = (ImageView) view.findViewById(R.id.accesstory_delete);
                view.setTag(viewHolder);

            }
            // Each touch records the row's position in the list; returning false lets the touch go
            // on to the children and to click handling.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fastListview.setPosition(position);
                    return false;
                }
            });
            K1DeviceListCache k1ListCache = mDetectorControlList.get(position);
            int sensorType = Integer.valueOf(k1ListCache.getmGid());
            if (sensorType == -1) {
                viewHolder.custom.setVisibility(View.GONE);
                viewHolder.custom_rl_title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(R.string.aw1_set_accessory_detector);
                viewHolder.del.setVisibility(View.GONE);
            } else if (sensorType == -2) {
                viewHolder.custom.setVisibility(View.GONE);
                viewHolder.custom_rl_title.setVisibility(View.VISIBLE);
                viewHolder.title.setText(R.string.aw1_set_accessory_control);
                viewHolder.del.setVisibility(View.GONE);
            } else {

                viewHolder.del.setVisibility(View.VISIBLE);
                viewHolder.custom.setVisibility(View.VISIBLE);
                viewHolder.custom_rl_title.setVisibility(View.GONE);
                // A recycled view still carries the previous row's watchers. They are removed
                // first so an old nameWatcher cannot write this row's text into another device.
                viewHolder.ac_name_ed.removeTextChangedListener(viewHolder.limitWatcher);
                viewHolder.ac_name_ed.removeTextChangedListener(viewHolder.nameWatcher);
                ByteLimitWatcher byteLimitWatcher = new ByteLimitWatcher(
                        viewHolder.ac_name_ed);
                viewHolder.ac_name_ed.addTextChangedListener(byteLimitWatcher);
                viewHolder.limitWatcher = byteLimitWatcher;
                // Name and code come from the first node only, so a device row needs at least one
                // node or get(0) throws.
                String name = mDetectorControlList.get(position).getmDevNodeslist().get(0)
                        .getUserName();
                int SenosrType = mDetectorControlList.get(position).getmDevNodeslist().get(0)
                        .getFTCode();
                String newNick = mDetectorControlList.get(position).getmNewNick();
                // A newNick of "0" marks a default name, and its English word is swapped for a
                // localized string. For codes 1 to 35, "Remote Control" becomes
                // h4_accessory_controls; for other codes, "Detector" becomes
                // h4_accessory_detectoe.
                if (newNick != null && newNick.equals("0")) {
                    if (SenosrType > 0 && SenosrType < 36) {
                        name = name.replaceAll("Remote Control", getString(R.string.h4_accessory_controls));
                    } else {
                        name = name.replaceAll("Detector", getString(R.string.h4_accessory_detectoe));
                    }
                }
                // Set before the new nameWatcher is attached below, so filling the field does not
                // count as an edit.
                viewHolder.ac_name_ed.setText(name);

                // Codes 1 to 35 show the zone mode from ModeEnableList: 0 home, 1 normal, 3
                // 24-hour, 17 delay. Any other value leaves the image already in the view. Code 36
                // sets no image.
                if (SenosrType > 0 && SenosrType < 36) {
                    int type = Integer.valueOf(mDetectorControlList.get(position).getmDevNodeslist().get(0)
                            .getModeEnableList());
                    switch (type) {
                        case 0:
                            viewHolder.ac_type.setImageResource(R.drawable.aw1s_homezone);
                            break;

                        case 1:
                            viewHolder.ac_type.setImageResource(R.drawable.aw1s_normalzone);
                            break;
                        case 3:
                            viewHolder.ac_type.setImageResource(R.drawable.aw1s_24zone);
                            break;
                        case 17:
                            viewHolder.ac_type.setImageResource(R.drawable.aw1s_delayzone);
                            break;
                        default:
                            break;
                    }
                } else if (SenosrType > 36) {
                    // DisableSOS is parsed as an integer: 0 shows SOS on, any other number shows
                    // SOS off.
                    if (Integer.valueOf(mDetectorControlList.get(position).getmDevNodeslist().get(0)
                            .getDisableSOS()) == 0) {
                        viewHolder.ac_type.setImageResource(R.drawable.h4plus_s_soson);
                    } else {
                        viewHolder.ac_type.setImageResource(R.drawable.h4plus_s_sosoff);
                    }
                }
                viewHolder.type_rl.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fastListview.setPosition(position);
                        return false;
                    }
                });
                viewHolder.ac_type.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fastListview.setPosition(position);
                        return false;
                    }
                });
                viewHolder.del_btn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        delIndex = position;
                        delAcc(position);
                    }
                });

                final ViewHolder holder = viewHolder;
                final View finalView = view;
                // On each keystroke, if another device's rename is pending, that rename is passed
                // on and cleared, and this keystroke is not stored. Otherwise the text goes into
                // the first node and this device becomes pending. Example: after editing row A,
                // the first keystroke in row B passes on A's name, and B is stored from the second
                // keystroke on, with the full text.
                viewHolder.nameWatcher = new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (updateDevice != null && !updateDevice.getmDeviceId().equals(
                                mDetectorControlList.get(position).getmDeviceId())) {
                            sendSetDeviceName(updateDevice);
                            updateDevice = null;
                        } else {
                            String name = s.toString();
                            mDetectorControlList.get(position).getmDevNodeslist().get(0).setUserName(name);
                            updateDevice = mDetectorControlList.get(position);
                            updateDevice.getmDevNodeslist().get(0).setUserName(name);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The clear icon shows only while the field is focused and not empty.
                        if (s.toString().length() > 0 && holder.ac_name_ed.isFocused()) {
                            holder.dev_name_delete.setVisibility(View.VISIBLE);
                        } else {
                            holder.dev_name_delete.setVisibility(View.GONE);
                        }
                    }
                };
                viewHolder.ac_name_ed.addTextChangedListener(viewHolder.nameWatcher);
                viewHolder.dev_name_delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Emptying the field also fires nameWatcher, so an empty name can become
                        // pending.
                        holder.ac_name_ed.setText("");
                    }
                });
                viewHolder.ac_name_ed.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            holder.dev_name_delete.setVisibility(View.VISIBLE);
                        } else {
                            holder.dev_name_delete.setVisibility(View.GONE);
                        }
                    }
                });
                viewHolder.ac_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done hides the keyboard and the clear icon; returning false keeps the
                        // editor's default handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            //隐藏软键盘
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(finalView.getWindowToken(), 0);
                            holder.dev_name_delete.setVisibility(View.GONE);
                        }
                        return false;
                    }
                });
                viewHolder.type_rl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shared mode only shows the notice. A node whose Alarm24H is "1" opens
                        // nothing. Codes 1 to 35 open the zone popup, preselected with the current
                        // mode, and code 73 opens the SOS popup. Any other code does nothing.
                        if (isShared) {
                            SharedSettingDialog();
                            return;
                        }
                        String alarm24H = mDetectorControlList
                                .get(position).getmDevNodeslist().get(0)
                                .getAlarm24H();
                        if(alarm24H != null) {
                            if (alarm24H.equals("1")) {
                                return;
                            }
                        }
                        final int ftCode = mDetectorControlList
                                .get(position).getmDevNodeslist().get(0)
                                .getFTCode();
                        if (ftCode > 0 && ftCode < 36) {
                            dectorIndex = position;
                            if (menuWindowSelectZone == null) {
                                menuWindowSelectZone = new SelectAccessoryPopupWindow(
                                        getActivity(), dectorItemsOnClick);
                            }
                            menuWindowSelectZone.updateSelectIndex(mDetectorControlList.get(position).getmDevNodeslist().get(0).getModeEnableList(), getActivity());
                            menuWindowSelectZone.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            // Both popups are anchored at the bottom centre of the activity's
                            // RelativeLayout01.
                            menuWindowSelectZone.showAtLocation((View) getActivity()
                                            .findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                                    0, 0);
                        } else if (ftCode == 73) {
                            controlIndex = position;
                            if (menuWindowSelectCon == null) {
                                menuWindowSelectCon = new SelectAcControlPopupWindow(
                                        getActivity(), controlItemsOnClick);
                            }
                            menuWindowSelectCon.updateSelectIndex(mDetectorControlList.get(position).getmDevNodeslist().get(0).getDisableSOS(), getActivity());
                            menuWindowSelectCon.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            menuWindowSelectCon.showAtLocation((View) getActivity()
                                            .findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                                    0, 0);
                        }
                    }
                });
            }

            return view;
        }

        /**
         * limitWatcher and nameWatcher keep the last watchers attached to the field, so a recycled
         * row can detach them before binding.
         */
        class ViewHolder {
            private LinearLayout del;
            private LinearLayout custom_rl_title;
            private LinearLayout custom;

            private ImageView del_btn;//delete
            private EditText ac_name_ed;
            private ImageView dev_name_delete;// 名称删除键
            private ImageView ac_type;
            private RelativeLayout type_rl;
            private TextView title;
            private TextWatcher limitWatcher;
            private TextWatcher nameWatcher;

            public void refreshModeImage(int zoneId) {

                ac_type.setImageResource(zoneId);
            }
        }

        /**
         * 给服务器发送设备改变nick名
         *
         * @param h4Device
         */
        public void sendSetDeviceName(K1DeviceListCache h4Device) {
            // Builds a one-element array of {UUID, UserName} from the first node for
            // sendSetUpdateNodes, then passes the device id and the same name to sendSetDevName.
            // If put throws, the partly filled object is still passed on.
            JSONObject jsonObjValue = new JSONObject();
            try {
                jsonObjValue.put("UUID",
                        h4Device.getmDevNodeslist().get(0).getUid());
                jsonObjValue.put("UserName",
                        h4Device.getmDevNodeslist().get(0).getUserName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObjValue);
            sendSetUpdateNodes(jsonArray);
            sendSetDevName(h4Device.getmDeviceId(), h4Device.getmDevNodeslist().get(0).getUserName());
        }
    }

    /**
     * 点击自定义模式选择弹出框
     */
    private OnClickListener dectorItemsOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the tapped popup row to a ModeEnableList value: normal 1, home 0, delay 17,
            // 24-hour 3. Any other id keeps "0".
            menuWindowSelectZone.dismiss();
            String modeEnable = "0";
            switch (v.getId()) {
                case R.id.rl_normal_zone:
                    modeEnable = 1 + "";
                    break;
                case R.id.rl_home_zone:
                    modeEnable = 0 + "";
                    break;
                case R.id.rl_delay_zone:
                    modeEnable = 17 + "";
                    break;
                case R.id.rl_hour_zone:
                    modeEnable = 3 + "";
                    break;
                default:
                    break;
            }

            // The value is stored in the row first so the redraw shows it at once, then passed on
            // as {UUID, modeEnableList}.
            mDetectorControlList.get(dectorIndex).getmDevNodeslist().get(0).setModeEnableList(modeEnable);
            JSONObject jsonObjValue = new JSONObject();
            try {
                jsonObjValue.put("UUID",
                        mDetectorControlList
                                .get(dectorIndex).getmDevNodeslist().get(0).getUid());
                jsonObjValue.put("modeEnableList", modeEnable);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObjValue);
            sendSetUpdateNodes(jsonArray);
            myDetectorAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 点击控制器弹出框
     */
    private OnClickListener controlItemsOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // SOS on stores DisableSOS "0" and SOS off stores "1", matching the icon choice in
            // getView; any other id keeps "0".
            menuWindowSelectCon.dismiss();
            String modeEnable = "0";
            switch (v.getId()) {
                case R.id.rl_sos_on:
                    modeEnable = 0 + "";
                    break;
                case R.id.rl_sos_off:
                    modeEnable = 1 + "";
                    break;
                default:
                    break;
            }
            // Written into the row at controlIndex before the redraw, then passed on as {UUID,
            // DisableSOS}.
            mDetectorControlList.get(controlIndex).getmDevNodeslist().get(0).setDisableSOS(modeEnable);
            JSONObject jsonObjValue = new JSONObject();
            try {
                jsonObjValue.put("UUID",
                        mDetectorControlList
                                .get(controlIndex).getmDevNodeslist().get(0).getUid());
                jsonObjValue.put("DisableSOS", modeEnable);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObjValue);
            sendSetUpdateNodes(jsonArray);
            myDetectorAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Shows the wait dialog, then calls sendDeleteDevice with the row's device id. The row goes
     * away only when a Del_Device reply reaches parseDevicesDeleteMsg, which also ends the dialog.
     */
    private void delAcc(int position) {
        showBuild(R.string.aw1s_text_waiting);
        delIndex = position;
        sendDeleteDevice(mDetectorControlList.get(position)
                .getmDeviceId());
    }

    @Override
    public void onStop() {
        isCheck = false;
        // Clears the static flag set in onResume.
        k1AnalyzeMsg.K1AccessoriesListFragment_flags = false;
        super.onStop();
    }

    private void closeDialog() {
        // Dismisses whatever dialog build holds, wait or shared notice, and cancels the timer if
        // one exists.
        if (build != null && build.isShowing()) {
            build.dismiss();
            if (thread != null) {
                thread.cancel(true);
            }

        }
    }

    private void SharedSettingDialog() {
        // Replaces build with the shared notice, so closeDialog closes this notice, and its button
        // also stops any running wait timer.
        build = new Dialog(mContext, R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1s_dialog_shared_setting);
        build.setCanceledOnTouchOutside(false);
        TextView text = (TextView) build.findViewById(R.id.text_content);
        text.setText(R.string.aw1s_text_accessory_shared);
        Button buildButton = (Button) build.findViewById(R.id.btn);
        buildButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog();

            }
        });

    }

    /**
     * Checks the raw text in order, so a message containing both "DevicesList" and "Del_Device"
     * goes only to the list parser; messages matching none are ignored.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        String msg = event.getMsg();
        String deviceId = event.getDeviceId();
        if (msg.contains("DevicesList")) {
            parseDevicesListMsg(deviceId, msg);
        } else if (msg.contains("Del_Device")) {
            parseDevicesDeleteMsg(msg);
        } else if (msg.contains("add_device")) {
            parseAddDeviceMsg(msg);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events reach this fragment after it is
        // destroyed.
        EventBusFactory.getInstance().unregister(this);
    }

    /**
     * Expects {"message": {"response": ...}}, where the response value is read as text and parsed
     * again for each field. For get_all_devices, a page_flag of "1" clears both cached lists so
     * the reply starts fresh; other pages add to the lists.
     */
    public void parseDevicesListMsg(String deviceId, String message) {
        LOG.e("----------------" + message);
        try {
            JSONObject reMsg = new JSONObject(message);
            JSONObject jsonObj = reMsg.getJSONObject("message");
            String response = jsonObj.getString("response");
            String action = new JSONObject(response).getString("action");
            if (action.equals("get_all_devices")) {
                String end_flag = new JSONObject(response)
                        .getString("page_flag");
                if (end_flag.equals("1")) {
                    k1MgerSensor.K1AssocSensorListclear();
                    k1MgerSensor.K1AssocCtrlListclear();

                }

            } else if (action.equals("Add_Device")) {

            }
            JSONArray jsonArrayResult = new JSONObject(response)
                    .getJSONArray("DevicesList");
            int AccountCount = jsonArrayResult.length();
            // An empty DevicesList clears the K1Manager store, both cached lists and the shown
            // rows, posts K1HsensorEvent, and redraws the empty state.
            if (AccountCount == 0) {
                SelnevikManager.getK1Manager(getActivity()).clear();
                k1MgerSensor.K1AssocSensorListclear();
                k1MgerSensor.K1AssocCtrlListclear();
                mDetectorControlList.clear();
                EventBusFactory.getInstance().post(new K1HsensorEvent());
                handler.sendEmptyMessage(1);
                return;
            }
            for (int i = 0; i < AccountCount; i++) {
                String alarmMsg = jsonArrayResult.getString(i);
                JSONObject jsonAlarm = new JSONObject(alarmMsg);
                // Keys are read in whatever order the object gives; unknown keys are skipped.
                Iterator<?> it1 = jsonAlarm.keys();
                K1DeviceListCache k1ListCache = new K1DeviceListCache();
                while (it1.hasNext()) {
                    String resultKey = it1.next().toString();
                    String resultValue = jsonAlarm.getString(resultKey);
                    if (resultKey == null) {
                        resultKey = "";
                    }
                    if (resultValue == null) {
                        resultValue = "";
                    }
                    if (resultKey.equals("DevId")) {
                        k1ListCache.setmDeviceId(resultValue);
                    } else if (resultKey.equals("DevName")) {
                        k1ListCache.setmDevName(resultValue);
                    } else if (resultKey.equals("RF")) {
                        k1ListCache.setmDevType(resultValue);
                    } else if (resultKey.equals("NoticeFlag")) {
                        k1ListCache.setmNoticeFlag(resultValue);
                    } else if (resultKey.equals("OFFLine")) {
                        k1ListCache.setmStatus(resultValue);
                    } else if (resultKey.equals("GID")) {
                        k1ListCache.setmGid(resultValue);
                    } else if (resultKey.equals("newNick")) {
                        k1ListCache.setmNewNick(resultValue);
                    } else if (resultKey.equals("NodesList")) {
                        // NodesList is read as text and parsed again as an array, with one
                        // K1Sensor per node, in array order.
                        JSONArray jsonArrayResult2 = new JSONArray(resultValue);
                        int AccountCount2 = jsonArrayResult2.length();
                        List<K1Sensor> sDevNodes = new ArrayList<K1Sensor>();
                        for (int j = 0; j < AccountCount2; j++) {
                            String alarmMsg2 = jsonArrayResult2.getString(j);
                            JSONObject jsonAlarm2 = new JSONObject(alarmMsg2);
                            Iterator<?> it2 = jsonAlarm2.keys();
                            K1Sensor devNode = new K1Sensor(mApp);
                            while (it2.hasNext()) {
                                String resultKey2 = it2.next().toString();
                                // Every node value is trimmed, but FTCode is read below as an int
                                // straight from the object.
                                String resultValue2 = jsonAlarm2.getString(resultKey2).trim();
                                if (resultKey2 == null) {
                                    resultKey2 = "";
                                }
                                if (resultValue2 == null) {
                                    resultValue2 = "";
                                }
                                if (resultKey2.equals("RF")) {
                                    devNode.setRfType(resultValue2);
                                } else if (resultKey2.equals("FTCode")) {
                                    int ftCode = jsonAlarm2.getInt(resultKey2);
                                    devNode.setFTCode(ftCode);
                                } else if (resultKey2.equals("UUID")) {
                                    devNode.setUid(resultValue2);
                                } else if (resultKey2.equals("FuncType")) {
                                    devNode.setFuncType(resultValue2);
                                } else if (resultKey2.equals("Value")) {

                                    devNode.setValue(resultValue2);
                                } else if (resultKey2.equals("Alarm24H")) {
                                    devNode.setAlarm24H(resultValue2);
                                } else if (resultKey2.equals("Unit")) {
                                    devNode.setUnit(resultValue2);
                                } else if (resultKey2.equals("ModeEnableList")) {
                                    devNode.setModeEnableList(resultValue2);
                                } else if (resultKey2.equals("DisableSOS")) {
                                    devNode.setDisableSOS(resultValue2);
                                } else if (resultKey2.equals("Chime")) {
                                    devNode.setChime(resultValue2);
                                } else if (resultKey2.equals("AlarmDelayEnable")) {
                                    devNode.setAlarmDelay(resultValue2);
                                } else if (resultKey2.equals("newNick")) {
                                    devNode.setNewNick(resultValue2);
                                } else if (resultKey2.equals("UserName")) {
                                    devNode.setUserName(resultValue2);
                                } else if (resultKey2.equals("Update")) {
                                    devNode.setUpdate(resultValue2);
                                }

                            }
                            sDevNodes.add(devNode);
                            // OD nodes also update MainApplication.SDDevNodes by UUID. A node with
                            // Value "1" and DisableSOS "1" replaces an entry with the same UUID or
                            // is appended; any other OD node has its entries removed.
                            if (devNode.getFuncType().equals("OD")) {
                                List<K1Sensor> mDevNodes = MainApplication.SDDevNodes;
                                if (devNode.getValue() != null && devNode.getValue().equals("1")
                                        && devNode.getDisableSOS().equals("1")) {
                                    // 如果该节点存在则替换
                                    boolean isExistence = false;
                                    for (int q = 0; q < mDevNodes.size(); q++) {
                                        if (mDevNodes.get(q).getUid().equals(devNode.getUid())) {
                                            mDevNodes.set(q, devNode);
                                            isExistence = true;
                                        }
                                    }
                                    if (!isExistence) {
                                        mDevNodes.add(devNode);
                                    }
                                } else {
                                    // 如果该节点存在则删除
                                    for (int q = 0; q < mDevNodes.size(); q++) {
                                        if (mDevNodes.get(q).getUid().equals(devNode.getUid())) {
                                            mDevNodes.remove(q);
                                        }
                                    }
                                }
                            }
                        }
                        k1ListCache.setmDevNodeslist(sDevNodes);

                    } else if (resultKey.equals("Signal")) {
                        // Signal and Battery are objects whose AttrValue is kept; the attributes
                        // below keep both AttrValue and AttrID.
                        JSONObject jsonObject = new JSONObject(resultValue);
                        k1ListCache.setmSignal(jsonObject.getString("AttrValue"));
                    } else if (resultKey.equals("Battery")) {
                        JSONObject jsonObject = new JSONObject(resultValue);
                        k1ListCache.setmBattery(jsonObject.getString("AttrValue"));
                    } else if (resultKey.equals("SoundTime")) {
                        JSONObject jsonObject = new JSONObject(resultValue);
                        k1ListCache.setmSoundTime(jsonObject.getString("AttrValue"));
                        k1ListCache.setmSoundTimeID(jsonObject.getString("AttrID"));
                    } else if (resultKey.equals("Sensitivity")) {

                        JSONObject jsonObject = new JSONObject(resultValue);
                        k1ListCache.setmSensitivity(jsonObject.getString("AttrValue"));
                        k1ListCache.setmSensitivityID(jsonObject.getString("AttrID"));
                    } else if (resultKey.equals("IndicateBell")) {
                        JSONObject jsonObject = new JSONObject(resultValue);
                        k1ListCache.setmIndicateBell(jsonObject.getString("AttrValue"));
                        k1ListCache.setmIndicateBellID(jsonObject.getString("AttrID"));
                    } else if (resultKey.equals("LED")) {
                        JSONObject jsonObject = new JSONObject(resultValue);
                        k1ListCache.setmLed(jsonObject.getString("AttrValue"));
                        k1ListCache.setmLedID(jsonObject.getString("AttrID"));
                    } else if (resultKey.equals("Volume")) {
                        JSONObject jsonObject = new JSONObject(resultValue);
                        k1ListCache.setmVolume(jsonObject.getString("AttrValue"));
                        k1ListCache.setmVolumeID(jsonObject.getString("AttrID"));
                    }


                }  // while it.hasNext() 循环结束标志
                // The first node of each device decides where it is cached. FTCode 1 to 35 makes
                // it a detector and 73 makes it a control. Any other code is dropped and never
                // listed. A device with an empty NodesList is treated as code 0 and is not cached.
                int ftCode = k1ListCache.getmDevNodeslist().isEmpty() ? 0 : k1ListCache.getmDevNodeslist().get(0).getFTCode();
                if (ftCode > 0 && ftCode < 36) {
                    k1MgerSensor.addAssocSensor(k1ListCache);

                } else if (ftCode == 73) {
                    k1MgerSensor.addAssocStrl(k1ListCache);

                }
            } // for 循环结束标志

            // Sent once after every device is filed, and it also ends the wait dialog.
            handler.sendEmptyMessage(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * For a Del_Device action, removes entries with the reply's DevId from the lists fetched from
     * the manager, then posts message 1 to redraw and to close delAcc's wait dialog. Other actions
     * are ignored.
     */
    public void parseDevicesDeleteMsg(String message) {
        try {
            JSONObject reMsg = new JSONObject(message);
            JSONObject jsonObj = reMsg.getJSONObject("message");
            String response = jsonObj.getString("response");
            String action = new JSONObject(response).getString("action");
            if (action.equals("Del_Device")) {
                String DevId = new JSONObject(response).getString("DevId");
                if (DevId != null) {
                    mDetectorList = k1MgerSensor.getK1AssocSensorlList();
                    mControlList = k1MgerSensor.getK1AssocCtrlList();

                    for (int i2 = 0; i2 < mDetectorList.size(); i2++) {
                        if (mDetectorList.get(i2).getmDeviceId()
                                .equals(DevId)) {
                            mDetectorList.remove(i2);
                        }
                    }
                    for (int j = 0; j < mControlList.size(); j++) {
                        if (mControlList.get(j).getmDeviceId()
                                .equals(DevId)) {
                            mControlList.remove(j);
                        }
                    }

                }

                handler.sendEmptyMessage(1);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Turns the add result into a toast: ALL_Finish shows paired, Failed shows timeout,
     * ADD_DEVICE_REPEAT shows already paired, and other results show nothing. The wait dialog is
     * not closed here.
     */
    public void parseAddDeviceMsg(String message) {
        try {
            JSONObject reMsg = new JSONObject(message);
            JSONObject jsonObj = reMsg.getJSONObject("message");
            String response = jsonObj.getString("response");
            String result = new JSONObject(response).getString("result");
            if (result.equals("ALL_Finish")) {
                Toast.makeText(getActivity(), R.string.h4_ac_successfully_paired, Toast.LENGTH_SHORT).show();
            }
            if (result.equals("Failed")) {
                Toast.makeText(getActivity(), R.string.h4_ac_timeout, Toast.LENGTH_SHORT).show();
            }
            if (result.equals("ADD_DEVICE_REPEAT")) {
                Toast.makeText(getActivity(), R.string.h4_ac_repeat_paired, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
