/*
 * Performs a blocking HTTP GET with fixed timeouts and optional headers, buffering the whole body
 * before decoding it as text.
 */
package utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 同步的 HTTP GET
 */
public class HttpUtil {

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * 取得 url 的内容；出错时返回 ""，不返回 null
	 * 
	 * @param charset 为 null 时按 UTF-8
	 * @param headers 为 null 时不加请求头
	 */
	public static String getURLContent(String url, String charset, Map<String, String> headers) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			// Every failure, a non-200 status included, yields "", so callers cannot tell a
			// failure apart from an empty body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// Decoding the complete byte buffer at once keeps multi-byte characters from being
			// split across the 4096-byte reads.
			return out.toString(charset == null ? "UTF-8" : charset);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
