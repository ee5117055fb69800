// Stand-in for the feedback web service (servicio_ws.php), written for this project (stubs/): it answers
// insertarFeedback on 127.0.0.1 and appends each feedback as one line to a file. The app reaches it as an HTTP
// proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<puerto>. Usage: java servicio.ServicioFeedback <puerto> <archivo>
package servicio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServicioFeedback {

	private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";

	public static void main(String[] args) throws IOException {
		iniciar(Integer.parseInt(args[0]), new File(args[1]));
	}

	/** Starts the service; stop it with stop(0) on the server returned. */
	public static HttpServer iniciar(int puerto, File archivo) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		servidor.createContext("/ws/servicio_ws.php", intercambio -> responder(intercambio, archivo));
		servidor.start();
		return servidor;
	}

	private static void responder(HttpExchange intercambio, File archivo) throws IOException {
		int codigo = 200;
		String cuerpo;
		try {
			if (!"POST".equals(intercambio.getRequestMethod())) throw new IllegalArgumentException("Se esperaba POST");
			DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
			fabrica.setNamespaceAware(true);
			Node body = fabrica.newDocumentBuilder().parse(intercambio.getRequestBody())
					.getElementsByTagNameNS(SOAP, "Body").item(0);
			Element metodo = body == null ? null : primerHijo(body);
			if (metodo == null || !"insertarFeedback".equals(metodo.getLocalName()))
				throw new IllegalArgumentException("Método desconocido");
			String linea = "util=" + entero(metodo, "util") + " recomendado=" + entero(metodo, "recomendado")
					+ " mensaje=" + valor(metodo, "mensaje").replace("\n", "\\n") + "\n";
			synchronized (ServicioFeedback.class) {
				try (OutputStream salida = new FileOutputStream(archivo, true)) {
					salida.write(linea.getBytes(StandardCharsets.UTF_8));
				}
			}
			cuerpo = "<ns:insertarFeedbackResponse xmlns:ns=\"" + escapar(metodo.getNamespaceURI())
					+ "\"><return>OK</return></ns:insertarFeedbackResponse>";
		} catch (Exception e) {
			codigo = 500;
			cuerpo = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escapar(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		byte[] respuesta = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP
				+ "\"><soap:Body>" + cuerpo + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		intercambio.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		intercambio.sendResponseHeaders(codigo, respuesta.length);
		try (OutputStream salida = intercambio.getResponseBody()) {
			salida.write(respuesta);
		}
	}

	private static String valor(Element metodo, String nombre) {
		Node nodo = metodo.getElementsByTagNameNS("*", nombre).item(0);
		if (nodo == null) throw new IllegalArgumentException("Falta " + nombre);
		return nodo.getTextContent();
	}

	private static int entero(Element metodo, String nombre) {
		try {
			return Integer.parseInt(valor(metodo, nombre));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(nombre + " no es un número entero");
		}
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
