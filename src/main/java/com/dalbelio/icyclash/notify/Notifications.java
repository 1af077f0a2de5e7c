/*
 * Lazily created singleton that keeps the Context passed at its creation; id is incremented once,
 * when that instance is made.
 */
package com.dalbelio.icyclash.notify;

import android.content.Context;

import com.dalbelio.icyclash.Debug;

public class Notifications {
	static volatile Notifications m_instance;
	Context m_context;
	public static volatile int id = 0;
	
	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static synchronized Notifications getInstance(Context context) {
		if (m_instance == null) {
			m_instance = new Notifications(context);
			id++;
			Debug.i("Notify *******************************************************");
		}
		return m_instance;
	}

	/**
	 * Returns null until the Context overload has run once.
	 */
	public static synchronized Notifications getInstance( ) {
		return m_instance;
	}
	
	private Notifications(Context context) {
		m_context = context;
	}

	
	public void testNotifications() {
		Debug.i("testNotifications()--------------------------------------------------");			
	}

}
