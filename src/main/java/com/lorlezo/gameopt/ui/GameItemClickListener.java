/*
 * Reacts to a tap in the game list. It looks the game up by list position, switches the tab to its
 * start view, spins the rotate animation kept on GamesTab and starts a CleanMemoryThread. The
 * animation object is created once and reused, and taps are ignored while it is running.
 */
package com.lorlezo.gameopt.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;

import com.lorlezo.gameopt.R;
import com.lorlezo.gameopt.whitelist.GameDbManager;
import com.lorlezo.gameopt.model.GameInfo;

/**
 * Runs the memory clean for the tapped game, with a spinner shown until CleanMemoryThread reports
 * back.
 */
class GameItemClickListener implements AdapterView.OnItemClickListener
{

    final GamesTab owner;

    GameItemClickListener(GamesTab owner)
    {
        this.owner = owner;
    }

    private void startCleaning()
    {
        new CleanMemoryThread(this).start();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        // Drops the tap while the rotation has started and not ended, so no second clean starts
        // from here during a spin.
        if ((owner.rotateAnimation != null) && owner.rotateAnimation.hasStarted() && !owner.rotateAnimation.hasEnded())
        {
            return;
        }

        // The list position is used directly as the index into GameDbManager; a null result leaves
        // the screen unchanged.
        GameInfo game = GameDbManager.getInstance().getGame(position);

        if (game == null)
        {
            return;
        }

        owner.startView.setVisibility(View.VISIBLE);
        owner.optionsView.setVisibility(View.GONE);

        if (owner.rotateAnimation == null)
        {
            // Spins from 360 to 0 degrees around the view's centre, one turn per 600 ms, repeating
            // forever at constant speed, so it never ends on its own.
            owner.rotateAnimation = new RotateAnimation(360.f, 0.f, Animation.RELATIVE_TO_SELF, 0.5f, 
                    Animation.RELATIVE_TO_SELF, 0.5f);
            owner.rotateAnimation.setDuration(600L);
            owner.rotateAnimation.setRepeatMode(Animation.RESTART);
            owner.rotateAnimation.setRepeatCount(Animation.INFINITE);
            owner.rotateAnimation.setInterpolator(new LinearInterpolator());
        }

        owner.animationView.startAnimation(owner.rotateAnimation);

        // Restarts the reused animation's clock when it is not currently running, such as after an
        // earlier run has ended.
        if (owner.rotateAnimation.hasEnded() || !owner.rotateAnimation.hasStarted())
        {
            owner.rotateAnimation.startNow();
        }

        owner.optTipText.setText(owner.context.getString(R.string.pre_opt_tip));

        owner.gameNameText.setText(game.name);
        // The GameInfo itself is kept in the name view's tag next to its displayed name.
        owner.gameNameText.setTag(game);

        startCleaning();
    }

}
