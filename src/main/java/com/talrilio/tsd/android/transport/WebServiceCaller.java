/*
 * Builds a SOAP 1.1 envelope by hand, posts it over HTTP and takes the text of the first return
 * element in the reply. The body is fully built before any connection is opened, and once opened,
 * the connection is disconnected in the finally block whether the call succeeds or fails.
 */
package com.talrilio.tsd.android.transport;

import com.talrilio.tsd.android.meta.Constant;

import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * SOAP 1.1 calls to the web service at Constant.URL.
 */
public class WebServiceCaller {

	/**
	 * Calls method with one element per entry of params, in their order, and gives the text
	 * of the reply's return element; null when the service can't be reached or doesn't answer
	 * within Constant.netConnectTimeOut seconds.
	 */
	public static String doCallWebService(String soapAction, String method,
			LinkedHashMap<String, String> params) {
		StringBuilder body = new StringBuilder();
		body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">")
				.append("<soap:Body><n:").append(method).append(" xmlns:n=\"")
				.append(Constant.NAMESPACE).append("\">");
		// LinkedHashMap iterates in insertion order, so elements go out in the order they were
		// put; ContextMenuTest.call, for example, sends crypt before kaoqxx.
		for (Map.Entry<String, String> param : params.entrySet()) {
			body.append("<").append(param.getKey()).append(">")
					.append(escape(param.getValue()))
					.append("</").append(param.getKey()).append(">");
		}
		body.append("</n:").append(method).append("></soap:Body></soap:Envelope>");

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(Constant.URL).openConnection();
			// Constant.netConnectTimeOut is in seconds and is scaled to milliseconds; the read
			// timeout counts silence between bytes, so a reply that trickles in never trips it.
			conn.setConnectTimeout(Constant.netConnectTimeOut * 1000);
			conn.setReadTimeout(Constant.netConnectTimeOut * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=" + Constant.ENCODING);
			// SOAP 1.1 expects the SOAPAction value in double quotes.
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(Constant.ENCODING));
			out.close();

			InputStream in = conn.getInputStream();
			NodeList reply = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(in).getElementsByTagName("return");
			in.close();
			// Only the first return element counts; a reply without one gives null, the same as a
			// failed call.
			return reply.getLength() == 0 ? null : reply.item(0).getTextContent();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * & is replaced first so the entities added for < and > aren't escaped again: "a<b&c" becomes
	 * "a<b&amp;c", then "a&lt;b&amp;c".
	 */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
