/* Stand-in for the Baidu map SDK's GeoCodeResult, written for this app's build: a listener parameter type only; this stand-in does no forward geocoding. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
