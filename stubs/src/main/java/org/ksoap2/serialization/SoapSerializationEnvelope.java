// Stand-in for the ksoap2 library, written for this project (stubs/); it covers only the members the app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public SoapObject bodyOut;
	public Object bodyIn;

	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject peticion) {
		bodyOut = peticion;
	}

	/**
	 * This returns bodyIn as stored, unlike ksoap2, which returns its first property and throws a
	 * stored SoapFault.
	 */
	public Object getResponse() {
		return bodyIn;
	}
}
