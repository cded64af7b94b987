/*
 * Signs and builds the request parameter for one id, both using the date captured at construction.
 */
package utils;

/**
 * district/GetUserDistrictHandler、GetDistrictHandler（用户的社区、社区信息） 的签名和参数（规则见 SignedRequest）。
 */
public class GetUserDistrictHandler extends SignedRequest {

	public String Signature(String id) {
		return sign(curDate, id);
	}

	public String ReqParam(String id) {
		return reqParam(curDate, id);
	}
}
