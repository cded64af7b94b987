/*
 * Builds signed GET URLs for the server's .ashx handlers and holds the endpoint paths that the
 * SOAP service classes use. GetUrl stamps the shared CUR_TIME, then appends a signature from
 * GetSignature and a parameter string from ReqParam, both embedding that same timestamp. The
 * module helpers below pick a handler path and forward their arguments to GetUrl, often including
 * the current GlobalData.UserID.
 */
package com.mirerio.yuanhe.webservice;

import com.mirerio.yuanhe.data.GlobalData;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import utils.Util;

public class WebUrlFactory {

	/**
	 * Server base, taken from the yuanhe.server system property when it is set. It should end with
	 * "/" because URL_PREFIX appends "handlers" directly.
	 */
	public static final String SERVER_IP = System.getProperty("yuanhe.server", "http://203.0.113.10/");

	public static final String CLIENT = "android";

	public static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";

	public static final String NAMESPACE = "http://tempuri.org/";

	/**
	 * 服务器请求地址前缀
	 */
	public static final String URL_PREFIX = SERVER_IP + "handlers";

	/**
	 * soap请求地址
	 */
	public static final String URL_TOPIC_SERVICE = "/service/TopicService.asmx";
	/**
	 * UserLogoService appends this to URL_PREFIX to reach the security SOAP service.
	 */
	public static final String URL_SECURITY_SERVICE = "/service/SecurityService.asmx";
	
	/**
	 * 发送百度推送地址
	 */
	public static final String URL_MESSAGE_QUESTION = "/baidu/MessageQuestionHandler.ashx";

	/**
	 * 百度各种状态更新
	 */
	public static final String URL_MESSAGE_ANSWER = "/baidu/MessageAnswerHandler.ashx";

	/**
	 * 用户反馈状态更新
	 */
	public static final String URL_MESSAGE_FEEBACK = "/baidu/MessageFeebackHandler.ashx";

	/**
	 * 下载完成状态更新
	 */
	public static final String URL_MESSAGE_DOWNLOAD = "/baidu/MessageDownloadHandler.ashx";

	/**
	 * 收到百度云推送状态更新
	 */
	public static final String URL_MESSAGE_RECEIVE = "/baidu/MessageReceiveHandler.ashx";

	/**
	 * 百度推送用户账号同步地址
	 */
	public static final String URL_UPDATE_PUSH = "/baidu/UserAccountSyncHandler.ashx";

	/**
	 * 单播专用推送地址
	 */
	public static final String URL_MESSAGE_UNICAST_PUSH = "/baidu/MessageUnicastPushHandler.ashx";

	/*****************
	 * 服务器端 参数分割符
	 *****************/
	public static final String URL_Parameter_ReqParam = "&reqParam=";

	/**
	 * Starts the query string, so GetUrl puts the signature first and reqParam second.
	 */
	public static final String URL_Parameter_Signature = "?signature=";

	/**
	 * 最近一次 GetUrl 生成地址时的本地时间（签名和参数用同一个）
	 */
	public static String CUR_TIME = Date();

	// 天气URL
	/**
	 * 天气URL
	 */
	public static final String URL_WEATHER = "/weather/GetLatestWeatherHandler.ashx";

	// 专题服务最新专题列表
	/**
	 * 专题服务最新专题列表
	 */
	public static final String URL_DISTRICT_SERVICE_LIST = "/district/GetDistrictServiceListHandler.ashx";

	// 专题服务预报列表
	/**
	 * 专题服务预报列表
	 */
	public static final String URL_DISTRICT_SERVICE_FORECAST = "/district/GetDistrictForecastListHandler.ashx";

	// 获得相册分类列表
	/**
	 * 获得相册分类列表
	 */
	public static final String URL_ALBUM_CLASS = "/class/GetAlbumClassListHandler.ashx";

	// 获得图册列表
	/**
	 * 获得图册列表
	 */
	public static final String URL_ALBUM_LIST = "/album/GetAlbumListHandler.ashx";

	// 获得图集中图片列表
	/**
	 * 获得图集中图片列表
	 */
	public static final String URL_ALBUM_IMAGES_LIST = "/album/GetAlbumImageHandler.ashx";

	// 农汇居校主题分类
	/**
	 * 农汇居校主题分类
	 */
	public static final String URL_LIST_YUANHEJUJIAO = "/class/GetTopicClassListHandlerByType.ashx";

	// 根据主题标题查询文章列表
	/**
	 * 根据主题标题查询文章列表
	 */
	public static final String URL_ARTICLE_LIST_BY_TAG = "/article/GetArticleListByTagHandler.ashx";

	// 广告
	/**
	 * 广告
	 */
	public static final String URL_ADVERTISEMENT = "/advertisement/GetAdvertisementHandler.ashx";

	// 检查版本
	/**
	 * 更新
	 */
	public static final String URL_CHECK_VERSION = "/version/GetLastestVersionHandler.ashx";

	/**
	 * 安装次数
	 */
	public static final String URL_INSTALL_COUNT = "/security/InstallCountHandler.ashx";
	// 忘记密码
	/**
	 * 忘记密码
	 */
	public static final String URL_FIND_PASSWORD = "/security/FindPassword.ashx";

	// 收到百度云推送状态更新
	public static final String URL_BAIDU_UPDATE_RECEIVE = "/baidu/UpdateReceivePushHandler.ashx";

	public static final String URL_BAIDU_GET_RECEIVE = "/baidu/GetReceivePushHandler.ashx";
	
	
	
	
	
	public static final String URL_REG = "/security/RegisterHandler.ashx";

	public static final String URL_LOGIN = "/security/LoginHandler.ashx";

	public static final String URL_SCHOOL_LIST = "/security/GetSchoolListHandler.ashx";
	
	
	
	public static final String URL_PASSWORD = "/security/PasswordHandler.ashx";
	/**
	 * 文章详情页链接地址
	 */
	public static final String URL_ARTICLE_INFO = SERVER_IP + "/client/article.aspx?articleId=";

	/**
	 * 签名：MD5(参数 + 客户端 + 时间 + 密钥)，取第8到24位
	 * 
	 * @param params
	 * @return
	 */
	public static String GetSignature(String... params) {

		StringBuilder sb = new StringBuilder();

		// With null or empty params, only the client, time and key are signed.
		if (params != null && params.length != 0) {
			for (int i = 0; i < params.length; i++) {

				// Values are joined raw, with no separator and no URL encoding, unlike ReqParam; a
				// null element appends "null".
				sb = sb.append(params[i]);

			}
		}

		// Uses whatever CUR_TIME holds right now, which only GetUrl refreshes. Direct callers
		// therefore sign with the time of the last GetUrl call or class load.
		sb = sb.append(CLIENT).append(CUR_TIME).append(ENCRYPT_KEY);

		// Relies on Util.MD5 returning at least 24 characters; the slice is 16 characters long.
		return Util.MD5(sb.toString()).substring(8, 24);

	}

	/**
	 * 参数
	 * 
	 * @param params
	 * @return
	 */
	public static String ReqParam(String... params) {

		StringBuilder sb = new StringBuilder();

		if (params != null && params.length != 0) {
			for (int i = 0; i < params.length; i++) {

				// The first value goes through String.valueOf, so a null first value is encoded as
				// the text "null".
				if (i == 0) {
					sb = sb.append(URLEncoder.encode(String.valueOf(params[i])));
				} else {
					// Later values are URL-encoded and prefixed with the @@@@ separator.
					sb = sb.append("@@@@" + URLEncoder.encode(params[i]));
				}

			}
		}

		// Client and time are always appended; the branch only avoids a leading separator. For
		// example, ("7") gives "7@@@@android@@@@" plus the time, and () gives "android@@@@" plus
		// the time.
		if (params != null && params.length != 0) {
			sb = sb.append("@@@@" + CLIENT + "@@@@" + CUR_TIME);
		} else {
			sb = sb.append(CLIENT + "@@@@" + CUR_TIME);
		}

		return sb.toString();
	}

	/**
	 * 当前时间，格式yyyyMMddHHmmss
	 * 
	 * @return
	 */
	public static String Date() {

		// A new formatter is created on each call; it gives local time to the second as 14 digits.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式

		return df.format(new Date());
	}

	/**
	 * 是否本站链接（以两个服务器地址之一开头）
	 */
	public static boolean isOwnSite(String url) {
		// url must be non-null. It is compared against both the fixed server base and the runtime
		// GlobalData.URL_IP.
		return url.startsWith(SERVER_IP) || url.startsWith(GlobalData.URL_IP);
	}

	public static synchronized String GetUrl(String url, String... params) {
		CUR_TIME = Date();
		System.err.println("Url:" + URL_PREFIX + url + URL_Parameter_Signature + GetSignature(params)
				+ URL_Parameter_ReqParam + ReqParam(params));

		return URL_PREFIX + url + URL_Parameter_Signature + GetSignature(params) + URL_Parameter_ReqParam
				+ ReqParam(params);
	}

	/************************************************************************/
	/* 文章模块内部调用函数 */
	/************************************************************************/

	/**
	 * 文章-根据标签获得文章列表（关键字不传给服务器）
	 * 
	 * @param tag
	 * @param keyword
	 * @return
	 */
	public static String GetUrlArticleListByTag(String tag, String keyword, String size, String page) {
		// The server receives four values in this order: tag, an empty string, size, page.
		return GetUrl(URL_ARTICLE_LIST_BY_TAG, tag, "", size, page);

	}

	/************************************************************************/
	/* 农汇居校模块内部调用函数 */
	/************************************************************************/

	/**
	 * 农汇居校—获得主题分类列表
	 * 
	 * @return
	 */
	public static String GetYuanHeJuJiao(String size, String page, String topic) {
		// Argument order here sets the order of values in both the signature and reqParam.
		return GetUrl(URL_LIST_YUANHEJUJIAO, size, page, topic);

	}

	/************************************************************************/
	/* 相册模块内部调用函数 */
	/************************************************************************/

	public static String GetUrlAlbumList(String classId) {
		// One value: the class ID.
		return GetUrl(URL_ALBUM_LIST, classId);

	}

	public static String GetUrlAlbumImagesList(String albumID) {
		return GetUrl(URL_ALBUM_IMAGES_LIST, albumID);

	}

	/************************************************************************/
	/* 专题服务模块内部调用函数 */
	/************************************************************************/

	/**
	 * 专题服务：预报
	 * 
	 * @return
	 */
	public static String GetUrlDistrictForecast() {
		// Reads GlobalData.UserID at call time, so it should be set before calling.
		return GetUrl(URL_DISTRICT_SERVICE_FORECAST, GlobalData.UserID);

	}

	/**
	 * 专题服务：服务
	 * 
	 * @return
	 */
	public static String GetUrlDistrictServiceList() {
		return GetUrl(URL_DISTRICT_SERVICE_LIST, GlobalData.UserID);

	}

	/**
	 * 天气URL获得
	 * 
	 * @return
	 */
	public static String GetUrlWeather() {
		// Sends one fixed parameter value.
		return GetUrl(URL_WEATHER, "2004");
	}
	/**
	 * 相册导航栏
	 * 
	 * @return
	 */
	public static String getUrlAlbumClass() {
		// No parameters, so reqParam carries only the client and time.
		return GetUrl(URL_ALBUM_CLASS);

	}

	/**
	 * 广告
	 * 
	 * @return
	 */
	public static String getUrlAdvertisement() {
		return GetUrl(URL_ADVERTISEMENT);

	}

	/**
	 * 检查更新
	 * 
	 * @return
	 */
	public static String GetUrlCheckVersion() {
		return GetUrl(URL_CHECK_VERSION);

	}

	/**
	 * 安装次数
	 * 
	 * @return
	 */
	public static String GetUrlInstallCount(String deviceID) {
		// The device ID is the only signed value besides the client and time.
		return GetUrl(URL_INSTALL_COUNT, deviceID);

	}

	/**
	 * 忘记密码
	 * 
	 * @return
	 */
	public static String GetUrlFindPassword(String phonenum) {
		return GetUrl(URL_FIND_PASSWORD, phonenum);

	}

	/**
	 * 收到百度云推送状态更新
	 */
	public static String UpdateReceivePush(String receivePush) {
		// The user ID comes first, then the push flag.
		return GetUrl(URL_BAIDU_UPDATE_RECEIVE, GlobalData.UserID, receivePush);

	}

	/**
	 * 获取百度云推送接收状态
	 */
	public static String GetReceivePush() {

		return GetUrl(URL_BAIDU_GET_RECEIVE, GlobalData.UserID);

	}

}
