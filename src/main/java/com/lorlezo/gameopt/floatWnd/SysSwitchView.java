/*
 * A tile with an icon and a text whose resources switch between an on pair and an off pair by
 * optionOn. Clicks go to a SwitchClickListener set in the attribute constructor. optionOn and
 * changedListener are package-visible; the listener is stored through setChangedListener.
 */
package com.lorlezo.gameopt.floatWnd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlezo.gameopt.R;

public class SysSwitchView extends RelativeLayout {
	/**
	 * Resource ids stay 0 until setResources runs.
	 */
	private int onIconRes=0, offIconRes=0, onTextRes=0, offTextRes=0;
	
	private ImageView icon=null;
	private TextView label=null;
	
	boolean optionOn=false;
	
	private SwitchClickListener clickHandler = new SwitchClickListener(this); 
	SwitchChangeListener changedListener=null;
	
	public SysSwitchView(Context context) {
		super(context);
	}
	
	public SysSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Only the attribute constructor routes clicks; a view built with the one-argument
		// constructor gets no click handler.
		clickHandler.target = this;
		super.setOnClickListener(clickHandler);
	}
	
	/**
	 * Children are found on first use and cached; a missing child is skipped and looked up again
	 * on the next refresh.
	 */
	final void refreshView() {
		if(icon == null)
			icon = (ImageView)findViewById(R.id.img);
		if(icon != null)
			icon.setImageResource(optionOn ? onIconRes : offIconRes);
		
		if(label == null)
			label = (TextView) findViewById(R.id.txt);
		if(label!= null)
			label.setText(optionOn ? onTextRes : offTextRes);
	}
	
	public void setResources(int onIcon, int offIcon, int onText, int offText) {
		onIconRes = onIcon;
		offIconRes = offIcon;
		onTextRes = onText;
		offTextRes = offText;
		
		refreshView();
	}
	public boolean isOptionOn() { return optionOn; }
	
	public void setChangedListener(SwitchChangeListener listener) { changedListener = listener; }
	
	/**
	 * Only redraws; it does not notify changedListener, so callers can restore state without
	 * triggering a toggle.
	 */
	public void setOptionOn(boolean isOn) {
		optionOn = isOn;
		refreshView();
	}
}
