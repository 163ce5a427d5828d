/*
 * Stand-in for the app's ASMX web service (AppSrv.asmx), which can't be had.
 * A small working replacement on the JDK's HTTP server, listening on 127.0.0.1:80:
 *   form calls  POST /AppSrv.asmx/<Method>   (application/x-www-form-urlencoded)
 *   SOAP 1.1    POST /AppSrv.asmx with SOAPAction "http://tempuri.org/<Method>"
 * Each method is one handler working on the in-memory Store (seeded from stubs/appsrv-seed.json).
 * A method that no handler knows answers 404.
 */
package appsrv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AppSrv {

	/** One web method: the posted parameters in, the reply text (JSON or plain text) out. */
	public interface Method {
		String call(Map<String, String> p) throws Exception;
	}

	private static final Map<String, Method> methods = new HashMap<String, Method>();
	private static HttpServer server;

	static {
		AccountMethods.register();
		PaymentMethods.register();
		FinanceMethods.register();
		MemberMethods.register();
		MarketingMethods.register();
		AllianceMethods.register();
		SettingsMethods.register();
		OlderPaymentMethods.register();
		OlderScreenMethods.register();
	}

	static void on(String name, Method m) {
		methods.put(name.toLowerCase(), m);
	}

	/** Starts the service once per JVM on 127.0.0.1:port. */
	public static synchronized void start(int port) throws Exception {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/", AppSrv::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("AppSrv stand-in listening on 127.0.0.1");
	}

	private static void handle(HttpExchange ex) {
		try {
			byte[] body = readAll(ex.getRequestBody());
			String path = ex.getRequestURI().getPath();
			String soapAction = ex.getRequestHeaders().getFirst("SOAPAction");
			boolean soap = soapAction != null;
			String name;
			Map<String, String> p;
			if (soap) {
				name = soapAction.replace("\"", "");
				name = name.substring(name.lastIndexOf('/') + 1);
				p = soapParams(body, name);
			} else {
				name = path.substring(path.lastIndexOf('/') + 1);
				p = formParams(new String(body, StandardCharsets.UTF_8));
				String q = ex.getRequestURI().getRawQuery();
				if (q != null) {
					p.putAll(formParams(q));
				}
			}
			Method m = methods.get(name.toLowerCase());
			if (m == null) {
				send(ex, 404, "text/plain", "unknown method " + name);
				return;
			}
			String text;
			synchronized (Store.class) {
				text = m.call(p);
			}
			if (soap) {
				send(ex, 200, "text/xml; charset=utf-8",
						"<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><"
								+ name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + escape(text) + "</" + name
								+ "Result></" + name + "Response></soap:Body></soap:Envelope>");
			} else {
				send(ex, 200, "text/xml; charset=utf-8",
						"<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">" + escape(text) + "</string>");
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(t));
			} catch (Exception ignored) {
			}
		}
	}

	static Map<String, String> formParams(String s) throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return p;
	}

	private static Map<String, String> soapParams(byte[] body, String name) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body));
		Map<String, String> p = new LinkedHashMap<String, String>();
		Node call = doc.getElementsByTagNameNS("*", name).item(0);
		if (call != null) {
			for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					p.put(n.getLocalName() != null ? n.getLocalName() : n.getNodeName(), n.getTextContent());
				}
			}
		}
		return p;
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, String text) throws Exception {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}
}
