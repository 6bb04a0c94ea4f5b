/*
 * Stand-in for the Baidu location SDK's listener (the SDK is served by no registry): the callback
 * through which LocationClient hands over a fix, on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
