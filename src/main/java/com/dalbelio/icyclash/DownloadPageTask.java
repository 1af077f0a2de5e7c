/*
 * Fetches one url with POST or GET, as chosen at construction, on a background thread. On the UI
 * thread it then stores the downloader's cookies and passes the bytes to endLoading. A task
 * cancelled before it starts does not fetch, and a cancelled task does not deliver.
 */
package com.dalbelio.icyclash;

import android.os.AsyncTask;

import com.dalbelio.icyclash.net.Downloader;

public class DownloadPageTask extends AsyncTask<String, Integer, Long> {
	
	byte[] ret = null;
	VikingsActivity m_viking;
	Downloader m_downloader;
	boolean m_post = false;
	
    DownloadPageTask(VikingsActivity a, boolean post) {
    	m_viking = a;
    	m_downloader = new Downloader();
    	m_downloader.init(a);
    	m_post = post;
    }

    @Override
    protected Long doInBackground(String... urls) {
		if (!isCancelled()) {
			Debug.e("doInBackground: " + urls[0]);
			if(m_post) {
				ret = m_downloader.downloadFile(m_viking, "POST", urls[0]);
			} else {
				ret = m_downloader.downloadFile(m_viking, "GET", urls[0]);
			}
		}
        return null;
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(Long result) {
        if (!isCancelled()) {
        	m_downloader.saveCookie(m_viking);
        	m_viking.endLoading(ret);
        }
    }

}
