package com.mirerio.yuanhe.http;

/**
 * 接口请求的结果回调（在 UI 线程）
 */
public interface CallBack {

	/**
	 * 请求成功，result 为返回的文本
	 */
	void onSuccess(String result);

	/**
	 * 请求失败（网络错误或非 2xx 状态）
	 */
	void onFailure(Throwable error);
}
