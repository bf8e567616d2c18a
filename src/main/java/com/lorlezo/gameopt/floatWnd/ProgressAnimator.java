/*
 * Moves a RoundProgressBar's progress toward a target in about 14 steps. setTarget computes the
 * direction and step size, then schedules the bar's progressModel on the bar's handler. Each run
 * advances one step and reposts itself every 28 ms until it reaches the target.
 */
package com.lorlezo.gameopt.floatWnd;

class ProgressAnimator implements Runnable {

	final RoundProgressBar bar;
	private boolean increasing;
	private int target;
	private int step;
	private int delay;
	
	ProgressAnimator(RoundProgressBar bar) {
		this.bar = bar;
		this.increasing = true;
		this.target = 0;
		this.step = 0;
		this.delay = 0;
	}
	
	public int getTarget() {
		return target;
	}
	
	public void setTarget(int target) {
		final int cur = bar.getProgressImpl();
		increasing = (cur < target);
		this.target = target;
		
		// This is true exactly when the current value differs from the target; an equal target
		// takes the else branch and just cancels any pending step.
		boolean needAnimation = (increasing && this.target > cur) || (!increasing && this.target < cur);
		
		if (needAnimation) {
			this.delay = 28;
			// The step splits the distance into 14 parts: going from 20 to 90 gives 70/14 = 5. A
			// distance under 14 gives 0, which is raised to 1, so going from 0 to 10 takes 10
			// ticks.
			this.step = Math.abs(cur - this.target) / 14;
			if (this.step == 0) this.step = 1;
			// Pending steps are removed before posting, so only one chain of steps runs at a time.
			bar.handler.removeCallbacks(bar.progressModel);
			bar.handler.postDelayed(bar.progressModel, delay);
		} else {
			bar.setProgressImpl(this.target);
			bar.handler.removeCallbacks(bar.progressModel);
		}
	}
	
	@Override
	public void run() {
		final int cur = bar.getProgressImpl();
		final int next = cur + (increasing ? step : -step);
		// The last step is clamped to the target so it never overshoots: with cur 85, step 5 and
		// target 88, next is 90, so 88 is set and nothing more is posted.
		final boolean completed = (increasing && next >= target) || (!increasing && next <= target);
		final int progress = completed ? target : next;
        bar.setProgressImpl(progress);
        if (!completed) {
        	bar.handler.postDelayed(bar.progressModel, delay);
        }
	}

}
