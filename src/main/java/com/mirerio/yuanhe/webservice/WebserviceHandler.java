/*
 * Sends the app's requests to the community server and turns each reply into a simple result. The
 * favourite, chat and push-registration calls build a signed GET query from GlobalData state plus
 * their arguments, fetch it through HttpUtil and inspect the body. The reply and publishing calls
 * wrap their arguments in a SOAP 1.1 request to one of three ASMX services through ksoap2. Most
 * methods read GlobalData.UserID, so it must be set first, and GetChatMessage appends fetched
 * messages to GlobalData.listMsg. Every method catches Exception and reports failure through its
 * return value instead of throwing.
 */
package com.mirerio.yuanhe.webservice;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.entity.ChatMessageEntity;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import utils.HttpUtil;
import utils.Util;

public class WebserviceHandler {
	/**
	 * URL serves both PublishDistrictTopic and PublishHd; these three service URLs are SOAP
	 * endpoints, while the handler URLs below take plain GET queries.
	 */
	private static String URL = WebUrlFactory.SERVER_IP + "handlers/service/DistrictTopicService.asmx";
	private static String URL_SEND_PHOTO =	WebUrlFactory.SERVER_IP + "handlers/service/AlbumService.asmx"; 
	private static String URL_SEND_Reply = WebUrlFactory.SERVER_IP + "handlers/service/DiscuzService.asmx";
	/**
	 * Used as the SOAP request namespace and, with the method name appended, as the SOAPAction
	 * header value.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Each handler URL ends in "?", so the methods append "signature=...&reqParam=..." straight
	 * after it.
	 */
	public static final String URL_ADD_TOPIC_FAVOURITE = WebUrlFactory.SERVER_IP + "handlers/district/AddFavouriteTopicHandler.ashx?";
	public static final String URL_DEL_TOPIC_FAVOURITE = WebUrlFactory.SERVER_IP + "handlers/district/DeleteFavouriteTopicHandler.ashx?";
	public static final String URL_SEND_CHAT_MESSAGE = WebUrlFactory.SERVER_IP + "handlers/baidu/MessageUnicastPushHandler.ashx?"; 
	public static final String URL_GET_CHAT_MESSAGE = WebUrlFactory.SERVER_IP + "handlers/baidu/MessageDownloadHandler.ashx?"; 
	public static final String URL_UPDATE_PUSH = WebUrlFactory.SERVER_IP + "handlers/baidu/UserAccountSyncHandler.ashx?"; 
	
	/**
	 * The names include "=", so the value is concatenated directly after them.
	 */
	public static final String PARAM_NAME_SIGNATURE = "signature=";
	public static final String PARAM_NAME_REQPARAM = "reqParam=";
	
	/**
	 * Needs GlobalData.curTopic to be set. It returns "control_success" only when the response
	 * contains "true"; any exception leaves the initial "control_error".
	 */
	public static String AddTopicFavourite()
	{
		String str_return = "control_error";
		try{
			String str_cur_date = GlobalData.GetCurDate();
			// The signature hashes the same fields as reqParam, concatenated without separators
			// plus a fixed suffix, and keeps characters 8 to 23 (16 characters) of Util.MD5's
			// result. For user 12 and topic 34, reqParam becomes "12@@@@34@@@@android@@@@"
			// followed by the date. The date from GetCurDate appears in both values.
			String str_signature = Util.MD5(GlobalData.UserID+GlobalData.curTopic.InnerID+"android"+str_cur_date + "YOUR_SIGNATURE_SALT").substring(8, 24);
			String str_req_param = GlobalData.UserID+"@@@@"+GlobalData.curTopic.InnerID+"@@@@"+"android"+"@@@@"+str_cur_date;
			String str_url = URL_ADD_TOPIC_FAVOURITE + PARAM_NAME_SIGNATURE + str_signature + "&" + PARAM_NAME_REQPARAM + str_req_param;
			String str_result = HttpUtil.getURLContent(str_url, null, null);
			Util.LogD("加入收藏:" + str_url);
			Util.LogD("加入收藏:" + str_result);
			
			// The body is lowercased and searched anywhere, so "True" or "ok:true" both count as
			// success.
			if(str_result.toLowerCase().contains("true"))
				str_return = "control_success";
			else
				str_return = "control_error";
			
		}catch(Exception ex){};
		
		return str_return;
	}
	/**
	 * Same request shape and result rule as AddTopicFavourite, sent to the delete handler.
	 */
	public static String DelTopicFavourite()
	{
		String str_return = "control_error";
		try{
			String str_cur_date = GlobalData.GetCurDate();
			String str_signature = Util.MD5(GlobalData.UserID+GlobalData.curTopic.InnerID+"android"+str_cur_date + "YOUR_SIGNATURE_SALT").substring(8, 24);
			String str_req_param = GlobalData.UserID+"@@@@"+GlobalData.curTopic.InnerID+"@@@@"+"android"+"@@@@"+str_cur_date;
			String str_url = URL_DEL_TOPIC_FAVOURITE + PARAM_NAME_SIGNATURE + str_signature + "&" + PARAM_NAME_REQPARAM + str_req_param;
			String str_result = HttpUtil.getURLContent(str_url, null, null);
			Util.LogD("删除收藏:" + str_url);
			Util.LogD("删除收藏:" + str_result);
			
			if(str_result.toLowerCase().contains("true"))
				str_return = "control_success";
			else
				str_return = "control_error";
			
		}catch(Exception ex){};
		
		return str_return;
	}
	
	
	/**
	 * The signature covers the raw message, but reqParam carries the URL-encoded message. Text
	 * with spaces or "&" is therefore hashed as typed and sent escaped. The "" start value is
	 * always replaced by a success or error code.
	 */
	public static String SendMessage(String message)
	{
		String str_return = "";
		try{
			String str_cur_date = GlobalData.GetCurDate();
			String str_signature = Util.MD5(GlobalData.UserID+GlobalData.DistrictID+message+"android"+str_cur_date + "YOUR_SIGNATURE_SALT").substring(8, 24);
			// Logs the full digest next to the truncated signature.
			Util.LogD(Util.MD5(GlobalData.UserID+GlobalData.DistrictID+message+"android"+str_cur_date + "YOUR_SIGNATURE_SALT"));
			Util.LogD(str_signature);
			// Single-argument URLEncoder.encode uses the platform default charset.
			String str_req_param = GlobalData.UserID+"@@@@"+GlobalData.DistrictID+"@@@@"+URLEncoder.encode(message)+"@@@@"+"android"+"@@@@"+str_cur_date;
			String str_url = URL_SEND_CHAT_MESSAGE + PARAM_NAME_SIGNATURE + str_signature + "&" + PARAM_NAME_REQPARAM + str_req_param;
			String str_result = HttpUtil.getURLContent(str_url, null, null);
			Util.LogD("发送的信息:" + str_url);
			Util.LogD("发送的信息:" + str_result);
			
			if(str_result.toLowerCase().contains("true"))
				str_return = "control_success";
			else
				str_return = "control_error";
			
		}catch(Exception ex){
			ex.printStackTrace();
			str_return = "control_error";
		};
		
		return str_return;
	}
	/**
	 * Unlike the other GET calls, this returns the raw response body on success. "control_error"
	 * appears only when an exception occurs. The signature covers the user id and the three push
	 * identifiers in argument order.
	 */
	public static String UpdatePushInfo(String baidu_pushuserid,String baidu_pushchannelid,String baidu_pushtag)
	{
		String str_return = "";
		try{
			String str_cur_date = GlobalData.GetCurDate();
			String str_signature = Util.MD5(GlobalData.UserID+baidu_pushuserid+baidu_pushchannelid+baidu_pushtag+"android"+str_cur_date + "YOUR_SIGNATURE_SALT").substring(8, 24);
			
			String str_req_param = GlobalData.UserID+"@@@@"+baidu_pushuserid+"@@@@"+baidu_pushchannelid+"@@@@"+baidu_pushtag+"@@@@"+"android"+"@@@@"+str_cur_date;
			String str_url = URL_UPDATE_PUSH + PARAM_NAME_SIGNATURE + str_signature + "&" + PARAM_NAME_REQPARAM + str_req_param;
			str_return = HttpUtil.getURLContent(str_url, null, null);
			Util.LogD("更新推送的用户信息:" + str_url);
			Util.LogD("更新推送的用户信息:" + str_return);
			
		}catch(Exception ex){
			str_return = "control_error";
		};
		
		return str_return;
	}
	/**
	 * Calls DiscussArticle on the discussion service with the reply URL-encoded. It returns true
	 * unless "true" is absent from the response text or an exception is thrown.
	 */
	public static boolean SendArticleReply(String str_article,String str_reply)
	{
		boolean bool_return = true;
		try {
			String METHOD_NAME = "DiscussArticle";
			String SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			rpc.addProperty("articleId", str_article);
			rpc.addProperty("discuzContent", URLEncoder.encode(str_reply));
			rpc.addProperty("userID", GlobalData.UserID);
			rpc.addProperty("client", "android");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			// dotNet makes ksoap2 format the body the way .NET ASMX services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(URL_SEND_Reply);
			// debug makes the transport keep the raw request and response text.
			ht.debug = true;
			ht.call(SOAP_ACTION, envelope);
			
			Object obj = envelope.getResponse();
			System.err.println(obj);
			
			// Any occurrence of "true" passes here, whereas the publish methods require the
			// response to start with it.
			if(obj.toString().indexOf("true")<0)
				bool_return = false;
		} catch (Exception err) {
			err.printStackTrace();
			bool_return = false;
		}
		
		return bool_return;
	}
	
	/**
	 * Returns the whole raw body, status included, not just the parsed list. Any failure,
	 * including a missing "|" or unparsable JSON, returns "control_error" and leaves listMsg
	 * unchanged.
	 */
	public static String GetChatMessage()
	{
		String str_return = "";
		try{
			String str_cur_date = GlobalData.GetCurDate();
			String str_signature = Util.MD5(GlobalData.UserID+GlobalData.DistrictID+"android"+str_cur_date + "YOUR_SIGNATURE_SALT").substring(8, 24);
			String str_req_param = GlobalData.UserID+"@@@@"+GlobalData.DistrictID+"@@@@"+"android"+"@@@@"+str_cur_date;
			String str_url = URL_GET_CHAT_MESSAGE + PARAM_NAME_SIGNATURE + str_signature + "&" + PARAM_NAME_REQPARAM + str_req_param;
			str_return = HttpUtil.getURLContent(str_url, null, null);
			
			// response is "<status>|<json message list>"
			String[] arr = str_return.split("\\|", 2);
			
			Util.LogD("得到聊天室记录:" + str_url);
			Util.LogD("得到聊天室记录:" + str_return);
			
			List<ChatMessageEntity> list = new ArrayList<ChatMessageEntity>(); 
			// The anonymous TypeToken subclass keeps the generic element type, which erasure would
			// otherwise lose, so Gson builds ChatMessageEntity objects.
			Type myType = new TypeToken<ArrayList<ChatMessageEntity>>(){}.getType();
			Gson gson = new Gson();
			// Because split has limit 2, only the first "|" separates status from JSON, so a body
			// like "ok|[...a|b...]" keeps the later pipe inside arr[1]. The status part is not
			// examined here.
			list = gson.fromJson(arr[1], myType);
			// Messages are appended, so each call adds to what earlier calls stored, and repeated
			// messages are not filtered.
			GlobalData.listMsg.addAll(list);
				
		}catch(Exception ex){
			ex.printStackTrace();
			str_return = "control_error";
		};
		
		return str_return;
	}
	
	/**
	 * These publish calls are instance methods and take district and user ids as arguments instead
	 * of reading GlobalData. The result is true only when the response text starts with "true".
	 */
	public Boolean PublishDistrictTopic(String topic_content,String image,String districtID,String userID)
	{
		Boolean tag=true;
		try {
			String METHOD_NAME = "PublishDistrictTopic";
			String SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			
			rpc.addProperty("topic_content", topic_content);
			rpc.addProperty("base64_image", image);
			rpc.addProperty("districtID", districtID);
			rpc.addProperty("userID", userID);
			rpc.addProperty("client", "android");
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			ht.call(SOAP_ACTION, envelope);
			
			Object obj = envelope.getResponse();
			System.err.println(obj);
			if(!obj.toString().startsWith("true"))
				tag=false;
		} catch (Exception err) {
			err.printStackTrace();
			tag=false;
		}
		
		return tag;
	}
	
	/**
	 * Sends PublishDistrictForecast to the same service as PublishDistrictTopic. The start and end
	 * times are passed through as strings unchanged.
	 */
	public Boolean PublishHd(String title,String topic_content,String address,String image,String districtID,String userID,String startTime,String endTime)
	{
		Boolean tag=true;
		try {
			String METHOD_NAME = "PublishDistrictForecast";
			String SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			rpc.addProperty("title",title);
			rpc.addProperty("topic_content", topic_content);
			rpc.addProperty("address", address);
			rpc.addProperty("base64_image", image);
			rpc.addProperty("districtID", districtID);
			rpc.addProperty("userID", userID);
			rpc.addProperty("starttime",startTime);
			rpc.addProperty("endtime",endTime);
			rpc.addProperty("client", "android");
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(URL);
			ht.debug = true;
			ht.call(SOAP_ACTION, envelope);
			
			Object obj = envelope.getResponse();
			System.err.println(obj);
			if(!obj.toString().startsWith("true"))
				tag=false;
		} catch (Exception err) {
			err.printStackTrace();
			tag=false;
		}
		
		return tag;
	}
	
	/**
	 * Sends PublishAlbum to the album service. Unlike the other publish calls, it sends no user or
	 * district id.
	 */
	public Boolean PublishTakePics(String classId,String title,String imageContent)
	{
		Boolean tag=true;
		try {
			String METHOD_NAME = "PublishAlbum";
			String SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			
			rpc.addProperty("classId", classId);
			rpc.addProperty("title", title);
			rpc.addProperty("base64_image", imageContent);
			rpc.addProperty("client", "android");
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			HttpTransportSE ht = new HttpTransportSE(URL_SEND_PHOTO);
			ht.debug = true;
			ht.call(SOAP_ACTION, envelope);
			
			Object obj = envelope.getResponse();
			System.err.println(obj);
			if(!obj.toString().startsWith("true"))
				tag=false;
		} catch (Exception err) {
			err.printStackTrace();
			tag=false;
		}
		
		return tag;
	}
}
