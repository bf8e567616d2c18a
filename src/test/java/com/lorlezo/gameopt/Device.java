package com.lorlezo.gameopt;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The phone's side of a run: apps installed on it, and time passing for its loopers.
 */
public class Device {
	/**
	 * Gives the app's singletons a fresh start, as a new process would: statics outlive a test in
	 * the JVM, while each test gets a new application and data folder.
	 */
	public static void reset() {
		// Requests stay on this machine: until a test starts the stand-in, they meet a closed port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		for (String name : new String[] { "whitelist.GameDbManager:INSTANCE", "whitelist.OptPreferences:instance",
				"crash.CrashHandler:INSTANCE", "remote.ReportManager:instance",
				"block.BlockManager:instance", "floatWnd.FloatWndManager:INSTANCE" }) {
			Class<?> type = ReflectionHelpers.loadClass(Device.class.getClassLoader(), "com.lorlezo.gameopt." + name.split(":")[0]);
			ReflectionHelpers.setStaticField(type, name.split(":")[1], ReflectionHelpers.callConstructor(type));
		}
		set("device.SystemSwitch", "appContext", null);
		set("device.WifiUtil", "instance", null);
		set("device.MobileDataUtil", "instance", null);
		set("remote.Signer", "guid", null);
		set("crash.CrashReporter", "reporter", null);
		set("device.ProcessUtil", "lastTopPackage", "");
		set("device.ProcessUtil", "lastTopAllowed", false);
		set("ui.UpdateChecker", "cancelled", false);
	}

	private static void set(String type, String field, Object value) {
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Device.class.getClassLoader(), "com.lorlezo.gameopt." + type), field, value);
	}

	/**
	 * Installs an app with a launcher activity; flags may mark it as a system app.
	 */
	public static void installApp(String pkg, String label, int flags) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		pm.installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	/**
	 * Lets worker threads run for about ms milliseconds while the main looper handles what they
	 * post, then runs what is due.
	 */
	public static void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
