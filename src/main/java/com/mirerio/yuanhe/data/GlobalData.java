/*
 * Process-wide state in plain static fields with no locking. It holds server urls derived from one
 * base address, user and district identifiers, push settings, cached lists of topics, pictures,
 * districts and notices, and version info.
 */
package com.mirerio.yuanhe.data;

import android.content.Context;

import com.mirerio.yuanhe.entity.ChatMessageEntity;
import com.mirerio.yuanhe.entity.EntityDistrict;
import com.mirerio.yuanhe.entity.EntityDistrictService;
import com.mirerio.yuanhe.entity.EntityGongGao;
import com.mirerio.yuanhe.entity.EntityPic;
import com.mirerio.yuanhe.entity.EntityWeather;
import com.mirerio.yuanhe.entity.EntityYuGao;
import com.mirerio.yuanhe.entity.SheQuTopicEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GlobalData {
	
	/**
	 * Read from the yuanhe.address system property when the class first loads, with a built-in
	 * default if the property is absent. Every URL_ constant here, and most entries in WebViewUrl,
	 * derive from it, so the property must be set before either class is first touched.
	 */
	public static final String URL_ADDRESS = System.getProperty("yuanhe.address", "http://203.0.113.1");// 地址
	public static final String URL_IP = URL_ADDRESS + "/";// 地址
	public static final String URL_SERVER = URL_ADDRESS + "/handlers/";// 请求服务器地址
	public static final String URL_PREFIX = URL_ADDRESS + "/handlers/district/";// 服务器地址
	public static final String EncryptKey = "CHANGEME";// 密码的密钥
	
	/**
	 * Resolves to the base address followed by
	 * /handlers/district/GetDistrictTopicListHandler.ashx.
	 */
	public static final String URL_TOPICS = URL_PREFIX + "GetDistrictTopicListHandler.ashx";// 动态
	
	public static final String client = "android";// 客户端
	
	/**
	 * These start empty rather than null, and callers overwrite them.
	 */
	public static String UserID = "";// 用户id
	public static String UserName = "";// 用户名
	public static String DistrictName = "";// 小区名
	public static String DistrictID = "";// 小区ID
	public static Context rootContext = null;
	public static int receivePush = 1;// 接收推送
	public static boolean Msg_Remind = true;
	public static String PUSH_USERID = "";// 推送的USERID
	public static String PUSH_CHANNELID = "";// 推送的CHANNEL_ID
	public static String NavigationUrl = "";// 图片路径
	
	/**
	 * Each list is created once at class load, so code that clears or refills it changes the same
	 * instance every reader sees.
	 */
	public static ArrayList<ChatMessageEntity> listMsg = new ArrayList<ChatMessageEntity>();
	public static ArrayList<SheQuTopicEntity> listSheQuTopics = new ArrayList<SheQuTopicEntity>();
	public static ArrayList<SheQuTopicEntity> listTopicSend = new ArrayList<SheQuTopicEntity>();
	public static ArrayList<SheQuTopicEntity> listTopicReply = new ArrayList<SheQuTopicEntity>();
	public static ArrayList<SheQuTopicEntity> listTopicFav = new ArrayList<SheQuTopicEntity>();
	public static SheQuTopicEntity curTopic = new SheQuTopicEntity();
	public static EntityPic curPic = new EntityPic();
	public static ArrayList<EntityPic> listPic = new ArrayList<EntityPic>();
	/**
	 * Unlike the other current-item fields, this starts null, so readers must check it.
	 */
	public static EntityDistrict curDistrict = null;
	public static ArrayList<EntityDistrict> listDistrict = new ArrayList<EntityDistrict>();
	public static ArrayList<EntityGongGao> listGongGao = new ArrayList<EntityGongGao>();
	public static ArrayList<EntityYuGao> listYuGao = new ArrayList<EntityYuGao>();
	public static ArrayList<EntityDistrictService> listDistrictService = new ArrayList<EntityDistrictService>();
	
	public static EntityWeather curWeather = new EntityWeather();
	
	public static String URL_NEW_VERSION = "";
	public static boolean IS_LATEST_VERSION = true;
	public static String CUR_VERSION_NAME = "";
	public static int CUR_VERSION_CODE = 1;

	/**
	 * 获取当前时间
	 */
	public static String GetCurDate(){
		// Builds a new SimpleDateFormat on each call, because instances keep mutable state and
		// must not be shared across threads. The output is 14 digits, from year through seconds,
		// in the default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
		return df.format(new Date());// new Date()为获取当前系统时间
	}
}
