/*
 * Uploads a user's profile JSON and base64 image through the security SOAP service. On success it
 * copies the district ID, name and navigation URL from the reply into GlobalData's static fields
 * for the rest of the app to read.
 */
package com.mirerio.yuanhe.webservice;

import com.mirerio.yuanhe.data.GlobalData;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class UserLogoService {
	private static final String NAMESPACE = "http://tempuri.org/";
	private static String URL = WebUrlFactory.URL_PREFIX + WebUrlFactory.URL_SECURITY_SERVICE;

	/**
	 * Returns true only when the reply status is true and its JSON parses. Any exception, such as
	 * a reply with no "|" or an empty array, returns false and leaves GlobalData unchanged.
	 */
	public Boolean UserInfoSync(String json_user, String content, String fileExtension,String userID) {
		try {
			String METHOD_NAME = "UserInfoSync";
			String SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			rpc.addProperty("json_user", json_user);
			rpc.addProperty("base64_image", content);
			rpc.addProperty("ext_image", fileExtension);
			rpc.addProperty("userID", userID);
			rpc.addProperty("client", "android");
												
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.bodyOut = rpc;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
                     
            HttpTransportSE ht = new HttpTransportSE(URL);
            ht.debug = true;
            ht.call(SOAP_ACTION, envelope);
            Object obj = envelope.getResponse();
            // A limit of 2 splits only at the first "|", so the JSON may itself contain "|". For
            // example, "True|[{...}]" gives the status "True" and the array text.
            String[] arr = obj.toString().split("\\|", 2);
			String data_me = arr[1];
			String panDuan = arr[0];
			// The status check ignores case, so "TRUE" also passes.
			if (panDuan.toLowerCase().equals("true")) {
				JSONArray arrJson = new JSONArray(data_me);
				// Only the first array element is read, and missing keys become empty strings.
				GlobalData.DistrictID = arrJson.getJSONObject(0).optString("DistrictID", "");
				GlobalData.DistrictName = arrJson.getJSONObject(0).optString("DistrictName", "");
				GlobalData.NavigationUrl = arrJson.getJSONObject(0).optString("NavigationUrl", "");
				
			} else {
				return false;
			}
			
            System.err.println(obj);
		} catch (Exception err) {
			err.printStackTrace();
			return false;
		}
		return true;

	}

}
