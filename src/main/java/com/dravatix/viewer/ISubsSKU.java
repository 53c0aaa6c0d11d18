/*
 * Read-only pair of a product id and a title.
 */
package com.dravatix.viewer;

public interface ISubsSKU {
	public String getProductId();
	public String getTitle();
}
