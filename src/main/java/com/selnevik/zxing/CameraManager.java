package com.selnevik.zxing;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Holds the back camera the scanner uses. init() must run once before get(); openDriver() throws
 * when there is no back camera or it cannot be opened, which the caller catches.
 */
public final class CameraManager {
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private int cameraOrientation;
	private boolean previewing;
	private int previewWidth;
	private int previewHeight;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					camera = Camera.open(i);
					cameraOrientation = info.orientation;
				}
			}
			if (camera == null) {
				throw new IOException("no back camera");
			}
		}
		camera.setPreviewDisplay(holder);
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		camera.setDisplayOrientation(displayOrientation());
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame is sent to handler as message what, with arg1/arg2 = frame width and
	 * height and obj = the NV21 bytes.
	 */
	void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * The Y plane of the frame's centre square, three quarters of its short side, which covers the
	 * frame ViewfinderView draws.
	 */
	static PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		int side = Math.min(width, height) * 3 / 4;
		return new PlanarYUVLuminanceSource(data, width, height, (width - side) / 2, (height - side) / 2,
				side, side, false);
	}

	// Turns the landscape camera image to the way the screen is held.
	private int displayOrientation() {
		int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		return (cameraOrientation - degrees + 360) % 360;
	}
}
