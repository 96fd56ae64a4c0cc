/*
 * Stand-in for the company's attendance web service (Constant.URL), which can't be had here.
 * A SOAP 1.1 server on the JDK's HTTP server at 127.0.0.1:8080, path /ShbdWebService/Login.
 * It works from the data file given (stubs/webservice/data.txt by default) and keeps what it
 * is sent in memory while it runs. Start it with: java stubs/webservice/com/talrilio/tsd/stub/WebServiceStub.java
 */
package com.talrilio.tsd.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public class WebServiceStub {
	public static final String PATH = "/ShbdWebService/Login";
	public static final int PORT = 8080;
	private static final String NAMESPACE = "http://login.web.talrilio.com/";
	// The keys that the app's CryptDES shares with the service
	private static final String KEY_COMM = "tsdcomm1";
	private static final String KEY_MM = "tsdmima1";

	private String version = "";
	private final Map<String, String[]> users = new HashMap<String, String[]>();
	private final List<String[]> steps = new ArrayList<String[]>();
	// uid, date, time, place
	private final List<String[]> checkins = new ArrayList<String[]>();
	private final Map<String, String> worklogs = new HashMap<String, String>();
	private HttpServer server;

	public WebServiceStub(Path dataFile) throws Exception {
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			String[] fields = line.split(";");
			if (fields[0].equals("version")) {
				version = fields[1];
			} else if (fields[0].equals("user")) {
				users.put(fields[1], fields);
			} else if (fields[0].equals("step")) {
				steps.add(fields);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		new WebServiceStub(Paths.get(args.length > 0 ? args[0] : "stubs/webservice/data.txt")).start();
		System.out.println("Web-service stand-in at http://127.0.0.1:" + PORT + PATH);
	}

	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) {
		try {
			Element body = element(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(exchange.getRequestBody()).getDocumentElement().getFirstChild());
			Element call = element(body.getFirstChild());
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			for (Element param = element(call.getFirstChild()); param != null; param = element(param.getNextSibling())) {
				params.put(localName(param), param.getTextContent());
			}
			String method = localName(call);
			String answer = answer(method, params, exchange.getRemoteAddress().getAddress().getHostAddress());
			reply(exchange, 200, "<n:" + method + "Response xmlns:n=\"" + NAMESPACE + "\"><return>" + escape(answer)
					+ "</return></n:" + method + "Response>");
		} catch (Exception e) {
			reply(exchange, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
					+ escape(String.valueOf(e)) + "</faultstring></soap:Fault>");
		}
	}

	synchronized String answer(String method, Map<String, String> params, String callerAddress) throws Exception {
		String today = LocalDate.now().toString();
		if (method.equals("getUserInfo")) {
			String[] user = users.get(params.get("uid"));
			if (user == null) {
				return "User " + params.get("uid") + " does not exist;" + version;
			}
			return "succ;" + user[1] + ";" + user[2] + ";" + des(KEY_MM, user[3]) + ";" + user[4] + ";" + version;
		}
		if (method.equals("getWfStepTimeLimit")) {
			int due = 0;
			for (String[] step : steps) {
				if (step[1].equals(params.get("uid")) && step[2].compareTo(today) <= 0) {
					due++;
				}
			}
			return due > 0 ? "succ;" + due : "No workflow step is due";
		}
		String[] request = params.get("kaoqxx").split(";", 2);
		String uid = request[0];
		if (!users.containsKey(uid)) {
			return "User " + uid + " does not exist";
		}
		if (!des(KEY_COMM, uid).equals(params.get("crypt"))) {
			return "The request is not signed for " + uid;
		}
		if (method.equals("setKaoq")) {
			String place = request[1].equals("ip") ? callerAddress : request[1];
			checkins.add(new String[] { uid, today,
					LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")), place });
			return "succ";
		}
		if (method.equals("setWorklog")) {
			worklogs.put(uid + ";" + today, request[1]);
			return "succ";
		}
		if (method.equals("getWorklog")) {
			String text = worklogs.get(uid + ";" + today);
			return "succ;" + (text == null ? "" : text);
		}
		if (method.equals("getKaoq")) {
			StringBuilder xml = new StringBuilder("<worklogs>");
			for (String[] checkin : checkins) {
				if (checkin[1].equals(request[1])) {
					xml.append("<worklog><name>").append(plain(users.get(checkin[0])[2]))
							.append("</name><am>").append(checkin[2])
							.append("</am><amaddress>").append(plain(checkin[3]))
							.append("</amaddress></worklog>");
				}
			}
			return "succ;" + xml.append("</worklogs>");
		}
		throw new IllegalArgumentException("No such method: " + method);
	}

	private static String des(String key, String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	// getKaoq's XML travels after a ';' and is split on ';' again: it holds no ';' and no markup in its texts
	private static String plain(String text) {
		return text.replaceAll("[;<>&]", " ");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String localName(Node node) {
		String name = node.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	// The first element from node on among its siblings
	private static Element element(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	// Sends body inside a SOAP envelope
	private static void reply(HttpExchange exchange, int status, String body) {
		try {
			byte[] bytes = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
					+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
