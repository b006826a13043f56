// Stand-in for ksoap2's SoapSerializationEnvelope. Requests are always written .NET style
// (parameters in the method's namespace), so dotNet is kept only for source compatibility.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
