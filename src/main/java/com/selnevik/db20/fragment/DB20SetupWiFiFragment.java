/*
 * Runs a guided device-setup walkthrough on one page of a pager, switching which step layout is
 * visible, tinting the header per step and playing view animations for each step. onCreateView
 * must run initFindById before initView and the animation helpers, because they use the views and
 * animations it creates. Step 3 sends the user to the system Wi-Fi settings and sets isSetAp. On
 * return, onResume starts a handler loop that checks the current SSID once a second. The loop
 * records the outcome in AP (1 found, 2 gave up) and calls initView, which shows step 4 or the
 * retry controls. Step 4's button replaces this fragment with DB20APWifiFragment on the back
 * stack.
 */
package com.selnevik.db20.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.custom.slipview.NoScrollViewPager;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 添加设备步骤
 */
@SuppressLint("NewApi")
public class DB20SetupWiFiFragment extends SelnevikBaseFragment implements
		View.OnClickListener {
	/**
	 * Taken from the host activity in onCreateView and used for the back-stack pop and the step 4
	 * transaction.
	 */
	private FragmentManager fragmentManager;
	/** 检查WiFi */
	private static final int SET_AP_WIFI = 1;
	/**
	 * None of these three fields is read or written in this class.
	 */
	private String deviceName, deviceId, wifiname;
	private ImageView processBack, step_backopen, step_cover,
			step1_1, step_battery, step2_hand, step2_backopen,
			step2_battery, step3_2, step3_3;
	/**
	 * step2_bg is the view that flips into view at the end of the step 2 animation;
	 * step3_progressBar is shown while the Wi-Fi check is polling.
	 */
	private ProgressBar step2_bg, step3_1, step3_progressBar;
	/**
	 * v is the inflated root layout; stepview1 to stepview5 are the step markers in the header,
	 * recoloured as the user moves between steps.
	 */
	private View v, stepview1, stepview2, stepview3, stepview4, stepview5;
	private Button btn1_next, btn2_next, btn2_prev, btn3_prev, btn3_Retry,
			btn4_next, btn3_wifi;
	/** flag */
	private boolean isSetAp = false, isAp = false;
	/**
	 * Counts the SSID checks in the polling loop; the loop stops retrying once it reaches 10.
	 */
	private int count = 0;
	/** back color */
	int blueBackground = Color.rgb(107, 161, 218);
	int yellowBackground = Color.rgb(228, 183, 112);
	int pinkBackground = Color.rgb(228, 112, 112);
	/**
	 * True until the first press of the step 1 button, which plays the animation instead of
	 * advancing; going back from step 2 sets it true again.
	 */
	boolean isStart = true;
	boolean step2flag = true;
	private boolean startThread = true;
	private boolean IsAdd = false;
	private List<String> wifiList = new LinkedList<String>();
	private TextView step3_conn;
	private LinearLayout step3_linear, step5;
	private TextView step5_other, steptext1,
			steptext2, steptext3, steptext4, steptext5, textview2;
	/**
	 * Holds the two page views in pageViews through the anonymous adapter below, with
	 * DepthPageTransformer applied on page changes.
	 */
	private NoScrollViewPager viewPager;
	private ArrayList<View> listVies, pageViews;
	private RelativeLayout relativestep1, relativestep2, relativestep3,
			relativestep4;
	/**
	 * Created fresh inside the step 2 hand-animation callback each time it ends, so these fields
	 * only hold the most recent flip animators.
	 */
	ObjectAnimator visToInvis, invisToVis, visToInvis1;
	private LinearLayout step;
	private WifiManager wifiManager;
	private LayoutInflater inflater;
	/**
	 * Built once in initFindById and reused, so restarting a step cancels or restarts these same
	 * instances rather than creating new ones.
	 */
	private ScaleAnimation uPmScaleanimation, scaleAnimation,
			twoScaleAnimation, threeScaleAnimation;
	private TranslateAnimation mTranslateanimation, leftTranslateAnimation,
			mTopTranslateanimation, m2Translateanimation, mleft2cen,
			mcen2left, handmove, mATranslateanimation, mATranslateanimation1;
	private RotateAnimation rotateAnimation;
	private AnimationSet animationSet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the Wi-Fi polling flag so that a new instance does not start polling in onResume
		// before the user has opened the settings.
		isSetAp = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflaters, ViewGroup container,
			Bundle savedInstanceState) {

		fragmentManager = getActivity().getSupportFragmentManager();
		// The root is inflated without a parent; the pager pages are inflated separately in
		// initFindById.
		v = inflaters.inflate(R.layout.pt180_process, null);
		inflater = inflaters;
		initFindById(v, inflater);
		initView();
		// Must follow initFindById, which creates uPmScaleanimation and mTopTranslateanimation;
		// before it they are null.
		initViewAnimationStep1();
		setTouchModeAboveNone();
		return v;
	}

	private void initViewAnimationStep1() {
		// Cancels first so that startNow restarts timing from zero even if the animation had
		// already run.
		uPmScaleanimation.cancel();
		uPmScaleanimation.startNow();
		mTopTranslateanimation.setFillAfter(true);
	}

	private void initViewAnimationStep2() {
		// Scales from 1.5x down to normal size while mTranslateanimation slides in from one parent
		// width to the right; twoAnimationListener's callbacks are empty.
		scaleAnimation.startNow();
		mTopTranslateanimation.cancel();
		mTranslateanimation.cancel();
		mTranslateanimation.setAnimationListener(twoAnimationListener);
		mTranslateanimation.setFillAfter(true);
		mTranslateanimation.startNow();
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	private void initViewAnimationStep3() {
		// m2Translateanimation slides step3_2 in from 60% of the parent width to its own place.
		// threeAnimationListener hides step3_3 while the slide runs and shows it again at the end.
		m2Translateanimation.cancel();
		m2Translateanimation.setAnimationListener(threeAnimationListener);
		step3_2.setAnimation(m2Translateanimation);
		RelativeLayout rlLayout = (RelativeLayout) pageViews.get(0).findViewById(
				R.id.rl_image_pro);
		// animationSet shrinks the rl_image_pro block to 30% and moves it up and to the left over
		// 2000 ms; fill-after keeps it there when the set ends.
		rlLayout.startAnimation(animationSet);
		animationSet.setFillAfter(true);
		animationSet.startNow();
		m2Translateanimation.startNow();
	}

	private void initView() {
		// AP is 1 only after the polling handler has found the device SSID. This branch then jumps
		// the header and page to step 4 with a teal background.
		if (AP == 1) {
			step.setBackgroundColor(Color.rgb(107, 218, 200));
			relativestep3.setVisibility(View.GONE);
			relativestep4.setVisibility(View.VISIBLE);
			// The active step's marker is black and finished ones are white.
			stepview3.setBackgroundColor(Color.WHITE);
			stepview4.setBackgroundColor(Color.BLACK);
			steptext3.setText(" ");
			steptext4.setText(R.string.pt180_process_step_4);

			stepview1.setBackgroundColor(Color.WHITE);
			steptext1.setText(" ");
		}

		// Also runs on first creation, while AP is still 0, so a phone already joined to the
		// device network opens straight at step 4.
		if (CheckCurrentSSID()) {
			isAp = true;
			step.setBackgroundColor(Color.rgb(107, 218, 200));
			relativestep3.setVisibility(View.GONE);
			relativestep4.setVisibility(View.VISIBLE);
			stepview3.setBackgroundColor(Color.WHITE);
			stepview4.setBackgroundColor(Color.BLACK);
			steptext3.setText(" ");
			steptext4.setText(R.string.pt180_process_step_4);
			stepview1.setBackgroundColor(Color.WHITE);
			steptext1.setText(" ");
		}
		// AP 2 means ten polls found no device SSID. The Wi-Fi button gives way to Retry, and the
		// button row replaces the spinner so the user can try again.
		if (AP == 2) {
			step3_conn.setVisibility(View.VISIBLE);
			btn3_wifi.setVisibility(View.GONE);
			btn3_Retry.setVisibility(View.VISIBLE);
			step3_linear.setVisibility(View.VISIBLE);
			step3_progressBar.setVisibility(View.GONE);
		}
	}

	private void initFindById(View v, LayoutInflater inflater) {
		processBack = (ImageView) v.findViewById(R.id.process_back);
		stepview1 = v.findViewById(R.id.step_view1);
		stepview2 = v.findViewById(R.id.step_view2);
		stepview3 = v.findViewById(R.id.step_view3);
		stepview4 = v.findViewById(R.id.step_view4);
		stepview5 = v.findViewById(R.id.step_view5);
		steptext1 = (TextView) v.findViewById(R.id.step_textView1);
		steptext2 = (TextView) v.findViewById(R.id.step_textView2);
		steptext3 = (TextView) v.findViewById(R.id.step_textView3);
		steptext4 = (TextView) v.findViewById(R.id.step_textView4);
		steptext5 = (TextView) v.findViewById(R.id.step_textView5);
		viewPager = (NoScrollViewPager) v.findViewById(R.id.process_conter);
		step = (LinearLayout) v.findViewById(R.id.step);
		// Step 1 is the starting state, so the header starts blue and only relativestep1 is made
		// visible below.
		step.setBackgroundColor(blueBackground);
		/** 添加设备步骤 */
		pageViews = new ArrayList<View>();
		//添加区域视图
		pageViews.add(inflater.inflate(R.layout.db20_process_1_4, null));
		// Both pages are inflated up front and kept for the fragment's life; every step view below
		// is looked up in page 0.
		pageViews.add(inflater.inflate(R.layout.db20_process_5, null));
		/** 第一步 */
		step_backopen = (ImageView) pageViews.get(0).findViewById(
				R.id.step1_2_db_backopen);
		step_cover = (ImageView) pageViews.get(0).findViewById(
				R.id.step1_2_db_cover);
		step_battery = (ImageView) pageViews.get(0).findViewById(
				R.id.step1_2_db_battery);
		/** 第二步 */
		step2_hand = (ImageView) pageViews.get(0).findViewById(
				R.id.step_db_hand);
		step2_backopen = (ImageView) pageViews.get(0).findViewById(
				R.id.step2_db_backopen);
		step2_bg = (ProgressBar) pageViews.get(0).findViewById(
				R.id.step2_db_bg);
		step2_battery = (ImageView) pageViews.get(0).findViewById(
				R.id.step2_db_battery);
		textview2 = (TextView) pageViews.get(0).findViewById(R.id.textView3);
		/** 电池盖未合上 */
		step_cover.setVisibility(View.VISIBLE);
		step_battery.setVisibility(View.GONE);
		btn1_next = (Button) pageViews.get(0).findViewById(R.id.btn_pro_next_1);
		btn2_prev = (Button) pageViews.get(0).findViewById(
				R.id.btn_pro_Prev_2);
		btn2_next = (Button) pageViews.get(0).findViewById(
				R.id.btn_pro_next_2);
		btn1_next.setText("Start");
		step1_1 = (ImageView) pageViews.get(0).findViewById(R.id.step1_1_db);
		/** 加载 */
		step3_1 = (ProgressBar) pageViews.get(0).findViewById(
				R.id.step3_1);
		step3_2 = (ImageView) pageViews.get(0).findViewById(R.id.step3_2);
		step3_3 = (ImageView) pageViews.get(0).findViewById(R.id.step3_3);
		step3_conn = (TextView) pageViews.get(0).findViewById(
				R.id.step3_text);
		step3_linear = (LinearLayout) pageViews.get(0).findViewById(
				R.id.step3_linear);
		step3_progressBar = (ProgressBar) pageViews.get(0).findViewById(
				R.id.step3_progressBar);

		/** relative */
		relativestep1 = (RelativeLayout) pageViews.get(0).findViewById(
				R.id.relative_step_1);
		relativestep2 = (RelativeLayout) pageViews.get(0).findViewById(
				R.id.relative_step_2);
		relativestep3 = (RelativeLayout) pageViews.get(0).findViewById(
				R.id.relative_step_3);
		relativestep4 = (RelativeLayout) pageViews.get(0).findViewById(
				R.id.relative_step_4);

		relativestep1.setVisibility(View.VISIBLE);
		relativestep2.setVisibility(View.GONE);
		relativestep3.setVisibility(View.GONE);
		relativestep4.setVisibility(View.GONE);

		btn3_prev = (Button) pageViews.get(0).findViewById(
				R.id.btn_pro_Prev_3);
		btn3_wifi = (Button) pageViews.get(0).findViewById(
				R.id.btn_pro_wifi_3);
		btn3_Retry = (Button) pageViews.get(0).findViewById(
				R.id.btn_pro_Retry_3);
		btn4_next = (Button) pageViews.get(0).findViewById(
				R.id.btn_pro_next_4);
		// Every button routes to onClick, which switches on the view id.
		btn1_next.setOnClickListener(this);
		btn2_prev.setOnClickListener(this);
		btn2_next.setOnClickListener(this);
		btn3_prev.setOnClickListener(this);
		btn3_wifi.setOnClickListener(this);
		btn3_Retry.setOnClickListener(this);
		btn4_next.setOnClickListener(this);
		processBack.setOnClickListener(this);

		listVies = new ArrayList<View>();
		listVies.add(pageViews.get(0));

		// The transformer is given before any swipe happens, so the first page change already uses
		// it.
		viewPager.setAdapter(adapter);
		viewPager.setPageTransformer(true, new DepthPageTransformer());

		// Grows from nothing to full size around the view's centre over 1500 ms.
		uPmScaleanimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		uPmScaleanimation.setDuration(1500);

		scaleAnimation = new ScaleAnimation(1.5f, 1f, 1.5f, 1f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1500);

		twoScaleAnimation = new ScaleAnimation(1f, 0.7f, 1f, 0.7f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		twoScaleAnimation.setDuration(1500);
		twoScaleAnimation.setRepeatMode(Animation.REVERSE);

		threeScaleAnimation = new ScaleAnimation(0.0f, 0.5f, 0.0f, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		threeScaleAnimation.setDuration(1500);
		threeScaleAnimation.setRepeatMode(Animation.REVERSE);

		// Moves vertically from one parent height below the view's place up to it, over 3000 ms.
		mTopTranslateanimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT,
				1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		mTopTranslateanimation.setDuration(3000);
		mTopTranslateanimation.setRepeatMode(Animation.REVERSE);

		mTranslateanimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		mTranslateanimation.setDuration(2000);
		mTranslateanimation.setRepeatMode(Animation.REVERSE);

		// mcen2left moves a view from its place to one parent width left; mleft2cen brings a view
		// in from one parent width right. Together they swap the cover out for the battery in step
		// 1.
		mcen2left = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, -1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		mcen2left.setDuration(2000);

		mleft2cen = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		mleft2cen.setDuration(2000);

		// Moves the hand 15% of the parent width to the left over 2000 ms; its end callback in
		// animationStep2 starts the flip.
		handmove = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, -0.15f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		handmove.setDuration(2000);

		mATranslateanimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		mATranslateanimation.setDuration(2000);
		mATranslateanimation.setRepeatMode(Animation.REVERSE);

		mATranslateanimation1 = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		mATranslateanimation1.setDuration(2000);
		mATranslateanimation1.setRepeatMode(Animation.REVERSE);

		m2Translateanimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.6f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		m2Translateanimation.setDuration(2000);
		m2Translateanimation.setRepeatMode(Animation.REVERSE);

		// Passing true makes the children share the set's interpolator. setDuration on the set
		// gives both the scale and the translation a duration of 2000 ms.
		animationSet = new AnimationSet(true);
		ScaleAnimation mSaimation = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		TranslateAnimation mTanimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -0.35f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -0.29f);
		mTanimation.setRepeatMode(Animation.REVERSE);
		animationSet.addAnimation(mSaimation);
		animationSet.addAnimation(mTanimation);
		animationSet.setDuration(2000);

		// Swings from 270 to 360 degrees about the view's top-right corner over 3000 ms.
		rotateAnimation = new RotateAnimation(270f, 360f,
				ScaleAnimation.RELATIVE_TO_SELF, 1f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
		rotateAnimation.setDuration(3000);
	}

	@Override
	public void onClick(View v) {
		FragmentTransaction ft;
		switch (v.getId()) {
		case R.id.btn_pro_back_welcome:
			fragmentManager.popBackStack();
			break;
		case R.id.process_back:
			onBack();
			break;
		case R.id.btn_pro_next_1:
			// First press plays the step 1 animation and relabels the button; the second press
			// moves on to step 2.
			if (isStart) {
				isStart = false;
				btn1_next.setText("Next");
				animationStep1();
			} else {
				step.setBackgroundColor(yellowBackground);
				relativestep1.setVisibility(View.GONE);
				relativestep2.setVisibility(View.VISIBLE);
				stepview1.setBackgroundColor(Color.WHITE);
				stepview2.setBackgroundColor(Color.BLACK);
				steptext1.setText(" ");
				steptext2.setText(R.string.pt180_process_step_2);
				step2_backopen.setVisibility(View.VISIBLE);
				step2_battery.setVisibility(View.VISIBLE);
				animationStep2();
			}
			break;
		case R.id.btn_pro_Prev_2:
			// Resetting isStart means the next press of the step 1 button replays the animation
			// instead of advancing straight away.
			isStart = true;
			step.setBackgroundColor(blueBackground);
			relativestep2.setVisibility(View.GONE);
			relativestep1.setVisibility(View.VISIBLE);
			stepview2.setBackgroundColor(Color.WHITE);
			stepview1.setBackgroundColor(Color.BLACK);
			steptext2.setText(" ");
			steptext1.setText(R.string.pt180_process_step_1);
			/** 步骤1需改变的图片 */
			step_cover.setVisibility(View.GONE);
			step_backopen.setVisibility(View.GONE);
			step_battery.setVisibility(View.GONE);
			// Puts back the step 1 picture that animationStep1 hid, and hides the animated pieces,
			// so step 1 looks unplayed.
			step1_1.setVisibility(View.VISIBLE);
			btn1_next.setText("Start");
			break;
		case R.id.btn_pro_next_2:
			step.setBackgroundColor(pinkBackground);
			relativestep2.setVisibility(View.GONE);
			relativestep3.setVisibility(View.VISIBLE);
			stepview2.setBackgroundColor(Color.WHITE);
			stepview3.setBackgroundColor(Color.BLACK);
			steptext2.setText(" ");
			steptext3.setText(R.string.pt180_process_step_3);
			// Plays the step 3 slide and shrink each time the user enters step 3 from step 2.
			initViewAnimationStep3();
			break;
		case R.id.btn_pro_Prev_3:
			step.setBackgroundColor(yellowBackground);
			relativestep3.setVisibility(View.GONE);
			relativestep2.setVisibility(View.VISIBLE);
			stepview3.setBackgroundColor(Color.WHITE);
			stepview2.setBackgroundColor(Color.BLACK);
			steptext3.setText(" ");
			steptext2.setText(R.string.pt180_process_step_2);
			animationStep2();
			break;
		case R.id.btn_pro_wifi_3:
			// onResume overwrites this with 1 before the first poll, since leaving for the
			// settings screen pauses and then resumes this fragment.
			count = 0;
			isSetAp = true;
			// Opens the system Wi-Fi settings so the user can join the device network; polling
			// starts in onResume once the user returns.
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			step3_linear.setVisibility(View.GONE);
			step3_progressBar.setVisibility(View.VISIBLE);
			break;
		// Same as the Wi-Fi button, so a retry after AP became 2 runs the full ten-poll cycle
		// again.
		case R.id.btn_pro_Retry_3:
			count = 0;
			isSetAp = true;
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			step3_linear.setVisibility(View.GONE);
			step3_progressBar.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_pro_next_4:
			ft = fragmentManager.beginTransaction();
			ft.replace(R.id.content_frame, new DB20APWifiFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// Adding the transaction to the back stack lets the back action return to this
			// walkthrough.
			ft.addToBackStack(null);
			ft.commit();
			break;
		default:
			break;
		}
	}

	private void animationStep1() {
		/** 添加设备push图片 */
		step_backopen.setVisibility(View.VISIBLE);
		step_cover.setVisibility(View.VISIBLE);
		mcen2left.setAnimationListener(oneAnimationListener);
		// oneAnimationListener hides the cover when the slide ends. Without it the cover would sit
		// back at its place, since mcen2left has no fill-after.
		step_cover.setAnimation(mcen2left);
		mcen2left.start();
		step_battery.setVisibility(View.VISIBLE);
		step_battery.setAnimation(mleft2cen);
		mleft2cen.start();
		/** 电池盖关闭设备 */
		step1_1.setVisibility(View.GONE);
	}

	private void animationStep2() {
		Log.i("step2", "in");
		// Resets the tip text, because a previous run's end callback changed it to the second tip.
		textview2.setText(R.string.db20_tips2);
		/** 后开盖出现 */
		step2_backopen.setVisibility(View.VISIBLE);
		step2_battery.setVisibility(View.VISIBLE);
		// Hides the flip target, so a replay from step 3's back button starts with the original
		// images again.
		step2_bg.setVisibility(View.GONE);
		step2_hand.setVisibility(View.VISIBLE);
		step2_hand.startAnimation(handmove);
		handmove.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.i("step2", "start");
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.i("step2", "repeat");
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				Log.i("step2", "end");
				step2_hand.setVisibility(View.GONE);
				textview2.setText(R.string.db20_tips2_2);
				// Rotating to -90 degrees about Y turns the two images edge-on, so they seem to
				// vanish over 1000 ms.
				visToInvis = ObjectAnimator.ofFloat(step2_backopen, "rotationY",
						new float[] { 0f, -90f });
				visToInvis1 = ObjectAnimator.ofFloat(step2_battery,
						"rotationY", new float[] { 0f, -90f });

				invisToVis = ObjectAnimator.ofFloat(step2_bg, "rotationY",
						new float[] { 90f, 0f });
				visToInvis.setDuration(1000);
				visToInvis1.setDuration(1000);

				visToInvis.start();
				visToInvis1.start();
				visToInvis.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator anim) {
						Log.i("step2", "vis-end");
						// Once the first pair is edge-on, step2_bg turns from 90 degrees to flat
						// so it seems to rotate into view.
						step2_bg.setVisibility(View.VISIBLE);
						invisToVis.start();
						invisToVis.setDuration(1000);
						step2_backopen.setVisibility(View.GONE);
						step2_battery.setVisibility(View.GONE);
						// The hidden originals are turned back to 0 degrees, so a later replay
						// starts them flat instead of edge-on.
						visToInvis = ObjectAnimator.ofFloat(step2_backopen,
								"rotationY", new float[] { -90f, 0f });
						visToInvis1 = ObjectAnimator.ofFloat(step2_battery,
								"rotationY", new float[] { -90f, 0f });
						visToInvis.start();
						visToInvis1.start();
					}
				});

			}
		});
	}

	PagerAdapter adapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The keys from instantiateItem are the page views themselves, so identity comparison
			// finds the page.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Attaches the page before calling super, which returns pageViews.get(position)
			// through the View overload above.
			container.addView(pageViews.get(position));
			return super.instantiateItem(container, position);
		}
	};

	/**
	 * 检测是否已连接到门铃的WiFi
	 */
	private boolean CheckCurrentSSID() {
		// Gives false whenever the phone has no connected active network or Wi-Fi is off; the SSID
		// is read only when both checks pass.
		boolean isFind = false;
		try {
			// wifiManager is stored in the field on every call, replacing any earlier value.
			wifiManager = (WifiManager) getActivity().getSystemService(
					Context.WIFI_SERVICE);
		} catch (Exception e) {
		}
		if (!isNetworkAvailable() || !wifiManager.isWifiEnabled())
			return isFind;
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// getSSID usually wraps the name in double quotes. Quotes become spaces and are trimmed,
		// so "\"selnevik doorbell 7\"" becomes "selnevik doorbell 7". That matches because the prefix
		// must sit at index 0.
		String current_SSID = wifiInfo.getSSID();
		if (current_SSID != null) {
			current_SSID = current_SSID.replace('"', ' ').trim();
			isFind = current_SSID.indexOf("selnevik doorbell") == 0 ? true : false;
			return isFind;
		}
		return false;
	}

	/**
	 * Any exception while querying the connectivity service, such as a detached activity, gives
	 * false.
	 */
	private boolean isNetworkAvailable() {
		boolean isAvailable = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isConnected())
				isAvailable = true;

		} catch (Exception e) {
			return isAvailable;
		}
		return isAvailable;
	}

	/**
	 * State of the Wi-Fi check: 0 before any result, 1 when the device SSID was found, 2 after ten
	 * polls without it.
	 */
	private int AP = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SET_AP_WIFI:
				// On success the polling ends. isSetAp is cleared so a later resume does not
				// restart it, and initView shows step 4.
				if (CheckCurrentSSID()) {
					AP = 1;
					isSetAp = false;
					initView();
					handler.removeMessages(SET_AP_WIFI);
				} else {
					// Starting at count 1 from onResume, polls run at counts 1 to 10, one second
					// apart. The tenth failure, about ten seconds after resume, sets AP to 2.
					if (count < 10) {
						count++;
						handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
					} else {
						AP = 2;
						isSetAp = false;
						initView();
					}
				}
				break;
			}
		}
	};

	class DepthPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.75f;

		@Override
		public void transformPage(View view, float position) {
			// position is the page's offset from the centre in page widths: 0 is centred, -1 is
			// one page to the left, 1 is one page to the right.
			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
				// Use the default slide transition when moving to the left page
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);

			} else if (position <= 1) { // (0,1]
				// Fade the page out.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
						* (1 - Math.abs(position));
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	private Animation.AnimationListener oneAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Removes the cover that mcen2left slid off, leaving only the battery image that
			// mleft2cen brought in.
			step_cover.setVisibility(View.GONE);
		}
	};

	private Animation.AnimationListener twoAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}
	};

	private Animation.AnimationListener threeAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			step3_3.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			step3_3.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public boolean onBack() {
		// Pops the back stack before letting the base class handle the back action; its result is
		// returned to the caller.
		getActivity().getSupportFragmentManager().popBackStack();
		return super.onBack();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only set after a Wi-Fi button press, so normal resumes do not poll. Removing pending
		// messages first keeps a single polling loop running.
		if (isSetAp) {
			count = 1;
			handler.removeMessages(SET_AP_WIFI);
			handler.sendEmptyMessageDelayed(SET_AP_WIFI, 1000);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops polling while the fragment is paused. isSetAp stays set, so the next resume
		// restarts the loop with count at 1.
		handler.removeMessages(SET_AP_WIFI);
	}
}
