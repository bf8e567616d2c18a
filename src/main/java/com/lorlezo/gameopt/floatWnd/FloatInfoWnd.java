/*
 * A small draggable floating view held in the system window manager. attach fetches the
 * WindowManager and then calls setAttached(true), so it must run before any other setAttached
 * call, because windowManager starts null. Attaching adds the view at the position saved in
 * OptPreferences; detaching saves the current position and removes the view. A touch that moves
 * more than 5 pixels drags the window. Any other touch falls through to the click handler, which
 * detaches this view and asks FloatWndManager to show the operation window.
 */
package com.lorlezo.gameopt.floatWnd;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lorlezo.gameopt.device.ConfigLoader;
import com.lorlezo.gameopt.whitelist.OptPreferences;

public class FloatInfoWnd extends LinearLayout implements View.OnClickListener  {
	private boolean attached = false; 
	private WindowManager windowManager = null;
	
	/**
	 * Distance from the finger to the window origin, recorded on ACTION_DOWN, so the window keeps
	 * the same grab point while it follows the finger.
	 */
	private float offsetX=0, offsetY=0;
	private float downX=0, downY=0;
	private boolean dragging = false;
	
	public FloatInfoWnd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Places the window so the grabbed point stays under the finger. For example, a window at
	 * x=100 touched at rawX=130 gives offsetX=30; with the finger at 180 the window moves to
	 * x=150.
	 */
	private void updatePosition(float curX, float curY) {
		if(!attached) {
			Log.e("FloatInfoWnd", "updateViewPos when not attached to WndMgr");
			return;
		}

		WindowManager.LayoutParams wmlp = (WindowManager.LayoutParams) this.getLayoutParams();
		if(wmlp != null) {
			wmlp.x = (int)(curX - offsetX);
			wmlp.y = (int)(curY - offsetY);
			windowManager.updateViewLayout(this, wmlp);
		}
	}
	
	public void attach(Context context) {
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		setOnClickListener(this);
		setAttached(true);
	}
	
	public void setAttached(boolean isAttached) {
		// A repeated call with the current state returns here, so addView and removeView never run
		// twice in a row.
		if(isAttached == attached)
			return;
		
		attached = isAttached;
		if(isAttached) {
			WindowManager.LayoutParams wmlp = (WindowManager.LayoutParams) this.getLayoutParams();
			// The params are null only before the first addView; later attaches reuse the params
			// the view kept, and with them its last position.
			if(wmlp == null) { // First time attach
				int[] positionXY = OptPreferences.getInstance().getFloatPosition();
				
				wmlp = ConfigLoader.createWindowParams(this, positionXY[0], positionXY[1]);
				int[] sizeWH = ConfigLoader.measureView(this);
				wmlp.width = sizeWH[0];
				wmlp.height = sizeWH[1];			
			}
			windowManager.addView(this, wmlp);
			
		}
		else {
			WindowManager.LayoutParams wmlp = (WindowManager.LayoutParams) this.getLayoutParams();
			if(wmlp != null) {
				// The saved position is what the next first-time attach reads back.
				OptPreferences.getInstance().saveFloatPosition(wmlp.x, wmlp.y);
			}
			windowManager.removeView(this);
		}
	}
	
	@Override
	public void onClick(View view) {
		this.setAttached(false);
		FloatWndManager.getInstance().showOperationWnd();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float curX = event.getRawX(), curY = event.getRawY();
		boolean handled = true;
		
		switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	WindowManager.LayoutParams wmlp = (WindowManager.LayoutParams) this.getLayoutParams();
	    		if(wmlp != null) {
	    			offsetX = curX - wmlp.x;
	    			offsetY = curY - wmlp.y;
	    			downX = curX; downY = curY;
	    		}
	        	break;
	        case MotionEvent.ACTION_UP:
	        	// An up event without a drag falls through to super.onTouchEvent, which is what
	        	// fires onClick.
	        	if(dragging) {
		        	dragging = false;
					updatePosition(curX, curY);
					offsetY = offsetX = 0;
					return handled;
	        	}
	        	break;
	        case MotionEvent.ACTION_MOVE:
	        	if(dragging) {
					updatePosition(curX, curY);
					return handled;
	        	}
	        	
	        	// start dragging once the finger moved more than 5 pixels
	        	int deltaX = (int)Math.abs(curX - downX), deltaY = (int)Math.abs(curY - downY);
	        	// The move is consumed even below the threshold, and dragging stays on until the
	        	// next ACTION_UP.
	        	dragging = (deltaX > 5 || deltaY > 5);
	        	return handled;
        	default:
        		break;
		}
		return super.onTouchEvent(event);
	}
}
