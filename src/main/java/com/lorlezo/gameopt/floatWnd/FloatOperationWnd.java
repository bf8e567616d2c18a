/*
 * A full-screen floating control panel with three system switches (network, mute, power mode), a
 * memory bar with manual and automatic clearing, and SMS and call blocking toggles. attach must
 * run first: it finds the child views, wires small package listener classes that call back into
 * the package-visible fields and refresh methods, registers with BlockManager and loads the
 * StatusSwitcher state. setShown adds or removes the panel in the window manager, sizing rows for
 * the current orientation and refreshing every status first. Block callbacks post updater
 * runnables to the title views. applySettings acts on the switches that are on, while syncSettings
 * undoes them and leaves the panel's own flags unchanged.
 */
package com.lorlezo.gameopt.floatWnd;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlezo.gameopt.R;
import com.lorlezo.gameopt.block.BlockListener;
import com.lorlezo.gameopt.block.BlockManager;
import com.lorlezo.gameopt.device.AppUtil;
import com.lorlezo.gameopt.device.ConfigLoader;
import com.lorlezo.gameopt.device.MemoryInfoReader;
import com.lorlezo.gameopt.service.DemonCommands;

public class FloatOperationWnd extends LinearLayout implements BlockListener, SwitchChangeListener {

	private boolean attached = false; 
	private WindowManager windowManager = null;
	
	private View statusLine = null; // always in screen top
	/**
	 * Row views whose widths setShown sets from the screen width and orientation.
	 */
	private View secondLine = null, thirdLine = null;
	
	/**
	 * Package-visible so that ViewHeightAdjuster can resize them in landscape.
	 */
	SysSwitchView networkSwitch=null, muteSwitch=null, powerSwitch=null;
	
	/**
	 * Starts as true; AutoClearToggleListener flips it.
	 */
	boolean autoClearOn=true; private TextView autoClearStatus=null;
	
	/**
	 * Package-visible for MemBarClickListener and ClearMemThread.
	 */
	RoundProgressBar memBar=null;
	private MemBarClickListener memBarListener = null;
			
	/**
	 * Block flags start off and are flipped by the switch listeners; the title views are read by
	 * the updater runnables.
	 */
	boolean msgBlockOn=false; TextView msgBlockTitle=null;
	private TextView msgBlockStatus=null;
	boolean phoneBlockOn=false; TextView phoneBlockTitle=null;
	private TextView phoneBlockStatus=null;
	
	/**
	 * Source of truth for network, mute and power mode; the switches only mirror its is/toggle
	 * state.
	 */
	private StatusSwitcher settings = new StatusSwitcher();
	
	/**
	 * Orientation at the last show. It starts at 0, which matches neither portrait nor landscape,
	 * so the first portrait show skips the height-recovery branch.
	 */
	private int lastOrientation = 0;
	
	/**
	 * With skipMemBar true, as from onSwitchChanged, only the three switches are redrawn.
	 */
	private void refreshStatus(boolean skipMemBar) {
		// refresh 3 switches
		networkSwitch.setOptionOn(!settings.isNetworkOn());
		muteSwitch.setOptionOn(settings.isMuteOn());		
		powerSwitch.setOptionOn(settings.isPowerModeOn());
		
		// refresh mem bar, block statuses, etc...
		if(!skipMemBar) {
			MemoryInfoReader memInfo = new MemoryInfoReader(getContext());
			// Worked example: avail 1048576 and total 4194304 become 1024 and 4096, giving
			// progress 25 and the label "1024M". A zero total shows 20 instead of dividing by
			// zero.
			long avail = memInfo.availMem, total = memInfo.totalMem;
			long availMega = avail / 1024, totalMega = total / 1024;
			memBar.setProgress((int)(totalMega == 0 ? 20 : 100 * availMega / totalMega));
			memBar.setLabel(availMega + "M");
			
			String msgBlockText = getResources().getString(R.string.msg_block_title, BlockManager.getInstance().getBlockedSmsCount());
			msgBlockTitle.setText(Html.fromHtml(msgBlockText));	
			
			String phoneBlockText = getResources().getString(R.string.phone_block_title, BlockManager.getInstance().getBlockedCallCount());
			phoneBlockTitle.setText(Html.fromHtml(phoneBlockText));
			
			// These refresh calls also push the block and auto-clear states to BlockManager and
			// DemonCommands, not just the labels.
			refreshAutoClear();
			refreshMsgBlock();
			refreshPhoneBlock();
		}
	}
	
	private void initSwitches() {
		networkSwitch = (SysSwitchView)findViewById(R.id.unitNetwork);
		muteSwitch = (SysSwitchView)findViewById(R.id.unitMute);
		powerSwitch = (SysSwitchView)findViewById(R.id.unitPower);
		
		// The argument order is on icon, off icon, on text, off text. The network and mute
		// switches take their "off" images as the on icon, because their option means network off
		// or mute on.
		networkSwitch.setResources(R.drawable.img_network_off, R.drawable.img_network_on, R.string.unitNetworkOn, R.string.unitNetworkOff);
		muteSwitch.setResources(R.drawable.img_volume_off, R.drawable.img_volume_on, R.string.unitMuteOn, R.string.unitMuteOff);
		powerSwitch.setResources(R.drawable.img_power_on, R.drawable.img_power_off, R.string.unitPowerOn, R.string.unitPowerOff);
		
		networkSwitch.setChangedListener(this);
		muteSwitch.setChangedListener(this);
		powerSwitch.setChangedListener(this);
	}
	
	private void initMemBar() {
		memBar = (RoundProgressBar) findViewById(R.id.memUsageBar);	
		autoClearStatus = (TextView) findViewById(R.id.auto_clear_status);
		// Taps on the auto-clear switch toggle autoClearOn through AutoClearToggleListener.
		findViewById(R.id.clear_block_switch).setOnClickListener(new AutoClearToggleListener(this));

		memBarListener = new MemBarClickListener(this);
		memBar.setOnClickListener(memBarListener);		
	}
	
	/**
	 * The message row gets MsgLineClickListener, and its switch toggles msgBlockOn.
	 */
	private void initMsgBlock() {
		msgBlockTitle = (TextView) findViewById(R.id.msg_block_title);
		msgBlockStatus = (TextView) findViewById(R.id.msg_block_status);
		
		findViewById(R.id.msgLine).setOnClickListener(new MsgLineClickListener(this));	
		findViewById(R.id.msg_block_switch).setOnClickListener(new MsgBlockSwitchListener(this));	
	}
	
	/**
	 * The phone row opens the dialer, and its switch toggles phoneBlockOn.
	 */
	private void initPhoneBlock() {
		phoneBlockTitle = (TextView) findViewById(R.id.phone_block_title);
		phoneBlockStatus = (TextView) findViewById(R.id.phone_block_status);
		
		findViewById(R.id.phoneLine).setOnClickListener(new PhoneLineClickListener(this));	
		findViewById(R.id.phone_block_switch).setOnClickListener(new PhoneBlockSwitchListener(this));	
	}
	
	public FloatOperationWnd(Context context) {
		super(context);
	}
	public FloatOperationWnd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Each call also sends the flag through DemonCommands, so it is never a pure redraw.
	 */
	final void refreshAutoClear() {
		autoClearStatus.setText(autoClearOn ? "ON" : "OFF");
		autoClearStatus.setBackgroundResource(autoClearOn ? R.drawable.block_switch_on : R.drawable.block_switch_off);

		DemonCommands.sendAutoClear(getContext(), autoClearOn);
	}
	
	final void openMessaging() {
		AppUtil.openMessaging(getContext());
	}
	
	/**
	 * The blocking state is pushed to BlockManager before the label changes.
	 */
	final void refreshMsgBlock() {
		BlockManager.getInstance().setSmsBlocking(getContext(), msgBlockOn);
		
		msgBlockStatus.setText(msgBlockOn ? "ON" : "OFF");
		msgBlockStatus.setBackgroundResource(msgBlockOn ? R.drawable.block_switch_on : R.drawable.block_switch_off);							
	}
	
	final void openDialer() {
		AppUtil.dialPhone(getContext());
	}
	
	final void refreshPhoneBlock() {
		BlockManager.getInstance().setPhoneBlocking(getContext(), phoneBlockOn);
		
		phoneBlockStatus.setText(phoneBlockOn ? "ON" : "OFF");
		phoneBlockStatus.setBackgroundResource(phoneBlockOn ? R.drawable.block_switch_on : R.drawable.block_switch_off);					
	}
	
	/**
	 * Toggles the settings whose switches are on and re-sends the enabled block and auto-clear
	 * states; disabled ones are not re-sent.
	 */
	public void applySettings() {
		if(networkSwitch.isOptionOn())
			settings.toggleNetwork();
		if(muteSwitch.isOptionOn())
			settings.toggleMute();
		if(powerSwitch.isOptionOn())
			settings.togglePowerMode();
		
		if(msgBlockOn)
			refreshMsgBlock();
		if(phoneBlockOn)
			refreshPhoneBlock();
		if(autoClearOn)
			refreshAutoClear();
	}

	@Override
	public void onSmsBlocked(int blockedNo) {
		// Posting makes the title update run from the view's message queue rather than inside the
		// BlockManager callback.
		if(msgBlockTitle != null) {
			msgBlockTitle.post(new MsgTitleUpdater(this));
		}
	}

	/**
	 * Must run before setShown, since the window manager and all child views are looked up here.
	 */
	public void attach(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		statusLine = findViewById(R.id.statusLine);
		secondLine = findViewById(R.id.secondLine);
		thirdLine = findViewById(R.id.thirdLine);
		
		initSwitches();
		// restore switches status
		networkSwitch.setOptionOn(!settings.isNetworkOn());
		muteSwitch.setOptionOn(settings.isMuteOn());
		powerSwitch.setOptionOn(settings.isPowerModeOn());
		
		initMemBar();
		initMsgBlock();
		initPhoneBlock();
		// Registered after the titles exist, so the block callbacks can post to them.
		BlockManager.getInstance().addListener(this);
		
		setOnClickListener(new OpWndClickListener(this));
		
		settings.loadStates();
	}
	

	public void setShown(boolean isAttached, Context context) {
		// Matching states return early, so the view is never added or removed twice.
		if(isAttached == attached)
			return;
		
		attached = isAttached;
		if(isAttached) {
			WindowManager.LayoutParams wmlp = (WindowManager.LayoutParams) this.getLayoutParams();
			boolean isFirstAttach = (wmlp == null);
			if(isFirstAttach) { // First time attach
				// The first attach creates params at 0,0; later shows reuse the kept params.
				wmlp = ConfigLoader.createWindowParams(this, 0, 0);
			}

			// change layout size according to orientation status
			DisplayMetrics dm = ConfigLoader.getDisplayMetrics();
			int orient = context.getResources().getConfiguration().orientation;
			
			boolean isLandscape = (orient == Configuration.ORIENTATION_LANDSCAPE);
			if(isLandscape) {
				// In landscape the rows take two thirds of the screen width, for example 1920 px
				// gives 1280.
				ConfigLoader.setViewWidth(statusLine, dm.widthPixels * 2 / 3);
				ConfigLoader.setViewWidth(secondLine, dm.widthPixels * 2 / 3);
				ConfigLoader.setViewWidth(thirdLine, dm.widthPixels * 2 / 3);
			}
			else {
				ConfigLoader.setViewWidth(statusLine, dm.widthPixels);
				ConfigLoader.setViewWidth(secondLine, dm.widthPixels);
				ConfigLoader.setViewWidth(thirdLine, dm.widthPixels);
			}
			// Everything, including the memory bar, is refreshed before the view is added.
			refreshStatus(false);
			 
			wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
			windowManager.addView(this, wmlp);
			
			// Posted so it runs after layout, when getBottom holds the real height.
			if(isLandscape && lastOrientation != Configuration.ORIENTATION_LANDSCAPE) // switched to landscape, adjust height
				this.post(new ViewHeightAdjuster(this));
			else if(!isLandscape && lastOrientation == Configuration.ORIENTATION_LANDSCAPE) { // switched back from landscape, recover height
				// Coming back to portrait resets every switch tile to 100dp.
				int smallHeight = ConfigLoader.dpToPx(100);
				ConfigLoader.setViewHeight(networkSwitch, smallHeight);
				ConfigLoader.setViewHeight(muteSwitch, smallHeight);
				ConfigLoader.setViewHeight(powerSwitch, smallHeight);
			}
			lastOrientation = orient;					
		}
		else { // remove from wnd manager
			windowManager.removeView(this);
		}
	}
	
	public void syncSettings() {
		// Undoes the changes: a network switch that is on means the network was turned off, so it
		// is turned back on; mute and power are toggled off if on.
		if(networkSwitch.isOptionOn() && !settings.isNetworkOn())
			settings.toggleNetwork();
		if(muteSwitch.isOptionOn() && settings.isMuteOn())
			settings.toggleMute();
		if(powerSwitch.isOptionOn() && settings.isPowerModeOn())
			settings.togglePowerMode();
		
		if(msgBlockOn) {
			// Clears the flag just for the refresh call, so the system side is switched off while
			// the panel keeps its choice for the next show.
			msgBlockOn = false;
			refreshMsgBlock();	
			msgBlockOn = true;
		}
		
		if(phoneBlockOn) {
			phoneBlockOn = false;
			refreshPhoneBlock();		
			phoneBlockOn = true;
		}
		
		if(autoClearOn) {
			autoClearOn = false;
			refreshAutoClear();
			autoClearOn = true;
		}
	}
	
	@Override
	public void onSwitchChanged(SysSwitchView switchWidget, boolean isOn) {
		// The setting toggles whatever isOn says; refreshStatus then redraws the switches from the
		// settings.
		if(switchWidget == networkSwitch)
			settings.toggleNetwork();
		else if(switchWidget == muteSwitch)
			settings.toggleMute();
		else if(switchWidget == powerSwitch)
			settings.togglePowerMode();
		
		refreshStatus(true);
	}

	@Override
	public void onCallBlocked(String phoneNumber) {
		if(phoneBlockTitle != null) {
			phoneBlockTitle.post(new PhoneTitleUpdater(this));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Any orientation change while shown hands control to the info window; the next setShown
		// recomputes the sizes for the new orientation.
		if(newConfig.orientation != lastOrientation) {
			FloatWndManager.getInstance().showInfoWnd();
		}
	}
}
