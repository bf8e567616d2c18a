/*
 * Drives MainActivity's update check against a local VendorServer, from the context menu and at
 * start-up, and checks the dialogs, the download and the install intent that follow. Each test
 * writes a data folder holding update.properties and update.apk, serves it, and routes HTTP there
 * through the proxy properties. menuUpdate opens the query dialog. settle joins the checker's
 * worker thread and drains the main looper. alert asserts the next confirm dialog and the end of
 * its message, and click presses a button and then settles. relay and cancelWhileHeld put a proxy
 * or a socket in front of the server, to change the file during a check or to hold a request open
 * while a dialog is cancelled.
 */
package com.lorlezo.gameopt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lorlezo.gameopt.device.FileUtil;
import com.lorlezo.gameopt.stub.VendorServer;
import com.lorlezo.gameopt.ui.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 7: the update check against the vendor server's stand-in, from the menu and at start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/**
	 * 20000 zero bytes; the size is compared with the progress dialog's max and progress, and the
	 * bytes with the saved file.
	 */
	private static final byte[] APK = new byte[20000];
	/**
	 * The name the downloaded archive is saved under in the update folder; phone registers package
	 * info for this exact path.
	 */
	private static final String PATH = "update_ver2.0.apk";
	private static final String OFFER = "发现服务器有新版本，确认要升级吗？\r\n更快启动\n修复闪退";
	private static final String QUERY_FAILED = "查询失败，需要重试吗？";
	private static final String FAILED = "下载失败，需要重试吗？";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void menuUpdateDownloadsCheckedArchiveAndInstallsIt() throws Exception {
		Device.reset();
		VendorServer server = serve(update());
		// With 0a0b the archive gets the same signature that phone gives the app, so the install
		// goes ahead.
		String path = phone("0a0b") + PATH;
		// start(false) starts with Wi-Fi disabled; the check under test is the one begun from the
		// menu.
		MainActivity activity = start(false);
		Dialog query = menuUpdate(activity);
		settle(activity);
		AlertDialog offer = alert(query, OFFER);
		click(offer, DialogInterface.BUTTON_POSITIVE, activity);
		ProgressDialog download = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Max and progress both equal to the archive size mean all 20000 bytes were counted.
		assertEquals(APK.length, download.getMax());
		assertEquals(APK.length, download.getProgress());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + path, install.getDataString());
		assertArrayEquals(APK, Files.readAllBytes(new File(path).toPath()));
		// menuUpdate asserts that a new progress dialog appears, which shows a further check can
		// start after the install.
		menuUpdate(activity);
		server.stop();
	}

	@Test
	public void noNewerVersionShowsInstalledOneFromMenuAndNothingAtStart() throws Exception {
		Device.reset();
		VendorServer server = serve(tmp.newFolder());
		// With Wi-Fi on and no newer version served, the start-up run leaves no dialog at all.
		MainActivity activity = start(true);
		settle(activity);
		assertNull(ShadowDialog.getLatestDialog());
		Dialog query = menuUpdate(activity);
		settle(activity);
		// Instead of an offer, the menu check shows a message ending with the installed version
		// 1.0, and its progress dialog is gone.
		alert(query, "的最新版本：1.0");
		assertFalse(query.isShowing());
		menuUpdate(activity);
		server.stop();
	}

	@Test
	public void failedQueriesSilentAtStartOfferRetryFromMenuThatFindsUpdate() throws Exception {
		Device.reset();
		File data = update();
		// Serving and stopping at once leaves the proxy on a port with no listener, so both the
		// start-up query and the first menu query fail.
		serve(data).stop();
		MainActivity activity = start(true);
		settle(activity);
		// A failed query at start-up shows nothing.
		assertNull(ShadowDialog.getLatestDialog());
		Dialog query = menuUpdate(activity);
		settle(activity);
		AlertDialog failed = alert(query, QUERY_FAILED);
		VendorServer server = serve(data);
		// The retry goes through relay, which rewrites update.apk between requests, so this query
		// again ends in QUERY_FAILED.
		HttpServer relay = relay(server, data);
		click(failed, DialogInterface.BUTTON_POSITIVE, activity);
		failed = alert(failed, QUERY_FAILED);
		relay.stop(0);
		// With the relay stopped, the proxy points straight at the server, and the next retry
		// reaches the offer.
		System.setProperty("http.proxyPort", "" + server.getPort());
		click(failed, DialogInterface.BUTTON_POSITIVE, activity);
		alert(failed, OFFER);
		server.stop();
	}

	@Test
	public void changedFileFailedDownloadAndForeignArchiveEachOfferOneRetry() throws Exception {
		Device.reset();
		File data = update();
		VendorServer server = serve(data);
		String path = phone("0a0b") + PATH;
		MainActivity activity = start(false);
		Dialog query = menuUpdate(activity);
		settle(activity);
		AlertDialog offer = alert(query, OFFER);
		// changed after update.xml gave its hash
		Files.write(new File(data, "update.apk").toPath(), "other".getBytes(StandardCharsets.UTF_8));
		// The rewritten file no longer matches what update.xml gave, so the download ends in a
		// FAILED retry prompt.
		click(offer, DialogInterface.BUTTON_POSITIVE, activity);
		AlertDialog failed = alert(offer, FAILED);
		Files.write(new File(data, "update.apk").toPath(), APK);
		server.stop(); // the download itself fails: one retry dialog, not two
		int shown = ShadowDialog.getShownDialogs().size();
		click(failed, DialogInterface.BUTTON_POSITIVE, activity);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		failed = alert(failed, FAILED);
		server = serve(data);
		phone("0c0d"); // the archive comes from another signer
		click(failed, DialogInterface.BUTTON_POSITIVE, activity);
		// The archive is saved even though its signer differs, because the signer is compared only
		// after the download and blocks only the install.
		assertArrayEquals(APK, Files.readAllBytes(new File(path).toPath()));
		failed = alert(failed, FAILED);
		// No install intent is started for the archive from the other signer.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Declining the retry lets a new check start, which the following menuUpdate confirms.
		click(failed, DialogInterface.BUTTON_NEGATIVE, activity);
		menuUpdate(activity);
		server.stop();
	}

	@Test
	public void cancelDuringQueryOrDownloadLetsNextCheckRun() throws Exception {
		Device.reset();
		VendorServer server = serve(update());
		MainActivity activity = start(false);
		// The first menu check is cancelled while its query request is held open.
		cancelWhileHeld(activity, () -> menuUpdate(activity));
		Dialog query = menuUpdate(activity);
		settle(activity);
		AlertDialog offer = alert(query, OFFER);
		// The second cancel happens during the download that accepting the offer starts.
		cancelWhileHeld(activity, () -> offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		// After both cancels, a fresh check still runs through to the offer.
		query = menuUpdate(activity);
		settle(activity);
		alert(query, OFFER);
		server.stop();
	}

	/** A data folder holding version 2.0 of the app. */
	private File update() throws Exception {
		// The version 2.0 is above the installed 1.0, and the two parts of description split at |
		// end up as the last two lines of OFFER.
		File data = tmp.newFolder();
		Files.write(new File(data, "update.properties").toPath(), ("versionCode=2\nversionName=2.0\nrelease=2024-05-01\n"
				+ "description=更快启动|修复闪退\nfile=update.apk\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(data, "update.apk").toPath(), APK);
		return data;
	}

	private static VendorServer serve(File data) throws Exception {
		VendorServer server = VendorServer.start(0, data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		return server;
	}

	/**
	 * A proxy in front of the server that changes the update's file just before update.xml is
	 * asked for, so the xml no longer has the hash the dispatch gave.
	 */
	private static HttpServer relay(VendorServer server, File data) throws Exception {
		// Bound to loopback on a free port, with the default backlog.
		HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		relay.createContext("/", ex -> {
			// Only the update.xml request changes the file; every other path is forwarded
			// untouched.
			if (ex.getRequestURI().getPath().equals("/update.xml")) {
				Files.write(new File(data, "update.apk").toPath(), new byte[] { 1 });
			}
			// The request is replayed with the same URI and method, and with its body for POST,
			// using the real server as the HTTP proxy.
			HttpURLConnection c = (HttpURLConnection) ex.getRequestURI().toURL()
					.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort())));
			c.setRequestMethod(ex.getRequestMethod());
			if (ex.getRequestMethod().equals("POST")) {
				c.setDoOutput(true);
				c.getOutputStream().write(ex.getRequestBody().readAllBytes());
			}
			// The whole body is read first, so its exact length can go into the response headers.
			byte[] body = c.getInputStream().readAllBytes();
			ex.sendResponseHeaders(c.getResponseCode(), body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		relay.start();
		// Pointing the proxy here sends the app's next requests through the relay.
		System.setProperty("http.proxyPort", "" + relay.getAddress().getPort());
		return relay;
	}

	/**
	 * What the device would read: the app's own signature, and the downloaded archive as this
	 * package signed with archiveSig. Returns the update folder.
	 */
	private static String phone(String archiveSig) {
		Application app = RuntimeEnvironment.getApplication();
		String dir = FileUtil.getUpdateDir(app);
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { new Signature(archiveSig) };
		// The package manager shadow returns this info for dir + PATH, and the app's own signature
		// is set to 0a0b, so equal strings mean the same signer.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(dir + PATH, archive);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a0b") };
		return dir;
	}

	private static MainActivity start(boolean wifi) {
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifi);
		// setup runs the activity through create, start and resume, so any start-up check has
		// already begun when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The Update item of the menu: the checker is idle, so a check starts with a new progress dialog. */
	private static Dialog menuUpdate(MainActivity activity) {
		Dialog before = ShadowDialog.getLatestDialog();
		activity.onContextItemSelected(new RoboMenuItem(R.id.update));
		Dialog query = ShadowDialog.getLatestDialog();
		// The dialog must differ from the one before, so a check that did not start fails here.
		assertTrue(query instanceof ProgressDialog && query != before);
		return query;
	}

	/** Lets the checker's worker thread finish and the main looper handle what it sent. */
	private static void settle(MainActivity activity) throws InterruptedException {
		// The first idle lets the main thread start the worker, the join waits up to 20 s for it
		// to finish, and the second idle handles what it posted.
		shadowOf(Looper.getMainLooper()).idle();
		Thread worker = worker(activity);
		if (worker != null) {
			worker.join(20000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Thread worker(MainActivity activity) {
		// Reads the checker's private fields by reflection; a set download thread is preferred
		// over the query thread.
		Object checker = ReflectionHelpers.getField(activity, "updateChecker");
		Thread download = ReflectionHelpers.getField(checker, "downloadThread");
		return download != null ? download : ReflectionHelpers.getField(checker, "queryThread");
	}

	private static void click(AlertDialog dialog, int button, MainActivity activity) throws InterruptedException {
		dialog.getButton(button).performClick();
		settle(activity);
	}

	/** The confirm dialog shown after previous, its message ending with the one given. */
	private static AlertDialog alert(Dialog previous, String message) {
		Dialog latest = ShadowDialog.getLatestDialog();
		// ProgressDialog extends AlertDialog, so it has to be excluded explicitly.
		assertTrue(latest instanceof AlertDialog && !(latest instanceof ProgressDialog));
		assertNotSame(previous, latest);
		assertTrue(latest.isShowing());
		// Only the end of the message is compared, so any text before it is free.
		assertTrue(shadowOf((AlertDialog) latest).getMessage().toString().endsWith(message));
		return (AlertDialog) latest;
	}

	/**
	 * Runs action with the proxy pointed at a socket that holds the request, cancels the dialog it
	 * showed while the request waits, then drops the connection.
	 */
	private static void cancelWhileHeld(MainActivity activity, Runnable action) throws Exception {
		// The proxy port is saved and restored in finally, so later requests reach the server
		// again.
		String port = System.getProperty("http.proxyPort");
		Thread worker;
		// A backlog of 1, and the accepted socket is never read or answered, so the app's request
		// waits.
		try (ServerSocket gate = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// accept gives up after 20 s if the action never made a request.
			gate.setSoTimeout(20000);
			System.setProperty("http.proxyPort", "" + gate.getLocalPort());
			action.run();
			shadowOf(Looper.getMainLooper()).idle();
			try (Socket held = gate.accept()) {
				worker = worker(activity);
				// The dialog is cancelled while the request is still held, before the socket
				// closes.
				ShadowDialog.getLatestDialog().cancel();
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// Once the socket closes, the worker's request fails and the thread ends; joining it lets
		// the next check start from idle.
		worker.join(20000);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
