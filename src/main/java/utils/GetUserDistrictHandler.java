package utils;

import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

/**
 * district/GetUserDistrictHandler、GetDistrictHandler（用户的社区、社区信息） 的签名和参数（同 WebUrlFactory.GetSignature / ReqParam 的规则）。
 * 同一个实例的 Signature 和 ReqParam 用同一个时间（创建实例时取的）。
 */
public class GetUserDistrictHandler {

	private String curDate = GlobalData.GetCurDate();

	/**
	 * MD5(参数 + 客户端 + 时间 + 密钥)，取第8到24位
	 */
	public String Signature(String id) {
		return Util.MD5(id + WebUrlFactory.CLIENT + curDate + WebUrlFactory.ENCRYPT_KEY).substring(8, 24);
	}

	/**
	 * 参数@@@@...@@@@客户端@@@@时间
	 */
	public String ReqParam(String id) {
		return id + "@@@@" + WebUrlFactory.CLIENT + "@@@@" + curDate;
	}
}
