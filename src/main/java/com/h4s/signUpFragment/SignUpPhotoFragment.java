/*
 * Runs the profile-photo step of a sign-up flow. It takes the email and password handed over by
 * the previous step and lets the user tap the round head icon to get an image from the camera or
 * the gallery. Choosing a picture first needs a one-time agreement that is saved in the shared
 * cache; after that a popup offers the two sources. Each source returns through onActivityResult,
 * which sends the image URI to a cropping activity, and the cropped result is shown in the icon
 * and uploaded with the credentials. The next button passes the same email and password on to the
 * following step.
 */
package com.h4s.signUpFragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.am.AMpubReq;
import com.base.utils.CGI;
import com.base.utils.FCI;
import com.base.utils.appConfig;
import com.h4s.H4sCtrl;
import com.h4s.ToastUtil;
import com.h4s.activity.ClipHeaderActivity;
import com.h4s.view.SelectPicPopupWindow;
import com.module.h4s.R;
import com.view.rounded.RoundedImageView;

import java.io.File;

@SuppressLint("NewApi")
public class SignUpPhotoFragment extends SignUpFragment implements OnClickListener {
    /**
     * Root of the inflated layout; findViews looks up every widget from it, so it must be set
     * before findViews runs.
     */
    private View view;

    private ImageView back_iv;
    private RoundedImageView iv_head_icon;
    private SelectPicPopupWindow menuWindowSelectPic;
    private TextView Sing_next;
    /**
     * Filled from the arguments bundle under "email" and "password", then forwarded both to the
     * next step and to the photo upload.
     */
    private String email, pwd;
    /**
     * Fragment manager of the host activity, shared by the back and next buttons to move between
     * sign-up steps.
     */
    private FragmentManager fm;
    private FragmentTransaction fmt;
    private String userName;
    private File tempFile;
    /**
     * URI of the last cropped image, set in setPicToView.
     */
    private Uri uri;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getActivity().getSupportFragmentManager();
        // A new transaction is started again in onClick before committing, so this one only serves
        // as an initial value.
        fmt = fm.beginTransaction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        view = inflater.inflate(R.layout.selnevik_activity_singn_photo, null);
        // Arguments must be set before this fragment is shown; a missing key yields a null value
        // here.
        email = (String) getArguments().get("email");
        pwd = (String) getArguments().get("password");
        findViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void findViews() {
        back_iv = (ImageView) view.findViewById(R.id.signUpBack);
        iv_head_icon = (RoundedImageView) view.findViewById(R.id.iv_head_icon);
        Sing_next = (TextView) view.findViewById(R.id.signUpNext);
        back_iv.setOnClickListener(this);
        iv_head_icon.setOnClickListener(this);
        Sing_next.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.signUpBack) {
            // Steps are added with addToBackStack, so popping the top entry returns to the
            // previous sign-up screen.
            fm.popBackStack();

        } else if (i == R.id.iv_head_icon) {
            // A non-empty value means the user already agreed in the headService dialog, whose OK
            // button stores "1", so the agreement is asked for only until it has been accepted
            // once.
            String server = H4sCtrl.getCache().getHeadService();
            if (server != null && !server.equals("")) {
                showChooseDialog();
            } else {
                headService();
            }
        } else if (i == R.id.signUpNext) {
            // The credentials are handed on unchanged, so the following step receives the same
            // values this one got.
            Bundle bundle = new Bundle();
            bundle.putString("email", email);
            bundle.putString("password", pwd);
            SignUpOKFragment selnevik_signUpUserInfoFragment = new SignUpOKFragment();
            selnevik_signUpUserInfoFragment.setArguments(bundle);
            // a transaction can only be committed once
            fmt = fm.beginTransaction();
            fmt.replace(R.id.signup_frame, selnevik_signUpUserInfoFragment);
            fmt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fmt.addToBackStack(null);
            fmt.commit();
        }
    }

    private void showChooseDialog() {
        // Clicks on the popup's buttons go to itemsOnClick; the popup is anchored at the bottom
        // center of the activity's RelativeLayout01 view.
        menuWindowSelectPic = new SelectPicPopupWindow(getActivity(), itemsOnClick);
        menuWindowSelectPic.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        menuWindowSelectPic.showAtLocation(getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM
                | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /*
     * 相机返回码
     */
    private static final int RESULT_CAPTURE = 100;
    /*
     * 相册返回码
     */
    private static final int RESULT_PICK = 101;

    /*
     * Crop完毕返回码
     */
    private static final int CROP_PHOTO = 102;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results both lead into starCropPhoto, and the crop result leads into
        // setPicToView, so a photo always passes through cropping before it is shown.
        switch (requestCode) {
            /* 相机拍照 */
            case RESULT_CAPTURE:
                if (resultCode == getActivity().RESULT_OK) {
                    // The camera was told to write to this fixed file in the external storage
                    // root, the same path itemsOnClick passed as EXTRA_OUTPUT, so the image is
                    // read back from the file rather than from data.
                    Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/"
                            + appConfig.PHOTO_FILE_NAME));
                    starCropPhoto(uri);
                }
                break;
            /* 相册选取 */
            case RESULT_PICK:
                if (resultCode == getActivity().RESULT_OK) {
                    // The gallery picker returns the chosen image's content URI in the result
                    // intent.
                    Uri uri = data.getData();
                    starCropPhoto(uri);
                }
                break;
            /* Crop完毕 */
            case CROP_PHOTO:
                // The crop activity returns the URI of the cropped image in its result intent.
                if (resultCode == getActivity().RESULT_OK && data != null) {
                    setPicToView(data);
                }
                break;

            default:
                break;
        }
        // The superclass is called for every request code, including ones this switch ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void headService() {
        // Full-screen dialog that reuses a generic two-button layout with texts asking the user to
        // agree before a head picture is chosen.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        Button cancel = (Button) dialog.findViewById(R.id.custom_dialog_cancel_1);
        Button ok = (Button) dialog.findViewById(R.id.custom_dialog_ok_1);
        TextView tv_content = (TextView) dialog.findViewById(R.id.dialog_tv);
        tv_content.setText(R.string.selnevik_head_service);
        TextView tv_reminder = (TextView) dialog.findViewById(R.id.prv_warning);
        tv_reminder.setText(getString(R.string.selnevik_reminder));
        cancel.setText(getString(R.string.selnevik_cancle));
        ok.setText(getString(R.string.selnevik_iagree));
        tv_content.setGravity(Gravity.LEFT);

        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Storing "1" in the cache makes the check in onClick go straight to the picker on
                // later taps.
                H4sCtrl.getCache().setHeadService("1");
                dialog.dismiss();
                showChooseDialog();

            }
        });

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no picker opens and nothing is stored, so the
                // dialog appears again on the next tap.
                dialog.dismiss();
            }
        });

    }

    // 裁剪图片方法实现
    public void starCropPhoto(Uri uri) {

        // A null URI from either source is ignored and no crop screen opens.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getActivity(), ClipHeaderActivity.class);

        intent.setData(uri);

        // Passes 400 under "side_length" to ClipHeaderActivity.
        intent.putExtra("side_length", 400);

        // The cropped result comes back to onActivityResult under CROP_PHOTO.
        startActivityForResult(intent, CROP_PHOTO);
    }

    // 显示并上传裁剪之后的图片
    private void setPicToView(Intent picdata) {
        uri = picdata.getData();
        if (uri == null) {
            return;
        }
        // The cropped image is shown in the icon before the upload call, so the preview does not
        // depend on the upload result.
        iv_head_icon.setImageURI(uri);
        // Sends the server address, token, credentials, user name, current language and image URI
        // together in a single upload call.
        AMpubReq.INSTANCE.signUpUserPhoto(CGI.getUacIp(), CGI.getUacToken(), email, pwd, userName, FCI.getLanguage(getActivity()), getActivity(), uri);
    }

    //选择照片点击事件
    private OnClickListener itemsOnClick = new OnClickListener() {

        public void onClick(View v) {

            // The popup closes first, whichever button was pressed.
            menuWindowSelectPic.dismiss();
            int i = v.getId();
            if (i == R.id.btn_take_photo) {
                // Without mounted external storage the camera cannot write its output file, so the
                // take-photo button does nothing.
                if (hasSdcard()) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri imageUri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        imageUri = FileProvider.getUriForFile(getActivity(), appConfig.getFileProvider(), new File(Environment.getExternalStorageDirectory(),
                                appConfig.PHOTO_FILE_NAME));
                    } else {
                        imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                appConfig.PHOTO_FILE_NAME));
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    startActivityForResult(intent, RESULT_CAPTURE);
                }
            } else if (i == R.id.btn_pick_photo) {
                // Picks any image type from the shared media store.
                Intent picture = new Intent(Intent.ACTION_PICK, null);
                picture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(picture, RESULT_PICK);
            }

        }

    };

    private void autoObtainCameraPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {//有调用相机权限
                takePicture();
            } else {
                // The rationale toast appears only when the system reports that the camera
                // permission was denied before.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    ToastUtil.showToast(getActivity(), R.string.permission_camera3);
                }
                // Both permissions are requested together; the answer arrives in
                // onRequestPermissionsResult under CAMERA_PERMISSIONS_REQUEST_CODE.
                requestPermissions(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, CAMERA_PERMISSIONS_REQUEST_CODE);//请求权限的标记码
            }
        }
    }

    public static boolean hasSdcard() {
        // True only when external storage is mounted for reading and writing.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {
            // Only the first result, the camera permission, is checked before taking the picture.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
//用户不同意，自行处理即可
                ToastUtil.showToast(getActivity(), R.string.permission_camera1);
            }
        }
    }

    private void takePicture() {
        if (hasSdcard()) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= 24) {
                // On API 24 and above the output file is shared through the FileProvider authority
                // from appConfig.
                imageUri = FileProvider.getUriForFile(getActivity(), appConfig.getFileProvider(), tempFile);
            } else {
                imageUri = Uri.fromFile(tempFile);
            }
            // Lets the camera app access the URI passed as EXTRA_OUTPUT.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // The result is handled by the same RESULT_CAPTURE branch as a photo taken from the
            // popup.
            startActivityForResult(takePictureIntent, RESULT_CAPTURE);
        } else {
            ToastUtil.showToast(getActivity(), R.string.permission_camera2);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
