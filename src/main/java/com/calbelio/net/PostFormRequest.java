/*
 * Volley form request whose response body is decoded as JSON and handed to the success listener.
 * The constructor that takes a View makes that view visible when the request is built and hides it
 * once a body parses successfully. Responses are never cached, and the Dialog arguments of the
 * other constructors reach only the four-argument constructor's chain.
 */
package com.calbelio.net;

import android.app.Dialog;
import android.view.View;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostFormRequest extends FormRequest<JSONObject> {

	private Response.Listener<JSONObject> mListener;
	private View view;

	/**
	 * Make a form request and return the response as a JSON object.
	 * 
	 * @param method
	 *            HTTP method of the request
	 * @param url
	 *            URL of the request to make
	 * @param listItem
	 *            Form fields of the request
	 * @param mlistener
	 *            Listener to receive the JSON response
	 * @param listener
	 *            Error listener
	 */
	public PostFormRequest(int method, String url, List<FormText> listItem,
			Response.Listener<JSONObject> mlistener, Response.ErrorListener listener) {
		// Caching is turned off so every call goes to the network rather than being answered from
		// Volley's cache.
		super(method, listItem, url, mlistener, listener);
		this.mListener = mlistener;
		setShouldCache(false);
	}

	public PostFormRequest(int method, String url, List<FormText> listItem,
			Response.Listener<JSONObject> mlistener, Response.ErrorListener listener,
			Dialog loadingDlg) {
		this(method, url, listItem, mlistener, listener);
	}

	public PostFormRequest(int method, String url, List<FormText> listItem,
			Response.Listener<JSONObject> mlistener, Response.ErrorListener listener,
			Dialog loadingDlg, View pb) {
		this(method, url, listItem, mlistener, listener);
		this.view = pb;
		// The view is shown as soon as the request object exists, before it is queued, and stays
		// visible until a response parses.
		if (this.view != null)
			view.setVisibility(View.VISIBLE);
	}
	
	public PostFormRequest(int method, String url, List<FormText> listItem,
			Response.Listener<JSONObject> mlistener, Response.ErrorListener listener,
			Dialog loadingDlg, Dialog errorListenerDialog) {
		this(method, url, listItem, mlistener, listener);
	}


	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {

		try {
			try {
				// The body is decoded with the charset from the response headers, which is why an
				// unsupported charset name becomes a ParseError.
				String jsonString = new String(response.data,
						HttpHeaderParser.parseCharset(response.headers));
				JSONObject json = new JSONObject(jsonString);
				// Only a successfully parsed body hides the progress view here; encoding or JSON
				// errors return a ParseError without touching it.
				dismissAllDg();
				return Response.success(json,
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			} catch (JSONException je) {
				return Response.error(new ParseError(je));
			}
		} catch (Throwable t) {
			// Anything other than the two caught parse exceptions propagates unchanged to Volley.
			throw t;
		}

	}

	public void dismissAllDg() {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// The stored listener is the same one passed to the superclass, so it receives the parsed
		// JSONObject directly.
		mListener.onResponse(response);
	}

}
