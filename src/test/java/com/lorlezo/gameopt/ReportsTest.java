/*
 * Checks that the app's start-up reports reach a local VendorServer through the HTTP proxy system
 * properties, and that each report carries the app version, the supply id and a host time taken
 * from the server's shifted clock. serverUp starts the server and points the proxy at it. until
 * repeats Device.run in small steps until a condition holds. actions parses every payload the
 * server holds and checks its fields against a time window moved by SKEW. The second test first
 * sends the reports to a closed port, then brings the server up and expects the held reports to go
 * out together with the new one.
 */
package com.lorlezo.gameopt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.lorlezo.gameopt.remote.ReportManager;
import com.lorlezo.gameopt.stub.VendorServer;
import com.lorlezo.gameopt.ui.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Job 11: the start's reports reach the vendor server's stand-in signed, stamped with its clock;
 * those made while it is down go out with the next report.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
	/** The stand-in's clock runs an hour ahead of the app's. */
	private static final long SKEW = 3600000;
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set only by serverUp, so it stays null in a test that never starts the server; tearDown
	 * checks for that.
	 */
	private VendorServer server;

	@Before
	public void setUp() {
		// Each test starts from Device's reset state, and Wi-Fi is turned on so the app sees it as
		// enabled when it builds reports.
		Device.reset();
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private void serverUp() throws Exception {
		// Port 0 lets the system pick a free port, which getPort then reads back for the proxy
		// settings.
		server = VendorServer.start(0, tmp.newFolder());
		// Shifting the server's clock by SKEW lets actions tell a host time taken from the server
		// apart from the app's own clock, which would fall an hour short.
		server.clockOffset = SKEW;
		// Every HTTP request the app makes is routed to this server as a proxy, whatever host its
		// URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
	}

	private static void until(BooleanSupplier done) throws Exception {
		// The loop runs at most 200 steps of Device.run(50); the check after it turns a timeout
		// into a failure instead of a silent pass.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Device.run(50);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The payloads the stub holds, each checked for the app's version, supply id and a host time in [from, to] of the stub's clock. */
	private List<Integer> actions(long from, long to) throws Exception {
		List<Integer> actions = new ArrayList<Integer>();
		// Payloads are checked in the order the server returns them, and the list keeps that order
		// for the callers' sequence checks.
		for (String text : server.payloads()) {
			JSONObject payload = new JSONObject(text);
			assertEquals("1", payload.getString("appver"));
			assertEquals("100100", payload.getString("supplyid"));
			long hostTime = payload.getLong("hosttime");
			// Example: with from = 1000 and to = 2000, the host time must lie in [3601000,
			// 3602000].
			assertTrue(text, hostTime >= from + SKEW && hostTime <= to + SKEW);
			actions.add(payload.getInt("action"));
		}
		return actions;
	}

	@Test
	public void startReportsNetworkStateAndDeviceInfo() throws Exception {
		serverUp();
		// start is read before the activity is built, so every start-up report must have a host
		// time at or after start + SKEW.
		long start = System.currentTimeMillis();
		Robolectric.buildActivity(MainActivity.class).setup();
		until(() -> server.payloads().size() >= 2);
		assertEquals(List.of(1001, 1004), actions(start, System.currentTimeMillis()));
	}

	@Test
	public void reportsMadeWhileServerIsDownGoWithTheNextOne() throws Exception {
		// Binding a socket and then closing it yields a local port with nothing listening, so the
		// first reports' requests fail.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		closed.close();
		long start = System.currentTimeMillis();
		// The whole lifecycle runs, so this first activity is gone before the server comes up and
		// only the later one can send.
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		// ReportManager's sync field becomes null once its send attempt has ended, so down is read
		// only after the failed send is over.
		until(() -> ReflectionHelpers.getField(ReportManager.getInstance(), "sync") == null);
		long down = System.currentTimeMillis();

		serverUp();
		Robolectric.buildActivity(MainActivity.class).setup();
		until(() -> server.payloads().size() >= 3);
		// A single report holding three payloads shows that the two held ones went out with the
		// next report rather than alone.
		assertEquals(1, server.reports().size());
		assertEquals(List.of(1001, 1004, 1001), actions(start, System.currentTimeMillis()));
		// The second payload, 1004, was made before the server came up, so its host time must be
		// no later than down + SKEW.
		assertTrue(new JSONObject(server.payloads().get(1)).getLong("hosttime") <= down + SKEW);
	}
}
