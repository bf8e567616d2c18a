/*
 * Reads current memory figures and shows the free share as a percentage and the free amount as a
 * label on the memory bar, which it reaches through its ClearMemThread's listener chain.
 */
package com.lorlezo.gameopt.floatWnd;

import com.lorlezo.gameopt.device.MemoryInfoReader;

class MemoryInfoUpdater implements Runnable {

	final ClearMemThread owner;
	
	MemoryInfoUpdater(ClearMemThread clearMemThread) {
		this.owner = clearMemThread;
	}
	
	@Override
	public void run() {
        MemoryInfoReader memReader = new MemoryInfoReader(owner.listener.owner.getContext());
        // Both figures are divided by 1024 before use, and the label shows the divided free value
        // with an "M" suffix.
        long avail = memReader.availMem / 1024;
        long total = memReader.totalMem / 1024;
        
        // 20 is a fallback used only when the total is zero, which also avoids dividing by zero;
        // for example, avail 512 and total 2048 give 25.
        int progress = 20;
        if (total != 0) {
        	progress = (int) (avail * 100 / total);
        }
        
        RoundProgressBar memBar = owner.listener.owner.memBar;
        memBar.setProgress(progress);
        memBar.setLabel(avail + "M");
        memBar.setTag(null);
	}

}
