/*
 * Parcelable contract for an issue record exposing read-only string identifiers, paths and its
 * linked media and product.
 */
package com.dravatix.viewer;

import android.os.Parcelable;

public interface IIssue extends Parcelable {
	public String getIssueId();	
	public String getIssueName();	
	public String getIssueDesc();	
	public String getLastPageName();	
	public String getContentPath();
	public String getMediaId();
	public String getProductId();
}
