// Stand-in for the store's in-app billing service, which can't be had here. Billing is supported,
// a restore finds no purchases, and every purchase answers unpaid with RESULT_ERROR. Answers reach
// the registered PurchaseObserver on its Handler, as the store's would.
package com.dalbelio.icyclash.billing;

import com.dalbelio.icyclash.billing.Consts.ResponseCode;

public class BillingService {
	PurchaseObserver mObserver;

	public static class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public static class RestoreTransactions {
	}

	interface Answer {
		void to(PurchaseObserver observer);
	}

	void answer(final Answer answer) {
		final PurchaseObserver observer = mObserver;
		if (observer == null)
			return;
		observer.mHandler.post(new Runnable() {
			public void run() {
				if (mObserver == observer)
					answer.to(observer);
			}
		});
	}

	public void register(PurchaseObserver observer) {
		mObserver = observer;
	}

	public void unregister(PurchaseObserver observer) {
		if (mObserver == observer)
			mObserver = null;
	}

	public boolean checkBillingSupported() {
		answer(new Answer() {
			public void to(PurchaseObserver observer) {
				observer.onBillingSupported(true);
			}
		});
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		final RequestPurchase request = new RequestPurchase(productId, developerPayload);
		answer(new Answer() {
			public void to(PurchaseObserver observer) {
				observer.onRequestPurchaseResponse(request, ResponseCode.RESULT_ERROR);
			}
		});
		return true;
	}

	public boolean restoreTransactions() {
		final RestoreTransactions request = new RestoreTransactions();
		answer(new Answer() {
			public void to(PurchaseObserver observer) {
				observer.onRestoreTransactionsResponse(request, ResponseCode.RESULT_OK);
			}
		});
		return true;
	}

	public void unbind() {
		mObserver = null;
	}
}
