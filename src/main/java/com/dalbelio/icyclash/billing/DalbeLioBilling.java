/*
 * Wraps a BillingService for the bank screen. The constructor registers a DalbeLioPurchaseObserver
 * whose Handler is bound to the constructing thread's looper. The activity's lifecycle then calls
 * register on start, unregister on stop and unbind on destroy. connectToMarket shows dialog 1 when
 * billing is not supported.
 */
package com.dalbelio.icyclash.billing;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.dalbelio.icyclash.R;
import com.dalbelio.icyclash.bank.LayoutBuyCredits;

import java.util.Locale;

public class DalbeLioBilling {
	public BillingService mBillingService;
	LayoutBuyCredits m_activity;
	DalbeLioPurchaseObserver m_observer;

	public DalbeLioBilling(LayoutBuyCredits activity) {
		m_activity = activity;
		m_observer = new DalbeLioPurchaseObserver(activity, this, new Handler());
		mBillingService = new BillingService();
		mBillingService.register(m_observer);
	}

	public void connectToMarket() {
		// cannot connect dialog
		if (!mBillingService.checkBillingSupported())
			m_activity.showDialog(1);
	}

	/**
	 * Past transactions are restored only once: the observer sets db_initialized when the restore
	 * succeeds.
	 */
	public void restoreDatabase() {
		if (!m_activity.getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false)) {
			mBillingService.restoreTransactions();
			Toast.makeText(m_activity, R.string.restoring_transactions, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fills the %lang% and %region% placeholders with the default locale's lowercase language and
	 * country codes. For example, English in the US turns "%lang%_%region%" into "en_us".
	 */
	public String replaceLanguageAndRegion(String str) {
		Locale locale = Locale.getDefault();
		str = str.replace("%lang%", locale.getLanguage().toLowerCase());
		return str.replace("%region%", locale.getCountry().toLowerCase());
	}

	public void onStart() {
		// Registers the observer again after onStop removed it.
		mBillingService.register(m_observer);
	}

	public void onStop() {
		mBillingService.unregister(m_observer);
	}

	public void onDestroy() {
		mBillingService.unbind();
	}

	public void onSaveInstanceState() {
	}

	public void onRestoreInstanceState() {
	}
}
