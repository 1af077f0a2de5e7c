/*
 * Background loop that calls work and then sleeps one minute, repeating until setStop clears
 * m_run. Nothing interrupts the sleep, so a stop takes effect up to a minute later.
 */
package com.dalbelio.icyclash.notify;

import android.content.Context;

import com.dalbelio.icyclash.Debug;

public class NotyfyThread  extends Thread {
	Context m_context;
	Object m_st = new Object();
	volatile int 		m_state;
	volatile boolean 	m_run = true;
	volatile boolean 	m_pause = false;
	static final int	STATE_IDLE	= 0;
	static final int	STATE_RUN	= 1;
	int 				m_pauseStack = 0;
	
	static int id = 0;
	
	NotyfyThread(Context context) {
		m_context = context;
	}
	
    public void setStop() {
		synchronized (m_st) {
			m_run = false;
		}      	
    }

    /**
     * Pauses nest: true, true, false leaves the count at 1 with m_pause still true, and only a
     * second false clears it.
     */
    public synchronized void setPause(boolean flag) 
	{
		synchronized (m_st) {
			if (flag) {
				m_pauseStack++;
				m_pause = flag;						
			} else {
				m_pauseStack--;
				if (m_pauseStack == 0) 
					m_pause = flag;						
			}
		}
	}			    
	
	int getThreadState()
	{
		int rv;
		synchronized(m_st) {
			rv = m_state;
		}
		
		return rv;
	}	    

	public void run() {
		id++;
		
		Debug.i("TraffControlThread start ****************************************************");
		Debug.i("Thread id=" + id);
	    
	    while (m_run) {
	    	
	    	work();
	    	sleepp();
			
			if (!m_run) 
				break;
		
		}
	}	
	
	void sleepp(){
		try{
			Debug.i("Sleep");
			// Any exception here, an interrupt included, is swallowed, so the loop simply checks
			// m_run again.
			sleep(1000 * 60);
		} catch(Exception e) {}
	}
	
	void work()
	{
	}

}
