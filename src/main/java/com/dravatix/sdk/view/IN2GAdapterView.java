/*
 * Adds item name, count and extension properties, each readable and writable, to the base view
 * contract.
 */
package com.dravatix.sdk.view;

public interface IN2GAdapterView extends IN2GView {
	
	public String getItemName();

	public void setItemName(String itemName);

	public int getItemCount();

	public void setItemCount(int itemCount);

	public String getItemExtension();

	public void setItemExtension(String itemExtension);
}
