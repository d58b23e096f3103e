/* Stand-in for the Baidu map SDK's BaiduMap, written for this app's build: draws nothing, but keeps the my-location state and the last camera change it was given. */
package com.baidu.mapapi.map;

public class BaiduMap {
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MapStatusUpdate lastMapStatusUpdate;

    BaiduMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        lastMapStatusUpdate = update;
    }

    public MapStatusUpdate getLastMapStatusUpdate() {
        return lastMapStatusUpdate;
    }

    public float getMaxZoomLevel() {
        return 21f;
    }
}
