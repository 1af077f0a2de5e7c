/*
 * Fetches the config from a fixed address on a background thread and ignores the urls passed in.
 * It then hands the bytes to the activity's endLoadingConfig, with true, on the UI thread.
 */
package com.dalbelio.icyclash;

import android.os.AsyncTask;

import com.dalbelio.icyclash.net.Downloader;

public class DownLoadConfigTask extends AsyncTask<String, Integer, Long> {
	
	byte[] ret = null;
	VikingsActivity m_viking;
	
    DownLoadConfigTask(VikingsActivity a) {
    	m_viking = a;
    }

    @Override
    protected Long doInBackground(String... urls) {
		Downloader d = new Downloader();
		ret = d.downloadFile(m_viking, "GET", "http://server.example/androidcost");
        return null;
    }
    
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(Long result) {
    	if(m_viking != null)
    		m_viking.endLoadingConfig(ret, true);
    }

}
