package com.lorlezo.gameopt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lorlezo.gameopt.service.DemonService;
import com.lorlezo.gameopt.stub.VendorServer;
import com.lorlezo.gameopt.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The app's start, with Robolectric as the host: the vendor server's stand-in is started on a free
 * loopback port and the JVM's proxy setting points at it, the phone gets the apps of -Dlaunch.apps,
 * MainActivity runs through its lifecycle, DemonService starts with the intent MainActivity sent,
 * the loopers run a few seconds, and the screen is printed. Not a test (its name keeps the plain
 * test run off it): README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		VendorServer server = VendorServer.start(0, new File(System.getProperty("launch.data", "stubs/data")));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		for (String app : System.getProperty("launch.apps", "").split(",")) {
			if (app.contains(":")) {
				Device.installApp(app.split(":")[0], app.split(":")[1], 0);
			}
		}

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(DemonService.class, sent).create().startCommand(0, 1);
		Device.run(4000);

		System.out.println("== screen ==");
		ViewGroup foot = activity.findViewById(R.id.appFoot);
		int selected = activity.getResources().getColor(R.color.tabSelBkg);
		for (int i = 0; i < foot.getChildCount(); i++) {
			TextView label = (TextView) foot.getChildAt(i);
			boolean on = ((android.graphics.drawable.ColorDrawable) label.getBackground()).getColor() == selected;
			System.out.println("footer tab: " + label.getText() + (on ? " (selected)" : ""));
		}
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("version intro: " + (root.getChildCount() > 1 ? "shown" : "none"));
		System.out.println("start options: " + option(activity, R.id.lineMute) + " / " + option(activity, R.id.lineNet));
		GridView grid = activity.findViewById(R.id.gameList);
		if (grid.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View tile = grid.getAdapter().getView(i, null, grid);
				System.out.println("game: " + ((TextView) tile.findViewById(R.id.tvName)).getText());
			}
		} else if (activity.findViewById(R.id.noGameUI).getVisibility() == View.VISIBLE) {
			System.out.println("game list: " + text(activity, R.id.txtRetryInfo) + " [Retry]");
		} else {
			System.out.println("game list: querying");
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("dialog: " + (dialog != null && dialog.isShowing() ? "open" : "none"));
		System.out.println("== reports the stub holds ==");
		for (String payload : server.payloads()) {
			System.out.println(payload);
		}
		server.stop();
	}

	private static String option(MainActivity activity, int id) {
		TextView line = activity.findViewById(id);
		boolean on = shadowOf(line.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.start_option_check_on;
		return line.getText() + (on ? " [on]" : " [off]");
	}

	private static CharSequence text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}
}
