package utils;

import com.mirerio.yuanhe.webservice.WebUrlFactory;

/**
 * article/GetArticleListByTagHandler 取社区列表的签名和参数（同 WebUrlFactory.GetSignature / ReqParam 的规则）。
 * 时间由调用者传入（date，格式 yyyyMMddHHmmss），Signature 和 ReqParam 传同一个值。
 */
public class GetSheQu {

	/**
	 * MD5(参数 + 客户端 + 时间 + 密钥)，取第8到24位
	 */
	public String Signature(String tag, String date) {
		return Util.MD5(tag + WebUrlFactory.CLIENT + date + WebUrlFactory.ENCRYPT_KEY).substring(8, 24);
	}

	/**
	 * 参数@@@@客户端@@@@时间
	 */
	public String ReqParam(String tag, String date) {
		return tag + "@@@@" + WebUrlFactory.CLIENT + "@@@@" + date;
	}
}
