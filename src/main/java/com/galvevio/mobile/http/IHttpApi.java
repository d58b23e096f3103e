/*
 * Request contract implemented by AbstractHttpApi and its subclass: build a GET or a POST from a
 * URL and a parameter list, and run a request whose response is parsed into an AutoType.
 */
package com.galvevio.mobile.http;

import android.content.Context;

import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.error.AnyCheckException;
import com.galvevio.mobile.parser.Parser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

public interface IHttpApi
{
	public AutoType doHttpRequest(HttpRequestBase httpRequestBase, Parser<? extends AutoType> parser) throws AnyCheckException,
			IOException;

	/**
	 * In AbstractHttpApi, isCache true stores the raw 200 body under dbUrl before parsing, and url
	 * itself is not used.
	 */
	public AutoType doHttpRequest(final boolean isCache, Context context, String url, HttpRequestBase httpRequestBase, String dbUrl,
			Parser<? extends AutoType> parser) throws AnyCheckException, IOException;// 用于同步方式

	public HttpPost createHttpPost(String url, List<NameValuePair> params);

	public HttpGet createHttpGet(String url, List<NameValuePair> params);
}
