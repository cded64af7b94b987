/*
 * Stand-in for org.kobjects.base64.Base64 (the kobjects library that ships with ksoap2), written
 * for this project from the way the app calls it; it is not the library's code.
 */
package org.kobjects.base64;

public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
