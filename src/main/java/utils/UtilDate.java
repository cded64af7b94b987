package utils;

import java.text.SimpleDateFormat;

/**
 * 时间差
 */
public class UtilDate {

	/**
	 * 两个时间（yyyy-MM-dd HH:mm:ss）之差 endTime - startTime
	 * 
	 * @param type "min" 按分钟计，其它按秒计
	 * @return 差值；时间无法解析时返回 -1
	 */
	public static long GetTimeDifferenceForType(String startTime, String endTime, String type) {
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long diff = df.parse(endTime).getTime() - df.parse(startTime).getTime();
			if ("min".equals(type)) {
				// Division truncates: 90 s gives 1 minute. An end before the start gives a
				// negative value. A null type counts seconds.
				return diff / (60 * 1000);
			}
			return diff / 1000;
		} catch (Exception e) {
			return -1;
		}
	}
}
