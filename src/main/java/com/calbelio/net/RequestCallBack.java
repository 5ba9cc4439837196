/*
 * Callback pair: a parsed Result on success, an error string on failure.
 */
package com.calbelio.net;

public interface RequestCallBack<T> {

	void OnSuccess(Result<T> postString);

	void OnFailed(String error);


}
