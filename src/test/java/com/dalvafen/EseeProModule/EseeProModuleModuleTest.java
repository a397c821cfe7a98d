/*
 * Robolectric tests call the JavaScript-facing methods of EseeProModuleModule. They check what
 * those methods return, the events they fire and the activities they start. setUp builds a fresh
 * host activity and module before each test. listen adds every event of a name to one shared list,
 * so each test reads its first firing as events.get(0). The barcode tests round-trip through
 * ZXing: a created QR file is decoded back to text, and a scanned picture passes through
 * BarCodeActivity, whose result is handed back to the host activity.
 */
package com.dalvafen.EseeProModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.ZxingActivity;
import com.google.zxing.common.HybridBinarizer;
import com.nordatra.eseenet.activity.EseeNetActivity;
import com.nordatra.eseenet.activity.PlaybackActivityTest;
import com.nordatra.eseenet.qr.BarCodeActivity;
import com.nordatra.eseenet.qr.EncodingUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EseeProModuleModuleTest {
	private Activity root;
	private EseeProModuleModule module;
	/**
	 * Holds the payload of each event the test listens to, in firing order, for all event names
	 * together.
	 */
	private final List<Object> events = new ArrayList<Object>();

	@Before
	public void setUp() {
		// The scan and video-list tests read the activities the module starts from this activity's
		// shadow.
		root = Robolectric.buildActivity(com.talrebex.cda3.Activity.class).setup().get();
		module = new EseeProModuleModule();
	}

	private void listen(String event) {
		module.addEventListener(event, events::add);
	}

	/**
	 * Reads the PNG back as ARGB pixels, binarizes them and lets MultiFormatReader find the
	 * format; if the picture holds no code, the ZXing reader throws instead of returning text.
	 */
	private static String decode(String file) throws Exception {
		Bitmap b = BitmapFactory.decodeFile(file);
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
	}

	@Test
	public void createBarcodeWritesAQrPngAndFiresTheEvent() throws Exception {
		listen("CreateBarcode");
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(PlaybackActivityTest.zoneAt(15)); // named by the 24-hour clock: 15, not 03
		try {
			// The text mixes ASCII and non-ASCII characters, so the decode below checks that the
			// encoding keeps both kinds.
			module.CreateBarcode(new Object[] { "esee://100000001 摄像机" });
		} finally {
			TimeZone.setDefault(zone);
		}
		Map<?, ?> event = (Map<?, ?>) events.get(0);
		assertEquals("QRCode", event.get("format"));
		// The default zone is restored before this check, but the file was named during the call,
		// so the hour field must read 15: qr, then year-month-day, then 15, minutes and seconds,
		// then .png.
		assertTrue((String) event.get("file"), ((String) event.get("file")).matches(".*/qr\\d{4}-\\d\\d-\\d\\d-15-\\d\\d-\\d\\d\\.png"));
		assertEquals("esee://100000001 摄像机", decode((String) event.get("file")));
	}

	/** ScanBarcode opens the scanner; what it decodes from the picture comes back in a ScanBarcode event. */
	private Intent scan(Bitmap picture) throws Exception {
		listen("ScanBarcode");
		module.ScanBarcode(new Object[0]);
		// ScanBarcode only starts the scanner for a result; the test takes that intent and runs
		// the scanner itself below.
		Intent scanner = shadowOf(root).getNextStartedActivityForResult().intent;
		assertEquals(BarCodeActivity.class.getName(), scanner.getComponent().getClassName());
		String path = root.getCacheDir() + "/picture.png";
		// The picture is saved to the cache as a lossless PNG so that the scanner decodes exactly
		// these pixels.
		try (FileOutputStream out = new FileOutputStream(path)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// EXTRA_PICTURE gives BarCodeActivity a file to decode instead of a camera, and setup()
		// runs its lifecycle synchronously, so a result is set when it returns.
		ActivityController<BarCodeActivity> c = Robolectric.buildActivity(BarCodeActivity.class,
				scanner.putExtra(ZxingActivity.EXTRA_PICTURE, path)).setup();
		Intent result = shadowOf(c.get()).getResultIntent();
		// Handing the scanner's result back to the host activity lets the module's result handling
		// run and fire ScanBarcode.
		shadowOf(root).receiveResult(scanner, shadowOf(c.get()).getResultCode(), result);
		// Null when the scanner set no result intent.
		return result;
	}

	@Test
	public void scanBarcodeHandsTheDecodedTextToJavaScript() throws Exception {
		scan(EncodingUtil.createQRCodeImage("DEV:100000002"));
		assertEquals("DEV:100000002", ((Map<?, ?>) events.get(0)).get("text"));
	}

	@Test
	public void aPictureWithoutACodeGivesNoResult() throws Exception {
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// An all-white 200x200 picture holds no code, so the scanner sets no result intent and no
		// event fires.
		blank.eraseColor(0xffffffff);
		assertNull(scan(blank));
		assertTrue(events.isEmpty());
	}

	@Test
	public void getSsidWithoutQuotesOrAsGivenOrNotFoundWithWifiOff() {
		WifiManager wifi = (WifiManager) root.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home-5G");
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		assertEquals("home-5G", module.GetSSID(new Object[0]));
		// A fresh WifiInfo reports the framework's placeholder SSID, which the module returns
		// unchanged.
		shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance()); // given without quotes
		assertEquals("<unknown ssid>", module.GetSSID(new Object[0]));
		// With Wi-Fi off, the module returns NOT FOUND whatever the connection info holds.
		wifi.setWifiEnabled(false);
		assertEquals("NOT FOUND", module.GetSSID(new Object[0]));
	}

	@Test
	public void showVideoListWithoutUserIdOpensEseeNetActivityWithTheDevicesAndLogsNoSecret() throws Exception {
		HashMap<String, Object> device = new HashMap<String, Object>();
		device.put("devid", "100000001");
		device.put("pwd", "secret-pwd");
		device.put("channel", 4);
		// The single argument is an array of devices, host, title, token and an empty user id;
		// with that empty id, the module opens EseeNetActivity.
		module.ShowVideoList(new Object[] { new Object[] { new Object[] { device }, "host", "title", "secret-token", "" } });
		Intent intent = shadowOf(root).getNextStartedActivity();
		assertEquals(EseeNetActivity.class.getName(), intent.getComponent().getClassName());
		// The extra is the whole argument array serialized as JSON in the same order, with channel
		// kept as a number.
		assertEquals("[[{\"devid\":\"100000001\",\"pwd\":\"secret-pwd\",\"channel\":4}],\"host\",\"title\",\"secret-token\",\"\"]", intent.getStringExtra("EseeLiveJson"));
		// Every log line is scanned, so neither the password nor the token may appear in any log
		// message.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("secret"));
		}
	}
}
