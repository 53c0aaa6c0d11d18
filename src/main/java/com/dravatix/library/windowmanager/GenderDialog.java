/*
 * Asks the user for a gender with two buttons, passes "M" or "F" to DEFINE.setGender and closes.
 * It follows the same order as AgeDialog: build creates the dialog, onCreate inflates the layout,
 * sets fonts and registers the click listener, and onClick needs those fields to be set.
 */
package com.dravatix.library.windowmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordalor.musicandtoys.R;
import com.dravatix.library.DEFINE;

public class GenderDialog extends AlertDialog implements View.OnClickListener {

	public static GenderDialog build (Context context) {
		return new GenderDialog(context);
	}
	
	private TextView title, description, maletext,femaletext;
	private RelativeLayout male,female;

	protected GenderDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view has to be set before the lookups below, otherwise findViewById finds
		// nothing.
		setContentView(R.layout.gender_dialog);
		title = (TextView) findViewById(R.id.dialog_title);
		description = (TextView) findViewById(R.id.dialog_message);
		maletext= (TextView) findViewById(R.id.maletext);
		femaletext= (TextView) findViewById(R.id.femaletext);
		title.setTypeface(DEFINE.nanum_bold_face);
		description.setTypeface(DEFINE.nanum_face);
		maletext.setTypeface(DEFINE.nanum_face);
		femaletext.setTypeface(DEFINE.nanum_face);
		male = (RelativeLayout) findViewById(R.id.button1);
		male.setOnClickListener(this);
		female = (RelativeLayout) findViewById(R.id.button2);
		female.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tapping button1 (male) passes "M" and tapping button2 (female) passes "F". Any other id
		// falls through with nothing recorded.
		if (v.getId() == male.getId()) {
			DEFINE.setGender("M",false);
		} else if (v.getId() == female.getId()) {
			DEFINE.setGender("F",false);
		}
		// The dialog closes after any click, whether or not a gender was recorded.
		this.dismiss();
	}
}
