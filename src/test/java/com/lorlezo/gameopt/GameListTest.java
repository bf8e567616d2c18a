/*
 * Exercises the game list end to end under Robolectric. Each test resets the app's singletons,
 * writes a games.txt whitelist into a fresh folder, and points the JVM's HTTP proxy either at a
 * local VendorServer serving that folder or at a loopback port with no listener. It then installs
 * fake apps and starts MainActivity. The grid is read by polling through Device.run, which lets
 * worker threads run while the main looper handles what they post, so checks wait rather than
 * assume timing. Later steps rewrite the whitelist, change packages, or send the app's broadcasts
 * and package intents, and expect the list to follow.
 */
package com.lorlezo.gameopt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlezo.gameopt.model.GameInfo;
import com.lorlezo.gameopt.service.DemonService;
import com.lorlezo.gameopt.stub.VendorServer;
import com.lorlezo.gameopt.ui.MainActivity;
import com.lorlezo.gameopt.whitelist.GameDbManager;
import com.lorlezo.gameopt.whitelist.OptPreferences;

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
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Jobs 3, 13 and 14: the game list asked of the vendor server's stand-in, the game-change
 * broadcasts, and package installs and removals through DemonService.
 */
@RunWith(RobolectricTestRunner.class)
public class GameListTest {
	/**
	 * A new folder per test, so a whitelist written by one test never reaches another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Stays null in tests that have not called serverUp yet, which is why tearDown checks it
	 * before stopping.
	 */
	private VendorServer server;
	private File data;

	@Before
	public void setUp() throws Exception {
		// Must run first: it replaces singletons left in the JVM by earlier tests and sends HTTP
		// to loopback port 1 until serverUp, so no request leaves the machine.
		Device.reset();
		data = tmp.newFolder();
		// One id and package per line; startShowsTheListedInstalledGames shows each line's number
		// becoming the stored game id (racer 101, puzzle 102).
		whitelist("101 com.example.racer\n102 com.example.puzzle\n103 com.example.chess\n");
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * The server reads this folder, so a rewrite changes what the next query returns without a
	 * restart; the retry test depends on that between its last two steps.
	 */
	private void whitelist(String lines) throws Exception {
		Files.write(new File(data, "games.txt").toPath(), lines.getBytes("UTF-8"));
	}

	private void serverUp() throws Exception {
		// Port 0 lets the system pick a free port, which getPort then reports for the proxy
		// setting; call this before the activity starts so the first query reaches it.
		server = VendorServer.start(0, data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
	}

	/** Points the proxy setting at a loopback port nobody listens on. */
	private static void serverDown() throws Exception {
		// Binding port 0 only reserves a free number; closing the socket right away leaves that
		// port with no listener, so connections to it are refused.
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + socket.getLocalPort());
		socket.close();
	}

	private static void until(BooleanSupplier done) throws Exception {
		// At most 200 rounds of Device.run(50), about 10 s, ending early once the condition holds;
		// the assert below reports a timeout if it never did.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Device.run(50);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The names the grid shows, or null when it is hidden. */
	private static List<String> grid(MainActivity activity) {
		GridView grid = activity.findViewById(R.id.gameList);
		// A hidden grid means the empty view is shown instead, so null tells "no list" apart from
		// an empty list.
		if (grid.getVisibility() != View.VISIBLE) {
			return null;
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Tiles are built from the adapter, so names are read whether or not the grid has laid
			// out children for them.
			View tile = grid.getAdapter().getView(i, null, grid);
			names.add(((TextView) tile.findViewById(R.id.tvName)).getText().toString());
		}
		return names;
	}

	private static String retryText(MainActivity activity) {
		View empty = activity.findViewById(R.id.noGameUI);
		// Null unless the empty view is visible, so text left in a hidden view never satisfies a
		// wait.
		return empty.getVisibility() == View.VISIBLE ? ((TextView) empty.findViewById(R.id.txtRetryInfo)).getText().toString() : null;
	}

	/** Waits until the grid shows these names, in any order. */
	private static void listed(MainActivity activity, String... names) throws Exception {
		Set<String> expected = new HashSet<String>(Arrays.asList(names));
		// The size check catches what the set hides: with expected Racer and Puzzle, a grid of
		// Racer, Racer, Puzzle has the right set but size 3, so it fails. Order is ignored.
		until(() -> grid(activity) != null && grid(activity).size() == names.length && expected.equals(new HashSet<String>(grid(activity))));
	}

	@Test
	public void startShowsTheListedInstalledGames() throws Exception {
		// The server runs before any app is installed or the activity starts, so the very first
		// query can succeed.
		serverUp();
		Device.installApp("com.example.racer", "Racer", 0);
		// Notes is missing from the whitelist and Chess is installed with FLAG_SYSTEM; the
		// expected grid is only Racer and Puzzle, so both are left out.
		Device.installApp("com.example.notes", "Notes", 0);
		Device.installApp("com.example.chess", "Chess", ApplicationInfo.FLAG_SYSTEM);
		Device.installApp("com.example.puzzle", "Puzzle", 0);
		// Distinct drawable objects per package, so assertSame below proves each tile shows the
		// very icon the package manager hands back.
		Map<String, Drawable> icons = Map.of("com.example.racer", new ColorDrawable(Color.RED), "com.example.puzzle", new ColorDrawable(Color.BLUE));
		icons.forEach((pkg, icon) -> shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(pkg, icon));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		listed(activity, "Racer", "Puzzle");
		GridView grid = activity.findViewById(R.id.gameList);
		Map<String, Integer> rows = new HashMap<String, Integer>();
		// Row i of the game database is paired with adapter position i; the icon check only passes
		// if both hold the same package, so this also checks their order matches.
		for (int i = 0; i < 2; i++) {
			GameInfo game = GameDbManager.getInstance().getGame(i);
			rows.put(game.packageName, game.id);
			assertSame(icons.get(game.packageName), ((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.imgIcon)).getDrawable());
		}
		// Ids come from the whitelist lines; chess's 103 is absent because its app was filtered
		// out.
		assertEquals(Map.of("com.example.racer", 101, "com.example.puzzle", 102), rows);
		// A successful query clears the flag that would ask for another one.
		assertFalse(OptPreferences.getInstance().isQueryNeeded());
	}

	@Test
	public void emptyListTellsNoNetworkOrNoGamesAndRetryQueriesAgain() throws Exception {
		// No listener on the proxy port, so the first query fails.
		serverDown();
		Device.installApp("com.example.racer", "Racer", 0);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String noNet = activity.getString(R.string.queryGameNoNet);
		// The failure shows the no-network text and leaves isQueryNeeded true, so a later start or
		// retry queries again.
		until(() -> noNet.equals(retryText(activity)));
		assertTrue(OptPreferences.getInstance().isQueryNeeded());

		// The new whitelist names only puzzle, which is not installed: the query now succeeds but
		// matches nothing, so the message must switch to the no-game text.
		whitelist("102 com.example.puzzle\n");
		serverUp();
		activity.findViewById(R.id.btnRetry).performClick();
		String noGame = activity.getString(R.string.queryGameNoGame);
		until(() -> noGame.equals(retryText(activity)));

		// Same running server, new file contents; this retry's answer matches the installed racer
		// and the grid comes back.
		whitelist("101 com.example.racer\n");
		activity.findViewById(R.id.btnRetry).performClick();
		listed(activity, "Racer");
	}

	@Test
	public void gameChangeBroadcastsRefreshNamesAndQueryAgain() throws Exception {
		serverUp();
		Device.installApp("com.example.racer", "Racer", 0);
		Device.installApp("com.example.puzzle", "Puzzle", 0);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		listed(activity, "Racer", "Puzzle");

		// Installing the same package with a new label acts as an update; together with the
		// removal, the gamechanged broadcast must refresh names and drop the missing game.
		Device.installApp("com.example.racer", "Racer 2", 0);
		shadowOf(activity.getPackageManager()).removePackage("com.example.puzzle");
		activity.sendBroadcast(new Intent("com.lorlezo.gameopt.gamechanged"));
		listed(activity, "Racer 2");

		Device.installApp("com.example.chess", "Chess", 0);
		// needquerygames makes the app ask the server again; chess is whitelisted as 103 and now
		// installed, so it joins.
		activity.sendBroadcast(new Intent("com.lorlezo.gameopt.needquerygames"));
		listed(activity, "Racer 2", "Chess");
	}

	/**
	 * Delivers a package broadcast to the receivers the manifest declares for it, as the system
	 * does. Robolectric registers manifest receivers with their actions only, so its own delivery
	 * never matches an intent with package: data.
	 */
	private static void packageChange(String action, String pkg, boolean replacing) throws Exception {
		// The package: data and EXTRA_REPLACING match what the system sends; the flag tells the
		// removal half of an update from a real removal, as the first step of
		// packageChangesReachDemonService checks.
		Intent intent = new Intent(action, Uri.parse("package:" + pkg));
		intent.putExtra(Intent.EXTRA_REPLACING, replacing);
		Application app = RuntimeEnvironment.getApplication();
		// The package manager resolves by the full intent, data included, and exactly one receiver
		// must match before it is created and called directly.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
	}

	@Test
	public void packageChangesReachDemonService() throws Exception {
		serverUp();
		Device.installApp("com.example.racer", "Racer", 0);
		Device.installApp("com.example.puzzle", "Puzzle", 0);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		Application app = RuntimeEnvironment.getApplication();
		// MainActivity's start sends a service intent; passing it to a built DemonService runs the
		// service as the system would.
		ServiceController<DemonService> service = Robolectric.buildService(DemonService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		listed(activity, "Racer", "Puzzle");

		// The removal half of an update leaves the game alone.
		packageChange(Intent.ACTION_PACKAGE_REMOVED, "com.example.racer", true);
		// No service was started, so the replacing removal was ignored.
		assertNull(shadowOf(app).getNextStartedService());

		// Removed from the package manager before the broadcast, as on a device; the resulting
		// service intent goes to the same service instance with a new start id.
		shadowOf(app.getPackageManager()).removePackage("com.example.puzzle");
		packageChange(Intent.ACTION_PACKAGE_REMOVED, "com.example.puzzle", false);
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		assertFalse(GameDbManager.getInstance().hasAnyPackage(new String[] { "com.example.puzzle" }));
		listed(activity, "Racer");

		// Installed while the app is closed: the next start asks the server again.
		controller.pause().stop().destroy();
		Device.installApp("com.example.chess", "Chess", 0);
		packageChange(Intent.ACTION_PACKAGE_ADDED, "com.example.chess", false);
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		// A fresh start must query again and now show chess beside racer.
		listed(Robolectric.buildActivity(MainActivity.class).setup().get(), "Racer", "Chess");
		service.destroy();
	}
}
