/*
 * Shows one web page. onCreate reads the address from the PAGE_URL extra and loads it into the
 * layout's web view with scripting and DOM storage on. Links the page follows load inside that
 * view. The back key steps back through the view's history before leaving the activity. If the
 * layout has no web view, the activity finishes at once.
 */
package com.dalbelio.icyclash;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebPageView extends Activity {
	WebView m_browser;
	String m_url;
	static final int PROGRESS_DIALOG = 0;

	public static String PAGE_URL = "PageUrl";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_url = getIntent().getStringExtra(PAGE_URL);

		setContentView(R.layout.web_page_view);
		
		m_browser = (WebView)findViewById(R.id.gameWebView);
				
		if ( m_browser != null )
		{			
			m_browser.getSettings().setJavaScriptEnabled(true);						
			m_browser.getSettings().setDomStorageEnabled(true);					
			
			m_browser.setWebViewClient( new WebViewClient(){
				 public boolean shouldOverrideUrlLoading(
			                WebView view, String url) {
			            view.loadUrl(url);
			            return true;
			        }
				 
				 public void onPageFinished( WebView  view, String url )
				 {
				 }
			});			

			int index = m_url.indexOf( "http" );
			if ( index < 0 ) m_url = "http://" + m_url;
			
			m_browser.loadUrl( m_url );				
		}
		else
		{			
			finish();		
		}		
		
	}
	
	public class HelloWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
	    }
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && m_browser.canGoBack()) {
        	m_browser.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds the spinner dialog for PROGRESS_DIALOG and keeps it in progressDialog; any other id
	 * gives null.
	 */
	protected Dialog onCreateDialog( int id )
	{
		Dialog dialog = null;
		switch( id )
		{
			case PROGRESS_DIALOG:
				progressDialog = new ProgressDialog( this );
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage( "open..." );				
				dialog = progressDialog;				
				break;
			default:
				dialog = null;
				break;
		}
		
		return dialog;
	}
	
	 ProgressDialog progressDialog;
}
