package com.dalbelio.icyclash;

import android.os.AsyncTask;

import com.dalbelio.icyclash.bank.LayoutBuyCredits;
import com.dalbelio.icyclash.net.Downloader2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends two strings through a Downloader2 GET on a background thread, urls[0] as the "data"
 * parameter and urls[1] as "sig". It passes the reply bytes, with 0, to the layout's reqFromServer
 * on the UI thread. Fewer than two arguments throws before any request is made.
 */
public class SendInapToServerTask extends AsyncTask<String, Integer, Long> {
	
	byte[] ret = null;
	LayoutBuyCredits m_activity;
	Downloader2 d;
	
    public SendInapToServerTask(LayoutBuyCredits a) {
    	m_activity = a;
    }
    
    @Override
    protected Long doInBackground(String... urls) {
    	d = new Downloader2();
    	d.init(m_activity);
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		qparams.add(new BasicNameValuePair("data", urls[0]));
		qparams.add(new BasicNameValuePair("sig", urls[1]));
    	ret = d.downloadFile(m_activity, "GET", qparams);
        return null;
    }
    
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(Long result) {
    	m_activity.reqFromServer(ret, 0);
    }

}
