/*
 * Shows a full-screen confirmation popup for deleting an account. Cancel only dismisses it. Delete
 * sends an HTTPS GET to the URL from SystemUtility.delAcc2, with the URL-encoded password in a
 * "dcsn" header. The response body is passed to responseMsg, which reads its "status" field.
 * Status "200" is reported to the fragment as onBirthCallBack(true); any other status shows the
 * message from SystemUtility.getFailType. Touches on the content view are consumed and never
 * dismiss the popup, so the buttons are the way out.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.meltazo.h4plus.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.MySSLSocketFactory;
import com.selnevik.SystemUtility;
import com.selnevik.fragment.EditeAccountFragment;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditeAccountPopupWindow extends PopupWindow {
	WheelView YearMonthWheel = null;
	View mDecorView = null;
	private View mMenuView;
	boolean mStart = false;
	private EditeAccountFragment mediteAccountFragment;
	private Context context;
	private boolean isDel=false;
	private LinearLayout del_tips;
	private View delete;
	private View cancel;
	public EditeAccountPopupWindow(final Context mContext,EditeAccountFragment editeAccountFragment,final String account,final String pwd) {
		super(mContext);
		mediteAccountFragment=editeAccountFragment;
		context = mContext;
		isDel=false;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		

		mMenuView = inflater.inflate(R.layout.selnevik_dialog_delaccount,
				null);
		delete =  mMenuView.findViewById(R.id.delete);
		cancel =  mMenuView.findViewById(R.id.cancel);
		del_tips=(LinearLayout)mMenuView.findViewById(R.id.del_tips);
		del_tips.setVisibility(View.VISIBLE);
		// 取消按钮
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The request is asynchronous, so isDel is reset right after it is sent;
				// responseMsg sets it to true later, once the server reports success.
				sendDelAccount( account,pwd);
				isDel=false;
			}
		});
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		 ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听，拦截所有触屏事件，点击选择框外面不销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
					}
				}
				return true;
			}
		});

	}
	private void responseMsg(String result) {
		Log.e("result", "-------result++" + result);
		SelnevikDialog.showUploading.close();
		// A missing "status" key is retried through getString, which throws JSONException. That
		// case, like a body that is not JSON, lands in the catch block.
		String str_result = null;
		try {
			JSONObject mMsg = new JSONObject(result);
			Iterator it = mMsg.keys();
			while (it.hasNext()) {
				String key = it.next().toString();

				if (key.equals("status"))
					str_result = mMsg.getString(key);

			}
			if (str_result == null) {
				mMsg = new JSONObject(result);
				str_result = mMsg.getString("status");
			}
		} catch (JSONException e) {
			SelnevikDialog
					.showMessageDialog(SystemUtility.getFailType(""));
			// Returning here shows a generic failure and skips dismiss(), so the popup stays open
			// after an unreadable reply.
			return;
		}
		// Only the exact string "200" counts as success. Any other status, for example "500", goes
		// to getFailType for its message.
		if (str_result.equals("200")) {
			isDel=true;
			mediteAccountFragment.onBirthCallBack(isDel);
		} else {
			SelnevikDialog
					.showMessageDialog(SystemUtility.getFailType(str_result));
		}
		// Reached after both success and an error status, so the popup closes in both cases.
		dismiss();
	}
	private void sendDelAccount(String userid, String pwd){

		// The URL is built from the raw password before it is reassigned below; only the header
		// gets the encoded form.
		String url = SystemUtility.delAcc2(userid, pwd);
		AsyncHttpClient client = new AsyncHttpClient();
		MySSLSocketFactory sf = SystemUtility.getMySSLSocketFactory();
		try {
			pwd = URLEncoder.encode(pwd, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		client.addHeader("dcsn", pwd);
		client.setURLEncodingEnabled(true);
		client.setSSLSocketFactory(sf);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				// Decoded with the platform default charset before parsing.
				String result = new String(responseBody);

				responseMsg(result);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				String content = null;

				// A failure with no body shows a generic failure and leaves the popup open.
				if (responseBody != null) {

					content = new String(responseBody);

					// A failure that still has a body goes through the same status parsing, so the
					// server's own status code picks the message.
					responseMsg(content);

				} else {
					SelnevikDialog.showUploading.close();
					SelnevikDialog
							.showMessageDialog(SystemUtility.getFailType(""));
				}

			}

		});
	
	}
}
