/*
 * Barcode scanner activity. onResume opens the camera, starts a decode HandlerThread and requests
 * one preview frame; each frame goes to the decode thread, and its result comes back to the main
 * thread, where a failure requests the next frame and a success beeps and schedules the return.
 * Only one frame is in flight at a time because the preview callback is one-shot. onPause stops
 * the decode thread, drops pending results and releases the camera.
 */
package cn.ixritia.mmi.online.apk1590.module.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import cn.ixritia.mmi.online.apk1590.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫描二维码: shows the camera preview, decodes its frames on a decode thread with the mode and
 * character set of the intent's extras, beeps, and returns the text as "SCAN_RESULT".
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback, Handler.Callback {

	private Camera camera;
	private Camera.Size previewSize;
	private SurfaceHolder holder;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Created on the main thread, so its messages run there; decodeHandler shares this same
	 * callback.
	 */
	private final Handler handler = new Handler(this);
	/**
	 * Used only from the decode thread once its hints are set in onCreate.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private SoundPool soundPool;
	private int beepId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);

		Intent intent = getIntent();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Only QR_CODE_MODE restricts the formats; other modes leave the default formats of the
		// reader.
		if ("QR_CODE_MODE".equals(intent.getStringExtra("SCAN_MODE"))) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		}
		if (intent.getStringExtra("CHARACTER_SET") != null) {
			hints.put(DecodeHintType.CHARACTER_SET, intent.getStringExtra("CHARACTER_SET"));
		}
		reader.setHints(hints);

		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		beepId = soundPool.load(this, R.raw.beep, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// open() can throw, or return null when there is no back-facing camera; both end the
			// activity with a toast.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, R.string.msg_camera_framework_bug, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		previewSize = camera.getParameters().getPreviewSize();
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		// Bound to the looper of the new thread, so decode and quit messages are handled off the
		// main thread.
		decodeHandler = new Handler(decodeThread.getLooper(), this);
		// the preview may start before the surface exists; surfaceCreated hands it over then
		setDisplay();
		camera.startPreview();
		// Delivers a single frame; decode_failed re-arms it.
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The quit message queues behind any pending decode message, so the decode thread
			// stops after handling it.
			decodeHandler.sendEmptyMessage(R.id.quit);
			// Drops results already posted, so none re-arms the preview or finishes the activity
			// after pause.
			handler.removeMessages(R.id.decode_succeeded);
			handler.removeMessages(R.id.decode_failed);
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	private void setDisplay() {
		// Needs both the camera and the surface, so it runs from onResume and from surfaceCreated,
		// and whichever comes second does the binding.
		if (camera != null && holder != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		setDisplay();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// arg1 and arg2 carry the preview width and height read once in onResume.
		decodeHandler.obtainMessage(R.id.decode, previewSize.width, previewSize.height, data)
				.sendToTarget();
	}

	/** Messages decode and quit run on the decode thread, the others on the main thread. */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case R.id.decode:
			Result result = null;
			try {
				// Uses the whole frame: crop at 0,0 with the full width and height, unmirrored.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) msg.obj,
						msg.arg1, msg.arg2, 0, 0, msg.arg1, msg.arg2, false);
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				// no code in this frame
			} finally {
				// Clears the reader state after every attempt, found or not.
				reader.reset();
			}
			if (result != null) {
				handler.obtainMessage(R.id.decode_succeeded, result).sendToTarget();
			} else {
				handler.sendEmptyMessage(R.id.decode_failed);
			}
			break;
		case R.id.quit:
			Looper.myLooper().quit();
			break;
		case R.id.decode_failed:
			// camera is null after onPause, so a late failure does nothing.
			if (camera != null) {
				camera.setOneShotPreviewCallback(this);
			}
			break;
		case R.id.decode_succeeded:
			soundPool.play(beepId, 1f, 1f, 1, 0, 1f);
			// The result intent reuses the action of the calling intent.
			Intent data = new Intent(getIntent().getAction());
			data.putExtra("SCAN_RESULT", ((Result) msg.obj).getText());
			// RESULT_DISPLAY_DURATION_MS: how long the result stays on screen before it returns
			handler.sendMessageDelayed(handler.obtainMessage(R.id.return_scan_result, data),
					getIntent().getLongExtra("RESULT_DISPLAY_DURATION_MS", 0L));
			break;
		case R.id.return_scan_result:
			setResult(RESULT_OK, (Intent) msg.obj);
			finish();
			break;
		}
		return true;
	}
}
