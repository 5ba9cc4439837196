/*
 * Collects request parameters as strings in insertion order; add chains, stores each value's
 * toString and replaces the value of a repeated key.
 */
package com.calbelio.net;

import java.util.LinkedHashMap;

public class RequestParams {
	
	private LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();
	

	private RequestParams(){}
	
	public RequestParams add(String key,Object value){
		mParams.put(key, value.toString());
		return this;
	}
	
	
	public LinkedHashMap<String, String> getParams() {
		return mParams;
	}
	
}
