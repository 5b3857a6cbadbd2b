/*
 * Lets the user view and edit their account: nickname, head icon, password change, logout and
 * account deletion. onCreateView wires the views, and most clicks land in onClick, which opens
 * popups, dialogs or the change-password fragment. A new head icon takes one of two routes. Either
 * a camera capture into tempFile or a gallery pick is passed to ClipHeaderActivity for cropping,
 * and setPicToView then shows the result and passes it to SystemUtility.setHeadIcon. Nickname
 * edits go straight into the app cache, and onStop compares the cache with the name read in
 * onCreate to decide whether to call setUserAlias. Both logout paths clear cached credentials,
 * stop MQTT on a background thread and finish the activity.
 */
package com.selnevik.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.MainApplication;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.custom.clipheader.ClipHeaderActivity;
import com.selnevik.custom.view.EditeAccountPopupWindow;
import com.selnevik.custom.view.SelectPicPopupWindow;
import com.selnevik.event.ViewUpdateHeadIconEvent;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.StatusBarUtils;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class EditeAccountFragment extends AccountBaseFragment {
	private static final Log LOG = Log.getLog();
	private RelativeLayout changpwdBtn;
	private Button delpwdBtn;
	private EditText UserName_ed;
	private ImageView iv_head_icon;
	/**
	 * Current head-icon URI. onResume loads it from the cached path, or a successful crop replaces
	 * it, and onStop reads it together with isSetHeadIcon.
	 */
	private Uri uri;

	private ImageView name_exit_iv, name_delete_iv;
	/**
	 * Nickname as cached when the fragment was created; onStop compares the live cache against it
	 * to detect an edit.
	 */
	private String name;

	private EditeAccountPopupWindow menuWindow;
	private SelectPicPopupWindow menuWindowSelectPic;
	private FragmentManager ftm;

	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them: capture and
	 * pick results are routed into cropping, and the crop result into setPicToView.
	 */
	private static final int RESULT_CAPTURE = 100;
	private static final int RESULT_PICK = 101;
	private static final int CROP_PHOTO = 102;
	/**
	 * Shared capture target. takePicture hands it to the camera as EXTRA_OUTPUT, and the
	 * RESULT_CAPTURE branch reads it back, which is why that branch never looks at the returned
	 * intent.
	 */
	private File tempFile;

	/**
	 * Set only when a crop succeeds. onStop then sends the freshly cropped icon, but not one
	 * merely loaded from the cache in onResume. onStop resets it each time.
	 */
	private boolean isSetHeadIcon = false;

	private View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		name = mApp.getCache().getUserNickname();
		// Fixed name at the external storage root, so each capture overwrites the previous one.
		tempFile = new File(Environment.getExternalStorageDirectory()
				+ "/h4plus.jpg");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_activity_userinfo, null);
		ftm = getFragmentManager();
		// initActionTitle looks its views up through getActivity(), not the inflated layout, so
		// the activity must already hold the action bar.
		initActionTitle();
		initView();
		hideMainBottom();
		return view;
	}

	private void initActionTitle() {
		// 标题相关
		RelativeLayout mTitlt_rl = (RelativeLayout) getActivity().findViewById(
				R.id.h4_actionBar_rlt);
		// 标题背景颜色
		mTitlt_rl.setBackgroundColor(getResources().getColor(
				R.color.h4_main_live_bg));
		// 设置状态栏颜色
		StatusBarUtils.setWindowStatusBarColor(getActivity(),
				R.color.h4_main_live_bg);

		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.action_menuAndback);
		actionBack.setImageResource(R.drawable.smanso_ic_back);
		TextView actionCenterName = (TextView) getActivity().findViewById(
				R.id.action_center_title_name);
		actionCenterName.setText(R.string.selnevik_account);
		actionCenterName.setVisibility(View.VISIBLE);
		// The back button belongs to the activity, but its clicks come to this fragment's onClick
		// under action_menuAndback.
		actionBack.setOnClickListener(this);

		ImageButton right = (ImageButton) getActivity().findViewById(
				R.id.action_right_right_image);
		right.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
		// The stored path is keyed by username; a null or empty value leaves the current image
		// untouched. It is re-read on every resume, so a path written while the fragment was
		// paused shows up.
		String mImageURI = mApp.getCache().getAccountImageURI(mApp.getCache().getUsername());
		if(mImageURI !=null && !mImageURI.isEmpty()){
			uri = Uri.fromFile(new File(mImageURI));
			iv_head_icon.setImageURI(uri);
		}
	}

	@Override
	public boolean onBack() {
		showToggle();
		return super.onBack();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:
			onBack();
			break;
		case R.id.edit_delete_iv:
			UserName_ed.setText("");
			break;
		case R.id.iv_head_icon:
			showChooseDialog();
			break;
		case R.id.edit_exit_iv:

			// Enables the field and focuses it, which makes the focus listener swap the icons,
			// then moves the cursor to the end; setSelection is skipped for empty text.
			UserName_ed.setEnabled(true);
			UserName_ed.requestFocus();
			if (UserName_ed.getText().length() != 0)
				UserName_ed.setSelection(UserName_ed.getText().length());
			break;
		case R.id.changpwdBtn:
			// addToBackStack lets Back return to this fragment instead of leaving the screen.
			ChangePasswordFragment changePassword = new ChangePasswordFragment();
			FragmentTransaction ft = ftm.beginTransaction();
			ft.replace(R.id.content_frame, changePassword);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.log_out_rl:
			logOut();
			break;
		case R.id.logoutBtn:
			logOut();
			break;
		case R.id.delpwdBtn:

			// The popup receives this fragment as its listener plus the cached username and
			// password, and is centred on the activity's RelativeLayout01.
			menuWindow = new EditeAccountPopupWindow(getActivity(), this,mApp
					.getCache().getUsername(), mApp.getCache().getPassword());
			menuWindow.showAtLocation(
					(View) getActivity().findViewById(R.id.RelativeLayout01),
					Gravity.CENTER, 0, 0);
			break;
			default:
				break;
		}
	}

	private void logOut() {
		// Full-screen confirmation dialog. The button with the ok id carries the "no" text and
		// only dismisses, while the cancel-id button carries "yes" and performs the logout.
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.h4_custom_dialog);

		Button cancelButton = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
		cancelButton
				.setBackgroundResource(R.drawable.w120_bt_gray_selector_right);
		okButton.setBackgroundResource(R.drawable.w120_bt_blue_selector_left);
		cancelButton.setTextColor(getResources().getColor(
				R.color.h4_share_ac_text));
		okButton.setTextColor(getResources().getColor(R.color.white));
		// 设置按钮内容
		okButton.setText(R.string.selnevik_no);
		cancelButton.setText(R.string.selnevik_yes);
		prv_warning.setText(R.string.selnevik_reminder);
		dialog_tv.setText(R.string.selnevik_main_left_log_out_content);
		dialog_tv.setTextSize(19);

		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				build.dismiss();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SystemUtility.sendLogout();
				// MQTT teardown runs on a new thread, so the click handler does not wait for it
				// before clearing the cache and finishing.
				new Thread(new Runnable() {
					public void run() {
						NativeAgent.destroyAllMqtt();
					}
				}).start();
				// Clears session data only: the account manager, gid, device id and password. The
				// username stays cached, unlike the deletion path in showDelHint.
				MainApplication.AccountManager.clear();
				mApp.getCache().setH4Gid("");
				mApp.getCache().setIP116DeviceId("");
				mApp.getCache().setPassword("");
				mApp.isSendGCMNotifiaction = null;
				build.dismiss();
				getActivity().finish();
			}

		});

	}

	private void initView() {
		ImageView imageView = (ImageView) view
				.findViewById(R.id.imageView1);
		imageView.setColorFilter(getResources().getColor(R.color.white));

		RelativeLayout rl_icon = (RelativeLayout) view.findViewById(R.id.rl_icon);
		iv_head_icon = (ImageView) view.findViewById(R.id.iv_head_icon);
		iv_head_icon.setOnClickListener(this);
		name_exit_iv = (ImageView) view.findViewById(R.id.edit_exit_iv);
		name_exit_iv.setOnClickListener(this);
		name_delete_iv = (ImageView) view.findViewById(R.id.edit_delete_iv);
		name_delete_iv.setOnClickListener(this);
		rl_icon.setOnClickListener(this);
		Button logoutBtn = (Button) view.findViewById(R.id.logoutBtn);
		logoutBtn.setOnClickListener(this);
		changpwdBtn = (RelativeLayout) view.findViewById(R.id.changpwdBtn);
		delpwdBtn = (Button) view.findViewById(R.id.delpwdBtn);
		changpwdBtn.setOnClickListener(this);
		delpwdBtn.setOnClickListener(this);

		UserName_ed = (EditText) view.findViewById(R.id.User_ed);
		// ByteLimitWatcher is added before the cache-writing watcher below; TextView notifies
		// watchers in the order they were added.
		ByteLimitWatcher byteLimitWatcher =new ByteLimitWatcher(UserName_ed);
		UserName_ed.addTextChangedListener(byteLimitWatcher);

		String mEmail = mApp.getCache().getUsername();
		TextView email_tv = (TextView) view
				.findViewById(R.id.email_tv);
		if (mEmail != null) {
			email_tv.setText(mEmail);
		}
		if (name != null) {
			// Set before the cache watcher is attached, so filling in the stored name writes
			// nothing to the cache and posts no event.
			UserName_ed.setText(name);
			UserName_ed.setSelection(name.length());
		}
		UserName_ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit rewrites the cached nickname, including an empty one, and posts
				// ViewUpdateHeadIconEvent so other views can refresh.
				if (s.length() > 0) {
					mApp.getCache().setUserNickname(s.toString());
				} else {
					mApp.getCache().setUserNickname("");
				}
				EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
			}
		});
		
		UserName_ed.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus shows the clear icon; losing focus brings back the edit icon, keeping
				// exactly one of the two visible.
				if (hasFocus) {
					name_exit_iv.setVisibility(View.GONE);
					name_delete_iv.setVisibility(View.VISIBLE);
				} else {
					name_exit_iv.setVisibility(View.VISIBLE);
					name_delete_iv.setVisibility(View.GONE);
				}

			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/*
	 * onActivityResult(int, int, Intent) 方法中的参数： requestCode ：请求码，即调用startActivityForResult()
	 * 传递过去的值 resultCode ：结果码，结果码用于标识返回数据来自哪个新Activity data :通
	 * 过setResult()方法返回来的数据 注意：只有在数据来源全部为startActivityForResult() 这个方法打开新的
	 * Activity的情况下才需要考虑的这些东西，如果利用Intent在Activity之间传递数据， 而且带有返回值的话也需要使用
	 * startActivityForResult() 这个方法。
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Example for a gallery pick: RESULT_PICK arrives with a content URI and goes to
		// starCropPhoto. The crop screen returns under CROP_PHOTO with the cropped URI, which
		// reaches setPicToView. Any result other than RESULT_OK is ignored in all three branches.
		switch (requestCode) {
		case RESULT_CAPTURE:
			if (resultCode == getActivity().RESULT_OK) {
				// The capture branch skips the null check on data because the image is read from
				// tempFile instead.
				starCropPhoto(Uri.fromFile(tempFile));
			}
			break;
		case RESULT_PICK:
			if (resultCode == getActivity().RESULT_OK && data != null) {
					starCropPhoto(data.getData());
			}
			break;
		case CROP_PHOTO:
			if (resultCode == getActivity().RESULT_OK && data != null) {
				isSetHeadIcon = true;
				setPicToView(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStop() {
		super.onStop();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard in case the nickname field still had focus when the screen stopped.
		imm.hideSoftInputFromWindow(UserName_ed.getWindowToken(), 0);
		String cachedName = mApp.getCache().getUserNickname();
		// Example: onCreate read "Tom" and the user typed "Tim". The cache holds "Tim", which
		// differs, so setUserAlias runs. A null name with a non-null cache also counts as changed.
		// A null cache never triggers it.
		if (cachedName != null && (name == null || !name.equals(cachedName))) {
			SystemUtility.setUserAlias();
		}

		// Only runs after a crop in this session; exceptions from setHeadIcon are printed and not
		// rethrown.
		if (uri != null && isSetHeadIcon) {
			try {
				SystemUtility.setHeadIcon(uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		isSetHeadIcon = false;
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {

			// The popup is dismissed before either button is handled.
			menuWindowSelectPic.dismiss();
			switch (v.getId()) {
				case R.id.btn_take_photo:
					//调用相机
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						autoObtainCameraPermission();
					}
					break;
				case R.id.btn_pick_photo:
					Intent intent1 = new Intent(Intent.ACTION_PICK, null);
					intent1.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(intent1, RESULT_PICK);

					break;
				default:
					break;
			}

		}

	};

	private void showChooseDialog() {
		menuWindowSelectPic = new SelectPicPopupWindow(getActivity(),
				itemsOnClick);
		// 设置layout在PopupWindow中显示的位置
		menuWindowSelectPic.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Anchored to the bottom centre of the activity's RelativeLayout01; ADJUST_RESIZE lets the
		// popup window resize for the keyboard.
		menuWindowSelectPic.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 开始裁剪
	 * 
	 * @param uri
	 */
	public void starCropPhoto(Uri uri) {
		// A null URI is ignored. The source image travels as the intent data with 400 under the
		// side_length extra, and the result comes back under CROP_PHOTO.
		if (uri != null) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ClipHeaderActivity.class);
			intent.setData(uri);
			intent.putExtra("side_length", 400);
			startActivityForResult(intent, CROP_PHOTO);
		}
	}

	/**
	 * 保存裁剪之后的图片
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		// Replaces uri with the cropped image, so onStop will send it again because isSetHeadIcon
		// was just set. IO failures are printed, and the event is posted regardless.
		uri = picdata.getData();
		if (uri != null) {
			iv_head_icon.setImageURI(uri);
			try {
				SystemUtility.setHeadIcon(uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
		}
	}

	/**
	 * Only true opens the deletion hint; false does nothing.
	 */
	public void onBirthCallBack(boolean isDel) {
		if(isDel){
			showDelHint();
		}
	}

	private void showDelHint() {
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		// Not dismissed by an outside tap, so only the OK button closes it.
		build.setCanceledOnTouchOutside(false);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.aw1_dialog_delhint);
		LinearLayout layout2 = (LinearLayout) build
				.findViewById(R.id.dialog_back);

		layout2.setVisibility(View.VISIBLE);
		Button okButton2 = (Button) build.findViewById(R.id.dialog_only_ok);

		TextView view = (TextView) build
				.findViewById(R.id.dialog_title);
		TextView dialog_tv = (TextView) build
				.findViewById(R.id.dialog_content);
		dialog_tv.setText(mApp.getCache().getUsername());
		dialog_tv.setTextSize(19);
		okButton2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//logout
				new Thread(new Runnable() {
					public void run() {
						NativeAgent.destroyAllMqtt();
					}
				}).start();
				// Clears more than logOut: also the per-user image path, the username, the
				// remember and sign-up flags, and writes "1" to the exit setting. The image path
				// is cleared before the username because it is keyed by that username.
				MainApplication.AccountManager.clear();
				mApp.getCache().setAccountImageURI(mApp.getCache().getUsername(),"");
				mApp.getCache().setUsername("");
				mApp.getCache().setPassword("");
				mApp.getCache().setRemember(false);
				mApp.getCache().setExit("1");
				mApp.getCache().setSignUpEnabled(false);
				build.dismiss();
				getActivity().finish();
			}

		});
	}

	/**
	 * Matched in onRequestPermissionsResult to recognise this request's answer.
	 */
	private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 0x00000003;
	/**
	 * 自动获取相机权限
	 */
	private void autoObtainCameraPermission() {

		// On Marshmallow and later, both CAMERA and READ_EXTERNAL_STORAGE must already be held.
		// Otherwise both are requested, and a toast is shown first if the system reports that a
		// rationale should be shown for the camera.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
					== PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(
					getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				takePicture();
			} else {
				if (ActivityCompat.shouldShowRequestPermissionRationale
						(getActivity(), Manifest.permission.CAMERA)) {
					ToastUtil.showToast(R.string.permission_camera3);
				}
				requestPermissions(
						new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE},
						CAMERA_PERMISSIONS_REQUEST_CODE);
			}
		} else {
			// 6.0以下安装时已授予权限
			takePicture();
		}
	}

	/**
	 * 判断sdcard是否被挂载
	 */
	public static boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case CAMERA_PERMISSIONS_REQUEST_CODE:
				// Only grantResults[0], the CAMERA entry in the requested order, decides. An empty
				// array, as from an interrupted request, falls through to the denial toast.
				if (grantResults.length > 0 && grantResults[0]
						== PackageManager.PERMISSION_GRANTED) {
					takePicture();
				} else {
					ToastUtil.showToast(R.string.permission_camera1);
				}
				break;
		}
	}

	private void takePicture() {
		if (hasSdcard()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			Uri mSaveUri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mSaveUri = FileProvider.getUriForFile(getActivity(), "com.meltazo.h4plus.fileprovider", tempFile);
			} else {
				mSaveUri = Uri.fromFile(tempFile);
			}
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri);
			startActivityForResult(intent, RESULT_CAPTURE);
		} else {
			// Shown when external storage is not mounted, since tempFile cannot be written.
			ToastUtil.showToast(R.string.permission_camera2);
		}
	}
}
