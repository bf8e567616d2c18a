/*
 * Callback pair that LifecycleDispatcher invokes when the main activity pauses or resumes.
 */
package com.lorlezo.gameopt.ui;

public interface LifecycleListener
{
    public void onPause();

    public void onResume();
}
