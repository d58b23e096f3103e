/* Stand-in for the Baidu map SDK's MyLocationConfiguration, written for this app's build: only its LocationMode enum is used. */
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {
    private MyLocationConfiguration() {
    }

    public enum LocationMode {
        NORMAL
    }
}
