package com.jaltanix.servicehandlers;

/**
 * The server's addresses. They point at the server replacement in stubs/ on this machine.
 */
public class Const {
	public static final String server = "http://localhost:8642";
	public static final String apiforall = server + "/api";
	// the job page: the job id and a query string follow
	public static final String jobsMobile = server + "/jobs/";
	public static final String registerPush = server + "/register";
	public static final String URL_JOBS = apiforall + "/jobs?offset=";
	public static final String URL_BANKJOBS_OBJECT = URL_JOBS + "0&category=bank";
	public static final String URL_DEFENCE_OBJECT = URL_JOBS + "0&category=defence";
	public static final String URL_RESEARCH_OBJECT = URL_JOBS + "0&category=research";
	public static final String URL_SEARCH = apiforall + "/search?offset=";
	public static final String URL_QUALIFICATIONS = apiforall + "/qualifications";
	public static final String URL_LOCATIONS = apiforall + "/locations";
}
