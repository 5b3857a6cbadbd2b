/*
 * Shows an incoming call screen for the device gid passed in the starting Intent. On resume it
 * connects to the device unless a call is already running. A Handler requests a snapshot after one
 * second and closes the screen after fifteen. The snapshot arrives over the event bus, becomes the
 * caller picture and unlocks the accept button. Declining answers 0 and may disconnect, while
 * accepting marks the call read on the server, answers 1 and hands over to DB20MainActivity.
 * Static flags shared with DB20MainActivity and DB20LiveVideoFragment decide whether the
 * connection is opened or closed here.
 */
package com.selnevik.db20.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.rounded.RoundedImageView;
import com.selnevik.db20.fragment.DB20LiveVideoFragment;
import com.selnevik.event.CallSnapEvent;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class DB20CallActivity extends Activity implements View.OnClickListener {
    private FragmentManager ftm;
    private final static Log LOG = Log.getLog();
    private Button call_decline_btn, accept_btn;
    /**
     * Message codes for the Handler below. The delays for SNAPSHOT and TIME_OUT are set in
     * onCreate.
     */
    private final int SNAPSHOT = 0, SNAPSHOT_PIC = 1, TIME_OUT = 2;
    /**
     * Built without a Looper argument, so it runs on the thread that creates the activity, the
     * main thread. That is why it may call finish and work with the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case SNAPSHOT:
                    LOG.e("snapshot.........................");
                    NativeAgent.getInstance().avSnapshot();
                    break;
                case SNAPSHOT_PIC:
                    break;
                case TIME_OUT:
                    // Disconnects only when no call is marked in DB20MainActivity and at least one
                    // of the two fragment flags is false. The screen closes in every case, so an
                    // unanswered call ends after 15 s.
                    if (!DB20LiveVideoFragment.isCallStatus || !DB20LiveVideoFragment.onHomeKeyDown) {
                        if (!DB20MainActivity.isCall) {
                            NativeAgent.getInstance().onDisConnect();
                            DB20MainActivity.isCall = false;
                        }
                    }


                    DB20CallActivity.this.finish();
                    break;

            }
        }

    };
    private RoundedImageView db20_call_pic;
    private long timeStamp;
    private RelativeLayout call_rl;
    private LinearLayout call_ll;
    private TextView call_load, call_con_tv;
    private ImageView pic_imagv;
    private String gid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
        setContentView(R.layout.db20_frag_call);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        initView();
        // TIME_OUT fires at 15000 ms and SNAPSHOT at 1000 ms. onDestroy clears both if the screen
        // closes sooner.
        handler.sendEmptyMessageDelayed(TIME_OUT, 15000);
        handler.sendEmptyMessageDelayed(SNAPSHOT, 1000);

        // Applies the orientation layout once at start, since onConfigurationChanged only covers
        // changes made after creation.
        changeLayout(getResources().getConfiguration());
    }


    private void initView() {
        Intent intent = getIntent();
        // A missing extra leaves timeStamp 0 and gid null, and both are later passed to the native
        // layer and the server as they are.
        timeStamp = intent.getLongExtra("timeStamp", 0);
        gid = intent.getStringExtra("gid");
        LOG.e("timeStamp ============= " + timeStamp);
        call_rl = (RelativeLayout) findViewById(R.id.db20_call_rl);
        call_ll = (LinearLayout) findViewById(R.id.db20_call_llt);
        db20_call_pic = (RoundedImageView) findViewById(R.id.db20_call_pic);
        call_load = (TextView) findViewById(R.id.db20_call_load_tv);
        call_con_tv = (TextView) findViewById(R.id.db20_call_con_tv);
        call_decline_btn = (Button) findViewById(R.id.db20_call_decline_btn);
        accept_btn = (Button) findViewById(R.id.db20_call_accept_btn);
        pic_imagv = (ImageView) findViewById(R.id.db20_call_pic_imagv);
        call_decline_btn.setOnClickListener(this);
        accept_btn.setOnClickListener(this);
        // The accept button stays disabled and grey until a snapshot arrives in onEventMainThread.
        accept_btn.setClickable(false);
        accept_btn.setBackgroundResource(R.drawable.gray_shape_nor);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout(newConfig);
    }

    private void changeLayout(Configuration newConfig) {
        // Landscape uses a 5 dp top margin and no padding on the status text. Portrait uses a 100
        // dp margin and 15 dp bottom padding. Any other orientation value leaves the layout as it
        // is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            RelativeLayout.LayoutParams rl_params = (RelativeLayout.LayoutParams) call_rl
                    .getLayoutParams();
            rl_params.setMargins(0, SystemUtility.dip2px(this, 5), 0, 0);
            call_rl.setLayoutParams(rl_params);
            call_con_tv.setPadding(0, 0, 0, 0);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            RelativeLayout.LayoutParams rl_params = (RelativeLayout.LayoutParams) call_rl
                    .getLayoutParams();
            rl_params.setMargins(0, SystemUtility.dip2px(this, 100), 0, 0);
            call_rl.setLayoutParams(rl_params);

            call_con_tv.setPadding(0, 0, 0, SystemUtility.dip2px(this, 15));
        }

    }





    /**
     * The event bus delivers this on the main thread, so views can be updated directly. A null
     * bitmap changes nothing, and accept stays disabled.
     */
    public void onEventMainThread(CallSnapEvent e) {

        Bitmap bmp = e.getBmp();
        if (null != bmp && null != db20_call_pic) {
            // The square's side is the frame height, and the x offset centres it. For example, a
            // 1280×720 frame starts at (1280 - 720) / 2 = 280 and keeps columns 280 to 999.
            int h = bmp.getHeight();
            int w = bmp.getWidth();
            // Crop the centered square of the snapshot
            Bitmap bitmap = Bitmap.createBitmap(bmp, (w - h) / 2, 0, h, h);
            db20_call_pic.setImageBitmap(bitmap);
            call_load.setVisibility(View.GONE);
            pic_imagv.setVisibility(View.VISIBLE);
            // Accepting becomes possible only from here, once a picture is shown.
            accept_btn.setClickable(true);
            accept_btn.setBackgroundResource(R.drawable.green_shape_sel);
            call_con_tv.setText(R.string.db20_call_connect_succ);
            call_con_tv.setVisibility(View.GONE);
        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps TIME_OUT from disconnecting or calling finish after the
        // screen is gone. It also keeps SNAPSHOT from asking the native layer for a picture.
        handler.removeCallbacksAndMessages(null);
        EventBusFactory.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        LOG.e("isCall==================== " + DB20MainActivity.isCall);
        // Connects only when DB20MainActivity has no call marked and at least one fragment flag is
        // false. This check runs on every resume, not only the first.
        if (!DB20LiveVideoFragment.onHomeKeyDown
                || !DB20LiveVideoFragment.isCallStatus) {
            if (!DB20MainActivity.isCall) {
                NativeAgent.getInstance().onConnect(gid);
            }
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }


    @Override
    public void onStop() {
        super.onStop();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.db20_call_decline_btn:

                // Answering 0 refuses the call. The connection is then closed under the same
                // conditions as the timeout, and isCall is reset either way.
                NativeAgent.getInstance().avAnswer(0);
                if (!DB20LiveVideoFragment.isCallStatus
                        || !DB20LiveVideoFragment.onHomeKeyDown) {
                    if (!DB20MainActivity.isCall) {
                        NativeAgent.getInstance().onDisConnect();
                    }
                }
                DB20MainActivity.isCall = false;
                finish();
                break;
            case R.id.db20_call_accept_btn:
                String time_stamp = String.valueOf(timeStamp);
                LOG.e("time_Stamp ============== " + time_stamp);
                // Marks the event read on the server, with event code 35 and the intent's
                // timestamp, before answering. The request is asynchronous and does not hold up
                // the hand-over below.
                sendSetHaveRead("35", time_stamp);
                NativeAgent.getInstance().avAnswer(1);
                Intent intent = new Intent(this, DB20MainActivity.class);
                // isCall is set before the new activity starts, so the static flag and the extra
                // agree that a call is active. onResume, decline and the timeout here all test
                // this flag.
                DB20MainActivity.isCall = true;
                intent.putExtra("isCall", true);
                finish();
                startActivity(intent);
                break;
            default:
                break;
        }

    }


    /**
     * Posts {amToken, cmd "set_rd", id gid, param [{e itemEvent, t time_stamp}]} as JSON to the
     * history URL. If building the JSON or the entity throws, entity stays null and nothing is
     * sent. Only a successful reply is logged.
     */
    private void sendSetHaveRead(String itemEvent, String time_stamp) {
        String urlString = SystemUtility.getHistroySetAlarmInfoUrl();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(true);
        JSONObject content = new JSONObject();
        StringEntity entity = null;
        try {
            content.put("amToken", SystemUtility.AMToken);
            content.put("cmd", "set_rd");
            content.put("id", gid);
            JSONArray data = new JSONArray();
            JSONObject data_content = new JSONObject();
            data_content.put("e", itemEvent);
            data_content.put("t", time_stamp);
            data.put(data_content);
            content.put("param", data);
            entity = new StringEntity(content.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        LOG.e("post_data = " + content.toString() + ",,"
                + "url = " + urlString);
        if (entity != null) {
            LOG.e("entity = " + entity.toString());

            client.post(this, urlString, entity, "application/json",
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {

                            super.onSuccess(statusCode, headers, response);
                            LOG.e("onSuccess..........." + response.toString());

                        }


                    });
        }
    }

}
