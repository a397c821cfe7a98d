/*
 * Exercises Dvr163Api's cloud requests against a local server and checks the status and data each
 * one reports back. The listener set in setUp appends every callback to calls as {status, key,
 * data}. next(key) waits for the earliest entry with that key and removes it. The static block
 * starts the server before any test instance exists, and so before the api field is initialised.
 * Verify codes are built from the nonce and request id that ServerToken.instance() holds after a
 * servertoken callback.
 */
package com.nordatra.eseenet.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nordatra.eseenet.util.MD5;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cloud.CloudServer;

/** The cloud calls the share and comment screens rest on: verify, failures, empty lists. */
@RunWith(RobolectricTestRunner.class)
public class Dvr163ApiTest {
	/**
	 * An account token the server accepts; shareCreateListDeleteAndFailures shows that an unknown
	 * token gets 401 instead.
	 */
	public static final String TOKEN = "a1b2c3d4e5f6";
	static {
		// Class initialisation runs before the api field below is set, so the server's address is
		// already in place when Dvr163Api is first touched.
		startCloud();
	}
	/**
	 * The same instance serves every test; setUp points its listener at this test's own calls
	 * list.
	 */
	private final Dvr163Api api = Dvr163Api.instance();
	private final List<Object[]> calls = new ArrayList<Object[]>();

	/** Starts the cloud server stand-in; UrlUtil.HOST is read once, so nothing may load it before. */
	public static void startCloud() {
		// CloudServer.start() returns the address it listens on, so one assertion both starts the
		// server and checks that UrlUtil picked that address up.
		assertEquals("UrlUtil was loaded before cloud.host was set", CloudServer.start(), UrlUtil.HOST);
	}

	/** Idles the main looper until done holds, for at most 10 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			// Fails the test once ten seconds pass without done holding, instead of returning
			// quietly.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Callbacks posted to the main looper only run when it is idled, so without this the
			// listener would never fire.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Before
	public void setUp() {
		// The array layout fixes the indices the tests read: 0 status, 1 key, 2 data.
		api.setApiListener((status, key, data) -> calls.add(new Object[] { status, key, data }));
	}

	/**
	 * Taking the first match and removing it keeps calls in arrival order. Two createshare
	 * requests in a row therefore come back as the 401 first and then the later reply.
	 */
	private Object[] next(String key) throws InterruptedException {
		await(() -> calls.stream().anyMatch(c -> c[1].equals(key)));
		Object[] call = calls.stream().filter(c -> c[1].equals(key)).findFirst().get();
		calls.remove(call);
		return call;
	}

	@Test
	public void verifyIsMd5OfUpperCaseNonceAndRequestIdWithSalt() throws Exception {
		assertEquals("00411460f7c92d2124a67ea0f4cb5f85", MD5.md5("363"));
		// generateVerify upper-cases nonce then request id and appends the salt. For nonce "ab12"
		// and request id "cd34", the MD5 input begins "AB12CD34".
		assertEquals(MD5.md5("AB12CD34VERIFY_SALT_PLACEHOLDER"), UrlUtil.generateVerify("ab12", "cd34"));
		// getVerifyByMD5 takes the same two values in the opposite order: request id first, then
		// nonce.
		assertEquals(UrlUtil.generateVerify("ab12", "cd34"), api.getVerifyByMD5("cd34", "ab12"));

		api.requestServerToken();
		assertEquals(200, next("servertoken")[0]);
		ServerToken t = ServerToken.instance();
		// With the verify in the right order the request gets past the check, and the unknown
		// share "nope" gives 404.
		api.requestCommentList(t.getRequest_id(), UrlUtil.generateVerify(t.getNonce(), t.getRequest_id()), "0", "60", "nope");
		assertEquals(404, next("commentlist")[0]);
		// Swapping nonce and request id yields a different digest, which the server rejects with
		// 403 and no data.
		api.requestCommentList(t.getRequest_id(), UrlUtil.generateVerify(t.getRequest_id(), t.getNonce()), "0", "60", "nope");
		Object[] wrong = next("commentlist");
		assertEquals(403, wrong[0]);
		assertNull(wrong[2]);
	}

	@Test
	public void shareCreateListDeleteAndFailures() throws Exception {
		api.createshareRequest("unknown-token", "100000001", 2);
		Object[] failed = next("createshare");
		assertEquals(401, failed[0]);
		assertNull(failed[2]);

		api.createshareRequest(TOKEN, "100000001", 2);
		// A successful createshare hands back the new share id as its data.
		String shareid = (String) next("createshare")[2];
		api.getshareInfo(TOKEN);
		assertEquals(200, next("getshare")[0]);
		// After getshare succeeds, ShareInfo.instance() holds the account's shares; the one just
		// made must carry the device and channel passed to createshareRequest.
		ShareInfo.ShareDetail d = ShareInfo.instance().getDetailList().stream()
				.filter(s -> s.shareid.equals(shareid)).findFirst().get();
		assertEquals("100000001", d.eseeid);
		assertEquals(2, d.channelid);

		api.cancelshareRequest(TOKEN, shareid);
		assertEquals(200, next("cancelshare")[0]);
		// A second cancel of the same id gets 404, which shows the first cancel really removed the
		// share.
		api.cancelshareRequest(TOKEN, shareid);
		assertEquals(404, next("cancelshare")[0]);
	}

	@Test
	public void emptyCommentList() throws Exception {
		// A fresh share on another device, so no comments can exist for it yet.
		api.createshareRequest(TOKEN, "100000002", 1);
		String shareid = (String) next("createshare")[2];
		api.requestServerToken();
		next("servertoken");
		ServerToken t = ServerToken.instance();
		api.requestCommentList(t.getRequest_id(), UrlUtil.generateVerify(t.getNonce(), t.getRequest_id()), "0", "60", shareid);
		Comment c = (Comment) next("commentlist")[2];
		assertEquals(0, c.getTotalcount());
		assertTrue(c.getCommentList().isEmpty());
	}
}
