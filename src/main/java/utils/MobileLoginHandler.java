package utils;

import com.mirerio.yuanhe.data.GlobalData;
import com.mirerio.yuanhe.webservice.WebUrlFactory;

import java.net.URLEncoder;

/**
 * security/MobileLoginHandler（登录） 的签名和参数（同 WebUrlFactory.GetSignature / ReqParam 的规则）。
 * 同一个实例的 Signature 和 ReqParam 用同一个时间（创建实例时取的）。
 */
public class MobileLoginHandler {

	private String curDate = GlobalData.GetCurDate();

	/**
	 * MD5(参数 + 客户端 + 时间 + 密钥)，取第8到24位
	 */
	public String Signature(String userName, String passWord) {
		return Util.MD5(userName + passWord + WebUrlFactory.CLIENT + curDate + WebUrlFactory.ENCRYPT_KEY).substring(8, 24);
	}

	/**
	 * 参数@@@@...@@@@客户端@@@@时间
	 */
	public String ReqParam(String userName, String passWord) {
		return userName + "@@@@" + URLEncoder.encode(passWord) + "@@@@" + WebUrlFactory.CLIENT + "@@@@" + curDate;
	}
}
