/*
 * Shows a help screen with one row per device manual and opens that manual as a PDF, downloading
 * it first if it is not already stored. A click sets the shared pdfFile to a path under pdfDir and
 * either opens it at once or starts a tagged download whose callback shows a progress dialog and
 * opens the file when done. pdfFile, the dialog and its widgets are shared between onClick, the
 * callback and the cancel button, so only one download at a time is expected. The view must be
 * inflated before initActionTitle runs, and that must run before any click so file names and URLs
 * are set.
 */
package com.selnevik.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.h4plus.R;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;
import com.selnevik.SystemUtility;
import com.selnevik.utils.StatusBarUtils;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class HelpFragment extends SelnevikBaseFragment {

	private View view;
	private ImageView actionbarLeftTitle;
	/**
	 * These field defaults are always replaced in initActionTitle, which picks the URL set by
	 * language.
	 */
	private String pdfUrlh4 = "http://downloads.example/download/H4 Plus-UM-EN-V1.0.pdf";
	private String pdfUrlip116 = "http://downloads.example/download/IP116 Plus-UM-EN-V1.0.pdf";
	private String pdfUrlwdb70 = "http://downloads.example/download/WDB-70-UM-EN-V1.0.pdf";

	private String pdfDir;
	private String h4PDF_file;
	private String ip116PDF_file;
	private String wdb70PDF_file;

	private DownloadFileCallBack drawablePDF;

	private ProgressBar buildProgessBer;
	private ProgressBar buildProgessBer_conn;
	private TextView buildCenter;
	private Button buildButton;
	private Dialog build;
	private File pdfFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_help, null);
		// The manuals are cached in an h4_plus folder on external storage; each file's existence
		// is checked on every click to decide between opening and downloading.
		pdfDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/h4_plus";
		initActionTitle();
		hideMainBottom();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		setTouchModeAboveNone();
	}

	private void initActionTitle() {

		RelativeLayout mTitlt_rl = (RelativeLayout) getActivity().findViewById(
				R.id.h4_actionBar_rlt);
		mTitlt_rl.setBackgroundColor(getResources().getColor(
				R.color.h4_main_live_bg));
		StatusBarUtils.setWindowStatusBarColor(getActivity(),
				R.color.h4_main_live_bg);
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.action_menuAndback);
		actionBack.setImageResource(R.drawable.smanso_ic_back);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		actionBack.setOnClickListener(this);

		TextView actionTitle = (TextView) getActivity().findViewById(
				R.id.action_center_title_name);
		actionTitle.setVisibility(View.VISIBLE);
		actionTitle.setText(R.string.selnevik_main_help);
		actionTitle.setTextColor(getResources().getColor(R.color.white));

		ImageButton actionHelp = (ImageButton) getActivity().findViewById(
				R.id.action_right_right_image);
		actionHelp.setVisibility(View.GONE);

		RelativeLayout aw1HelpLayout = (RelativeLayout) view.findViewById(R.id.aw1_help_rl);
		aw1HelpLayout.setOnClickListener(this);
		RelativeLayout ip116HelpLayout = (RelativeLayout) view.findViewById(R.id.ip116_help_rl);
		ip116HelpLayout.setOnClickListener(this);
		RelativeLayout wdb70_help_rl = (RelativeLayout) view.findViewById(R.id.wdb70_help_rl);
		wdb70_help_rl.setOnClickListener(this);

		// Chinese-language devices get separate local file names, so a cached English manual is
		// never opened in place of the Chinese one, or the reverse.
		if (SystemUtility.getLanguage().equals("zh") || SystemUtility.getLanguage().equals("cn")) {

			h4PDF_file = "h4_plus_zh.pdf";
			ip116PDF_file = "ip116_plus_zh.pdf";
			wdb70PDF_file = "wdb70_zh.pdf";

			pdfUrlh4 = "http://downloads.example/download/H4 Plus-UM-CN-V1.0.pdf";
			pdfUrlip116 = "http://downloads.example/download/IP116 Plus-QG-CN-V1.0.pdf";
			pdfUrlwdb70 = "http://downloads.example/download/WDB-70-UM-EN-V1.0.pdf";
		} else {

			h4PDF_file = "h4_plus.pdf";
			ip116PDF_file = "ip116_plus.pdf";
			wdb70PDF_file = "wdb70.pdf";
			pdfUrlh4 = "http://downloads.example/download/H4 Plus-UM-EN-V1.0.pdf";
			pdfUrlip116 = "http://downloads.example/download/IP116 Plus-UM-EN-V1.0.pdf";
			pdfUrlwdb70 = "http://downloads.example/download/WDB-70-UM-EN-V1.0.pdf";
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:
			showToggle();
			break;
		case R.id.aw1_help_rl:
			pdfFile = new File(pdfDir ,h4PDF_file);
			if (pdfFile.exists()){
				display();
			}else {
				// The request is tagged with this fragment so the dialog's cancel button and
				// onDestroy can stop it with cancelTag; creating the callback also opens the
				// progress dialog.
				OkHttpUtils.get(SystemUtility.reach(pdfUrlh4)).tag(this).execute(new DownloadFileCallBack(pdfDir, h4PDF_file));
			}
			break;
		case R.id.ip116_help_rl:
			pdfFile = new File(pdfDir ,ip116PDF_file);
			if (pdfFile.exists()){
				display();
			}else {
				OkHttpUtils.get(SystemUtility.reach(pdfUrlip116)).tag(this).execute(new DownloadFileCallBack(pdfDir, ip116PDF_file));
			}
			break;

		case R.id.wdb70_help_rl:
			pdfFile = new File(pdfDir ,wdb70PDF_file);
			if (pdfFile.exists()){
				display();
			}else {
				OkHttpUtils.get(SystemUtility.reach(pdfUrlwdb70)).tag(this).execute(new DownloadFileCallBack(pdfDir, wdb70PDF_file));
			}
			break;
		default:
			break;
		}
	}


	private void display(){
		// Checks again because display is also called from onSuccess, where the file should now
		// exist but may not.
		if (pdfFile.exists()){
			OpenPDFFile(pdfFile);
		}
	}

	private void showBuild() {
		// Each call builds a new dialog and overwrites build and its widget fields, which the
		// callback then updates.
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed by back or outside touches, so the cancel button, success
		// or error are the only ways to close it.
		build.setCancelable(false);
		TextView buildtitle = (TextView) build
				.findViewById(R.id.login_wifi_others);
		buildCenter = (TextView) build.findViewById(R.id.login_center);
		buildtitle.setText(R.string.selnevik_reminder);
		buildtitle.setVisibility(View.GONE);
		buildCenter.setVisibility(View.VISIBLE);
		buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
		buildProgessBer_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		buildProgessBer.setVisibility(View.GONE);
		buildCenter.setTextColor(getResources().getColor(R.color.pt180_gray2));
		buildProgessBer_conn.setVisibility(View.VISIBLE);
		buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels the download and removes whatever partial file pdfFile points to, so a
				// later click does not find an incomplete file and try to open it.
				OkHttpUtils.getInstance().cancelTag(HelpFragment.this);
				pdfFile.delete();
				build.dismiss();
			}
		});
	}


	private class DownloadFileCallBack extends FileCallback{

		public DownloadFileCallBack(String destFileDir, String destFileName) {
			super(destFileDir, destFileName);
			showBuild();
		}



		@Override
		public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
			// progress is treated as a fraction: for 0.12345, round(1234.5) is 1235, giving
			// "12.35%" as text and 12 on the progress bar after the int cast.
			buildCenter.setText(Math.round(10000 * progress) * 1.0f / 100 + "%");
			buildProgessBer_conn.setProgress((int) (Math.round(10000 * progress) * 1.0f / 100));
		}

		public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
			// Deletes any partial file so the next click retries the download instead of opening a
			// broken PDF.
			pdfFile.delete();
			build.dismiss();
		}

		@Override
		public void onSuccess(File file, Call call, Response response) {
			// Opens the file before closing the dialog; display relies on pdfFile still pointing
			// to the file just downloaded.
			display();
			build.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Stops any download still running for this fragment so its callback does not touch the
		// dialog after the fragment is gone.
		OkHttpUtils.getInstance().cancelTag(this);
		super.onDestroy();
	}
	private void OpenPDFFile(File pdfFile) {
		Uri path;
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
			//大于7.0使用此方法
			path = FileProvider.getUriForFile(getActivity(), "com.meltazo.h4plus.fileprovider", pdfFile);
		}else {
			path = Uri.fromFile(pdfFile);
		}
		// Setting the intent for pdf reader
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// setFlags replaces all flags, so it must come before addFlags. The read grant lets the
		// viewer open the content URI.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(path, "application/pdf");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {

		}
	}

}
