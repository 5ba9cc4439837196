/*
 * Contract for turning a raw JSON string into a typed Result.
 */
package com.calbelio.net;

public interface Paser<T> {


	Result<T> paser(String jsonStr);

}
