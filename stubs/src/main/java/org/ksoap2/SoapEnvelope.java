// Stand-in for the ksoap2 library, written for this project (stubs/); it covers only the members the app calls.
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;
}
