/*
 * Runs the account screen inside an activity that supplies the action bar and content frame. It
 * shows the cached username, edits the nickname, swaps the head photo by camera or gallery
 * followed by a crop step, opens password, pay-method and order screens, deletes the account and
 * logs out. State is shared through the H4sCtrl cache and four LiveDataBus channels, whose
 * observers are attached in onResume and detached in onStop. Server calls go out through AMpubReq
 * and their answers come back on those channels. Photo flow: itemsOnClick, then the permission
 * check and takePicture or a gallery pick, then starCropPhoto, then onActivityResult and
 * setPicToView. onStop sends any nickname change and a newly cropped photo, but only while a
 * username and password are cached.
 */
package com.h4s.fragment;

import android.Manifest;
import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.am.AMpubReq;
import com.base.jninative.NativeAgent;
import com.base.livebus.LiveDataBus;
import com.base.utils.CGI;
import com.base.utils.FCI;
import com.base.utils.GetUUID;
import com.base.utils.Log;
import com.base.utils.appConfig;
import com.base.utils.task.StartModuleActivity;
import com.h4s.ByteLimitWatcher;
import com.h4s.H4sCtrl;
import com.h4s.SelnevikDialog;
import com.h4s.StatusBarUtils;
import com.h4s.ToastUtil;
import com.h4s.activity.ClipHeaderActivity;
import com.h4s.view.EditeAccountPopupWindow;
import com.h4s.view.SelectPicPopupWindow;
import com.module.h4s.R;

import java.io.File;

public class EditeAccountFragment extends AccountBaseFragment {
    private static final Log LOG = Log.getLog();
    private ImageView iv_head_icon, name_exit_iv, name_delete_iv;
    /**
     * Camera output target, built in onCreate from the external storage directory plus
     * appConfig.PHOTO_FILE_NAME; takePicture writes to it and the RESULT_CAPTURE branch crops it.
     */
    private File tempFile;
    /**
     * The three request codes route onActivityResult to capture, gallery pick and crop, so they
     * must stay distinct.
     */
    private static final int RESULT_CAPTURE = 100;
    private static final int RESULT_PICK = 101;
    private static final int CROP_PHOTO = 102; //裁剪
    private View view;
    /**
     * Becomes true only after a successful crop; onStop uploads the photo again only when it is
     * set, then resets it.
     */
    private boolean isSetHeadIcon = false;
    /**
     * Last head image shown; set by onResume, userPhotoObserver and setPicToView, and read by
     * onStop for the upload.
     */
    private Uri uri;
    private SelectPicPopupWindow menuWindowSelectPic;
    /**
     * Matched in onRequestPermissionsResult to resume the camera flow after the permission prompt.
     */
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;
    private EditeAccountPopupWindow menuWindow;
    private FragmentManager ftm;
    private RelativeLayout changpwdBtn, delpwdBtn;
    /**
     * Delete-hint dialog kept in a field so showDelHint can dismiss an earlier one before opening
     * a new one.
     */
    private Dialog build;
    /**
     * Nickname snapshot taken in onCreate; onStop sends the edited text only when it differs from
     * this value.
     */
    private String name;
    private EditText UserName_ed;

    public EditeAccountFragment() {
        build = null;
    }


    /**
     * Answers the delete-account request from the popup: "200" opens the delete hint through
     * onBirthCallBack, and any other code shows the message H4sCtrl.getFailType maps it to.
     */
    private Observer<String> delAccountObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String token) {
            LOG.d("AM_KEY_LOGIN_USER_TOKEN  token:" + token);
            if(token.equals("200")){
                onBirthCallBack(true);
            }else {
                SelnevikDialog.showMessageDialog(getActivity(), H4sCtrl.getFailType(getActivity(),token));
            }
        }
    };





    /**
     * Also receives what afterTextChanged posts on the same channel, so the inequality test stops
     * an echo: typing "Bo" posts "Bo", the observer sees it equals the field and does nothing. A
     * different value is cached, written into the field and the cursor is moved to its end.
     */
    private Observer<String> userNickNameObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String nickName) {
            LOG.e("AM_KEY_USER_NICKNAME nikeName " + nickName);
            if(nickName != null && !nickName.equals(UserName_ed.getText().toString())){
                H4sCtrl.getCache().setUserNickname(nickName);
                if (nickName!= null) {
                    UserName_ed.setText(nickName);
                    UserName_ed.setSelection(nickName.length());
                }
            }
        }
    };

    /**
     * The value is an image file path; the cache key is the text between the last "/" and ".jpg",
     * so "/a/b/u1.jpg" is stored under "u1" before the file is shown.
     */
    private Observer<String> userPhotoObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String nickName) {
            LOG.d("AM_KEY_USER_NICKNAME nikeName " + nickName);
            if(nickName != null){
                String sub = nickName.substring(nickName.lastIndexOf("/") + 1,nickName.indexOf(".jpg"));
                H4sCtrl.getCache().setAccountImageURI(sub,nickName);
                if (nickName != null && !nickName.isEmpty() && iv_head_icon != null){
                    uri = Uri.fromFile(new File(nickName));
                    iv_head_icon.setImageURI(uri);
                }
            }
        }
    };

    /**
     * On "200" it marks the logout, clears the account manager and the cached ids, nickname and
     * password, closes the progress indicator that logOut opened, finishes the host activity and
     * tears down MQTT. Null or any other status leaves the screen as it is.
     */
    private Observer<String> logoutObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String status) {
            LOG.d("AM_KEY_LOGOUT_STATUS  " + status);
            if (status != null) {
                if (status.equals("200")) {
                    FCI.aw1IsLogOut = true;
                    H4sCtrl.getAcMger().clear();
                    H4sCtrl.getCache().setAW1Gid(null);
                    H4sCtrl.getCache().setIP116Gid(null);
                    H4sCtrl.getCache().setUserNickname(null);
                    H4sCtrl.getCache().setWDB70Gid(null);
                    H4sCtrl.getCache().setPassword(null);

                    SelnevikDialog.showUploading.close();
                    getActivity().finish();
                    NativeAgent.getInstance().destroyAllMqtt();
                }
            }

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = H4sCtrl.getCache().getUserNickname();
        // Same path takePicture hands to the camera, so both must build it identically.
        tempFile = new File(Environment.getExternalStorageDirectory()
              + "/" + appConfig.PHOTO_FILE_NAME);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,Bundle savedInstanceState) {
        // Inflated without a parent; the view field must be set before initActionTitle and
        // initView, which look up children through it.
        view = inflater.inflate(R.layout.selnevik_activity_userinfo, null);
        // Kept for StartFragment's transactions.
        ftm = this.getFragmentManager();
        initActionTitle();
        initView();
        hideMainBottom();
        return view;
    }

    private void initActionTitle() {
        // The action bar belongs to the host activity's layout, so its views are found through
        // getActivity(), not this fragment's view.
        RelativeLayout relativeLayout = getActivity().findViewById(R.id.h4_actionBar_rlt);
        relativeLayout.setBackgroundColor(getResources().getColor(StatusBarUtils.H4TitltColor));
        StatusBarUtils.setWindowStatusBarColor(getActivity(), StatusBarUtils.H4TitltColor);
        ImageButton left = getActivity().findViewById(R.id.action_menuAndback);
        left.setImageResource(R.drawable.selnevik_ic_back);
        TextView text = getActivity().findViewById(R.id.action_center_title_name);
        text.setText(R.string.selnevik_account);
        text.setVisibility(View.VISIBLE);
        // The back button goes to onClick, whose action_menuAndback branch calls onBack.
        left.setOnClickListener(this);
        ImageButton right = getActivity().findViewById(R.id.action_right_right_image);
        right.setVisibility(View.GONE);
        // The order and pay-method links live in this fragment's layout, so this relies on view
        // already being inflated.
        TextView tvMyOrder = view.findViewById(R.id.tvMyOrder);
        TextView tvPayMethod = view.findViewById(R.id.tvPayMethod);
        tvPayMethod.setOnClickListener(this);
        tvMyOrder.setOnClickListener(this);
        tvMyOrder.setVisibility(View.VISIBLE);
        tvPayMethod.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every resume, so onStop blanks the password only after a logout confirmed
        // while this screen was showing.
        FCI.aw1IsLogOut = false;
        // observeForever is not tied to the lifecycle, so each attach here needs the matching
        // removal in onStop to avoid stacking observers.
        onLiveDataEventForever();
        setTouchModeAboveNone();
        // Restores the head image cached for the current username; a null or empty path leaves the
        // view unchanged.
        String path = H4sCtrl.getCache().getAccountImageURI(H4sCtrl.getCache().getUsername());

        if (path != null && !path.isEmpty()){
            uri = Uri.fromFile(new File(path));
            iv_head_icon.setImageURI(uri);
        }
    }

    @Override
    public boolean onBack() {
        // Calls showToggle before the base class handles the back step.
        showToggle();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_menuAndback) {
            onBack();
        } else if (id == R.id.iv_head_icon) {
            String isService = H4sCtrl.getCache().getHeadService();
            if (isService != null && !isService.equals("")) {
                showChooseDialog();
            } else {
                headService();
            }
        } else if (id == R.id.edit_delete_iv) {
            // Clearing the field fires afterTextChanged, which caches and posts an empty nickname.
            UserName_ed.setText("");
        } else if (id == R.id.changpwdBtn) {
            StartFragment(new ChangePasswordFragment());
        } else if (id == R.id.tvPayMethod) {
            StartFragment(new SelnevikCloudPayMethodFragment());
        } else if (id == R.id.tvMyOrder) {
            StartModuleActivity.turn2Acitivity(getActivity(), "module_qCloud/MyOrderActivity");
        } else if (id == R.id.logoutBtn) {
            logOut();
        } else if (id == R.id.delpwdBtn) {
            // The popup gets the cached username and password; its result comes back on
            // AM_key_del_account to delAccountObserver.
            menuWindow = new EditeAccountPopupWindow(getActivity(), this, H4sCtrl.getCache().getUsername(), H4sCtrl.getCache().getPassword());
            menuWindow.showAtLocation(getActivity().findViewById(R.id.RelativeLayout01), Gravity.CENTER, 0, 0);
        }

    }

    private void StartFragment(Fragment fragment) {

        FragmentTransaction transaction = ftm.beginTransaction();
        // Replacing content_frame and adding to the back stack lets back return to this screen.
        transaction.replace(R.id.content_frame, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void logOut() {
         // A local Dialog, separate from the build field, so showDelHint never dismisses this one.
         Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
              WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.h4_custom_dialog);
        Button noBtn = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button yesBtn = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView reminder_tv = (TextView) build.findViewById(R.id.prv_warning);
        TextView tv = (TextView) build.findViewById(R.id.dialog_tv);

        noBtn.setBackgroundResource(R.drawable.w120_bt_gray_selector_right);
        yesBtn.setBackgroundResource(R.drawable.w120_bt_blue_selector_left);
        noBtn.setTextColor(getResources().getColor(R.color.color_939399));
        yesBtn.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        // Text and ids are crossed: the button with the ok id shows the "no" string and only
        // closes, while the button with the cancel id shows "yes" and runs the logout.
        yesBtn.setText(R.string.selnevik_no);
        noBtn.setText(R.string.selnevik_yes);
        reminder_tv.setText(R.string.selnevik_reminder);
        tv.setText(R.string.selnevik_main_left_log_out_content);
        tv.setTextSize(19.0f);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends psbUserListSub with a device id of GetUUID plus "-" plus the package name,
                // the FCM token, version, language and package, then userLogOut with the login
                // token and the value from FCI.GetHostIp. The outcome arrives on
                // AM_key_logout_status.
                String userName = H4sCtrl.getCache().getUsername();
                String uuid = GetUUID.id(getActivity()) + "-"
                      + FCI.getPackageName(getActivity());
                String fcmToken = H4sCtrl.getCache().getFCMToken();
                String appVersion = FCI.getAppVersion(getActivity());
                String language = FCI.getLanguage(getActivity());
                String appPackage = FCI.getPackageName(getActivity());
                String tz = FCI.GetHostIp(getContext());
                AMpubReq.INSTANCE.psbUserListSub(CGI.getPsbIp(),userName,uuid,fcmToken,appVersion,language,appPackage,null,null,appConfig.APP_TYPE);
                String token = H4sCtrl.getCache().getLoginToken();
                AMpubReq.INSTANCE.userLogOut(CGI.getUacIp(),userName,token,tz);
                // Left open here and closed by logoutObserver when the status is "200".
                SelnevikDialog.showUploading.show(getActivity(),10000);

            }

        });

    }


    private void initView() {

        ImageView imageButton1 = view.findViewById(R.id.imageView1);
        // Tints the header image white.
        imageButton1.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        RelativeLayout rl_icon = view.findViewById(R.id.rl_icon);
        iv_head_icon = view.findViewById(R.id.iv_head_icon);
        iv_head_icon.setOnClickListener(this);
        name_exit_iv = view.findViewById(R.id.edit_exit_iv);
        name_exit_iv.setOnClickListener(editUsernameListener);
        name_delete_iv = view.findViewById(R.id.edit_delete_iv);
        name_delete_iv.setOnClickListener(this);

        rl_icon.setOnClickListener(this);
        Button logoutBtn = view.findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(this);
        changpwdBtn = view.findViewById(R.id.changpwdBtn);
        delpwdBtn = view.findViewById(R.id.delpwdBtn);
        changpwdBtn.setOnClickListener(this);
        delpwdBtn.setOnClickListener(this);
        UserName_ed = view.findViewById(R.id.User_ed);
        // ByteLimitWatcher is attached before the stored name is filled in, while the nickname
        // watcher below is added afterwards, so filling in the name neither re-caches nor posts
        // it.
        ByteLimitWatcher watcher = new ByteLimitWatcher(UserName_ed);
        UserName_ed.addTextChangedListener(watcher);
        UserName_ed.setOnEditorActionListener(userNameActionListener);
        // isNameEditable starts false, so the field stays disabled until the edit icon turns on
        // edit mode.
        UserName_ed.setEnabled(isNameEditable);
        String email = H4sCtrl.getCache().getUsername();
        TextView emailTv = view.findViewById(R.id.email_tv);
        // A null username leaves the email text as the layout set it.
        if (email != null) {
                emailTv.setText(email);
        }

        // Writes the snapshot only when it differs from the field, avoiding a needless text
        // change.
        if(name != null && !name.equals(UserName_ed.getText().toString()))
            UserName_ed.setText(name);
        UserName_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LOG.e("-----UserName_ed------" + s.toString());
                if (s.length() > 0) {
                    H4sCtrl.getCache().setUserNickname(s.toString());
                } else {
                    H4sCtrl.getCache().setUserNickname("");
                }
                LiveDataBus.get("AM_key_user_nickname",String.class).post(s.toString());
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case RESULT_CAPTURE:
                if (resultCode == getActivity().RESULT_OK) {
                    // The camera wrote into tempFile through EXTRA_OUTPUT, so the crop reads that
                    // file rather than the result intent.
                    starCropPhoto(Uri.fromFile(tempFile));
                }
                break;
            case RESULT_PICK:

                if (resultCode == getActivity().RESULT_OK && data != null) {
                    // The gallery returns the chosen image's uri in data; a missing intent skips
                    // the crop.
                    starCropPhoto(data.getData()); // 选图后裁剪。
                }
                break;
            case CROP_PHOTO:
                if (resultCode == getActivity().RESULT_OK && data != null) {
                    // Marks that onStop should upload the photo as well.
                    isSetHeadIcon = true;
                    setPicToView(data);
                }
        }
        // Runs after this fragment's own handling for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Consent dialog shown before the first photo change; its result is kept in the cache so it is
     * not shown again.
     */
    private void headService() {
        final Dialog build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
              WindowManager.LayoutParams.MATCH_PARENT);

        window.setContentView(R.layout.pt180_formatsd_dialog);
        Button noBtn = (Button) build
              .findViewById(R.id.custom_dialog_cancel_1);
        Button yesBtn = (Button) build
              .findViewById(R.id.custom_dialog_ok_1);
        TextView content = (TextView) build
              .findViewById(R.id.dialog_tv);
        content.setText(R.string.selnevik_head_service);
        TextView tvReminder = (TextView) build
              .findViewById(R.id.prv_warning);
        tvReminder.setText(getString(R.string.selnevik_reminder));
        noBtn.setText(getString(R.string.selnevik_cancle));
        yesBtn.setText(getString(R.string.selnevik_iagree));
        content.setGravity(Gravity.LEFT);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any non-empty cached value lets later icon taps go straight to showChooseDialog.
                H4sCtrl.getCache().setHeadService("1");
                build.dismiss();
                showChooseDialog();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                build.dismiss();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        // Read up front; the photo upload below sends this nickname.
        String nikeName = H4sCtrl.getCache().getUserNickname();
        String userName = H4sCtrl.getCache().getUsername();
        String password = H4sCtrl.getCache().getPassword();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard so it does not stay open over the next screen.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏软键盘
        // Detaches all four observers before the early returns, so they are removed whether or not
        // credentials are cached.
        onLiveDataEventRemove();
        // With no cached username or password, the stop ends here, and the password blanking
        // below is skipped too.
        if(H4sCtrl.getCache().getUsername() == null || (H4sCtrl.getCache().getUsername().length() == 0))
            return;
        if(H4sCtrl.getCache().getPassword() == null || (H4sCtrl.getCache().getPassword().length() == 0))
            return;

        String text = UserName_ed.getText().toString();
        // Sends the edited nickname only when it differs from the onCreate snapshot, then caches
        // it.
        if(text != null && !TextUtils.equals(text,name)){
            AMpubReq.INSTANCE.sendUserStatusInfo(CGI.getUacIp(),userName,password,text,CGI.getLoginToken(),FCI.getLanguage(getActivity()));
            H4sCtrl.getCache().setUserNickname(text);
        }

        // Sends a cropped photo again with the current uri; clearing the flag keeps the next stop
        // from repeating it unless a new crop happens.
        if (uri != null && isSetHeadIcon) {
            AMpubReq.INSTANCE.signUpUserPhoto(CGI.getUacIp(), CGI.getUacToken(), userName, password, nikeName, FCI.getLanguage(getContext()), getActivity(), uri);
        }
        isSetHeadIcon = false;
        onLiveDataEventRemove();

        if (FCI.aw1IsLogOut) {
            // After a logout confirmed since the last resume, the cached password is blanked.
            H4sCtrl.getCache().setPassword("");
        }


    }


    private void showChooseDialog() {
        // itemsOnClick receives the camera and gallery buttons of this popup.
        menuWindowSelectPic = new SelectPicPopupWindow(getActivity(), itemsOnClick);
        menuWindowSelectPic.setSoftInputMode(
              WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        menuWindowSelectPic.showAtLocation(getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void starCropPhoto(Uri uri) {
        // Returns quietly when there is no image uri to crop.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), ClipHeaderActivity.class);
        intent.setData(uri);
        // Passes 400 under "side_length" to ClipHeaderActivity; the cropped image comes back to
        // the CROP_PHOTO branch.
        intent.putExtra("side_length", 400);
        startActivityForResult(intent, CROP_PHOTO);
    }



    private void setPicToView(Intent data) {
        // The crop activity returns the cropped image's uri; without one, nothing is shown or
        // sent.
        uri = data.getData();
        if(uri == null) return;
        iv_head_icon.setImageURI(uri);
        String nikeName = H4sCtrl.getCache().getUserNickname();
        String userName = H4sCtrl.getCache().getUsername();
        String password = H4sCtrl.getCache().getPassword();
        // Uploads at once with the cached nickname, username and password; the stored path comes
        // back on AM_key_user_photo to userPhotoObserver.
        AMpubReq.INSTANCE.signUpUserPhoto(CGI.getUacIp(), CGI.getUacToken(), userName, password, nikeName, FCI.getLanguage(getActivity()), getActivity(), uri);
    }

    /**
     * 为弹出窗口实现监听类
     */

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The popup is dismissed before any branch, so every tap closes it.
            menuWindowSelectPic.dismiss();
            int id = v.getId();
            if (id == R.id.btn_take_photo) {
                // With no mounted external storage, the camera button does nothing.
                if (Environment.getExternalStorageState().equals(
                      Environment.MEDIA_MOUNTED)) {
                    autoObtainCameraPermission();
                }
            } else if (id == R.id.btn_pick_photo) {
                // Gallery pick over external images; the result goes to the RESULT_PICK branch.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                      MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                      "image/*");
                startActivityForResult(intent, RESULT_PICK);
            }
        }

    };

    /**
     * Called by delAccountObserver with true; false does nothing.
     */
    public void onBirthCallBack(boolean flag) {
        if (flag) {
            showDelHint();
        }
    }

    private void showDelHint() {
        // Closes any hint already showing so only one stays open.
        if(build != null)
            build.dismiss();
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        // Touching outside does not close it; only the OK button dismisses it.
        build.setCanceledOnTouchOutside(false);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
              WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.aw1_dialog_delhint);
        LinearLayout dialog_back = (LinearLayout) build.findViewById(R.id.dialog_back);
        dialog_back.setVisibility(View.VISIBLE);
        TextView email = (TextView) build.findViewById(R.id.dialog_email);
        email.setText(H4sCtrl.getCache().getUsername());
        Button permissionOk = (Button) build.findViewById(R.id.dialog_only_ok);

        permissionOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
    }

    /**
     * Edit-mode flag, flipped only by showEdit.
     */
    private boolean isNameEditable = false;

    /**
     * Toggles the soft keyboard and switches the nickname field between locked and editing.
     */
    View.OnClickListener editUsernameListener = (new View.OnClickListener() {
        public void onClick(View v) {

            InputMethodManager im = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            im.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);

            if (isNameEditable) {
                showEdit(false);
            } else {
                showEdit(true);
            }
        }
    });

    TextView.OnEditorActionListener userNameActionListener = new TextView.OnEditorActionListener() {

        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            // The Done key hides the keyboard and locks the field; returning false leaves the
            // default editor handling in place.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromInputMethod(view.getWindowToken(), 0);
                }
                showEdit(false);
            }
            return false;
        }
    };

    /**
     * Keeps the flag, the field's enabled state and the icons in step: the edit icon shows while
     * locked, the clear icon while editing.
     */
    private void showEdit(boolean show) {
        if (show) {
            isNameEditable = true;
            UserName_ed.setEnabled(true);
            UserName_ed.requestFocus();
            UserName_ed.findFocus();
            UserName_ed.setSelection(UserName_ed.getText().length());
            name_exit_iv.setVisibility(View.GONE);
            name_delete_iv.setVisibility(View.VISIBLE);
        } else {
            isNameEditable = false;

            UserName_ed.setEnabled(false);
            name_exit_iv.setVisibility(View.VISIBLE);
            name_delete_iv.setVisibility(View.GONE);
        }
    }


    /**
     * 动态获取相机权限
     */
    private void autoObtainCameraPermission() {
        // From API 23 both camera and storage read must be granted at runtime before the camera
        // opens; older versions open it directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
               takePicture();
            } else {
                // Shows the rationale toast when the user declined before, and still makes the
                // request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    ToastUtil.showToast(getActivity(),R.string.permission_camera3);
                }
                requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);
            }
        } else {
            takePicture();
        }
    }

    /**
     * 判断是否存在SD卡
     */
    public static boolean hasSdcard() {
        // Used by takePicture; true only when external storage is mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST_CODE:
                // Index 0 holds the CAMERA result, the first permission requested in
                // autoObtainCameraPermission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                } else {
                    ToastUtil.showToast(getActivity(),R.string.permission_camera1);
                }
                break;
        }
    }

    private void takePicture(){
        if (EditeAccountFragment.hasSdcard()) {
            Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri=null;
            // From API 24, file uris given to another app throw FileUriExposedException, so a
            // FileProvider content uri is used with a read grant.
            if (Build.VERSION.SDK_INT >= 24) {
                uri= FileProvider.getUriForFile(getActivity(), appConfig.getFileProvider(), tempFile);
            } else {
                uri= Uri.fromFile(tempFile);
            }
            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent2.putExtra(MediaStore.EXTRA_OUTPUT,
                  uri);
            startActivityForResult(intent2,
                  RESULT_CAPTURE);
        } else {
            ToastUtil.showToast(getActivity(), R.string.permission_camera2);
        }
    }

    /**
     * Must detach the same observer instances onLiveDataEventForever attached, or they keep
     * receiving events after the screen stops.
     */
    private void onLiveDataEventRemove(){
        LiveDataBus.get("AM_key_del_account",String.class).removeObserver(delAccountObserver);
        LiveDataBus.get("AM_key_user_nickname",String.class).removeObserver(userNickNameObserver);
        LiveDataBus.get("AM_key_user_photo",String.class).removeObserver(userPhotoObserver);
        LiveDataBus.get("AM_key_logout_status", String.class).removeObserver(logoutObserver);
    }

    /**
     * Attaches the four observers for delete, nickname, photo and logout results; paired with
     * onLiveDataEventRemove in onStop.
     */
    private void onLiveDataEventForever(){
        LiveDataBus.get("AM_key_del_account",String.class).observeForever(delAccountObserver);
        LiveDataBus.get("AM_key_user_nickname",String.class).observeForever(userNickNameObserver);
        LiveDataBus.get("AM_key_user_photo",String.class).observeForever(userPhotoObserver);
        LiveDataBus.get("AM_key_logout_status", String.class).observeForever(logoutObserver);
    }

}
