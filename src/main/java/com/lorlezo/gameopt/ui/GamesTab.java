/*
 * Builds the game-launch tab: it inflates the layout, binds the mute and network option toggles,
 * starts background loading of installed games and switches among the loading, no-game and grid
 * views. The worker threads GameLoadThread, GameQueryThread and GameChangedThread do not touch
 * views themselves; they post runnables to the shared handler, and those call refreshGameList.
 * attachTo must run before the lifecycle methods because it sets the context, views and receiver
 * that they use. Between onResume and onPause a receiver listens for the two broadcasts sent by
 * the static helpers.
 */
package com.lorlezo.gameopt.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlezo.gameopt.R;
import com.lorlezo.gameopt.adapter.TabGameItemAdapter;
import com.lorlezo.gameopt.whitelist.GameDbManager;
import com.lorlezo.gameopt.whitelist.OptPreferences;

public class GamesTab implements TabPage
{
    private View rootView = null;
    Context context = null;

    View optionsView = null;
    TextView muteLine = null;
    TextView netLine = null;
    View queryView = null;
    View noGameView = null;
    GridView gameList = null;
    TabGameItemAdapter adapter = null;
    View startView = null;
    TextView gameNameText = null;
    TextView optTipText = null;
    ImageView animationView = null;
    /**
     * While this animation is running, onResume keeps the start view shown instead of resetting to
     * the options.
     */
    RotateAnimation rotateAnimation = null;
    Runnable optTipRunnable = null;
    /**
     * Shown in the optimization tip and passed to the launch report.
     */
    long clearedMega = 0;

    private GameChangeReceiver changeReceiver = null;

    /**
     * Worker threads post view updates here, and the handler runs them on the looper of the thread
     * that creates the tab.
     */
    Handler handler = new Handler();


    /**
     * GameChangeReceiver picks this up only while the tab is resumed, and then re-reads game names
     * on a worker thread.
     */
    public static void sendGameChanged(Context context) {
        context.sendBroadcast(new Intent("com.lorlezo.gameopt.gamechanged"));
    }

    /**
     * Makes a resumed tab show its loading state through ShowLoadingRunnable.
     */
    public static void sendNeedQueryGames(Context context) {
        context.sendBroadcast(new Intent("com.lorlezo.gameopt.needquerygames"));
    }

    /*
        更新选项check图标的选中状态和背景色
     */
    final void updateCheckState(TextView candidate, boolean enabled) {
        // The click listeners read and flip the boolean kept in this tag, so it must be set before
        // the first click.
        candidate.setTag(enabled);

        Resources resources = this.context.getResources();
        int resId = enabled ? R.drawable.start_option_check_on : R.drawable.start_option_check_off;
        Drawable drawable = resources.getDrawable(resId);
        // setCompoundDrawables draws with the drawable's current bounds, so without this step the
        // icon would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        candidate.setCompoundDrawables(null, null, null, null);
        candidate.setCompoundDrawables(drawable, null, null, null);

        int colorId = enabled ? R.color.start_option_bkg_on : R.color.start_option_bkg_off;
        int color = resources.getColor(colorId);
        candidate.setBackgroundColor(color);
    }

    /*
        加载游戏信息，如果需要的话，重新查询
     */
    void loadGames(boolean force) {
        // A query runs on GameQueryThread when the preferences flag one as needed or the caller
        // forces it; otherwise nothing happens.
        boolean changed = OptPreferences.getInstance().isQueryNeeded();
        if (changed || force) {
            // 需要重新查询
            GameQueryThread task = new GameQueryThread(this);
            task.start();
        }
    }

    /*
        刷新游戏列表
     */
    final void refreshGameList(boolean changed) {
        // Notifying first makes getCount below reflect the latest data.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // A missing or empty adapter shows the retry view, and changed picks its message: true
        // gives queryGameNoGame and false gives queryGameNoNet.
        if (adapter == null || adapter.getCount() == 0) {
            noGameView.setVisibility(View.VISIBLE);
            Resources resources = context.getResources();
            int resId = changed ? R.string.queryGameNoGame : R.string.queryGameNoNet;
            String info = resources.getString(resId);
            TextView txtInfo = noGameView.findViewById(R.id.txtRetryInfo);
            txtInfo.setText(info);
            queryView.setVisibility(View.GONE);
            gameList.setVisibility(View.GONE);
        } else {
            noGameView.setVisibility(View.GONE);
            queryView.setVisibility(View.GONE);
            gameList.setVisibility(View.VISIBLE);
        }
    }

    private void initOptions() {
        optionsView = rootView.findViewById(R.id.start_options);
        muteLine = optionsView.findViewById(R.id.lineMute);
        muteLine.setOnClickListener(new MuteClickListener(this));
        netLine = optionsView.findViewById(R.id.lineNet);
        netLine.setOnClickListener(new NetClickListener(this));

        boolean mute = OptPreferences.getInstance().isSoMute();
        boolean net = OptPreferences.getInstance().isSoNet();
        updateCheckState(muteLine, mute);
        updateCheckState(netLine, net);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void setSelected(boolean selected) {
        // GONE is used rather than INVISIBLE, so a hidden tab takes no layout space.
        int visibleState = selected ? View.VISIBLE : View.GONE;
        rootView.setVisibility(visibleState);
    }

    @Override
    public boolean attachTo(Context context, RelativeLayout parent, LayoutInflater inflater) {
        // The context must be set before initOptions, which loads resources through it.
        this.context = context;
        //noinspection AndroidLintInflateParams
        rootView = inflater.inflate(R.layout.tab_games, null);

        gameList = rootView.findViewById(R.id.gameList);
        noGameView = rootView.findViewById(R.id.noGameUI);
        queryView = rootView.findViewById(R.id.queryGameUI);
        Button btnQuery = noGameView.findViewById(R.id.btnRetry);
        btnQuery.setOnClickListener(new RetryClickListener(this));

        initOptions();

        parent.addView(rootView);

        // 查询设备中的游戏软件列表
        GameDbManager.getInstance().init(context);

        // GameDbManager.init must come before this thread starts, because the thread calls
        // refreshGameNames on the same manager.
        new GameLoadThread(this).start();

        startView = rootView.findViewById(R.id.gameStart);
        gameNameText = startView.findViewById(R.id.tvGameName);
        optTipText = startView.findViewById(R.id.tvOptTip);
        animationView = startView.findViewById(R.id.animation);

        startView.setVisibility(View.GONE);
        optionsView.setVisibility(View.VISIBLE);

        optTipRunnable = new OptTipRunnable(this);

        // While no installed games are known, the loading view stays shown until a posted refresh
        // sets the real state.
        if (GameDbManager.getInstance().getInstalledCount() == 0) {
            queryView.setVisibility(View.VISIBLE);
            noGameView.setVisibility(View.GONE);
            gameList.setVisibility(View.GONE);
        }

        // The receiver is created here; onResume registers it and onPause unregisters it.
        if (changeReceiver == null) {
            changeReceiver = new GameChangeReceiver(this);
        }

        return true;
    }

    @Override
    public void onPause() {
        if (changeReceiver != null) {
            context.unregisterReceiver(changeReceiver);
        }
    }

    @Override
    public void onResume() {
        // Because this call is not forced, a new query runs only if the preferences say one is
        // needed.
        loadGames(false);
        if (changeReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.lorlezo.gameopt.gamechanged");
            filter.addAction("com.lorlezo.gameopt.needquerygames");
            context.registerReceiver(changeReceiver, filter);
        }
        // While a launch animation is still running the start view stays; otherwise the options
        // are shown again.
        if (rotateAnimation == null || rotateAnimation.hasEnded()) {
            optionsView.setVisibility(View.VISIBLE);
            startView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitle() {
        return "优化启动";
    }

}
