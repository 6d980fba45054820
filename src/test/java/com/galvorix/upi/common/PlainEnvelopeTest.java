/*
 * Checks envelope handling without encryption. The reader and writer must parse and echo the
 * sample envelope. A second envelope in a new request scope must not disturb the first. The typed
 * bean path through CommonUtils must produce a response holding only the fields that were set.
 */
package com.galvorix.upi.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galvorix.upi.bean.RequestResponse;
import com.galvorix.upi.bean.ResponseRS;
import com.galvorix.upi.main.BajajCommonUpiServicesApplication;
import com.galvorix.upi.util.CommonUtils;

@SpringBootTest(classes = BajajCommonUpiServicesApplication.class)
class PlainEnvelopeTest {

	// the sample envelope of CommonUtils.main: reqdata is an object
	static final String SAMPLE = "{\"mb\":{\"rq\":{\"APPINFO\":{\"APPID\":\"WALLETINT\",\"CHANNEL\":\"Internet\",\"APPVER\":\"1.0\"},\"reqdata\":{\"app\":{\"app_package\":\"UPI\",\"sdk_key\":\"YOUR_SDK_KEY\",\"app_id\":\"2\"},\"customer\":{\"email_id\":\"user@mail.example\",\"country\":\"\",\"pincode\":\"\",\"address\":\"\",\"city\":\"\",\"last_name\":\"doe\",\"email_alt_id\":\"\",\"address_alt\":\"\",\"mobile_alt_no\":\"\",\"state\":\"\",\"mobile_number\":\"9000000000\",\"first_name\":\"jane\",\"status\":\"ACTIVE\"}}},\"reqtoken\":\"\",\"operationid\":\"upisdkinit\",\"sessiontoken\":\"\"}}";

	@Autowired
	CommonRequest request;
	@Autowired
	CommonResponse response;
	@Autowired
	CommonUtils commonUtils;
	@Autowired
	ObjectMapper mapper;

	@Test
	void readsAndAnswersThePlainEnvelope() throws Exception {
		// Kept as its own object, to compare against what the reader stores and what the writer
		// echoes back.
		JSONObject rq = new JSONObject(SAMPLE).getJSONObject("mb").getJSONObject("rq");
		request.getSnapWorkRequest(SAMPLE);
		assertEquals("upisdkinit", request.getOperationID());
		assertEquals("", request.getSessionToken());
		assertEquals("", request.getReqToken());
		// Here reqdata is a nested object rather than an encrypted string, and the reader is
		// expected to keep it unchanged.
		assertEquals(mapper.readTree(rq.getJSONObject("reqdata").toString()), mapper.readTree(request.getRequestDataObj().toString()));

		// Starting the response before attaching the request and raw body is the order every test
		// here uses.
		response.getMbSnapWorkResponse();
		response.getSnapWorkResponse(request, SAMPLE);
		// In the expected output the session id appears as sessiontoken and the server time as
		// serverTime at mb level. Status, response, message and resdata go inside rs.
		response.setSessionId("session-1");
		response.setServerTime("11-12-2026 10:00:00");
		response.setStatusCode("00");
		response.setResponse("SUCCESS");
		response.setMessage("done");
		response.setRespDataObj(new JSONObject("{\"balance\":10}"));
		// android-json keeps no key order: compare the trees
		assertEquals(mapper.readTree("{\"mb\":{\"rq\":" + rq + ",\"operationid\":\"upisdkinit\",\"sessiontoken\":\"session-1\","
				+ "\"serverTime\":\"11-12-2026 10:00:00\",\"rs\":{\"statuscode\":\"00\",\"response\":\"SUCCESS\","
				+ "\"message\":\"done\",\"resdata\":{\"balance\":10}}}}"), mapper.readTree(response.toString()));
		assertEquals("session-1", response.getSessionId());
		assertEquals("upisdkinit", response.getOperationID());
		assertEquals("00", response.getStatusCode());
	}

	@Test
	void eachRequestHasItsOwnEnvelope() throws Exception {
		// The first envelope carries a session token, a reqtoken and data n=1, and its response
		// gets status 01.
		request.getSnapWorkRequest("{\"mb\":{\"operationid\":\"first\",\"sessiontoken\":\"s1\",\"reqtoken\":\"t1\",\"rq\":{\"reqdata\":{},\"data\":{\"n\":1}}}}");
		response.getMbSnapWorkResponse();
		response.setStatusCode("01");
		RequestAttributes first = RequestContextHolder.getRequestAttributes();

		// New request attributes stand in for a second HTTP request. Reads after this point are
		// expected to see a fresh envelope.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
		request.getSnapWorkRequest("{\"mb\":{\"operationid\":\"second\",\"rq\":{\"reqdata\":{},\"data\":{\"n\":2}}}}");
		response.getMbSnapWorkResponse();
		// The second envelope has no sessiontoken or reqtoken. The reader must leave them null
		// rather than carry over s1 and t1.
		assertNull(request.getSessionToken());
		assertNull(request.getReqToken());
		assertEquals(2, request.getData().getInt("n"));

		// Going back to the first request's attributes must bring back its envelope and its
		// response status untouched.
		RequestContextHolder.setRequestAttributes(first);
		assertEquals("first", request.getOperationID());
		assertEquals(1, request.getData().getInt("n"));
		assertEquals("01", response.getStatusCode());
	}

	@Test
	void readsAndAnswersTheTypedEnvelope() throws Exception {
		String data = "{\"customer\":{\"mobile_number\":\"9000000000\",\"app_id\":2}}";
		// The lower-case appinfo keys bind through AppInfo's JSON property names.
		RequestResponse typed = mapper.readValue("{\"mb\":{\"operationid\":\"upisdkinit\",\"reqtoken\":\"\",\"rq\":{"
				+ "\"appinfo\":{\"appid\":\"WALLETINT\",\"channel\":\"Internet\",\"appver\":\"1.0\"},\"reqdata\":" + data + "}}}",
				RequestResponse.class);
		assertEquals("Internet", typed.getMb().getRq().getAppInfo().getChannel());
		// With an empty reqtoken, reqdata is expected to come back as its JSON text without any
		// decryption.
		assertEquals(data, commonUtils.getDecryptRequest(typed));

		ResponseRS rs = ResponseRS.builder().statusCode("00").response("SUCCESS").message("done").build();
		commonUtils.setRespDataObj(typed, rs, "{\"balance\":10}");
		com.galvorix.upi.bean.CommonResponse out = new com.galvorix.upi.bean.CommonResponse();
		commonUtils.setFinalResp(typed, rs, out);
		// Null parts such as sessiontoken and rq are expected to be left out. resdata is a string,
		// so its quotes are escaped.
		assertEquals("{\"mb\":{\"operationid\":\"upisdkinit\",\"rs\":{\"statuscode\":\"00\",\"response\":\"SUCCESS\","
				+ "\"message\":\"done\",\"resdata\":\"{\\\"balance\\\":10}\"}}}", mapper.writeValueAsString(out));
	}
}
