/*
 * Builds and runs Apache HttpClient requests for IHttpApi implementations. createHttpGet and
 * createHttpPost build requests whose target passes through serverUrl. executeHttpRequest sends
 * one request and maps its status code. For a 200 response, the body may be stored in the URL
 * cache under dbUrl and is then handed to the parser; every other code becomes an
 * AnyCheckException. The constructor supplies the client, and createHttpClient makes a plain one.
 */
package com.galvevio.mobile.http;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.galvevio.mobile.bean.AutoType;
import com.galvevio.mobile.db.DbAdapter;
import com.galvevio.mobile.db.DbHelper;
import com.galvevio.mobile.error.AnyCheckException;
import com.galvevio.mobile.parser.Parser;
import com.galvevio.mobile.util.JsonUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class AbstractHttpApi implements IHttpApi
{

	private DefaultHttpClient mHttpClient;
	private static AssetManager mAssetManager = null;
	/**
	 * Sent as the User-Agent header; it stays null when the one-argument constructor is used.
	 */
	private String mClientVersion;
	private DbAdapter mDb;

	public AbstractHttpApi(DefaultHttpClient httpClient)
	{
		mHttpClient = httpClient;
	}

	public AbstractHttpApi(DefaultHttpClient httpClient, String clientVersion)
	{
		mHttpClient = httpClient;

		// Any non-null clientVersion ends with the fixed package string stored; a null
		// clientVersion leaves the field null.
		if (clientVersion != null)
		{
			mClientVersion = clientVersion;
			mClientVersion = "com.galvevio.mobile";
		}
	}

	public final static DefaultHttpClient createHttpClient(Context context) throws Exception
	{
		Log.e("TAG", "createHttpClient****************");
		DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
		return localDefaultHttpClient;
	}

	@Override
	public HttpGet createHttpGet(String realURL, List<NameValuePair> postParams)
	{
		// Parameters are form-encoded as UTF-8 and joined with &. For example, [a=1, b="x y"]
		// gives "a=1&b=x+y". The "?" is appended even when the list is empty.
		String str = URLEncodedUtils.format(postParams, "UTF-8");
		HttpGet localHttpGet = new HttpGet(serverUrl(realURL) + "?" + str);
		localHttpGet.addHeader("User-Agent", mClientVersion);
		return localHttpGet;
	}

	public HttpPost createHttpPost(String url, List<NameValuePair> params,
			String content) throws UnsupportedOperationException,
			IOException
	{
		HttpPost localHttpPost = new HttpPost(serverUrl(url));

		try
		{
			// The form entity is set only when content is empty; other content leaves the request
			// with no body, and a null content throws NullPointerException.
			if (content.equals(""))
			{
				localHttpPost.setEntity(new UrlEncodedFormEntity(params,
						"UTF-8"));
			}
		}

		catch (UnsupportedEncodingException localUnsupportedEncodingException)
		{
			throw new IllegalArgumentException(
					"Unable to encode http parameters.");
		}

		return localHttpPost;
	}

	/**
	 * With the system property anycheck.server set (e.g. http://127.0.0.1:8123), the URL keeps
	 * its path and query and takes that scheme, host and port; unset, the URL stays as given.
	 */
	private static String serverUrl(String url)
	{
		String server = System.getProperty("anycheck.server");
		int host = url.indexOf("://");
		if (server == null || server.length() == 0 || host < 0)
		{
			return url;
		}
		// The search for "/" starts after "://", so the slashes of the scheme are not mistaken for
		// the start of the path.
		int path = url.indexOf('/', host + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	public HttpResponse executeHttpRequest(HttpRequestBase paramHttpRequestBase) throws IOException
	{
		HttpResponse localHttpResponse = null;
		try
		{
			// Expired pooled connections are closed before each call, so they are not reused.
			mHttpClient.getConnectionManager().closeExpiredConnections();
			localHttpResponse = mHttpClient.execute(paramHttpRequestBase);
		}
		catch (IOException localIOException)
		{
			localIOException.printStackTrace();
			// Aborting releases the connection before the IOException is passed on.
			paramHttpRequestBase.abort();
			throw localIOException;
		}
		return localHttpResponse;
	}

	public AutoType executeHttpRequest(boolean isCache, Context context, String url,
			HttpRequestBase paramHttpRequestBase, String dbUrl,
			Parser<? extends AutoType> parser)
			throws AnyCheckException, IOException
	{
		HttpResponse response = executeHttpRequest(paramHttpRequestBase);
		if (response == null)
		{
			throw new AnyCheckException("Server is down, Try again later.");
		}
		response.getStatusLine();
		int i = response.getStatusLine().getStatusCode();
		switch (i)
		{
		// Any code not listed has its body consumed, which releases the connection, and then
		// becomes an exception that names the code.
		default:
			response.getEntity().consumeContent();
			throw new AnyCheckException("Error connecting to Anycheck: " + i
					+ ". Try again later.");
		case HttpStatus.SC_OK:
			// The raw body is cached before parsing, so a body that fails to parse still stays in
			// the cache under dbUrl.
			String str = EntityUtils.toString(response.getEntity(), "UTF-8");
			System.out.println("data=======" + str);
			if (str != null && isCache)
			{
				mDb = DbHelper.getDb();
				mDb.addOrUpdateURLData(dbUrl, str);
			}
			return JsonUtil.consume(parser, str);
		case 500:
			response.getEntity().consumeContent();
			throw new AnyCheckException("Server is down, Try again later.");
		// The 400 case keeps the response body as the exception's extra; reading it also consumes
		// the entity.
		case 400:
			throw new AnyCheckException(response.getStatusLine().toString(),
					EntityUtils.toString(response.getEntity()));
		case 401:
			response.getEntity().consumeContent();
			throw new AnyCheckException(response.getStatusLine().toString());

		case 405:
			response.getEntity().consumeContent();
			throw new AnyCheckException(response.getStatusLine().toString());

		}
	}
}
