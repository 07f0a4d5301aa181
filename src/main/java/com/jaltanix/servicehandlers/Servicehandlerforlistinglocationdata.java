package com.jaltanix.servicehandlers;

/**
 * Fetches the server's list of locations. The callers' url argument is not used: the list has its own
 * address.
 */
public class Servicehandlerforlistinglocationdata extends ServiceHandler {
	@Override
	public String makeServiceCall(String url, int method) {
		return super.makeServiceCall(Const.URL_LOCATIONS, method);
	}
}
