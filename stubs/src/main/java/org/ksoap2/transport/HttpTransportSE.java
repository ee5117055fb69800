// Stand-in for the ksoap2 library, written for this project (stubs/); it covers only the members the app calls.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {

	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/** POSTs the envelope's request and leaves the first value of the answer in getResponse(). */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
		SoapObject peticion = envelope.bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
				.append(SOAP).append("\"><soap:Body><m:").append(peticion.name)
				.append(" xmlns:m=\"").append(escapar(peticion.namespace)).append("\">");
		for (Map.Entry<String, Object> p : peticion.propiedades.entrySet())
			xml.append('<').append(p.getKey()).append('>').append(escapar(String.valueOf(p.getValue())))
					.append("</").append(p.getKey()).append('>');
		xml.append("</m:").append(peticion.name).append("></soap:Body></soap:Envelope>");

		HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
		conexion.setRequestMethod("POST");
		conexion.setDoOutput(true);
		conexion.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conexion.setRequestProperty("SOAPAction", soapAction);
		try (OutputStream salida = conexion.getOutputStream()) {
			salida.write(xml.toString().getBytes(StandardCharsets.UTF_8));
		}
		int codigo = conexion.getResponseCode();
		Element respuesta;
		try (InputStream entrada = codigo < 400 ? conexion.getInputStream() : conexion.getErrorStream()) {
			DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
			fabrica.setNamespaceAware(true);
			Node cuerpo = fabrica.newDocumentBuilder().parse(entrada).getElementsByTagNameNS(SOAP, "Body").item(0);
			respuesta = primerHijo(cuerpo);
		} catch (Exception e) {
			if (codigo < 400) throw e;
			respuesta = null;
		}
		// A SOAP fault comes out of call() as a plain Exception holding the faultstring, whereas
		// ksoap2 keeps it as a SoapFault that getResponse() throws.
		if (respuesta != null && "Fault".equals(respuesta.getLocalName()))
			throw new Exception(respuesta.getElementsByTagNameNS("*", "faultstring").item(0).getTextContent());
		if (codigo >= 400 || respuesta == null)
			throw new IOException("HTTP " + codigo + " " + conexion.getResponseMessage());
		Element valor = primerHijo(respuesta);
		// The answer's first value is kept as its text, a String, where ksoap2 gives a
		// SoapPrimitive for a simple value.
		envelope.bodyIn = valor == null ? null : valor.getTextContent();
	}

	private static Element primerHijo(Node nodo) {
		for (Node n = nodo.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) return (Element) n;
		return null;
	}

	private static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
