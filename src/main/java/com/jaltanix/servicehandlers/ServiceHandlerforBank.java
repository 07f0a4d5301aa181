package com.jaltanix.servicehandlers;

/**
 * Fetches the page of bank jobs that starts at the given offset.
 */
public class ServiceHandlerforBank extends ServiceHandler {
	public String loadmorejobs(int offset, int method) {
		return makeServiceCall(Const.URL_JOBS + offset + "&category=bank", method);
	}
}
