/*
 * Read-only result of creating an order. It is marked as a CommonParser JSON object, and its
 * package-private fields have no setters.
 */
package com.garlavo.android.cntv.bean.account;

import com.garlavo.common.parser.CommonParser;

public class OrderCreatResult implements CommonParser.IJSONObject {
	String code;
	String paymentGatewayUrl;
	String errorCode;

	public String getCode() {
		return code;
	}

	public String getPaymentGatewayUrl() {
		return paymentGatewayUrl;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
