/*
 * Concrete IHttpApi whose six-argument doHttpRequest passes straight to
 * AbstractHttpApi.executeHttpRequest; the two-argument doHttpRequest and createHttpPost return
 * null.
 */
package com.galvevio.mobile.http;

import android.content.Context;

import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.error.AnyCheckException;
import com.galvevio.mobile.parser.Parser;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class AnyCHeckHttpApiImpl extends AbstractHttpApi
{

	public AnyCHeckHttpApiImpl(DefaultHttpClient httpClient)
	{
		super(httpClient);
	}

	public AnyCHeckHttpApiImpl(DefaultHttpClient httpClient, String clientVersion)
	{
		super(httpClient, clientVersion);
	}

	@Override
	public AutoType doHttpRequest(boolean isCache,Context context, String url, HttpRequestBase httpRequestBase, String dbUrl, Parser<? extends AutoType> parser)
			throws AnyCheckException, IOException
	{
		// Returns the parsed result of a 200 response or throws AnyCheckException for other status
		// codes; network failures surface as IOException after the request is aborted.
		return executeHttpRequest(isCache,context, url, httpRequestBase,dbUrl, parser);
	}

	@Override
	public AutoType doHttpRequest(HttpRequestBase httpRequestBase, Parser<? extends AutoType> parser) throws AnyCheckException,
			IOException
	{
		return null;
	}

	@Override
	public HttpPost createHttpPost(String url, List<NameValuePair> params)
	{
		return null;
	}

}
