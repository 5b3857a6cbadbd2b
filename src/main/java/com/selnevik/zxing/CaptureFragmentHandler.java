package com.selnevik.zxing;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.meltazo.h4plus.R;
import com.selnevik.fragment.CaptureFragment;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan for CaptureFragment on the main thread: starts the preview, hands one preview frame
 * at a time to a decode thread, and passes a decoded code to CaptureFragment.handleDecode. After a
 * result it waits for R.id.restart_preview before scanning again.
 */
public final class CaptureFragmentHandler extends Handler {
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private final CaptureFragment fragment;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean scanning;

	/**
	 * decodeFormats null or empty means every format zxing reads; characterSet null means zxing
	 * guesses it.
	 */
	public CaptureFragmentHandler(CaptureFragment fragment, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.fragment = fragment;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == DECODE_SUCCEEDED) {
			scanning = false;
			Object[] decoded = (Object[]) message.obj;
			fragment.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
		} else if (message.what == DECODE_FAILED) {
			// Nothing found in that frame: try the next one.
			if (scanning) {
				CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			}
		}
	}

	/**
	 * Stops the preview and the decode thread; no result arrives after this returns.
	 */
	public void quitSynchronously() {
		scanning = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// go on closing
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	private void restartPreviewAndDecode() {
		if (!scanning) {
			scanning = true;
			CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
			fragment.drawViewfinder();
		}
	}

	// On the decode thread.
	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = CameraManager.buildLuminanceSource(data, width, height);
		Result result = null;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			reader.reset();
		}
		if (result != null) {
			int[] pixels = source.renderThumbnail();
			Bitmap barcode = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(),
					Bitmap.Config.ARGB_8888);
			obtainMessage(DECODE_SUCCEEDED, new Object[]{result, barcode}).sendToTarget();
		} else {
			obtainMessage(DECODE_FAILED).sendToTarget();
		}
	}
}
