/*
 * Lazily builds one Apache HttpClient and hands the same instance to every caller. Its pooled
 * connection manager lets several threads use it at once.
 */
package com.rennonix.shipgirl;

import java.net.ProxySelector;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/** One shared thread-safe client; its routes follow the JVM's proxy settings. */
public class HttpClientHelper {
	private static HttpClient _httpClient = null;

	/**
	 * synchronized so two first callers cannot each build a client.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (_httpClient == null) {
			SchemeRegistry registry = new SchemeRegistry();
			// Only the http scheme on port 80 is registered in this client's scheme registry.
			registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
			DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(registry));
			// Each request's route comes from the ProxySelector default that was current when the
			// client was built.
			client.setRoutePlanner(new ProxySelectorRoutePlanner(registry, ProxySelector.getDefault()));
			_httpClient = client;
		}
		return _httpClient;
	}
}
