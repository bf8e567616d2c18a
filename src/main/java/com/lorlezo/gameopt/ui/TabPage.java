/*
 * Contract for pages hosted by MainActivity. attachTo returns false to refuse hosting, and the
 * other methods receive selection changes and activity lifecycle events.
 */
package com.lorlezo.gameopt.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public interface TabPage
{
    boolean attachTo(Context context, RelativeLayout parent, LayoutInflater inflater);
    
    String getTitle();

    void setSelected(boolean selected);
    void onDestroy();
    void onPause();
    void onResume();
}
