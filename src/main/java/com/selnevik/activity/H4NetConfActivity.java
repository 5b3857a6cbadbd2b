/*
 * Hosts the network-configuration screen: it hides the action bar, sets the title, loads the
 * account list from the shared account manager, and on first creation places an H4APGuideFragment
 * in the root container. The close image finishes the activity. Hosted fragments can call onback
 * to pop the fragment back stack.
 */
package com.selnevik.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.H4.object.H4GetdeviceUIDSeri;
import com.selnevik.H4fragment.H4APGuideFragment;
import com.selnevik.MainApplication;
import com.selnevik.database.Account;

import java.util.ArrayList;

public class H4NetConfActivity extends FragmentActivity {

	public ArrayList<Account> accountsList = new ArrayList<>();
	public H4GetdeviceUIDSeri getinfo = new H4GetdeviceUIDSeri();
	public boolean IsShowNormal = true;
	public static boolean mIsConfNet = true;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.aw1_activity_netconf);
		accountsList = MainApplication.AccountManager.getAccountList();
		ImageView finishImage=(ImageView) findViewById(R.id.image_aw1_delete_close);
		TextView title=(TextView) findViewById(R.id.text_aw1_netconf_title);
		title.setText(R.string.aw1s_others_network);
		finishImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fragmentManager = getSupportFragmentManager();
	        
	        // Only on a fresh start: after recreation the fragment manager restores the guide
	        // fragment itself, and adding one here would stack a second copy.
	        if (savedInstanceState == null) {
	        	H4APGuideFragment bgFragment = new H4APGuideFragment();
	            fragmentManager.beginTransaction()
	                    .replace(R.id.frame_root_net_config, bgFragment, "DevicesListFragmentTag")
	                    .commit();
	        }   

	}

	/**
	 * popBackStack is queued rather than run at once, and with an empty back stack it removes
	 * nothing.
	 */
	public void onback() {
		fragmentManager.popBackStack();

	}


}
