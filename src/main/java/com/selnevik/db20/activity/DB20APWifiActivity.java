/*
 * Hosts an access-point Wi-Fi setup flow. On creation it shows a guide fragment in its content
 * area, and it lets a fragment take over the back key through a listener. It stays registered on
 * the shared event bus from onCreate until onDestroy, receiving network change events without
 * acting on them.
 */
package com.selnevik.db20.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.db20.fragment.DB20APGuideFragment;
import com.selnevik.event.NetworkChangeEvent;
import com.selnevik.utils.EventBusFactory;

public class DB20APWifiActivity extends FragmentActivity {

    private FragmentManager fragmentManager;
    private OnBackClickListener onBackClickListener;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBusFactory.getInstance().register(this);
        setContentView(R.layout.p70_ap_wifi_activity);

        SystemUtility.setStatusBarTransparent(this);

        fragmentManager = getSupportFragmentManager();

        initView();
    }

    private void initView() {

        DB20APGuideFragment ap_guide=new DB20APGuideFragment();
        // Replace puts the guide in the content container. Adding the transaction to the back
        // stack lets back navigation pop it.
        fragmentManager.beginTransaction().replace(R.id.ip116s_ap_wifi_content,ap_guide,
                "LiveVideoFragmentTag").addToBackStack(null).commit();
    }


    /**
     * The boolean returned by onBack becomes onKeyDown's result, so true marks the back key as
     * handled and stops the default handling.
     */
    public interface OnBackClickListener {
        boolean onBack();
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Without a listener, back falls through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && onBackClickListener != null)
            return onBackClickListener.onBack();

        return super.onKeyDown(keyCode, event);
    }

    public void setOnBackClickListener(
            OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    public void onEvent(NetworkChangeEvent msg) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Balances the registration made in onCreate.
        EventBusFactory.getInstance().unregister(this);
    }
}
