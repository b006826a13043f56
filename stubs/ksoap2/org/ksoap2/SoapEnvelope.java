// Stand-in for ksoap2's org.ksoap2.SoapEnvelope: the SOAP 1.1 version constant and the outgoing/incoming bodies.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The parsed reply body (a SoapObject), set by HttpTransportSE.call. */
	public Object bodyIn;
	/** The request body (a SoapObject). */
	public Object bodyOut;

	/**
	 * Ignores version, unlike ksoap2, which stores it.
	 */
	public SoapEnvelope(int version) {
	}
}
