// Stand-in for ksoap2's HttpTransportSE: POSTs a SOAP 1.1 envelope with HttpURLConnection and
// parses the reply with DOM. A soap:Fault (or an HTTP error without an envelope) throws IOException.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
	private static final int TIMEOUT = 20000;
	protected String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] request = writeRequest((SoapObject) envelope.bodyOut).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			byte[] reply = in == null ? new byte[0] : readAll(in);
			envelope.bodyIn = readReply(reply, code, conn.getResponseMessage());
		} finally {
			conn.disconnect();
		}
	}

	private static String writeRequest(SoapObject body) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV).append("\"><soap:Body>");
		sb.append('<').append(body.getName()).append(" xmlns=\"").append(escape(body.getNamespace())).append("\">");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			Object value = body.getProperty(i);
			sb.append('<').append(name).append('>');
			if (value != null) sb.append(escape(value.toString()));
			sb.append("</").append(name).append('>');
		}
		sb.append("</").append(body.getName()).append('>');
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString();
	}

	private static SoapObject readReply(byte[] reply, int code, String message) throws IOException {
		Element root = null;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(reply));
			root = doc.getDocumentElement();
		} catch (Exception e) {
			// not XML: handled below
		}
		Element body = root != null && isEnv(root, "Envelope") ? firstElement(root, "Body") : null;
		if (body == null) throw new IOException("HTTP " + code + " " + message + ": no SOAP envelope in reply");
		Element first = firstElement(body, null);
		if (first != null && isEnv(first, "Fault")) {
			Element fs = firstElement(first, "faultstring");
			throw new IOException(fs != null ? fs.getTextContent() : "SOAP fault");
		}
		if (code >= 400) throw new IOException("HTTP " + code + " " + message);
		if (first == null) throw new IOException("Empty SOAP body in reply");
		SoapObject result = new SoapObject(first.getNamespaceURI(), first.getLocalName());
		for (Node n = first.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Each child becomes its plain text, so nested elements are flattened; ksoap2 would
			// parse them into nested SoapObject values.
			if (n instanceof Element) result.addProperty(n.getLocalName(), n.getTextContent());
		}
		return result;
	}

	private static boolean isEnv(Element e, String localName) {
		return SoapEnvelope.ENV.equals(e.getNamespaceURI()) && localName.equals(e.getLocalName());
	}

	/** First element child, or the first with the given local name when name is not null. */
	private static Element firstElement(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) return (Element) n;
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) bytes.write(buf, 0, n);
		in.close();
		return bytes.toByteArray();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
