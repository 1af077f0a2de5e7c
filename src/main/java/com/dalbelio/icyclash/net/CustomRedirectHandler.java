package com.dalbelio.icyclash.net;

import org.apache.http.impl.client.DefaultRedirectHandler;

/**
 * Follows a redirect's Location, as the client's default handler does.
 */
public class CustomRedirectHandler extends DefaultRedirectHandler {
}
