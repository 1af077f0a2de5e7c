/*
 * Turns market billing callbacks into actions on the shop activity. When billing is supported, the
 * purchase database is restored through DalbeLioBilling; when it is not, the shop shows an alert.
 * A purchased item is recorded locally and then forwarded with its signature through sendToServer,
 * and the server's answer comes back in LayoutBuyCredits.reqFromServer. Request responses become
 * cancel or failure feedback in the view. A successful restore sets a flag so that it is not
 * repeated.
 */
package com.dalbelio.icyclash.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.dalbelio.icyclash.Debug;
import com.dalbelio.icyclash.Utils;
import com.dalbelio.icyclash.bank.LayoutBuyCredits;
import com.dalbelio.icyclash.billing.BillingService.RequestPurchase;
import com.dalbelio.icyclash.billing.BillingService.RestoreTransactions;
import com.dalbelio.icyclash.billing.Consts.PurchaseState;
import com.dalbelio.icyclash.billing.Consts.ResponseCode;

/**
 * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
 * messages to this application so that we can update the UI.
 */
public class DalbeLioPurchaseObserver extends PurchaseObserver {
    LayoutBuyCredits m_activity;
    DalbeLioBilling m_billing;

    public DalbeLioPurchaseObserver(LayoutBuyCredits activity, DalbeLioBilling billing,
                                   Handler handler) {
        super(activity, handler);
        this.m_activity = activity;
        m_billing = billing;
    }

    @Override
    public void onBillingSupported(boolean supported) {
        Debug.i("supported: " + supported);

        if (supported) {
            if (m_billing != null) {
                m_billing.restoreDatabase();
            }
        } else {
            if (m_activity != null) {
                // Any dialog the view is showing is hidden before the unsupported-billing alert
                // appears.
                m_activity.HideDlg();
                // billing not supported dialog
                m_activity.showDialog(2);
                Utils.LogEvent("Billing not supported");
            }
        }
    }

    @Override
    public void onPurchaseStateChange(String signedData, String signature, PurchaseState purchaseState, String _itemId, int quantity, long purchaseTime, String developerPayload) {
        Debug.i("signedData: " + signedData);
        Debug.i("signature: " + signature);

        Debug.i("onPurchaseStateChange() itemId: " + _itemId + " " + purchaseState);

        // Only PURCHASED leads to any action; every other state is just logged. The quantity, time
        // and payload are not used.
        if (purchaseState == PurchaseState.PURCHASED) {
            Debug.i("******************");
            Debug.i("PurchaseState.PURCHASED");
            Debug.i("itemId:" + _itemId);
            // The item id is stored before the server call, so it is recorded even if that call
            // never succeeds.
            save(_itemId);
            if (m_activity != null) {
                m_activity.sendToServer(signature, signedData);
            }
        }
    }

    @Override
    public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
        Debug.i("onRequestPurchaseResponse: request: " + request);
        Debug.i(request.mProductId + ": " + responseCode);
        // A success code is only logged here. Saving and the server call happen later, in
        // onPurchaseStateChange.
        if (responseCode == ResponseCode.RESULT_OK) {
            Debug.i("purchase was successfully sent to server");
        } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
            Debug.i("user canceled purchase");
            if (m_activity != null) {
                m_activity.purchaseCancel();
            }
        } else {
            Debug.i("purchase failed");
            if (m_activity != null) {
                m_activity.purchaseFailed();
            }
        }
    }

    @Override
    public void onRestoreTransactionsResponse(RestoreTransactions request,
                                              ResponseCode responseCode) {
        if (responseCode == ResponseCode.RESULT_OK) {
            Debug.i("completed RestoreTransactions request");
            // Update the shared preferences so that we don't perform
            // a RestoreTransactions again.
            SharedPreferences prefs = m_activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("db_initialized", true);
            edit.commit();
        } else {
            Debug.i("RestoreTransactions error: " + responseCode);
        }
    }

    /**
     * The single "inapp1" key holds only the latest item id, and each purchase overwrites the
     * previous one.
     */
    void save(String _itemId) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_activity);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("inapp1", _itemId);
        editor.commit();
    }
}
