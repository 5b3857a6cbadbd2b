/*
 * Shows one cloud alarm clip. It plays a local copy of the clip, downloading it first when the
 * copy is missing, and around the player it offers comments, bookmarking, deleting, sharing,
 * snapshots and emergency phone numbers. setAlarmVideoPlayData must run before onCreate, because
 * onCreate builds the local path from thingName. play() either finds a usable local file or
 * downloads one, then calls MediaPlayer.prepareAsync; onPrepared starts playback and a 200 ms
 * timer that polls the position and posts UPDATE_TIME to the handler. Server calls post JSON
 * carrying the cached cloud token and branch on the reply's status field, where 200 means success.
 */
package com.selnevik.cloud;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;
import com.lzy.okhttputils.request.GetRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.cloud.bean.AlarmVideoCommentsBean;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.database.ParamBean;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own surface callback and player listener. The player gets the surface in
 * surfaceCreated and surfaceChanged, and it reports prepare, seek-complete and completion back to
 * the methods below.
 */
public class AlarmVideoPlaybackFragment extends SelnevikBaseFragment implements
		SurfaceHolder.Callback, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {
	/**
	 * These are the message codes for handler. UPDATE_TIME is posted from the timer thread, and
	 * PLAY_END and CHANGE_LAYOUT are posted with delays. TIME_OUT and HIDE_BOTTOM are accepted but
	 * do nothing.
	 */
	private static final int TIME_OUT = 0;
	private static final int UPDATE_TIME = 1;
	private static final int PLAY_END = 2;
	private static final int HIDE_BOTTOM = 3;
	private static final int CHANGE_LAYOUT = 4;

	private static final Log LOG = Log.getLog();

	private String SET_DELETE = "set_rm";
	private View view;

	private SeekBar seekBar;
	/**
	 * This holds the clip duration in milliseconds and is also the seek bar's maximum, so the seek
	 * bar's progress is a position in milliseconds.
	 */
	private int max;
	private TextView currentTime;
	private TextView maxTime;

	private MediaPlayer player;
	private SurfaceView mSurfaceView;
	private SurfaceHolder holder;
	/**
	 * This is the last polled playback position in milliseconds. onStop does not reset it, so the
	 * next onPrepared seeks back to it, and the snapshot button grabs the frame at it.
	 */
	private int current_time = 0;
	private ProgressBar pb;
	private ImageButton actionRightleft2Image;
	private ImageButton actionRightleft3Image;
	private ImageButton actionRightRightImage;

	/**
	 * This is the path last handed to the player. Screenshot reads frames from it, and play()
	 * re-prepares from it after onStop.
	 */
	private String filePath;
	/**
	 * This becomes true once the local clip has produced a thumbnail, which proves it readable.
	 * The download button does nothing until then.
	 */
	private boolean isDown = false;
	/**
	 * onPrepared sets this on the first prepare and nothing clears it. play() uses it to choose
	 * between fetching the clip and restarting the player.
	 */
	private boolean havePrepare = false;
	private Display currDisplay;
	private RelativeLayout full_rl;
	private RelativeLayout bottom_rl;
	/**
	 * onCompletion sets this. It stops the timer from posting label updates until the player
	 * reports playing again.
	 */
	private boolean play_complete;
	/**
	 * This is true while the user drags the seek bar, so the timer does not move the thumb under
	 * the finger.
	 */
	private boolean isSeeking;
	private FragmentManager ftm;
	private WindowManager wm;
	/**
	 * This is the file name of the clip copy. Screenshot sets it and the download button reads it
	 * right after.
	 */
	private String file;

	private String url;
	private String itemEvent;
	private String timeStamp;
	private String mTime;
	private ImageButton play;
	private int bWidth;
	private int bHeight;
	private int mAViewWidth, mAViewHeight;
	private int wmHeight, wmWidth;

	private ImageView cloudSnq;
	private ImageView cloudDown;
	private ImageView cloudShare;
	private ImageView cloudSc;
	private ListView cloudMsgListView;
	private EditText comment;
	private List<AlarmVideoCommentsBean> commentList = new ArrayList<>();
	private AccountAdapter mAdapter;
	private ImageView commentRefresh;
	private ProgressBar comment_proressbar;
	@BindView(R.id.ivSelnevikEnlarge)
	ImageView ivSelnevikEnlarge;
	@BindView(R.id.tvAlarmVideoName)
	TextView tvAlarmVideoName;
	@BindView(R.id.tvAlarmVideoTime)
	TextView tvAlarmVideoTime;
	@BindView(R.id.ivTelephone)
	ImageView ivTelephone;
	private int alarm_id;
	/**
	 * This starts true, so the first tap on the enlarge button hides the player area and the next
	 * tap shows it again.
	 */
	private boolean isFullScreen = true;
	@BindView(R.id.rlAlarmVideoInfo)
	RelativeLayout rlAlarmVideoInfo;
	private String gid;
	/**
	 * Zero means the clip is not bookmarked and any other value means it is. The value flips only
	 * after the server confirms a change.
	 */
	private int bookmark;
	private String PackagePath;
	private File videoFile;
	private String device_id;
	private Dialog videoBuild;
	private ProgressBar roundProgressBar;
	Unbinder unbinder;
	@BindView(R.id.ivCloudVideoThumbnail)
	ImageView ivCloudVideoThumbnail;
	private Button btnCancel;
	private String DeevicePlan;
	private String Auth;
	private String thingName;
	/**
	 * These are the server ids of the four phone entries, filled by dealResponse and passed on
	 * when the user edits the numbers. They are not reset between dialogs, so an entry type
	 * missing from a later reply keeps its earlier id.
	 */
	int PoliceNumber;
	int HospitalNumber;
	int FireAlarmNumber;
	int FamilyNumber;
	private AlertDialog alertDialog;
	/**
	 * This code ties the CALL_PHONE permission request to its answer in
	 * onRequestPermissionsResult.
	 */
	private int CALL_PHONE_REQUEST_CODE = 1001;
	/**
	 * The number is kept here so the permission callback can still dial it after the permission
	 * dialog returns.
	 */
	private String PhoneNumber;

	/**
	 * This only stores the clip's data. It must be called before the fragment's onCreate, which
	 * reads thingName to build the local path, and before onCreateView, which reads itemEvent,
	 * mTime, bookmark, Auth and device_id.
	 */
	public void setAlarmVideoPlayData(String url, String itemEvent,
									  String timeStamp, String time, int alarm_id, int bookmark, String device_id, String thingName, String DeevicePlan, String auth) {
		this.url = url;
		this.itemEvent = itemEvent;
		this.timeStamp = timeStamp;
		mTime = time;
		this.alarm_id = alarm_id;
		this.bookmark = bookmark;
		this.device_id = device_id;
		this.thingName = thingName;
		this.DeevicePlan = DeevicePlan;
		this.Auth = auth;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is the local copy of the clip, for example <external
		// storage>/H4Plus/com.selnevik.cloud/<thingName>.mp4. Playback, sharing and the thumbnail
		// all read this one path.
		PackagePath = SystemUtility.getExternalStoragePath()
				+ "/H4Plus/com.selnevik.cloud/" + thingName
				+ ".mp4";
		LOG.e("PackagePath : " + PackagePath);
		// This trims the app-data folder before any view exists. It does not touch the clip path
		// built above.
		isCheckFileCount();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sc_alarm_video_play, null);
		// Binding must come first, because initActionTitle and initView write to the bound views.
		unbinder = ButterKnife.bind(this, view);
		ftm = getActivity().getSupportFragmentManager();
		wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		gid = getCache().getGid();
		// The order matters. initActionTitle assigns the three action-bar buttons that initView's
		// role check may hide. initPlay needs the surface view found in initView, and
		// getCommentsList needs the adapter created there.
		initActionTitle();
		initView();
		hideMainBottom();
		initPlay();
		getCommentsList();
		// After one second the orientation is unlocked, letting device rotation reach
		// onConfigurationChanged.
		handler.sendEmptyMessageDelayed(CHANGE_LAYOUT, 1000);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// For the listed device kind, this resizes the player area to the full screen width and
		// the height SystemUtility.dip2px returns for 250.
		setFullView();
	}


	private void initView() {
		// If a local copy already exists, a frame chosen by the retriever is shown as a poster.
		// Pressing play hides the poster.
		File vediofile = new File(PackagePath);
		if (vediofile.exists()) {
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			media.setDataSource(PackagePath);
			Bitmap bitmap = media.getFrameAtTime();
			try {
				media.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			ivCloudVideoThumbnail.setImageBitmap(bitmap);
		}
		full_rl = (RelativeLayout) view.findViewById(R.id.cloud_alarm_history_play_rlt);
		full_rl.setBackgroundColor(getResources().getColor(R.color.black));
		set_rl = (RelativeLayout) view.findViewById(R.id.cloud_set_llt);
		msg_ll = (LinearLayout) view.findViewById(R.id.cloud_msg_v0);
		mSurfaceView = (SurfaceView) view
				.findViewById(R.id.cloud_history_play_sv);
		pb = (ProgressBar) view.findViewById(R.id.cloud_history_play_pb);

		seekBar = (SeekBar) view.findViewById(R.id.cloud_seekbar);
		seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		play = (ImageButton) view.findViewById(R.id.cloud_alarm_play);
		cloudMsgListView = (ListView) view.findViewById(R.id.cloud_msg_lv);
		currentTime = (TextView) view.findViewById(R.id.cloud_current_time);
		maxTime = (TextView) view.findViewById(R.id.cloud_max_time);
		cloudSnq = (ImageView) view.findViewById(R.id.cloud_snq);
		cloudDown = (ImageView) view.findViewById(R.id.cloud_down);
		cloudShare = (ImageView) view.findViewById(R.id.cloud_share);
		cloudSc = (ImageView) view.findViewById(R.id.cloud_sc);
		cloudDel = (ImageView) view.findViewById(R.id.cloud_del);

		bottom_rl = (RelativeLayout) view.findViewById(R.id.cloud_video_buttom);
		TextView send;
		comment = (EditText) view.findViewById(R.id.cloud_msg_ed);
		send = (TextView) view.findViewById(R.id.send_btn);
		commentRefresh = (ImageView) view.findViewById(R.id.ivSelnevikRefresh);
		comment_proressbar = (ProgressBar) view
				.findViewById(R.id.comment_proressbar);

		//监听 comment 文本输入框
		comment.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 0) {
					send.setTextColor(Color.parseColor("#2c8fda"));
				} else {
					send.setTextColor(Color.parseColor("#d6d9e1"));
				}
			}
		});

		// The playback controls stay hidden until onPrepared shows them.
		bottom_rl.setVisibility(View.GONE);

		// These clicks all go to onClick below, which switches on the view id.
		mSurfaceView.setOnClickListener(this);
		cloudSnq.setOnClickListener(this);
		cloudDown.setOnClickListener(this);
		cloudShare.setOnClickListener(this);
		cloudDel.setOnClickListener(this);
		play.setOnClickListener(this);
		// Roles other than admin and advance lose delete, bookmark, share and the telephone
		// button. A null Auth leaves them all visible.
		if (Auth != null) {
			if (!Auth.equals("admin")) {
				if (!Auth.equals("advance")) {
					actionRightleft3Image.setVisibility(View.GONE);
					actionRightleft2Image.setVisibility(View.GONE);
					actionRightRightImage.setVisibility(View.GONE);
					ivTelephone.setVisibility(View.GONE);
				}
			}
		}
		// This toggles the visibility of the whole player area, with isFullScreen tracking the
		// current state.
		ivSelnevikEnlarge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isFullScreen) {
					full_rl.setVisibility(View.GONE);

				} else {
					full_rl.setVisibility(View.VISIBLE);
				}
				isFullScreen = isFullScreen ? false : true;
			}
		});

		// The uploading indicator opens here and is closed by the reply handler in
		// getSelnevikCloudTelephone.
		ivTelephone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SelnevikDialog.showUploading.show();
				getSelnevikCloudTelephone();
			}
		});
		mAdapter = new AccountAdapter(getActivity());
		cloudMsgListView.setAdapter(mAdapter);
		// The comment is sent to the server and also added to the list at once, without waiting
		// for the reply. The next full reload from getCommentsList replaces this local entry with
		// the server's copy.
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String msg = comment.getText().toString();
				// An empty field sends nothing.
				if (msg != null && !msg.isEmpty()) {
					List<ParamBean> paramList = new ArrayList<>();
					ParamBean param = new ParamBean();
					param.setE("A0");
					param.setT(timeStamp);
					param.setU(mApp.getCache().getUsername());
					param.setC(msg);
					paramList.add(param);
					comment.setText("");

					SystemUtility.setSelnevikCloudAlarmImfoComment(mApp
									.getMemoryCache().getCloud("token"),
							msg,
							mApp.getMemoryCache().getCloud("id"),
							alarm_id,
							mApp.getMemoryCache().getCloud("email"));
					//添加comment到列表
					final AlarmVideoCommentsBean cmtBean = new AlarmVideoCommentsBean();
					cmtBean.setUser_email(mApp.getCache().getUsername());
					cmtBean.setTimeStamp(System.currentTimeMillis() + "");
					cmtBean.setContent(msg);
					commentList.add(cmtBean);
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		// The progress bar shown here is hidden only when the reload returns status 200.
		commentRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comment_proressbar.setVisibility(View.VISIBLE);
				getCommentsList();
			}
		});

	}

	/**
	 * This posts the token and the user id and then picks a next screen from the reply's status.
	 * Status 110102 opens the empty phone-number editor, 200 opens the number dialog, and any
	 * other status shows the server's msg as a toast.
	 */
	private void getSelnevikCloudTelephone() {
		String telephoneURL = SystemUtility.getSelnevikCloudTelephoneURL();
		JSONObject object = new JSONObject();
		JSONObject userObject = new JSONObject();
		try {
			object.put("token", mApp.getMemoryCache().getCloud("token"));
			userObject.put("id", mApp.getMemoryCache().getCloud("id"));
			object.put("user", userObject);
			org.apache.http.entity.ByteArrayEntity entity = null;
			try {
				entity = new org.apache.http.entity.ByteArrayEntity(object
						.toString().getBytes("UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type",
						"application/json"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			//HTTPS
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(MainApplication.mApp, telephoneURL, entity, "application/json", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
					SelnevikDialog.showUploading.close();
					String response = new String(bytes);
					Log.e("getSelnevikCloudTelephone----Response", response);
					// If the reply is not valid JSON, status stays 0 and msg stays empty, so the
					// last branch shows an empty toast.
					int status = 0;
					String msg = "";
					try {
						JSONObject object = new JSONObject(response);
						status = object.getInt("status");
						msg = object.getString("msg");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (status == 110102) {
						FragmentTransaction ft = ftm.beginTransaction();
						TelephoneNumbersFragment telephoneNumbersFragment = new TelephoneNumbersFragment();
						ft.replace(R.id.content_frame,
								telephoneNumbersFragment);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						ft.addToBackStack(null);
						ft.commit();

					} else if (status == 200) {
						dealResponse(response);
					} else {
						ToastUtil.showToast(msg);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * This builds the number dialog first and fills it from the reply afterwards. The row
	 * listeners read the label text at click time, so filling after wiring still dials the shown
	 * number.
	 */
	private void dealResponse(String response) {
		alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.sc_telephone_number_dialog);
		alertDialog.setCanceledOnTouchOutside(false);
		TextView tvPoliceDepartmentNumber = (TextView) alertDialog.findViewById(R.id.tvPoliceDepartmentNumber);
		TextView tvDemandingTelephoneNumber = (TextView) alertDialog.findViewById(R.id.tvDemandingTelephoneNumber);
		TextView tvFirePhoneNumber = (TextView) alertDialog.findViewById(R.id.tvFirePhoneNumber);
		TextView tvFamilyPhoneNumber = (TextView) alertDialog.findViewById(R.id.tvFamilyPhoneNumber);

		LinearLayout llPliceNumber = (LinearLayout) alertDialog.findViewById(R.id.llPliceNumber);
		LinearLayout llDemandingNumber = (LinearLayout) alertDialog.findViewById(R.id.llDemandingNumber);
		LinearLayout llFireNumber = (LinearLayout) alertDialog.findViewById(R.id.llFireNumber);
		LinearLayout llFamilyNumber = (LinearLayout) alertDialog.findViewById(R.id.llFamilyNumber);


		// A row with an empty label does not dial. Otherwise the trimmed number goes to callPhone.
		llPliceNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String s = tvPoliceDepartmentNumber.getText().toString().trim();
				if (s.length() != 0 && s != null) {
					callPhone(s);
				}
			}
		});
		llDemandingNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String s = tvDemandingTelephoneNumber.getText().toString().trim();
				if (s.length() != 0 && s != null) {
					callPhone(s);
				}
			}
		});
		llFireNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String s = tvFirePhoneNumber.getText().toString().trim();
				if (s.length() != 0 && s != null) {
					callPhone(s);
				}
			}
		});
		llFamilyNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String s = tvFamilyPhoneNumber.getText().toString().trim();
				if (s.length() != 0 && s != null) {
					callPhone(s);
				}
			}
		});

		TextView btnNo = (TextView) alertDialog.findViewById(R.id.btnNo);
		TextView btnYes = (TextView) alertDialog.findViewById(R.id.btnYes);
		btnNo.setText(getResources().getString(R.string.selnevik_cancle));
		btnYes.setText(getResources().getString(R.string.change_number));
		alertDialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		// The dialog opens the number editor with the four shown numbers and their server ids
		// under fixed keys. It hides the action-bar buttons first, because they belong to the
		// activity and would stay visible over the next screen.
		alertDialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				actionRightRightImage.setVisibility(View.GONE);
				actionRightleft2Image.setVisibility(View.GONE);
				actionRightleft3Image.setVisibility(View.GONE);
				FragmentTransaction ft = ftm.beginTransaction();
				Bundle bundle = new Bundle();
				bundle.putString("Police", tvPoliceDepartmentNumber.getText().toString());
				bundle.putString("Hospital", tvDemandingTelephoneNumber.getText().toString());
				bundle.putString("FireAlarm", tvFirePhoneNumber.getText().toString());
				bundle.putString("Family", tvFamilyPhoneNumber.getText().toString());
				bundle.putInt("PoliceNumber", PoliceNumber);
				bundle.putInt("HospitalNumber", HospitalNumber);
				bundle.putInt("FireAlarmNumber", FireAlarmNumber);
				bundle.putInt("FamilyNumber", FamilyNumber);
				TelephoneNumbersFragment telephoneNumbersFragment = new TelephoneNumbersFragment();
				telephoneNumbersFragment.setArguments(bundle);
				ft.replace(R.id.content_frame,
						telephoneNumbersFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
				alertDialog.dismiss();

			}
		});
		// Each phoneList entry has a type from "1" to "4" that picks its row. For example,
		// {"type":"3","phone":"...","id":7} fills the third row and sets FireAlarmNumber to 7.
		// Unknown types are skipped, and a repeated type overwrites the earlier one.
		try {
			JSONObject object = new JSONObject(response);
			JSONArray phoneList = object.getJSONArray("phoneList");
			for (int i = 0; i < phoneList.length(); i++) {
				JSONObject jsonObject = phoneList.getJSONObject(i);
				String type = jsonObject.getString("type");
				String phone = jsonObject.getString("phone");
				int id = jsonObject.getInt("id");
				switch (type) {
					case "1":
						tvPoliceDepartmentNumber.setText(phone);
						PoliceNumber = id;
						break;
					case "2":
						tvDemandingTelephoneNumber.setText(phone);
						HospitalNumber = id;
						break;
					case "3":
						tvFirePhoneNumber.setText(phone);
						FireAlarmNumber = id;
						break;
					case "4":
						tvFamilyPhoneNumber.setText(phone);
						FamilyNumber = id;
						break;
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 打电话
	 */
	public void callPhone(String phoneNum) {
		// ACTION_CALL dials without a confirmation screen, so it needs CALL_PHONE. Without the
		// permission, the number waits in PhoneNumber while the fragment asks for it.
		PhoneNumber = phoneNum;
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
				!= PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_REQUEST_CODE);
		} else {
			Intent intent = new Intent(Intent.ACTION_CALL);
			Uri data = Uri.parse("tel:" + phoneNum);
			intent.setData(data);
			startActivity(intent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The call is placed only if the first result is a grant. A denial, or an empty result
		// from a cancelled dialog, does nothing.
		if (requestCode == CALL_PHONE_REQUEST_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(Intent.ACTION_CALL);
				Uri data = Uri.parse("tel:" + PhoneNumber);
				intent.setData(data);
				startActivity(intent);
			}
		}
	}

	/**
	 * 获取评论列表
	 */
	private void getCommentsList() {

		// This asks for the first page of at most 100 comments on this alarm, sorted by id
		// ascending. A status-200 reply replaces the whole list.
		String url = SystemUtility.getSelnevikCloudVideoCommentstURL();
		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject object = new JSONObject();
		JSONObject valuesObject = new JSONObject();
		try {
			object.put("token", mApp.getMemoryCache().getCloud("token"));
			object.put("cursor", 0);
			object.put("pageSize", 100);
			object.put("sortName", "id");
			object.put("sortOrder", "ASC");
			valuesObject.put("bs_alarm_id", alarm_id);
			object.put("values", valuesObject);
			org.apache.http.entity.ByteArrayEntity entity = null;
			Log.e("CommentsList------->request", valuesObject.toString());
			try {
				entity = new org.apache.http.entity.ByteArrayEntity(object.toString().getBytes(
						"UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type",
						"application/json"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			//HTTPS
			client.setURLEncodingEnabled(true);
			client.post(MainApplication.mApp, url, entity, "application/json",
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
											  byte[] bytes) {
							String response = new String(bytes);
							Log.e("CommentsList------->request", response.toString());
							try {
								// Replies without the text "status" are ignored, and so are
								// non-200 statuses, which leave the old list and the spinner in
								// place.
								if (response.contains("status")) {
									JSONObject object = new JSONObject(
											response);
									int status = object.getInt("status");
									if (status == 200) {
										// The list is cleared only after a successful status, so a
										// failed reload keeps what was shown.
										commentList.clear();
										comment_proressbar
												.setVisibility(View.GONE);
										JSONArray list = object
												.getJSONArray("list");
										for (int j = 0; j < list.length(); j++) {
											JSONObject jsonObject = list
													.getJSONObject(j);

											int id = jsonObject.getInt("id");
											String content = jsonObject
													.getString("content");
											int user_id = jsonObject
													.getInt("user_id");
											String timeStamp = jsonObject
													.getString("timeStamp");
											int bs_alarm_id = jsonObject
													.getInt("bs_alarm_id");
											String user_email = jsonObject
													.getString("user_email");
											String read = jsonObject
													.getString("read");
											String avatar = jsonObject.getString("avatar");
											AlarmVideoCommentsBean bean = new AlarmVideoCommentsBean(
													id, content, user_id,
													timeStamp, bs_alarm_id,
													user_email, read, avatar);
											commentList.add(bean);
											mAdapter.notifyDataSetChanged();

										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  byte[] bytes, Throwable throwable) {

						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The adapter reads commentList from the fragment directly, so every change to that list must
	 * be followed by notifyDataSetChanged.
	 */
	private class AccountAdapter extends android.widget.BaseAdapter {

		private ViewHolder holder = null;
		private LayoutInflater mInflater;
		/**
		 * Other users' avatars show the default head icon while loading and when loading fails,
		 * and are decoded at reduced size and colour depth.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.selnevik_headicon)
				.showImageOnFail(R.drawable.selnevik_headicon)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).build();

		public AccountAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag. Both halves of the row are set
			// on every call, because a recycled row may still show the other side.
			holder = null;
			if (v == null) {
				holder = new ViewHolder();
				v = mInflater.inflate(R.layout.sc_item_cloud_comments, null);
				holder.othersMsgRlt = (RelativeLayout) v
						.findViewById(R.id.others_msg_rlt);
				holder.myMsgRlt = (RelativeLayout) v
						.findViewById(R.id.my_msg_rlt);
				holder.myMsg = (TextView) v.findViewById(R.id.my_msg_tv);
				holder.otherMsg = (TextView) v.findViewById(R.id.others_msg_tv);
				holder.otherHead = (ImageView) v.findViewById(R.id.other_head_imgv);
				holder.myHead = (RoundedImageView) v.findViewById(R.id.my_head_imgv);
				holder.tv_msg_time = (TextView) v.findViewById(R.id.tv_msg_time);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			AlarmVideoCommentsBean cmtBean = commentList.get(position);
			String user = cmtBean.getUser_email();
			String time = cmtBean.getTimeStamp();
			String cmt = cmtBean.getContent();

			holder.tv_msg_time.setText(DateUtils.getFormatedDateTime(time,
					"yyyy/MM/dd/ HH:mm:ss"));

			// A comment counts as mine when its email equals the signed-in username. Mine shows
			// the right-hand layout with the cached local avatar, and others show the left-hand
			// layout with the remote avatar.
			if (!user.equals(mApp.getCache().getUsername())) {
				holder.othersMsgRlt.setVisibility(View.VISIBLE);
				holder.myMsgRlt.setVisibility(View.GONE);
				holder.otherMsg.setText(cmt);
				if (cmtBean.getAvatar() != null) {
					ImageLoader.getInstance().displayImage(cmtBean.getAvatar(), holder.otherHead, options);
				}
			} else {
				holder.othersMsgRlt.setVisibility(View.GONE);
				holder.myMsgRlt.setVisibility(View.VISIBLE);
				holder.myMsg.setText(cmt);
				String mImageURI = mApp.getCache().getAccountImageURI(user);
				// With no cached avatar path, the photo is requested and this row keeps whatever
				// image it had.
				if (mImageURI != null && !mImageURI.isEmpty()) {
					Uri mSaveUri = Uri.fromFile(new File(mImageURI));
					holder.myHead.setImageURI(mSaveUri);
				} else {
					SystemUtility.sendGetUserPhoto(user);
				}
			}

			return v;
		}

		/**
		 * This caches the row's child views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView myMsg;
			RoundedImageView myHead;
			ImageView otherHead;
			TextView otherMsg;
			RelativeLayout othersMsgRlt;
			RelativeLayout myMsgRlt;
			TextView tv_msg_time;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape turns the player full-screen by hiding the title, the controls, the message
		// box, the list and the info strip. It also sets isCrossBottomVisible so onBack rotates
		// back instead of leaving.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideActionTitle();
			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(lp);
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			isCrossBottomVisible = true;
			set_rl.setVisibility(View.GONE);
			msg_ll.setVisibility(View.GONE);
			cloudMsgListView.setVisibility(View.GONE);
			rlAlarmVideoInfo.setVisibility(View.GONE);
			full_rl.setVisibility(View.VISIBLE);
			hideActionTitle();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showActionTitle();
			WindowManager.LayoutParams attr = getActivity().getWindow()
					.getAttributes();
			// Portrait clears the same window flags and restores everything landscape hid, then
			// sets the DB20 size again before the general layout runs below.
			attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(attr);
			getActivity()
					.getWindow()
					.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			isCrossBottomVisible = false;
			set_rl.setVisibility(View.VISIBLE);
			msg_ll.setVisibility(View.VISIBLE);
			cloudMsgListView.setVisibility(View.VISIBLE);
			rlAlarmVideoInfo.setVisibility(View.VISIBLE);
			showActionTitle();
			setFullView();
		}
		// This runs for both orientations and sizes the player from the new display size.
		initVideoWindowLayout();
	}

	/**
	 * In portrait the player is sized to 16:9 at full width. For example, a 1080 by 1920 screen
	 * gives 1080 by 1080*720/1280, which is 607 after integer division. In landscape it fills the
	 * display.
	 */
	private void initVideoWindowLayout() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();
		if (wmHeight > wmWidth) {
			mAViewHeight = wmWidth * 720 / 1280;
			mAViewWidth = wmWidth;
		} else {
			mAViewHeight = wmHeight;
			mAViewWidth = wmWidth;
		}
		setAView(mAViewWidth, mAViewHeight);
	}

	/**
	 * This applies only when SystemUtility.isDB20Device accepts device_id; otherwise the layout's
	 * own size stands.
	 */
	private void setFullView() {
		if (SystemUtility.isDB20Device(device_id)) {
			int wmWidth = wm.getDefaultDisplay().getWidth();
			int wmHeight = SystemUtility.dip2px(getActivity(), 250);
			RelativeLayout.LayoutParams mFullParams = (RelativeLayout.LayoutParams) full_rl
					.getLayoutParams();
			mFullParams.width = wmWidth;
			mFullParams.height = wmHeight;
			full_rl.setLayoutParams(mFullParams);
		}
	}

	/**
	 * This applies only when SystemUtility.isDB20Device accepts device_id, the same check as
	 * setFullView.
	 */
	private void setAView(int width, int height) {
		if (SystemUtility.isDB20Device(device_id)) {
			RelativeLayout.LayoutParams mFullParams = (RelativeLayout.LayoutParams) full_rl
					.getLayoutParams();
			mFullParams.width = width;
			mFullParams.height = height;
			LOG.e("wmWidth................" + wmWidth + "...........wmHeight === "
					+ wmHeight);
			full_rl.setLayoutParams(mFullParams);
		}
	}

	/**
	 * The title views and the three right-hand buttons belong to the activity, not to this
	 * fragment, which is why onBack, the purchase dialogs and deletion hide them again.
	 */
	private void initActionTitle() {
		setActionTitle();
		RelativeLayout action_bar = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);

		action_bar.setBackgroundResource(R.color.h4_main_live_bg);
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.action_menuAndback);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(
				R.id.action_center_title_name);

		// Event codes without a match leave the name label as the layout sets it.
		if (itemEvent.equals("36") || itemEvent.equals("A1")) {
			tvAlarmVideoName.setText(R.string.selnevik_cloud_alarm_sensor);

		} else if (itemEvent.equals("35")) {
			tvAlarmVideoName.setText(R.string.selnevik_cloud_alarm_pressed);

		} else if (itemEvent.equals("15")) {
			tvAlarmVideoName.setText(R.string.k1_itemevent_tamper);
		}
		tvAlarmVideoTime.setText(mTime);

		actionCenterTitleName.setOnClickListener(this);
		actionCenterTitleName.setVisibility(View.GONE);

		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		actionRightRightImage = (ImageButton) getActivity().findViewById(
				R.id.action_right_right_image);
		actionRightleft2Image = (ImageButton) getActivity().findViewById(
				R.id.action_right_left2_image);
		actionRightleft3Image = (ImageButton) getActivity().findViewById(
				R.id.action_right_left3_image);
		actionRightRightImage.setImageResource(R.drawable.selnevik_share03);
		// The icon reflects the bookmark state passed in, and voideBookMark swaps it after a
		// confirmed change.
		if (bookmark == 0) {
			actionRightleft2Image
					.setImageResource(R.drawable.selnevik_collect01);
		} else {
			actionRightleft2Image
					.setImageResource(R.drawable.selnevik_collect02);
		}
		actionRightleft3Image.setImageResource(R.drawable.selnevik_delete);

		actionRightRightImage.setVisibility(View.VISIBLE);
		actionRightleft2Image.setVisibility(View.VISIBLE);
		actionRightleft3Image.setVisibility(View.VISIBLE);
		actionRightRightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// On the Free plan the share button only offers an upgrade. Other plans download
				// the clip if needed and then offer to share it.
				if (DeevicePlan.equals("Free")) {
					videoShare();
				} else {
					openOrDownload();
				}
			}
		});
		actionRightleft2Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The indicator is given 5000 so it closes by itself. A successful reply does not
				// close it here, while other replies close it in BookmarkOnFailure or onFailure.
				SelnevikDialog.showUploading.show(5000);
				voideBookMark();
			}
		});
		actionRightleft3Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delVideo();
			}
		});
		actionBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}

	/**
	 * Any non-200 bookmark reply lands here. The dialog offers cancel, or opening the purchase
	 * screen.
	 */
	private void BookmarkOnFailure() {
		SelnevikDialog.showUploading.close();
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.sc_bookmark_failed_dialog);
		dialog.setCanceledOnTouchOutside(false);
		TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		tv_content.setText(getActivity().getString(R.string.cloud_bookmark_failure));
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setText(getActivity().getString(R.string.db20_set_cancel));
		btnCancel.setTextColor(getResources().getColor(R.color.db20_live_quality));
		btnCancel.setBackgroundResource(R.drawable.sc_left_down_rounded_corners_shape);
		Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		btnOk.setText(getActivity().getString(R.string.cloud_upgrade));
		btnOk.setTextColor(getResources().getColor(R.color.white));
		btnOk.setBackgroundResource(R.drawable.sc_right_down_rounded_corners_shape);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SelnevikCloudPurchaseFragment purchaseFragment = new SelnevikCloudPurchaseFragment();
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, purchaseFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
				// The activity's action-bar buttons are hidden before leaving, because the
				// purchase screen would otherwise inherit them.
				actionRightleft2Image.setVisibility(View.GONE);
				actionRightleft3Image.setVisibility(View.GONE);
				dialog.dismiss();
			}
		});

	}

	/**
	 * 收藏/取消收藏当前 AlarmVideo
	 */
	private void voideBookMark() {
		// The request asks for the opposite of the current state: bookmark 0 sends true and
		// anything else sends false. The local state and icon change only after status 200.
		String videoBookmarkURL = SystemUtility.getSelnevikCloudVideoBookmarkURL();
		JSONObject object = new JSONObject();
		try {
			object.put("token", mApp.getMemoryCache().getCloud("token"));
			if (bookmark == 0) {
				object.put("bookmark", true);
			} else {
				object.put("bookmark", false);
			}
			object.put("alarm_id", alarm_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("videoBookmark---Request", "alarm_id=" + alarm_id + ", bookmark=" + (bookmark == 0));
		org.apache.http.entity.ByteArrayEntity entity = null;
		try {
			entity = new org.apache.http.entity.ByteArrayEntity(object.toString().getBytes(
					"UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type",
					"application/json"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		//HTTPS
		AsyncHttpClient client = new AsyncHttpClient();

		client.setURLEncodingEnabled(true);
		client.post(MainApplication.mApp, videoBookmarkURL, entity,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] bytes) {
						String response = new String(bytes);
						Log.e("videoBookmark---Response", response.toString());
						int status = 0;
						try {
							status = new JSONObject(response)
									.getInt("status");
							new JSONObject(response).getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (status == 200) {
							if (bookmark == 0) {
								bookmark = 1;
								actionRightleft2Image
										.setImageResource(R.drawable.selnevik_collect02);

							} else {
								bookmark = 0;
								actionRightleft2Image
										.setImageResource(R.drawable.selnevik_collect01);
							}

						} else {
							// An HTTP-level failure shows a toast instead, in onFailure below.
							BookmarkOnFailure();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] bytes, Throwable throwable) {
						SelnevikDialog.showUploading.close();
						ToastUtil.showToast("Bookmarking failed");
					}
				});
	}

	/**
	 * This is the Free-plan share prompt. It uses the same dialog layout as the bookmark failure,
	 * with different text, and its confirm button opens the purchase screen.
	 */
	private void videoShare() {
		SelnevikDialog.showUploading.close();
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.sc_bookmark_failed_dialog);
		dialog.setCanceledOnTouchOutside(false);
		TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		tv_content.setText(getActivity().getString(R.string.selnevik_cloud_video_share));
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setText(getActivity().getString(R.string.db20_set_cancel));
		btnCancel.setTextColor(getResources().getColor(R.color.db20_live_quality));
		btnCancel.setBackgroundResource(R.drawable.sc_left_down_rounded_corners_shape);
		Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		btnOk.setText(getActivity().getString(R.string.cloud_upgrade));
		btnOk.setTextColor(getResources().getColor(R.color.white));
		btnOk.setBackgroundResource(R.drawable.sc_right_down_rounded_corners_shape);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SelnevikCloudPurchaseFragment purchaseFragment = new SelnevikCloudPurchaseFragment();
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.content_frame, purchaseFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
				actionRightleft2Image.setVisibility(View.GONE);
				actionRightleft3Image.setVisibility(View.GONE);
				dialog.dismiss();
			}
		});

	}

	/**
	 * onStop and onDestroy set this. It stops the timer task from reading the player, and it makes
	 * play() reset and re-prepare instead of resuming.
	 */
	private boolean isStop = false;

	/**
	 * Only the listeners and the surface callback are set here. The data source is set later, in
	 * isCheckFileExists or in the download's onSuccess.
	 */
	private void initPlay() {
		holder = mSurfaceView.getHolder();
		holder.addCallback(this);
		// SURFACE_TYPE_PUSH_BUFFERS matters only on old platform versions; newer ones set the
		// surface type themselves.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		player = new MediaPlayer();
		player.setOnSeekCompleteListener(this);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		currDisplay = getActivity().getWindowManager().getDefaultDisplay();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
		player.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * The play button hides once a seek lands, whether the seek came from the seek bar or from
	 * onPrepared restoring a position.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		play.setVisibility(View.GONE);

	}

	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isSeeking = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isSeeking = false;
			// Releasing the thumb resumes a paused or finished clip before seeking, so a drag
			// always ends in playback at the chosen millisecond.
			if (player.isPlaying()) {
				player.seekTo(seekBar.getProgress());
			} else {
				player.start();
				player.seekTo(seekBar.getProgress());
			}
			play.setVisibility(View.GONE);

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
		}
	};

	/**
	 * This runs every 200 ms on the Timer thread. It posts UPDATE_TIME so the label is updated on
	 * the main thread's handler, and it synchronizes on itself so onDestroy can release the player
	 * between runs.
	 */
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public synchronized void run() {
			if (isStop || isSeeking) {
				return;
			}
			current_time = player.getCurrentPosition();
			seekBar.setProgress(current_time);
			// After completion, play_complete stays true and label updates stop until the player
			// is playing again.
			if (player.isPlaying()) {
				play_complete = false;
			}
			if (!play_complete) {
				handler.sendEmptyMessage(UPDATE_TIME);
				seekBar.setProgress(current_time);
			}
		}
	};

	private Timer mTimer;

	private LinearLayout msg_ll ;

	private RelativeLayout set_rl;

	/**
	 * This handler is created on the main thread, so timer and delayed posts reach the views
	 * through it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TIME_OUT:

					break;
				case UPDATE_TIME:
					// The label follows the last polled position.
					currentTime.setText(time2String(current_time));
					break;
				case PLAY_END:
					// Finishing shows the play button and sets both time labels to the duration.
					play.setVisibility(View.VISIBLE);
					if (player != null) {
						max = player.getDuration();
						String max_time = time2String(max);
						maxTime.setText(max_time);
						currentTime.setText(max_time);
					}
					break;
				case HIDE_BOTTOM:
					break;
				case CHANGE_LAYOUT:
					// The delayed post can arrive after the fragment has left its activity, so it
					// checks that the activity still exists.
					if (getActivity() != null) {
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					}
					break;
			}
		}
	};
	private String date = null;

	private ImageView cloudDel;

	private boolean isCrossBottomVisible;

	/**
	 * This writes the frame at time milliseconds from filePath as a PNG. Snapshots (b true) go to
	 * the snapshot folder and downloads (b false) go to the record folder. File names use a
	 * timestamp to the second, so two calls in the same second write the same name. A
	 * RuntimeException from the retriever skips the write without notice.
	 */
	private void Screenshot(int time, boolean b) {
		String fileName = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			// getFrameAtTime expects microseconds
			Bitmap bitmap = retriever.getFrameAtTime(time * 1000L);

			if (bitmap != null) {
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyyMMdd_HHmmss", Locale.US);
				date = sDateFormat.format(new java.util.Date());
				// A snapshot goes to the album's pictures. A download's frame is the thumbnail of the
				// clip that cloud_down then copies to the same name with ".mp4", as the album's
				// records pair them.
				file = SystemUtility.DB20_VIDEO_FILE_NAME + date + ".mp4";
				fileName = b ? SystemUtility.getPT180SnapshotPath(gid, SystemUtility.DB20_PIC_FILE_NAME + date + ".png")
						: SystemUtility.getPT180RecordPath(gid, SystemUtility.DB20_VIDEO_FILE_NAME + date + ".png");
				File bitmapFile = new File(fileName);
				// When the folder is missing it is created first. FileOutputStream below creates
				// the file in either case.
				if (!bitmapFile.getParentFile().exists()) {
					bitmapFile.getParentFile().mkdirs();
					bitmapFile = new File(fileName);
					try {
						bitmapFile.createNewFile();
					} catch (IOException e) {

					}

				}
				FileOutputStream bitmapWtriter = null;
				try {
					try {
						bitmapWtriter = new FileOutputStream(bitmapFile);
						// PNG is lossless, so the quality value 60 does not change the output.
						bitmap.compress(Bitmap.CompressFormat.PNG, 60,
								bitmapWtriter);
						bitmapWtriter.flush();


					} catch (Exception e) {
						e.printStackTrace();
					}
				} finally {
					if (bitmapWtriter != null) {
						try {
							bitmapWtriter.close();
						} catch (IOException e) {

						}
					}
				}
			}
		} catch (RuntimeException e) {

		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This formats milliseconds as minutes and seconds. For example, 125000 gives minute 2 and
	 * second (125000 - 120000) / 1000 = 5, so "02:05". Minutes are not wrapped into hours, so
	 * three hours shows "180:00".
	 */
	private String time2String(int maxTime) {
		int minute = (maxTime / 1000) / 60;
		int second = (maxTime - minute * 60 * 1000) / 1000;
		return num2String(minute) + ":" + num2String(second);
	}

	/**
	 * Single digits get a leading zero: 5 becomes "05" and 12 stays "12".
	 */
	private String num2String(int num) {
		String result = "" + num;
		if (num < 10) {
			result = "0" + num;
		}
		return result;
	}

	/**
	 * This runs after every prepareAsync, both the first one and the re-prepare after onStop. It
	 * restores the last position, sizes the seek bar to the duration in milliseconds, shows the
	 * controls and starts playing.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Zero means there is no saved position, so playback starts at the beginning.
		if (current_time != 0) {
			player.seekTo(current_time);
		}
		max = player.getDuration();
		String max_time = time2String(max);
		maxTime.setText(max_time);
		seekBar.setMax(max);
		isStop = false;
		havePrepare = true;
		bottom_rl.setVisibility(View.VISIBLE);
		pb.setVisibility(View.GONE);
		player.start();
		// Only one timer is ever made, and later prepares reuse it. The task was scheduled once on
		// it.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(mTimerTask, 0, 200);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.cloud_history_play_sv:
				// Tapping the video before the first prepare is ignored. Afterwards, a tap pauses
				// playback if it is running and otherwise does nothing.
				if (!havePrepare)
					return;
				if (player != null && player.isPlaying()) {
					player.pause();
					play.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.cloud_alarm_play:
				play.setVisibility(View.GONE);
				ivCloudVideoThumbnail.setVisibility(View.GONE);
				play();
				break;
			case R.id.cloud_snq:
				Screenshot(current_time, true);
				break;
			case R.id.cloud_down:
				// Screenshot must run first, because it sets file to the same timestamped name
				// that the clip copy then uses. The PNG and the MP4 then sit side by side in the
				// record folder.
				if (isDown) {
					Screenshot(0, false);
					String fileName = SystemUtility.getPT180RecordPath(gid,
							file);
					copyFile(PackagePath, fileName);
				}
				break;
			case R.id.cloud_share:
				shareMultipleHistory();
				break;
			case R.id.cloud_del:
				delVideo();
				break;
			default:
				break;
		}
	}

	/**
	 * This streams the file in small chunks and creates or overwrites newPath. A missing source
	 * copies nothing. Errors are only printed, and the result is true in every case.
	 */
	public boolean copyFile(String oldPath, String newPath) {
		LOG.e("oldPath::::" + oldPath);
		LOG.e("newPath::::" + newPath);
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				try (InputStream inStream = new FileInputStream(oldPath);
						FileOutputStream fs = new FileOutputStream(newPath)) {
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread;
						System.out.println(bytesum);
						fs.write(buffer, 0, byteread);
					}
				}
			}

		} catch (Exception e) {

			e.printStackTrace();

		}
		return true;
	}

	/**
	 * A file that exists but yields no thumbnail counts as broken and is deleted, so play()
	 * downloads it again. A readable file is handed to the player and prepared, and only then is
	 * the answer true.
	 */
	private boolean isCheckFileExists() {
		boolean isHasFile = false;
		File file = new File(PackagePath);
		if (file.exists()) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
					PackagePath, MediaStore.Video.Thumbnails.MINI_KIND);
			if (bitmap == null) {
				file.delete();
			} else {
				try {
					player.setDataSource(PackagePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				filePath = PackagePath;
				player.prepareAsync();
				bWidth = bitmap.getWidth();
				bHeight = bitmap.getHeight();
				initVideoWindowLayout();
				isDown = true;
				isHasFile = true;
			}
		}
		return isHasFile;
	}

	/**
	 * This keeps the app-data folder built here below three entries by deleting one entry when
	 * there are three or more. The one deleted is whichever listFiles returns first, and listFiles
	 * promises no order.
	 */
	private void isCheckFileCount() {
		String filePath = SystemUtility.getExternalStoragePath()
				+ "/Android/data/" + "com.selnevik.selnevik";
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}

		File[] files = file.listFiles();
		if (files != null && files.length >= 3) {
			files[0].delete();
		}
	}

	/**
	 * The first call looks for a usable local copy and downloads one otherwise. Later calls do
	 * nothing while playing, re-prepare after onStop, and otherwise resume a pause.
	 */
	private void play() {
		if (!havePrepare) {
			pb.setVisibility(View.VISIBLE);
			if (isCheckFileExists()) {
				return;
			}
			AsyncHttpClient client = new AsyncHttpClient();

			//HTTPS
			client.setURLEncodingEnabled(true);
			File file = new File(PackagePath);
			// The download writes straight to PackagePath, so a finished download becomes the
			// local copy used for later visits, sharing and the thumbnail.
			client.get(url, new FileAsyncHttpResponseHandler(file) {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
					// A failure with an exception deletes the partial file, so the next attempt
					// does not treat it as a finished clip.
					if (throwable != null) {
						file.delete();
					}
					pb.setVisibility(View.GONE);
					play.setVisibility(View.VISIBLE);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					try {
						if (player != null) {
							filePath = file.getAbsolutePath();
							player.setDataSource(filePath);
							player.prepareAsync();
							// The thumbnail check decides whether the clip counts as downloaded.
							// When it succeeds, the copy becomes available to the download button
							// and the system media scanner is told about the file.
							Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(
									PackagePath, MediaStore.Video.Thumbnails.MINI_KIND);
							if (bitmap == null) {
							} else {
								bWidth = bitmap.getWidth();
								bHeight = bitmap.getHeight();
								LOG.e("ddd width = " + bWidth);
								initVideoWindowLayout();
								isDown = true;
								Uri localUri = Uri.fromFile(new File(PackagePath));
								Intent localIntent = new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								localIntent.setData(localUri);
								getActivity().sendBroadcast(localIntent);
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		} else if (player != null) {
			if (player.isPlaying()) {
				return;
			}
			// After stop the player must be reset and prepared again, and onPrepared then seeks
			// back to current_time.
			if (isStop) {
				try {
					player.reset();
					player.setDataSource(filePath);
					player.prepareAsync();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				player.start();
				play.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Both branches hide the activity's action-bar buttons and return true.
	 */
	@Override
	public boolean onBack() {
		actionRightRightImage.setVisibility(View.GONE);
		actionRightleft2Image.setVisibility(View.GONE);
		actionRightleft3Image.setVisibility(View.GONE);
		// In landscape, back only turns the screen upright. The delayed CHANGE_LAYOUT unlocks
		// rotation again 2500 ms later, and a second back then leaves.
		if (isCrossBottomVisible) {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			handler.sendEmptyMessageDelayed(CHANGE_LAYOUT, 2500);
		} else {
			ftm.popBackStack();
			if (getActivity() != null) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// Pending messages are dropped so a delayed CHANGE_LAYOUT cannot unlock rotation after
			// this screen is gone.
			handler.removeCallbacksAndMessages(null);
		}

		return true;
	}

	/**
	 * The player is stopped only if it has been prepared. isStop makes the timer stop polling and
	 * makes play() re-prepare. current_time is kept for the seek in onPrepared.
	 */
	@Override
	public void onStop() {
		if (player != null && havePrepare) {
			player.stop();
			play.setVisibility(View.VISIBLE);
			isStop = true;
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled and the player released while no timer task runs, because the
		// task reads from player; a run already waiting then sees isStop and returns.
		synchronized (mTimerTask) {
			isStop = true;
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			if (player != null) {
				player.release();
				player = null;
			}
		}
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The delay gives the timer a last poll before PLAY_END writes the duration to the labels.
		play_complete = true;
		handler.sendEmptyMessageDelayed(PLAY_END, 300);
	}

	/**
	 * The OkHttp download writes to the same folder and file name as PackagePath and is tagged
	 * with this fragment, so the cancel button can stop it and delete the partial file.
	 */
	public void openOrDownload() {
		videoFile = new File(PackagePath);
		Log.e("AlarmVideoUrl", url);
		if (videoFile.exists()) {
			//直接分享
			showDownloadVideoCompletedDialog();
		} else {
			//下载后再分享
			GetRequest request = (GetRequest) OkHttpUtils.get(url).tag(this);
			request.execute(new DownloadFileCallBack(SystemUtility.getExternalStoragePath() + "/H4Plus/com.selnevik.cloud", thingName + ".mp4"));
		}
	}

	/**
	 * This is the download progress dialog. Its cancel button cancels every request tagged with
	 * this fragment, deletes the partial file and closes the dialog.
	 */
	private void showDownLoadVideoDialog() {
		videoBuild = new Dialog(getActivity(), R.style.dialog);
		videoBuild.show();
		Window window = videoBuild.getWindow();
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.sc_download_video_dialog);
		videoBuild.setCanceledOnTouchOutside(false);
		roundProgressBar = (ProgressBar) videoBuild.findViewById(R.id.roundProgressBar);
		btnCancel = (Button) videoBuild.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OkHttpUtils.getInstance().cancelTag(AlarmVideoPlaybackFragment.this);
				videoFile.delete();
				videoBuild.dismiss();
			}
		});

	}

	/**
	 * 视频下载完成
	 */
	private void showDownloadVideoCompletedDialog() {
		// The share-ready dialog shows a frame of the local clip and offers the system share
		// sheet.
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.sc_downlaod_video_success_dialog);
		dialog.setCanceledOnTouchOutside(false);
		ImageView ivShareVideoImage = (ImageView) dialog.findViewById(R.id.ivShareVideoImage);
		Button btnNotNow = (Button) dialog.findViewById(R.id.btnNotNow);
		Button btnShare = (Button) dialog.findViewById(R.id.btnShare);
		btnNotNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareMultipleHistory();
				dialog.dismiss();
			}
		});
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		media.setDataSource(PackagePath);
		Bitmap bitmap = media.getFrameAtTime();
		try {
			media.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		ivShareVideoImage.setImageBitmap(bitmap);
	}

	/**
	 * The constructor opens the progress dialog, so videoBuild and roundProgressBar exist before
	 * any progress or success callback uses them.
	 */
	private class DownloadFileCallBack extends FileCallback {
		public DownloadFileCallBack(String destFileDir, String destFileName) {
			super(destFileDir, destFileName);
			showDownLoadVideoDialog();
		}

		@Override
		public void onSuccess(File file, Call call, Response response) {
			showDownloadVideoCompletedDialog();
			videoBuild.dismiss();
		}


		@Override
		public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
			// This turns the progress fraction into whole percent with the hundredths dropped. For
			// example, 0.4567 becomes Math.round(4567.0) = 4567, then 45.67, then 45.
			int round = (int) (Math.round(progress * 10000) * 1.0f / 100f);
			roundProgressBar.setProgress(round);
		}

		/**
		 * A failed download removes the partial file, so openOrDownload will not later treat it as
		 * complete.
		 */
		public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
			videoFile.delete();
		}
	}

	/**
	 * 分享视频
	 */
	public void shareMultipleHistory() {


		Uri imageUri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			imageUri = FileProvider.getUriForFile(getActivity(), "com.meltazo.h4plus.fileprovider", new File(PackagePath));
		} else {
			imageUri = Uri.fromFile(new File(PackagePath));
		}

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		shareIntent.setType("video/*");
		startActivity(Intent.createChooser(shareIntent, ""));
		// The media scanner is also told about the clip, so it appears in gallery apps.
		Uri localUri = Uri.fromFile(new File(PackagePath));
		Intent localIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		localIntent.setData(localUri);
		getActivity().sendBroadcast(localIntent);
	}

	/**
	 * Deletion asks for confirmation first, using the same dialog layout as the bookmark prompt
	 * with delete wording.
	 */
	private void delVideo() {
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.sc_bookmark_failed_dialog);
		dialog.setCanceledOnTouchOutside(false);
		TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		tv_content.setText(getActivity().getString(R.string.cloud_delete_video));
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setText(getActivity().getString(R.string.db20_set_cancel));
		Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		btnOk.setText(getActivity().getString(R.string.selnevik_main_device_list_delete));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				SelnevikDialog.showUploading.show();
				delSelnevikCloudAlarm();
			}
		});
	}

	private void delSelnevikCloudAlarm() {
		SelnevikDialog.showUploading.show(10000);
		String urlString = SystemUtility.delSelnevikCloudAlarmListURL();
		AsyncHttpClient client = new AsyncHttpClient();
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		try {
			jsonObject.put("token", mApp.getMemoryCache().getCloud("token"));
			// The server takes a list of ids, and this sends a list holding only this alarm.
			jsonArray.put(alarm_id);
			jsonObject.put("alarm_ids", jsonArray);
			org.apache.http.entity.ByteArrayEntity entity = null;
			try {
				entity = new org.apache.http.entity.ByteArrayEntity(jsonObject.toString().getBytes(
						"UTF-8"));
				entity.setContentType(new BasicHeader("Content-Type", "application/json"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			//HTTPS
			client.setURLEncodingEnabled(true);
			client.post(MainApplication.mApp, urlString, entity, "application/json", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
					SelnevikDialog.showUploading.close();
					String response = new String(bytes);
					try {
						JSONObject object = new JSONObject(response);
						// On success the screen leaves itself and hides the delete button it
						// placed on the activity's action bar. Other statuses just close the
						// indicator.
						if (object.getInt("status") == 200) {
							actionRightleft3Image.setVisibility(View.GONE);
							ftm.popBackStack();
							ToastUtil.showToast(getString(R.string.cloud_delete_video_success));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
					SelnevikDialog.showUploading.close();
					ToastUtil.showToast("delete failed");
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// After unbinding, the ButterKnife-bound fields must not be used, even by late network
		// callbacks.
		unbinder.unbind();
	}
}
