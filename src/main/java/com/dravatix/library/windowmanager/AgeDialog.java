/*
 * Shows a dialog with five age buttons, passes the chosen age group to DEFINE.setAgeGroup and then
 * closes. Callers get an instance from build; the views are inflated, given fonts and wired to
 * this listener only in onCreate. So every field stays null until the dialog is shown, and onClick
 * depends on onCreate having run first.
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

public class AgeDialog extends AlertDialog implements View.OnClickListener {

	public static AgeDialog build (Context context) {
		return new AgeDialog(context);
	}

	private TextView title, description, age10TV, age20TV, age30TV, age40TV, age50TV;
	private RelativeLayout btnAge10,btnAge20,btnAge30,btnAge40,btnAge50;
	
	/**
	 * Protected, so code outside this package and its subclasses has to create the dialog through
	 * build.
	 */
	protected AgeDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they would find no views
		// and the later setTypeface and setOnClickListener calls would fail.
		setContentView(R.layout.age_dialog);
		title = (TextView) findViewById(R.id.dialog_title);
		description = (TextView) findViewById(R.id.dialog_message);
		age10TV= (TextView) findViewById(R.id.age10text);
		age20TV= (TextView) findViewById(R.id.age20text);
		age30TV= (TextView) findViewById(R.id.age30text);
		age40TV= (TextView) findViewById(R.id.age40text);
		age50TV= (TextView) findViewById(R.id.age50text);
		title.setTypeface(DEFINE.nanum_bold_face);
		description.setTypeface(DEFINE.nanum_face);
		age10TV.setTypeface(DEFINE.nanum_face);
		age20TV.setTypeface(DEFINE.nanum_face);
		age30TV.setTypeface(DEFINE.nanum_face);
		age40TV.setTypeface(DEFINE.nanum_face);
		age50TV.setTypeface(DEFINE.nanum_face);
		// The five layout buttons map to age groups in order: button1 to button5 become "10" to
		// "50".
		btnAge10 = (RelativeLayout) findViewById(R.id.button1);
		btnAge10.setOnClickListener(this);
		btnAge20 = (RelativeLayout) findViewById(R.id.button2);
		btnAge20.setOnClickListener(this);
		btnAge30 = (RelativeLayout) findViewById(R.id.button3);
		btnAge30.setOnClickListener(this);
		btnAge40 = (RelativeLayout) findViewById(R.id.button4);
		btnAge40.setOnClickListener(this);
		btnAge50 = (RelativeLayout) findViewById(R.id.button5);
		btnAge50.setOnClickListener(this);
	}

	@Override
	public void onClick(@SuppressWarnings("hiding") View v) {
		// Each branch matches the clicked view's id against one button's id. For example, tapping
		// button3 misses the first two tests, matches btnAge30 and passes "30".
		if (v.getId() == btnAge10.getId()) {
			DEFINE.setAgeGroup("10", false);
		} else if (v.getId() == btnAge20.getId()) {
			DEFINE.setAgeGroup("20", false);
		} else if (v.getId() == btnAge30.getId()) {
			DEFINE.setAgeGroup("30", false);
		} else if (v.getId() == btnAge40.getId()) {
			DEFINE.setAgeGroup("40", false);
		} else if (v.getId() == btnAge50.getId()) {
			DEFINE.setAgeGroup("50", false);
		}
		// Runs after every branch, including when no id matched, so any click on this listener
		// closes the dialog.
		this.dismiss();
	}
}
