/*
 * Checks MainActivity's first screen and lifecycle hooks: a listener added to the
 * LifecycleDispatcher singleton before the activity is built hears resume during setup and then
 * pause, in that order, and the first footer tab carries the selected background color.
 */
package com.lorlezo.gameopt;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.lorlezo.gameopt.ui.LifecycleDispatcher;
import com.lorlezo.gameopt.ui.LifecycleListener;
import com.lorlezo.gameopt.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsGamesTabSelectedAndListenersHearResumeThenPause() {
		// Clears singletons left by earlier tests before anything is registered.
		Device.reset();
		List<String> calls = new ArrayList<String>();
		LifecycleDispatcher.getInstance().addListener(new LifecycleListener() {
			public void onPause() {
				calls.add("pause");
			}

			public void onResume() {
				calls.add("resume");
			}
		});
		// setup runs create, start and resume, giving the "resume" entry; controller.pause adds
		// "pause".
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		TextView label = (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.appFoot)).getChildAt(0);
		assertEquals("优化启动", label.getText().toString());
		// The tab counts as selected only when its background color equals tabSelBkg.
		assertEquals(activity.getResources().getColor(R.color.tabSelBkg), ((ColorDrawable) label.getBackground()).getColor());
		controller.pause();
		assertEquals(Arrays.asList("resume", "pause"), calls);
	}
}
