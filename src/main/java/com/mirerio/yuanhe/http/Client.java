/*
 * Holds a single static AsyncHttpClient for every caller; get forwards the URL, params and handler
 * to it, and the response comes back through the handler.
 */
package com.mirerio.yuanhe.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 共用的 loopj 异步 HTTP 客户端
 */
public class Client {

	/**
	 * Created once when the class loads and reused by every request.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
		client.get(url, params, responseHandler);
	}
}
