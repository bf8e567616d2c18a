/*
 * Drives MainActivity's games tab and menu under Robolectric against a local VendorServer whose
 * whitelist names only com.example.racer, as id 101. Each test resets singletons, starts the
 * server on a free port and routes HTTP through it; tests then click views and read back text,
 * backgrounds, compound drawables, started intents and the payloads the server logged. A custom
 * ActivityManager shadow frees memory when a background process is killed, giving the game-tap
 * test a 300 MB difference. Building a second activity after destroying the first shows what was
 * saved.
 */
package com.lorlezo.gameopt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lorlezo.gameopt.stub.VendorServer;
import com.lorlezo.gameopt.ui.AboutDialog;
import com.lorlezo.gameopt.ui.FeedbackDialog;
import com.lorlezo.gameopt.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MainActivity's games tab (version intro, start options, a tap on a game) and its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.FreeingActivityManager.class)
public class MainScreenTest {
	/**
	 * Holds games.txt, new for each test, so the server always starts with just the racer line.
	 */
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private VendorServer server;

	/** Robolectric's ActivityManager, with 800 MB free after a kill. */
	@Implements(ActivityManager.class)
	public static class FreeingActivityManager extends ShadowActivityManager {
		@Implementation
		protected void killBackgroundProcesses(String pkg) {
			// The base shadow still records the killed package, which the tap test later reads
			// with getBackgroundPackage.
			super.killBackgroundProcesses(pkg);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			// 800 << 20 is 800 MB in bytes; the tap test starts at 500 MB, so the app sees 300 MB
			// freed.
			info.availMem = 800L << 20;
			setMemoryInfo(info);
		}
	}

	@Before
	public void setUp() throws Exception {
		// Resets singletons before the server starts and the proxy is redirected, so each test's
		// activity starts from a clean state.
		Device.reset();
		Files.write(new File(data.getRoot(), "games.txt").toPath(), "101 com.example.racer\n".getBytes());
		server = VendorServer.start(0, data.getRoot());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void versionIntroShowsOnFirstRunAndGoesAfterATap() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		ViewGroup root = root(first.get());
		// On first run the content root has two children, the page and the version intro laid over
		// it; a tap on the intro removes it.
		assertEquals(2, root.getChildCount());
		root.getChildAt(1).performClick();
		assertEquals(1, root.getChildCount());
		first.pause().stop().destroy();
		// A new activity after the first is destroyed shows only the page, so the intro is shown
		// once and that fact is kept.
		assertEquals(1, root(start()).getChildCount());
	}

	@Test
	public void startOptionsToggleAndAreSaved() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		TextView mute = first.get().findViewById(R.id.lineMute);
		TextView net = first.get().findViewById(R.id.lineNet);
		// Both options start off; each click flips only its own line, icon and background alike.
		assertOption(mute, false);
		assertOption(net, false);
		mute.performClick();
		assertOption(mute, true);
		assertOption(net, false);
		net.performClick();
		assertOption(net, true);
		first.pause().stop().destroy();
		MainActivity second = start();
		// A fresh activity reads both back as on, so the choices are saved, not just shown.
		assertOption(second.findViewById(R.id.lineMute), true);
		assertOption(second.findViewById(R.id.lineNet), true);
	}

	@Test
	public void tapOnAGameCleansMemoryAppliesOptionsLaunchesAndReports() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Device.installApp("com.example.racer", "Racer", 0);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Two cached processes; the later check sees notes as the killed package.
		shadowOf(am).setProcesses(Arrays.asList(process("com.example.notes"), process("com.example.racer")));
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 500 MB free before the kill; with the shadow's 800 MB after it, the freed amount is 300
		// MB, the number the tip and the report carry.
		info.availMem = 500L << 20;
		shadowOf(am).setMemoryInfo(info);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// A nonzero volume, so muting is observable afterwards.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		MainActivity activity = start();
		activity.findViewById(R.id.lineMute).performClick();
		activity.findViewById(R.id.lineNet).performClick();
		GridView grid = activity.findViewById(R.id.gameList);
		// Waits up to 200 × 50 ms for the server's answer to fill the grid with racer before
		// tapping.
		for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
			Device.run(50);
		}
		// The tap opens the start panel with the game's name.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals("Racer", text(activity, R.id.tvGameName));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gameStart).getVisibility());
		// A drawn frame starts the spinner. Robolectric draws none, and its own animation runner
		// stops when the start time changes after startAnimation, as startNow does.
		activity.findViewById(R.id.animation).getAnimation()
				.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
		String tip = activity.getString(R.string.post_opt_tip, 300L);
		// Polled, since the tip with 300 appears only once cleanup has finished.
		for (int i = 0; i < 200 && !text(activity, R.id.tvOptTip).equals(tip); i++) {
			Device.run(20);
		}
		assertEquals(tip, text(activity, R.id.tvOptTip));
		assertEquals("com.example.notes", shadowOf(am).getBackgroundPackage());
		// A second tap during the start leaves the tip as it was.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals(tip, text(activity, R.id.tvOptTip));

		// Advancing the main looper 2 s runs the delayed steps: mute, Wi-Fi off and the launch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertFalse(((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals("com.example.racer.MainActivity", started.getComponent().getClassName());
		// Exactly one launch, even after two taps.
		assertNull(shadowOf(app).getNextStartedActivity());
		// Action 1003 carries the game's whitelist id and the freed megabytes: [[101,300]].
		assertEquals("[[101,300]]", reported(1003).toString());
	}

	@Test
	public void menuKeyAndMoreIconOpenTheMenuWhoseItemsRunTheirActions() {
		MainActivity activity = start();
		View decor = activity.getWindow().getDecorView();
		// Menu key down then up through the decor view opens the same menu as the more icon.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals("[检查更新, 意见反馈, 分享, 关于]", menuTitles());
		// Dismissed and reset so the next getLatestAlertDialog returns the menu the icon opens.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ShadowAlertDialog.reset();
		// Expected result per menu item in order: a progress dialog, the feedback dialog, a
		// chooser intent (null here), the about dialog.
		Class<?>[] actions = { ProgressDialog.class, FeedbackDialog.class, null, AboutDialog.class };
		for (int item = 0; item < 4; item++) {
			activity.findViewById(R.id.imgMore).performClick();
			assertEquals("[检查更新, 意见反馈, 分享, 关于]", menuTitles());
			// The shadow clicks the item by position, running its action as a user tap would.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			if (actions[item] == null) {
				assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
			} else {
				assertEquals(actions[item], ShadowDialog.getLatestDialog().getClass());
				ShadowDialog.getLatestDialog().dismiss();
			}
		}
	}

	@Test
	public void feedbackWarnsOnEmptyContentSendsOtherwiseAndCancelSendsNothing() throws Exception {
		MainActivity activity = start();
		FeedbackDialog cancelled = new FeedbackDialog(activity);
		cancelled.show();
		((EditText) cancelled.findViewById(R.id.content)).setText("not sent");
		// Cancel closes even with text entered; the single feedback payload checked later shows
		// nothing was sent from this dialog.
		cancelled.findViewById(R.id.btnCancel).performClick();
		assertFalse(cancelled.isShowing());

		FeedbackDialog dialog = new FeedbackDialog(activity);
		dialog.show();
		// OK with empty content shows the warning and keeps the dialog open.
		dialog.findViewById(R.id.btnOk).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvWarning).getVisibility());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.content)).setText("lags in Racer");
		((EditText) dialog.findViewById(R.id.contract)).setText("qq 12345");
		// With content and contact filled, OK closes the dialog and toasts the uploaded message.
		dialog.findViewById(R.id.btnOk).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(activity.getString(R.string.feedback_uploaded), ShadowToast.getTextOfLatestToast());
		// Action 1002 carries contact first, then content.
		assertEquals("[[\"qq 12345\",\"lags in Racer\"]]", reported(1002).toString());
	}

	@Test
	public void shareIconStartsAChooserNamingTheApp() {
		MainActivity activity = start();
		activity.findViewById(R.id.imgShare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT; its text must include the app's
		// name.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));
	}

	@Test
	public void aboutShowsAppNameAndVersionAndOkCloses() {
		MainActivity activity = start();
		AboutDialog about = new AboutDialog(activity);
		about.show();
		assertEquals(activity.getString(R.string.app_name), shadowOf(about).getTitle().toString());
		// Version text comes from version_info formatted with "1.0".
		assertEquals(activity.getString(R.string.version_info, "1.0"), ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
		about.findViewById(R.id.btnOk).performClick();
		assertFalse(about.isShowing());
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The data of each payload with this action the stub got, waiting up to 10 s for one. */
	private List<String> reported(int action) throws InterruptedException {
		List<String> found = new ArrayList<>();
		// Each pass runs the looper 50 ms, then rescans every payload; it stops once any match,
		// after at most 200 passes (about 10 s).
		for (int i = 0; i < 200 && found.isEmpty(); i++) {
			Device.run(50);
			for (String payload : server.payloads()) {
				// The trailing comma keeps action 1003 from also matching, say, 10030.
				if (payload.contains("\"action\":" + action + ",")) {
					// Keeps the data array: from {"action":1002,"data":[["qq 12345","lags in
					// Racer"]],"appver":… it leaves [["qq 12345","lags in Racer"]].
					found.add(payload.replaceAll(".*\"data\":(\\[.*?\\]),\"appver.*", "$1"));
				}
			}
		}
		return found;
	}

	private static String menuTitles() {
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> titles = new ArrayList<>();
		// Titles are read from the dialog's adapter items, each a MenuItem, in display order.
		for (int i = 0; i < shadowOf(menu).getAdapter().getCount(); i++) {
			titles.add(((MenuItem) shadowOf(menu).getAdapter().getItem(i)).getTitle());
		}
		return titles.toString();
	}

	private static ActivityManager.RunningAppProcessInfo process(String pkg) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(pkg, 2000, new String[] { pkg });
		// IMPORTANCE_CACHED marks the process as a background one, with pid 2000.
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		return p;
	}

	private static void assertOption(TextView line, boolean on) {
		// An option counts as on only if both its left compound drawable's resource and its
		// background color match the on state.
		int icon = on ? R.drawable.start_option_check_on : R.drawable.start_option_check_off;
		assertEquals(icon, shadowOf(line.getCompoundDrawables()[0]).getCreatedFromResId());
		int color = line.getResources().getColor(on ? R.color.start_option_bkg_on : R.color.start_option_bkg_off);
		assertEquals(color, ((ColorDrawable) line.getBackground()).getColor());
	}

	private static ViewGroup root(MainActivity activity) {
		// The content view's first child is the layout root; the intro, when shown, is that root's
		// second child.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
