/*
 * Builds an Apache cookie store holding one session cookie taken from a raw cookie string, and
 * logs the store's contents. load must be called first, because it creates m_cookieStore, which
 * getCookie and save read. parseCookie2 turns the first name=value segment into a secure version-1
 * cookie for game.example and then calls save to log it. parseCookie reads a separate key:value
 * form and returns its cookie without storing it.
 */
package com.dalbelio.icyclash.net;

import com.dalbelio.icyclash.Debug;
import com.dalbelio.icyclash.StringParser;
import com.dalbelio.icyclash.bank.LayoutBuyCredits;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class MyCookieManager {
	/**
	 * Null until load runs, so getCookie and save throw NullPointerException before that.
	 */
	public CookieStore 	m_cookieStore;
	String COOKIE_FILENAME = "cookies";
	List <Cookie>m_cookies;
	
    public MyCookieManager() {
    	Debug.i("MyCookieManager");
	}
    
    public List<Cookie> getCookie() {
    	return m_cookieStore.getCookies();
    }
    
	/**
	 * Logs the name, path, domain and version of each stored cookie at error level, and always
	 * returns true.
	 */
	public boolean save( ) {
		m_cookies = m_cookieStore.getCookies();

        if ( m_cookies.isEmpty() ) 
        {
            Debug.e("None");
        }
        else 
        {
            for ( int i = 0; i < m_cookies.size(); i++ ) 
            {
            	String name = m_cookies.get(i).getName();
            	String path = m_cookies.get(i).getPath();
            	String domain = m_cookies.get(i).getDomain();
            	String version = "" + m_cookies.get(i).getVersion();

            	// the cookie value is not logged
            	String ss = "name: " + name + 
            				";path: " + path + 
            				";domain: " + domain + 
            				";version:" + version;

            	Debug.e(ss);
            }
        }
		
		return true;
	}
	
	/**
	 * Always returns true, even when parsing added no cookie.
	 */
	public boolean load(LayoutBuyCredits context) {

		String cook = context.getCookie();
		m_cookieStore = new BasicCookieStore();
		parseCookie2(cook);
		
		
		return true;
	}
	
	/**
	 * Text before the first '=', trimmed, so " sid = abc" gives "sid". Without '=' the index is -1
	 * and substring throws.
	 */
	String getName(String s) {
		int nn = s.indexOf("=");
		String ss = s.substring(0, nn);
		return ss.trim();
	}
	/**
	 * Text after the first '=', trimmed, so "t=a=b" gives "a=b". Without '=' the whole trimmed
	 * string is returned.
	 */
	String getVal(String s) {
		int nn = s.indexOf("=");
		String ss = s.substring(nn + 1);

		return ss.trim();
	}
	
	/**
	 * Any exception, such as one from a segment without '=', is swallowed and leaves the store
	 * without a cookie.
	 */
	void parseCookie2(String s) {
		try {
			
				// only the first name=value pair is used
				StringParser sp = new StringParser(s, ";");
				String ss = sp.next();
				if (ss != null && ss.length() != 0) {
				
					String id_n = getName(ss);
					String id_v = getVal(ss);
					
					Debug.i("cookie: " + id_n);
					
					BasicClientCookie 	m_sessionCookie = new BasicClientCookie(id_n, id_v);
					m_sessionCookie.setDomain( "game.example" );
					m_sessionCookie.setVersion(1);
					m_sessionCookie.setSecure(true);
					m_cookieStore.addCookie(m_sessionCookie);
					save();
				}

		} catch (Exception e) {
			
		}
		
	}

	/**
	 * Expects segments such as "name:sid;val:abc;version:1;path:/;domain:host". Unknown keys are
	 * skipped, and parsing stops at the first segment with no ':' after its first character.
	 */
	BasicClientCookie 	parseCookie(String s) {
		String name = "", val = "", path = "", domain = "", version = "";
		BasicClientCookie 	m_sessionCookie = null;
		try {
			
				String ss;
				StringParser sp = new StringParser(s, ";");
				while(true) {
					
					ss = sp.next();
					if (ss==null || ss.length() == 0) 
						break;
					int n = ss.indexOf(":");
					if (n <= 0)
						break;
					
					String nn = ss.substring(0, n);
					String vv = ss.substring(n+1);
					vv = vv.trim();
					
					if (nn.compareTo("name") == 0) {
						name = vv;
					} else if (nn.compareTo("val") == 0) {
						val = vv;
					} else if (nn.compareTo("version") == 0) {
						version = vv;
					} else if (nn.compareTo("path") == 0) {
						path = vv;
					} else if (nn.compareTo("domain") == 0) {
						domain = vv;
					}
				}
				
				m_sessionCookie = new BasicClientCookie(name, val);
				// A missing or non-numeric version throws here, and the catch turns the whole
				// result into null.
				m_sessionCookie.setVersion(Integer.parseInt(version));
				m_sessionCookie.setDomain( domain );
				m_sessionCookie.setPath(path);

		} catch (Exception e) {
			m_sessionCookie = null;
		}
		return m_sessionCookie;
	}
 
    
}
