/*
 * Appends URL-encoded key=value pairs to a base URL, starting with ? or & depending on whether the
 * base already has a query.
 */
package com.valvalio.openplatform.utils;

import java.net.URLEncoder;
import java.util.Map;

public class URLUtil {

	public static String createUrl(String baseUrl, Map<String, String> params) throws Exception {
		StringBuffer sb = new StringBuffer(baseUrl);
		String sep = baseUrl.contains("?") ? "&" : "?";
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Null values are skipped. For example, base a?x=1 with {y:2} gives a?x=1&y=2.
			if (e.getValue() == null)
				continue;
			sb.append(sep).append(URLEncoder.encode(e.getKey(), "utf-8")).append("=")
					.append(URLEncoder.encode(e.getValue(), "utf-8"));
			sep = "&";
		}
		return sb.toString();
	}
}
