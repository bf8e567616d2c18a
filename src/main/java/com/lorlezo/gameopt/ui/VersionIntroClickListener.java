/*
 * Tapping the version intro overlay removes it from the root layout, clears the activity's
 * reference to it, and saves the current version through OptPreferences.
 */
package com.lorlezo.gameopt.ui;

import android.view.View;

import com.lorlezo.gameopt.whitelist.OptPreferences;

class VersionIntroClickListener implements View.OnClickListener {

	final MainActivity owner;
	
	VersionIntroClickListener(MainActivity owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.rootLayout.removeView(owner.versionIntroView);
		owner.versionIntroView = null;
		
		OptPreferences.getInstance().saveCurrentVersion();
	}

}
