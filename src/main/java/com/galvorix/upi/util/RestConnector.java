/*
 * Sends JSON strings by POST to HTTP endpoints through Spring RestTemplate, fetches a URL by GET,
 * and turns a JSONObject into a query string. Every request method builds a fresh RestTemplate
 * through getRestTemplate, using connect, pool-wait and socket timeouts from properties. The POST
 * methods differ only in the headers they add. Each request method returns the response body only
 * for a 2xx reply with non-blank content. Otherwise it returns the empty string, and exceptions
 * are logged rather than thrown.
 */
package com.galvorix.upi.util;

import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.ssl.TrustStrategy;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class RestConnector {



	private final static Logger logger = LoggerFactory.getLogger(RestConnector.class);

	/**
	 * Milliseconds. Used both as the TCP connect timeout and as the wait for a connection from the
	 * HTTP client's pool.
	 */
	@Value("${app.service.upi.orchestration.connectiontimeout}")
	private int orchestrationconnectionTimeout ;

	/**
	 * Milliseconds of inactivity allowed while reading the response before the call fails.
	 */
	@Value("${app.service.upi.orchestration.sockettimeout}")
	private int orchestrationsocketTimeout	;

	
	

	/**
	 * Sends the content type and a subscription-key header with a fixed literal value. traceId,
	 * mobileNumber and operationID only appear in the logs, not in the request.
	 */
	public String sendRequestHostApi(String httpUrl,String request,String mobileNumber,String operationID,String traceId) 
	{

		String response = "";
		RestTemplate restTemplate = null;
		try {
	
			logger.info(" {} {} {} :: Inside sendRequestHostApi() method : ---> {} " ,
					traceId,mobileNumber,operationID,request);
			// A null or empty request skips the call and returns "". A whitespace-only request is
			// still sent.
			if(request!= null && !request.equalsIgnoreCase("")) {
				RequestConfig requestConfig = RequestConfig.custom()
						.setConnectTimeout(orchestrationconnectionTimeout)
						.setConnectionRequestTimeout(orchestrationconnectionTimeout)
						.setSocketTimeout(orchestrationsocketTimeout).build();
				
				restTemplate = getRestTemplate(requestConfig);
				
				
				HttpHeaders headers = new HttpHeaders();
				headers.add("Content-type", "application/json");
				headers.add("Ocp-Apim-Subscription-Key", "YOUR_SUBSCRIPTION_KEY");
				
				
				HttpEntity<String> requestEntity = new HttpEntity<String>(request, headers);
				logger.info("  :: requestEntity :: {}",requestEntity.getBody());
				logger.info("  :: httpUrl :: {}",httpUrl);
				// With RestTemplate's default error handler, 4xx and 5xx replies throw here. They
				// land in the catch and yield the empty string.
				ResponseEntity<String> responseEntity = restTemplate.exchange(httpUrl, HttpMethod.POST, requestEntity, String.class);
				logger.info(" :: responseEntity :: {}",responseEntity);
				
				logger.info(" {} {} {} :: Post sendRequestHostApi RequestObj, StatusCode :: {}",
						traceId,mobileNumber,operationID,responseEntity.getStatusCode());

				// A 2xx reply with a blank body also leaves the result as "".
				if(responseEntity.getStatusCode().is2xxSuccessful()){
					String body= responseEntity.getBody();
					if(StringUtils.isNotBlank(body)) {
						response=body;
					}
				}
			}
		} catch (Exception cte) {
			logger.error(" {} {} {} :: Exception in sendRequestHostApi() method : ---> {}",
					traceId,mobileNumber,operationID,cte.getMessage());
			return response;
		} 
		
		return response;
	}

	
	
	/**
	 * Forwards traceId and apihandler as request headers and sends no subscription key. Apart from
	 * that it behaves like sendRequestHostApi.
	 */
	public String sendRequestToOrchestrationService(String httpUrl,String request,String mobileNumber,String operationID,String traceId, String apihandler) 
	{
	
		String response = "";
		RestTemplate restTemplate = null;
		try {
	
			logger.info(" {} {} :: Inside sendRequestToOrchestrationService() method : ---> {} " ,
					traceId,mobileNumber,operationID);
			if(request!= null && !request.equalsIgnoreCase("")) {
				RequestConfig requestConfig = RequestConfig.custom()
						.setConnectTimeout(orchestrationconnectionTimeout)
						.setConnectionRequestTimeout(orchestrationconnectionTimeout)
						.setSocketTimeout(orchestrationsocketTimeout).build();
				
				restTemplate = getRestTemplate(requestConfig);
				
				
				HttpHeaders headers = new HttpHeaders();
				headers.add("Content-type", "application/json");
				headers.add("traceId", traceId);
				headers.add("apihandler", apihandler);
				

				HttpEntity<String> requestEntity = new HttpEntity<String>(request, headers);
				logger.info("requestEntity :: {}",requestEntity);
				ResponseEntity<String> responseEntity = restTemplate.exchange(httpUrl, HttpMethod.POST, requestEntity, String.class);
				logger.info("responseEntity :: {}",responseEntity);
				
				logger.info(" {} {} {} :: Post sendRequestToOrchestrationService RequestObj, StatusCode :: {}",
						traceId,mobileNumber,operationID,responseEntity.getStatusCode());

				if(responseEntity.getStatusCode().is2xxSuccessful()){
					String body= responseEntity.getBody();
					if(StringUtils.isNotBlank(body)) {
						response=body;
					}
				}
			}
		} catch (Exception cte) {
			logger.error("{} {} {} :: Exception in sendRequestToOrchestrationService () method :---> {}",
					traceId,mobileNumber,operationID,cte.getMessage());
			return response;
		} 
		return response;
	}
	
	
	
	/**
	 * Sends a POST with the trace, handler and subscription-key headers together. The GET wording
	 * in its log lines does not change the HTTP method used.
	 */
	public String sendRequestToPostOrchestrationService(String httpUrl,String request,String mobileNumber,String operationID,String traceId, String apihandler) 
	{
	
		String response = "";
		RestTemplate restTemplate = null;
		try {
	
			logger.info(" {} {} :: Inside sendRequestToGetOrchestrationService() method : ---> {} " ,
					traceId,mobileNumber,operationID);
			if(request!= null && !request.equalsIgnoreCase("")) {
				RequestConfig requestConfig = RequestConfig.custom()
						.setConnectTimeout(orchestrationconnectionTimeout)
						.setConnectionRequestTimeout(orchestrationconnectionTimeout)
						.setSocketTimeout(orchestrationsocketTimeout).build();
				
				restTemplate = getRestTemplate(requestConfig);
				
				
				HttpHeaders headers = new HttpHeaders();
				headers.add("Content-type", "application/json");
				headers.add("traceId", traceId);
				headers.add("apihandler", apihandler);
				headers.add("Ocp-Apim-Subscription-Key", "YOUR_SUBSCRIPTION_KEY");
						
				
				HttpEntity<String> requestEntity = new HttpEntity<String>(request, headers);
				logger.info("GET requestEntity :: {}",requestEntity.getBody());
				logger.info("GET httpUrl :: {}",httpUrl);
				ResponseEntity<String> responseEntity = restTemplate.exchange(httpUrl, HttpMethod.POST, requestEntity, String.class);
				logger.info("responseEntity :: {}",responseEntity);
				
				logger.info(" {} {} {} :: Post sendRequestToOrchestrationService RequestObj, StatusCode :: {}",
						traceId,mobileNumber,operationID,responseEntity.getStatusCode());

				if(responseEntity.getStatusCode().is2xxSuccessful()){
					String body= responseEntity.getBody();
					if(StringUtils.isNotBlank(body)) {
						response=body;
					}
				}
			}
		} catch (Exception cte) {
			logger.error("{} {} {} :: Exception in sendRequestToGetOrchestrationService () method :---> {}",
					traceId,mobileNumber,operationID,cte.getMessage());
			return response;
		} 
		return response;
	}
	
	
	
	/**
	 * Fetches httpUrl with a GET and returns the body only for a 2xx reply with non-blank content;
	 * anything else, including any exception, yields "".
	 */
	public String processApiRequest(String httpUrl) {
	    String response = "";
	    HttpPost httpPost = new HttpPost();
	    try {
	    	 // An invalid URL throws IllegalArgumentException here. It is caught below, and
	    	 // finally then releases the empty HttpPost created above.
	    	 httpPost =   new HttpPost(httpUrl);
	    	 RequestConfig requestConfig = RequestConfig.custom()
						.setConnectTimeout(orchestrationconnectionTimeout)
						.setConnectionRequestTimeout(orchestrationconnectionTimeout)
						.setSocketTimeout(orchestrationsocketTimeout).build();
						
		    
		     RestTemplate restTemplate = getRestTemplate(requestConfig);
			ResponseEntity<String> responseEntity = restTemplate.getForEntity(httpUrl,String.class);
	 	
	    	logger.debug("Post RequestObj, StatusCode :: {}",responseEntity.getStatusCodeValue());

	    	if(responseEntity.getStatusCode().is2xxSuccessful() && StringUtils.isNotBlank(responseEntity.getBody())){
	    		response=responseEntity.getBody();
	    	}

	    } catch (Exception ex) {
	    	logger.error("exception occured :: {}", ExceptionUtils.getStackTrace(ex));
	    } finally {

	    	try {
				httpPost.releaseConnection(); 
			} catch (Exception fe) {
				logger.error("exception occured :: {}", ExceptionUtils.getStackTrace(fe));
			}
	    	
	    	
	    }
	    return response;
	  }

	
	 /**
	  * Joins fields as key=value pairs separated by &, in the order keys() yields them. Example:
	  * {"n":"A B","q":"x&y"} gives "n=AB&q=x%26y". Keys are never encoded.
	  */
	 public String queryString(JSONObject requestJson) {
		    StringBuilder sb = new StringBuilder();
		    String queryStr ="";
		    try {

		    	Iterator<String> keys = requestJson.keys();
		    	while( keys.hasNext() ) {
		    		String key = keys.next();
		    		String value =  requestJson.get(key).toString();
		    		// Removes every whitespace character, including any inside the value, so "A B"
		    		// becomes "AB".
		    		value = value.replaceAll("\\s","");
		    		// Only values containing & are URL-encoded. A value such as "a=b" is appended
		    		// raw.
		    		if(value.contains("&")) {
		    			value = URLEncoder.encode(value.trim(), "UTF-8");
		    		} 	
		    		sb.append(key).append("=").append(value).append("&");	
		    	}

		    	queryStr = sb.toString();
		    	// Drops the trailing &. For an empty object the builder is empty, substring(0, -1)
		    	// throws, and the catch leaves the result as "".
		    	queryStr = queryStr.substring(0, queryStr.length()-1);

		    } catch(Exception ex) {
		    	logger.error("exception occured :: {}", ExceptionUtils.getStackTrace(ex));
		    }
		    return queryStr;
		  }
	 
	 public String queryString(JSONObject requestJson,String httpUrl) {
		    String queryStr ="";
		    try {
		    	URIBuilder builder = new URIBuilder(httpUrl);
		    	Iterator<String> keys = requestJson.keys();
		    	while( keys.hasNext() ) {
		    		String key = keys.next();
		    		String value =  requestJson.get(key).toString();
		    		value = value.replaceAll("\\s","");
		    		builder.setParameter(key, value);
		    	}

		    	// build() percent-encodes names and values. A malformed httpUrl throws
		    	// URISyntaxException in the constructor above, and the catch returns "".
		    	queryStr = builder.build().toString();
		    } catch(Exception ex) {
		    	logger.error("exception occured :: {}", ExceptionUtils.getStackTrace(ex));
		    }
		    return queryStr;
		  }
	 
	/**
	 * This method is used to get instance of restTemplate
	 * 
	 * @return object of RestTemplate
	 */
	public static RestTemplate getRestTemplate(RequestConfig requestConfig) {
		// Each call builds a new HttpClient with requestConfig as its defaults. If building the
		// SSL context throws, the catches below only log it, and this RestTemplate keeps its
		// default request factory without the configured timeouts.
		RestTemplate restTemplate = new RestTemplate();
        try {

        // no custom trust strategy: certificates are checked against the default trust store
        restTemplate.setRequestFactory(
        		new HttpComponentsClientHttpRequestFactory(HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).setSSLContext(SSLContexts.custom().loadTrustMaterial(null,
        	            (TrustStrategy) null).build()).build()));
        
        } catch (KeyManagementException e) {
        	logger.error("KeyManagementException in creating http client instance", e);
        } catch (NoSuchAlgorithmException e) {
        	logger.error("NoSuchAlgorithmException in creating http client instance", e);
        } catch (KeyStoreException e) {
        	logger.error("KeyStoreException in creating http client instance", e);
        }  
		return restTemplate;
	}
	
	
	/**
	 * Posts like the other methods but also adds merchant id, channel id, timestamp and signature
	 * headers.
	 */
	public String sendRequestToJustPayOrchestrationService(String httpUrl,String request,String mobileNumber,String operationID,String traceId, String apihandler) 
	{
	
		String response = "";
		RestTemplate restTemplate = null;
		try {
	
			logger.info(" {} {} :: Inside sendRequestToJustPayOrchestrationService() method : ---> {} " ,
					traceId,mobileNumber,operationID);
			if(request!= null && !request.equalsIgnoreCase("")) {
				RequestConfig requestConfig = RequestConfig.custom()
						.setConnectTimeout(orchestrationconnectionTimeout)
						.setConnectionRequestTimeout(orchestrationconnectionTimeout)
						.setSocketTimeout(orchestrationsocketTimeout).build();
				
				restTemplate = getRestTemplate(requestConfig);
				
				
				HttpHeaders headers = new HttpHeaders();
				headers.add("Content-type", "application/json");
				headers.add("traceId", traceId);
				headers.add("apihandler", apihandler);
				// These four header values are fixed literals, not taken from the parameters or
				// the request body.
				headers.add("x_merchant_id", "TEST");
				headers.add("x_merchant_channel_id", "TESTAPP");
				headers.add("x_timestamp", "1496918882000");
				headers.add("x_merchant_signature", "YOUR_MERCHANT_SIGNATURE");

				HttpEntity<String> requestEntity = new HttpEntity<String>(request, headers);
				logger.info("requestEntity :: {}",requestEntity.getBody());
				ResponseEntity<String> responseEntity = restTemplate.exchange(httpUrl, HttpMethod.POST, requestEntity, String.class);
				logger.info("responseEntity :: {}",responseEntity);
				
				logger.info(" {} {} {} :: Post sendRequestToJustPayOrchestrationService RequestObj, StatusCode :: {}",
						traceId,mobileNumber,operationID,responseEntity.getStatusCode());

				if(responseEntity.getStatusCode().is2xxSuccessful()){
					String body= responseEntity.getBody();
					if(StringUtils.isNotBlank(body)) {
						response=body;
					}
				}
			}
		} catch (Exception cte) {
			logger.error("{} {} {} :: Exception in sendRequestToJustPayOrchestrationService () method :---> {}",
					traceId,mobileNumber,operationID,cte.getMessage());
			return response;
		} 
		return response;
	}
	
	
	
}
