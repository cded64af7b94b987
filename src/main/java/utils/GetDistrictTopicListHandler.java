/*
 * Signs and builds the request parameter for one district id, both using the date captured at
 * construction.
 */
package utils;

/**
 * district/GetDistrictTopicListHandler（社区话题列表） 的签名和参数（规则见 SignedRequest）。
 */
public class GetDistrictTopicListHandler extends SignedRequest {

	public String Signature(String districtID) {
		return sign(curDate, districtID);
	}

	public String ReqParam(String districtID) {
		return reqParam(curDate, districtID);
	}
}
