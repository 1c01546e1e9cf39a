/*
 * Builds one pooled HttpClient for the whole app on first use and keeps it. A custom route planner
 * and toServer both check the thinktank.server property, so HttpClient and HttpURLConnection
 * traffic can both be sent to one host. Without the property, routes and URLs are left unchanged.
 */
package com.ralvomex.thinktank.request.base;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * 全局共用的线程安全HttpClient.
 * 系统属性 thinktank.server (如 "127.0.0.1:45678") 设置时, 所有请求不论URL写的主机和协议, 都以http发往该地址.
 */
public class HttpClientHelper {

	public static final String SERVER = "thinktank.server";

	private static HttpClient gHttpClient;

	/**
	 * synchronized so that two threads arriving first cannot build two clients.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (gHttpClient == null) {
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager();
			// RequestManager同时执行最多9个请求
			manager.setDefaultMaxPerRoute(9);
			DefaultHttpClient client = new DefaultHttpClient(manager);
			client.setRoutePlanner(new DefaultHttpRoutePlanner(manager.getSchemeRegistry()) {
				@Override
				public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) throws HttpException {
					// Read on every request, so setting or clearing the property takes effect
					// without rebuilding the client.
					String server = System.getProperty(SERVER);
					// The override route goes straight to that host with no proxy.
					return server == null ? super.determineRoute(target, request, context) : new HttpRoute(HttpHost.create(server));
				}
			});
			gHttpClient = client;
		}
		return gHttpClient;
	}

	/** HttpURLConnection用的地址, 同样按 thinktank.server 改发 */
	public static URL toServer(String url) throws MalformedURLException {
		String server = System.getProperty(SERVER);
		URL u = new URL(url);
		return server == null ? u : new URL("http://" + server + u.getFile());
	}
}
