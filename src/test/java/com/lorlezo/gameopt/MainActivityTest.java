package com.lorlezo.gameopt;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.lorlezo.gameopt.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startShowsGamesTabSelected() {
		Device.reset();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView label = (TextView) ((android.view.ViewGroup) activity.findViewById(R.id.appFoot)).getChildAt(0);
		assertEquals("优化启动", label.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.tabSelBkg), ((ColorDrawable) label.getBackground()).getColor());
	}
}
