/*
 * Base class for receivers of billing results. A subclass implements four callbacks: billing
 * support, a purchase's state change with its signed data and signature, the response to a
 * purchase request, and the response to a transaction restore. The activity and the handler are
 * fixed at construction and never reassigned.
 */
package com.dalbelio.icyclash.billing;

import android.app.Activity;
import android.os.Handler;

import com.dalbelio.icyclash.billing.BillingService.RequestPurchase;
import com.dalbelio.icyclash.billing.BillingService.RestoreTransactions;
import com.dalbelio.icyclash.billing.Consts.PurchaseState;
import com.dalbelio.icyclash.billing.Consts.ResponseCode;

/**
 * Receives the billing service's answers; they are posted on mHandler, so they run on the UI
 * thread.
 */
public abstract class PurchaseObserver {
	final Activity mActivity;
	final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(String signedData, String signature, PurchaseState purchaseState,
			String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);
}
