/*
 * Signs and builds the request parameter for one class id, both using the date the instance
 * captured.
 */
package utils;

/**
 * article/GetArticleListHandler（按分类的文章列表） 的签名和参数（规则见 SignedRequest）。
 */
public class GetArticleListHandler extends SignedRequest {

	public String Signature(String classId) {
		return sign(curDate, classId);
	}

	public String ReqParam(String classId) {
		return reqParam(curDate, classId);
	}
}
