/*
 * Adds no members to the activity contract and only marks the types that implement it.
 */
package com.dravatix.sdk.view;

public interface IN2GNewWindow extends IN2GActivity {

}
