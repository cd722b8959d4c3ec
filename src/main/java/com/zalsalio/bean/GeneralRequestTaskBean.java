package com.zalsalio.bean;

/**
 * An HTTP request to the backend: a POST of json when it is set, else a GET of url.
 */
public class GeneralRequestTaskBean extends TaskBean {

	public String url;

	public String json;
}
