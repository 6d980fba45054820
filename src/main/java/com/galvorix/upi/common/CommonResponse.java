/*
 * Builds the reply envelope for one HTTP request, using this JSON object itself as the output.
 * getMbSnapWorkResponse must be called first, since it creates the "mb" object and the rs map that
 * the other methods write into. getSnapWorkResponse copies the request's tokens, operation id and
 * rq block. When ISENCYPTION is Y, it re-encrypts the payload with a key got by RSA-decrypting the
 * request token. The status, message and data setters fill the rs map, which toString attaches
 * under mb just before serializing, giving {"mb":{...,"rs":{...}}}. Most failures are passed to
 * CommonException and not rethrown.
 */
package com.galvorix.upi.common;

import com.galvorix.upi.encryption.EncData;
import com.galvorix.upi.encryption.RSAUtils;
import com.galvorix.upi.exception.CommonException;
import com.galvorix.upi.util.CommonUtils;
import com.galvorix.upi.util.PropertyManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.context.annotation.RequestScope;

@Service
@RequestScope
public class CommonResponse extends JSONObject {
	private static Logger logger = LoggerFactory.getLogger(CommonResponse.class);
	PropertyManager prop;
	CommonException commonException;
	CommonUtils commonUtils;
	@Value("${app.service.enckey}")
	private String private_key;
	protected JSONObject respObj;
	protected JSONObject respRsObj;
	protected String respdataObj;
	private String sessiontoken = null;
	private String reqToken = null;
	private String deviceos;
	
	
	
	public CommonResponse(PropertyManager prop,CommonException commonException,CommonUtils commonUtils) {
		this.prop = prop;
		this.commonException = commonException;
		this.commonUtils = commonUtils;

	}
	


	public void getMbSnapWorkResponse() throws JSONException {
		respObj = new JSONObject();
		// put keeps the reference, so later writes to respObj still show under mb when serialized.
		this.put("mb", respObj);
		respdataObj = new String();
		respRsObj = new JSONObject();
	}

	public void getSnapWorkResponse(CommonRequest snapRequest,String comRequest) throws Exception {
		reqToken = snapRequest.getReqToken();
		String encryptedStr = "";
		snapRequest.getOperationID();
		sessiontoken = snapRequest.getSessionToken();
		 deviceos = "";

		if (prop.getProperty("ISENCYPTION").equalsIgnoreCase("Y")) {

				try {
					// deviceos is set to empty just above, so this condition holds and the
					// encrypted branch runs.
					if (!deviceos.equalsIgnoreCase("iOS1") && !deviceos.equalsIgnoreCase("android1")) {
						// The key comes from RSA-decrypting the request token with the configured
						// private key; if any step throws, rq keeps the parsed object
						// CommonRequest put there.
						encryptedStr = EncData.getResEncData(snapRequest.getRequestDataObj().toString(),
								RSAUtils.rsaDecryption(reqToken, private_key));
						snapRequest.getRequestObj().put("reqdata", encryptedStr);
					} else {
						snapRequest.getRequestObj().put("reqdata", snapRequest.getRequestDataObj());
					}
				} catch (Exception e) {
					commonException.getPrintStackTraceForEncryption(e);
				}

		} else {
			try {
				snapRequest.getRequestObj().put("reqdata", snapRequest.getRequestDataObj());
			} catch (Exception e) {
				commonException.getPrintStackTraceForEncryption(e);
			}
			
		}

		respObj.put("rq", snapRequest.getRequestObj());

		respObj.put("operationid", snapRequest.getOperationID());

		// In org.json, putting a null value removes the key, so a request without a session token
		// leaves no sessiontoken here.
		respObj.put("sessiontoken", sessiontoken);
	}
	
	public void  getSnapWorkResponsesession(String session) throws Exception {
		
		respObj.put("sessiontoken", session );
	}


	public void addToData(String value) throws JSONException {

		this.respdataObj = value;
	}

	public void setServerTime(String serverTime) {
		try {
			respObj.put("serverTime", serverTime);
		} catch (JSONException e) {
			commonException.getPrintStackTraceForEncryption(e);
		}

	}

	public void setStatusCode(Object value) throws JSONException {
		respRsObj.put("statuscode", value);
	}
	
	public void setResponse( Object value) throws JSONException {
		respRsObj.put("response", value); 
	}
	

	public void setMessage( Object value) throws JSONException {
		respRsObj.put("message", value); 
	}

	public void clearData() {
		if (respdataObj.length() > 0)
			respdataObj = new String();
	}

	public void setRespDataObj(Object value) throws JSONException {
		if (prop.getProperty("ISENCYPTION").equalsIgnoreCase("Y")) {

			String encryptedStr = null;

			try {
				// Uses the reqToken set by getSnapWorkResponse, so that must run first; if
				// encryption throws, resdata is left out of rs.
				encryptedStr=EncData.getResEncData(value.toString(), RSAUtils.rsaDecryption(reqToken, private_key));
				respRsObj.put("resdata", encryptedStr);			} catch (Exception e) {
				commonException.getPrintStackTraceForEncryption(e);
			}

		} else {
			respRsObj.put("resdata", value);

		}
	}

	@Override
	public String toString() {
		try {
			// Putting rs under the same key on each call makes repeated toString calls give the
			// same output.
			respObj.put("rs", respRsObj);

		} catch (JSONException e) {
			commonException.getPrintStackTraceForEncryption(e);
		}

		return super.toString();
	}

	public String getSessionId() throws JSONException {
		return respObj.getString("sessiontoken");
	}

	public void setSessionId(String sessiontoken) throws JSONException {
		respObj.put("sessiontoken", sessiontoken);
	}

	public String getOperationID() throws JSONException {
		return respObj.getString("operationid");
	}

	/**
	 * Each of these getters throws JSONException when its key was never set.
	 */
	public String getStatusCode() throws JSONException {
		return respRsObj.getString("statuscode");
	}

	public String getMessage() throws JSONException {
		return respRsObj.getString("message");
	}
	
	public String getResponse() throws JSONException {
		return respRsObj.getString("response");
	}
	public String getResponseData() throws JSONException {
		return respRsObj.getString("resdata");
	}

}
