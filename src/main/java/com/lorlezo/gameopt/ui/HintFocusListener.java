/*
 * Clears an EditText's hint while it has focus and restores the text kept in its tag when focus
 * leaves. FeedbackDialog.bindHint stores that tag before attaching this listener.
 */
package com.lorlezo.gameopt.ui;

import android.view.View;
import android.widget.EditText;

class HintFocusListener implements View.OnFocusChangeListener
{
    final FeedbackDialog owner;

    HintFocusListener(FeedbackDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        EditText editText = (EditText) v;
        if (hasFocus)
        {
            editText.setHint("");
        }
        else
        {
            editText.setHint((String) editText.getTag());
        }
    }
}
