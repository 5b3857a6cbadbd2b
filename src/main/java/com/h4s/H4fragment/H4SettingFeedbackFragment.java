/*
 * Lets the user type feedback and submit it through the send text in the host activity's action
 * bar. The text goes out through AMpubReq, and the reply comes back later as a String on the
 * LiveDataBus key "AM_key_feedback". The observer is attached in onResume and removed in onStop,
 * so replies are handled only between those calls. A reply of "200" opens a modal dialog whose
 * button closes it and pops the back stack. Any other reply shows a failure toast and leaves the
 * screen open for another try.
 */
package com.h4s.H4fragment;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.base.am.AMpubReq;
import com.base.livebus.LiveDataBus;
import com.base.utils.CGI;
import com.base.utils.LogCtrl;
import com.h4s.ToastUtil;
import com.h4s.fragment.SelnevikBaseFragment;
import com.module.h4s.R;

public class H4SettingFeedbackFragment extends SelnevikBaseFragment implements View.OnClickListener {
	private final static LogCtrl LOG = LogCtrl.getLog();

	private EditText et_feedback_input;
	private TextView sendText;
	private FragmentManager fm;
	private FragmentTransaction ft;

	/**
	 * Handles the reply to a feedback send. Only the exact string "200" opens the success dialog.
	 * Every other value shows the failure toast.
	 */
	private Observer<String> pushDeviceInfoobserver = new Observer<String>() {

		@Override
		public void onChanged(@Nullable String str) {
			LOG.d("User reg stauts:" + str);
			if (str.equals("200")) {
				showResultDialog(R.string.feedback_succ);
			}else {
				ToastUtil.showToast(getActivity(), R.string.feedback_sentfailed);

			}


		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the activity's fragment manager, so popBackStack here and in the dialog removes
		// this screen from the activity's back stack.
		fm = getActivity().getSupportFragmentManager();
		ft = fm.beginTransaction();
		View view = inflater.inflate(R.layout.aw1_fragment_setting_feedback, null);
		initView(view);
		initActionTitle();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// initActionTitle already showed the text when the view was built. Showing it again here
		// restores it after onStop has hidden it, for example when the user comes back from
		// another app.
		sendText.setVisibility(View.VISIBLE);
		// observeForever is not bound to the fragment lifecycle. The matching removeObserver in
		// onStop is what stops replies reaching this fragment after it leaves the screen.
		onLiveDataEventForever();
	}

	@Override
	public void onStop() {
		super.onStop();
		sendText.setVisibility(View.GONE);
		onLiveDataEventRemove();
	}
	private void onLiveDataEventRemove() {
		LiveDataBus.get("AM_key_feedback",String.class).removeObserver(pushDeviceInfoobserver);
	}

	private void onLiveDataEventForever() {
		LiveDataBus.get("AM_key_feedback", String.class).observeForever(pushDeviceInfoobserver);
	}
	/**
	 * Styles views that live in the host activity's layout, not in this fragment's view. Those
	 * changes stay on the shared bar, which is why sendText is hidden again on stop and on back.
	 */
	private void initActionTitle() {
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
		ImageButton actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
		title.setText(R.string.aw1s_others_feedback);
		actionBack.setImageResource(R.drawable.selnevik_ic_back);
		actionBack.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
		actionRightEdit.setVisibility(View.GONE);
		actionBack.setOnClickListener(this);
		// Kept in a field because onResume, onStop, the back click and the result dialog all
		// change its visibility.
		sendText = (TextView) getActivity().findViewById(R.id.action_right_right_text);
		sendText.setOnClickListener(this);
		sendText.setVisibility(View.VISIBLE);
		sendText.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
		sendText.setText(R.string.aw1s_others_feedback_send);
	}

	private void initView(View view) {
		et_feedback_input = (EditText) view.findViewById(R.id.et_feedback_input);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.action_menuAndback) {
			// Hidden before popping because this text belongs to the activity's bar, not to this
			// fragment's layout.
			sendText.setVisibility(View.GONE);
			fm.popBackStack();
		}else if (id == R.id.action_right_right_text) {
				startSendEmailIntent();
		}
	}

	/**
	 * Sends the typed text through AMpubReq to the address from CGI.getReachIp(), with useremail
	 * and the fixed label "H4 Plus". Newlines become spaces, so "a\nb" is sent as "a b". No result
	 * is returned here; it arrives at the observer.
	 */
	private void startSendEmailIntent() {
		String content  = et_feedback_input.getText().toString();
		content = content.replace("\n", " ");
		AMpubReq.INSTANCE.sendFeedbackNoPic(CGI.getReachIp(), useremail, "H4 Plus", content);
	}
	/**
	 * Builds a full-window dialog that shows the given string resource and ignores touches outside
	 * it. Its button dismisses the dialog, hides the send text and pops this fragment.
	 */
	private void showResultDialog(final int id) {
		 final Dialog resultDialog = new Dialog(mContext,R.style.dialog);
		final Window window = resultDialog.getWindow();
			window.setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		window.setContentView(R.layout.w120s_dialog_shared_setting);
		resultDialog.setCanceledOnTouchOutside(false);
		TextView text_content = (TextView) resultDialog.findViewById(R.id.text_content);
		text_content.setText(id);
		Button good = (Button) resultDialog.findViewById(R.id.btn);
		good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks isShowing so the dismiss and the back-stack pop run at most once for each
				// dialog.
				if (resultDialog != null && resultDialog.isShowing()) {
					resultDialog.dismiss();
					sendText.setVisibility(View.GONE);
					fm.popBackStack();
				}
			}
		});
		resultDialog.show();
	}
}
