package com.jaltanix.servicehandlers;

/**
 * Fetches the page of defence jobs that starts at the given offset.
 */
public class ServiceHandlerforDefence extends ServiceHandler {
	public String loadmorejobs(int offset, int method) {
		return makeServiceCall(Const.URL_JOBS + offset + "&category=defence", method);
	}
}
