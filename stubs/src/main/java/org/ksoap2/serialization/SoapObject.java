// Stand-in for the ksoap2 library, written for this project (stubs/); it covers only the members the app calls.
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {

	public final String namespace;
	public final String name;
	public final Map<String, Object> propiedades = new LinkedHashMap<>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/**
	 * A repeated name replaces the earlier value here; ksoap2 keeps both.
	 */
	public void addProperty(String nombre, Object valor) {
		propiedades.put(nombre, valor);
	}
}
