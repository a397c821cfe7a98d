/*
 * The tests run the crash flow end to end. An uncaught exception on a thread leads to
 * CrashActivity, and the answer given to its dialog decides whether a report mail goes to a local
 * SMTP server before the process is killed. startSmtp fills in the crash.smtp, crash.user and
 * crash.password settings only when they are unset. It then installs a self-signed TLS context as
 * the JVM default and starts a server that requires STARTTLS and login. stopSmtp stops the server
 * and restores the previous default context. Delivered messages are parsed into the mails list,
 * which each test reads after crashAndAnswer returns.
 */
package com.nordatra.eseenet.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.helper.SimpleMessageListener;
import org.subethamail.smtp.server.SMTPServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** The crash flow; CrashActivity's SMTP server and mail account are a local one (STARTTLS, login), by the crash.smtp, crash.user and crash.password settings. */
@RunWith(RobolectricTestRunner.class)
public class CrashFlowTest {
	/**
	 * The server calls deliver on its own threads while the test thread reads the list, hence a
	 * concurrent list.
	 */
	private final List<MimeMessage> mails = new CopyOnWriteArrayList<MimeMessage>();
	private SMTPServer smtp;
	/**
	 * Kept per test so stopSmtp can put back whatever default context was there before.
	 */
	private SSLContext previousTls;
	/**
	 * The context is static and built only while null, so later tests in the same class reuse one
	 * key pair instead of running keytool again.
	 */
	private static SSLContext tls;

	@Before
	public void startSmtp() throws Exception {
		if (System.getProperty("crash.smtp") == null) {
			// Port 0 lets the OS choose a free port. The socket closes at the end of the try, so
			// the server below can bind that port.
			try (ServerSocket s = new ServerSocket(0)) {
				System.setProperty("crash.smtp", "127.0.0.1:" + s.getLocalPort());
			}
		}
		// The password is only set together with the user. If crash.user is given from outside,
		// crash.password must be given too, because the login check calls equals on it.
		if (System.getProperty("crash.user") == null) {
			System.setProperty("crash.user", "reports@127.0.0.1");
			System.setProperty("crash.password", "local-secret");
		}
		if (tls == null) tls = localTls();
		previousTls = SSLContext.getDefault();
		// Without this, the default trust store would not accept the self-signed local
		// certificate.
		SSLContext.setDefault(tls); // the app's mail client trusts the local server's certificate
		// The server binds only the loopback address. It refuses mail until the client has
		// switched to TLS and logged in.
		smtp = SMTPServer.port(Integer.parseInt(System.getProperty("crash.smtp").split(":")[1]))
				.bindAddress(InetAddress.getLoopbackAddress()).hostName("127.0.0.1")
				.startTlsSocketFactory(tls).requireTLS().requireAuth()
				.authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((user, password, context) -> {
					// Login fails unless both the user and the password equal the current
					// settings.
					if (!System.getProperty("crash.user").equals(user) || !System.getProperty("crash.password").equals(password)) throw new LoginFailedException();
				}))
				.simpleMessageListener(new SimpleMessageListener() {
					public boolean accept(String from, String to) {
						// Every sender and recipient is accepted, so the tests check addresses on
						// the parsed message instead.
						return true;
					}

					public void deliver(String from, String to, InputStream data) throws java.io.IOException {
						try {
							// The raw message stream is parsed into a MimeMessage. A
							// MessagingException is wrapped because deliver may only throw
							// IOException.
							mails.add(new MimeMessage(Session.getInstance(new Properties()), data));
						} catch (javax.mail.MessagingException e) {
							throw new java.io.IOException(e);
						}
					}
				}).build();
		smtp.start();
	}

	/** A TLS context whose key is a certificate for 127.0.0.1, made by keytool, and which trusts only it. */
	private static SSLContext localTls() throws Exception {
		File ks = new File(Files.createTempDirectory("smtp").toFile(), "tls.p12");
		assertEquals(0, new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-alias", "smtp", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "1",
				"-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret").start().waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			store.load(in, "secret".toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, "secret".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Trust comes from the same store, so the only certificate trusted is the one just
		// generated.
		trust.init(store);
		SSLContext tls = SSLContext.getInstance("TLS");
		// A null SecureRandom lets the provider use its default source.
		tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
		return tls;
	}

	@After
	public void stopSmtp() {
		smtp.stop();
		// Restoring the default keeps the local-only trust from leaking into other tests.
		SSLContext.setDefault(previousTls);
	}

	/** An uncaught exception on a thread of the app opens CrashActivity with the report; answers the prompt. */
	private CrashActivity crashAndAnswer(int button) throws Exception {
		// The thread throws and dies. The app's uncaught-exception handling is expected to start
		// CrashActivity, and join waits until that has happened.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("camera list broke");
		});
		t.start();
		t.join();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CrashActivity.class.getName(), intent.getComponent().getClassName());
		// The report extra must carry the exception class and message.
		assertTrue(intent.getStringExtra(CrashActivity.EXTRA_CRASH_REPORT).contains("IllegalStateException: camera list broke"));
		CrashActivity activity = Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// The loop polls at most 200 times, every 50 ms, for about 10 seconds, idling the main
		// looper each time so work posted back from sending can run. It stops early once the
		// activity is finishing.
		for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(activity.isFinishing());
		// ShadowProcess records the kill of the app's own pid instead of ending the JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		return activity;
	}

	@Test
	public void okMailsTheReportAndEndsTheFlow() throws Exception {
		crashAndAnswer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, mails.size());
		// The subject is the value of the EXTRA_CRASH_REPORT constant, and the body holds the
		// report. Sender and recipient are both crash.user.
		assertEquals(CrashActivity.EXTRA_CRASH_REPORT, mails.get(0).getSubject());
		assertTrue(((String) mails.get(0).getContent()).contains("IllegalStateException: camera list broke"));
		assertEquals(System.getProperty("crash.user"), mails.get(0).getFrom()[0].toString());
		assertEquals(System.getProperty("crash.user"), mails.get(0).getAllRecipients()[0].toString());
	}

	@Test
	public void noEndsTheFlowWithoutMail() throws Exception {
		// Answering with the negative button must finish and kill the process without sending
		// anything.
		crashAndAnswer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(mails.isEmpty());
	}

	@Test
	public void aMailThatCannotBeSentStillEndsTheFlow() throws Exception {
		// The server is stopped before the crash, so sending fails. The flow must still finish the
		// activity and kill the process.
		smtp.stop();
		crashAndAnswer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(mails.isEmpty());
	}
}
