/*
 * Hosts a two-page album screen: a pager with a recordings fragment at page 0 and a pictures
 * fragment at page 1, and two tab labels above it. The static index records the active tab and is
 * set from three places: the page argument in onCreateView, tab clicks in onClick, and swipes in
 * MyOnPageChangeListener. Title-bar buttons are found in the host activity, and each click goes to
 * the child that index selects. onCreateView must call initView before its page branch, because
 * that branch uses the tab views and pager that initView creates.
 */
package com.selnevik.db20.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.custom.view.CustomViewPager;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class DB20AlbumFragment extends DB20BaseFragment {

	/**
	 * Public static tab labels, set in initView and nulled in onDestroyView, so they are null
	 * whenever this fragment has no view.
	 */
	public static TextView album_videos;
	public static TextView album_pictures;
	/**
	 * Title-bar widgets belong to the host activity's layout, not this fragment's, and are nulled
	 * in onDestroyView like the tab labels.
	 */
	static ImageButton actionBack;
	static ImageButton actionRightRightImage;
	static TextView actionRightText;
	static TextView actionCenterName;

	private CustomViewPager mViewPager;
	private List<Fragment> fragmentList;

	private DB20AlbumRecordFragment albumVideosFragment;
	private DB20AlbumPictureFragment albumPictureFragment;
	// 1 = videos tab selected, 2 = pictures tab selected
	static int index = 0;

	private View v;
	public static final String DB20ALBUM_PAGE_INDEX = "";
	public static final int DB20ALBUM_ID_VIDEO_PAGE = 0;
	public static final int DB20ALBUM_ID_PIC_PAGE = 1;
	/**
	 * Page requested through arguments. It is read in onCreate and reset to 0 once onCreateView
	 * has applied it, so a later rebuild of the view opens the videos page.
	 */
	private int mCurrentPageIndex = 0;
	private FragmentManager ftm;
	private static final Log LOG = Log.getLog();
	private FragmentTransaction ft;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments the page stays 0, the videos page.
		Bundle data = getArguments();
		if (data != null) {
			mCurrentPageIndex = data.getInt(DB20ALBUM_PAGE_INDEX);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent, so the layout's root is not measured against container.
		v = inflater.inflate(R.layout.db20_frag_album, null);
		ftm = getChildFragmentManager();
		// The activity's title bar is made visible before initActionTitle fills it.
		showActionTitle();
		initView();
		initActionTitle();
		// Reset before the branch. If mCurrentPageIndex matches neither page, index stays 0, no
		// tab is highlighted here, and the title-bar handlers route to the recordings fragment.
		index = 0;
		if (mCurrentPageIndex == DB20ALBUM_ID_VIDEO_PAGE) {
			index = 1;
			album_videos.setBackgroundResource(R.drawable.album_blue_left);
			album_videos.setTextColor(getResources().getColor(R.color.white));
			album_pictures
					.setBackgroundResource(R.drawable.album_white_right);
			album_pictures.setTextColor(getResources().getColor(
					R.color.db20_live_quality));
			mViewPager.setCurrentItem(DB20ALBUM_ID_VIDEO_PAGE);

		} else if (mCurrentPageIndex == DB20ALBUM_ID_PIC_PAGE) {
			index = 2;
			album_pictures.setTextColor(getResources()
					.getColor(R.color.white));
			album_pictures
					.setBackgroundResource(R.drawable.album_blue_right);
			album_videos.setTextColor(getResources().getColor(
					R.color.db20_live_quality));
			album_videos.setBackgroundResource(R.drawable.album_white_left);
			mViewPager.setCurrentItem(DB20ALBUM_ID_PIC_PAGE);
		}
		mCurrentPageIndex = 0;
		return v;
	}

	private void initActionTitle() {
		// Blanks every title-bar widget first, so nothing left by the previous screen stays
		// visible among the items set below.
		setActionTitle();
		RelativeLayout layout = (RelativeLayout) getActivity().findViewById(
				R.id.db20_action_title_background);

		actionBack = (ImageButton) getActivity().findViewById(
				R.id.db20_action_menuAndback);
		actionRightRightImage = (ImageButton) getActivity().findViewById(
				R.id.db20_action_right_right_image);
		actionRightText = (TextView) getActivity().findViewById(
				R.id.db20_action_right_right_text);
		actionRightRightImage.setImageResource(R.drawable.de20_history_edit);
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		actionBack.setVisibility(View.VISIBLE);
		actionCenterName = (TextView) getActivity().findViewById(
				R.id.db20_action_center_title_name);
		actionCenterName.setText(R.string.db20_album);
		actionCenterName.setVisibility(View.VISIBLE);
		// Each handler reads index when the click happens, so the target follows the current tab.
		// Any value other than 2, including the initial 0, goes to the recordings fragment.
		actionBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (index == 2) {
					albumPictureFragment.ActionBack();
				} else {
					albumVideosFragment.ActionBack();
				}
			}
		});
		actionRightRightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index == 2) {
					albumPictureFragment.ActionRightImage();
				} else {
					albumVideosFragment.ActionRightImage();
				}
			}
		});
		actionRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index == 2) {
					albumPictureFragment.ActionRightText();
				} else {
					albumVideosFragment.ActionRightText();
				}
			}
		});
		actionCenterName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index == 2) {
					albumPictureFragment.ActionCenterName();
				} else {
					albumVideosFragment.ActionCenterName();
				}
			}
		});
		// At first the right text button is hidden and only the right image button shows.
		actionRightText.setVisibility(View.GONE);
		actionRightRightImage.setVisibility(View.VISIBLE);
	}

	private void initView() {

		album_videos = (TextView) v.findViewById(R.id.db20_album_videos);
		album_pictures = (TextView) v.findViewById(R.id.db20_album_pictures);
		album_videos.setOnClickListener(this);
		album_pictures.setOnClickListener(this);
		mViewPager = (CustomViewPager) v.findViewById(R.id.db20_viewpager);
		// List order fixes the page numbers: recordings at DB20ALBUM_ID_VIDEO_PAGE (0) and
		// pictures at DB20ALBUM_ID_PIC_PAGE (1).
		fragmentList = new ArrayList<Fragment>();
		albumVideosFragment = new DB20AlbumRecordFragment();
		albumPictureFragment = new DB20AlbumPictureFragment();
		fragmentList.add(albumVideosFragment);
		fragmentList.add(albumPictureFragment);
		// The adapter uses this fragment's child fragment manager, passed in as ftm.
		mViewPager.setAdapter(new FragAdapter(ftm, fragmentList));
		// Swipes reach MyOnPageChangeListener, which applies the same tab and title-bar switch as
		// onClick.
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mViewPager.setCurrentItem(DB20ALBUM_ID_VIDEO_PAGE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.db20_album_videos:
			// The guard skips the switch when the tab is already active, for example tapping
			// Videos while index is 1.
			if (index != 1) {
				index = 1;
				albumVideosFragment.initActionTitle();
				albumPictureFragment.hideActionTitle();
				album_videos.setTextColor(getResources().getColor(R.color.white));
				album_videos.setBackgroundResource(R.drawable.album_blue_left);
				album_pictures.setTextColor(getResources().getColor(
						R.color.db20_live_quality));
				album_pictures.setBackgroundResource(R.drawable.album_white_right);
				mViewPager.setCurrentItem(DB20ALBUM_ID_VIDEO_PAGE);
			}
			break;
		case R.id.db20_album_pictures:
			// Same steps as the videos case, with the two fragments and the two label styles
			// swapped.
			if (index != 2) {
				index = 2;
				albumPictureFragment.initActionTitle();
				albumVideosFragment.hideActionTitle();
				album_pictures.setTextColor(getResources().getColor(R.color.white));
				album_pictures
						.setBackgroundResource(R.drawable.album_blue_right);
				album_videos.setTextColor(getResources().getColor(
						R.color.db20_live_quality));
				album_videos.setBackgroundResource(R.drawable.album_white_left);
				mViewPager.setCurrentItem(DB20ALBUM_ID_PIC_PAGE);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Returns the instances prebuilt in initView by position, so the pages are the same objects
	 * that albumVideosFragment and albumPictureFragment refer to. getCount is the list size, 2
	 * here.
	 */
	public class FragAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> mFragments;

		public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int arg0) {
			return mFragments.get(arg0);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Position 0 selects videos and 1 selects pictures. Any other position leaves index
			// and the labels unchanged.
			if (arg0 == DB20ALBUM_ID_VIDEO_PAGE) {
				index = 1;
				albumVideosFragment.initActionTitle();
				albumPictureFragment.hideActionTitle();
				album_videos.setTextColor(getResources()
						.getColor(R.color.white));
				album_videos
						.setBackgroundResource(R.drawable.album_blue_left);
				album_pictures.setTextColor(getResources().getColor(
						R.color.db20_live_quality));
				album_pictures
						.setBackgroundResource(R.drawable.album_white_right);
			}
			if (arg0 == DB20ALBUM_ID_PIC_PAGE) {
				index = 2;
				albumPictureFragment.initActionTitle();
				albumVideosFragment.hideActionTitle();
				album_pictures
						.setTextColor(getResources().getColor(R.color.white));
				album_pictures
						.setBackgroundResource(R.drawable.album_blue_right);
				album_videos.setTextColor(getResources().getColor(
						R.color.db20_live_quality));
				album_videos.setBackgroundResource(R.drawable.album_white_left);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the references to views of the destroyed layout. They stay null until the next
		// onCreateView assigns them again.
		album_videos = null;
		album_pictures = null;
		actionBack = null;
		actionRightRightImage = null;
		actionRightText = null;
		actionCenterName = null;
	}

}
