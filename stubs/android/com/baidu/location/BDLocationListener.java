/* Stand-in for the Baidu location SDK's BDLocationListener, written for this app's build: receives fixes from LocationClient on the main thread. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
