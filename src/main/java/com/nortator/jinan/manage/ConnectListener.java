/*
 * Callback that reports a connection state as an int.
 */
package com.nortator.jinan.manage;

public interface ConnectListener {
	
	public void onConnect(int state);
}
