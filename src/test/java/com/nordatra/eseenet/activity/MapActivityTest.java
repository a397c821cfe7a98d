/*
 * Checks the map of nearby service businesses and the business registration form under
 * Robolectric. The device location comes from the location.fix system property, "lat,lng,address",
 * which must be set before a screen is built. startCloud runs at class load so the api calls have
 * answers. One test registers a business through Dvr163Api.getDetailInfo before opening the map so
 * it appears as a second marker. The last test clears the property, closes both screens, then sets
 * it and advances the looper to check that closed screens take no later fix.
 */
package com.nordatra.eseenet.activity;

import static com.nordatra.eseenet.network.Dvr163ApiTest.await;
import static com.nordatra.eseenet.network.Dvr163ApiTest.startCloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.nordatra.eseenet.network.Dvr163Api;
import com.nordatra.eseenet.network.ServiceBusiness;
import com.nordatra.eseeplugin.utils.MResource;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The map of nearby service businesses and the registration of one. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
	static {
		// Static initializer: the cloud is started once, when the class loads.
		startCloud();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void businessInfoAsksForEmptyFieldsThenRegistersTheFormWithTheFix() throws Exception {
		// The fix is set before the activity is built; the send button only becomes enabled once
		// the fix has arrived.
		System.setProperty("location.fix", "22.5431,114.0579,深圳市福田区深南大道1号");
		BusinessInfoActivity a = Robolectric.buildActivity(BusinessInfoActivity.class).setup().get();
		Button send = a.findViewById(MResource.getIdByName(a, "id", "updateService"));
		await(send::isEnabled);
		// All three fields are still empty here, so the click only toasts.
		send.performClick();
		assertEquals("是不是忘记填了", toast());
		((EditText) a.findViewById(MResource.getIdByName(a, "id", "serviceName"))).setText("安防工程一号");
		((EditText) a.findViewById(MResource.getIdByName(a, "id", "contectsName"))).setText("王工");
		((EditText) a.findViewById(MResource.getIdByName(a, "id", "contectsPhone"))).setText("13800000000");
		send.performClick();
		// The toast text starts with the location notice and carries the registered name.
		await(() -> toast() != null && toast().startsWith("已经开放您的位置"));
		assertTrue(toast(), toast().contains("安防工程一号"));
		// The button is disabled after a successful registration.
		assertFalse(send.isEnabled());
	}

	@Test
	public void mapShowsTheFixAndNearbyBusinessesAndItsMenuWorks() throws Exception {
		ServiceBusiness b = new ServiceBusiness();
		b.setName("北方监控");
		b.setContacts("赵工");
		b.setPhone("010-12345678");
		b.setAddress("北京市东城区");
		b.setLat(39.91);
		b.setLng(116.41);
		// One-element array so the handler lambda can write the result.
		final String[] registered = new String[1];
		// The answer arrives as a main-looper message whose obj is a String; returning true marks
		// it handled.
		Dvr163Api.instance().getDetailInfo(new Handler(Looper.getMainLooper(), m -> {
			registered[0] = (String) m.obj;
			return true;
		}), null, b);
		// Registration must finish before the map screen starts its nearby search.
		await(() -> registered[0] != null);

		System.setProperty("location.fix", "39.9042,116.4074,北京市东城区正义路");
		MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
		TencentMap map = ((MapView) a.findViewById(MResource.getIdByName(a, "id", "mapview"))).getMap();
		List<Marker> markers = map.getMarkers();
		// Marker 0 is the device's own fix with the address as snippet; marker 1 is the registered
		// business.
		await(() -> markers.size() == 2);
		assertEquals("北京市东城区正义路", markers.get(0).getSnippet());
		assertEquals(39.9042, map.getMapCenter().getLatitude(), 1e-9);
		assertTrue(markers.get(1).getTitle(), markers.get(1).getTitle().contains("北方监控"));
		assertEquals(39.91, markers.get(1).getPosition().getLatitude(), 1e-9);

		// Moving the centre away first proves that the current-location item recentres the map.
		map.setCenter(new LatLng(0, 0));
		a.onOptionsItemSelected(new RoboMenuItem(MResource.getIdByName(a, "id", "currentLoc")));
		assertEquals(116.4074, map.getMapCenter().getLongitude(), 1e-9);
		// The same item toggles satellite mode, and its title names the mode the next press will
		// switch to.
		RoboMenuItem mode = new RoboMenuItem(MResource.getIdByName(a, "id", "action_settings"));
		a.onOptionsItemSelected(mode);
		assertTrue(map.isSatelliteEnabled());
		assertEquals("普通模式", mode.getTitle());
		a.onOptionsItemSelected(mode);
		assertFalse(map.isSatelliteEnabled());
		assertEquals("卫星模式", mode.getTitle());
		a.onOptionsItemSelected(new RoboMenuItem(MResource.getIdByName(a, "id", "business")));
		assertEquals(BusinessInfoActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mapWithNoBusinessNearbySaysSoAndClosesTheSearchDialog() throws Exception {
		// A fix far from any registered business.
		System.setProperty("location.fix", "-45.0,170.0,无人区");
		MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
		await(() -> "附近没有您要的工程商/服务商".equals(toast()));
		// The search dialog is closed and only the device's own marker is left.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		TencentMap map = ((MapView) a.findViewById(MResource.getIdByName(a, "id", "mapview"))).getMap();
		assertEquals(1, map.getMarkers().size());
	}

	@Test
	public void screensLeftBeforeAFixTakeNoLaterFix() throws Exception {
		// No fix exists while either screen is open.
		System.clearProperty("location.fix");
		ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class).setup();
		ActivityController<BusinessInfoActivity> info = Robolectric.buildActivity(BusinessInfoActivity.class).setup();
		TencentMap tencent = ((MapView) map.get().findViewById(MResource.getIdByName(map.get(), "id", "mapview"))).getMap();
		Button send = info.get().findViewById(MResource.getIdByName(info.get(), "id", "updateService"));
		map.pause().stop().destroy();
		info.pause().stop().destroy();
		System.setProperty("location.fix", "39.9042,116.4074,北京市东城区正义路");
		// Runs posted tasks, including delayed ones, up to six seconds on, which is when a late
		// fix would arrive.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(tencent.getMarkers().isEmpty());
		assertFalse(send.isEnabled());
	}
}
