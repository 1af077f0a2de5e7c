/*
 * Sends a GET to a fixed HTTPS verification endpoint, with the query built from name/value pairs,
 * and returns the response body as bytes. init must run first: it installs the redirect handler
 * and a cookie store that MyCookieManager.load fills from the given LayoutBuyCredits. downloadFile
 * shares the volatile mState with setState, so another thread can cut a read short. Failures give
 * an empty array rather than null.
 */
package com.dalbelio.icyclash.net;

import android.app.Activity;
import android.content.Context;

import com.dalbelio.icyclash.Debug;
import com.dalbelio.icyclash.bank.LayoutBuyCredits;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class Downloader2 {

	DefaultHttpClient m_httpClient;
	RedirectHandler	m_customRedirectHandler;
	volatile int mState;
	static final int STATE_DONE 	= 0;
	static final int STATE_RUNNING 	= 1;
	
	public Downloader2() {
		 m_httpClient = new DefaultHttpClient();
		 m_customRedirectHandler= new CustomRedirectHandler();
	}
	
	/**
	 * The store holds the single cookie that MyCookieManager takes from context.getCookie(), so
	 * each request carries it.
	 */
	public void init(LayoutBuyCredits context) {
		
        m_httpClient.setRedirectHandler(m_customRedirectHandler);

		HttpParams params = new BasicHttpParams();
        HttpClientParams.setRedirecting(params,true);
        m_httpClient.setParams(params);

		MyCookieManager cm = new MyCookieManager();
		cm.load(context);
		CookieStore mCookieStore = cm.m_cookieStore;
		
		m_httpClient.setCookieStore(mCookieStore);

	}
	
	/**
	 * Only GET is handled. Any other method name leaves the response null and returns null rather
	 * than an empty array.
	 */
	public byte[] downloadFile(Activity context, String m_method, List <NameValuePair> qparams) {
		byte []m_result = null;
		try {
	    	mState = STATE_RUNNING;

	    	HttpResponse m_response 	= null;
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "utf-8");
			// Turns off the Expect: 100-continue handshake, so a request does not wait for an
			// interim server reply.
			params.setBooleanParameter("http.protocol.expect-continue", false);
			
	    	if(m_method.compareToIgnoreCase("GET") == 0) {
                URI url = null;
                
                try {
        			// Port -1 selects the default https port. Pairs such as [a=1, b=2] become the
        			// query a=1&b=2.
        			url = URIUtils.createURI("https", "game.example", -1, "/androidverification", 
			    	        URLEncodedUtils.format( qparams, "UTF-8"), null);
                } catch (URISyntaxException e) {
        			e.printStackTrace();
                }
                // A malformed URI is reported as an empty result, the same as a network failure.
                if(url == null) {
                	m_result = new byte[0];
                	return m_result;
                }
		    	HttpGet m_getRequest 		= new HttpGet(url);

				// Replaces the params set in init, for this request and every later one on this
				// client.
				m_httpClient.setParams(params);
				
		    	m_getRequest.setHeader("User-Agent", "IcyClash");
		    	
		    	m_response = m_httpClient.execute(m_getRequest);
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
		    		// Reads at most 1000 bytes per pass until read returns a negative count or
		    		// mState changes.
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
		    	m_result = board.toByteArray();
		    	board.close();

				mState 			= STATE_DONE;
	    	}
		
		} catch (ClientProtocolException e) {
			// Protocol and I/O failures both return an empty array. Runtime exceptions are not
			// caught here and reach the caller.
			e.printStackTrace();
			m_result 		= new byte[0];
		} catch (IOException e) {
			e.printStackTrace();
			m_result 		= new byte[0];
		}
		return m_result;
	}

	/**
	 * Any value other than STATE_RUNNING stops downloadFile after its current chunk, which then
	 * returns the bytes read so far.
	 */
	public void setState(int i) {
		mState = i;
	}
	
	public void saveCookie(Context context) {
		MyCookieManager cm = new MyCookieManager();
	}
	
}
