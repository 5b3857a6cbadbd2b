/*
 * Walks the user through adding a camera over its access point, swapping guide, Wi-Fi, success and
 * failure fragments into one container through switchFrag, which also sets the title and
 * back-button visibility. While the static is_AP_ADD_OK flag is true, tapping back deletes the
 * device from the account over HTTPS and destroys its MQTT link before the activity finishes.
 * Static paging fields on IP116sAPGuideFragment are reset on back tap and on success, so the next
 * run begins from the first page.
 */
package com.selnevik.ip116;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.NativeAgent;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.SystemUtility;
import com.selnevik.ip116.fragment.IP116sAPFailedFragment;
import com.selnevik.ip116.fragment.IP116sAPGetWiFiFragment;
import com.selnevik.ip116.fragment.IP116sAPGuideFragment;
import com.selnevik.ip116.fragment.IP116sAPSuccessfullyFragment;
import com.selnevik.utils.Log;

import org.apache.http.Header;

public class IP116sNetConfActivity extends FragmentActivity {
    private static final Log LOG = Log.getLog();
    private OnFragmentBackListener mOnFragmentBackListener;
    private FragmentManager fm;
    /**
     * Static, so it outlives this activity instance; it is cleared by the back handler after
     * deletion and by switchAPFail.
     */
    public static boolean is_AP_ADD_OK = false;

    private TextView ip116s_ap_title_tv;
    private ImageView ip116s_ap_back_imgv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ip116s_ap_activity);

        fm = getSupportFragmentManager();

        ip116s_ap_back_imgv = (ImageView) findViewById(R.id.ip116s_ap_back_imgv);
        // Tints the back icon white.
        ip116s_ap_back_imgv.setColorFilter(this.getResources().getColor(R.color.white));
        ip116s_ap_title_tv = (TextView) findViewById(R.id.ip116s_ap_title_tv);

        ip116s_ap_back_imgv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (is_AP_ADD_OK) {
                    // Device id and username come from the application-wide cache, not from this
                    // activity.
                    String gid = MainApplication.mApp.getCache().getIP116DeviceId();
                    String email = MainApplication.mApp.getCache().getUsername();
                    // The delete request is asynchronous; the MQTT teardown and finish run without
                    // waiting for its reply.
                    delDevice(gid, email);
                    NativeAgent.destroyMqtt(gid);

                    is_AP_ADD_OK = false;

                }
                // Resets the guide's static state to its first page: isSetAp false, AP 0,
                // pageCount 1.
                IP116sAPGuideFragment.isSetAp    =false;
                IP116sAPGuideFragment.AP         = 0;
                IP116sAPGuideFragment.pageCount  = 1;
                
                IP116sNetConfActivity.this.finish();

            }
        });
        // Every onCreate opens the guide page.
        switchFrag("IP116sAPGuideFragment");

    }

    /**
     * switch to the page for the given fragment tag, AP Guide Page by default
     * 
     * @param fragTag
     */
    public void switchFrag(String fragTag) {
        // The back button is shown by default; the success and failure pages hide it, so the
        // delete-on-back path cannot be reached from them.
        ip116s_ap_back_imgv.setVisibility(View.VISIBLE);
        // A tag that matches no branch changes only the back-button visibility and leaves the
        // title and fragment as they are.
        if ("IP116sAPGuideFragment".equals(fragTag)) {
            ip116s_ap_title_tv.setText(getString(R.string.ip116_ap_title_new_camera));
            switchAPGuide(fragTag);
        } else if ("IP116sAPGetWiFiFragment".equals(fragTag)) {
            ip116s_ap_title_tv.setText(getString(R.string.ip116_ap_title_new_camera));
            switchAPGetWifi(fragTag);
        } else if ("IP116sAPSuccessfullyFragment".equals(fragTag)) { // Congratulations

            ip116s_ap_title_tv.setText(getString(R.string.ip116_ap_title_congratulations));
            ip116s_ap_back_imgv.setVisibility(View.GONE);
            switchAPSuccess(fragTag);
            // Success resets the guide's static paging state, as the back handler does.
            IP116sAPGuideFragment.isSetAp       = false;
            IP116sAPGuideFragment.AP            = 0;
            IP116sAPGuideFragment.pageCount     = 1;
        } else if ("IP116sAPFailedFragment".equals(fragTag)) {
            ip116s_ap_title_tv.setText(getString(R.string.ip116_ap_title_connection_problem));
            ip116s_ap_back_imgv.setVisibility(View.GONE);
            switchAPFail(fragTag);
        }
    }

    /**
     * switch AP guide fragment
     * 
     * @param fragTag
     */
    private void switchAPGuide(String fragTag) {
        // get BaseFrag by tag from fragment
        IP116sAPGuideFragment apGuide = (IP116sAPGuideFragment) fm.findFragmentByTag(fragTag);
        // ----------add fragment，replace fragment--------------//
        if (null == apGuide) {
            // Both branches commit the same replace; the lookup decides only whether a new
            // instance is needed. Each switch adds an entry to the back stack.
            apGuide = new IP116sAPGuideFragment();
            fm.beginTransaction().replace(R.id.ip116s_ap_config, apGuide, fragTag).addToBackStack(null).commit();
        } else {
            fm.beginTransaction().replace(R.id.ip116s_ap_config, apGuide, fragTag).addToBackStack(null).commit();
        }

    }

    private void switchAPGetWifi(String fragTag) {
        IP116sAPGetWiFiFragment getWiFi = (IP116sAPGetWiFiFragment) fm.findFragmentByTag(fragTag);
        if (null == getWiFi) {
            getWiFi = new IP116sAPGetWiFiFragment();
            fm.beginTransaction().replace(R.id.ip116s_ap_config, getWiFi, fragTag).addToBackStack(null).commit();
        } else {
            fm.beginTransaction().replace(R.id.ip116s_ap_config, getWiFi, fragTag).addToBackStack(null).commit();
        }

    }

    private void switchAPSuccess(String fragTag) {
        IP116sAPSuccessfullyFragment succFragment = (IP116sAPSuccessfullyFragment) fm.findFragmentByTag(fragTag);
        if (null == succFragment) {
            succFragment = new IP116sAPSuccessfullyFragment();
            fm.beginTransaction().replace(R.id.ip116s_ap_config, succFragment, fragTag).addToBackStack(null).commit();
        } else {
            fm.beginTransaction().replace(R.id.ip116s_ap_config, succFragment, fragTag).addToBackStack(null).commit();
        }
    }

    private void switchAPFail(String fragTag) {
        // Failure clears the flag without deleting the device.
        is_AP_ADD_OK = false;
        IP116sAPFailedFragment failFragment = (IP116sAPFailedFragment) fm.findFragmentByTag(fragTag);
        if (null == failFragment) {
            failFragment = new IP116sAPFailedFragment();
            fm.beginTransaction().replace(R.id.ip116s_ap_config, failFragment, fragTag).addToBackStack(null).commit();
        } else {
            fm.beginTransaction().replace(R.id.ip116s_ap_config, failFragment, fragTag).addToBackStack(null).commit();
        }
    }

    /**
     * delete the device from the account when setup is left.
     * 
     * @param gid
     * @param email
     */

    public void delDevice(String gid, String email) {

        // The request URL is built by SystemUtility from the email and gid and sent as a GET.
        String url = SystemUtility.delteDevice2(email, gid);
        AsyncHttpClient client = new AsyncHttpClient();
        MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();

        // The client uses the socket factory supplied by SystemUtility for HTTPS.
        client.setSSLSocketFactory(sf);
        client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Both callbacks only log the body; null bodies return early because new
                // String(null) would throw.
                if (responseBody == null) {
                    return;
                }
                String response = new String(responseBody);
                LOG.e("dle Device request OK--->" + response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody == null) {
                    return;
                }
                String response = new String(responseBody);
                LOG.e("dle Device request" + response);

            }
          
        });
    }
    
    
    
    
    // ===========back key===============
    /**
     * Set onFragmentBack Listener.
     * 
     * @param l
     */
    public void setOnFragmentBackListener(OnFragmentBackListener l) {
        mOnFragmentBackListener = l;
    }

    /**
     * user the fragment BACK Listener,the parent activity
     */

    @Override
    public void onBackPressed() {
        // Same rule as the main activity: the registered fragment handles Back first, otherwise
        // the task moves to the background.
        if (null == mOnFragmentBackListener || !mOnFragmentBackListener.onBack()) {
            moveTaskToBack(false);
        }
    }

}
