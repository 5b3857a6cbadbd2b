/*
 * Shows a help page with product manual rows; tapping a row opens that manual as a PDF,
 * downloading it first when no copy is stored locally. initActionTitle picks the file names and
 * download URLs by app language and hides the WDB-70 row for Chinese. onClick stores the chosen
 * target in the shared pdfFile field, then either calls display() or starts a GET whose
 * DownloadFileCallBack shows a blocking progress dialog. The callback opens the file on success or
 * deletes it on error. Requests are tagged with this fragment, so the dialog's cancel button and
 * onDestroy can cancel them.
 */
package com.h4s.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.FCI;
import com.base.utils.appConfig;
import com.h4s.StatusBarUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.FileCallback;
import com.module.h4s.R;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public class HelpFragment extends SelnevikBaseFragment{
	private ImageView actionbarLeftTitle;
    private View view;
    
    private ProgressBar buildProgessBer;
    /**
     * Bare file names, set in initActionTitle by language and joined to the pdfName directory both
     * for the existence check and as the download destination.
     */
    private String h4PDF_file,ip116PDF_file,wdb70PDF_file,wdb80PDF_file;
    private ProgressBar buildProgessBer_conn;
    private Button buildButton;
    private TextView buildCenter;
    private Dialog build;
    private DownloadFileCallBack drawablePDF;
    /**
     * Shared target of the row tapped last; display(), the dialog's cancel button and the
     * callback's onError all act on it, and every row tap reassigns it.
     */
    private File pdfFile;
    private String pdfName;
    /**
     * English defaults; initActionTitle reassigns the H4, IP116 and WDB-80 URLs in both branches.
     */
    private String pdfUrlh4 = "https://www.vendor.example/download/H4 Plus-UM-EN-V1.0.pdf";
    private String pdfUrlip116 = "https://www.vendor.example/download/IP116 Plus-UM-EN-V1.0.pdf";
    private String pdfUrlwdb70 = "https://www.vendor.example/download/WDB-70-UM-EN-V1.0.pdf";
    private String pdfUrlwdb80 = "https://www.vendor.example/download/WDB-80-UM-EN-V1.0.pdf";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_help, null);
        // pdfName holds a directory path, not a file name; it becomes the parent directory of
        // every manual file.
        pdfName = FCI.getAppPathDir();
        // Must run after inflate, because initActionTitle looks up the rows inside view; the
        // action bar views belong to the host activity and are found through getActivity().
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
        RelativeLayout reler = (RelativeLayout) getActivity().findViewById(R.id.h4_actionBar_rlt);
        reler.setBackgroundColor(getResources().getColor(StatusBarUtils.H4TitltColor));
        StatusBarUtils.setWindowStatusBarColor(getActivity(), StatusBarUtils.H4TitltColor);

        ImageButton back = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        back.setImageResource(R.drawable.selnevik_ic_back);
        back.setColorFilter(getResources().getColor(R.color.color_FFFFFFFF));
        back.setOnClickListener(this);
        TextView title = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.selnevik_main_help);
        title.setTextColor(getResources().getColor(R.color.color_FFFFFFFF));
        ImageButton right = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
        right.setVisibility(View.GONE);


        RelativeLayout aw1 = (RelativeLayout) view.findViewById(R.id.aw1_help_rl);
        aw1.setOnClickListener(this);

        RelativeLayout ip116 = (RelativeLayout) view.findViewById(R.id.ip116_help_rl);
        ip116.setOnClickListener(this);

        RelativeLayout wdb70 = (RelativeLayout) view.findViewById(R.id.wdb70_help_rl);
        wdb70.setOnClickListener(this);
        
        RelativeLayout wdb80 = (RelativeLayout) view.findViewById(R.id.wdb80_help_rl);
        wdb80.setOnClickListener(this);
        
        String language = FCI.getLanguage(getActivity());

        // Exact comparison: "zh" or "cn" selects the Chinese manuals, while any other value, such
        // as "en" or "zh_TW", takes the English branch.
        if (!language.equals("zh") && !language.equals("cn")) {
			h4PDF_file = new String("h4_plus.pdf");
			ip116PDF_file = new String("ip116_plus.pdf");
			wdb70PDF_file = new String("wdb70.pdf");
			wdb80PDF_file = new String("wdb80.pdf");
			pdfUrlh4 = "https://www.vendor.example/download/H4 Plus-UM-EN-V1.0.pdf";
			pdfUrlip116 = "https://www.vendor.example/download/IP116 Plus-UM-EN-V1.0.pdf";
			pdfUrlwdb70 = "https://www.vendor.example/download/WDB-70-UM-EN-V1.0.pdf";
			pdfUrlwdb80 = "https://www.vendor.example/download/WDB-80-UM-EN-V1.0.pdf";
		}else {
			h4PDF_file = new String("h4_plus_zh.pdf");
			ip116PDF_file = new String("ip116_plus_zh.pdf");
			wdb80PDF_file = new String("wdb80_zh.pdf");
			pdfUrlh4 = "https://www.vendor.example/download/H4 Plus-UM-CN-V1.0.pdf";
			pdfUrlip116 = "https://www.vendor.example/download/IP116 Plus-QG-CN-V1.0.pdf";
			pdfUrlwdb80 = "https://www.vendor.example/download/WDB-80-UM-CN-V1.0.pdf";
			wdb70.setVisibility(View.GONE);
		}
        
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.action_menuAndback) {
            showToggle();
        } else if (v.getId() == R.id.aw1_help_rl) {
        	// Example: in English, tapping the H4 row checks <pdfName>/h4_plus.pdf; if that file
        	// exists it opens at once, otherwise the manual is fetched and written to that same
        	// path.
        	pdfFile = new File(pdfName, h4PDF_file);
        	if (pdfFile.exists()) {
				display();
			}else {
				// tag(this) groups the request under this fragment so cancelTag(this) in the
				// dialog and in onDestroy can find it.
				OkHttpUtils.get(pdfUrlh4)
                .tag(this)
				.execute(new DownloadFileCallBack(pdfName, h4PDF_file));
			}
        } else if (v.getId() == R.id.ip116_help_rl) {
        	pdfFile = new File(pdfName, ip116PDF_file);
        	if (pdfFile.exists()) {
				display();
			}else {
				OkHttpUtils.get(pdfUrlip116)
                .tag(this)
				.execute(new DownloadFileCallBack(pdfName, ip116PDF_file));
			}
        } else if (v.getId() == R.id.wdb70_help_rl) {
        	pdfFile = new File(pdfName, wdb70PDF_file);
        	if (pdfFile.exists()) {
				display();
			}else {
				OkHttpUtils.get(pdfUrlwdb70)
                .tag(this)
				.execute(new DownloadFileCallBack(pdfName, wdb70PDF_file));
			}
        }else if (v.getId() == R.id.wdb80_help_rl) {
        	pdfFile = new File(pdfName, wdb80PDF_file);
        	if (pdfFile.exists()) {
				display();
			}else {
				OkHttpUtils.get(pdfUrlwdb80)
                .tag(this)
				.execute(new DownloadFileCallBack(pdfName, wdb80PDF_file));
			}
        }
    }
    private void display() {
    	// Checks again because display() is also the success path of a download, and it opens
    	// nothing if the file is absent.
    	if (pdfFile.exists()) {
            OpenPDFFile(pdfFile);
		}
	}
    private void showBuild() {
		// Full-screen dialog that cannot be dismissed by touch or the back key; it closes only
		// through its cancel button or when the download callback finishes.
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);
		build.setCancelable(false);
		TextView text = (TextView) build.findViewById(R.id.login_wifi_others);
		buildCenter = (TextView) build.findViewById(R.id.login_center);
		text.setText(R.string.selnevik_reminder);
		// Hides the secondary text and the step progress bar; shows the percentage text and the
		// connection progress bar that downloadProgress updates.
		text.setVisibility(View.GONE);
		buildCenter.setVisibility(View.VISIBLE);
		buildProgessBer = (ProgressBar) build.findViewById(R.id.step3_progressBar);
        buildProgessBer_conn = (ProgressBar) build.findViewById(R.id.progressBar_conn);
		buildProgessBer.setVisibility(View.GONE);
		buildCenter.setTextColor(getResources().getColor(R.color.color_1C1C1C));
		buildProgessBer_conn.setVisibility(View.VISIBLE);
		buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancel stops the tagged download, deletes whatever was written at pdfFile so a
				// partial file is not later taken for a finished one, and closes the dialog.
				OkHttpUtils.getInstance().cancelTag(HelpFragment.this);
				pdfFile.delete();
				build.dismiss();
			}
		});
	}
    @Override
    public void onDestroy() {
    	// Cancels any download still tagged with this fragment when it is destroyed.
    	OkHttpUtils.getInstance().cancelTag(this);
    	super.onDestroy();
    }

	private void OpenPDFFile(File file) {
		Uri path = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			path = FileProvider.getUriForFile(getActivity(),
					appConfig.getFileProvider(), file);
		} else {
			path = Uri.fromFile(file);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
        // Grants the viewer app read access to the content URI; without it the viewer could not
        // open the file.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(path, "application/pdf");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// If no installed app handles application/pdf, the ActivityNotFoundException is caught and
		// the tap does nothing.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
	/**
	 * FileCallback writes the response to destFileDir/destFileName; creating one also shows the
	 * progress dialog, so the dialog appears as soon as a download is started.
	 */
	private class DownloadFileCallBack extends FileCallback {

		public DownloadFileCallBack(String destFileDir, String destFileName) {
			super(destFileDir, destFileName);
			showBuild();
		}

		@Override
		public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            // progress is a fraction from 0 to 1 shown with two decimals: 0.123456 × 10000 rounds
            // to 1235, / 100 gives 12.35, shown as "12.35%".
            buildCenter.setText(Math.round(progress*10000) * 1.0f/100 + "%");
			// The bar gets the same percentage cast to int, so 12.35 becomes 12.
			buildProgessBer_conn.setProgress((int) (Math.round(progress*10000) * 1.0f / 100));
		}

		@Override
		public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
			// A failed download removes the partial file and closes the dialog without telling the
			// user.
			pdfFile.delete();
			build.dismiss();
		}

		@Override
		public void onSuccess(File file, Call call, Response response) {
			// Opens the newly written file before closing the dialog.
			display();
			build.dismiss();
		}
	}
    
}
