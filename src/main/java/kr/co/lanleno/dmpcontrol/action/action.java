/*
 * Base for ad actions: it keeps the ad's content, and execute runs the subclass's doAction on the
 * view.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.view.View;

import kr.co.lanleno.dmpcontrol.main.adContent;

/**
 * 광고 클릭 등에 따른 동작.
 */
public abstract class action {
	protected adContent mContent;

	public action(adContent content) {
		mContent = content;
	}

	public abstract void doAction(View v);

	public void execute(View v) {
		doAction(v);
	}
}
