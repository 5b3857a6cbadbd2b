/*
 * Shows the screen for a failed Wi-Fi setup and sends the user onward from it. onCreateView
 * inflates db20_wifi_fail_frag, picks one of two panels from the isstatus flag and registers this
 * fragment as the click listener of the clickable views, so onClick dispatches on view id. From
 * there the user can go back (finish the activity or pop three back-stack entries), move forward
 * to DB20SetWifiSuccessfullyFragment, or open one of two full-screen dialogs leading to
 * DB20SetupWiFiFragment or the device list. ftm is only assigned in onCreateView, so onClick and
 * both dialogs rely on that having run first.
 */
package com.selnevik.db20.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.fragment.DeviceBaseFragment;
import com.selnevik.utils.Log;

public class DB20WifiConnectionFailedFragment extends DeviceBaseFragment {
	private final static Log LOG = Log.getLog();
    private Animation animation;
    private Dialog build;
    private String mGid;
    /** Used when the system re-creates the fragment; the flag comes back from its arguments. */
    public DB20WifiConnectionFailedFragment() {
    }

    /**
     * isstatus true shows the setwiffailed_2 panel on the pages_back_2 background. False shows
     * setwiffailed_1 on pages_back_1. It is kept in the arguments, so it outlives re-creation.
     */
    public DB20WifiConnectionFailedFragment(boolean isstatus) {
        this.misStatus = isstatus;
        Bundle args = new Bundle();
        args.putBoolean("isstatus", isstatus);
        setArguments(args);
    }

    private FragmentManager ftm;
    private View v;
    private ImageView failImageView,setwiffailedBack;
    private ImageView failqianImageView;
    private LinearLayout failedTips;
    private RelativeLayout setwifiRelativeLayout1,img11;
    private Button retNextButton, retryBtn;
    private ScrollView swtwiffailed;
    private RelativeLayout swtwiffailed1,img21;
    private LinearLayout swtwiffailed2;
    private ImageView img12;
    private boolean misStatus;
    private TextView text1;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
        // Arguments take precedence over the field set by the flag constructor; with no arguments,
        // misStatus keeps its field value, which is false after the no-argument constructor, so
        // the setwiffailed_1 panel shows.
        if (getArguments() != null) {
            misStatus = getArguments().getBoolean("isstatus");
        }
        hideActionTitle();
        hideMainBottom();
        // ftm is the activity's manager, not a child manager, so the transactions below swap the
        // activity's whole content_frame.
        ftm = getActivity().getSupportFragmentManager();
        v = inflater.inflate(R.layout.db20_wifi_fail_frag, null);
        failImageView = (ImageView) v.findViewById(R.id.fail_imageView);
        failqianImageView = (ImageView) v
                .findViewById(R.id.failqian_imageView);
        failedTips = (LinearLayout) v.findViewById(R.id.failed_tips);
        setwifiRelativeLayout1 = (RelativeLayout) v
                .findViewById(R.id.setwifiRelativeLayout1);

        retryBtn = (Button) v.findViewById(R.id.retry_btn);
 
        setwiffailedBack = (ImageView) v.findViewById(R.id.setwiffailed_back);
 
        swtwiffailed = (ScrollView) v.findViewById(R.id.swtwiffailed);
        swtwiffailed1 = (RelativeLayout) v.findViewById(R.id.setwiffailed_1);
        swtwiffailed2 = (LinearLayout) v.findViewById(R.id.setwiffailed_2);
        
        img11=(RelativeLayout) v.findViewById(R.id.img1_1);
        img21=(RelativeLayout) v.findViewById(R.id.img2_1);
        img12=(ImageView) v.findViewById(R.id.ImageView11_2);
        text1=(TextView) v.findViewById(R.id.text1_1);
        
        ImageView img2=(ImageView) v.findViewById(R.id.img2_2);
        img2.setOnClickListener(this);
        
        ProgressBar progressbar = (ProgressBar)v.findViewById(R.id.progressBar1); 
       
        
        // One set drives both image groups: a 0.7-to-0.7 scale about the point 70% across and 70%
        // down each view, so they show at 70% size for the 500 ms run; fill-after then asks the
        // set to hold that size after it ends.
        AnimationSet animationSet = new AnimationSet(true);
	    ScaleAnimation mSaimation = new ScaleAnimation(0.7f, 0.7f, 0.7f, 0.7f, Animation.RELATIVE_TO_SELF,
	    0.7f, Animation.RELATIVE_TO_SELF, 0.7f);
	    animationSet.addAnimation(mSaimation);
	     
	    animationSet.setDuration(500); // 设置动画的时间
	    img11.startAnimation(animationSet);
	    img21.startAnimation(animationSet);
	    animationSet.setFillAfter(true);
	    animationSet.startNow();
        // Both panels sit inside the same ScrollView, so on each inflation one is set GONE and the
        // other VISIBLE, and the ScrollView background changes with them.
        if (misStatus) {
            swtwiffailed.setBackgroundColor(getResources().getColor(
                    R.color.pages_back_2));
            swtwiffailed1.setVisibility(View.GONE);
            swtwiffailed2.setVisibility(View.VISIBLE);
		} else {
		    swtwiffailed.setBackgroundColor(getResources().getColor(
                     R.color.pages_back_1));
		    swtwiffailed1.setVisibility(View.VISIBLE);
		    swtwiffailed2.setVisibility(View.GONE);
		}
        
        retNextButton = (Button) v.findViewById(R.id.setwiffailed_btn);

        retNextButton.setOnClickListener(this);

        setTouchModeAboveNone();

        failImageView.setOnClickListener(this);
        failqianImageView.setOnClickListener(this);
        retryBtn.setOnClickListener(this);
    
        img12.setOnClickListener(this);
        setwiffailedBack.setOnClickListener(this);
        return v;
    }

    private boolean isCheckOne = false;

    /**
     * One handler serves every view registered in onCreateView; the switch chooses the action by
     * view id, and unlisted ids do nothing.
     */
    @Override
    public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.setwiffailed_back://点击 返回
			// When setup was entered from settings the whole activity closes; otherwise three
			// entries are popped, but only if more than two exist, e.g. four entries leave one.
			// popBackStack is asynchronous, so the count is read once and the three pops are
			// queued together.
			if(mApp.isSetWifiFromSetting){
				getActivity().finish();
			}else{
				if (ftm.getBackStackEntryCount() > 2) {
					for(int i = 0; i < 3;i++){
						ftm.popBackStack();
					}
				}
			}
			
			break;
		
		case R.id.setwiffailed_btn: //点击下一步按钮
			 // Replacing content_frame and adding the transaction to the back stack lets a back
			 // press on the success screen return here.
			 DB20SetWifiSuccessfullyFragment wifiConneok = new DB20SetWifiSuccessfullyFragment();
	         FragmentTransaction ft = ftm.beginTransaction();
	         ft.replace(R.id.content_frame, wifiConneok);
	         ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	         ft.addToBackStack(null);
	         ft.commit();
			break;
		// The retry button and ImageView11_2 both open the same retry dialog.
		case R.id.retry_btn:
		case R.id.ImageView11_2:
			showRetrySetupDialog();

			break;
		case R.id.img2_2:
			showDeviceListDialog();

			break;
        default:
        	break;
		}
    }
	
	
	
	   /**
	    * Full-screen dialog on db20_ap_fail_dialog: cancel only dismisses it, while OK swaps
	    * content_frame for a new DB20SetupWiFiFragment on the back stack and then dismisses.
	    */
	   private void showRetrySetupDialog() {

	        final Dialog build = new Dialog(getActivity(),R.style.dialog);
	        build.show();

	        Window window = build.getWindow();
	        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	        // The buttons are looked up after setContentView because they exist only in this
	        // layout; an earlier lookup would return null.
	        window.setContentView(R.layout.db20_ap_fail_dialog);

	        Button cancelButton = (Button) build.findViewById(R.id.ap_dialog_cancel);
	        Button okButton = (Button) build.findViewById(R.id.ap_dialog_ok);



	        cancelButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                build.dismiss();
	            }
	        });
	        okButton.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {


	                FragmentTransaction ft = ftm.beginTransaction();
	    	        ft.replace(R.id.content_frame, new DB20SetupWiFiFragment());
	    	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	    	        ft.addToBackStack(null);
	    	        ft.commit();
	                build.dismiss();
	            }
	        });
	    }
	   
	   /**
	    * Same full-screen dialog pattern as the retry dialog, but on the shared db20_dialog_tips
	    * layout, so the message and both button labels are set here; OK hands off to
	    * startDevicesListFragment before dismissing.
	    */
	   private void showDeviceListDialog() {

	        final Dialog build = new Dialog(getActivity(),R.style.dialog);
	        build.show();

	        Window window = build.getWindow();
	        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	        window.setContentView(R.layout.db20_dialog_tips);

	        Button cancelButton = (Button) build.findViewById(R.id.prv_dialog_cancel);
	        Button okButton = (Button) build.findViewById(R.id.prv_dialog_ok);
	        TextView text=(TextView) build.findViewById(R.id.prv_warning);
	        text.setText(R.string.pt180_process_ap_success_failed_shobuild_2);
	        okButton.setText(R.string.selnevik_ok);
	        cancelButton.setText(R.string.selnevik_cancle);


	        cancelButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                build.dismiss();
	            }
	        });
	        okButton.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {


	               startDevicesListFragment();
	                build.dismiss();
	            }
	        });
	    }
}
