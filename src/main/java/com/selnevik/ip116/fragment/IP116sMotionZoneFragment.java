package com.selnevik.ip116.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Motion zones of the camera: the last live picture divided into ROWS x COLS cells; a tapped cell
 * is switched between watched and not watched. On back the zones go to the camera as
 * pir_sensor_switch with motion_region_array, one 1 (watched) or 0 per cell, row by row from the
 * top left, and are kept in the memory cache under the same key.
 */
public class IP116sMotionZoneFragment extends IP116sSettingBaseFragment {

	private static final int ROWS = 4;
	private static final int COLS = 4;
	private static final int COLOR_ON = Color.argb(0x60, 0x00, 0x96, 0xff);
	private static final int COLOR_OFF = Color.TRANSPARENT;

	private View view;
	private String deviceId;
	private int[] regions = new int[ROWS * COLS];
	private View[] cells = new View[ROWS * COLS];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_motion_zone, null);
		deviceId = getCache().getIP116DeviceId();
		showActionTitle();
		initActionTitle();
		readRegions();
		initGrid();
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.ip116s_motion_zone);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}

	/**
	 * Zones known for the device; without any, every cell is watched.
	 */
	private void readRegions() {
		for (int i = 0; i < regions.length; i++) {
			regions[i] = 1;
		}
		String cached = mMemoryCache.get(deviceId + "motion_region_array");
		if (cached == null || cached.length() == 0) {
			return;
		}
		try {
			JSONArray array = new JSONArray(cached);
			for (int i = 0; i < regions.length && i < array.length(); i++) {
				regions[i] = array.getInt(i) == 0 ? 0 : 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initGrid() {
		LinearLayout grid = (LinearLayout) view.findViewById(R.id.ip116s_motion_zone_llt);
		grid.setOrientation(LinearLayout.VERTICAL);
		// Full width and the video's 16:9 height, so the cells match the picture.
		int width = getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams gridParams = grid.getLayoutParams();
		gridParams.width = width;
		gridParams.height = width * 9 / 16;
		grid.setLayoutParams(gridParams);
		// The picture saved by the live view (live.png) shows what each cell covers.
		String filepath = SystemUtility.getIP116sSnapshotPath(deviceId, "live.png");
		if (new File(filepath).exists()) {
			Bitmap bm = BitmapFactory.decodeFile(filepath);
			grid.setBackground(new BitmapDrawable(getResources(), bm));
		}
		for (int r = 0; r < ROWS; r++) {
			LinearLayout row = new LinearLayout(getActivity());
			row.setOrientation(LinearLayout.HORIZONTAL);
			grid.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
			for (int c = 0; c < COLS; c++) {
				final int index = r * COLS + c;
				View cell = new View(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				lp.setMargins(1, 1, 1, 1);
				row.addView(cell, lp);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						regions[index] = 1 - regions[index];
						showCell(index);
					}
				});
				cells[index] = cell;
				showCell(index);
			}
		}
	}

	private void showCell(int index) {
		cells[index].setBackgroundColor(regions[index] == 1 ? COLOR_ON : COLOR_OFF);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ip116s_title_left_imgb) {
			onBack();
		}
	}

	@Override
	public boolean onBack() {
		JSONArray array = new JSONArray();
		for (int region : regions) {
			array.put(region);
		}
		// The zone row of the motion page shows only while motion detection is on, so the state
		// sent with the zones is 1.
		sendSetInternalPirMode_H(1, array);
		mMemoryCache.set(deviceId + "motion_region_array", array.toString());
		return super.onBack();
	}
}
