/*
 * Checks RestConnector against the echoing test server. Each post method is expected to send JSON
 * with its own mix of traceId, apihandler, x_merchant_id and subscription-key headers. An error
 * status, an empty body or a socket timeout is expected to give an empty string.
 */
package com.galvorix.upi.util;

import static com.galvorix.upi.util.BackendServer.url;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.util.ReflectionTestUtils;

import com.galvorix.upi.main.BajajCommonUpiServicesApplication;

@SpringBootTest(classes = BajajCommonUpiServicesApplication.class)
class RestConnectorTest {

	@Autowired
	RestConnector rest;

	@Test
	void postsToTheBackendsWithTheirHeaders() {
		String body = "{\"id\":1}";
		// Only the subscription key goes to the host API. traceId and apihandler are expected to
		// be absent.
		assertEquals("POST /host|application/json|null|null|null|YOUR_SUBSCRIPTION_KEY|" + body,
				rest.sendRequestHostApi(url("/host"), body, "9000000001", "op", "TRACE00001"));
		assertEquals("POST /orch|application/json|TRACE00001|handler|null|null|" + body,
				rest.sendRequestToOrchestrationService(url("/orch"), body, "9000000001", "op", "TRACE00001", "handler"));
		assertEquals("POST /post|application/json|TRACE00001|handler|null|YOUR_SUBSCRIPTION_KEY|" + body,
				rest.sendRequestToPostOrchestrationService(url("/post"), body, "9000000001", "op", "TRACE00001", "handler"));
		// This call is expected to add x_merchant_id TEST and no subscription key.
		assertEquals("POST /pay|application/json|TRACE00001|handler|TEST|null|" + body,
				rest.sendRequestToJustPayOrchestrationService(url("/pay"), body, "9000000001", "op", "TRACE00001", "handler"));
		assertEquals("GET /api?a=1|null|null|null|null|null|", rest.processApiRequest(url("/api?a=1")));
	}

	@Test
	void answersEmptyOnErrorsAndTimeouts() {
		assertEquals("", rest.sendRequestToOrchestrationService(url("/fail"), "{}", "9000000001", "op", "TRACE00001", "handler"));
		// /host answers 200 with a non-empty echo, yet an empty body is expected to give an empty
		// answer.
		assertEquals("", rest.sendRequestHostApi(url("/host"), "", "9000000001", "op", "TRACE00001"));

		// /slow answers after 3 seconds, so with a 300 ms timeout the call must give up well
		// before 2.5 seconds. The field is put back to 30000 because the bean is shared.
		ReflectionTestUtils.setField(rest, "orchestrationsocketTimeout", 300);
		try {
			long start = System.currentTimeMillis();
			assertEquals("", rest.sendRequestToPostOrchestrationService(url("/slow"), "{}", "9000000001", "op", "TRACE00001", "handler"));
			assertTrue(System.currentTimeMillis() - start < 2500, "the socket timeout is not applied");
		} finally {
			ReflectionTestUtils.setField(rest, "orchestrationsocketTimeout", 30000);
		}
	}

	@Test
	void buildsQueries() throws Exception {
		JSONObject query = new JSONObject().put("q", "a b&c");
		// The space is dropped and & becomes %26, the same rules APIConnector is expected to
		// follow.
		assertEquals("q=ab%26c", rest.queryString(query));
		assertEquals("http://localhost/api?q=ab%26c", rest.queryString(query, "http://localhost/api"));
	}
}
