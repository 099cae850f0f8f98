// Replacement for an outside library: the content server's answer.
package com.quhb.json;

import java.util.ArrayList;
import java.util.HashMap;

public class JsonResponse {
	private final String ret_code;
	private final ArrayList<HashMap<String, String>> bodylist;

	public JsonResponse(String ret_code, ArrayList<HashMap<String, String>> bodylist) {
		this.ret_code = ret_code;
		this.bodylist = bodylist;
	}

	public String getRet_code() {
		return ret_code;
	}

	public ArrayList<HashMap<String, String>> getBodylist() {
		return bodylist;
	}
}
