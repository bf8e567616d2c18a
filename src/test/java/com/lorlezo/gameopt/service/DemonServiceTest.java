/*
 * Runs DemonService under Robolectric and checks its floating windows, the switches that change
 * device settings while a listed game is on top, memory cleaning, and call and SMS blocking.
 * listGame registers one game and puts it on top through the ActivityManager shadow. startDemon
 * sends the start intent and builds the service from it, and openOperationWindow taps the info
 * window to swap in the operation window. ui posts work to the service handler's looper and idles
 * it, and await repeats a check there while Device.run moves time on, so window state is always
 * read on the thread that owns it. setTop and deliverCommands act for the system: the first
 * changes the top task, the second hands the intents that were sent back to onStartCommand.
 */
package com.lorlezo.gameopt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorlezo.gameopt.Device;
import com.lorlezo.gameopt.R;
import com.lorlezo.gameopt.block.BlockManager;
import com.lorlezo.gameopt.device.MemoryInfoReader;
import com.lorlezo.gameopt.floatWnd.FloatInfoWnd;
import com.lorlezo.gameopt.floatWnd.FloatOperationWnd;
import com.lorlezo.gameopt.floatWnd.RoundProgressBar;
import com.lorlezo.gameopt.model.GameInfo;
import com.lorlezo.gameopt.whitelist.GameDbManager;
import com.lorlezo.gameopt.whitelist.OptPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * DemonService, started with the intent MainActivity.onCreate sends (DemonCommands.sendNormal), with
 * its floating windows and blocking (jobs 15 to 18). The windows live on FloatUIThread's looper, so
 * the tests act and read there.
 */
@RunWith(RobolectricTestRunner.class)
public class DemonServiceTest {
	/**
	 * The listed game's package; setTop with any other package ends the game session.
	 */
	private static final String GAME = "com.example.racer";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	/**
	 * Built by startDemon; it stays null before that, and a test that destroys the service itself
	 * sets it back to null, which stopDemon checks.
	 */
	private ServiceController<DemonService> demon;

	@Before
	public void listGame() {
		Device.reset();
		Device.installApp(GAME, "Racer", 0);
		// Both singletons are initialized on the application before the game row with id 1 is
		// saved.
		OptPreferences.getInstance().init(app);
		GameDbManager.getInstance().init(app);
		GameInfo game = new GameInfo();
		game.id = 1;
		game.packageName = GAME;
		game.name = "Racer";
		GameDbManager.getInstance().saveGame(game);
		// Robolectric's music stream starts at volume 0, which isMuted takes for muted.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// The game is already on top when the service starts, so its first check finds it.
		setTop(GAME);
	}

	@After
	public void stopDemon() {
		if (demon != null) {
			demon.destroy();
		}
	}

	@Test
	public void gameOnTopShowsInfoWindowWithStartOptionsUntilItLeaves() throws Exception {
		// The mute and network options are applied when the game comes to the top, so music is
		// muted and Wi-Fi is off right after start.
		OptPreferences.getInstance().setSoMute(true);
		OptPreferences.getInstance().setSoNet(true);
		startDemon();
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertFalse(wifi.isWifiEnabled());

		// The platform reports a muted stream at volume 0, which isMuted reads; Robolectric keeps them apart.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// A launcher on top ends the session: the windows close and the mute and Wi-Fi settings go
		// back.
		setTop("com.android.launcher3");
		await(() -> windows().isEmpty());
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertTrue(wifi.isWifiEnabled());

		// The looper thread behind handler and checkAppThread are taken before destroy, so the
		// test can assert afterwards that both stopped.
		Thread floatUi = demon.get().handler.getLooper().getThread(), checkApp = demon.get().checkAppThread;
		demon.destroy();
		demon = null;
		assertFalse(floatUi.isAlive() || checkApp.isAlive());
	}

	@Test
	public void dragMovesInfoWindowAndTapSwapsInOperationWindow() throws Exception {
		View info = startDemon();
		// A drag from (10, 10) to (60, 90) moves the window from (0, 0) by that much, and is no tap.
		ui(() -> touch(info, 10, 10, MotionEvent.ACTION_DOWN) && touch(info, 60, 90, MotionEvent.ACTION_MOVE)
				&& touch(info, 60, 90, MotionEvent.ACTION_UP));
		// The params are read on the window's thread; 50 and 80 are the drag's deltas from (10,
		// 10).
		WindowManager.LayoutParams at = ui(() -> (WindowManager.LayoutParams) info.getLayoutParams());
		assertEquals(50, at.x);
		assertEquals(80, at.y);
		// The same view is still the only window, so the drag did not swap windows.
		assertSame(info, ui(DemonServiceTest::window));

		// Down and up at the same point count as a tap, which swaps in the operation window and
		// stores the dragged position.
		ui(() -> touch(info, 60, 90, MotionEvent.ACTION_DOWN) && touch(info, 60, 90, MotionEvent.ACTION_UP));
		await(() -> window() instanceof FloatOperationWnd);
		assertEquals(50, OptPreferences.getInstance().getFloatPosition()[0]);
		assertEquals(80, OptPreferences.getInstance().getFloatPosition()[1]);
	}

	@Test
	public void switchesFlipSettingsAndLeavingGameTurnsThemBack() throws Exception {
		// Sync on, GPS on and manual brightness are set first, so the power switch has something
		// to change and their restoring can be seen.
		ContentResolver.setMasterSyncAutomatically(true);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		View op = openOperationWindow();
		// The clicks are chained with && because performClick returns true when a click listener
		// ran.
		ui(() -> op.findViewById(R.id.unitNetwork).performClick() && op.findViewById(R.id.unitMute).performClick()
				&& op.findViewById(R.id.unitPower).performClick());
		assertFalse(wifi.isWifiEnabled());
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertFalse(ContentResolver.getMasterSyncAutomatically());
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		// Power mode switches to automatic brightness, sets brightness to 50 and turns master sync
		// off.
		assertEquals(50, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertEquals("省电：开", ui(() -> text(op.findViewById(R.id.unitPower), R.id.txt)));

		setTop("com.android.launcher3");
		await(() -> windows().isEmpty());
		assertTrue(wifi.isWifiEnabled());
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		// GPS was on, so the toggle is sent once on entering power mode and once more on leaving.
		assertEquals(2, shadowOf(app).getBroadcastIntents().stream().filter(sent -> "custom:3".equals(sent.getDataString())).count());
		// The switches stay on, so the game's return applies them again.
		setTop(GAME);
		await(() -> window() instanceof FloatInfoWnd);
		assertFalse(wifi.isWifiEnabled());
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void gaugeShowsAvailableOfTotalAndTapCleansThenShowsFreshFigures() throws Exception {
		// A quarter of total gives a progress of 100 * (total / 4) / total, e.g. 25 for a total of
		// 2000, and a label of 500M.
		long total = new MemoryInfoReader(app).totalMem / 1024;
		setAvailableMegabytes(total / 4);
		// A cached background process for the cleaner; the shadow records the package the cleaner
		// asked to kill.
		ActivityManager.RunningAppProcessInfo chat = new ActivityManager.RunningAppProcessInfo("com.example.chat", 2000, new String[] { "com.example.chat" });
		chat.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(chat));
		View op = openOperationWindow();
		RoundProgressBar gauge = op.findViewById(R.id.memUsageBar);
		assertEquals(100 * (total / 4) / total, gauge.getProgress());
		assertEquals(total / 4 + "M", label(gauge));

		setAvailableMegabytes(total / 2);
		// Clicking and reading the label in the same ui call catches the cleaning label before
		// cleaning ends.
		assertEquals("正在清理", ui(() -> gauge.performClick() ? label(gauge) : null));
		// await waits for the gauge's tag to be cleared, which the test takes as the end of
		// cleaning.
		await(() -> gauge.getTag() == null);
		assertEquals("com.example.chat", shadowOf(am).getBackgroundPackage());
		// The fresh figures for half of total: with a total of 2000, a progress of 50 and a label
		// of 1000M.
		assertEquals(100 * (total / 2) / total, gauge.getProgress());
		assertEquals(total / 2 + "M", label(gauge));
	}

	@Test
	public void autoClearBadgeStartsAndStopsTheCleanerThread() throws Exception {
		View op = openOperationWindow();
		// Delivering the commands sent so far turns auto clear on and leaves an AutoClearThread
		// running.
		deliverCommands();
		assertEquals("ON", ui(() -> text(op, R.id.auto_clear_status)));
		Thread cleaner = cleaner();
		assertNotNull(cleaner);

		// The badge reads OFF right after the click, but the thread stops only once that command
		// is delivered.
		assertEquals("OFF", ui(() -> op.findViewById(R.id.clear_block_switch).performClick() ? text(op, R.id.auto_clear_status) : null));
		deliverCommands();
		// The join waits up to 5 s so the thread can exit before isAlive is checked.
		cleaner.join(5000);
		assertFalse(cleaner.isAlive());
	}

	@Test
	public void rowsOpenMessagingAndDialerAndPanelTapReturns() throws Exception {
		View op = openOperationWindow();
		ui(() -> op.findViewById(R.id.msgLine).performClick());
		assertEquals("vnd.android-dir/mms-sms", shadowOf(app).getNextStartedActivity().getType());
		ui(() -> op.findViewById(R.id.phoneLine).performClick());
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dialer opens with an empty tel: number.
		assertEquals("tel:", dial.getDataString());

		// A tap on the panel itself brings the info window back.
		ui(op::performClick);
		await(() -> window() instanceof FloatInfoWnd);
	}

	@Test
	public void landscapeNarrowsRowsAndTurningBackShowsInfoWindow() throws Exception {
		// The landscape qualifier is set before the window is built.
		RuntimeEnvironment.setQualifiers("+land");
		View op = openOperationWindow();
		int width = app.getResources().getDisplayMetrics().widthPixels;
		// In landscape the status row takes two thirds of the screen width, e.g. 320 on a display
		// 480 pixels wide.
		assertEquals(width * 2 / 3, (int) ui(() -> op.findViewById(R.id.statusLine).getLayoutParams().width));

		Configuration portrait = new Configuration(app.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		ui(() -> {
			// Sending a portrait configuration straight to the view makes the service replace the
			// operation window with the info window.
			op.dispatchConfigurationChanged(portrait);
			return null;
		});
		await(() -> window() instanceof FloatInfoWnd);
	}

	@Test
	public void callToggleRunsPhoneServiceAndEndedCallsCountInTitle() throws Exception {
		View op = openOperationWindow();
		// The service records are cleared first, so the next start comes from the switch click.
		shadowOf(app).clearStartedServices();
		shadowOf(app).getNextStoppedService(); // the window's first refresh stops call blocking
		ui(() -> op.findViewById(R.id.phone_block_switch).performClick());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PhoneService.class.getName(), started.getComponent().getClassName());
		// The service is built from the very intent the switch sent.
		PhoneService phone = Robolectric.buildService(PhoneService.class, started).create().get();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Creating PhoneService registered a CallStateListener with the telephony manager.
		assertTrue(shadowOf(tm).getListener() instanceof CallStateListener);
		// Ringing silences the ringer while the call is ended, then the mode the user had comes
		// back, even when ending fails (SDK 35's ITelephony has no endCall: see the README).
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		try {
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		} catch (NoSuchMethodError expected) {
		}
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

		// endCall is called directly so the blocked count rises, and the title then shows one
		// call.
		phone.endCall("5550100");
		await(() -> text(op, R.id.phone_block_title).equals("来电拦截（已拦截1个）"));
		ui(() -> op.findViewById(R.id.phone_block_switch).performClick());
		// Turning the switch off again stops PhoneService.
		assertEquals(PhoneService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void smsBlockingDropsAndCountsIncomingSmsWhileOn() throws Exception {
		View op = openOperationWindow();
		// The one-element array lets the anonymous receiver count deliveries.
		int[] delivered = { 0 };
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				delivered[0]++;
			}
		}, filter);
		// With SMS blocking on, the broadcast never reaches the test's receiver, and the blocked
		// count rises to 1.
		ui(() -> op.findViewById(R.id.msg_block_switch).performClick());
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"), null);
		// Device.run(0) lets the queued broadcast be handled before counting.
		Device.run(0);
		assertEquals(0, delivered[0]);
		await(() -> text(op, R.id.msg_block_title).equals("短信拦截（已拦截1条）"));

		ui(() -> op.findViewById(R.id.msg_block_switch).performClick());
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"), null);
		Device.run(0);
		// With blocking off, the message reaches the receiver, and the blocked count stays at 1.
		assertEquals(1, delivered[0]);
		assertEquals(1, BlockManager.getInstance().getBlockedSmsCount());
	}

	private View startDemon() throws Exception {
		DemonCommands.sendNormal(app);
		// The intent that sendNormal started is delivered with start id 1; deliverCommands later
		// uses id 2.
		demon = Robolectric.buildService(DemonService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The info window appears once the service sees the game on top.
		await(() -> window() instanceof FloatInfoWnd);
		return ui(DemonServiceTest::window);
	}

	private View openOperationWindow() throws Exception {
		View info = startDemon();
		ui(info::performClick);
		await(() -> window() instanceof FloatOperationWnd);
		return ui(DemonServiceTest::window);
	}

	private void setAvailableMegabytes(long mb) {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Megabytes to bytes: 500 becomes 524288000.
		memory.availMem = mb * 1024 * 1024;
		shadowOf(am).setMemoryInfo(memory);
	}

	private static String label(RoundProgressBar gauge) {
		// The gauge's center text is kept in a private label field.
		return ReflectionHelpers.getField(gauge, "label");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Hands the commands the windows sent on to DemonService, as the system would. */
	private void deliverCommands() {
		// Drains every started-service intent but passes on only those addressed to DemonService.
		for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null;) {
			if (sent.getComponent().getClassName().equals(DemonService.class.getName())) {
				demon.get().onStartCommand(sent, 0, 2);
			}
		}
	}

	private static Thread cleaner() {
		// Finds the cleaner by its class among all live threads, or returns null if none is
		// running.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof AutoClearThread) {
				return thread;
			}
		}
		return null;
	}

	private void setTop(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Only the top activity is set, with its class name built from the package.
		task.topActivity = new ComponentName(pkg, pkg + ".MainActivity");
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	private static List<View> windows() {
		// The views the window manager shadow holds are the floating windows that are currently
		// added.
		return ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private static View window() {
		List<View> views = windows();
		// Returns null unless exactly one window is shown, so a moment with two windows or none
		// never matches.
		return views.size() == 1 ? views.get(0) : null;
	}

	private static boolean touch(View view, int x, int y, int action) {
		// Returns the view's result, so touches can be chained with && inside one ui call.
		return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Runs work on FloatUIThread once what is due there has run. */
	private <T> T ui(Callable<T> work) throws Exception {
		Looper looper = demon.get().handler.getLooper();
		FutureTask<T> task = new FutureTask<>(work);
		new Handler(looper).post(task);
		// Idling runs the task along with whatever was queued before it, and get then waits up to
		// 10 s for its result.
		shadowOf(looper).idle();
		return task.get(10, TimeUnit.SECONDS);
	}

	private void await(Callable<Boolean> state) throws Exception {
		// Polls for up to 30 s, moving Device on by 20 ms between checks.
		long end = System.currentTimeMillis() + 30000;
		// While handler is still null the float thread is not up, so the check is not posted yet.
		while (demon.get().handler == null || !ui(state)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Device.run(20);
		}
	}
}
