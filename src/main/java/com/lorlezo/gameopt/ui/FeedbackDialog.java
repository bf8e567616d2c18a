/*
 * Builds the feedback dialog from its layout. It has two text fields whose hints clear while
 * focused, a submit button handled by FeedbackSubmitListener, and a cancel button that dismisses
 * the dialog.
 */
package com.lorlezo.gameopt.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorlezo.gameopt.R;

public class FeedbackDialog extends AlertDialog
{

	public FeedbackDialog(Context context) {
		super(context);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.feedback_dlg, null);
		
		setTitle(context.getResources().getString(R.string.feedback_title));
		
		EditText content = (EditText)view.findViewById(R.id.content);
		EditText contact = (EditText)view.findViewById(R.id.contract);
		
		bindHint(content);
		bindHint(contact);
		
		Button btnOk = (Button)view.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new FeedbackSubmitListener(this));
		// The button is made focusable and takes focus, so neither text field starts out focused
		// with its hint cleared.
		btnOk.setFocusable(true);
		btnOk.setFocusableInTouchMode(true);
		btnOk.requestFocus();
        btnOk.requestFocusFromTouch();
		
		Button btnCancel = (Button)view.findViewById(R.id.btnCancel);		
		btnCancel.setOnClickListener(new FeedbackCancelListener(this));
		setView(view);
	}
	
    private void bindHint(EditText editText)
    {
    	// The original hint is kept in the tag so HintFocusListener can restore it when focus
    	// leaves. getHint must not be null here.
    	editText.setTag(editText.getHint().toString());
    	editText.setOnFocusChangeListener(new HintFocusListener(this));
    }

}
