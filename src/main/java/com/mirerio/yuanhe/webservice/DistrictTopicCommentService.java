/*
 * Posts comments to the server over SOAP 1.1 with ksoap2: one method replies to a district topic
 * and the other to an album topic, each against its own service endpoint. Both build a request
 * with the comment fields plus a fixed client tag, wrap it in an envelope, make a blocking HTTP
 * call and report success only when the reply text begins with "true". Any exception, including a
 * null reply, yields false.
 */
package com.mirerio.yuanhe.webservice;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DistrictTopicCommentService {
	private static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Endpoint for district topic replies, built from the shared URL_PREFIX.
	 */
	private static String URL = WebUrlFactory.URL_PREFIX + "/service/DistrictTopicService.asmx";
	private static String URL_ALBUM_TOPIC_COMMENT = WebUrlFactory.URL_PREFIX + "/service/AlbumTopicService.asmx";

	public Boolean DiscussDistrictTopic(String upper_topicId,String content,String districtID,String userID) {
		try {
			System.err.println("=============================DiscussDistrictTopic");
			String METHOD_NAME = "DiscussDistrictTopic";
			// The SOAP action is the namespace joined to the method name, the form the envelope's
			// target expects.
			String SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			rpc.addProperty("upper_topicId", upper_topicId);
			rpc.addProperty("topic_comment", content);
			rpc.addProperty("districtID", districtID);
			rpc.addProperty("userID", userID);
			rpc.addProperty("client", "android");
												
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            // dotNet mode makes ksoap2 write namespace-qualified parameters in the form ASP.NET
            // services read.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
                     
            HttpTransportSE ht = new HttpTransportSE(URL);
            ht.debug = true;
            // Blocking network call.
            ht.call(SOAP_ACTION, envelope);
            Object obj = envelope.getResponse();
            System.err.println(obj);
            // This is a case-sensitive prefix check, so "true" and "trueX" count as success while
            // "True" or "false" return false; a null response throws here and lands in the catch.
            if (!obj.toString().startsWith("true"))
            	return false;
		} catch (Exception err) {
			err.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Same flow as DiscussDistrictTopic, but it sends albumId instead of the topic and district
	 * IDs and posts to the album topic service.
	 */
	public Boolean DiscussAlbumTopic(String content,String albumID,String userID) {
		try {
			String METHOD_NAME = "DiscussAlbumTopic";
			String SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			rpc.addProperty("albumId", albumID);
			rpc.addProperty("topic_comment", content);
			rpc.addProperty("userID", userID);
			rpc.addProperty("client", "android");
												
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
                     
            HttpTransportSE ht = new HttpTransportSE(URL_ALBUM_TOPIC_COMMENT);
            ht.debug = true;
            ht.call(SOAP_ACTION, envelope);
            Object obj = envelope.getResponse();
            System.err.println(obj);
            if (!obj.toString().startsWith("true"))
            	return false;
		} catch (Exception err) {
			err.printStackTrace();
			return false;
		}
		return true;
	}

}
