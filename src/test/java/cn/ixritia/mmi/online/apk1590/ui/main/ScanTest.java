/*
 * Tests the QR scanner end to end under Robolectric, starting from the More tab. scanner() opens
 * the scanner. frame() passes it a synthetic NV21 preview frame through the camera's one-shot
 * callback. result() waits for the scanner to finish and passes its result back to the More tab,
 * which opens a ScanResultDialog. The fields more and request are set by scanner() and read by
 * result() and by the back test, so scanner() must run first in each test. Frames come from qr(),
 * which draws a ZXing-encoded code into a blank frame, or are blank with no code at all.
 */
package cn.ixritia.mmi.online.apk1590.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.online.apk1590.AppDriver;
import cn.ixritia.mmi.online.apk1590.R;
import cn.ixritia.mmi.online.apk1590.app.AppContext;
import cn.ixritia.mmi.online.apk1590.model.PageModel;
import cn.ixritia.mmi.online.apk1590.module.zxing.CaptureActivity;
import cn.ixritia.mmi.online.apk1590.ui.dialog.ScanResultDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.mall.MallServer;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	private static final int W = 640, H = 480; // the camera's preview size

	/**
	 * The More tab page that started the scanner; its onActivityResult is what receives the scan
	 * result.
	 */
	private TabMore more;
	/**
	 * The start request recorded from the More tab; its request code is passed back with the
	 * result so the tab recognises it.
	 */
	private IntentForResult request;

	@Before
	public void backEnd() {
		// Runs before each test, so each one meets the mall server just after reset.
		MallServer.startDefault().reset();
	}

	@Test
	public void aCodeOfAUrlComesBackAndTheDialogOpensIt() throws Exception {
		String url = "http://127.0.0.1:18080/site/info.view?site_id=1590";
		CaptureActivity scanner = scanner();
		// Decoding runs off the calling thread, so result() waits for the scanner to finish
		// instead of reading at once.
		frame(scanner, qr(url));
		ScanResultDialog dialog = result(scanner);
		assertEquals(url, ((TextView) dialog.findViewById(R.id.result_url)).getText().toString());
		// A URL result shows the text_pos control, and tapping it opens the link.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.text_pos).getVisibility());

		dialog.findViewById(R.id.text_pos).performClick();
		// The click's work may be posted to the main looper; idling runs it before the started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(url, open.getDataString());
	}

	@Test
	public void aCodeOfChineseTextComesBackReadable() throws Exception {
		String text = "欢迎光临本店";
		CaptureActivity scanner = scanner();
		// UTF-8 bytes with no character set named in the code, as most generators write them
		frame(scanner, qr(new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1)));
		ScanResultDialog dialog = result(scanner);
		// The scanner must read the bytes back as UTF-8 for the dialog to show the original six
		// characters.
		assertEquals(text, ((TextView) dialog.findViewById(R.id.result_url)).getText().toString());
		// Plain text is not a link, so the control that opens links stays hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.text_pos).getVisibility());
	}

	@Test
	public void backWithoutAScanReturnsToTheMoreTabWithNothingShown() {
		CaptureActivity scanner = scanner();
		scanner.onBackPressed();
		assertTrue(scanner.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
		// Forwards the cancel in the same way result() forwards a success, so the More tab's
		// handling of a cancel is what gets tested.
		more.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, shadowOf(scanner).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof ScanResultDialog);
		assertTrue(more.findViewById(R.id.function_list).isShown());
	}

	@Test
	public void aFrameWithoutACodeAsksForTheNextOne() throws Exception {
		CaptureActivity scanner = scanner();
		// W * H * 3 / 2 is the NV21 size: a 640 × 480 luma plane of 307200 bytes plus 153600 bytes
		// of interleaved chroma, 460800 in all. Filling with 0x80 gives a flat mid-grey with
		// neutral chroma and no code in it.
		byte[] blank = new byte[W * H * 3 / 2];
		Arrays.fill(blank, (byte) 0x80);
		frame(scanner, blank);
		final Camera camera = ReflectionHelpers.getField(scanner, "camera");
		// frame() cleared the callback, so it becomes non-null again only once the scanner, having
		// found no code, asks for another frame.
		AppDriver.waitFor("the next frame asked for",
				() -> ReflectionHelpers.getField(shadowOf(camera), "previewCallback") != null);
		assertFalse(scanner.isFinishing());
		frame(scanner, qr("second frame"));
		assertEquals("second frame", ((TextView) result(scanner).findViewById(R.id.result_url)).getText().toString());
	}

	/** Opens the scanner from the More tab, as a user does. */
	private CaptureActivity scanner() {
		MainActivity main = AppDriver.start();
		main.findViewById(R.id.channel5).performClick();
		// The More tab's page object is read from the app context after channel5 is tapped.
		more = AppContext.getInstance().tabMore;
		final ListView functions = (ListView) more.findViewById(R.id.function_list);
		AppDriver.waitFor("the More list", () -> functions.getAdapter() != null);
		for (int i = 0; i < functions.getAdapter().getCount(); i++) {
			// Taps each entry whose module type id is 13, which starts the scanner for a result.
			if (((PageModel) functions.getAdapter().getItem(i)).moduleTypeId == 13) {
				functions.performItemClick(null, i, i);
			}
		}
		request = shadowOf(more).getNextStartedActivityForResult();
		// Robolectric records the start without launching anything, so the scanner is built from
		// the recorded intent and taken through create, start and resume.
		return Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
	}

	/** The camera hands one preview frame to the callback that asked for it (a one-shot callback). */
	private static void frame(CaptureActivity scanner, byte[] frame) {
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.PreviewCallback callback = ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
		assertNotNull("no frame asked for", callback);
		// Clearing the callback first means a new one appears only if the scanner asks for another
		// frame, which the no-code test waits for.
		camera.setOneShotPreviewCallback(null);
		callback.onPreviewFrame(frame, camera);
	}

	/** An NV21 preview frame with a QR code of these characters (as ISO-8859-1 bytes) in its middle. */
	private static byte[] qr(String contents) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, 300, 300);
		byte[] frame = new byte[W * H * 3 / 2];
		Arrays.fill(frame, (byte) 0x80);
		// Only the luma plane is written, and the 300 px code is centred. The x offset is 170 =
		// (640 − 300) / 2 and the y offset is 90 = (480 − 300) / 2, so module (0, 0) lands at
		// index 90 × 640 + 170 = 57770. Dark modules are 0 and light ones 0xff.
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				frame[(y + 90) * W + x + 170] = (byte) (code.get(x, y) ? 0 : 0xff);
			}
		}
		return frame;
	}

	/** Waits for the scanner to return, and hands its result to the More tab as the tab host does for its pages. */
	private ScanResultDialog result(CaptureActivity scanner) {
		// The scanner finishes after it decodes; its result code and intent are then read from its
		// shadow.
		AppDriver.waitFor("the scan", scanner::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		more.onActivityResult(request.requestCode, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
		// The newest dialog must be the one the More tab opened for this result.
		ScanResultDialog dialog = (ScanResultDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}
}
