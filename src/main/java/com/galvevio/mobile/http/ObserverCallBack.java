/*
 * Receives a request's parsed AutoType, or null, with its request id.
 */
package com.galvevio.mobile.http;

import com.galvevio.mobile.bean.AutoType;

public interface ObserverCallBack {
	public void back(AutoType data, int funId);
}
