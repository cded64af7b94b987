/*
 * Stand-in for the ksoap2 library (org.ksoap2.serialization.SoapSerializationEnvelope), written
 * for this project from the way the app calls it; it is not ksoap2's code. It writes the SOAP 1.1
 * request for bodyOut and reads the answer: getResponse() is the text of the method's result
 * element (<XxxResult> inside <XxxResponse>).
 */
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/** true: the parameters are in the method's namespace, as .NET (asmx) services expect */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** the method's result as text (null when the answer has none) */
	public Object getResponse() {
		return bodyIn;
	}

	/** the request document, UTF-8 */
	public byte[] createRequestData() {
		SoapObject method = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:xsi=\"").append(XSI).append("\" xmlns:xsd=\"").append(XSD)
				.append("\" xmlns:soap=\"").append(ENV).append("\">");
		sb.append("<soap:Body>");
		String tag;
		if (dotNet) {
			tag = method.getName();
			sb.append('<').append(tag).append(" xmlns=\"").append(escape(method.getNamespace())).append("\">");
		} else {
			tag = "n0:" + method.getName();
			sb.append('<').append(tag).append(" xmlns:n0=\"").append(escape(method.getNamespace())).append("\">");
		}
		for (int i = 0; i < method.propertyNames.size(); i++) {
			String name = method.propertyNames.get(i);
			Object value = method.propertyValues.get(i);
			if (value == null) {
				sb.append('<').append(name).append(" xsi:nil=\"true\" />");
			} else {
				sb.append('<').append(name).append('>').append(escape(value.toString()))
						.append("</").append(name).append('>');
			}
		}
		sb.append("</").append(tag).append('>');
		sb.append("</soap:Body></soap:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Reads the answer document into bodyIn. A SOAP fault, or an answer that is not a SOAP
	 * envelope, throws IOException.
	 */
	public void parseResponse(InputStream in) throws IOException {
		Document doc;
		try {
			byte[] data = in.readAllBytes();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("not a SOAP answer: " + e.getMessage(), e);
		}
		Element body = null;
		Element root = doc.getDocumentElement();
		if (root != null && "Envelope".equals(root.getLocalName())) {
			body = child(root, "Body");
		}
		if (body == null) {
			throw new IOException("not a SOAP answer: no soap:Body");
		}
		Element response = firstElement(body);
		if (response == null) {
			bodyIn = null;
			return;
		}
		if ("Fault".equals(response.getLocalName())) {
			Element code = child(response, "faultcode");
			Element text = child(response, "faultstring");
			throw new IOException("SOAP fault " + (code == null ? "" : code.getTextContent()) + ": "
					+ (text == null ? "" : text.getTextContent()));
		}
		// <XxxResponse><XxxResult>...</XxxResult></XxxResponse>
		String name = response.getLocalName();
		Element result = null;
		if (name.endsWith("Response")) {
			result = child(response, name.substring(0, name.length() - "Response".length()) + "Result");
		}
		if (result == null) {
			result = firstElement(response);
		}
		bodyIn = result == null ? null : result.getTextContent();
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
