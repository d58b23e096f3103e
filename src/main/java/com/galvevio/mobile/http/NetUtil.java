package com.galvevio.mobile.http;

import android.content.Context;

import com.galvevio.mobile.util.CommonUtils;

public class NetUtil {

	public static boolean isNetworkConnected(Context context) {
		return CommonUtils.isNetworkConnected(context);
	}
}
