package com.jaltanix.servicehandlers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Searches the jobs page by page, by keyword or, for the location tab, by location name.
 */
public class servicehandlerforSearch {
	// the server's search parameter
	private final String field;

	public servicehandlerforSearch() {
		this("keyword");
	}

	public servicehandlerforSearch(String field) {
		this.field = field;
	}

	public String makeServiceCall(String keyword, int method) {
		return loadmorejobs(0, keyword, method);
	}

	public String loadmorejobs(int offset, String keyword, int method) {
		// before any search there is nothing to page through
		if (keyword == null) {
			return null;
		}
		try {
			return new ServiceHandler().makeServiceCall(Const.URL_SEARCH + offset + "&" + field + "="
					+ URLEncoder.encode(keyword, "UTF-8"), method);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
