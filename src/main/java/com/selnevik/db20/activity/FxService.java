/*
 * On Android O and later, it first makes itself a foreground service with a low-importance
 * notification on its own channel. It then adds an overlay window holding one ImageView, which
 * onDestroy removes. The picture is live.png from the snapshot folder of the current doorbell id,
 * or the launcher icon if that file cannot be used. A tap starts DB20MainActivity.
 */
package com.selnevik.db20.activity;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.meltazo.h4plus.R;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;

import java.io.File;

/**
 * Small floating window shown over other apps while a doorbell call goes on in the background
 * (started on the home key, stopped when the live view comes back). It shows the last live
 * picture; a tap brings the doorbell screen back.
 */
public class FxService extends Service {
	private static final String CHANNEL_ID = "db20_call_window";
	private static final int NOTIFY_ID = 20;
	private WindowManager windowManager;
	private ImageView floatView;

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service is only started and stopped.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// From O, a service kept running while the app is in the background must be in the
		// foreground, and notifications need a channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startInForeground();
		}
		createFloatView();
	}

	@TargetApi(Build.VERSION_CODES.O)
	private void startInForeground() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.db20_name),
				NotificationManager.IMPORTANCE_LOW));
		Notification notification = new Notification.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.db20_name))
				.build();
		startForeground(NOTIFY_ID, notification);
	}

	@SuppressWarnings("deprecation")
	private void createFloatView() {
		windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		// From O, overlays must use TYPE_APPLICATION_OVERLAY; older releases use TYPE_PHONE. Both
		// need the draw-over-other-apps permission.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		float density = getResources().getDisplayMetrics().density;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				(int) (160 * density), (int) (90 * density), type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
		// A 160 x 90 dp window (320 x 180 px at density 2), placed at the top right and 80 dp
		// down.
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		params.y = (int) (80 * density);

		floatView = new ImageView(this);
		floatView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String gid = MainApplication.getInstance().getCache().getDB20DeviceId();
		File live = new File(SystemUtility.getPT180HSnapshotPath(gid), "live.png");
		// decodeFile returns null for an unreadable image, which also leads to the icon.
		Bitmap bmp = live.exists() ? BitmapFactory.decodeFile(live.getAbsolutePath()) : null;
		if (bmp != null) {
			floatView.setImageBitmap(bmp);
		} else {
			floatView.setImageResource(R.drawable.ic_launcher);
		}
		floatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回到门铃界面, 通话界面回来时会停止本服务
				Intent intent = new Intent(FxService.this, DB20MainActivity.class);
				// NEW_TASK is required when starting an activity from a service; REORDER_TO_FRONT
				// brings an existing instance forward instead of creating another.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		windowManager.addView(floatView, params);
	}

	@Override
	public void onDestroy() {
		// Removes the view only if it was added, and clears it so the view is not removed twice.
		if (floatView != null && windowManager != null) {
			windowManager.removeView(floatView);
			floatView = null;
		}
		super.onDestroy();
	}
}
