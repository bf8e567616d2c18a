/*
 * Main screen of the app. On create it inflates the root layout, initializes the app-wide
 * singletons, may overlay a version intro, adds the games tab with its footer label, and sends
 * reports plus a silent update check when Wi-Fi is on. Tabs are kept in two parallel lists, pages
 * and footer labels, indexed alike; selectTab recolours the labels and toggles the pages. The
 * options key opens a context menu on the tab container whose items run an update check, feedback,
 * share or about. Pause, resume and destroy are passed on to the dispatcher and to every tab.
 */
package com.lorlezo.gameopt.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlezo.gameopt.R;
import com.lorlezo.gameopt.crash.CrashHandler;
import com.lorlezo.gameopt.whitelist.OptPreferences;
import com.lorlezo.gameopt.remote.ReportManager;
import com.lorlezo.gameopt.service.DemonCommands;
import com.lorlezo.gameopt.device.ConfigLoader;
import com.lorlezo.gameopt.device.ShareUtil;
import com.lorlezo.gameopt.device.SystemSwitch;
import com.lorlezo.gameopt.device.WifiUtil;

import java.util.ArrayList;

public class MainActivity extends Activity {
    
    /**
     * Created on the first check and reused, so UpdateChecker's own idle guard can block a second
     * check while one is running.
     */
    private UpdateChecker updateChecker = null;

	/**
	 * Parallel to tabViews: index i in both lists is the same tab, and each footer label's tag
	 * holds that index.
	 */
	private ArrayList<TabPage> tabs = new ArrayList<TabPage>();
	
	private ArrayList<TextView> tabViews = new ArrayList<TextView>();
	
	RelativeLayout tabContainer = null;
	
	RelativeLayout rootLayout = null;
	
	/**
	 * Non-null only while the version intro overlay is shown; VersionIntroClickListener removes it
	 * and clears this field.
	 */
	View versionIntroView = null;
    
    private void setupShareAndMoreButtons()
    {
        findViewById(R.id.imgShare).setOnClickListener(new ShareClickListener(this));
        findViewById(R.id.imgMore).setOnClickListener(new ShowMenuClickListener(this));
    }
    
    /**
     * -1 means no tab is selected.
     */
    private int selectedTab = -1;
    
    void selectTab(int index)
    {
    	// Reselecting the current tab does nothing. Otherwise the old label gets the unselected
    	// colours and its page is deselected, then the new one is coloured and selected; index -1
    	// only clears the selection. For example, selectTab(0) from -1 colours label 0 and calls
    	// setSelected(true) on tab 0.
    	if (selectedTab != index)
    	{
	    	if (selectedTab != -1)
	    	{
	    		int color = getResources().getColor(R.color.tabUnSelText);
	    		tabViews.get(selectedTab).setTextColor(color);
	    		
	    		color = getResources().getColor(R.color.tabUnSelBkg);
	    		tabViews.get(selectedTab).setBackgroundColor(color);
	    		
	    		tabs.get(selectedTab).setSelected(false);
	    		
	    		selectedTab = -1;
	    	}
	    	
	    	if (index != -1)
	    	{
	    		selectedTab = index;
	    		
	    		int color = getResources().getColor(R.color.tabSelText);
	    		tabViews.get(selectedTab).setTextColor(color);
	    		
	    		color = getResources().getColor(R.color.tabSelBkg);
	    		tabViews.get(selectedTab).setBackgroundColor(color);
	    		
	    		tabs.get(selectedTab).setSelected(true);
	    	}
    	}
    }
    
    private void addTab(TabPage tab)
    {
    	String title = tab.getTitle();
    	LayoutInflater inflater = getLayoutInflater();
    	RelativeLayout container = (RelativeLayout)findViewById(R.id.tabContainer);
    	
    	// A tab whose attachTo returns false gets no footer label and joins neither list, so the
    	// two lists stay aligned.
    	if (tab.attachTo(this, container, inflater))
    	{    		
	    	LinearLayout linearLayout = (LinearLayout)(findViewById(R.id.appFoot));
	    	TextView textView = new TextView(this);
	    	textView.setText(title);
	    	textView.setGravity(Gravity.CENTER);
    	
	    	textView.setBackgroundColor(getResources().getColor(R.color.tabUnSelBkg));
	    	textView.setTextColor(getResources().getColor(R.color.tabUnSelText));
	    	LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    	// With wrap width and weight 1, leftover footer width is split equally among all
	    	// labels.
	    	linearLayoutParams.weight = 1.0f;
	    	textView.setLayoutParams(linearLayoutParams);
	    	
	    	linearLayout.addView(textView);
	    	tabViews.add(textView);
	    	
	    	// Set before tabs.add, so tabs.size() is the index this tab is about to take in both
	    	// lists, e.g. 0 for the first tab.
	    	textView.setTag(tabs.size());
	    	textView.setOnClickListener(new TagItemClickListener(this));
	    	
			tab.setSelected(false);
	    	tabs.add(tab);
    	}
    }

    private void checkForUpdate(boolean showDialog)
    {
        if (updateChecker == null)
        {
            updateChecker = new UpdateChecker();
        }
        
        // setContext also clears the shared cancelled flag before the check starts.
        updateChecker.setContext(this);
        updateChecker.checkForUpdate(showDialog);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        
        switch (itemId)
        {
        case R.id.update:
        {
            checkForUpdate(true);
            break;
        }
        case R.id.feedback:
        {
            new FeedbackDialog(this).show();
            break;
        }
        case R.id.share:
        {
            ShareUtil.shareApp(this);
            break;
        }
        case R.id.about:
        {
            new AboutDialog(this).show();
            break;
        }
        default:;
        }
        // Returns false for every item, handled or not.
        return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // init all static objects
        LayoutInflater inflater = getLayoutInflater();        
        // Inflated with no parent, then set as the content view; rootLayout is kept so the version
        // intro can be added over it.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.activity_main,  null);
        setContentView(rootLayout);
        
        // OptPreferences must be initialized here before isVersionChanged and the report checks
        // below use it.
        SystemSwitch.init(getApplicationContext());
        CrashHandler.getInstance().init(getApplicationContext());
        ReportManager.getInstance().init(getApplicationContext());
        OptPreferences.getInstance().init(getApplicationContext());
        ConfigLoader.init(getApplicationContext());
        
        boolean versionChanged = OptPreferences.getInstance().isVersionChanged();
        if (versionChanged)
        {
        	// The overlay is added last in the root layout, on top of it; tapping it removes it
        	// and saves the current version.
        	versionIntroView = inflater.inflate(R.layout.version_intro, null);
        	versionIntroView.setOnClickListener(new VersionIntroClickListener(this));
        	rootLayout.addView(versionIntroView);
        }
        
        addTab(new GamesTab());
		selectTab(0);
		
        setupShareAndMoreButtons();
        
        DemonCommands.sendNormal(getApplicationContext());
        
        WifiUtil wifi = WifiUtil.getInstance();
        // Network reports and the silent update check run only when Wi-Fi is enabled. The device
        // info report is sent only while OptPreferences says it is needed, and is marked as sent
        // right after.
        if (wifi.isWifiEnabled())
        {
            ReportManager.getInstance().reportNetworkState(versionChanged);
            if (OptPreferences.getInstance().needsSysInfoReport())
            {
            	ReportManager.getInstance().reportDeviceInfo(this);
            	OptPreferences.getInstance().markSysInfoReported();
            }
            // false hides the progress and result dialogs, but an available update still shows the
            // update prompt, since showUpdateDialog does not check showDialogs.
            checkForUpdate(false);
        }
        
        // tabContainer is looked up here, and onCreateOptionsMenu uses it to open the context
        // menu.
        tabContainer = (RelativeLayout) findViewById(R.id.tabContainer);
        
        tabContainer.setOnCreateContextMenuListener(new ContextMenuListener(this));
    }
    
   
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Shows the tab container's context menu instead; returning false keeps the options menu
        // itself from appearing.
        tabContainer.showContextMenu();
        return false;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        int size = tabs.size();
        
        for (int index = 0; index < size; index++)
        {
        	tabs.get(index).onDestroy();
        }
        
        // Preferences are reset only after every tab has handled its destroy.
        OptPreferences.getInstance().reset();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Dispatcher listeners are notified before the tabs, on pause and on resume alike.
        LifecycleDispatcher.getInstance().dispatchPause();
        
        int size = tabs.size();
        
        for (int index = 0; index < size; index++)
        {
        	tabs.get(index).onPause();
        }        
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        LifecycleDispatcher.getInstance().dispatchResume();
        
        int size = tabs.size();
        
        for (int index = 0; index < size; index++)
        {
        	tabs.get(index).onResume();
        }
    }    
}
