/*
 * Takes one selector entry as text, action and source strings.
 */
package com.dravatix.sdk.view;

public interface IN2GSeletor {
	public void setSelector(String text, String action, String source);
}
