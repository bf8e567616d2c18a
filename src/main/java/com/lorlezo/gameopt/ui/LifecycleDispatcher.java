/*
 * Process-wide singleton that passes activity pause and resume on to registered LifecycleListeners
 * in registration order. MainActivity calls dispatchPause and dispatchResume from its own onPause
 * and onResume. This class has no removal method, and a listener added twice is called twice.
 */
package com.lorlezo.gameopt.ui;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LifecycleDispatcher
{
    /**
     * Created eagerly when the class loads.
     */
    private static LifecycleDispatcher instance = new LifecycleDispatcher();
    private List<LifecycleListener> listeners = new LinkedList<LifecycleListener>();

    private LifecycleDispatcher()
    {

    }

    public static LifecycleDispatcher getInstance()
    {
        return instance;
    }

    public void addListener(LifecycleListener listener)
    {
        listeners.add(listener);
    }

    public void dispatchPause()
    {
        Iterator<LifecycleListener> iter = listeners.iterator();

        while (iter.hasNext())
        {
            LifecycleListener item = iter.next();
            item.onPause();
        }
    }

    public void dispatchResume()
    {
        Iterator<LifecycleListener> iter = listeners.iterator();

        while (iter.hasNext())
        {
            LifecycleListener item = iter.next();
            item.onResume();
        }
    }
}
