/*
 * Runs APIConnector against the echoing test server. Each answer repeats the method, the URI,
 * selected headers and the body the server received, so one string checks the verb, content type
 * and encoding. A raw socket test checks that the client closes its connection after each call.
 * Other tests expect empty answers on an error status or a refused connection, and check how token
 * parameters and query strings are built.
 */
package com.galvorix.upi.util;

import static com.galvorix.upi.util.BackendServer.url;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

import com.galvorix.upi.main.BajajCommonUpiServicesApplication;

@SpringBootTest(classes = BajajCommonUpiServicesApplication.class)
class APIConnectorTest {

	@Autowired
	APIConnector api;
	@Autowired
	ConfigurableEnvironment env;

	@Test
	void callsTheBackend() throws Exception {
		String xml = "<req>1 & 2</req>";
		// The XML is sent as the form field xmlreqinput, URL-encoded, so spaces, & and angle
		// brackets are escaped. The other four header slots stay null.
		assertEquals("POST /xml|application/x-www-form-urlencoded|null|null|null|null|xmlreqinput="
				+ URLEncoder.encode(xml, StandardCharsets.UTF_8), api.sendXmlToHostApi(url("/xml"), xml));
		assertEquals("POST /api?a=1|null|null|null|null|null|", api.processApiRequest(url("/api?a=1")));
		assertEquals("GET /api?a=1|null|null|null|null|null|", api.processApiRequestGet(url("/api?a=1")));
		assertEquals("GET /quote?a=1|null|null|null|null|null|", api.getQuoteApi(url("/quote?a=1")));
		// The posted token body is expected to carry the scope separator as %2C, an encoded comma.
		// getAuthTokenRequestParams below is expected to return a space there.
		assertEquals("POST /token|application/x-www-form-urlencoded|null|null|null|null|"
				+ "client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=client_credentials&scope=upi.read%2Cupi.write",
				api.loginPostMethodAPIRequest(url("/token")));
		assertEquals("POST /complaints|application/json|null|null|null|null|{\"id\":1}",
				api.PostMethodAPIRequestComplaints(url("/complaints"), "{\"id\":1}", "9000000001"));
	}

	@Test
	void closesItsConnectionAfterEachCall() throws Exception {
		ExecutorService caller = Executors.newSingleThreadExecutor();
		// Port 0 lets the system pick a free port, and the backlog of one is enough for one call
		// at a time.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			String url = "http://127.0.0.1:" + server.getLocalPort() + "/api";
			for (Callable<String> call : List.<Callable<String>>of(() -> api.sendXmlToHostApi(url, "<req/>"),
					() -> api.processApiRequest(url), () -> api.processApiRequestGet(url))) {
				// The call runs on another thread because it blocks until this thread writes an
				// answer.
				var answer = caller.submit(call);
				try (Socket socket = server.accept()) {
					socket.setSoTimeout(2000);
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
					long length = 0;
					// Headers end at the first blank line. 15 is the length of "content-length:",
					// so the rest of the line is the number.
					for (String line; !(line = in.readLine()).isEmpty();) {
						if (line.toLowerCase().startsWith("content-length:")) {
							length = Long.parseLong(line.substring(15).trim());
						}
					}
					// The request body is skipped so that the later read sees only what comes
					// after it.
					while (length > 0) {
						length -= in.skip(length);
					}
					// Stating a two-byte length lets the client finish reading without waiting for
					// the server to close.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(StandardCharsets.ISO_8859_1));
					assertEquals("ok", answer.get());
					// -1 means end of stream, so the client closed its side rather than keep the
					// connection open.
					assertEquals(-1, in.read(), "the client closed the connection");
				}
			}
		} finally {
			caller.shutdownNow();
		}
	}

	@Test
	void answersEmptyOnErrors() throws Exception {
		assertEquals("", api.PostMethodAPIRequestComplaints(url("/fail"), "{\"id\":1}", "9000000001"));
		// Nothing is expected to listen on port 1, so the connection fails and the answer is
		// empty.
		assertEquals("", api.loginPostMethodAPIRequest("http://localhost:1/token"));
	}

	@Test
	void buildsTheTokenRequestAndQueries() throws Exception {
		assertEquals("client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=client_credentials&scope=upi.read upi.write",
				api.getAuthTokenRequestParams());
		// A property source added first hides the real AUTH_CLIENT_SECRET behind an empty value,
		// and the parameters are then expected to be empty. The finally block removes it so other
		// tests see the real secret.
		env.getPropertySources().addFirst(new MapPropertySource("blank", Map.of("AUTH_CLIENT_SECRET", "")));
		try {
			assertEquals("", api.getAuthTokenRequestParams());
		} finally {
			env.getPropertySources().remove("blank");
		}

		JSONObject query = new JSONObject().put("q", "a b&c");
		// The space is expected to be dropped and & encoded as %26, giving q=ab%26c. The
		// two-argument form adds the URL and a question mark in front.
		assertEquals("q=ab%26c", api.queryString(query));
		assertEquals("http://localhost/api?q=ab%26c", api.queryString(query, "http://localhost/api"));
	}
}
