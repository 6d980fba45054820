package com.galvorix.upi.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

/**
 * Plays the back-end APIs on 127.0.0.1: answers each request with what it received, on one line:
 * method and URI, the Content-Type, traceId, apihandler, x_merchant_id and Ocp-Apim-Subscription-Key
 * headers, then the body. Paths under /fail answer 500, under /slow after 3 seconds.
 * One server, started at first use, serves the test run.
 */
class BackendServer {

	/**
	 * Started by the class's static initializer the first time url is called.
	 */
	private static final HttpServer server = start();

	private static HttpServer start() {
		try {
			// Port 0 lets the system pick a free port, which url reads back.
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			// A thread per request, so a sleeping /slow call does not hold up the others.
			server.setExecutor(Executors.newCachedThreadPool());
			server.createContext("/", exchange -> {
				Headers h = exchange.getRequestHeaders();
				// A header that is absent prints as "null" in the answer.
				String answer = exchange.getRequestMethod() + " " + exchange.getRequestURI() + "|" + h.getFirst("Content-Type")
						+ "|" + h.getFirst("traceId") + "|" + h.getFirst("apihandler") + "|" + h.getFirst("x_merchant_id")
						+ "|" + h.getFirst("Ocp-Apim-Subscription-Key") + "|"
						+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String path = exchange.getRequestURI().getPath();
				if (path.startsWith("/slow")) {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
				// The length is sent up front, so the client reads exactly these bytes.
				exchange.sendResponseHeaders(path.startsWith("/fail") ? 500 : 200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			});
			server.start();
			return server;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
