package com.jaltanix.servicehandlers;

/**
 * Fetches the server's list of qualifications. The callers' url argument is not used: the list has its own
 * address.
 */
public class ServicehandlerforlistingQualificationdata extends ServiceHandler {
	@Override
	public String makeServiceCall(String url, int method) {
		return super.makeServiceCall(Const.URL_QUALIFICATIONS, method);
	}
}
