package com.calbelio.net;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Volley request that sends its form fields as the body; subclasses parse and deliver the
 * response. With no fields (null) there is no body.
 */
public abstract class FormRequest<T> extends Request<T> {

	private final List<FormText> mItems;

	public FormRequest(int method, List<FormText> items, String url,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mItems = items;
	}

	@Override
	protected Map<String, String> getParams() {
		if (mItems == null) {
			return null;
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (FormText item : mItems) {
			params.put(item.getName(), item.getValue());
		}
		return params;
	}
}
