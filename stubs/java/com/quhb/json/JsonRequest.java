// Replacement for an outside library: the request sent to the content server.
package com.quhb.json;

import java.util.ArrayList;
import java.util.HashMap;

public class JsonRequest {
	private String clientid;
	private String request;
	private ArrayList<HashMap<String, String>> bodylist = new ArrayList<>();

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public ArrayList<HashMap<String, String>> getBodylist() {
		return bodylist;
	}
}
