/*
 * Android service that starts one background NotyfyThread when it is created and asks that thread
 * to stop when it is destroyed. Binding returns a LocalBinder that same-process clients can use.
 */
package com.dalbelio.icyclash.notify;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dalbelio.icyclash.Debug;

public class NotifyService extends Service {
    private final IBinder mBinder = new LocalBinder();
	NotyfyThread m_notifyThread;

    @Override
    public void onCreate() {
      super.onCreate();
      Debug.i(this.getClass().getName() + " onCreateService(..)");
      startNotifyControlThread();
    }
    
    @Override
	public void onDestroy(){
    	stopNotifyThread();
    }

    /**
     * The null check stops a repeated call from starting a second thread.
     */
    private void startNotifyControlThread() {
    	if (m_notifyThread == null) {
    		m_notifyThread = new NotyfyThread(this);
    		m_notifyThread.start();
    	}
	}

	/**
	 * Only sets a flag, so the thread ends after its current sleep of up to a minute.
	 */
	private void stopNotifyThread() {
		if (m_notifyThread != null) {
			m_notifyThread.setStop();
		}
	}
     
    @Override
    public IBinder onBind(Intent intent) {
      Debug.i(this.getClass().getName() + " onBind(..)");
      return mBinder;
    }
    
    public class LocalBinder extends Binder {
    	/**
    	 * Package-private, so only code in this package can reach the service through the binder.
    	 */
    	NotifyService getService() {
        	return NotifyService.this;
        }
    }
 
}
