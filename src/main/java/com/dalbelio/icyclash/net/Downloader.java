/*
 * Fetches a URL over HTTP and returns the whole response body as bytes, or null on failure. init
 * must run before downloadFile so the client has its redirect handler and cookie store. The
 * volatile mState is shared with other threads: setState can change it while downloadFile reads,
 * which stops the read after the current chunk.
 */
package com.dalbelio.icyclash.net;

import android.app.Activity;
import android.content.Context;

import com.dalbelio.icyclash.Debug;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class Downloader {

	DefaultHttpClient m_httpClient;
	RedirectHandler	m_customRedirectHandler;
	/**
	 * Volatile so a change made by setState on another thread is seen by the read loop.
	 */
	volatile int mState;
	static final int STATE_DONE 	= 0;
	static final int STATE_RUNNING 	= 1;
	
	public Downloader() {
		 m_httpClient = new DefaultHttpClient();
		 m_customRedirectHandler= new CustomRedirectHandler();
	}
	
	public void init(Context context) {
		
        m_httpClient.setRedirectHandler(m_customRedirectHandler);

        HttpParams params2 = new BasicHttpParams();
        HttpClientParams.setRedirecting(params2,true);
        m_httpClient.setParams(params2);

		MyCookieManager cm = new MyCookieManager();
		CookieStore mCookieStore = cm.m_cookieStore;
		m_httpClient.setCookieStore(mCookieStore);
	}
	
	public void saveCookie(Context context) {
		MyCookieManager cm = new MyCookieManager();
	}
	
	/**
	 * Method names are matched ignoring case. Any name other than GET, POST, PUT or DELETE sends
	 * nothing and returns null, and so does a response without a body.
	 */
	public byte[] downloadFile(Activity context, String m_method, String url) {
		byte []m_result = null;
		try {
	    	mState = STATE_RUNNING;

	    	HttpResponse m_response 	= null;
	    	
	    	if(m_method.compareToIgnoreCase("GET") == 0) {
		    	HttpGet m_getRequest 		= new HttpGet(url);
		    	m_getRequest.setHeader("User-Agent", "IcyClash"); 
		    	
	    	m_response = m_httpClient.execute(m_getRequest);
	    	Debug.i(m_response.getStatusLine().toString());
	    	} else if(m_method.compareToIgnoreCase("POST") == 0 ||m_method.compareToIgnoreCase("PUT") == 0 || m_method.compareToIgnoreCase("DELETE") == 0) {
		    	// POST, PUT and DELETE all send the same POST request with no body.
		    	HttpPost m_postRequest 		= new HttpPost(url);
		    	m_postRequest.setHeader("User-Agent", "IcyClash"); 
		    	
	    	m_response = m_httpClient.execute(m_postRequest);
	    	Debug.i(m_response.getStatusLine().toString());
	    	}
	    	
	    	HttpEntity   entity = null;
	    	if (m_response != null) {
	    		entity = m_response.getEntity();
	    	}
	    	
	    	if(entity != null) {
	    		InputStream instream = entity.getContent();
	    		byte []bb = new byte[1000];
		    	int len = 0;
		    	int startPos = 0;
		    	ByteArrayOutputStream board = new ByteArrayOutputStream();
		    	while(true)
		    	{
		    		// Reads up to 1000 bytes per pass; a negative count marks the end of the
		    		// stream.
		    		len = instream.read(bb, startPos, bb.length);
		    		if (len < 0) {
		    			break;
		    		}
		    		board.write(bb, 0, len);
		    		// stop reading when the state was changed from outside
		    		if(mState != STATE_RUNNING) 
		    		{
		    			break;
		    		}
		    	}
		    	instream.close();
		    	// If setState stopped the loop early, this holds only the chunks read so far, for
		    	// example 3000 bytes of a 10000-byte body.
		    	m_result = board.toByteArray();
		    	board.close();

				mState 			= STATE_DONE;
	    	}
		
		} catch (ClientProtocolException e) {
			// A protocol error returns null without a stack trace. Any other exception, I/O
			// included, prints one and also returns null.
			m_result 		= null;
		
		} catch (Exception e) {
			e.printStackTrace();
			m_result 		= null;
		}
		return m_result;
	}

	/**
	 * Any value other than STATE_RUNNING (1) set while downloadFile is reading makes it return the
	 * partial body.
	 */
	public void setState(int i) {
		mState = i;
	}

	
}
