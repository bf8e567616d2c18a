package com.lorlezo.gameopt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.lorlezo.gameopt.crash.CrashReporter;
import com.lorlezo.gameopt.device.FileUtil;
import com.lorlezo.gameopt.device.SystemSwitch;
import com.lorlezo.gameopt.remote.ReportManager;
import com.lorlezo.gameopt.stub.VendorServer;
import com.lorlezo.gameopt.ui.MainActivity;
import com.lorlezo.gameopt.whitelist.CrashDbManager;
import com.lorlezo.gameopt.whitelist.TagRecord;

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
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 12: crash log, crash DB and the end of the process; later upload of crash files and counts.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private VendorServer server;
	private Thread.UncaughtExceptionHandler previousHandler;
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The handler ends the process with killProcess (Robolectric only records it) and then
	 * System.exit(1): this manager turns that exit into a SecurityException, which ends only the
	 * crashed thread, and keeps the status. Everything else is allowed. Java 17 lets a test set it
	 * (with a warning); Java 18 and later would need -Djava.security.manager=allow in argLine.
	 */
	static class NoExit extends SecurityManager {
		volatile Integer status;

		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int code) {
			status = code;
			throw new SecurityException("exit " + code);
		}
	}

	@Before
	public void setUp() throws Exception {
		Device.reset();
		previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		server = VendorServer.start(0, tmp.newFolder());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
	}

	@After
	public void tearDown() throws Exception {
		System.setSecurityManager(null);
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
		Thread reporter = reporter();
		if (reporter != null) {
			// Ends a reporter still waiting for ReportManager (its 30 s poll returns on interrupt).
			reporter.interrupt();
			reporter.join(5000);
		}
		server.stop();
	}

	@Test
	public void uncaughtExceptionIsLoggedCountedAndEndsTheProcess() throws Exception {
		// Wi-Fi off: should the start's reporter wake from its 30 s wait, it sends and resets nothing.
		wifiOff();
		Robolectric.buildActivity(MainActivity.class).setup();
		NoExit noExit = new NoExit();
		System.setSecurityManager(noExit);

		Throwable first = crash();
		crash();

		File[] logs = new File(FileUtil.getCrashDir(app)).listFiles();
		assertEquals(1, logs.length);
		String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(log, log.contains("versionName=1.0") && log.contains("MODEL="));
		assertTrue(log, log.contains(trace(first)));
		CrashDbManager db = new CrashDbManager();
		db.open(app);
		TagRecord tag = db.getNextTag();
		assertEquals(logs[0].getPath(), db.getNextCrashFile().path);
		db.close();
		assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(trace(first).getBytes()))), tag.tag);
		assertEquals(2, tag.count);

		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals(Integer.valueOf(1), noExit.status);
		long end = System.currentTimeMillis() + 3000;
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals("很抱歉，程序出现异常，即将退出。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void crashFilesThenCountsGoOutOnlyWithWifiAndGoneFilesAreDropped() throws Exception {
		SystemSwitch.init(app);
		WifiManager wifi = wifiOff();
		String dir = FileUtil.getCrashDir(app);
		CrashDbManager db = new CrashDbManager();
		db.open(app);
		// 1200 bytes of three-byte characters: one of them spans the reader's 1024-byte chunks.
		String text = "崩溃".repeat(200);
		db.recordCrash("t1", write(dir + "crash-1.log", text));
		db.recordCrash("t1", dir + "crash-2.log");
		db.recordCrash("t2", dir + "crash-gone.log");
		db.close();

		ReportManager.getInstance().init(app);
		CrashReporter.start(app);
		Thread reporter = reporter();
		// The reporter has seen Wi-Fi off and sleeps 60 s: nothing went out, the file is not marked.
		asleep(reporter);
		assertEquals(0, server.payloads().size());
		db.open(app);
		assertEquals(dir + "crash-1.log", db.getNextCrashFile().path);
		db.close();
		wifi.setWifiEnabled(true);
		// Each interrupt cuts a 60 s sleep short, and the reporter's loop goes on: Wi-Fi is on now,
		// so the file and t1's count go out; the reporter then sleeps again before t2's count.
		reporter.interrupt();
		assertEquals(Arrays.asList("[\"t1\",\"crash-1.log\",\"" + text + "\"]", "[\"t1\",2]"), sent(2));
		asleep(reporter).interrupt();
		reporter.join(10000);
		assertEquals(Arrays.asList("[\"t1\",\"crash-1.log\",\"" + text + "\"]", "[\"t1\",2]", "[\"t2\",1]"), sent(3));
		db.open(app);
		assertNull(db.getNextCrashFile());
		assertNull(db.getNextTag());
		write(dir + "crash-gone.log", "back");
		// The row of the missing file was deleted, not skipped.
		assertNull(db.getNextCrashFile());
		db.close();
	}

	@Test
	public void repeatOfReportedCrashSendsOnlyItsNewCountOnceWifiIsOn() throws Exception {
		SystemSwitch.init(app);
		WifiManager wifi = wifiOff();
		String dir = FileUtil.getCrashDir(app);
		CrashDbManager db = new CrashDbManager();
		db.open(app);
		db.recordCrash("t1", write(dir + "crash-1.log", "trace one"));
		db.markFileReported("t1");
		db.markTagReported("t1");
		String again = write(dir + "crash-2.log", "trace one");
		db.recordCrash("t1", again);
		db.close();
		assertFalse(new File(again).exists());

		ReportManager.getInstance().init(app);
		CrashReporter.start(app);
		// Only t1's count is due: with Wi-Fi off the reporter sleeps and resets nothing.
		asleep(reporter());
		db.open(app);
		assertEquals(1, db.getNextTag().count);
		db.close();
		wifi.setWifiEnabled(true);
		reporter().interrupt();
		reporter().join(10000);
		assertEquals(Arrays.asList("[\"t1\",1]"), sent(1));
	}

	/** Throws the same exception from the same place on a new thread, and waits for it to end. */
	private static Throwable crash() throws InterruptedException {
		Throwable[] thrown = new Throwable[1];
		Thread thread = new Thread(() -> {
			thrown[0] = new IllegalStateException("boom");
			throw (IllegalStateException) thrown[0];
		});
		thread.start();
		thread.join();
		return thrown[0];
	}

	private static String trace(Throwable ex) {
		StringWriter out = new StringWriter();
		ex.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	private static String write(String path, String text) throws Exception {
		Files.write(Paths.get(path), text.getBytes("UTF-8"));
		return path;
	}

	private WifiManager wifiOff() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		return wifi;
	}

	/** Waits until the reporter sleeps between its tries (or has ended). */
	private static Thread asleep(Thread reporter) throws InterruptedException {
		while (reporter.isAlive() && reporter.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(10);
		}
		return reporter;
	}

	private static Thread reporter() {
		return ReflectionHelpers.getStaticField(CrashReporter.class, "reporter");
	}

	/** The data arrays of the payloads the stub accepted, once n have come (10 s at most). */
	private List<String> sent(int n) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (server.payloads().size() < n && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		List<String> data = new ArrayList<String>();
		for (String payload : server.payloads()) {
			data.add(new JSONObject(payload).getJSONArray("data").toString());
		}
		return data;
	}
}
