/*
 * Lets the user type feedback and sends it as a JSON POST, using the host activity's shared action
 * bar as its header. onCreateView inflates the layout and keeps the input field, then sets up the
 * title bar, where the right-hand text view becomes the send button. Tapping that text calls
 * postFeedback. Its asynchronous success callback shows a dialog whose button closes the screen by
 * popping the back stack. The send text belongs to the activity and other screens share it, so it
 * is shown in onResume and hidden in onStop and on each path that leaves.
 */
package com.selnevik.H4fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class H4SettingFeedbackFragment extends SelnevikBaseFragment implements View.OnClickListener {
    /**
     * Taken from the activity, so popBackStack returns to whichever fragment sat below this one in
     * the activity's back stack.
     */
    private FragmentManager fm;
    private FragmentTransaction ft;

    private EditText et_feedback_input;
    /**
     * Lives in the activity's action bar, not in this fragment's layout. It is looked up in
     * initActionTitle, so onResume and onStop rely on onCreateView having run first.
     */
    private TextView sendText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fm = getActivity().getSupportFragmentManager();
        ft = fm.beginTransaction();
        View view = inflater.inflate(R.layout.aw1_fragment_setting_feedback,null);
        // initView runs before initActionTitle, so the input field is set before the send text
        // gets a click listener that reads it.
        initView(view);
        initActionTitle();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the shared send text again when this screen comes back, because onStop hid it.
        sendText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the shared send text so the next screen that uses the same action bar does not
        // show it.
        sendText.setVisibility(View.GONE);
    }

    private void initActionTitle() {

        // All header views come from the activity, so these changes stay after this fragment
        // leaves until another screen resets them.
        final ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        TextView titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        titleName.setVisibility(View.VISIBLE);
        titleName.setTextColor(getResources().getColor(R.color.white));
        titleName.setText(R.string.aw1s_others_feedback);
        actionBack.setImageResource(R.drawable.smanso_ic_back);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        // The right image button is hidden so that only the send text fills the right-hand slot.
        actionRightEdit.setVisibility(View.GONE);
        actionBack.setOnClickListener(this);

        sendText = (TextView) getActivity().findViewById(R.id.action_right_right_text);
        sendText.setOnClickListener(this);
        sendText.setVisibility(View.VISIBLE);
        sendText.setTextColor(getResources().getColor(R.color.white));
        sendText.setText(R.string.aw1s_others_feedback_send);
    }

    private void initView(View view) {
        et_feedback_input = (EditText) view.findViewById(R.id.et_feedback_input);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_menuAndback: {
                // Hides the shared send text at once rather than waiting for onStop, then returns
                // to the previous fragment.
                sendText.setVisibility(View.GONE);
                fm.popBackStack();
            }
            break;
            case R.id.action_right_right_text: {
                postFeedback();
            }
            break;
            default:
                break;
        }
    }

    /**
     * post 接口从 用户反馈
     */
    private void postFeedback() {
        try {
            // The body has three fields. Line breaks in the message become spaces, so "a\nb" is
            // sent as "a b", and an empty field is sent as an empty msg string.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("userEmail", useremail);
            jsonObj.put("deviceType", "H4 Plus");
            jsonObj.put("msg", et_feedback_input.getText().toString().replace("\n", " "));
            Log.e("jsonObj",jsonObj.toString());

            // Encoding to UTF-8 bytes is what raises the UnsupportedEncodingException caught
            // below.
            ByteArrayEntity entity = new ByteArrayEntity(jsonObj.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));

            // The address goes through SystemUtility.reach before use, and the client takes its
            // TLS socket factory from SystemUtility.
            String url = SystemUtility.reach("https://203.0.113.10/uac/feedback");
            AsyncHttpClient client = new AsyncHttpClient();
            MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
            client.setSSLSocketFactory(sf);
            // The post is asynchronous, so postFeedback returns at once and the handler runs
            // later. Each tap builds a new client, so repeated taps send repeated requests.
            client.post(MainApplication.mApp, url, entity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e("onSuccess","statusCode:"+statusCode);
                    // Only a success response that parses as a JSON object reaches this. The
                    // dialog it opens then closes the screen.
                    showResultDialog(R.string.feedback_succ);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // A failure only logs the status and the body. No message is shown and the
                    // screen stays open with the text still in place.
                    Log.e("onFailure","statusCode:"+statusCode);
                    Log.e("onFailure","errorResponse:"+errorResponse);
                }

            });

        } catch (JSONException e) {
            // On a JSON or encoding error the stack trace is printed and no request is sent.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 反馈成功或失败的提示框
     *
     * @param messageRes
     */
    private void showResultDialog(int messageRes) {
        // mContext comes from the base fragment. The dialog fills the window and touching outside
        // does not close it, so its button is the way out.
        final Dialog dialog = new Dialog(mContext, R.style.dialog);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.w120s_dialog_shared_setting);
        dialog.setCanceledOnTouchOutside(false);
        TextView contentText = (TextView) dialog.findViewById(R.id.text_content);
        contentText.setText(messageRes);
        Button button = (Button) dialog.findViewById(R.id.btn);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing also hides the send text and pops the back stack, so acknowledging
                // the message leaves the feedback screen.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    sendText.setVisibility(View.GONE);
                    fm.popBackStack();
                }
            }
        });
        dialog.show();
    }
}
