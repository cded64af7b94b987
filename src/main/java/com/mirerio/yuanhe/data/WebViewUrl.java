/*
 * Page addresses opened in a web view, kept as constants in the nested Urls class. Almost all are
 * GlobalData.URL_IP plus a client page path, so changing the yuanhe.address property moves them
 * together. Two entries are absolute and stay fixed.
 */
package com.mirerio.yuanhe.data;

/**
 * web地址
 *
 */
public class WebViewUrl {

	public static class Urls{

		// 新闻分类ID
		public static final String XWZX_GJ = "CF45144A-E6E4-46C0-9798-84E48CD3CE44";
		public static final String XWZX_GN = "256221C0-3FD5-4801-B31D-AF2BF0C71740";
		public static final String XWZX_SZ = "40B6AEB9-3486-4D4E-8473-EE5011ED84BF";
		public static final String XWZX_YH = "AFC68E51-8301-4BD9-8AD1-62F9444982C1";
		
		/**
		 * Ends with tag=, so a caller must append the tag value; the classId entries below carry a
		 * fixed identifier instead.
		 */
		public static final String CATEGORY = GlobalData.URL_IP + "client/category.aspx?tag=";
		
		public static final String XFYH_WAWJ = GlobalData.URL_IP + "client/wawj.aspx";
		public static final String URL_ZTXY = GlobalData.URL_IP + "client/category.aspx?classId=26DF4544-685C-4BEC-83FC-D8B1845D1968";
		public static final String URL_SJYS = GlobalData.URL_IP + "client/category.aspx?classId=3EC35EE3-C41C-49C8-B48F-DE1AA94EC049";
		public static final String URL_LJGYJF = GlobalData.URL_IP + "client/vote_zw.aspx?classId=33A4A086-44EF-42F5-96FE-97041B9B2BD9";
		/**
		 * Ends with articleId=, so the article id must be appended before loading, as with XWNR.
		 */
		public static final String Reply = GlobalData.URL_IP + "client/discuz.aspx?articleId=";
		public static final String DYJY = GlobalData.URL_IP + "client/dyjy.aspx";
		public static final String GGL = GlobalData.URL_IP + "client/list.aspx?tag=ggl";// 公告栏
		public static final String BMFW = GlobalData.URL_IP + "client/bmfw.aspx";
		public static final String LJYH = GlobalData.URL_IP + "client/ljyh.aspx";
		public static final String XWNR = GlobalData.URL_IP + "client/article.aspx?articleId=";// 新闻内容
		public static final String YDJT = GlobalData.URL_IP + "client/ydjt.aspx";
		public static final String XWZX = GlobalData.URL_IP + "client/xwtd.aspx";//新闻
		/**
		 * Absolute address, not derived from GlobalData.URL_IP.
		 */
		public static final String ZWWB = "http://m.weibo.cn/u/0000000000?jumpfrom=weibocom";
		public static final String ZJYH_RYZC = GlobalData.URL_IP + "client/ryzc.aspx";
		public static final String ZJYH_YHSH = GlobalData.URL_IP + "client/yhsh.aspx";
		public static final String YHSH = GlobalData.URL_IP + "client/shzn.aspx";
		public static final String ZJYH_XZQH = GlobalData.URL_IP + "client/dlwz.aspx";//地理位置
		public static final String ZJYH_YHGS = GlobalData.URL_IP + "client/yhgs.aspx";
		public static final String YHYW = GlobalData.URL_IP + "client/yhyw.aspx";
		/**
		 * Resolves to the same client/ydjt.aspx page as YDJT.
		 */
		public static final String URL_XXJT = GlobalData.URL_IP + "client/ydjt.aspx";
		public static final String ZYFW = GlobalData.URL_IP + "client/zyfw.aspx";//志愿服务
		public static final String TQYB = GlobalData.URL_IP + "client/tqyb.aspx";
		/**
		 * Absolute, like ZWWB, so it ignores the configured base address.
		 */
		public static final String HSWZ = "http://www.12345.suzhou.gov.cn/";
	}
}
