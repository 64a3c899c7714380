package com.sqsdk.sdk.bean;

import com.rallator.sdk.bean.PaymentInfo;

/** The facade's pay params: amount (in fen), count, item name, ratio and custom param, as the channel takes them. */
public class SqPayParams extends PaymentInfo {
	/**
	 * Adds no fields. SqSdk.pay copies the inherited values into a new PaymentInfo.
	 */
	private static final long serialVersionUID = 1L;
}
