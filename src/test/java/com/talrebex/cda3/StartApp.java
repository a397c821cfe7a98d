package com.talrebex.cda3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;

import com.dalvafen.EseeProModule.EseeProModuleModule;
import com.google.zxing.client.android.ZxingActivity;
import com.nordatra.eseenet.qr.BarCodeActivity;
import com.nordatra.eseenet.qr.EncodingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.util.HashMap;

import stubs.camera.SimLan;

/**
 * Starts the app as its host does (Robolectric creates the manifest's Application, then launches
 * the launcher activity) and plays the part of the app's JavaScript, which is not in the tree: it
 * listens to EseeProModule's events, calls its methods and prints what each did.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private static void say(String what, Object value) {
		System.out.println(what + ": " + value);
	}

	private static String opened(Activity root) {
		Intent next = shadowOf(root).getNextStartedActivity();
		return next.getComponent().getShortClassName() + " " + next.getExtras();
	}

	@Test
	public void start() throws Exception {
		Activity root = Robolectric.buildActivity(com.talrebex.cda3.Activity.class).setup().get();
		say("started", root.getApplication().getClass().getName() + ", " + root.getClass().getName());
		EseeProModuleModule module = new EseeProModuleModule();
		for (String event : new String[] { "CreateBarcode", "ScanBarcode", "SendMessage" }) {
			module.addEventListener(event, data -> say("event " + event, data));
		}
		say("example()", module.example());
		module.setExampleProp("set from JavaScript");
		say("exampleProp", module.getExampleProp());

		HashMap<String, Object> camera = new HashMap<String, Object>();
		camera.put("devid", "100000001");
		camera.put("user", "admin");
		camera.put("pwd", "123456");
		camera.put("channel", 4);
		HashMap<String, Object> ad = new HashMap<String, Object>();
		ad.put("adv_img", "file:///android_asset/none.png");
		ad.put("adv_url", "http://127.0.0.1/");
		HashMap<String, Object> ads = new HashMap<String, Object>();
		ads.put("count", 1);
		ads.put("list", new Object[] { ad });
		module.ShowVideoList(new Object[] { new Object[] { new Object[] { camera }, "", "cameras", "", "" } });
		say("ShowVideoList without a user id opened", opened(root));
		module.ShowVideoList(new Object[] { new Object[] { new Object[] { camera }, "", "cameras", "", "user1", ads } });
		say("ShowVideoList with a user id opened", opened(root));
		module.ShowLocalImageVideo(new Object[0]);
		say("ShowLocalImageVideo opened", opened(root));

		module.CreateBarcode(new Object[] { "DEV:100000001" });
		module.ScanBarcode(new Object[0]);
		Intent scanner = shadowOf(root).getNextStartedActivityForResult().intent;
		say("ScanBarcode opened", scanner.getComponent().getShortClassName());
		String picture = root.getCacheDir() + "/qr.png";
		try (FileOutputStream out = new FileOutputStream(picture)) {
			EncodingUtil.createQRCodeImage("DEV:100000002").compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ActivityController<BarCodeActivity> scan = Robolectric.buildActivity(BarCodeActivity.class,
				scanner.putExtra(ZxingActivity.EXTRA_PICTURE, picture)).setup();
		shadowOf(root).receiveResult(scanner, shadowOf(scan.get()).getResultCode(), shadowOf(scan.get()).getResultIntent());

		((WifiManager) root.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		say("GetSSID", module.GetSSID(new Object[0]));

		try (SimLan lan = new SimLan()) {
			lan.startCamera("100000001", "239.255.42.99", 10008);
			lan.inApp(() -> module.SendMessage(new Object[] { new Object[] { "SEARCH", "239.255.42.99", "10008" } }));
			Thread.sleep(1500);
		}
	}
}
