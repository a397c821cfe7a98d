/*
 * Checks that every resource the main code looks up by name exists in the app's resources, and
 * that the screenconfig.xml asset describes each screen layout fully. The first test scans every
 * Java file under src/main/java for getIdByName calls with a literal type and name, resolves each
 * through MResource, and gathers any that come back 0. The second test reads the layout file once
 * per layout key and compares the count it declares with the panes listed under it.
 */
package com.nordatra.eseeplugin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

@RunWith(RobolectricTestRunner.class)
public class MResourceTest {
	/** A call getIdByName(context, "type", "name"), also when split over lines. */
	private static final Pattern CALL = Pattern.compile(
			"getIdByName\\s*\\([^;]*?,\\s*\"(\\w+)\"\\s*,\\s*\"(\\w+)\"\\s*\\)");

	/**
	 * The Robolectric application, so lookups resolve against the app's own merged resources and
	 * assets.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void everyResourceTheCodeNamesResolves() throws IOException {
		List<String> missing = new ArrayList<>();
		int calls = 0;
		// The path is relative to the working directory, so the test must run from the module
		// root. The try-with-resources closes the directory stream.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// Turning the stream into an Iterable lets readAllBytes throw IOException out of the
			// loop, which a lambda inside forEach could not.
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher m = CALL.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
				// Group 1 is the resource type and group 2 the name. Calls whose type or name is
				// not a string literal never match, which is why the loading frames are checked
				// separately below.
				while (m.find()) {
					calls++;
					if (MResource.getIdByName(context, m.group(1), m.group(2)) == 0) {
						missing.add(m.group(1) + "/" + m.group(2) + " (" + f.getFileName() + ")");
					}
				}
			}
		}
		// VideoSurfaceView and VideoRender build the loading frame names: "loading" + 1..15.
		for (int i = 1; i <= 15; i++) {
			assertTrue(context.getResources().getDrawable(
					MResource.getIdByName(context, "drawable", "loading" + i)) instanceof BitmapDrawable);
		}
		// Without this floor, a broken path or pattern would find nothing and still pass with an
		// empty missing list.
		assertTrue("calls found: " + calls, calls > 300);
		// Comparing against "[]" makes a failure print every missing type/name with its file.
		assertEquals("[]", missing.toString());
	}

	@Test
	public void screenConfigHasEveryLayoutKeyWithOnePanePerCount() throws Exception {
		for (String key : new String[] {"screen1", "screen4", "screen6", "screen8", "screen9", "screen13", "screen16"}) {
			// The asset is reopened for each key because the pull parser only moves forward.
			try (InputStream in = context.getAssets().open("screenconfig.xml")) {
				XmlPullParser xml = XmlPullParserFactory.newInstance().newPullParser();
				xml.setInput(in, "UTF-8");
				// Skips events until the start tag named key; reaching END_DOCUMENT first fails
				// with the key's name.
				while (xml.next() != XmlPullParser.START_TAG || !xml.getName().equals(key)) {
					assertTrue(key + " missing", xml.getEventType() != XmlPullParser.END_DOCUMENT);
				}
				// The element's first attribute holds the number of panes it should list.
				int count = Integer.parseInt(xml.getAttributeValue(0));
				int panes = 0;
				// nextTag stops at each child's start tag, and the loop ends at the parent's end
				// tag. The nextTag inside moves past the child's end tag, so children must be
				// empty elements.
				while (xml.nextTag() == XmlPullParser.START_TAG) {
					assertEquals("width", xml.getAttributeName(2));
					panes++;
					xml.nextTag();
				}
				assertEquals(key, count, panes);
			}
		}
	}
}
