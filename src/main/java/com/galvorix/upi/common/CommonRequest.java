/*
 * Parses one incoming request envelope per HTTP request and keeps its parts for later handlers.
 * getSnapWorkRequest must run first, because the other getters read the fields it fills. It reads
 * the "mb" object, its operation id and optional tokens, then keeps the "rq" object and turns its
 * "reqdata" string into the request payload. When ISENCYPTION is Y, it decrypts that string with
 * the request token and the configured key first. CommonResponse later reads the token, payload
 * and rq object back from here.
 */
package com.galvorix.upi.common;

import com.galvorix.upi.encryption.EncData;
import com.galvorix.upi.exception.CommonException;
import com.galvorix.upi.util.CommonUtils;
import com.galvorix.upi.util.PropertyManager;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.context.annotation.RequestScope;

@Service
@RequestScope
public class CommonRequest extends JSONObject {
	private static Logger logger = LoggerFactory.getLogger(CommonRequest.class);
	PropertyManager prop;
	CommonException commonException;
	CommonUtils commonUtils;
	@Value("${app.service.enckey}")
	private String private_key;
	private JSONObject fullreqObj;
	private JSONObject reqObj;
	private JSONObject dataObj;

	private String reqDataObj;
	private String operationId;
	private String sessionToken;
	private String reqToken;
	private String source;

	
	public CommonRequest(PropertyManager prop, CommonException commonException,CommonUtils commonUtils ) {
		super();
		this.prop = prop;
		this.commonException=commonException;
		this.commonUtils=commonUtils;
	

	}
	
	public void getSnapWorkRequest(String request) throws Exception {
		
		// This local reqObj shadows the field; only the inner "rq" object is kept in this.reqObj
		// below.
		JSONObject reqObj = new JSONObject(request);
		fullreqObj = reqObj.getJSONObject("mb");
		// getString throws JSONException when operationid is absent, so such a request fails here;
		// the two tokens below stay null when absent or JSON null.
		operationId = fullreqObj.getString("operationid");
		if (!fullreqObj.isNull("sessiontoken"))
			sessionToken = fullreqObj.getString("sessiontoken");
		if (!fullreqObj.isNull("reqtoken"))
			reqToken = fullreqObj.getString("reqtoken");
		this.reqObj = fullreqObj.getJSONObject("rq");
		String encryptedStr = this.reqObj.getString("reqdata");

		String decryptedStr = null;
		String deviceos = "";

		// Only Y, in either case, turns on decryption; any other value passes reqdata through as
		// it is.
		if (prop.getProperty("ISENCYPTION").equalsIgnoreCase("Y")) {

				try {
					decryptedStr = EncData.getReqDecrptedData(encryptedStr,reqToken, private_key);
					reqDataObj = decryptedStr;

				} catch (Exception e) {
					logger.error("exception occured :: " + ExceptionUtils.getStackTrace(e));
					throw e;
				}
			
		} else {
			reqDataObj = encryptedStr;
		}
		// Replaces the reqdata string in rq with its parsed object, so the payload must be JSON
		// object text or this throws.
		this.reqObj.put("reqdata", new JSONObject(reqDataObj));

	}
	

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getOperationID() {
		return operationId;
	}

	public String getSessionToken() throws JSONException {
		if(!fullreqObj.isNull("sessiontoken"))
		{	
			try {
				sessionToken = fullreqObj.getString("sessiontoken");
			} catch (JSONException e) {
				commonException.getPrintStackTraceForEncryption(e);
			}
		}
		return sessionToken;
	}

	public String getReqToken() {
		return reqToken;
	}

	public JSONObject getData() throws JSONException {
		if (dataObj == null)
			try {
				dataObj = reqObj.getJSONObject("data");
			} catch (JSONException e) {
				commonException.getPrintStackTraceForEncryption(e);
			}
		return dataObj;
	}

	public JSONObject getRequestObj() {

		return reqObj;

	}

	/**
	 * The stored string is parsed anew on each call, so edits to the returned object are not kept;
	 * UpdateRequestDataObj swaps the string that later calls parse but leaves rq's reqdata as it
	 * was.
	 */
	public JSONObject getRequestDataObj() throws JSONException {

		return new JSONObject(reqDataObj);

	}

	public void UpdateRequestDataObj(String modifiedReqDataObj) throws JSONException {

		this.reqDataObj = modifiedReqDataObj;

	}

}
