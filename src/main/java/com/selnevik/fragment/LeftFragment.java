/*
 * Builds the side menu: a FastListView whose rows are the device accounts from the AccountManager
 * plus fixed menu rows, with the header showing the cached user name, email and profile picture.
 * Menu rows are placeholder Account objects whose gid is one of the *_FRAG constants, so the
 * adapter and click code tell them apart from devices by comparing gids. Device-list events from
 * the event bus rebuild the list, and tapping a row opens a fragment, an activity or a browser
 * page. Pull-to-refresh marks H4 and IP116 rows as connecting (online 3), requests a new device
 * list and schedules GET_DEVICE_STATUS, which turns rows still at 3 into offline (0). The fragment
 * registers with the event bus in onCreate and unregisters in onDestroy.
 */
package com.selnevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.MainApplication;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.activity.MainActivity;
import com.selnevik.cloud.SelnevikCloudMainFragment;
import com.selnevik.custom.fastlistview.FastListView;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.EventMessage;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.SelectDeviceEvent;
import com.selnevik.event.ViewUpdateHeadIconEvent;
import com.selnevik.ip116.IP116sMainActivity;
import com.selnevik.ip116.fragment.IP116sAPFailedFragment;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.MemoryCache;

import java.io.File;

/**
 * Side menu listing the user's devices, followed by fixed menu rows (Alexa, Nest, Cloud, About, Help)
 * mixed into the same list as placeholder accounts whose gid is one of the names below.
 */
public class LeftFragment extends SelnevikBaseFragment implements
		View.OnClickListener, FastListView.FreshOrLoadListener {

	private static final Log LOG = Log.getLog();

	/**
	 * Gids of the placeholder menu rows. getView, getItemViewType and the row click handler
	 * compare each account's gid with these strings to choose between menu behaviour and device
	 * behaviour.
	 */
	private static final String ABOUT_FRAG = "About";
	private static final String ALEXA_FRAG = "Alexa";
	private static final String NEST_FRAG = "Nest";
	private static final String CLOUD_FRAG = "cloud";
	private static final String HELPT_FRAG = "help";

	private View view;

	private ImageView MyShares;// 个人信息页面的模块

	private RelativeLayout profile_image_rl;
	private View About;
	private View Help;
	private AccountManager acMger;
	private FragmentManager ftm;
	private MyAdapter devAdaped;
	private FastListView fastListview;
	private DisplayMetrics dm;

	private MemoryCache mMemoryCache;
	private TextView email;
	private String mEmail;
	private TextView name_tv;
	private ImageView add_dev_iv;
	private ImageView profileImage;
	/**
	 * Message code for the handler below, which times out rows still in the connecting state; it
	 * is always removed before being posted again, so at most one check is pending.
	 */
	private static final int GET_DEVICE_STATUS = 8;

	/**
	 * Runs the delayed pull-to-refresh and load callbacks; the device-status timeout uses the
	 * separate handler field.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Set in onResume from SystemUtility.getLanguage(); when true, updateViewPage leaves out the
	 * ALEXA_FRAG and NEST_FRAG rows.
	 */
	private boolean LanguageCN = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public void onAttach(android.app.Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Called on the main thread when the device list changes, including after a row is deleted. It
	 * rebuilds the rows and requests the current scene only if the memory cache has nothing under
	 * the key of the current H4 gid followed by "CurrentSceneId".
	 */
	public void onEventMainThread(DeviceListEvent event) {

		updateViewPage();
		// 查询情景
		String index = mApp.getMemoryCache().get(
				mApp.getCache().getH4Gid() + "CurrentSceneId");
		if (index == null || index.length() == 0)
			sendGetScebeCurrent();

	}

	/**
	 * Reloads accountsList from the AccountManager and appends the menu rows at the end. Because
	 * the HELPT_FRAG row always comes last, finding it at the end means the rows are already
	 * there, which stops repeated calls from adding duplicates. For example, with two devices and
	 * LanguageCN false the list becomes 2 devices plus Alexa, Nest, cloud, About and help, 7 rows
	 * in all; with LanguageCN true it has 5 rows.
	 */
	private void updateViewPage() {

		// The adapter only exists once findViews has run, so calls made before the view is created
		// do nothing.
		if (devAdaped != null) {

			accountsList = acMger.getAccountList();

			if (accountsList != null && accountsList.size() != 0) {

				if (!HELPT_FRAG.equals(accountsList.get(accountsList.size() - 1)
						.getGid())) {

					if (!LanguageCN) {
						accountsList.add(new Account(ALEXA_FRAG));
						accountsList.add(new Account(NEST_FRAG));
					}
					accountsList.add(new Account(CLOUD_FRAG));
					accountsList.add(new Account(ABOUT_FRAG));
					accountsList.add(new Account(HELPT_FRAG));
				}
				// The PSB info request is sent only when the account list already has entries.
				SystemUtility.sendGetPsbInfo(mApp.getCache().getUsername());

			} else {

				// An empty account list still gets the menu rows, so the menu is never blank.
				if (!LanguageCN) {
					accountsList.add(new Account(ALEXA_FRAG));
					accountsList.add(new Account(NEST_FRAG));
				}
				accountsList.add(new Account(CLOUD_FRAG));
				accountsList.add(new Account(ABOUT_FRAG));
				accountsList.add(new Account(HELPT_FRAG));
			}
			// Redraws the rows from the rebuilt list.
			devAdaped.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The metrics filled in below are read later by getView to size each row. findViews needs
		// the inflated view, so it must run after inflation.
		view = inflater.inflate(R.layout.selnevik_frag_left_menu, null);
		acMger = MainApplication.AccountManager;
		ftm = getActivity().getSupportFragmentManager();
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		findViews();
		return view;
	}

	/**
	 * findview
	 */
	public void findViews() {

		// Binds the header and list views and attaches click listeners. It then fills the header
		// from the cache: the email from the username, the picture from a file path stored for
		// that email (loaded only when the path is non-empty), and the nickname.
		profileImage = (ImageView) view.findViewById(R.id.profile_image);
		profile_image_rl = (RelativeLayout) view
				.findViewById(R.id.left_menu_title);

		MyShares = (ImageView) view.findViewById(R.id.tvMyShares);// 个人信息页面里边的模块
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

		mEmail = mApp.getCache().getUsername();

		if (mEmail != null)
			email.setText(mEmail);

		String mImageURI = mApp.getCache().getAccountImageURI(mEmail);
		if (mImageURI != null && !mImageURI.isEmpty()) {
			Uri mSaveUri = Uri.fromFile(new File(mImageURI));
			profileImage.setImageURI(mSaveUri);
		}

		name_tv = (TextView) view.findViewById(R.id.userName);
		String name = mApp.getCache().getUserNickname();
		if (name != null)
			name_tv.setText(name);

		fastListview = (FastListView) view
				.findViewById(R.id.aw1_left_fastListView);

		devAdaped = new MyAdapter();
		fastListview.setAdapter(devAdaped);

		// A long press on the shares icon opens IP116sAPFailedFragment; a normal click goes
		// through onClick.
		MyShares.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				switchFragment(new IP116sAPFailedFragment(), "");
				return true;
			}
		});

		fastListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				return false;
			}
		});

		// Row taps are handled by the listener that getView sets on each row's
		// tv_accessory_if_liner view, not here.
		fastListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		// Pull-to-refresh and load-more gestures come back through onNeedFresh and onNeedLoad.
		fastListview.setFreshOrLoadListener(this);

	}

	@Override
	public void onStop() {

		// Cancels a pending status timeout so it does not fire after the fragment stops; onResume
		// schedules it again.
		handler.removeMessages(GET_DEVICE_STATUS);
		super.onStop();

	}

	/**
	 * Returns true only when an active network exists and reports that it is connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo == null || !activeNetInfo.isConnected()) {
			return false;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The language is read before updateViewPage below, so the menu rows added there match the
		// current language.
		LanguageCN = SystemUtility.getLanguage().equals("cn") ? true : false;

		// Re-reads the picture and nickname on each resume, so changes made on other screens
		// appear.
		String mImageURI = mApp.getCache().getAccountImageURI(mEmail);

		if (mImageURI != null && !mImageURI.isEmpty()) {
			Uri mSaveUri = Uri.fromFile(new File(mImageURI));
			profileImage.setImageURI(mSaveUri);
		}

		String name = mApp.getCache().getUserNickname();

		if (name != null && name.length() != 0)
			name_tv.setText(name);

		// Connecting rows that get no answer turn offline 5000 ms after resume.
		handler.removeMessages(GET_DEVICE_STATUS);
		handler.sendEmptyMessageDelayed(GET_DEVICE_STATUS, 5000);

		updateViewPage();

		// A fresh device list is requested only when a network is connected; without one the list
		// keeps its current states.
		if (isNetworkAvailable()) {
			// Get the current user, the user account event to send the query
			String mEmail = mApp.getCache().getUsername();
			String mPassword = mApp.getCache().getPassword();
			EventBusFactory.postEvent(new GetDeviceList(getActivity(), mEmail,
					mPassword));
		}
	}

	/**
	 * Refreshes the header when another screen reports a new nickname or picture; an empty
	 * nickname leaves the old text in place.
	 */
	public void onEventMainThread(ViewUpdateHeadIconEvent event) {

		String name = mApp.getCache().getUserNickname();

		if (name != null && name.length() != 0)
			name_tv.setText(name);

		String mImageURI = mApp.getCache().getAccountImageURI(mEmail);
		if (mImageURI != null && !mImageURI.isEmpty()) {
			Uri mSaveUri = Uri.fromFile(new File(mImageURI));
			profileImage.setImageURI(mSaveUri);
		}

	}

	/**
	 * Maps each header view id to a new fragment and hands it to switchFragment. Ids not listed
	 * leave newContent null, and then nothing happens.
	 */
	@Override
	public void onClick(View v) {
		Fragment newContent = null;
		String title = null;
		switch (v.getId()) {
		case R.id.profile_image:
		case R.id.left_menu_title: {
			newContent = new EditeAccountFragment();
			title = "Edite";
		}
			break;
		case R.id.add_dev: {
			newContent = new AddDevicesFragment();
			title = getString(R.string.selnevik_main_add_device);
		}
			break;
		case R.id.tvMyShares: {
			newContent = new MySharesFragment();
			title = getString(R.string.selnevik_main_left_shares);
			break;
		}
		case R.id.tvAbout: {
			newContent = new SmanoaHomeFragment();
			title = getString(R.string.selnevik_main_left_about);
		}
			break;
		case R.id.tvHelp: {
			newContent = new HelpFragment();
			title = getString(R.string.selnevik_main_left_help);
		}
			break;
		default:
			break;
		}
		if (newContent != null)
			switchFragment(newContent, title);
	}

	/**
	 * switch frament
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment, String title) {
		// The fragment may already be detached when a delayed or click callback runs, so a missing
		// activity ends the call here.
		if (getActivity() == null) {
			return;
		}

		// Replaces the content only when the host is MainActivity; other hosts ignore the request.
		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.switchConent(fragment);
		}
	}

	/**
	 * Refreshes after a 1000 ms delay, and only while the fragment is still attached, because the
	 * runnable can outlive the activity.
	 */
	@Override
	public void onNeedFresh() {

		mHandler.postDelayed(new Runnable() {

			public void run() {
				if (getActivity() != null)
					freshData();
			}
		}, 1000);

	}

	@Override
	public void onNeedLoad() {

		mHandler.postDelayed(new Runnable() {

			public void run() {
				load_data();
			}
		}, 1000);
	}

	/**
	 * Marks every H4 and IP116 row as connecting (online 3, shown as a progress bar) and saves the
	 * change through acMger. Rows with a null gid and rows of other kinds, menu rows included, are
	 * left unchanged.
	 */
	public void freshData() {

		for (int i = 0; i < accountsList.size(); i++) {
			Account ac = accountsList.get(i);
			String gid = ac.getGid();

			if (gid == null)
				continue;

			if (SystemUtility.isH4Device(gid)
					|| SystemUtility.isIP116Device(gid)) {
				ac.setOnline(3); // 连接中
				acMger.updateAccount(gid, ac);
			}
		}

		// With a network, it asks for the device list and gives answers 3000 ms before
		// GET_DEVICE_STATUS turns rows still at 3 offline. Without a network the timeout fires
		// after 100 ms, so the rows change from connecting to offline almost at once.
		if (isNetworkAvailable()) {
			devAdaped.notifyDataSetChanged();

			// Get the current user, the user account event to send the query
			String mEmail = mApp.getCache().getUsername();
			String mPassword = mApp.getCache().getPassword();
			EventBusFactory.postEvent(new GetDeviceList(getActivity(), mEmail,
					mPassword));
			handler.removeMessages(GET_DEVICE_STATUS);
			handler.sendEmptyMessageDelayed(GET_DEVICE_STATUS, 3000);

		} else {

			handler.removeMessages(GET_DEVICE_STATUS);
			handler.sendEmptyMessageDelayed(GET_DEVICE_STATUS, 100);
		}

		// Tells the list that the refresh gesture has finished, whatever the network state.
		fastListview.noticeFreshDone(true, false);

	}

	/**
	 * Ends the load-more gesture straight away.
	 */
	public void load_data() {

		fastListview.noticeLoadDone(true, false);
		Thread thread = new Thread() {

			@Override
			public void run() {

			}

		};
		thread.start();
	}

	public void onEvent(EventMessage msg) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so that the bus stops delivering events to a
		// destroyed fragment.
		EventBusFactory.getInstance().unregister(this);
	}

	/**
	 * On GET_DEVICE_STATUS, every H4 or IP116 row still in state 3 is set to 0 and saved, then the
	 * list is redrawn. For example, if a refresh put three rows at 3 and two of them were updated
	 * to 1 before the timeout, only the third becomes 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DEVICE_STATUS:

				// Nothing to time out when the list is empty or not yet loaded.
				if (accountsList == null || accountsList.size() == 0)
					break;

				for (int i = 0; i < accountsList.size(); i++) {
					Account ac = accountsList.get(i);

					String gid = ac.getGid();

					if (gid == null)
						continue;

					if (SystemUtility.isH4Device(gid)
							|| SystemUtility.isIP116Device(gid)) {
						if (ac.getOnline() == 3) {
							ac.setOnline(0); // 断开
							acMger.updateAccount(gid, ac);
						}

					}
				}

				devAdaped.notifyDataSetChanged();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Adapter over the accountsList field; the count, items and ids come straight from that list,
	 * and the id is the row position.
	 */
	class MyAdapter extends BaseAdapter {
		private View view2;

		@Override
		public int getCount() {
			return accountsList.size();
		}

		@Override
		public Object getItem(int position) {
			return accountsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns type 2 for the About, help, Alexa and Nest menu rows and 0 for all other rows.
		 */
		@Override
		public int getItemViewType(int position) {

			String deviceId = accountsList.get(position).getGid();
			int viewtype = 0;
			if (ABOUT_FRAG.equals(deviceId) || HELPT_FRAG.equals(deviceId)
					|| ALEXA_FRAG.equals(deviceId) || NEST_FRAG.equals(deviceId)) {
				viewtype = 2;
			}

			return viewtype;
		}

		/**
		 * Uses the ViewHolder pattern: a new row is inflated and bound only when no recycled view
		 * is passed in. The click listeners are set again on every call, so a recycled view always
		 * acts on its current position.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			final ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.aw1_frag_devices_list_itme, null);
				holder.devName_tv = (TextView) view
						.findViewById(R.id.device_name_tv);
				holder.devStatus_ic = (ImageView) view
						.findViewById(R.id.device_status_ic);

				holder.progressBar = (ProgressBar) view
						.findViewById(R.id.progressBar_connecting);

				holder.leftmenu_del = (LinearLayout) view
						.findViewById(R.id.aw1_leftmenu_del);

				holder.device_left = (RelativeLayout) view
						.findViewById(R.id.device_left);

				holder.tv_accessory_if_liner = view
						.findViewById(R.id.tv_accessory_if_liner);
				holder.devAuth_iv = (ImageView) view
						.findViewById(R.id.dev_auth_icon);
				holder.alexa_tv = (TextView) view.findViewById(R.id.alexa_tv);
				holder.selectItem_lit = (LinearLayout) view
						.findViewById(R.id.selectItem_lit);

				ViewGroup.LayoutParams lp = holder.tv_accessory_if_liner
						.getLayoutParams();
				// Sets the tappable area to 90% of the screen width, for example 972 px on a
				// screen 1080 px wide.
				lp.width = (int) (dm.widthPixels * 0.9);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.tv_accessory_if_liner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Account ac = accountsList.get(position);

					String deviceId = ac.getGid();

					// Menu rows open their own fragment, except NEST_FRAG, which starts an
					// ACTION_VIEW intent for the URI that SystemUtility.reach returns and leaves
					// newContent null. Any other menu gid, in practice help, falls to the final
					// branch and opens HelpFragment.
					if (ABOUT_FRAG.equals(deviceId)
							|| HELPT_FRAG.equals(deviceId)
							|| ALEXA_FRAG.equals(deviceId)
							|| CLOUD_FRAG.equals(deviceId)
							|| NEST_FRAG.equals(deviceId)) {

						Fragment newContent = null;
						String title = null;
						if (ALEXA_FRAG.equals(deviceId)) {
							newContent = new AmazonAlexaFragment();
							title = getString(R.string.selnevik_amazonAlexa);
						} else if (ABOUT_FRAG.equals(deviceId)) {
							newContent = new SmanoaHomeFragment();
							title = getString(R.string.selnevik_main_left_about);
						} else if (CLOUD_FRAG.equals(deviceId)) {
							newContent = new SelnevikCloudMainFragment();
							title = getString(R.string.selnevik_cloud);
						} else if (NEST_FRAG.equals(deviceId)) {

							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri
									.parse(SystemUtility.reach("https://home.nest.com/"));
							intent.setData(content_url);
							startActivity(intent);

						} else {
							newContent = new HelpFragment();
							title = getString(R.string.selnevik_main_left_help);
						}

						if (newContent != null)
							switchFragment(newContent, title);

					} else {

						// 判断要连接是那种设备，H4或者IP116。现在使用都是Gid进行判断。

						if (SystemUtility.isIP116Device(deviceId)) {

							// An IP116 device opens its screen only when it is online (state 1);
							// taps on offline or connecting rows do nothing.
							if (ac.getOnline() == 1) {
								getCache().setIP116DeviceId(deviceId);
								startActivity(new Intent(getActivity(),
										IP116sMainActivity.class));
							}

						} else if (SystemUtility.isH4Device(deviceId)) {

							// An H4 device stays in this activity: it is stored as the current
							// account and gid, the menu is toggled, and SelectDeviceEvent tells
							// listeners to load it.
							mApp.setH4Account(ac);
							getCache().setH4Gid(deviceId);

							showToggle();
							EventBusFactory.postEvent(new SelectDeviceEvent());
						} else if (SystemUtility.isDB20Device(deviceId)) {
							mApp.setmDB20Account(ac);
							getCache().setDB20DeviceId(deviceId);
							startActivity(new Intent(getActivity(),
									DB20MainActivity.class));
						}
					}
				}
			});

			holder.leftmenu_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String gid = accountsList.get(position).getGid();
					String email = mApp.getCache().getUsername();
					delDevice(gid, email);
					NativeAgent.destroyMqtt(gid);
					// Removes the device, tears down its MQTT session and subscription, then posts
					// DeviceListEvent so that onEventMainThread rebuilds the list without the row.
					SystemUtility.sendPsbUserRemoveSub(gid);
					// Update the event list

					EventBusFactory.postEvent(new DeviceListEvent());
				}
			});

			Account ac = accountsList.get(position);

			String gid = ac.getGid();

			// A null gid is drawn like a menu row: no delete button and no status area. It shows
			// the help label because no other branch matches.
			if (gid == null
					|| gid.equals(ABOUT_FRAG) || gid.equals(ALEXA_FRAG)
					|| gid.equals(HELPT_FRAG) || gid.equals(CLOUD_FRAG)
					|| gid.equals(NEST_FRAG)) {

				holder.leftmenu_del.setVisibility(View.GONE);

				holder.devAuth_iv.setColorFilter(getResources().getColor(
						R.color.white));

				holder.device_left.setVisibility(View.GONE);
				holder.alexa_tv.setVisibility(View.VISIBLE);
				holder.devName_tv.setVisibility(View.GONE);

				if (ALEXA_FRAG.equals(gid)) {
					holder.alexa_tv.setText(getString(R.string.selnevik_amazonAlexa));
				} else if (ABOUT_FRAG.equals(gid)) {
					holder.alexa_tv
							.setText(getString(R.string.selnevik_main_left_about));
				} else if (CLOUD_FRAG.equals(gid)) {
					holder.alexa_tv
							.setText(getString(R.string.selnevik_cloud));
				} else if (NEST_FRAG.equals(gid)) {
					holder.alexa_tv.setText(getString(R.string.nest_products));
				} else {
					holder.alexa_tv
							.setText(getString(R.string.selnevik_main_left_help));
				}

			} else {
				// Device rows turn on the views that a recycled menu row may have hidden.
				holder.alexa_tv.setVisibility(View.GONE);
				holder.devName_tv.setVisibility(View.VISIBLE);
				holder.device_left.setVisibility(View.VISIBLE);
				holder.leftmenu_del.setVisibility(View.VISIBLE);

				String name = ac.getNickName();
				int auth = ac.getAuth();

				// Auth 0 tints the auth icon white; any other value tints it with the divider
				// colour.
				if (auth == 0)
					holder.devAuth_iv.setColorFilter(getResources().getColor(
							R.color.white));
				else
					holder.devAuth_iv.setColorFilter(getResources().getColor(
							R.color.item_divider));

				holder.devName_tv.setText(name);

				// An empty nickname falls back to a default name chosen by device type; a device
				// of none of the three types keeps empty text.
				if (name == null || name.length() == 0) {
					String deviceId = ac.getGid();
					if (SystemUtility.isH4Device(deviceId))
						holder.devName_tv
								.setText(getString(R.string.h4_name));
					else if (SystemUtility.isIP116Device(deviceId))
						holder.devName_tv.setText(getString(R.string.ip116_name));
					else if (SystemUtility.isDB20Device(deviceId))
						holder.devName_tv.setText(getString(R.string.db20_name));
				}

				// Online 1 shows a coloured status icon, 0 a grey one with grey text, and any
				// other value (such as 3, connecting) hides the icon and shows the progress bar.
				if (ac.getOnline() == 1) {
					holder.devStatus_ic.setColorFilter(getResources().getColor(
							R.color.aw1s_switch_btn_bg));
					holder.devName_tv.setTextColor(getResources().getColor(
							R.color.aw1s_setting_text));
					holder.devStatus_ic.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.GONE);

				} else if (ac.getOnline() == 0) {
					holder.devStatus_ic.setColorFilter(getResources().getColor(
							R.color.item_divider));
					holder.devName_tv.setTextColor(getResources().getColor(
							R.color.item_divider));
					holder.devStatus_ic.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.GONE);
				} else {
					holder.devStatus_ic.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}

		/**
		 * Holds the row's child views, stored as the view's tag so recycled rows skip
		 * findViewById.
		 */
		class ViewHolder {
			private TextView devName_tv;
			private ImageView devStatus_ic;
			private LinearLayout selectItem_lit;
			private ProgressBar progressBar;
			private LinearLayout leftmenu_del;
			private RelativeLayout device_left;
			private View tv_accessory_if_liner;
			private ImageView devAuth_iv;
			private TextView alexa_tv;
		}
	}
}
