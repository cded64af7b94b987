package utils;

import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

/**
 * 请求签名的共同规则（同 WebUrlFactory.GetSignature / ReqParam）。
 * 同一个实例的 Signature 和 ReqParam 用同一个时间（创建实例时取的）。
 */
abstract class SignedRequest {

	protected String curDate = GlobalData.GetCurDate();

	/**
	 * MD5(参数 + 客户端 + 时间 + 密钥)，取第8到24位
	 */
	static String sign(String date, String... params) {
		// Example: params "12" and "ab" hash "12ab" + client + date + key. Characters 8 to 23 of
		// the 32-character digest remain, 16 in all.
		return Util.MD5(String.join("", params) + WebUrlFactory.CLIENT + date + WebUrlFactory.ENCRYPT_KEY)
				.substring(8, 24);
	}

	/**
	 * 参数@@@@...@@@@客户端@@@@时间
	 */
	static String reqParam(String date, String... params) {
		// Params keep the order given, which must be the same order passed to sign().
		return String.join("@@@@", params) + "@@@@" + WebUrlFactory.CLIENT + "@@@@" + date;
	}
}
