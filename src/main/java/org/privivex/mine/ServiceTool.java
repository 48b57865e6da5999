/*
 * Sends HTTP POST requests with Apache Commons HttpClient and returns the outcome as a string.
 * send4service posts form fields in a charset the caller chooses and returns the response body.
 * The XML and JSON senders post a raw UTF-8 body with a 5-second connect timeout and a 30-second
 * data timeout. They print the status and body to standard output and return the status code. Each
 * method returns "-1" when its request fails before a result is obtained.
 */
package org.privivex.mine;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;

public final class ServiceTool {

	/**
	 * Each map entry becomes a form field, so keys and values must be Strings; a failed cast is
	 * caught and the method returns "-1".
	 */
	public static String send4service(String serviceUrl, String encoding,
			Map parameter) {
		String result = "-1";
		PostMethod post = null;
		try {
			post = new UTF8PostMethod(serviceUrl, encoding);
			if (parameter != null && !parameter.isEmpty()) {
				NameValuePair[] pair = new NameValuePair[parameter.size()];
				Iterator iter = parameter.keySet().iterator();
				String key = null;
				int count = 0;
				while (iter.hasNext()) {
					key = (String) iter.next();
					pair[count] = new NameValuePair(key, (String) parameter
							.get(key));
					count++;
				}
				post.setRequestBody(pair);
			}
			HttpClient httpclient = new HttpClient();
			httpclient.executeMethod(post);
			result = StringTool.checkString(post.getResponseBodyAsString());
		} catch (Exception e) {
			e.printStackTrace(System.out);
		} finally {
			if (post != null) {
				post.releaseConnection();
			}
		}
		return result;
	}

	public static String sendXMLService(String xml, String url) {
		int result = -1;
		int connectionTimeout = 5000;
		int timeout = 30000;
		String encoding = "UTF-8";
		try {
			PostMethod post = new PostMethod(url);
			post.setRequestHeader("Content-type", "text/xml; charset=" + encoding);
			post.setRequestHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 2.0.50727");
			ByteArrayRequestEntity entity = new ByteArrayRequestEntity(xml.getBytes(encoding));
			post.setRequestEntity(entity);
			HttpClient httpclient = new HttpClient();
			httpclient.setConnectionTimeout(connectionTimeout);
			httpclient.setTimeout(timeout);
			// The returned text is this HTTP status code, such as "200"; the response body goes
			// only to standard output.
			result = httpclient.executeMethod(post);
			System.out.println("Response status code: " + result);
			System.out.println("Response body: ");
			System.out.println(StringTool.checkString(post.getResponseBodyAsString()));
			post.releaseConnection();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return String.valueOf(result);
	}

	public static String sendJSONService(String json, String url) {
		int result = -1;
		int connectionTimeout = 5000;
		int timeout = 30000;
		String encoding = "UTF-8";
		try {
			PostMethod post = new PostMethod(url);
			post.setRequestHeader("Content-type", "text/json; charset=" + encoding);
			post.setRequestHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 2.0.50727");
			ByteArrayRequestEntity entity = new ByteArrayRequestEntity(json.getBytes(encoding));
			post.setRequestEntity(entity);
			HttpClient httpclient = new HttpClient();
			httpclient.setConnectionTimeout(connectionTimeout);
			httpclient.setTimeout(timeout);
			result = httpclient.executeMethod(post);
			System.out.println("Response status code: " + result);
			System.out.println("Response body: ");
			System.out.println(StringTool.checkString(post.getResponseBodyAsString()));
			post.releaseConnection();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return String.valueOf(result);
	}

	/**
	 * Reports the given encoding as the request charset, so the form body is encoded with the
	 * encoding passed in; despite the class name, any encoding can be used.
	 */
	public static class UTF8PostMethod extends PostMethod {
		private String encoding = "UTF-8";

		public UTF8PostMethod(String url, String encoding) {
			super(url);
			this.encoding = encoding;
		}

		public String getRequestCharSet() {
			return this.encoding;
		}
	}
}
