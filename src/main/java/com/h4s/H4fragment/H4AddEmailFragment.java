/*
 * Screen for adding a notification email address in two steps: the user first asks for a
 * verification code for the typed address, then submits the address together with the code. Both
 * requests go out through AMpubReq, and the fragment does not wait for them. Their status replies
 * arrive as strings on two LiveDataBus keys, which are observed from onResume until onStop. Both
 * observers feed responseMsg, tagging each reply 1 for the code request or 2 for the add request.
 * A 60-second MyCountDownTimer and the isSend flag stop the user from asking for another code
 * until the countdown ends or the request fails.
 */
package com.h4s.H4fragment;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.am.AMpubReq;
import com.base.livebus.LiveDataBus;
import com.base.utils.CGI;
import com.base.utils.FCI;
import com.base.utils.Log;
import com.base.utils.LogCtrl;
import com.base.utils.appConfig;
import com.h4s.H4sCtrl;
import com.h4s.SelnevikDialog;
import com.h4s.ToastUtil;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;

public class H4AddEmailFragment extends SelnevikBaseFragment implements View.OnClickListener {

    private static final LogCtrl LOG = LogCtrl.getLog();

    private View view;
    private EditText email_edit, emailCode_edit;
    private String deviceId, userEmail;
    private Button sendEmailCode_btn, sendAddEmail_btn;
    /**
     * Countdown created in initView with a 60000 ms total and a 1000 ms tick; it is started only
     * by a successful code reply and cancelled in onDestroy.
     */
    private MyCountDownTimer mc;
    /**
     * Seconds shown on the send-code button; set to 60 before the timer starts and lowered by one
     * on each tick.
     */
    private int number;
    /**
     * Gate for the send-code button. It is cleared once a code request is issued and set again
     * when the countdown finishes, the code request fails, or the flow ends with a success reply.
     */
    private boolean isSend = true;
    /**
     * Clear icons that empty their field; each is shown only while its field has focus.
     */
    private ImageView code_cloes,email_cloes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so initView and the lookups below run against
        // this detached root.
        view = inflater.inflate(R.layout.aw1_fragment_set_addemail, null);

        initView();
        initActionTitle();
        // The account username and the device gid are read once per view creation and sent with
        // both the code request and the add request.
        userEmail = H4sCtrl.getCache().getUsername();
        deviceId = H4sCtrl.getCache().getH4Gid();

        return view;

    }

    @Override
    public void onResume(){
        super.onResume();
        // The observers are registered on every resume and removed in onStop, so replies are
        // handled only between those two calls.
        onLiveDataEventForever();
    }

    /**
     * Reuses the activity's shared action bar: it sets the title text and colors, shows the back
     * icon and hides the right-hand button.
     */
    private void initActionTitle() {

        RelativeLayout title_conent = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        ImageButton menu = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton right = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        right.setOnClickListener(this);
        TextView name = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        name.setVisibility(View.VISIBLE);
        name.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));

        name.setText(R.string.selnevik_add_email);
        menu.setImageResource(R.drawable.aw1s_back);
        menu.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        right.setVisibility(View.GONE);


    }

    private void initView() {
        email_edit = (EditText) view.findViewById(R.id.add_email_et);
        emailCode_edit = (EditText) view.findViewById(R.id.number_code_et);
        email_cloes = (ImageView) view.findViewById(R.id.email_del);
        sendEmailCode_btn = (Button) view.findViewById(R.id.send_btn);
        sendAddEmail_btn = (Button) view.findViewById(R.id.send_add_email_btn);
        code_cloes = (ImageView) view.findViewById(R.id.code_del);
        // A 60000 ms total with a 1000 ms interval gives about one onTick per second for a minute,
        // then onFinish.
        mc = new MyCountDownTimer(60000, 1000);

        sendAddEmail_btn.setOnClickListener(this);
        sendEmailCode_btn.setOnClickListener(this);
        email_cloes.setOnClickListener(this);
        code_cloes.setOnClickListener(this);
        email_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    email_cloes.setVisibility(View.VISIBLE);
                }else {
                    // The email clear icon becomes INVISIBLE and keeps its space, while the code
                    // clear icon below becomes GONE.
                    email_cloes.setVisibility(View.INVISIBLE);
                }

            }
        });
        emailCode_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    code_cloes.setVisibility(View.VISIBLE);
                }else {
                    code_cloes.setVisibility(View.GONE);
                }
            }
        });
        email_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done key hides the keyboard; returning false lets the editor still
                // apply its default handling of the action.
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(email_edit.getWindowToken(), 0);  //强制隐藏键盘
                }
                return false;
            }
        });
    }

    @Override
    public boolean onBack() {
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.action_menuAndback) {
            getFragmentManager().popBackStack();
        } else if (viewId == R.id.send_add_email_btn) {
            String code = emailCode_edit.getText().toString().trim();
            String email = email_edit.getText().toString();
            if (email == null || email.equals("")) {
                ToastUtil.showToast(getActivity(), getString(R.string.selnevik_toast_qingshuruyouxiang));

                return;
            } else if (!FCI.isCheckEmail(email)) {
                ToastUtil.showToast(getActivity(), getString(R.string.selnevik_toast_youxianggeshibuzhengque));
                return;
            }else if (code == null || code.equals("")) {
                ToastUtil.showToast(getActivity(), R.string.selnevik_toast_shuruyanzhengma);

                return;
            }
            // The loading dialog stays up until responseMsg closes it when any reply arrives.
            SelnevikDialog.showUploading.show(getActivity(), 50000);
            // Sends the account name as well as the newly typed address, the device gid and the
            // code; the reply arrives on the add-email key with type 2.
            AMpubReq.INSTANCE.sendAddPushEmail(CGI.getPsbIp(), CGI.getUacToken(), userEmail, email, deviceId, code);
        } else if (viewId == R.id.send_btn) {

            // While a code request is pending or the countdown runs, clicks on the send button do
            // nothing.
            if (!isSend){
                return;
            }
            String email = email_edit.getText().toString();
            if (email == null || email.equals("")) {
                ToastUtil.showToast(getActivity(), getString(R.string.selnevik_toast_qingshuruyouxiang));
                return;
            } else if (!FCI.isCheckEmail(email)) {
                ToastUtil.showToast(getActivity(), getString(R.string.selnevik_toast_youxianggeshibuzhengque));
                return;
            }

            SelnevikDialog.showUploading.show(getActivity(), 10000);
            AMpubReq.INSTANCE.sendPushEmailCode(CGI.getPsbIp(), CGI.getUacToken(), userEmail, email, deviceId, appConfig.APP_TYPE);
            // The flag is cleared only after the request is issued; it comes back through
            // responseMsg on a failed or finished flow, or through the timer's onFinish.
            isSend = false;
        }else if (viewId == R.id.email_del){
            email_edit.setText("");
        }else if (viewId == R.id.code_del){
            emailCode_edit.setText("");
        }

    }

    /**
     * Handles a status string from either request; type 1 is the code-request reply and type 2 the
     * add-email reply. For example, "200" with type 1 starts the countdown, "200" with type 2 or
     * "201" with either type closes the screen, "463" shows a toast, and any other code shows an
     * error dialog built by H4sCtrl.getFailType.
     */
    private void responseMsg(String what, int type) {
        SelnevikDialog.showUploading.close();
        // Any code-request reply other than "200" re-enables the send button before the branches
        // run, so after "463" or an error dialog the user can ask again at once.
        if (type == 1 && !what.equals("200")) {
            isSend = true;
        }
        if (what.equals("200")&& type == 1) {

            Log.i("send","------------senf-"+what);

            ToastUtil.showToast(getActivity(), getString(R.string.selnevik_toast_codesendok));
            // The count is reset before start, so the first tick shows 59.
            number = 60;
            mc.start();

        } else if (what.equals("201") || (what.equals("200")&& type == 2)) {
            // The screen is popped first, and then the counter, button text and send flag are
            // reset.
            getFragmentManager().popBackStack();
            number = 60;
            sendEmailCode_btn.setText(getString(R.string.selnevik_email_sinup_send));
            isSend = true;
        } else if (what.equals("463")) {

            ToastUtil.showToast(getActivity(), R.string.selnevik_email_sinup);

        } else {
            SelnevikDialog.showMessageDialog(getActivity(), H4sCtrl.getFailType(getContext(), what));
        }
    }

    /**
     * Inner class, so its callbacks change the fragment's button, counter and send flag directly.
     */
    class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture
         *            表示以毫秒为单位 倒计时的总数
         *
         *            例如 millisInFuture=1000 表示1秒
         *
         * @param countDownInterval
         *            表示 间隔 多少毫秒 调用一次 onTick
         *
         *            例如: countDownInterval =1000 ; 表示每1000毫秒调用一次 onTick()
         *
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Puts the button back to its idle text and background and allows a new code request.
            number = 60;
            sendEmailCode_btn.setText(getString(R.string.selnevik_email_sinup_send));
            isSend = true;
            sendEmailCode_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selnevik_passwordc_selector));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.i("MainActivity",""+millisUntilFinished);
            // 每隔countDownInterval毫秒会回调一次onTick()方法
            sendEmailCode_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selnevik_email_send));
            number--;
            // Example: with number at 60, the first tick lowers it to 59 and the button reads the
            // resend text followed by "(59)".
            sendEmailCode_btn.setText(getString(R.string.selnevik_add_email_resend)+"(" + number + ")");
        }

    }


    @Override
    public void onStop() {
        super.onStop();
        // Removes both observers; observeForever registrations are not removed automatically, so
        // without this responseMsg would keep running after the fragment stops.
        onLiveDataEventRemove();
    }

    @Override
    public void onDestroy() {
        if (mc != null){
            // Cancelling stops later ticks from touching the button after the fragment is
            // destroyed.
            mc.cancel();
        }
        super.onDestroy();
    }

    /**
     * The observers are kept in fields so that the same instances registered in onResume can be
     * removed in onStop.
     */
    private Observer<String> pushEmailCodeobserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String JsonDATA) {
            responseMsg(JsonDATA, 1);
        }
    };

    private void onLiveDataEventRemove() {
        LiveDataBus.get("AM_key_push_email_code_status", String.class).removeObserver(pushEmailCodeobserver);
        LiveDataBus.get("AM_key_add_push_email_code_status", String.class).removeObserver(addPushEmailCodeobserver);
    }

    private void onLiveDataEventForever() {//--Json数据接收
        LiveDataBus.get("AM_key_push_email_code_status", String.class).observeForever(pushEmailCodeobserver);
        LiveDataBus.get("AM_key_add_push_email_code_status", String.class).observeForever(addPushEmailCodeobserver);
    }


    private Observer<String> addPushEmailCodeobserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String JsonDATA) {
            responseMsg(JsonDATA, 2);
        }
    };



}
