/*
 * Lets the user choose a profile picture during sign-up, from the camera or the gallery, through a
 * bottom popup opened by tapping the head icon. The camera path first asks for runtime permissions
 * where needed, then writes the photo to a fixed external-storage file. Both sources go to
 * ClipHeaderActivity for cropping. onActivityResult routes the three request codes: a capture or
 * pick leads to a crop, and a crop result sets the icon, passes its URI to
 * SystemUtility.setHeadIcon and posts a ViewUpdateHeadIconEvent. Next opens SignUpOKActivity
 * whether or not a picture was set.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.custom.clipheader.ClipHeaderActivity;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.custom.view.SelectPicPopupWindow;
import com.selnevik.event.ViewUpdateHeadIconEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SignUpPhotoActivity extends BaseActivity {
    private ImageView back_iv;
    private TextView Sing_next;
    private RoundedImageView iv_head_icon;
    /**
     * Holds the URI of the last cropped image returned by ClipHeaderActivity.
     */
    private Uri uri;
    /**
     * After RESULT_CAPTURE the photo is read back from this file, not from the returned intent, so
     * takePicture and onActivityResult must use the same File.
     */
    private File tempFile;
    private SelectPicPopupWindow menuWindowSelectPic;//弹框
    /**
     * Request codes 100, 101 and 102 must stay distinct, because onActivityResult tells capture,
     * pick and crop results apart only by these values.
     */
    private static final int RESULT_CAPTURE = 100;//拍照请求码
    private static final int RESULT_PICK = 101;//相册请求码
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 3; //6.0相机权限请求
    private static final int CROP_PHOTO = 102;//剪裁图片
    private String userName;
    private String email;
    private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_activity_singn_photo);
        // Fixed path at the external storage root, so each capture overwrites the previous photo
        // in the same file.
        tempFile = new File(Environment.getExternalStorageDirectory() + "/h4plus.jpg");
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void findViews() {
        back_iv = (ImageView) findViewById(R.id.signUpBack);
        iv_head_icon = (RoundedImageView) findViewById(R.id.iv_head_icon);
        Sing_next = (TextView) findViewById(R.id.signUpNext);
        back_iv.setOnClickListener(this);
        iv_head_icon.setOnClickListener(this);
        Sing_next.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signUpBack:
                finish();
                break;
            case R.id.signUpNext:
                Intent intent = new Intent(this, SignUpOKActivity.class);
                startActivity(intent);

                break;
            case R.id.iv_head_icon:
                showChooseDialog();

                break;
        }
    }

    private void showChooseDialog() {
        menuWindowSelectPic = new SelectPicPopupWindow(SignUpPhotoActivity.this, itemsOnClick);
        //显示窗口
        menuWindowSelectPic.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A new popup is built on each tap and anchored to the bottom centre of the
        // RelativeLayout01 view.
        menuWindowSelectPic.showAtLocation((View) findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 图片选择item的onClick
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is dismissed first, whichever item was tapped, including IDs the switch
            // does not handle.
            menuWindowSelectPic.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo://使用相机
                    // The camera path continues only when external storage is mounted; takePicture
                    // checks the same state again through hasSdcard.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                        autoObtainCameraPermission();
                    }
                    break;
                case R.id.btn_pick_photo: // 从相册选择图片
                    // The gallery path asks for no permission here. The picked image's URI comes
                    // back as data.getData() under RESULT_PICK.
                    Intent picIntent = new Intent(Intent.ACTION_PICK, null);
                    picIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(picIntent, RESULT_PICK);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        switch (req) {
            case RESULT_CAPTURE:
                if (res == RESULT_OK) {
                    // The capture result always goes to the cropper as a file URI for tempFile,
                    // even on Android N and later, where the camera was given a content URI.
                    Uri uri = Uri.fromFile(tempFile);
                    starCropPhoto(uri);
                }
                break;
            case RESULT_PICK:
                if (res == RESULT_OK) {
                    starCropPhoto(data.getData());
                }
                break;

            case CROP_PHOTO:
                if (res == RESULT_OK) {
                    // A crop result is used only when it returns an intent; its data URI points to
                    // the cropped image.
                    if (data != null) {
                        setPicToView(data);
                    }
                }
                break;
        }
        super.onActivityResult(req, res, data);
    }

    public void starCropPhoto(Uri uri) {
        // A null URI skips cropping with no message to the user.
        if (uri != null) {
            Intent intent = new Intent();
            intent.setClass(SignUpPhotoActivity.this, ClipHeaderActivity.class);
            intent.setData(uri);
            intent.putExtra("side_length", 400);//输出图片大小
            startActivityForResult(intent, CROP_PHOTO);
        }
    }

    private void setPicToView(Intent picdata) {

        uri = picdata.getData();
        if (uri != null) {
            iv_head_icon.setImageURI(uri);
            try {
                // Failures in setHeadIcon are only printed. The icon already shows the image, and
                // the update event is still posted.
                SystemUtility.setHeadIcon(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
        }
    }

    private void autoObtainCameraPermission() {
        // Runtime permissions exist from Android M (API 23); on earlier versions they are granted
        // at install, so takePicture runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // The rationale toast appears only when Android reports that the camera permission
                // was refused before. The request is made in either case.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this, android.Manifest.permission.CAMERA)) {
                    ToastUtil.showToast(R.string.permission_camera3);
                }
                requestPermissions(new String[]{
                                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        CAMERA_PERMISSIONS_REQUEST_CODE);

            } else {
                takePicture();
            }
        } else {
            takePicture();
        }
    }

    /**
     * 判断是否有sd卡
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
                // Only the first result, CAMERA in the requested order, decides here; the storage
                // result at index 1 is not checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                } else {
                    ToastUtil.showToast(R.string.permission_camera1);
                }
                break;
        }
    }

    private void takePicture() {
        if (hasSdcard()) {
            Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri mSaveUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //进行各各条件判断，最后获取了COntentPRovider的临时uri。
                mSaveUri = FileProvider.getUriForFile(SignUpPhotoActivity.this, "com.meltazo.h4plus.fileprovider", tempFile);
            } else {
                mSaveUri = Uri.fromFile(tempFile);
            }
            // Grants the camera app read access to the URI passed as EXTRA_OUTPUT.
            takePicIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, mSaveUri);
            startActivityForResult(takePicIntent, RESULT_CAPTURE);
        } else {
            // With no mounted storage there is nowhere to write tempFile, so a toast is shown and
            // no camera is started.
            ToastUtil.showToast(R.string.permission_camera2);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
