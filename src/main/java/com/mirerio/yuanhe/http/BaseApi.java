/*
 * Base class for API calls: a subclass sends a request with its handler, and the handler passes
 * the text body to callBack on success or the Throwable on failure. The status code and headers
 * are not passed on.
 */
package com.mirerio.yuanhe.http;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 接口基类：子类用 Client 发请求，结果由 handler 交给 callBack
 */
public class BaseApi {

	/**
	 * May be null; responses are then dropped quietly, since the handler checks before each call.
	 */
	protected CallBack callBack;
	protected Context context;

	/**
	 * 把返回的文本交给 callBack
	 */
	protected TextHttpResponseHandler handler = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			if (callBack != null) {
				callBack.onSuccess(responseString);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			if (callBack != null) {
				callBack.onFailure(throwable);
			}
		}
	};

	public BaseApi(CallBack callBack, Context context) {
		this.callBack = callBack;
		this.context = context;
	}
}
