/*
 * Stand-in for the ksoap2 library (org.ksoap2), written for this project from the way the app
 * calls it; it is not ksoap2's code. Part of a small SOAP 1.1 client: the envelope of one call.
 */
package org.ksoap2;

public class SoapEnvelope {

	/** SOAP 1.1 */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;

	/** the request body (a SoapObject) */
	public Object bodyOut;

	/** the parsed response body, set by the transport */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
