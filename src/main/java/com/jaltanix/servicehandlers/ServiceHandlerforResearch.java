package com.jaltanix.servicehandlers;

/**
 * Fetches the page of research jobs that starts at the given offset.
 */
public class ServiceHandlerforResearch extends ServiceHandler {
	public String loadmorejobs(int offset, int method) {
		return makeServiceCall(Const.URL_JOBS + offset + "&category=research", method);
	}
}
