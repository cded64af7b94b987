package utils;

/**
 * article/GetArticleListByTagHandler 取社区列表的签名和参数（规则见 SignedRequest）。
 * 时间由调用者传入（date，格式 yyyyMMddHHmmss），Signature 和 ReqParam 传同一个值。
 */
public class GetSheQu {

	/**
	 * Pass the same date to both methods so the signed date matches the one sent.
	 */
	public String Signature(String tag, String date) {
		return SignedRequest.sign(date, tag);
	}

	public String ReqParam(String tag, String date) {
		return SignedRequest.reqParam(date, tag);
	}
}
