/*
 * Adds source, restart value, action and target strings, each with getter and setter, to the base
 * view contract.
 */
package com.dravatix.sdk.view;

public interface IN2GImageView extends IN2GView {
	public String getSource();

	public void setSource(String source) ;

	public String getRestartValue();

	public void setRestartValue(String restartValue);
	
	public String getAction();

	public void setAction(String action);
	
	public String getTarget();
	
	public void setTarget(String target);
}
