/*
 * Downloads a list of server-relative paths in order, saving images as they are and rewriting
 * stylesheets before saving them, then downloads the images those stylesheets named. In the first
 * pass each CSSModify shares and fills the vector img, and the second pass works through it.
 * Cancellation stops either loop between files, and a file that throws is skipped. Only the last
 * download's bytes reach endLoading.
 */
package com.dalbelio.icyclash;

import android.os.AsyncTask;

import com.dalbelio.icyclash.net.Downloader;

import java.util.Vector;

public class DownloadImageTask extends AsyncTask<Vector<String>, Integer, Long> {
	
	int count = 0;
	byte[] ret = null;
	VikingsActivity m_viking;
	Downloader m_downloader = new Downloader();
	
    DownloadImageTask(VikingsActivity a) {
    	m_downloader.init(a);
    	m_viking = a;
    }

    @Override
    protected Long doInBackground(Vector<String>... images) {
		Vector<String> img = new Vector<String>();
        count = images[0].size();
        for (int i = 0; i < count; i++) {
			if(isCancelled()) 
				break;
			String path = images[0].elementAt(i);
			try {
				{
					Debug.i("Download : http://server.example" + path);
					ret = m_downloader.downloadFile(m_viking, "GET", "http://server.example" + path);
					
					if (ret != null) {
						int index = path.lastIndexOf("/");
						String filename = path.substring(index + 1);
						path = path.substring(0, index);
						
						// A saved image loses the part of its folder that Utils.removeIphonePath
						// strips, and a target with a ".." segment is not written.
						if(!filename.contains(".css")) {
							path = Utils.removeIphonePath(path);
							String target = path + "/" + filename;
							if(!hasParentSegment(target)) {
								Utils.saveFile(m_viking, ret, target);
							}
						} else {
							// stylesheets are rewritten to local image paths; their images are fetched below
							String c = Utils.byte2String(ret);
							CSSModify css = new CSSModify(m_viking, img, path, m_viking.m_imageHash);
							StringBuffer buf = css.changeImagePath(c);
							Utils.saveFile(m_viking, buf.toString().getBytes(), filename);
						}
						
			            publishProgress(i);
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        count = img.size();
        for (int i = 0; i < count; i++) {
			if(isCancelled()) 
				break;
			String path = img.elementAt(i);
			try {
				{
					Debug.i("Download : http://server.example" + path);
					ret = m_downloader.downloadFile(m_viking, "GET", "http://server.example" + path);
					
					if (ret != null) {
						// Drops everything through "iphone/", so "/img/iphone/ui/a.png" is saved
						// as "ui/a.png"; a match at the very start leaves the path as it is.
						int index = path.indexOf("iphone");
						if(index > 0) {
							index += ("iphone".length() + 1);
							path = path.substring(index);
						}
						if(!hasParentSegment(path)) {
							Utils.saveFile(m_viking, ret, path);
						}
					}
					
				}
			} catch (Exception e) {
			}
        }

        return null;
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(Long result) {
        if (!isCancelled())
        	m_viking.endLoading(ret);
    }

    /**
     * Splits on both slash kinds, so "a\..\b" is caught as well as "a/../b".
     */
    private static boolean hasParentSegment(String path) {
        for (String part : path.split("[/\\\\]")) {
            if (part.equals(".."))
                return true;
        }
        return false;
    }

}
