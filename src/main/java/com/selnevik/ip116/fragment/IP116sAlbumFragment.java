package com.selnevik.ip116.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meltazo.h4plus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Album of the camera: pictures on page 0 and videos on page 1 of a pager, chosen by two tabs.
 * The activity's title bar is shared; its clicks go to the page shown. The page fragments reach
 * the tab and title views through the static fields.
 */
public class IP116sAlbumFragment extends IP116sBaseFragment {

	public static TextView album_pictures;
	public static TextView album_videos;
	public static ImageButton actionBack_imgb;
	public static ImageButton actionRight_imgb;
	public static TextView actionRightText;
	/** 1 = pictures tab selected, 2 = videos tab selected, 0 = none yet */
	public static int index = 0;

	/** startFragment(ID_IP116_ALBUM, mode) passes the mode under this key: 5 pictures, 6 videos */
	private static final String IP116ALBUM_PAGE_INDEX = "";
	private static final int IP116ALBUM_MODE_VIDEOS = 6;
	private static final int PAGE_PICTURES = 0;
	private static final int PAGE_VIDEOS = 1;

	private View v;
	private ViewPager mViewPager;
	private IP116sAlbumPictureFragment albumPictureFragment;
	private IP116sAlbumVideosFragment albumVideosFragment;
	private int mStartPage = PAGE_PICTURES;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		if (data != null && data.getInt(IP116ALBUM_PAGE_INDEX) == IP116ALBUM_MODE_VIDEOS) {
			mStartPage = PAGE_VIDEOS;
		}
		// The pages are made once: when this view is rebuilt (back from the video player) the
		// child fragment manager still holds them and the adapter finds them again.
		albumPictureFragment = new IP116sAlbumPictureFragment();
		albumVideosFragment = new IP116sAlbumVideosFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.ip116s_frag_album, null);
		showActionTitle();
		initView();
		initActionTitle();
		index = 0;
		selectPage(mStartPage);
		mViewPager.setCurrentItem(mStartPage);
		return v;
	}

	private void initActionTitle() {
		setActionTitle();
		actionBack_imgb = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionRight_imgb = (ImageButton) getActivity().findViewById(R.id.ip116s_title_right_imgb);
		actionRightText = (TextView) getActivity().findViewById(R.id.ip116s_title_right_tv);
		actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
		actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
		actionBack_imgb.setVisibility(View.VISIBLE);
		actionRight_imgb.setVisibility(View.VISIBLE);
		actionRightText.setVisibility(View.GONE);
		actionBack_imgb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index == 2) {
					albumVideosFragment.ActionBack();
				} else {
					albumPictureFragment.ActionBack();
				}
			}
		});
		actionRight_imgb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index == 2) {
					albumVideosFragment.ActionRightImage();
				} else {
					albumPictureFragment.ActionRightImage();
				}
			}
		});
		actionRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index == 2) {
					albumVideosFragment.ActionRightText();
				} else {
					albumPictureFragment.ActionRightText();
				}
			}
		});
	}

	private void initView() {
		album_pictures = (TextView) v.findViewById(R.id.ip116s_album_pictures_tv);
		album_videos = (TextView) v.findViewById(R.id.ip116s_album_videos_tv);
		album_pictures.setText(R.string.ip116_album_pictures);
		album_videos.setText(R.string.ip116_album_videos);
		album_pictures.setOnClickListener(this);
		album_videos.setOnClickListener(this);
		mViewPager = (ViewPager) v.findViewById(R.id.ip116s_album_viewpager);
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		fragmentList.add(albumPictureFragment);
		fragmentList.add(albumVideosFragment);
		mViewPager.setAdapter(new FragAdapter(getChildFragmentManager(), fragmentList));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectPage(position);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ip116s_album_pictures_tv:
			mViewPager.setCurrentItem(PAGE_PICTURES);
			selectPage(PAGE_PICTURES);
			break;
		case R.id.ip116s_album_videos_tv:
			mViewPager.setCurrentItem(PAGE_VIDEOS);
			selectPage(PAGE_VIDEOS);
			break;
		default:
			break;
		}
	}

	/**
	 * Marks the tab of the page and leaves the edit mode of the other page.
	 */
	private void selectPage(int page) {
		int newIndex = page == PAGE_VIDEOS ? 2 : 1;
		if (index == newIndex) {
			return;
		}
		index = newIndex;
		mStartPage = page;
		TextView on = page == PAGE_VIDEOS ? album_videos : album_pictures;
		TextView off = page == PAGE_VIDEOS ? album_pictures : album_videos;
		on.setTextColor(getResources().getColor(R.color.white));
		on.setBackgroundResource(page == PAGE_VIDEOS ? R.drawable.album_blue_right : R.drawable.album_blue_left);
		off.setTextColor(getResources().getColor(R.color.textcolot));
		off.setBackgroundResource(page == PAGE_VIDEOS ? R.drawable.album_white_left : R.drawable.album_white_right);
		// The other page may not have its view yet; its hideActionTitle needs it.
		IP116sBaseFragment other = page == PAGE_VIDEOS ? albumPictureFragment : albumVideosFragment;
		if (other.getView() != null) {
			other.hideActionTitle();
		}
	}

	/**
	 * The page shown decides what back does (leave edit mode or return to the live video).
	 */
	@Override
	public boolean onBack() {
		if (index == 2) {
			albumVideosFragment.ActionBack();
		} else {
			albumPictureFragment.ActionBack();
		}
		return true;
	}

	public class FragAdapter extends FragmentPagerAdapter {

		private List<Fragment> mFragments;

		public FragAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}
}
