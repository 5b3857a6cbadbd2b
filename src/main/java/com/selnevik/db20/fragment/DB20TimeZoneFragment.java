/*
 * Builds the time zone setting screen: a list of zone names that narrows as text is typed into an
 * edit box, where tapping an entry copies its name into the box and hides the keyboard. The shared
 * action bar's back button is the only exit handled in onClick. An empty box returns at once. A
 * name that TimeZonesGet maps to a zone ID turns that zone's short display name into a signed
 * minute offset before returning. A name it cannot map keeps the screen open. initView sets the
 * fields that onClick reads, so it must run in onCreateView before any click arrives.
 */
package com.selnevik.db20.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.SystemUtility;
import com.selnevik.adapter.TimeZoneAdapter;
import com.selnevik.utils.Log;
import com.selnevik.utils.TimeZonesGet;

import java.util.TimeZone;

public class DB20TimeZoneFragment extends DB20SettingBaseFragment {
	private View view;
	private FragmentManager ftm;
	private ListView timeList;

	private ImageButton actionok;
	private Button addBtn;
	private EditText autoEditext;

	private TimeZonesGet timeZones;
	private String checktimeZoneUrl = SystemUtility.reach("http://zone-service.example/checkzone?");
	private String setTimeZoneUrl = SystemUtility.reach("http://zone-service.example/zoneinfo/");
	private static final Log LOG = Log.getLog();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root parameters are not resolved against
		// container; the view is kept for initView's lookups.
		view = inflater.inflate(R.layout.db20_frag_settimezone, null);
		// The activity's fragment manager, whose back stack onClick pops to leave this screen.
		ftm = getActivity().getSupportFragmentManager();
		showActionTitle();
		initActionTitle();
		hideMainBottom();
		initView();
		return view;
	}

	/**
	 * Reconfigures views that belong to the activity's action bar rather than this fragment's
	 * layout; the back button is routed to this fragment's onClick.
	 */
	private void initActionTitle() {

		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.db20_action_menuAndback);

		RelativeLayout layout = (RelativeLayout) getActivity().findViewById(
				R.id.db20_action_title_background);
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);

		TextView actionCenterName = (TextView) getActivity().findViewById(
				R.id.db20_action_center_title_name);
		actionCenterName.setText(R.string.db20_timezone);
		actionCenterName.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		((RelativeLayout) view.findViewById(R.id.Others_rl))
				.setVisibility(View.GONE);
		timeZones = new TimeZonesGet();
		timeList = (ListView) view.findViewById(R.id.listview_time);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		imageView.setColorFilter(getResources().getColor(R.color.textcolot));
		// The adapter starts with the full list from TimeZonesGet, and its filter narrows the
		// entries shown as the user types.
		final TimeZoneAdapter adapter = new TimeZoneAdapter(getActivity(),
				timeZones.getTimeZone());
		timeList.setAdapter(adapter);

		autoEditext = (EditText) view.findViewById(R.id.Auto_Editext);
		autoEditext.setOnClickListener(this);
		autoEditext.setFocusable(true);
		autoEditext.setFocusableInTouchMode(true);
		// 请求获得焦点
		autoEditext.requestFocus();
		timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autoEditext.getWindowToken(), 0);

				// Items are zone names as strings. Setting the text fires the TextWatcher below,
				// which filters the list down to the chosen name.
				String bean = (String) adapter.getItem(position);
				autoEditext.setText(bean);

			}
		});
		autoEditext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String autoE = autoEditext.getText().toString();
				// Every change to the text refilters the list with the box's current content;
				// Android filters run the matching off the main thread and publish the result
				// later.
				adapter.getFilter().filter(autoEditext.getText().toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.db20_action_menuAndback:
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(autoEditext.getWindowToken(), 0);

			String name = autoEditext.getText().toString();

			// An empty box skips the lookup and reaches popBackStack directly.
			if (name != null && name.length() != 0) {
				String timeZoneName = timeZones.getTimeZoneID(name);
				// unknown zone name: stay on this screen
				if (timeZoneName == null || timeZoneName.length() == 0) {
					// This break leaves the switch before popBackStack, which is what keeps the
					// screen open.
					break;
				}

				imm.hideSoftInputFromWindow(autoEditext.getWindowToken(), 0);

				TimeZone timeZone = TimeZone.getDefault();
				// TimeZone.getTimeZone falls back to GMT for an ID it does not know, so timeZone
				// is not null here.
				timeZone = TimeZone.getTimeZone(timeZoneName);

				// A zone without a short abbreviation gives a name such as "GMT+05:30"; one with
				// an abbreviation has no colon and skips the offset block.
				String getTimeZone = timeZone.getDisplayName(false,
						TimeZone.SHORT);
				if (getTimeZone.contains(":")) {
					// Takes the two characters before the colon as hours and the two after it as
					// minutes. For example, "GMT+05:30" gives 5 * 60 + 30 = 330, and "GMT-03:00"
					// becomes -180 through the sign check below.
					String hour = getTimeZone.substring(
							getTimeZone.indexOf(":") - 2,
							getTimeZone.indexOf(":"));
					String minute = getTimeZone.substring(
							getTimeZone.indexOf(":") + 1,
							getTimeZone.indexOf(":") + 3);
					int result = Integer.valueOf(hour) * 60
							+ Integer.valueOf(minute);
					if (getTimeZone.contains("-")) {
						result = result * (-1);
					}

					timeZoneName.getBytes();

				}
			}
		ftm.popBackStack();
		break;
		default:
			break;
		}
	}

}
