/*
 * Edits up to five phone-number slots, each with a number, a call-enable flag and an SMS-enable
 * flag, and keeps them in one map keyed by slot id "1" to "5". When the view is created it asks
 * for the current list (sendGetGSMPhoneNumber). A reply arrives through the event bus registered
 * in onCreate, and onEvent passes it to GsmPhoneNumberListMsg, which parses it into the map and
 * then asks the handler to redraw the rows. Typing and tapping the call or message icons write
 * into the same map. Going back turns the map into a JSON array, sends it with
 * sendSetUpdateNumberList and pops the fragment off the back stack.
 */
package com.selnevik.H4fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.event.ResponseMessageEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the five phone slots; it listens for clicks on the per-slot icons and on the
 * action-bar back button itself.
 */
public class H4SMSPhoneFragment extends SelnevikBaseFragment implements View.OnClickListener {
	/**
	 * Number fields for slots 1 to 5; each field's watcher writes its text into the map entry of
	 * the same slot.
	 */
	private EditText phone_number_editx1;
	private EditText phone_number_editx2;
	private EditText phone_number_editx3;
	private EditText phone_number_editx4;
	private EditText phone_number_editx5;

	/**
	 * SMS-enable icons per slot; image 01 shows enabled and 02 shows disabled, the same mapping
	 * updateSMSPhoneItem uses.
	 */
	private ImageView phone_number_message1;
	private ImageView phone_number_message2;
	private ImageView phone_number_message3;
	private ImageView phone_number_message4;
	private ImageView phone_number_message5;

	/**
	 * Call-enable icons per slot, using the same 01 (enabled) and 02 (disabled) image convention
	 * as the message icons.
	 */
	private ImageView phone_number_call1;
	private ImageView phone_number_call2;
	private ImageView phone_number_call3;
	private ImageView phone_number_call4;
	private ImageView phone_number_call5;
	/**
	 * Set in initView and used by onBack to pop this fragment, so onBack relies on the view having
	 * been created.
	 */
	private FragmentManager ftm;

	/**
	 * Root of the inflated layout; used for every findViewById here and for the window token when
	 * hiding the keyboard.
	 */
	private View view;

	/**
	 * Slot state shared by the watchers, the toggles, the parser and the sender. Every put uses
	 * the bean's own id as the key, so the key and getmGSMPhoneID() always match. A slot with no
	 * entry has never been typed in, toggled or received.
	 */
	private Map<String, GSMPhoneBean> GSMPhoneBeanList = new HashMap<>();
	/**
	 * Redraw requests go through this handler, so the views are changed on the thread whose looper
	 * the handler uses rather than on the thread that delivered the event. Only what == 1 does
	 * anything.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				updateSMSPhoneItem();
				break;
			default:
				break;
			}
		};
	};

	public H4SMSPhoneFragment() {
	}

	private static final Log LOG = Log.getLog();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registering before super.onCreate lets the reply to the request sent in onCreateView
		// reach onEvent; onDestroy undoes this.
		EventBusFactory.getInstance().register(this);
		super.onCreate(savedInstanceState);

	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params from XML are not applied; the lint
		// warning about that is suppressed above.
		view = inflater.inflate(R.layout.selnevik_fragment_sms_phone, null);
		// The request goes out before initView binds the fields. The redraw still finds the fields
		// because it is posted through the handler, which runs after this method returns.
		sendGetGSMPhoneNumber();
		initView();
		initActionTitle();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initActionTitle() {
		// These views belong to the hosting activity's action bar, not to this layout, so they are
		// looked up through getActivity().
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		actionRightEdit.setOnClickListener(this);
		TextView titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		titleName.setTextColor(getResources().getColor(R.color.white));
		titleName.setText(R.string.selnevik_sms_phone);
		actionBack.setImageResource(R.drawable.aw1s_back);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionRightEdit.setImageResource(R.drawable.aw1s_sure);
		// The confirm button gets a listener but is hidden. Saving happens only through the back
		// button, whose click reaches onBack via onClick.
		actionRightEdit.setVisibility(View.GONE);
		actionBack.setOnClickListener(this);
	}

	private void initView() {
		ftm = getActivity().getSupportFragmentManager();
		phone_number_editx1 = (EditText) view.findViewById(R.id.phone_number_editx);
		phone_number_editx2 = (EditText) view.findViewById(R.id.phone_number_editx2);
		phone_number_editx3 = (EditText) view.findViewById(R.id.phone_number_editx3);
		phone_number_editx4 = (EditText) view.findViewById(R.id.phone_number_editx4);
		phone_number_editx5 = (EditText) view.findViewById(R.id.phone_number_editx5);

		phone_number_message1 = (ImageView) view.findViewById(R.id.phone_number_message);
		phone_number_message2 = (ImageView) view.findViewById(R.id.phone_number_message2);
		phone_number_message3 = (ImageView) view.findViewById(R.id.phone_number_message3);
		phone_number_message4 = (ImageView) view.findViewById(R.id.phone_number_message4);
		phone_number_message5 = (ImageView) view.findViewById(R.id.phone_number_message5);

		phone_number_message1.setOnClickListener(this);
		phone_number_message2.setOnClickListener(this);
		phone_number_message3.setOnClickListener(this);
		phone_number_message4.setOnClickListener(this);
		phone_number_message5.setOnClickListener(this);

		phone_number_call1 = (ImageView) view.findViewById(R.id.phone_number_call);
		phone_number_call2 = (ImageView) view.findViewById(R.id.phone_number_call2);
		phone_number_call3 = (ImageView) view.findViewById(R.id.phone_number_call3);
		phone_number_call4 = (ImageView) view.findViewById(R.id.phone_number_call4);
		phone_number_call5 = (ImageView) view.findViewById(R.id.phone_number_call5);

		phone_number_call1.setOnClickListener(this);
		phone_number_call2.setOnClickListener(this);
		phone_number_call3.setOnClickListener(this);
		phone_number_call4.setOnClickListener(this);
		phone_number_call5.setOnClickListener(this);

		// Each watcher works in onTextChanged and rereads the whole field instead of using the
		// change range. If the slot has no bean yet, it creates one holding only the id and
		// number, so both flags stay null until toggled or received.
		phone_number_editx1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String number = phone_number_editx1.getText().toString();
				if (GSMPhoneBeanList.get("1") == null) {
					GSMPhoneBean phoneBean = new GSMPhoneBean();
					phoneBean.setmGSMPhoneID("1");
					phoneBean.setmGSMPhoneNumber(number);
					GSMPhoneBeanList.put("1", phoneBean);
				} else {
					GSMPhoneBeanList.get("1").setmGSMPhoneNumber(number);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Done on the soft keyboard hides it; returning false leaves the event unconsumed so the
		// default handling still runs.
		phone_number_editx1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				return false;
			}
		});

		// Same pattern as slot 1, writing into the entry under key "2".
		phone_number_editx2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String number = phone_number_editx2.getText().toString();
				if (GSMPhoneBeanList.get("2") == null) {
					GSMPhoneBean phoneBean = new GSMPhoneBean();
					phoneBean.setmGSMPhoneID("2");
					phoneBean.setmGSMPhoneNumber(number);
					GSMPhoneBeanList.put("2", phoneBean);
				} else {
					GSMPhoneBeanList.get("2").setmGSMPhoneNumber(number);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		phone_number_editx2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				return false;
			}
		});
		// Same pattern as slot 1, writing into the entry under key "3".
		phone_number_editx3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String number = phone_number_editx3.getText().toString();
				if (GSMPhoneBeanList.get("3") == null) {
					GSMPhoneBean phoneBean = new GSMPhoneBean();
					phoneBean.setmGSMPhoneID("3");
					phoneBean.setmGSMPhoneNumber(number);
					GSMPhoneBeanList.put("3", phoneBean);
				} else {
					GSMPhoneBeanList.get("3").setmGSMPhoneNumber(number);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		phone_number_editx3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				return false;
			}
		});
		// Same pattern as slot 1, writing into the entry under key "4".
		phone_number_editx4.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String number = phone_number_editx4.getText().toString();
				if (GSMPhoneBeanList.get("4") == null) {
					GSMPhoneBean phoneBean = new GSMPhoneBean();
					phoneBean.setmGSMPhoneID("4");
					phoneBean.setmGSMPhoneNumber(number);
					GSMPhoneBeanList.put("4", phoneBean);
				} else {
					GSMPhoneBeanList.get("4").setmGSMPhoneNumber(number);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		phone_number_editx4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				return false;
			}
		});
		// Same pattern as slot 1, writing into the entry under key "5".
		phone_number_editx5.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String number = phone_number_editx5.getText().toString();
				if (GSMPhoneBeanList.get("5") == null) {
					GSMPhoneBean phoneBean = new GSMPhoneBean();
					phoneBean.setmGSMPhoneID("5");
					phoneBean.setmGSMPhoneNumber(number);
					GSMPhoneBeanList.put("5", phoneBean);
				} else {
					GSMPhoneBeanList.get("5").setmGSMPhoneNumber(number);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		phone_number_editx5.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				return false;
			}
		});
	}

	/**
	 * Sends the edited list before popping, because the map and the fields are lost once the
	 * fragment leaves the back stack.
	 */
	@Override
	public boolean onBack() {
		setGsmPhoneList();
		ftm.popBackStack();
		return super.onBack();
	}

	/**
	 * Sets the call flag of one slot, creating a bean with only the id and flag when the slot is
	 * absent. onClick always creates the entry first, so from there only the update branch runs.
	 */
	private void setCallEn(String Ids, String en) {
		if (GSMPhoneBeanList.get(Ids) == null) {
			GSMPhoneBean phoneBean = new GSMPhoneBean();
			phoneBean.setmGSMPhoneID(Ids);
			phoneBean.setmGSMPhoneCallEn(en);
			GSMPhoneBeanList.put(Ids, phoneBean);
		} else {
			GSMPhoneBeanList.get(Ids).setmGSMPhoneCallEn(en);
		}
	}

	/**
	 * Same as setCallEn but for the SMS flag; the bean's setter is spelled setmGSNPhoneSmsEn and
	 * must be used as is.
	 */
	private void setSMSEn(String Ids, String en) {
		if (GSMPhoneBeanList.get(Ids) == null) {
			GSMPhoneBean phoneBean = new GSMPhoneBean();
			phoneBean.setmGSMPhoneID(Ids);
			phoneBean.setmGSNPhoneSmsEn(en);
			GSMPhoneBeanList.put(Ids, phoneBean);
		} else {
			GSMPhoneBeanList.get(Ids).setmGSNPhoneSmsEn(en);
		}
	}

	/**
	 * Each icon click flips one flag of one slot and updates that icon at once. The map changes,
	 * but nothing is sent until onBack.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:
			onBack();
			break;
		// A missing slot is first created with an empty number and both flags "0". The local smsEn
		// stays "0", so the first tap turns SMS on.
		case R.id.phone_number_message: {
			boolean show = false;
			String smsEn = "0";
			if (GSMPhoneBeanList.get("1") == null) {
				GSMPhoneBean phoneBean = new GSMPhoneBean();
				phoneBean.setmGSMPhoneID("1");
				phoneBean.setmGSMPhoneNumber("");
				phoneBean.setmGSMPhoneCallEn("0");
				phoneBean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("1", phoneBean);
			} else {
				smsEn = GSMPhoneBeanList.get("1").getmGSNPhoneSmsEn();
			}
			// Any SMS value other than "0" counts as on and becomes "0". For example, "1" or "2"
			// becomes "0", while "0" or null becomes "1".
			if (smsEn != null && !smsEn.equals("0")) {
				show = false;
				smsEn = "0";
			} else {
				show = true;
				smsEn = "1";
			}
			if (show == false) {
				phone_number_message1.setImageResource(R.drawable.h4_setting_message02);
			} else {
				phone_number_message1.setImageResource(R.drawable.h4_setting_message01);
			}
			setSMSEn("1", smsEn);
		}
			break;
		// Slot 1 call toggle; a missing slot is created exactly as in the message case, so the
		// first tap enables calls.
		case R.id.phone_number_call: {
			boolean show = false;
			String callEn = "0";
			if (GSMPhoneBeanList.get("1") == null) {
				GSMPhoneBean phoneBean = new GSMPhoneBean();
				phoneBean.setmGSMPhoneID("1");
				phoneBean.setmGSMPhoneNumber("");
				phoneBean.setmGSMPhoneCallEn("0");
				phoneBean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("1", phoneBean);
			} else {
				callEn = GSMPhoneBeanList.get("1").getmGSMPhoneCallEn();
			}
			// Only "1" counts as on for calls, unlike the SMS check. For example, "1" becomes "0",
			// while "0", "2" or null becomes "1".
			if (callEn != null && callEn.equals("1")) {
				show = false;
				callEn = "0";
			} else {
				show = true;
				callEn = "1";
			}
			if (show == false) {
				phone_number_call1.setImageResource(R.drawable.h4_setting_phone02);
			} else {
				phone_number_call1.setImageResource(R.drawable.h4_setting_phone01);
			}
			setCallEn("1", callEn);
			break;
		}
		// Cases for slots 2 to 5 repeat the slot 1 logic with their own key, icon and setter call.
		case R.id.phone_number_message2: {
			boolean show = false;
			String smsEn = "0";
			if (GSMPhoneBeanList.get("2") == null) {
				GSMPhoneBean phoneBean = new GSMPhoneBean();
				phoneBean.setmGSMPhoneID("2");
				phoneBean.setmGSMPhoneNumber("");
				phoneBean.setmGSMPhoneCallEn("0");
				phoneBean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("2", phoneBean);
			} else {
				smsEn = GSMPhoneBeanList.get("2").getmGSNPhoneSmsEn();
			}
			if (smsEn != null && !smsEn.equals("0")) {
				show = false;
				smsEn = "0";
			} else {
				show = true;
				smsEn = "1";
			}
			if (show == false) {
				phone_number_message2.setImageResource(R.drawable.h4_setting_message02);
			} else {
				phone_number_message2.setImageResource(R.drawable.h4_setting_message01);
			}
			setSMSEn("2", smsEn);
			break;
		}
		case R.id.phone_number_call2: {
			boolean show = false;
			String callEn = "0";
			if (GSMPhoneBeanList.get("2") == null) {
				GSMPhoneBean phoneBean = new GSMPhoneBean();
				phoneBean.setmGSMPhoneID("2");
				phoneBean.setmGSMPhoneNumber("");
				phoneBean.setmGSMPhoneCallEn("0");
				phoneBean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("2", phoneBean);
			} else {
				callEn = GSMPhoneBeanList.get("2").getmGSMPhoneCallEn();
			}
			if (callEn != null && callEn.equals("1")) {
				show = false;
				callEn = "0";
			} else {
				show = true;
				callEn = "1";
			}
			if (show == false) {
				phone_number_call2.setImageResource(R.drawable.h4_setting_phone02);
			} else {
				phone_number_call2.setImageResource(R.drawable.h4_setting_phone01);
			}
			setCallEn("2", callEn);
			break;
		}
		case R.id.phone_number_message3: {
			boolean show = false;
			String smsEn = "0";
			if (GSMPhoneBeanList.get("3") == null) {
				GSMPhoneBean phoneBean = new GSMPhoneBean();
				phoneBean.setmGSMPhoneID("3");
				phoneBean.setmGSMPhoneNumber("");
				phoneBean.setmGSMPhoneCallEn("0");
				phoneBean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("3", phoneBean);
			} else {
				smsEn = GSMPhoneBeanList.get("3").getmGSNPhoneSmsEn();
			}
			if (smsEn != null && !smsEn.equals("0")) {
				show = false;
				smsEn = "0";
			} else {
				show = true;
				smsEn = "1";
			}
			if (show == false) {
				phone_number_message3.setImageResource(R.drawable.h4_setting_message02);
			} else {
				phone_number_message3.setImageResource(R.drawable.h4_setting_message01);
			}
			setSMSEn("3", smsEn);
			break;
		}
		case R.id.phone_number_call3: {
			boolean show = false;
			String callEn = "0";
			if (GSMPhoneBeanList.get("3") == null) {
				GSMPhoneBean phoneBean = new GSMPhoneBean();
				phoneBean.setmGSMPhoneID("3");
				phoneBean.setmGSMPhoneNumber("");
				phoneBean.setmGSMPhoneCallEn("0");
				phoneBean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("3", phoneBean);
			} else {
				callEn = GSMPhoneBeanList.get("3").getmGSMPhoneCallEn();
			}
			if (callEn != null && callEn.equals("1")) {
				show = false;
				callEn = "0";
			} else {
				show = true;
				callEn = "1";
			}
			if (show == false) {
				phone_number_call3.setImageResource(R.drawable.h4_setting_phone02);
			} else {
				phone_number_call3.setImageResource(R.drawable.h4_setting_phone01);
			}
			setCallEn("3", callEn);
			break;
		}
		case R.id.phone_number_message4: {
			boolean show = false;
			String smsEn = "0";
			if (GSMPhoneBeanList.get("4") == null) {
				GSMPhoneBean phoneBean = new GSMPhoneBean();
				phoneBean.setmGSMPhoneID("4");
				phoneBean.setmGSMPhoneNumber("");
				phoneBean.setmGSMPhoneCallEn("0");
				phoneBean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("4", phoneBean);
			} else {
				smsEn = GSMPhoneBeanList.get("4").getmGSNPhoneSmsEn();
			}
			if (smsEn != null && !smsEn.equals("0")) {
				show = false;
				smsEn = "0";
			} else {
				show = true;
				smsEn = "1";
			}
			if (show == false) {
				phone_number_message4.setImageResource(R.drawable.h4_setting_message02);
			} else {
				phone_number_message4.setImageResource(R.drawable.h4_setting_message01);
			}
			setSMSEn("4", smsEn);
			break;
		}
		case R.id.phone_number_call4: {
			boolean show = false;
			String callEn = "0";
			if (GSMPhoneBeanList.get("4") == null) {
				GSMPhoneBean phoneBean = new GSMPhoneBean();
				phoneBean.setmGSMPhoneID("4");
				phoneBean.setmGSMPhoneNumber("");
				phoneBean.setmGSMPhoneCallEn("0");
				phoneBean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("4", phoneBean);
			} else {
				callEn = GSMPhoneBeanList.get("4").getmGSMPhoneCallEn();
			}
			if (callEn != null && callEn.equals("1")) {
				show = false;
				callEn = "0";
			} else {
				show = true;
				callEn = "1";
			}
			if (show == false) {
				phone_number_call4.setImageResource(R.drawable.h4_setting_phone02);
			} else {
				phone_number_call4.setImageResource(R.drawable.h4_setting_phone01);
			}
			setCallEn("4", callEn);
			break;
		}
		case R.id.phone_number_message5: {
			boolean show = false;
			String smsEn = "0";
			if (GSMPhoneBeanList.get("5") == null) {
				GSMPhoneBean phoneBean = new GSMPhoneBean();
				phoneBean.setmGSMPhoneID("5");
				phoneBean.setmGSMPhoneNumber("");
				phoneBean.setmGSMPhoneCallEn("0");
				phoneBean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("5", phoneBean);
			} else {
				smsEn = GSMPhoneBeanList.get("5").getmGSNPhoneSmsEn();
			}
			if (smsEn != null && !smsEn.equals("0")) {
				show = false;
				smsEn = "0";
			} else {
				show = true;
				smsEn = "1";
			}
			if (show == false) {
				phone_number_message5.setImageResource(R.drawable.h4_setting_message02);
			} else {
				phone_number_message5.setImageResource(R.drawable.h4_setting_message01);
			}
			setSMSEn("5", smsEn);
			break;
		}
		case R.id.phone_number_call5: {
			boolean show = false;
			String callEn = "0";
			if (GSMPhoneBeanList.get("5") == null) {
				GSMPhoneBean phoneBean = new GSMPhoneBean();
				phoneBean.setmGSMPhoneID("5");
				phoneBean.setmGSMPhoneNumber("");
				phoneBean.setmGSMPhoneCallEn("0");
				phoneBean.setmGSNPhoneSmsEn("0");
				GSMPhoneBeanList.put("5", phoneBean);
			} else {
				callEn = GSMPhoneBeanList.get("5").getmGSMPhoneCallEn();
			}
			if (callEn != null && callEn.equals("1")) {
				show = false;
				callEn = "0";
			} else {
				show = true;
				callEn = "1";
			}
			if (show == false) {
				phone_number_call5.setImageResource(R.drawable.h4_setting_phone02);
			} else {
				phone_number_call5.setImageResource(R.drawable.h4_setting_phone01);
			}
			setCallEn("5", callEn);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Receives every ResponseMessageEvent posted on the bus and handles only messages whose text
	 * contains GsmPhoneNumberList; deviceId is passed on but not used by the parser.
	 */
	public void onEvent(ResponseMessageEvent event) {
		String msg = event.getMsg();
		String deviceId = event.getDeviceId();
		if (msg.contains("GsmPhoneNumberList")) {
			GsmPhoneNumberListMsg(deviceId, msg);
		}
	}

	/**
	 * With an empty map nothing is sent, so leaving without touching any slot and without a reply
	 * sends no update.
	 */
	private void setGsmPhoneList() {
		if (GSMPhoneBeanList.size() == 0) {
			return;
		}
		JSONArray jsonArray = new JSONArray();
		// Goes through ids "1" to "5" in order, so the array holds at most five objects, in slot
		// order, and skips slots with no entry. Entries under any other id are never sent.
		for (int i = 0; i < 5; i++) {
			GSMPhoneBean gPhoneBean = GSMPhoneBeanList.get("" + (i + 1));
			if (gPhoneBean != null) {
				JSONObject jsonObjValue = new JSONObject();
				try {
					// A flag or number that is still null adds no key, because Android's
					// JSONObject removes the mapping when put is given a null value. For example,
					// a slot only typed into is sent with an id and number but without either
					// enable key.
					String phoneId = gPhoneBean.getmGSMPhoneID();
					jsonObjValue.put("GsmPhoneNumberId", phoneId);
					jsonObjValue.put("GsmPhoneCallEnable", gPhoneBean.getmGSMPhoneCallEn());
					jsonObjValue.put("GsmPhoneSmsEnable", gPhoneBean.getmGSNPhoneSmsEn());
					jsonObjValue.put("GsmPhoneNumber", gPhoneBean.getmGSMPhoneNumber());
				} catch (JSONException e) {
					// If put fails, the object built so far is still added to the array below.
					e.printStackTrace();
				}
				jsonArray.put(jsonObjValue);
			}
		}
		sendSetUpdateNumberList(jsonArray);
	}

	/**
	 * Expects a JSON envelope whose message.response field is itself a JSON string, with a
	 * GsmPhoneNumberList array inside it. The response is parsed a second time because it arrives
	 * as a string, not as a nested object.
	 */
	public void GsmPhoneNumberListMsg(String deviceId, String message) {
		try {
			JSONObject object = new JSONObject(message);
			JSONObject message1 = object.getJSONObject("message");
			String response = message1.getString("response");
			object = new JSONObject(response);
			JSONArray PhoneNumberList = object.getJSONArray("GsmPhoneNumberList");
			int AccountCount = PhoneNumberList.length();
			// An empty list clears every slot before the redraw. A non-empty list only overwrites
			// the ids it names, so slots missing from it keep their earlier values.
			if (AccountCount == 0) {
				GSMPhoneBeanList.clear();
				handler.sendEmptyMessage(1);
			} else {
				for (int i = 0; i < AccountCount; i++) {
					// Each element is read as a string and parsed again, which accepts both nested
					// objects and JSON-encoded strings.
					String alarmMsg = PhoneNumberList.getString(i);
					JSONObject jsonAlarm = new JSONObject(alarmMsg);
					Iterator keyIterator = jsonAlarm.keys();
					// The bean is filled from the keys that are present; missing keys leave fields
					// null, and unknown keys are ignored.
					GSMPhoneBean phoneBean = new GSMPhoneBean();
					while (keyIterator.hasNext()) {
						String resultKey = keyIterator.next().toString();
						String resultValue = jsonAlarm.getString(resultKey);
						if (resultKey == null) {
							resultKey = "";
						}
						if (resultValue == null) {
							resultValue = "";
						}
						if (resultKey.equals("GsmPhoneNumberId")) {
							phoneBean.setmGSMPhoneID(resultValue);
						} else if (resultKey.equals("GsmPhoneCallEnable")) {
							phoneBean.setmGSMPhoneCallEn(resultValue);
						} else if (resultKey.equals("GsmPhoneSmsEnable")) {
							phoneBean.setmGSNPhoneSmsEn(resultValue);
						} else if (resultKey.equals("GsmPhoneNumber")) {
							phoneBean.setmGSMPhoneNumber(resultValue);
						}
					}
					// Duplicate ids in one reply keep the last entry. An entry without
					// GsmPhoneNumberId is stored under a null key, and one with an id outside "1"
					// to "5" is also stored, but neither is drawn or sent back.
					GSMPhoneBeanList.put(phoneBean.getmGSMPhoneID(), phoneBean);
				}
				// The redraw is requested only after the whole array has been parsed. A
				// JSONException stops parsing partway, so entries already stored stay in the map
				// but no redraw is requested.
				handler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies each stored slot into its field and icons. Slots with no entry keep what they show.
	 * The switch never sees a null id, because it reads only beans found under keys "1" to "5",
	 * and keys always equal the bean ids.
	 */
	private void updateSMSPhoneItem() {
		for (int i = 0; i < 5; i++) {
			GSMPhoneBean phoneBean = GSMPhoneBeanList.get("" + (i + 1));
			if (phoneBean != null) {
				String phoneID = phoneBean.getmGSMPhoneID();
				String phoneNumber = phoneBean.getmGSMPhoneNumber();
				String phoneEn = phoneBean.getmGSMPhoneCallEn();
				String smsEn = phoneBean.getmGSNPhoneSmsEn();
				boolean show = false;
				switch (phoneID) {
				case "1":
					// setText fires this field's watcher, which writes the shown text back into
					// the same bean. A null number therefore ends up stored as the field's empty
					// text.
					phone_number_editx1.setText(phoneNumber);
					// Only "1" means enabled for both flags when drawing; any other value or null
					// draws the 02 image.
					if (phoneEn != null && phoneEn.equals("1")) {
						show = true;
					} else {
						show = false;
					}
					if (show) {
						phone_number_call1.setImageResource(R.drawable.h4_setting_phone01);
					} else {
						phone_number_call1.setImageResource(R.drawable.h4_setting_phone02);
					}
					if (smsEn != null && smsEn.equals("1")) {
						show = true;
					} else {
						show = false;
					}
					if (show) {
						phone_number_message1.setImageResource(R.drawable.h4_setting_message01);
					} else {
						phone_number_message1.setImageResource(R.drawable.h4_setting_message02);
					}
					break;
				// Slots 2 to 5 repeat the slot 1 drawing with their own field and icons.
				case "2":
					phone_number_editx2.setText(phoneNumber);
					if (phoneEn != null && phoneEn.equals("1")) {
						show = true;
					} else {
						show = false;
					}
					if (show) {
						phone_number_call2.setImageResource(R.drawable.h4_setting_phone01);
					} else {
						phone_number_call2.setImageResource(R.drawable.h4_setting_phone02);
					}
					if (smsEn != null && smsEn.equals("1")) {
						show = true;
					} else {
						show = false;
					}
					if (show) {
						phone_number_message2.setImageResource(R.drawable.h4_setting_message01);
					} else {
						phone_number_message2.setImageResource(R.drawable.h4_setting_message02);
					}
					break;
				case "3":
					phone_number_editx3.setText(phoneNumber);
					if (phoneEn != null && phoneEn.equals("1")) {
						show = true;
					} else {
						show = false;
					}
					if (show) {
						phone_number_call3.setImageResource(R.drawable.h4_setting_phone01);
					} else {
						phone_number_call3.setImageResource(R.drawable.h4_setting_phone02);
					}
					if (smsEn != null && smsEn.equals("1")) {
						show = true;
					} else {
						show = false;
					}
					if (show) {
						phone_number_message3.setImageResource(R.drawable.h4_setting_message01);
					} else {
						phone_number_message3.setImageResource(R.drawable.h4_setting_message02);
					}
					break;
				case "4":
					phone_number_editx4.setText(phoneNumber);
					if (phoneEn != null && phoneEn.equals("1")) {
						show = true;
					} else {
						show = false;
					}
					if (show) {
						phone_number_call4.setImageResource(R.drawable.h4_setting_phone01);
					} else {
						phone_number_call4.setImageResource(R.drawable.h4_setting_phone02);
					}
					if (smsEn != null && smsEn.equals("1")) {
						show = true;
					} else {
						show = false;
					}
					if (show) {
						phone_number_message4.setImageResource(R.drawable.h4_setting_message01);
					} else {
						phone_number_message4.setImageResource(R.drawable.h4_setting_message02);
					}
					break;
				case "5":
					phone_number_editx5.setText(phoneNumber);
					if (phoneEn != null && phoneEn.equals("1")) {
						show = true;
					} else {
						show = false;
					}
					if (show) {
						phone_number_call5.setImageResource(R.drawable.h4_setting_phone01);
					} else {
						phone_number_call5.setImageResource(R.drawable.h4_setting_phone02);
					}
					if (smsEn != null && smsEn.equals("1")) {
						show = true;
					} else {
						show = false;
					}
					if (show) {
						phone_number_message5.setImageResource(R.drawable.h4_setting_message01);
					} else {
						phone_number_message5.setImageResource(R.drawable.h4_setting_message02);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters after super.onDestroy, so events stop reaching onEvent only once the
		// fragment is destroyed, not when its view goes away.
		EventBusFactory.getInstance().unregister(this);
	}

	/**
	 * Holds one slot's state, with every field a nullable string. The flags hold "0" or "1" when
	 * set by this fragment, but can hold any string taken from a reply.
	 */
	class GSMPhoneBean {
		private String mGSMPhoneID;
		private String mGSMPhoneCallEn;
		private String mGSNPhoneSmsEn;
		private String mGSMPhoneNumber;

		public GSMPhoneBean() {
			super();
		}

		public String getmGSMPhoneID() {
			return mGSMPhoneID;
		}

		public void setmGSMPhoneID(String mGSMPhoneID) {
			this.mGSMPhoneID = mGSMPhoneID;
		}

		public String getmGSMPhoneCallEn() {
			return mGSMPhoneCallEn;
		}

		public void setmGSMPhoneCallEn(String mGSMPhoneCallEn) {
			this.mGSMPhoneCallEn = mGSMPhoneCallEn;
		}

		public String getmGSNPhoneSmsEn() {
			return mGSNPhoneSmsEn;
		}

		public void setmGSNPhoneSmsEn(String mGSNPhoneSmsEn) {
			this.mGSNPhoneSmsEn = mGSNPhoneSmsEn;
		}

		public String getmGSMPhoneNumber() {
			return mGSMPhoneNumber;
		}

		public void setmGSMPhoneNumber(String mGSMPhoneNumber) {
			this.mGSMPhoneNumber = mGSMPhoneNumber;
		}

		@Override
		public String toString() {
			return "GSMPhoneBean [mGSMPhoneID=" + mGSMPhoneID + ", mGSMPhoneCallEn=" + mGSMPhoneCallEn
					+ ", mGSNPhoneSmsEn=" + mGSNPhoneSmsEn + ", mGSMPhoneNumber=" + mGSMPhoneNumber + "]";
		}
	}
}
