package com.jaltanix.slidingmenu.adapter;

import com.jaltanix.servicehandlers.ServiceHandler;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

/**
 * Sends form parameters to a URL and parses the reply as a JSON object.
 */
public class JSONParser {
	/**
	 * method is "POST" or "GET". Returns the reply as a JSONObject, or null when the request or
	 * the parse fails.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		String query = URLEncodedUtils.format(params, "UTF-8");
		ServiceHandler sh = new ServiceHandler();
		String reply = method.equals("POST") ? sh.makeServiceCall(url, ServiceHandler.POST, query)
				: sh.makeServiceCall(url + "?" + query, ServiceHandler.GET);
		try {
			return new JSONObject(reply);
		} catch (Exception e) {
			return null;
		}
	}
}
