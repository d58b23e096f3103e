/* Stand-in for the Baidu map SDK's BitmapDescriptor, written for this app's build: the app only declares a field of this type. */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private BitmapDescriptor() {
    }
}
