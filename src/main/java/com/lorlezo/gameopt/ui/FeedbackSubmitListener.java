/*
 * Handles the submit button. An empty content field shows the warning view and keeps the dialog
 * open; otherwise the contact and content text go to ReportManager.reportNamedString, a toast
 * confirms, and the dialog closes.
 */
package com.lorlezo.gameopt.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlezo.gameopt.R;
import com.lorlezo.gameopt.remote.ReportManager;

class FeedbackSubmitListener implements View.OnClickListener {
	
	 final FeedbackDialog owner;
	
	FeedbackSubmitListener(FeedbackDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		EditText content = (EditText)owner.findViewById(R.id.content);
		EditText contact = (EditText)owner.findViewById(R.id.contract);
		
		String contentText = content.getText().toString();
		
		if (contentText.isEmpty())
		{
			owner.findViewById(R.id.tvWarning).setVisibility(View.VISIBLE);
		}
		else
		{
			String contactText = contact.getText().toString();
			// Only the content is checked, so the contact text may be empty when sent.
			ReportManager.getInstance().reportNamedString(contactText, contentText);
			
			Toast toast = Toast.makeText(owner.getContext(), R.string.feedback_uploaded, Toast.LENGTH_LONG);
			toast.show();
			
			owner.dismiss();
		}
	}

}
