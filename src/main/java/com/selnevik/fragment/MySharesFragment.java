/*
 * Shows the share entries returned for the cached username, one list row per userEmail, and each
 * row has admin and user tabs that list up to ten device names. onResume points myShareList at the
 * application's map and starts an HTTP GET. The response handler calls parseShareList, which
 * rebuilds that map and the ordered email list userList, and myAdapter reads both. Event-bus
 * callbacks redraw rows when a head icon changes and send the request again when shares change, so
 * the register in onCreate must stay paired with the unregister in onDestroy. The add button and a
 * row's access area both open AddFriendFragment; they differ only in what they write to
 * mApp.SHARE_USER.
 */
package com.selnevik.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.AMShareDevice;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.database.Account;
import com.selnevik.event.ViewUpdateHeadIconEvent;
import com.selnevik.event.ViewUpdateShareDevice;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.StatusBarUtils;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the activity's back and add buttons, which initActionTitle wires
 * to this fragment.
 */
public class MySharesFragment extends SelnevikBaseFragment implements View.OnClickListener {
   private static final Log LOG = Log.getLog();
   /**
    * Root inflated in onCreateView; initView looks up all list, progress and empty-state views
    * from it.
    */
   private View view;

   private ListView userShareList_lv;
   private ProgressBar aw1_share_pbar;
   private RelativeLayout noShare;

   private myAdapter myadapter;
   /**
    * Emails in row order, filled only by parseShareList. An email keeps the place where it was
    * first added and new emails go to the end, so this order is the row order.
    */
   private List<String> userList = new ArrayList<String>();
   /**
    * Holds the same map object as mApp.getSareList() from onResume on, and is null before that.
    */
   private Map<String, List<AMShareDevice>> myShareList;
   /**
    * Set in initView from the cache username; requestShareList uses it both from onResume and from
    * the share-changed event.
    */
   private String email;


   @Override
   public void onCreate( Bundle savedInstanceState ) {
      // Registration lasts as long as the fragment, not its view, which is why the head-icon
      // handler checks myadapter for null.
      EventBusFactory.getInstance().register( this );
      super.onCreate( savedInstanceState );
   }

   @Override
   public void onActivityCreated( Bundle savedInstanceState ) {
      super.onActivityCreated( savedInstanceState );
   }

   @Override
   public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
      this.view = inflater.inflate( R.layout.selnevik_frag_myshares, null );
      // The action bar views belong to the activity and are shared with other fragments, so this
      // fragment sets them up again each time its view is created.
      initActionTitle();
      hideMainBottom();
      initView();
      return view;
   }

   private void initView() {
      // Start from an empty list; rows are added only as parseShareList parses a response.
      this.userList.clear();
      // The cached username becomes the email for every share-list request this fragment sends.
      email = mApp.getCache().getUsername();
      this.userShareList_lv = (ListView) this.view.findViewById( R.id.user_share_lv );
      aw1_share_pbar = (ProgressBar) this.view.findViewById( R.id.aw1_share_pbar );
      noShare = (RelativeLayout) this.view.findViewById( R.id.no_share_rl );
      // The progress bar stays visible until a response is parsed or the request fails.
      aw1_share_pbar.setVisibility( View.VISIBLE );
      noShare.setVisibility( View.GONE );
      myadapter = new myAdapter();
      this.userShareList_lv.setAdapter( myadapter );
   }

   @Override
   public boolean onBack() {
      // Calls showToggle before the base back handling, as the back button click does.
      showToggle();
      return super.onBack();
   }

   @Override
   public void onClick(View v) {
      boolean nothingToShare;
      switch (v.getId()) {
         case R.id.action_menuAndback:
            showToggle();
            break;
         case R.id.action_right_right_image:
            // The result depends on account order, because each account can overwrite
            // nothingToShare. With [auth 0, gid "x"] then [auth 1, gid "noDevices"], the value
            // goes false and then true, and the toast shows. With the two accounts reversed it
            // ends false, and AddFriendFragment opens. An empty account list leaves it true.
            accountsList = MainApplication.AccountManager.getAccountList();
            nothingToShare = true;
            if (accountsList.size() == 0) {
               nothingToShare = true;
            }
            for (int i = 0; i < accountsList.size(); i++) {
               int auth = accountsList.get(i).getAuth();
               if (auth == 0) {
                  nothingToShare = false;
               }
               if (accountsList.get(i).getGid().equals("noDevices")) {
                  nothingToShare = true;
               }
            }
            if (nothingToShare) {
               ToastUtil.showToast(getString(R.string.selnevik_toast_meiyoukefenxiangshebei));
            } else {
               // The add button stores an empty SHARE_USER, while a row's access area stores that
               // row's email; AddFriendFragment is opened the same way in both cases.
               mApp.SHARE_USER = "";
               mApp.getForSareUserList().clear();
               AddFriendFragment addFriendFragment = new AddFriendFragment();
               // The transaction replaces this fragment and is added to the back stack, so going
               // back recreates its view. initView then clears userList, and onResume asks for the
               // list again.
               FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
               ft.replace(R.id.content_frame, addFriendFragment);
               ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
               ft.addToBackStack(null);
               ft.commit();
            }
            break;
      }
   }

   private void initActionTitle() {
      // Gives the activity's action bar and the status bar this screen's background color.
      RelativeLayout mTitlt_rl = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
      mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.h4_main_live_bg));
      StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.h4_main_live_bg);

      ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
      actionBack.setImageResource(R.drawable.smanso_ic_back);
      actionBack.setColorFilter(getResources().getColor(R.color.white));
      actionBack.setOnClickListener(this);

      TextView actionTitle = (TextView) getActivity().findViewById(R.id.action_center_title_name);
      actionTitle.setVisibility(View.VISIBLE);
      actionTitle.setText(R.string.selnevik_main_left_shares);
      actionTitle.setTextColor(getResources().getColor(R.color.white));

      // The right-hand image button becomes the add button and is routed to onClick.
      ImageButton actionOk = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
      actionOk.setVisibility(View.VISIBLE);
      actionOk.setImageResource(R.drawable.aw1s_add01);
      actionOk.setOnClickListener(this);
      actionOk.setColorFilter(getResources().getColor(R.color.white));
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
   }

   @Override
   public void onDestroy() {
      EventBusFactory.getInstance().unregister( this );
      super.onDestroy();
   }

   @Override
   public void onResume() {
      setTouchModeAboveNone();
      // parseShareList writes its parsed devices into the map returned here.
      myShareList = mApp.getSareList();
      // userList is non-empty here only when the view survived since the last response. Such rows
      // show at once, before the new request returns.
      if (userList == null || userList.size() == 0) {
         userShareList_lv.setVisibility(View.GONE);
      } else {
         noShare.setVisibility(View.GONE);
         userShareList_lv.setVisibility(View.VISIBLE);
         myadapter.notifyDataSetChanged();
      }
      // The request is sent after myShareList is assigned, so parseShareList has the map to fill
      // when the response comes.
      requestShareList(email);
      super.onResume();
   }

   /**
    * Requests the share list for the given email. The handler is created on the main thread (from
    * onResume or an onEventMainThread callback), so the library delivers its callbacks there, and
    * parseShareList can touch views.
    */
   private void requestShareList(String email) {
      // SystemUtility builds the request URL from the email; each call uses a new client.
      String url = SystemUtility.getShareList2(email);
      AsyncHttpClient client = new AsyncHttpClient();
      client.get(url, new AsyncHttpResponseHandler() {
         @Override
         public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String response = new String(responseBody);
            parseShareList(response);
         }

         @Override
         public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // On a failed request, cached rows stay visible; the empty view is shown only when
            // there are none.
            aw1_share_pbar.setVisibility( View.GONE );
            if (userList.size() == 0) {
               noShare.setVisibility( View.VISIBLE );
            }
         }
      });
   }

   /**
    * Expects {"list": ...} where "list" holds an object with a "shareDevice" array. Devices are
    * grouped by userEmail into myShareList, and each new email is appended to userList. Each
    * answer replaces the shares held before, so users and devices no longer shared drop out.
    */
   protected void parseShareList(String response) {
      if (response == null || response.length() == 0) {
         return;
      }
      try {
         JSONObject responseMsg = new JSONObject(response);
         // "list" is read as text and parsed again. With org.json this accepts "list" either as a
         // nested object or as JSON text inside a string.
         String list = responseMsg.getString("list");
         JSONObject object = new JSONObject(list);
         JSONArray jsonArrayResult = object.getJSONArray("shareDevice");
         // The map is cleared only after "list" and "shareDevice" have been read. A response that
         // lacks either one throws first and leaves the previous shares in place.
         myShareList.clear();
         int deviceCount = jsonArrayResult.length();
         // These visibility changes are provisional. The block after the loop decides the final
         // state, because every device may still be filtered out.
         aw1_share_pbar.setVisibility( View.GONE );
         if (deviceCount > 0) {
            noShare.setVisibility( View.GONE );
         } else {
            noShare.setVisibility( View.VISIBLE );
         }
         for (int i = 0; i < deviceCount; i++) {
            // Each element is also read as text and parsed again, which accepts both objects and
            // string-encoded objects.
            String deviceMsg = jsonArrayResult.getString(i);
            JSONObject jsonDevice = new JSONObject(deviceMsg);
            Iterator<?> it = jsonDevice.keys();
            AMShareDevice mAMDevice = new AMShareDevice();
            // Every key is copied as a string into the matching setter, and keys not listed below
            // are ignored.
            while (it.hasNext()) {
               String resultKey = it.next().toString();
               String resultValue = jsonDevice.getString(resultKey);
               if (resultKey == null) {
                  resultKey = "";
               }
               if (resultValue == null) {
                  resultValue = "";
               }
               if (resultKey.equals("auth")) {
                  mAMDevice.setAuth(resultValue);

               } else if (resultKey.equals("day")) {
                  mAMDevice.setDay(resultValue);
               } else if (resultKey.equals("deviceAlias")) {
                  mAMDevice.setDeviceAlias(resultValue);
               } else if (resultKey.equals("deviceID")) {
                  mAMDevice.setDeviceId(resultValue);
               } else if (resultKey.equals("period")) {
                  mAMDevice.setPeriod(resultValue);
               } else if (resultKey.equals("shareAlias")) {
                  mAMDevice.setShareAlias(resultValue);
               } else if (resultKey.equals("timezone")) {
                  mAMDevice.setTimeZone(resultValue);
               } else if (resultKey.equals("userEmail")) {
                  mAMDevice.setUsetEmail(resultValue);
               } else if (resultKey.equals("time")) {
                  mAMDevice.setTime(resultValue);
               } else if (resultKey.equals("modelID")) {
                  mAMDevice.setModeID(resultValue);
               }
            }
            // Devices for which none of the three SystemUtility type checks passes never reach
            // myShareList or userList.
            if (!SystemUtility.isH4Device( mAMDevice.getDeviceId() ) && !SystemUtility.isIP116Device( mAMDevice
                               .getDeviceId() ) && !SystemUtility.isDB20Device(mAMDevice.getDeviceId())) {
               continue;
            }
            // A missing or empty list for this email is replaced by a new list; the put below
            // stores it.
            List<AMShareDevice> liAmShareDevices = myShareList.get(mAMDevice.getUsetEmail());
            if (liAmShareDevices == null) {
               liAmShareDevices = new ArrayList<AMShareDevice>();
            } else {
               if (liAmShareDevices.size() == 0) {
                  liAmShareDevices = new ArrayList<AMShareDevice>();
               }
            }
            mAMDevice.getShareAlias();
            boolean found = false;
            // Devices are de-duplicated by deviceId within one email. Entries (a@x, D1, auth 1)
            // and then (a@x, D1, auth 2) leave a single D1 with auth 2.
            for (int j = 0; j < liAmShareDevices.size(); j++) {
               if (liAmShareDevices.get(j).getDeviceId().equals(mAMDevice.getDeviceId())) {
                  found = true;
                  liAmShareDevices.set(j, mAMDevice);
               }
            }
            if(!found){
               liAmShareDevices.add(mAMDevice);
            }

            myShareList.put(mAMDevice.getUsetEmail(), liAmShareDevices);
            // Because userList is not cleared between responses, the user photo is requested only
            // the first time an email enters the list, not on every refresh.
            if (!userList.contains(mAMDevice.getUsetEmail())) {
               userList.add(mAMDevice.getUsetEmail());
               SystemUtility.sendGetUserPhoto(mAMDevice.getUsetEmail());
            }
         }

         // Emails with no devices in this response are removed, and the order of the rest is kept.
         // With userList [a, b] and a response for b and c, the loop gives [a, b, c], and this
         // step leaves [b, c].
         userList.retainAll(myShareList.keySet());
         // When the fragment has no activity, the else branch runs even if users were found.
         if (userList != null && userList.size() != 0 && getActivity() != null) {
            myadapter.notifyDataSetChanged();
            userShareList_lv.setVisibility(View.VISIBLE);
            noShare.setVisibility(View.GONE);
         } else {
            userShareList_lv.setVisibility(View.GONE);
            noShare.setVisibility(View.VISIBLE);
         }
      } catch (JSONException e) {
         // A parse error hides the progress bar and leaves the other views as they were at the
         // point of failure.
         aw1_share_pbar.setVisibility( View.GONE );
         e.printStackTrace();
      }

   }

   // 更新用户头像
   public void onEventMainThread(ViewUpdateHeadIconEvent event) {
      // The event can arrive before onCreateView has created the adapter. A redraw makes getView
      // read each row's image path from the cache again.
      if (myadapter != null) {
         if (myadapter.getCount() != 0) {
            myadapter.notifyDataSetChanged();
         }
      }
   }

   // 刷新分享列表
   public void onEventMainThread(ViewUpdateShareDevice event) {
      // The response replaces all shares held before, as it does after onResume.
      requestShareList(email);
   }

   /**
    * Reads the fragment's userList and myShareList directly, so changes to them appear only after
    * notifyDataSetChanged.
    */
   class myAdapter extends BaseAdapter {

      @Override
      public int getCount() {
         return userList.size();
      }

      @Override
      public Object getItem(int position) {
         return userList.get(position);
      }

      @Override
      public long getItemId(int position) {
         // Positions serve as ids, so ids are not stable when parseShareList reorders or removes
         // emails.
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         ViewHolder holder;
         // Views are looked up once per inflated row and kept in the tag, and recycled rows reuse
         // the holder.
         if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.selnevik_share_user_itme, null);
            holder.userIcon = (RoundedImageView) convertView.findViewById(R.id.profile_image);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.access_itme = (RelativeLayout) convertView.findViewById(R.id.access_icon_name_rl);
            holder.share_userEmail = (TextView) convertView.findViewById(R.id.user_email);
            holder.admin_tv = (TextView) convertView.findViewById(R.id.admin_tv);
            holder.user_tv = (TextView) convertView.findViewById(R.id.user_tv);
            holder.admin_back_iv = (ImageView) convertView.findViewById(R.id.admin_back_iv);
            holder.user_back_iv = (ImageView) convertView.findViewById(R.id.user_back_iv);
            holder.admin_rlt = (RelativeLayout) convertView.findViewById(R.id.admin_rlt);
            holder.user_rlt = (RelativeLayout) convertView.findViewById(R.id.user_rlt);

            holder.devName_tv0 = (TextView) convertView.findViewById(R.id.dev_name0);
            holder.devName_tv1 = (TextView) convertView.findViewById(R.id.dev_name1);
            holder.devName_tv2 = (TextView) convertView.findViewById(R.id.dev_name2);
            holder.devName_tv3 = (TextView) convertView.findViewById(R.id.dev_name3);
            holder.devName_tv4 = (TextView) convertView.findViewById(R.id.dev_name4);
            holder.devName_tv5 = (TextView) convertView.findViewById(R.id.dev_name5);
            holder.devName_tv6 = (TextView) convertView.findViewById(R.id.dev_name6);
            holder.devName_tv7 = (TextView) convertView.findViewById(R.id.dev_name7);
            holder.devName_tv8 = (TextView) convertView.findViewById(R.id.dev_name8);
            holder.devName_tv9 = (TextView) convertView.findViewById(R.id.dev_name9);
            convertView.setTag(holder);
         } else {
            holder = (ViewHolder) convertView.getTag();
         }

         // The email is the default name; a share alias found below replaces it.
         final String userID = userList.get(position);
         holder.userName.setText(userID);
         String mImageURI = mApp.getCache().getAccountImageURI(userID);
         // Falling back to the default icon matters because a recycled row would otherwise keep
         // the previous user's picture.
         if (mImageURI != null && !mImageURI.isEmpty()) {
            Uri mSaveUri = Uri.fromFile(new File(mImageURI));
            holder.userIcon.setImageURI(mSaveUri);
         } else {
            holder.userIcon.setImageResource(R.drawable.selnevik_headicon);
         }
         if (myShareList != null && myShareList.size() != 0) {
            if (myShareList.get(userID) != null) {
               holder.share_userEmail.setText(userID);
               // The per-row lists are created once and cleared on every bind, so a recycled row
               // does not carry another email's devices into its tabs.
               if (holder.shareDeviceAdmin == null) {
                  holder.shareDeviceAdmin = new ArrayList<AMShareDevice>();
               }
               holder.shareDeviceAdmin.clear();

               if(holder.shareDeviceUser == null){
                  holder.shareDeviceUser = new ArrayList<AMShareDevice>();
               }
               holder.shareDeviceUser.clear();
               List<AMShareDevice> shareDevice = myShareList.get(userID);
               // Each non-empty alias overwrites the name, so the last device with one wins.
               // Aliases ["", "Bob", "Ann"] show "Ann".
               for (int i = 0; i < shareDevice.size(); i++) {
                  String userName = shareDevice.get(i).getShareAlias();
                  if (userName != null && userName.length() != 0) {
                     holder.userName.setText(userName);
                  }
                  String auth = shareDevice.get(i).getAuth();
                  // Only an auth equal to SystemUtility.AM_AUTH_ADVANCE goes to the admin tab;
                  // every other value, null included, goes to the user tab.
                  if (auth != null && auth.equals(SystemUtility.AM_AUTH_ADVANCE)) {
                     holder.shareDeviceAdmin.add(shareDevice.get(i));
                  } else {
                     holder.shareDeviceUser.add(shareDevice.get(i));
                  }
               }

               // The admin tab is selected and its devices fill the name slots first.
               showAdminTab(holder);

               // The listeners read the holder's lists when clicked, so they show whatever email
               // the row is bound to at that moment.
               holder.user_rlt.setOnClickListener( new View.OnClickListener() {
                  @Override
                  public void onClick( View v ) {
                     holder.user_tv.setTextColor( getResources().getColor( R.color.ip116_blue_back ) );
                     holder.user_back_iv.setBackground( getResources().getDrawable( R.drawable.h4plus_home_authority02 ) );
                     holder.admin_tv.setTextColor( getResources().getColor( R.color.item_divider ) );
                     holder.admin_back_iv.setBackground( getResources().getDrawable( R.drawable.h4plus_home_authority01 ) );

                     updateDeviceNameList(holder.shareDeviceUser, holder.devName_tv0, holder.devName_tv1, holder
                             .devName_tv2, holder.devName_tv3, holder.devName_tv4, holder.devName_tv5, holder.devName_tv6, holder
                             .devName_tv7, holder.devName_tv8, holder.devName_tv9);

                  }
               } );

               holder.admin_rlt.setOnClickListener( new View.OnClickListener() {
                  @Override
                  public void onClick( View v ) {
                     showAdminTab(holder);
                  }
               } );

               // Clicking a row stores its email in mApp.SHARE_USER before AddFriendFragment
               // opens.
               holder.access_itme.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     mApp.SHARE_USER = userID;
                     mApp.getForSareUserList().clear();
                     AddFriendFragment addFriendFragment = new AddFriendFragment();
                     FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                     ft.replace(R.id.content_frame, addFriendFragment);
                     ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                     ft.addToBackStack(null);
                     ft.commit();
                  }
               });
            }
         }
         return convertView;
      }

      /**
       * Selects the row's admin tab and fills its ten name slots from the admin list.
       */
      private void showAdminTab(ViewHolder holder) {
         holder.admin_tv.setTextColor( getResources().getColor( R.color.ip116_blue_back ) );
         holder.admin_back_iv.setBackground( getResources().getDrawable( R.drawable.h4plus_home_authority02 ) );
         holder.user_tv.setTextColor( getResources().getColor( R.color.item_divider ) );
         holder.user_back_iv.setBackground( getResources().getDrawable( R.drawable.h4plus_home_authority01 ) );
         // Because getView calls this on every bind, a redraw such as the head-icon refresh moves
         // each row back to the admin tab.
         updateDeviceNameList(holder.shareDeviceAdmin, holder.devName_tv0, holder.devName_tv1, holder
                 .devName_tv2, holder.devName_tv3, holder.devName_tv4, holder.devName_tv5, holder.devName_tv6, holder
                 .devName_tv7, holder.devName_tv8, holder.devName_tv9);
      }

      /**
       * Caches one row's views plus its admin and user device lists, which the tab click listeners
       * read.
       */
      class ViewHolder {
         private RoundedImageView userIcon;
         private TextView userName,share_userEmail;
         private RelativeLayout access_itme;
         private List<AMShareDevice> shareDeviceAdmin;
         private List<AMShareDevice> shareDeviceUser;
         private TextView admin_tv, user_tv;
         private ImageView admin_back_iv, user_back_iv;
         private RelativeLayout admin_rlt, user_rlt;

         private TextView devName_tv0, devName_tv1, devName_tv2, devName_tv3, devName_tv4, devName_tv5, devName_tv6, devName_tv7, devName_tv8, devName_tv9;
      }
   }

   /**
    * Called with either the admin or the user list. Shows device
    * names in ten fixed slots.
    */
   private void updateDeviceNameList(List<AMShareDevice> shareDevices, TextView devName_tv0,
                                     TextView devName_tv1, TextView devName_tv2, TextView devName_tv3,
                                     TextView devName_tv4, TextView devName_tv5, TextView devName_tv6,
                                     TextView devName_tv7, TextView devName_tv8, TextView devName_tv9) {
      // Exactly ten slots are filled: devices past index 9 are not shown, and slots past the
      // list's end are hidden. With 3 devices, slots 0 to 2 are shown and 3 to 9 are GONE.
      for (int i = 0; i < 10; i++) {
         String devName = null;
         if (i < shareDevices.size()) {
            AMShareDevice mShareDevice = shareDevices.get(i);
            String mgid = mShareDevice.getDeviceId();
            // The name starts as the product name for the device type. A non-empty account
            // nickname for the same id replaces it. A device that matches no type and has no
            // nickname ends as null and is hidden.
            if (SystemUtility.isH4Device(mgid)) {
               devName = getString(R.string.h4_name);
            } else if (SystemUtility.isIP116Device(mgid)) {
               devName = getString(R.string.ip116_name);
            } else if (SystemUtility.isDB20Device(mgid)){
               devName = getString(R.string.db20_name);
            }
            Account account = MainApplication.AccountManager.getAccount(mgid);
            if (account != null && account.getNickName() != null){
               String nickName = MainApplication.AccountManager.getAccount(mgid).getNickName();
               if (nickName != null && nickName.length() != 0) {
                  devName = nickName;
               }
            }
         }

         // Slot i maps to devName_tv{i}. An empty or null name hides the slot, and any other name
         // shows it with that text.
         switch (i) {
            case 0:
               if (devName == null || devName.length() == 0) {
                  devName_tv0.setVisibility(View.GONE);
               } else {
                  devName_tv0.setVisibility(View.VISIBLE);
                  devName_tv0.setText(devName);
               }
               break;
            case 1:
               if (devName == null || devName.length() == 0) {
                  devName_tv1.setVisibility(View.GONE);
               } else {
                  devName_tv1.setVisibility(View.VISIBLE);
                  devName_tv1.setText(devName);
               }
               break;
            case 2:
               if (devName == null || devName.length() == 0) {
                  devName_tv2.setVisibility(View.GONE);
               } else {
                  devName_tv2.setVisibility(View.VISIBLE);
                  devName_tv2.setText(devName);
               }
               break;
            case 3:
               if (devName == null || devName.length() == 0) {
                  devName_tv3.setVisibility(View.GONE);
               } else {
                  devName_tv3.setVisibility(View.VISIBLE);
                  devName_tv3.setText(devName);
               }
               break;
            case 4:
               if (devName == null || devName.length() == 0) {
                  devName_tv4.setVisibility(View.GONE);
               } else {
                  devName_tv4.setVisibility(View.VISIBLE);
                  devName_tv4.setText(devName);
               }
               break;
            case 5:
               if (devName == null || devName.length() == 0) {
                  devName_tv5.setVisibility(View.GONE);
               } else {
                  devName_tv5.setVisibility(View.VISIBLE);
                  devName_tv5.setText(devName);
               }
               break;
            case 6:
               if (devName == null || devName.length() == 0) {
                  devName_tv6.setVisibility(View.GONE);
               } else {
                  devName_tv6.setVisibility(View.VISIBLE);
                  devName_tv6.setText(devName);
               }
               break;
            case 7:
               if (devName == null || devName.length() == 0) {
                  devName_tv7.setVisibility(View.GONE);
               } else {
                  devName_tv7.setVisibility(View.VISIBLE);
                  devName_tv7.setText(devName);
               }
               break;
            case 8:
               if (devName == null || devName.length() == 0) {
                  devName_tv8.setVisibility(View.GONE);
               } else {
                  devName_tv8.setVisibility(View.VISIBLE);
                  devName_tv8.setText(devName);
               }
               break;
            case 9:
               if (devName == null || devName.length() == 0) {
                  devName_tv9.setVisibility(View.GONE);
               } else {
                  devName_tv9.setVisibility(View.VISIBLE);
                  devName_tv9.setText(devName);
               }
               break;
         }
      }
   }
}
