/*
 * Shows up to five editable phone-number slots in a screen. When the view is built it shows a
 * waiting dialog, binds the slots and title-bar buttons, and calls sendGetPhoneNum. A
 * PhoneNumberEvent carrying JSON then fills the slots by id and closes the dialog. The confirm
 * button packs the slots into a JSON array for sendSetPhoneNum and pops the back stack. The
 * progress dialog `build` and the static timeout task `thread` are shared by showBuild,
 * closeDialog, the event handler and onDestroyView.
 */
package com.selnevik.H4fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.selnevik.event.PhoneNumberEvent;
import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号码列表
 */
public class H4SettingPhoneFragment extends SelnevikBaseFragment implements View.OnClickListener {

	private static final Log LOG = Log.getLog();
	private View view;
	private FragmentManager fm;
	/**
	 * Progress dialog created in showBuild. It is dismissed by closeDialog, by the cancel button,
	 * or by the timeout task.
	 */
	private Dialog build;
	/**
	 * Because this is static, every instance of the fragment shares it. It holds the 10-second
	 * timeout task, and onDestroyView cancels and clears it.
	 */
	public static AsyncTask<Void, Void, Void> thread;
	private ImageButton actionRightEdit;
	private RelativeLayout mNameRl, mTitlt_rl;
	private EditText mHubNameEdit;
	private ImageView mEditImage, mDeleteImage;
	private EditText phone_number_1, phone_number_2, phone_number_3, phone_number_4, phone_number_5;
	private ImageView number_edit_1, number_edit_2, number_edit_3, number_edit_4, number_edit_5;
	private ImageView number_delete_1, number_delete_2, number_delete_3, number_delete_4, number_delete_5;
	private ImageView actionBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this fragment so that onEventMainThread receives PhoneNumberEvent; onStop
		// unregisters it.
		EventBusFactory.getInstance().register(this);
	}

	/**
	 * Expects a message like
	 * {"GsmPhoneNumberList":[{"GsmPhoneNumberId":"2","GsmPhoneNumber":"555"}]}. That example puts
	 * "555" into slot 2 and leaves the other slots unchanged.
	 */
	public void onEventMainThread(PhoneNumberEvent event) {
		String msg = event.getPhoneMsg();
		try{
			JSONObject jsonObject = new JSONObject(msg);
			JSONArray jsonArray = jsonObject.getJSONArray("GsmPhoneNumberList");

			// Entries are applied in order. If a later entry fails to parse, the slots filled from
			// earlier entries keep their new text.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject phoneEntry = jsonArray.getJSONObject(i);
				String id = phoneEntry.getString("GsmPhoneNumberId");
				String phone = phoneEntry.getString("GsmPhoneNumber");
				initExitText(id, phone);
			}

		}catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs whether parsing succeeds or throws, so the waiting dialog closes either way.
			closeDialog();
		}

	}

	private void initExitText(String id, String phone) {

			// Only the ids "1" to "5" are matched and any other id is ignored. If two entries
			// share an id, the later one's number wins.
			switch (id) {
				case "1":
					phone_number_1.setText(phone);
					break;
				case "2":
					phone_number_2.setText(phone);
					break;
				case "3":
					phone_number_3.setText(phone);
					break;
				case "4":
					phone_number_4.setText(phone);
					break;
				case "5":
					phone_number_5.setText(phone);
					break;

			}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The dialog and its timeout task start before the layout is inflated.
		showBuild(R.string.aw1s_text_waiting);
		fm = getActivity().getSupportFragmentManager();
		view = inflater.inflate(R.layout.aw1_fragment_setting_phone, null);
		// The slot fields must be bound before sendGetPhoneNum is called, because the reply
		// handler writes into them.
		initView();
		initActionTitle();
		sendGetPhoneNum();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Closes the dialog and stops the timeout task so neither outlives this view.
		closeDialog();
		if (thread != null) {
			thread.cancel(true);
			thread = null;
		}
		super.onDestroyView();
	}

	private void initActionTitle() {
		// These title-bar views belong to the hosting activity, not to this fragment's layout, so
		// they are looked up through getActivity().
		actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		actionRightEdit.setOnClickListener(this);
		TextView titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		titleName.setTextColor(getResources().getColor(R.color.white));
		titleName.setText(getString(R.string.h4_set_phonenumber));
		actionBack.setImageResource(R.drawable.smanso_ic_back);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionRightEdit.setImageResource(R.drawable.aw1s_sure);
		actionRightEdit.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}

	private void initView() {
		phone_number_1 = (EditText) view.findViewById(R.id.edit_phone_number_1);
		phone_number_2 = (EditText) view.findViewById(R.id.edit_phone_number_2);
		phone_number_3 = (EditText) view.findViewById(R.id.edit_phone_number_3);
		phone_number_4 = (EditText) view.findViewById(R.id.edit_phone_number_4);
		phone_number_5 = (EditText) view.findViewById(R.id.edit_phone_number_5);
		number_delete_1 = (ImageView) view.findViewById(R.id.number_delete_1);
		number_delete_2 = (ImageView) view.findViewById(R.id.number_delete_2);
		number_delete_3 = (ImageView) view.findViewById(R.id.number_delete_3);
		number_delete_4 = (ImageView) view.findViewById(R.id.number_delete_4);
		number_delete_5 = (ImageView) view.findViewById(R.id.number_delete_5);

		number_edit_1 = (ImageView) view.findViewById(R.id.number_edit_1);
		number_edit_2 = (ImageView) view.findViewById(R.id.number_edit_2);
		number_edit_3 = (ImageView) view.findViewById(R.id.number_edit_3);
		number_edit_4 = (ImageView) view.findViewById(R.id.number_edit_4);
		number_edit_5 = (ImageView) view.findViewById(R.id.number_edit_5);
		number_delete_1.setOnClickListener(this);
		number_delete_2.setOnClickListener(this);
		number_delete_3.setOnClickListener(this);
		number_delete_4.setOnClickListener(this);
		number_delete_5.setOnClickListener(this);
		// While a slot has focus, its edit icon is replaced by its delete icon; the icons swap
		// back when focus leaves. The four listeners below repeat this for slots 2 to 5.
		phone_number_1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					number_edit_1.setVisibility(View.GONE);
					number_delete_1.setVisibility(View.VISIBLE);
				} else {
					number_edit_1.setVisibility(View.VISIBLE);
					number_delete_1.setVisibility(View.GONE);
				}
			}
		});

		phone_number_2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					number_edit_2.setVisibility(View.GONE);
					number_delete_2.setVisibility(View.VISIBLE);
				} else {
					number_edit_2.setVisibility(View.VISIBLE);
					number_delete_2.setVisibility(View.GONE);
				}
			}
		});

		phone_number_3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					number_edit_3.setVisibility(View.GONE);
					number_delete_3.setVisibility(View.VISIBLE);
				} else {
					number_edit_3.setVisibility(View.VISIBLE);
					number_delete_3.setVisibility(View.GONE);
				}
			}
		});
		phone_number_4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					number_edit_4.setVisibility(View.GONE);
					number_delete_4.setVisibility(View.VISIBLE);
				} else {
					number_edit_4.setVisibility(View.VISIBLE);
					number_delete_4.setVisibility(View.GONE);
				}
			}
		});
		phone_number_5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					number_edit_5.setVisibility(View.GONE);
					number_delete_5.setVisibility(View.VISIBLE);
				} else {
					number_edit_5.setVisibility(View.VISIBLE);
					number_delete_5.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public boolean onBack() {
		// Pops this fragment off the back stack, then lets the base class finish handling the back
		// press.
		fm.popBackStack();
		return super.onBack();
	}

	/**
	 * Builds one entry per slot, using the slot position as the id and the trimmed text as the
	 * number. For example, slot 3 holding " 123 " becomes
	 * {"GsmPhoneNumberId":"3","GsmPhoneNumber":"123"}.
	 */
	public boolean sure() {
		JSONArray jsonArray = new JSONArray();
		EditText[] phone = {phone_number_1, phone_number_2, phone_number_3, phone_number_4, phone_number_5};
		for (int i = 1; i < 6; i++) {
			try {
				if (phone[i - 1].getText() != null || !phone[i - 1].equals("")) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("GsmPhoneNumberId", "" + i);
					jsonObject.put("GsmPhoneNumber", phone[i - 1].getText().toString().trim());
					jsonArray.put(jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSONException ends the loop early. The entries collected before it are still
				// sent.
				break;
			}
		}
		sendSetPhoneNum(jsonArray);
		// Leaves the screen right after handing the array to sendSetPhoneNum and does not wait for
		// a reply.
		fm.popBackStack();
		return super.onBack();
	}

	@Override
	public void onClick(View v) {
		// Handles clicks from the five delete icons and the two title-bar buttons. Each delete
		// icon clears only its own slot.
		switch (v.getId()) {
			case R.id.image_edit:
				mHubNameEdit.setEnabled(true);
				mHubNameEdit.requestFocus();
				mHubNameEdit.setSelection(mHubNameEdit.getText().length());
				mEditImage.setVisibility(View.GONE);
				mDeleteImage.setVisibility(View.VISIBLE);
				break;
			case R.id.image_delete:
				mHubNameEdit.setText("");
				break;
			case R.id.number_delete_1:
				phone_number_1.setText("");
				break;
			case R.id.number_delete_2:
				phone_number_2.setText("");
				break;
			case R.id.number_delete_3:
				phone_number_3.setText("");
				break;
			case R.id.number_delete_4:
				phone_number_4.setText("");
				break;
			case R.id.number_delete_5:
				phone_number_5.setText("");
				break;
			case R.id.action_menuAndback:
				// Hides the keyboard before leaving so it does not stay open over the previous
				// screen.
				hideSoftkey(v);
				fm.popBackStack();
				break;
			case R.id.action_right_right_image:
				hideSoftkey(v);
				sure();
				break;
			default:
				break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBusFactory.getInstance().unregister(this);
	}

	/**
	 * Id is a string resource shown as the dialog text. The background task only sleeps 10
	 * seconds; its onPostExecute then dismisses the dialog if it is still showing, which acts as a
	 * timeout when no reply arrives.
	 */
	private void showBuild(int Id) {
		// The task starts before `build` is assigned. Its onPostExecute runs only after the
		// 10-second sleep, by which time `build` has been set.
		thread = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(10000);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (build.isShowing() && build.isShowing()) {
					build.dismiss();
					if (thread != null) {
						thread.cancel(true);
					}
				}
			}
		}.execute();

		build = new Dialog(mContext, R.style.dialog);
		build.show();

		Window window = build.getWindow();
		// The window is stretched to full screen and given its content after show() has been
		// called.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.aw1s_dialog_progressbar);
		// Touches outside the dialog do not close it. Only the cancel button, a reply, the timeout
		// or view destruction do.
		build.setCanceledOnTouchOutside(false);

		TextView buildtitle = (TextView) build.findViewById(R.id.login_wifi_others);
		buildtitle.setText(Id);
		ProgressBar buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		buildProgessBer.setVisibility(View.VISIBLE);
		TextView buildBottom = (TextView) build.findViewById(R.id.login_wifi_others_bottom);
		buildBottom.setVisibility(View.GONE);

		final Button buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});

	}

	/**
	 * Checks `build` for null and cancels the task only when the dialog was actually showing. A
	 * second call does nothing.
	 */
	private void closeDialog() {
		if (build != null && build.isShowing()) {
			build.dismiss();
			if (thread != null) {
				thread.cancel(true);
			}
		}
	}

	private void hideSoftkey(View view) {
		// Uses the clicked view's window token to hide the soft keyboard.
		InputMethodManager mInputKeyBoard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mInputKeyBoard.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

}
