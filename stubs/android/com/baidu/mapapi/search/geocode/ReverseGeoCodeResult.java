/* Stand-in for the Baidu map SDK's ReverseGeoCodeResult, written for this app's build: the outcome of GeoCoder.reverseGeoCode and the address found. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final String address;

    ReverseGeoCodeResult(ERRORNO error, String address) {
        this.error = error;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
