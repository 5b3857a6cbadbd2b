/*
 * Builds a side menu that lists the user's devices followed by fixed menu rows, and routes taps to
 * device screens, menu fragments or external pages. On each resume it registers observers on
 * LiveDataBus keys, reads the app language, refreshes the profile photo and nickname, and rebuilds
 * the rows through updateViewPage; onStop unregisters the same observers. Requests for the device
 * list, photo, cloud login and deletion are sent without waiting, and the answers that arrive on
 * the bus update caches or rebuild the rows. The adapter reads the shared accountsList field
 * directly, so every rebuild has to end with notifyDataSetChanged.
 */
package com.h4s.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.am.AMpubReq;
import com.base.am.mode.CloudTokenResp;
import com.base.jninative.MemoryCache;
import com.base.jninative.NativeAgent;
import com.base.livebus.LiveDataBus;
import com.base.mvpbase.model.DeviceListResp;
import com.base.utils.Account;
import com.base.utils.CGI;
import com.base.utils.FCI;
import com.base.utils.GetUUID;
import com.base.utils.Log;
import com.base.utils.appConfig;
import com.base.utils.task.StartModuleActivity;
import com.h4s.H4sCtrl;
import com.h4s.activity.MainActivity;
import com.h4s.dataProcess.deviceListDataProcess;
import com.module.h4s.R;
import com.view.fastlistview.FastListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class LeftFragment extends SelnevikBaseFragment implements View.OnClickListener, FastListView.FreshOrLoadListener {

    /**
     * The five constants serve as gid values of synthetic Account rows; the adapter and row click
     * handler compare a row's gid against them to tell menu rows from real devices.
     */
    private static final String ALEXA_FRAG = "Alexa";
    private static final String NEST_FRAG = "Nest";
    private static final String ABOUT_FRAG = "About";
    private static final String HELPT_FRAG = "help";
    private static final String CLOUD_FRAG = "cloud";

    private View view;
    private ImageView profileImage, MyShares;
    private RelativeLayout profile_image_rl;
    private TextView name_tv;
    private View About, Help;
    private TextView email;
    private ImageView add_dev_iv;

    private FastListView fastListview;
    private MyAdapter devAdaped;
    private DisplayMetrics dm;

    private static final Log LOG = Log.getLog();
    private MemoryCache mMemoryCache;
    /**
     * Bound to the looper of the thread that constructs the fragment, normally the main thread, so
     * the delayed refresh runs there and may touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * Username read once in onCreate; the profile image lookups in findViews, onResume and the
     * photo observer all use this value rather than a fresh read.
     */
    private String mEmail;
    /**
     * Set in onResume from the app language; updateViewPage reads it to leave out the Alexa and
     * Nest rows when it is true.
     */
    private boolean LanguageCN = false;
    private FragmentManager ftm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEmail = H4sCtrl.getCache().getUsername();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Replaces accountsList with the result of FCI.deepCopy on the manager's list, asks for PSB
     * info when there are devices, appends the menu rows in fixed order, starts a local scan and
     * refreshes the adapter. Example: two devices and a non-"cn" language give seven rows: the two
     * devices, then Alexa, Nest, cloud, About, help; with "cn" the same devices give five rows.
     */
    private void updateViewPage() {
        ArrayList<Account> accountsList1 = acMger.getAccountList();
        LOG.d("accountsList " + accountsList1.size());
        // If deepCopy throws, the exception is only printed and accountsList keeps whatever it
        // held before.
        try {
            accountsList = FCI.deepCopy(accountsList1);
            LOG.d("LeftAccountsList " + accountsList.size());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // The PSB request goes out only when at least one device is listed; the menu rows are
        // appended afterwards, so they never count here.
        if (accountsList != null && accountsList.size() != 0) {
            AMpubReq.INSTANCE.sendGetAllPsbInfo(CGI.getPsbIp(), CGI.getUacToken(),H4sCtrl.getCache().getUsername());
        }

        // The order of these appends is the on-screen order of the menu rows below the devices.
        if (!LanguageCN) {
            Account alepha = new Account(ALEXA_FRAG);
            Account nest = new Account(NEST_FRAG);
            accountsList.add(alepha);
            accountsList.add(nest);
        }
        Account cloud = new Account(CLOUD_FRAG);
        accountsList.add(cloud);
        Account about = new Account(ABOUT_FRAG);
        accountsList.add(about);
        Account help = new Account(HELPT_FRAG);
        accountsList.add(help);
        NativeAgent.getInstance().avScanLocalDevice();
        // devAdaped is null until findViews has run; afterwards the adapter must be told, since it
        // reads accountsList directly.
        if (devAdaped != null) {
            devAdaped.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_left_menu, null);
        // acMger is assigned here, before onResume calls updateViewPage, which reads it.
        acMger = H4sCtrl.getAcMger();
        ftm = getActivity().getSupportFragmentManager();
        // dm is filled before findViews creates the adapter, because getView sizes each row from
        // dm.widthPixels.
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        findViews();
        return view;
    }

    /**
     * find control view
     */
    public void findViews() {
        // Binds views and registers this fragment as click listener for the header, profile image,
        // shares, help, about and add-device controls; onClick dispatches on the view id.
        profileImage = (ImageView) view.findViewById(R.id.profile_image);
        profile_image_rl = (RelativeLayout) view.findViewById(R.id.left_menu_title);
        MyShares = (ImageView) view.findViewById(R.id.tvMyShares);
        Help = view.findViewById(R.id.tvHelp);
        About = view.findViewById(R.id.tvAbout);

        email = (TextView) view.findViewById(R.id.email);
        add_dev_iv = (ImageView) view.findViewById(R.id.add_dev);
        add_dev_iv.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        profile_image_rl.setOnClickListener(this);
        MyShares.setOnClickListener(this);
        Help.setOnClickListener(this);
        About.setOnClickListener(this);
        profileImage.setOnClickListener(this);

        // The header shows the cached email and image; without a cached image path for mEmail the
        // bundled head icon stays until onResume or the photo observer supplies one.
        if (mEmail != null) {
            email.setText(mEmail);
        }
        String imagePath = H4sCtrl.getCache().getAccountImageURI(mEmail);
        if (imagePath != null && !imagePath.isEmpty()) {
            Uri imageUri = Uri.fromFile(new File(imagePath));
            profileImage.setImageURI(imageUri);
        } else {
        	profileImage.setImageDrawable(getResources().getDrawable(R.drawable.selnevik_headicon));
        }
        name_tv = (TextView) view.findViewById(R.id.userName);

        String name = H4sCtrl.getCache().getUserNickname();
        if (name != null) {
            name_tv.setText(name);
        }

        // The adapter renders accountsList, including the synthetic menu rows.
        fastListview = (FastListView) view.findViewById(R.id.aw1_left_fastListView);
        devAdaped = new MyAdapter();
        fastListview.setAdapter(devAdaped);

        // Returning false leaves the long press unconsumed, so it does nothing beyond the default.
        fastListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v, int position,
                                           long arg3) {
                return false;
            }
        });

        // Row taps are handled by the listener getView attaches to each row's
        // tv_accessory_if_liner, not by this empty item listener.
        fastListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
            }
        });

        // Pull-to-refresh and load-more gestures arrive at onNeedFresh and onNeedLoad.
        fastListview.setFreshOrLoadListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The observers are registered with observeForever, which takes no lifecycle owner, so
        // this removal is what stops them from updating views while the fragment is stopped.
        onLiveDataEventRemove();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration comes before the photo request and updateViewPage send their requests, so
        // answers posted to the bus find an observer.
        onLiveDataEventForever();
        // Must run before updateViewPage, which uses the flag to decide on the Alexa and Nest
        // rows.
        LanguageCN = FCI.getLanguage(getActivity()).equals("cn");
        String imagePath = H4sCtrl.getCache().getAccountImageURI(mEmail);
        if (imagePath != null && !imagePath.isEmpty()) {
            Uri imageUri = Uri.fromFile(new File(imagePath));
            profileImage.setImageURI(imageUri);
        } else {
            // With no local image cached, the photo is requested from the server;
            // userPhotoObserver stores the returned path and sets the image.
            String uacToken = CGI.getUacToken();
            String uacip = CGI.getUacIp();
            AMpubReq.INSTANCE.sendGetUserPhoto(uacip,uacToken,mEmail);
        }
        String nickNameStr = H4sCtrl.getCache().getUserNickname();
        // An empty or null nickname keeps the text already shown.
        if (nickNameStr != null && nickNameStr.length() != 0) {
            name_tv.setText(nickNameStr);
        }
        updateViewPage();
    }

    @Override
    public void onClick(View v) {
        // tMstring and fragment stay null for the shares icon, which opens an activity by route
        // instead; a null fragment skips switchFragment.
        String tMstring = null;
        SelnevikBaseFragment fragment = null;
        if (v.getId() == R.id.tvMyShares) {
        	StartModuleActivity.turn2Acitivity(getActivity(),"module_quaviTo/ShareActivity");
        } else if (v.getId() == R.id.tvHelp) {
            tMstring = getString(R.string.selnevik_main_left_help);
            fragment = new HelpFragment();
        } else if (v.getId() == R.id.tvAbout) {
            tMstring = getString(R.string.selnevik_main_left_about);
            fragment = new MoreFragment();
        } else if (v.getId() == R.id.left_menu_title
                || v.getId() == R.id.profile_image) {
            tMstring = "Edite";
            fragment = new EditeAccountFragment();
        } else if (v.getId() == R.id.add_dev) {
            tMstring = getString(R.string.selnevik_main_add_device);
            fragment = new AddDevicesFragment();
        }
        if (fragment != null)
            switchFragment(fragment, tMstring);
    }

    /**
     * Hands the fragment to MainActivity.switchConent; it does nothing when the fragment is
     * detached or hosted by any other activity.
     */
    private void switchFragment(Fragment pfragment, String tag) {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.switchConent(pfragment);
        }
    }

    /**
     * Shows a full-screen confirmation dialog for the device at position and, on confirmation,
     * removes it on the server, on the MQTT side and from the account manager. The gid is read
     * when the dialog opens, so a later rebuild of accountsList does not change which device gets
     * deleted.
     */
    private void deleteDevice(final int position) {
        final String deviceGid = accountsList.get(position).getGid();
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);//创建Dialog并设置样式主题
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_custom_dialog);
        final Button okBtn = (Button) dialog.findViewById(R.id.custom_dialog_ok_1);
        final Button cancelBtn = (Button) dialog.findViewById(R.id.custom_dialog_cancel_1);
        TextView resetTextView = (TextView) dialog.findViewById(R.id.prv_warning);
        TextView dialogTv = (TextView) dialog.findViewById(R.id.dialog_tv);
        // Labels are swapped against the ids: cancelBtn reads "yes" and performs the deletion,
        // while okBtn reads "no" and only closes the dialog.
        cancelBtn.setText(R.string.selnevik_yes);
        cancelBtn.setBackground(getResources().getDrawable(R.drawable.w120_bt_gray_selector_right));
        cancelBtn.setTextColor(getResources().getColor(R.color.color_939399));
        okBtn.setText(R.string.selnevik_no);
        okBtn.setBackground(getResources().getDrawable(R.drawable.w120_bt_blue_selector_left));
        okBtn.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        resetTextView.setText(R.string.selnevik_reminder);
        String deleteMsgString = "";
        // The warning depends on the device family; any gid not recognised as IP116, WDB70 or
        // WDB80 gets the generic hub message.
        if (CGI.isIP116Device(deviceGid)) {
            deleteMsgString = getString(R.string.ip116s_set_del_device2);
        } else if (CGI.isWDB70Device(deviceGid) || CGI
                .isWDB80Device(deviceGid)) {
            deleteMsgString = getString(R.string.db20_set_del_device);
        } else {
            deleteMsgString = getString(R.string.h4_btn_myhub_delete_conent);
        }

        dialogTv.setText(deleteMsgString);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // The Account is fetched before removal because removeAccount takes the object;
                // this local mEmail shadows the field with a fresh read of the username.
                Account account = H4sCtrl.getAcMger().getAccount(deviceGid);
                String mEmail = H4sCtrl.getCache().getUsername();
                AMpubReq.INSTANCE.onDelDevice(CGI.getPsbIp(),CGI.getUacToken(), mEmail,deviceGid);
                // The client id joins the device UUID and the package name with a hyphen, e.g. id
                // "u1" and package "p.q" give "u1-p.q".
                String AMclientId = GetUUID.id(getActivity()) + "-" + FCI.getPackageName(getActivity());
                AMpubReq.INSTANCE.sendPsbUserRemoveSub(CGI.getPsbIp(),deviceGid,appConfig.APP_TYPE,FCI.getPackageName(getActivity()),AMclientId);

                // The MQTT session for this gid is closed before the account is dropped from the
                // manager.
                NativeAgent.getInstance().destroyMqtt(deviceGid);
                H4sCtrl.getAcMger().removeAccount(account);

                // Posts "1" on key_select_device_event for its listeners; this fragment's own rows
                // are rebuilt by delDeviceObserver when AM_key_del_device fires.
                LiveDataBus.get("key_select_device_event", String.class).post("1");

                return;
            }
        });
    }

    @Override
    public void onNeedFresh() {
        // Waits 1000 ms before refreshing; the activity check skips the refresh if the fragment
        // was detached meanwhile, since freshData calls getActivity.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    freshData();
            }

        }, 1000);
    }

    @Override
    public void onNeedLoad() {
        //没有load more 的功能
    }

    public void freshData() {
        //下拉提交刷新
        fastListview.noticeFreshDone(true, false);
        int flag = 0;
        if (FCI.isNetworkAvailable(getActivity())) {
            // Iterates the manager's list, not accountsList, so the synthetic menu rows never
            // reach destroyMqtt; accounts without a gid are skipped.
            ArrayList<Account> tempAccountList = acMger.getAccountList();
            for (; flag < tempAccountList.size(); flag++) {
                Account account = tempAccountList.get(flag);
                String gid = account.getGid();
                if (gid == null) {
                    continue;
                }
                // Only getOnline() == 1 counts as online; any other value, e.g. 0 or 2, closes
                // that device's MQTT session.
                boolean isWifiOnline = account.getOnline() == 1;
                if (!isWifiOnline) {
                    NativeAgent.getInstance().destroyMqtt(gid);
                }
            }
            String mEmail = H4sCtrl.getCache().getUsername();

            AMpubReq.INSTANCE.getDeviceList(CGI.getUacIp(),CGI.getUacToken(), mEmail);
            NativeAgent.getInstance().avScanLocalDevice();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each row is either a real device or a menu row marked by one of the gid constants; getView
     * switches one inflated layout between the two looks by toggling visibility.
     */
    class MyAdapter extends BaseAdapter {// 列表适配器

        private View view2;

        public int getCount() {
            return accountsList.size();
        }

        public Object getItem(int position) {
            return accountsList.get(position);
        }

        /**
         * The id is the position itself, so ids follow positions when rows shift.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Menu rows report type 2 and device rows type 0.
         */
        public int getItemViewType(int position) {
            String alepha = accountsList.get(position).getGid();
            int flage = (ALEXA_FRAG.equals(alepha) || ABOUT_FRAG.equals(alepha) || HELPT_FRAG.equals(alepha) || NEST_FRAG.equals(alepha) || CLOUD_FRAG.equals(alepha)) ? 2 : 0;
            return flage;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is passed in; the holder keeps the
            // lookups so recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.aw1_frag_devices_list_itme, null);

                viewHolder.devName_tv = (TextView) convertView.findViewById(R.id.device_name_tv);
                viewHolder.devStatus_ic = (ImageView) convertView.findViewById(R.id.device_status_ic);
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar_connecting);
                viewHolder.leftmenu_del = (LinearLayout) convertView.findViewById(R.id.aw1_leftmenu_del);
                viewHolder.device_left = (RelativeLayout) convertView.findViewById(R.id.device_left);
                viewHolder.tv_accessory_if_liner = convertView.findViewById(R.id.tv_accessory_if_liner);//点击设备全部布局
                viewHolder.devAuth_iv = (ImageView) convertView.findViewById(R.id.dev_auth_icon);
                viewHolder.alexa_tv = (TextView) convertView.findViewById(R.id.alexa_tv);
                viewHolder.selectItem_lit = (LinearLayout) convertView.findViewById(R.id.selectItem_lit);

                // The tap area is 90% of the screen width, e.g. 1080 px gives 972 px; set once per
                // inflated view.
                viewHolder.tv_accessory_if_liner.getLayoutParams().width = (int) (dm.widthPixels * 0.90);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

            }
            // Listeners are reattached on every bind because a recycled view may now show another
            // position.
            viewHolder.tv_accessory_if_liner.setOnClickListener(new View.OnClickListener() {// 设备点击事件
                @Override
                public void onClick(View view) {

                    // The account is looked up at tap time, so it reflects accountsList as rebuilt
                    // since the bind.
                    final Account account = accountsList.get(position);
                    String gid = account.getGid();

                    SelnevikBaseFragment fragment = null;

                    if (ALEXA_FRAG.equals(gid) || ABOUT_FRAG.equals(gid)
                            || HELPT_FRAG.equals(gid) || CLOUD_FRAG.equals(gid)
                            || NEST_FRAG.equals(gid)) {
                        String stringTemp = null;
                        if (ALEXA_FRAG.equals(gid)) {
                            fragment = new AmazonAlexaFragment();
                            stringTemp = getString(R.string.selnevik_amazonAlexa);

                        } else if (ABOUT_FRAG.equals(gid)) {
                            stringTemp = getString(R.string.selnevik_main_left_about);
                            fragment = new MoreFragment();

                        } else if (CLOUD_FRAG.equals(gid)) {
                            // The cloud row opens the cloud activity only when a token is cached;
                            // otherwise it sends a login, and cloudLoginObserver stores the token
                            // so the next tap opens the activity.
                            stringTemp = getString(R.string.selnevik_cloud);
                            String Cloud_token = H4sCtrl.getMemoryCache().get("Cloud_token");
                            LOG.d("isLogin ==" + isLogin);
                            if (Cloud_token != null && Cloud_token.length() > 0) {
                                LOG.d("isLogin == 222" + isLogin);
                                StartModuleActivity.turn2Acitivity(getActivity(),"module_qCloud/CloudActivity");
                            } else {
                                String password = H4sCtrl.getCache().getPassword();
                                String username = H4sCtrl.getCache().getUsername();
                                AMpubReq.INSTANCE.sendCloudLogin(username,password);
                            }

                        } else if (NEST_FRAG.equals(gid)) {
                            // The Nest row leaves the app and opens the web page through an
                            // ACTION_VIEW intent.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse("https://home.nest.com/");
                            intent.setData(content_url);
                            startActivity(intent);
                        } else {
                            stringTemp = getString(R.string.selnevik_main_left_help);
                            fragment = new HelpFragment();
                        }
                        if (fragment != null) {
                            switchFragment(fragment, stringTemp);
                        }

                        // Menu rows stop here so they never reach the device checks below.
                        return;
                    }
                    // IP116 and WDB70 devices open their screen only when online, and an offline
                    // tap does nothing; WDB80 opens regardless of online state.
                    if (CGI.isIP116Device(gid)) {
                        boolean isWifiOnline = account.getOnline() == 1;
                        if (isWifiOnline) {//在线才进入菜单栏
                            H4sCtrl.getCache().setIP116Gid(gid);
                            StartModuleActivity.turn2Acitivity(getActivity(),
                                    "module_ip116s/IP116sMainActivity", gid);
                        }
                    } else if (CGI.isH4sDevice(gid)) {
                        // H4s devices stay in this activity: the gid is cached, the menu is
                        // toggled and the selection event is posted.
                        H4sCtrl.getCache().setH4Gid(gid);
                        showToggle();
                        LiveDataBus.get("key_select_device_event",String.class).post("1");
                    } else if (CGI.isWDB70Device(gid)) {
                        boolean isWifiOnline = account.getOnline() == 1;
                        if (isWifiOnline) {//在线才进入菜单栏
                            H4sCtrl.getCache().setWDB70Gid(gid);
                            StartModuleActivity.turn2Acitivity(getActivity(),
                                    "module_prisaTec/DB20MainActivity", gid);
                        }
                    } else if (CGI.isWDB80Device(gid)) {
                        H4sCtrl.getCache().setWDB80Gid(gid);
                        StartModuleActivity.turn2Acitivity(getActivity(),
                                "module_qWdb80/WDB80MainActivity", gid);
                    }
                }
            });
            viewHolder.leftmenu_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteDevice(position);
                }
            });

            Account account = accountsList.get(position);
            String gid = account.getGid();
            // A null gid is styled as a menu row too and, matching no constant, gets the help
            // label.
            if (gid == null || gid.equals(ABOUT_FRAG) ||
                    gid.equals(ALEXA_FRAG) || gid.equals(HELPT_FRAG) || gid.equals(CLOUD_FRAG) || gid.equals(NEST_FRAG)) {
                viewHolder.leftmenu_del.setVisibility(View.GONE);
                viewHolder.devAuth_iv.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
                viewHolder.device_left.setVisibility(View.GONE);
                viewHolder.alexa_tv.setVisibility(View.VISIBLE);
                viewHolder.devName_tv.setVisibility(View.GONE);
                if (ALEXA_FRAG.equals(gid)) {
                    viewHolder.alexa_tv.setText(getString(R.string.selnevik_amazonAlexa));
                } else if (ABOUT_FRAG.equals(gid)) {
                    viewHolder.alexa_tv.setText(getString(R.string.selnevik_main_left_about));
                } else if (CLOUD_FRAG.equals(gid)) {
                    viewHolder.alexa_tv.setText(getString(R.string.selnevik_cloud));
                } else if (NEST_FRAG.equals(gid)) {
                    viewHolder.alexa_tv.setText(getString(R.string.nest_products));
                } else {
                    viewHolder.alexa_tv.setText(getString(R.string.selnevik_main_left_help));
                }
                return convertView;
            } else {
                // A recycled view may come from a menu row, so everything hidden there is made
                // visible again.
                viewHolder.leftmenu_del.setVisibility(View.VISIBLE);
                viewHolder.device_left.setVisibility(View.VISIBLE);
                viewHolder.alexa_tv.setVisibility(View.GONE);
                viewHolder.devName_tv.setVisibility(View.VISIBLE);
            }
            String nickName = account.getNickName();
            int auth = account.getAuth();
            // auth 0 tints the auth icon white; any other value tints it gray.
            if (auth == 0) {
                viewHolder.devAuth_iv.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));

            } else {
                viewHolder.devAuth_iv.setColorFilter(getResources().getColor(R.color.color_C8C8CC));
            }
            viewHolder.devName_tv.setText(nickName);
            // With no nickname a default name is chosen by device family; an unknown family keeps
            // the empty nickname text.
            if (nickName == null || nickName.length() == 0) {
                gid = account.getGid();
                if (CGI.isH4sDevice(gid)) {
                    viewHolder.devName_tv.setText(getString(R.string.h4s_name));
                } else if (CGI.isIP116Device(gid)) {
                    viewHolder.devName_tv.setText(getString(R.string.ip116s_name));
                } else if (CGI.isWDB70Device(gid)) {
                    viewHolder.devName_tv.setText(getString(R.string.db70_name));
                } else if (CGI.isWDB80Device(gid)) {
                    viewHolder.devName_tv.setText(getString(R.string.db80_name));
                }
            }

            // Online rows (value 1) get a blue status icon and a dark name, all others gray for
            // both; the progress bar is hidden either way.
            Boolean isWifiOnline = account.getOnline() == 1;
            if (isWifiOnline) {
                viewHolder.devStatus_ic.setColorFilter(getResources().getColor(R.color.color_36A6EB));
                viewHolder.devName_tv.setTextColor(getResources().getColor(R.color.color_5a5a66));

                viewHolder.devStatus_ic.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
            } else {
                viewHolder.devStatus_ic.setColorFilter(getResources().getColor(R.color.color_C8C8CC));
                viewHolder.devName_tv.setTextColor(getResources().getColor(R.color.color_C8C8CC));

                viewHolder.devStatus_ic.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
            }
            // WDB80 rows override the online styling: the status icon is hidden but keeps its
            // space, and the name is always dark.
            if (CGI.isWDB80Device(gid)) {
                String key_hide_device = gid + "sleep";
                H4sCtrl.getMemoryCache().get(key_hide_device);
                viewHolder.devStatus_ic.setVisibility(View.INVISIBLE);
                viewHolder.devName_tv.setTextColor(getResources().getColor(R.color.color_5a5a66));
            }
            return convertView;
        }

        class ViewHolder {
            private TextView devName_tv, alexa_tv;
            private ImageView devStatus_ic, devAuth_iv;
            private ProgressBar progressBar;
            private LinearLayout leftmenu_del;
            private RelativeLayout device_left;
            private View tv_accessory_if_liner;
            private LinearLayout selectItem_lit;
        }

    }

    /**
     * Online and offline events both trigger a full rebuild of the rows; the payload is only
     * logged.
     */
    private Observer<String> onlineStateObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String s) {
            LOG.d("KEY_DEVICE_ONLINE_STATE ===》》》");
            updateViewPage();
        }
    };

    private Observer<String> offlineStateObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String s) {
            LOG.d("KEY_DEVICE_OFFLINE_STATE === " + s);
            updateViewPage();
        }
    };

    /**
     * Device list responses are handed to deviceListDataProcess together with the current
     * activity.
     */
    private Observer<DeviceListResp> getDeviceListObserver = new Observer<DeviceListResp>() {
        @Override
        public void onChanged(@Nullable DeviceListResp resp) {
            LOG.d("KEY_GET_DEVICE_LIST ===》》》");
            deviceListDataProcess.INSTANCE.dataProcess(resp, getActivity());
        }
    };

    /**
     * After processing succeeds the rows are rebuilt, and the manager's gid order is sent to the
     * server when it is non-empty.
     */
    private Observer<ArrayList> devieListProcessSuccessObserver = new Observer<ArrayList>() {
        @Override
        public void onChanged(@Nullable ArrayList alist) {
            LOG.d("KEY_GET_DEVICE_LIST ===》》》");
            updateViewPage();
            ArrayList<String> gidString = acMger.getAccountSort();
            if (gidString != null && gidString.size() != 0) {
                AMpubReq.INSTANCE.sendAccountSort(CGI.getPsbIp(), H4sCtrl.getCache().getUsername(), appConfig.APP_TYPE, gidString);
            }
        }
    };

    /**
     * Stores the cloud login result in the memory cache as strings, "1" or "0" for the login flag
     * plus the token and user fields; Cloud_token is the entry the cloud row checks.
     */
    private Observer<CloudTokenResp> cloudLoginObserver = new Observer<CloudTokenResp>() {
        @Override
        public void onChanged(@Nullable CloudTokenResp data) {
            LOG.d("AM_KEY_CLOUD_LOGIN:" + data);
            if (data != null) {
                LOG.d("AM_KEY_CLOUD_LOGIN data.isIsLogin():" + data.isIsLogin());
                if (data.isIsLogin()) {
                    H4sCtrl.getMemoryCache().set("Cloud_isLogin", "1");
                } else {
                    H4sCtrl.getMemoryCache().set("Cloud_isLogin", "0");
                }
                LOG.d("------>>>>>>setToken " + data.getToken());
                H4sCtrl.getMemoryCache().set("Cloud_token", data.getToken());
                H4sCtrl.getMemoryCache().set("Cloud_email", data.getUser().getEmail());
                H4sCtrl.getMemoryCache().set("Cloud_id", data.getUser().getId() + "");
                H4sCtrl.getMemoryCache().set("Cloud_group_id", data.getUser().getGroup_id() + "");
                H4sCtrl.getMemoryCache().set("Cloud_role_id", data.getUser().getRole_id());
                H4sCtrl.getMemoryCache().set("Cloud_group_name", data.getUser().getGroup_name());
                H4sCtrl.getMemoryCache().set("Cloud_payment_method", data.getUser().getPayment_method() + "");
            }
        }
    };

    /**
     * A non-null nickname is cached and shown; null leaves both the cache and the label as they
     * are.
     */
    private Observer<String> userNickNameObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String nikeName) {
            LOG.d("AM_KEY_USER_NICKNAME nikeName " + nikeName);
            if (nikeName != null) {
                H4sCtrl.getCache().setUserNickname(nikeName);
                if (nikeName != null) {
                    name_tv.setText(nikeName);
                }
            }
        }
    };

    private Observer<String> userPhotoObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String userPhoto) {
            LOG.d("AM_KEY_USER_PHOTO nikeName " + userPhoto);
            if (userPhoto != null) {
                String nikeName = H4sCtrl.getCache().getUserNickname();
                String email = userPhoto.substring(userPhoto.lastIndexOf("/") + 1, userPhoto.indexOf(".jpg"));
                if (email != null && email.length() != 0) {
                    H4sCtrl.getCache().setAccountImageURI(email, userPhoto);
                }
                if (nikeName != null && nikeName.length() != 0) {
                    name_tv.setText(nikeName);
                }
                // The shown image is looked up for mEmail, so a photo stored under another email
                // leaves the default icon.
                String imagePath = H4sCtrl.getCache().getAccountImageURI(mEmail);
                if (imagePath != null && !imagePath.isEmpty()) {
                    Uri imageUri = Uri.fromFile(new File(imagePath));
                    profileImage.setImageURI(imageUri);
                } else {

                    profileImage.setImageDrawable(getResources().getDrawable(R.drawable.selnevik_headicon));
                }
            }
        }
    };

    /**
     * Rebuilds the rows after a deletion, so the removed device disappears from the menu.
     */
    private Observer<String> delDeviceObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String gid) {
            LOG.d("delDeviceObserver: " + gid);
            updateViewPage();
        }
    };

    /**
     * Must name the same keys and observer instances as onLiveDataEventForever; a pair left out of
     * either list would leave a registration behind or never receive events.
     */
    private void onLiveDataEventRemove() {
        LiveDataBus.get("key_device_online_state", String.class).removeObserver(onlineStateObserver);
        LiveDataBus.get("key_device_offline_state", String.class).removeObserver(offlineStateObserver);
        LiveDataBus.get("AM_key_get_device_list", DeviceListResp.class).removeObserver(getDeviceListObserver);
        LiveDataBus.get("AM_key_device_list_process_success", ArrayList.class).removeObserver(devieListProcessSuccessObserver);
        LiveDataBus.get("AM_key_cloud_login", CloudTokenResp.class).removeObserver(cloudLoginObserver);
        LiveDataBus.get("AM_key_user_nickname", String.class).removeObserver(userNickNameObserver);
        LiveDataBus.get("AM_key_user_photo", String.class).removeObserver(userPhotoObserver);
        LiveDataBus.get("AM_key_del_device", String.class).removeObserver(delDeviceObserver);
    }

    /**
     * Called from onResume; each registration here is undone by onLiveDataEventRemove in onStop.
     */
    private void onLiveDataEventForever() {
        LiveDataBus.get("key_device_online_state", String.class).observeForever(onlineStateObserver);
        LiveDataBus.get("key_device_offline_state", String.class).observeForever(offlineStateObserver);
        LiveDataBus.get("AM_key_get_device_list", DeviceListResp.class).observeForever(getDeviceListObserver);
        LiveDataBus.get("AM_key_device_list_process_success", ArrayList.class).observeForever(devieListProcessSuccessObserver);
        LiveDataBus.get("AM_key_cloud_login", CloudTokenResp.class).observeForever(cloudLoginObserver);
        LiveDataBus.get("AM_key_user_nickname", String.class).observeForever(userNickNameObserver);
        LiveDataBus.get("AM_key_user_photo", String.class).observeForever(userPhotoObserver);
        LiveDataBus.get("AM_key_del_device", String.class).observeForever(delDeviceObserver);
    }
}
