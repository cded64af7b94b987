/*
 * Signs the login with the raw user name and password but sends them URL-encoded in the parameter,
 * both with the instance's captured date.
 */
package utils;

import java.net.URLEncoder;

/**
 * security/MobileLoginHandler（登录） 的签名和参数（规则见 SignedRequest；手机号和密码在参数里URL编码）。
 */
public class MobileLoginHandler extends SignedRequest {

	public String Signature(String userName, String passWord) {
		return sign(curDate, userName, passWord);
	}

	public String ReqParam(String userName, String passWord) {
		return reqParam(curDate, URLEncoder.encode(userName), URLEncoder.encode(passWord));
	}
}
