/*
 * Builds a SOAP 1.1 envelope by string concatenation, posts it, and returns the text of the
 * element named after the method plus "Result", or null on any failure.
 */
package com.melnoro.itools;

import android.util.Log;

import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 调用 WebService（SOAP 1.1）
 */
public class HttpHelper {

	private static final String NAMESPACE = "http://tempuri.org/";

	/**
	 * @param url    WebService 地址（.asmx）
	 * @param method 方法名
	 * @param params 参数
	 * @return 方法返回值（methodResult 的内容），失败返回 null
	 */
	public static String httpSoapData(String url, String method,
			Map<String, String> params) {
		// Only parameter values pass through escape; the method name and keys become element names
		// as given, in the map's iteration order. Example: method GetUser with id 7 yields a
		// GetUser element in the tempuri namespace containing an id element with text 7.
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		sb.append("<soap:Body>");
		sb.append("<" + method + " xmlns=\"" + NAMESPACE + "\">");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append("<" + entry.getKey() + ">");
			sb.append(escape(entry.getValue()));
			sb.append("</" + entry.getKey() + ">");
		}
		sb.append("</" + method + ">");
		sb.append("</soap:Body>");
		sb.append("</soap:Envelope>");

		String result = null;
		try {
			HttpPost request = new HttpPost(url);
			request.setHeader("Content-Type", "text/xml; charset=utf-8");
			request.setHeader("SOAPAction", "\"" + NAMESPACE + method + "\"");
			request.setEntity(new StringEntity(sb.toString(), HTTP.UTF_8));
			// A new client is created per call, with 20-second connect and read timeouts.
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 20000);
			HttpResponse httpResponse = httpClient.execute(request);
			// Only status 200 is parsed; any other status, including a server fault, returns null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				Document doc = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder()
						.parse(httpResponse.getEntity().getContent());
				// The first matching element anywhere in the reply is used; if none exists the
				// result stays null.
				Node node = doc.getElementsByTagName(method + "Result").item(0);
				if (node != null)
					result = node.getTextContent();
			}
		} catch (Exception e) {
			// Network, timeout and XML errors all end here, and the method returns null.
			Log.e("xmHengLian_Life", "httpSoapData 报错内容：" + e.toString());
		}
		return result;
	}

	/**
	 * A null value becomes an empty element. & is replaced first so the entities added afterwards
	 * are not escaped twice; for example a<b&c becomes a&lt;b&amp;c.
	 */
	private static String escape(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
