/*
 * Purchase states and response codes that the billing observer receives.
 */
package com.dalbelio.icyclash.billing;

public class Consts {
	public enum PurchaseState { PURCHASED, CANCELED }

	public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED, RESULT_ERROR }
}
