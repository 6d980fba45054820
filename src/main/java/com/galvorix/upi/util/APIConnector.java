/*
 * Sends HTTP requests to backend and external services and hands back each response body as a
 * string. Two transports are used: Apache HttpClient clients built per call with connect and
 * socket timeouts read from PropertyManager, and plain HttpURLConnection GETs for the quote,
 * content and watch-list calls. Each call creates and releases its own connection, so nothing is
 * shared between calls except the injected beans. Failures during a request are logged and turned
 * into a default return value (null or an empty string) rather than thrown. The two queryString
 * helpers turn a JSONObject into request parameters, and the auth methods build the
 * client-credentials form from AUTH_* properties.
 */
package com.galvorix.upi.util;

import com.galvorix.upi.exception.CommonException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.TrustStrategy;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class APIConnector {

	private static Logger logger = LoggerFactory.getLogger(APIConnector.class);
	private static Logger errorlogger = LoggerFactory.getLogger("errorLogger");
	@Autowired
	PropertyManager prop;
	@Autowired
	static CommonException commonException;
	@Autowired
	CommonUtils commonUtils;
	@Autowired
	RedisUtils redis;

	/**
	 * Method  to post the XML request to the Backend System as a form parameter
	 * 
	 * @param httpUrl
	 * @param xmlRequest
	 * @return
	 */

	@SuppressWarnings("deprecation")
	public String sendXmlToHostApi(String httpUrl, String xmlRequest) {
		// Stays null when the request is blank, the status is not 200, there is no entity or any
		// step fails, whereas the other request methods default to an empty string.
		String xmlResponse = null;
		CloseableHttpClient httpClient = null;
		CloseableHttpResponse httpResponse = null;
		// Built before the try so the finally block can always release it; an invalid URL makes
		// this constructor throw IllegalArgumentException straight out of the method.
		HttpPost postMethod = new HttpPost(httpUrl);
		try {
			logger.debug("Inside sendXmlToHostApi() method....");
			postMethod.setHeader("Content-type", "application/x-www-form-urlencoded");
			// A null or empty request skips the HTTP call entirely and returns null.
			if (xmlRequest != null && !xmlRequest.equalsIgnoreCase("")) {
				// RequestConfig values are in milliseconds; the wait for a pooled connection
				// reuses CONN_TIME_OUT.
				RequestConfig requestConfig = RequestConfig.custom()
						.setConnectTimeout(Integer.parseInt(prop.getProperty("CONN_TIME_OUT")))
						.setConnectionRequestTimeout(Integer.parseInt(prop.getProperty("CONN_TIME_OUT")))
						.setSocketTimeout(Integer.parseInt(prop.getProperty("SOCKET_TIME_OUT"))).build();
				httpClient = getCloseableHttpClient(requestConfig);
				List<NameValuePair> arguments = new ArrayList<NameValuePair>(1);
				// The whole XML travels as the single form field xmlreqinput, which
				// UrlEncodedFormEntity percent-encodes into the body.
				arguments.add(new BasicNameValuePair("xmlreqinput", xmlRequest));
				
				postMethod.setEntity(new UrlEncodedFormEntity(arguments));
				httpResponse = httpClient.execute(postMethod);
				logger.debug("Post RequestObj, StatusCode :: {}", httpResponse.getStatusLine().getStatusCode());
				// Only a 200 response has its body read; any other status leaves the result null.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						xmlResponse = EntityUtils.toString(entity);
					}
				}
			}
		} catch (Exception cte) {
			logger.error("Exception in sendXmlToHostApi() method :---> {}", cte.getMessage());
		} finally {
			// Release the connection.
			try {
				// Cleanup errors are caught and logged here, so they never replace the response
				// already read.
				postMethod.releaseConnection();
				if (httpResponse != null) {httpResponse.close();}
				if (httpClient != null) {httpClient.close();}
			} catch (Exception fe) {
				logger.error("exception occured :: {}",ExceptionUtils.getStackTrace(fe));
				logger.error("Exception while releaseing connection for sendXmlToHostApi() method in ApiCallClient class :---> {}",fe.getMessage());
			}
		}
		return xmlResponse;
	} 

	@SuppressWarnings("resource")
	public String processApiRequest(String httpUrl) throws IOException {
        String response = "";
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse httpResponse = null;
        
        // This URI-less placeholder is what the finally block releases if the HttpPost at the next
        // step cannot be built from httpUrl.
        HttpPost httpPost = new HttpPost();
       
        try {
            httpPost = new HttpPost(httpUrl);
            RequestConfig requestConfig = RequestConfig.custom()
            		.setConnectTimeout(Integer.parseInt(prop.getProperty("CONN_TIME_OUT")))
					.setConnectionRequestTimeout(Integer.parseInt(prop.getProperty("CONN_TIME_OUT")))
					.setSocketTimeout(Integer.parseInt(prop.getProperty("SOCKET_TIME_OUT"))).build();
    		httpClient = getCloseableHttpClient(requestConfig);
            
            // The POST carries no body; any parameters must already be in httpUrl.
            httpResponse = httpClient.execute(httpPost);

            logger.debug("Post RequestObj, StatusCode :: {}", httpResponse.getStatusLine().getStatusCode());
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    response = EntityUtils.toString(entity);
                }
            }
        } catch (Exception ex) {
        	logger.error("exception occured :: {}",ExceptionUtils.getStackTrace(ex));
        } finally {
            // Release the connection.
            try {
                httpPost.releaseConnection();
                if (httpResponse != null) {httpResponse.close();}
                if (httpClient != null) {httpClient.close();}
            } catch (Exception fe) {
            	logger.error("exception occured :: {}",ExceptionUtils.getStackTrace(fe));
            	logger.error("Exception while releaseing connection for processApiRequest() method in ApiCallClient class :---> {}",fe.getMessage());
            }
        }
        // Returns "" on a non-200 status or failure; a 200 body is trimmed of surrounding
        // whitespace.
        return response.trim();
    }
	//***************code for Quote API************
	public String  getQuoteApi(String httpUrl) throws IOException {
		String response = "";
		HttpURLConnection con = null;
		String inputLine = "";
		StringBuffer sb = new StringBuffer();
		 try {
			 
	            URL obj = new URL(httpUrl);
				con = (HttpURLConnection) obj.openConnection();
				con.setRequestMethod("GET");
				// getResponseCode sends the request; the code is only printed, and for error
				// statuses getInputStream then throws, so the method returns "".
				int responseCode = con.getResponseCode();
				System.out.println("Response Code : " + responseCode);
				
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			
				// readLine strips line breaks, so a multi-line body comes back joined with no
				// separators.
				while((inputLine=in.readLine())!=null) {
					sb.append(inputLine);
				}
				response=sb.toString();

				in.close();
		 } catch (Exception ex) {
	        	logger.error("exception occured :: {}",ExceptionUtils.getStackTrace(ex));
	        } finally {
				try {
                   if(con!=null) {
					   // disconnect runs in the finally block whether or not reading succeeded.
					   con.disconnect();
				   }
               } catch (Exception fe) {
            	logger.error("exception occured :: {}",ExceptionUtils.getStackTrace(fe));
            	logger.error("Exception while releaseing connection for processApiRequest() method in ApiCallClient class :---> {}",fe.getMessage());
            }
		}
        return response.trim();
		
	}
	
	//**************************End of Quote API code *************

		public String  getmconentApi(String httpUrl) throws IOException {
			String response = "";
			HttpURLConnection con = null;
			String inputLine = "";
			StringBuffer sb = new StringBuffer();
			 try {
				 
		            URL obj = new URL(httpUrl);
					con = (HttpURLConnection) obj.openConnection();
					con.setRequestMethod("GET");
					int responseCode = con.getResponseCode();
					System.out.println("Response Code : " + responseCode);
					
					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				
					while((inputLine=in.readLine())!=null) {
						sb.append(inputLine);
					}
					response=sb.toString();

					in.close();
			 } catch (Exception ex) {
		        	logger.error("exception occured :: {}",ExceptionUtils.getStackTrace(ex));
		        } finally {
					try {
	                   if(con!=null) {
						   con.disconnect();
					   }
	               } catch (Exception fe) {
	            	logger.error("exception occured :: {}",ExceptionUtils.getStackTrace(fe));
	            	logger.error("Exception while releaseing connection for processApiRequest() method in ApiCallClient class :---> {}",fe.getMessage());
	            }
			}
	        return response.trim();
			
		}
	
	
	@SuppressWarnings("resource")
	public String processApiRequestGet(String httpUrl) throws IOException {
        String response = "";
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse httpResponse = null;
        
        // Left null until the constructor below succeeds.
        HttpGet httpGet =null;
       
        try {
        	httpGet = new HttpGet(httpUrl);
            RequestConfig requestConfig = RequestConfig.custom()
            		.setConnectTimeout(Integer.parseInt(prop.getProperty("CONN_TIME_OUT")))
					.setConnectionRequestTimeout(Integer.parseInt(prop.getProperty("CONN_TIME_OUT")))
					.setSocketTimeout(Integer.parseInt(prop.getProperty("SOCKET_TIME_OUT"))).build();
    		httpClient = getCloseableHttpClient(requestConfig);
            
            httpResponse = httpClient.execute(httpGet);

            logger.debug("Post RequestObj, StatusCode :: {}", httpResponse.getStatusLine().getStatusCode());
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    response = EntityUtils.toString(entity);
                }
            }
        } catch (Exception ex) {
        	// Failures here go to standard error through printStackTrace instead of the class
        	// logger.
        	ex.printStackTrace();
        } finally {
            // Release the connection.
            try {
            	httpGet.releaseConnection();
            	if (httpResponse != null) {httpResponse.close();}
            	if (httpClient != null) {httpClient.close();}
            } catch (Exception fe) {
            	fe.printStackTrace();
            	logger.error("Exception while releaseing connection for processApiRequest() method in ApiCallClient class :---> {}",fe.getMessage());
            }
        }
        return response.trim();
    }
	
	
	/**
	 * Method  to Convert JSONObject to queryString
	 * 
	 * @param requestJson
	 * @return
	 */

	public String queryString(JSONObject requestJson) {
        // Builds key=value pairs joined by &, in the order JSONObject.keys() yields them; keys are
        // appended as they are.
        StringBuilder sb = new StringBuilder();
        String queryStr = "";
        try {
        	Iterator<String> keys = requestJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested objects or arrays come out as their JSON text.
                String value = requestJson.get(key).toString();
                // All whitespace is removed, including inside values, so "New York" becomes
                // "NewYork".
                value = value.replaceAll("\\s", "");
                
                // Only values that contain & are URL-encoded; others are appended raw. Example:
                // {"a":"x & y"} loses its spaces to "x&y", is encoded to "x%26y" and yields
                // "a=x%26y".
                if (value.contains("&")) {
                    value = URLEncoder.encode(value.trim(), "UTF-8");
                }
                sb.append(key);
                sb.append("=");
                sb.append(value);
                sb.append("&");
            }
            queryStr = sb.toString();
            // Drops the trailing &; for an empty JSONObject the builder is empty, substring(0, -1)
            // throws, and the catch leaves queryStr as "".
            queryStr = queryStr.substring(0, queryStr.length() - 1);
        } catch (Exception ex) {
        	logger.error("exception occured :: {}",ExceptionUtils.getStackTrace(ex));
        }
        return queryStr;
    }

	/**
	 * Method  to call the given URL with GET and return the response body
	 * @param httpUrl
	 * @return
	 */
	public String watchListApiRequest(String httpUrl) {
        // Plain GET through HttpURLConnection that returns the trimmed body with line breaks
        // removed, or "" if the connection, status or read fails.
        String response = "";
        HttpURLConnection con = null;
        String inputLine = "";
        StringBuffer sb = new StringBuffer();
        
        try {
            URL obj = new URL(httpUrl);
			con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod("GET");
			int responseCode = con.getResponseCode();
			System.out.println("Response Code : " + responseCode);
			
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			while((inputLine=in.readLine())!=null) {
				sb.append(inputLine);
			}
			response=sb.toString();
            in.close();
        } catch (Exception ex) {
        	logger.error("exception occured :: {}",ExceptionUtils.getStackTrace(ex));
        } finally {
			try {
               if(con!=null) {
				   con.disconnect();
			   }
           } catch (Exception fe) {
        	logger.error("exception occured :: {}",ExceptionUtils.getStackTrace(fe));
        	logger.error("Exception while releaseing connection for processApiRequest() method in ApiCallClient class :---> {}",fe.getMessage());
        }
		}
        return response.trim();
    }
	
	/**
	 * Method  to merge Query Params 
	 * @param httpUrl
	 * @return
	 */

	public String queryString(JSONObject requestJson, String httpUrl) {
		// Returns "" if httpUrl cannot be parsed as a URI or requestJson is null.
		String queryStr = "";
		try {
			// URIBuilder keeps any query already in httpUrl and encodes the added values itself.
			URIBuilder builder = new URIBuilder(httpUrl);
			Iterator<String> keys = requestJson.keys();
			while (keys.hasNext()) {
				String key = keys.next();
                String value = requestJson.get(key).toString();
                value = value.replaceAll("\\s", "");
                builder.setParameter(key, value);
			}
			queryStr = builder.build().toString();
		} catch (Exception ex) {
			logger.error("exception occured :: {}",ExceptionUtils.getStackTrace(ex));
		}
		return queryStr;
	}
	
	/**
	 * Requests an auth token with the configured client credentials.
	 * @param httpUrl
	 * @return
	 * @throws IOException
	 */
	
	@SuppressWarnings("resource")
	public String  loginPostMethodAPIRequest(String httpUrl) throws IOException {
        String response = "";
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse httpResponse = null;
        
        // Placeholder so the variable is never null; it is replaced on the next step.
        HttpPost httpPost = new HttpPost();
       
        try {
            httpPost = new HttpPost(httpUrl);
            httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
            String clientId=prop.getProperty("AUTH_CLIENT_ID");
            String clientSecret=prop.getProperty("AUTH_CLIENT_SECRET");
            String grantType =prop.getProperty("AUTH_GRANT_TYPE");
            String scope = prop.getProperty("AUTH_SCOPE");
            logger.debug("scope :"+scope);
            // The scope is sent exactly as configured, unlike getAuthTokenRequestParams, which
            // turns commas into spaces.
            List<NameValuePair> arguments = new ArrayList<NameValuePair>(4);
            arguments.add(new BasicNameValuePair("client_id", clientId));
            arguments.add(new BasicNameValuePair("client_secret", clientSecret));
            arguments.add(new BasicNameValuePair("grant_type", grantType));
            arguments.add(new BasicNameValuePair("scope", scope));
            httpPost.setEntity(new UrlEncodedFormEntity(arguments));

            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(Integer.parseInt(prop.getProperty("CONN_TIME_OUT")))
                    .setConnectionRequestTimeout(Integer.parseInt(prop.getProperty("CONN_TIME_OUT")))
                    .setSocketTimeout(Integer.parseInt(prop.getProperty("SOCKET_TIME_OUT")))
                    .build();
            
            // Built with HttpClientBuilder directly, so it uses the builder's default SSL setup
            // rather than getCloseableHttpClient.
            httpClient = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build();
            httpResponse = httpClient.execute(httpPost);
            logger.info("Post RequestObj, StatusCode :: {}", httpResponse.getStatusLine().getStatusCode());
            // The body is read whatever the status, so an error response from the token endpoint
            // is returned to the caller as well.
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) {
                InputStream instream = entity.getContent();
                // convertStreamToString already closes the stream, so the close on the next line
                // acts on a closed stream.
                response =convertStreamToString(instream);
                instream.close();
            }
            // The response carries the access token, so only its length is logged.
            logger.debug("Post RequestObj, Response length : {}", response.length());
        } catch (Exception ex) {
        	commonException.getPrintStackTrace(ex);
        } finally {
            // These close calls sit outside any try, so an IOException from them reaches the
            // caller.
            if(null!=httpResponse){httpResponse.close(); }
            if (httpClient != null) {httpClient.close();}
        }
        return response;
    }
	
	public String  PostMethodAPIRequestComplaints(String httpUrl,String request,String loginId) throws IOException {
        String response = "";
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse httpResponse = null;
        HttpPost httpPost = new HttpPost();
       
        try {
        	// Logs the full request body at info level together with the login id.
        	logger.info("{} :: Inside PostMethodAPIRequestComplaints ... {} :: request :: {}", loginId, httpUrl, request);
            httpPost = new HttpPost(httpUrl);
            httpPost.setHeader("Content-Type", "application/json");
            RequestConfig requestConfig = RequestConfig.custom()
                    .setConnectTimeout(Integer.parseInt(prop.getProperty("CONN_TIME_OUT")))
                    .setConnectionRequestTimeout(Integer.parseInt(prop.getProperty("CONN_TIME_OUT")))
                    .setSocketTimeout(Integer.parseInt(prop.getProperty("SOCKET_TIME_OUT")))
                    .build();
            httpClient = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).build();
            // The entity's form content type is not sent, because HttpClient adds an entity's
            // Content-Type only when the request has none, so the application/json header set
            // above stays; the body is encoded as UTF-8.
            StringEntity requestEntity = new StringEntity(request, "application/x-www-form-urlencoded", "UTF-8");
            httpPost.setEntity(requestEntity);
            httpResponse = httpClient.execute(httpPost);
            logger.info(" {} :: POST PostMethodAPIRequestComplaints, StatusCode :: {}", loginId, httpResponse.getStatusLine().getStatusCode());
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Only a 200 response is read; any other status returns "".
            if(statusCode == 200){
	            HttpEntity entity = httpResponse.getEntity();
	            if (entity != null) {
	                InputStream instream = entity.getContent();
	                response =convertStreamToString(instream);
	                instream.close();
	            }
            }
            logger.debug(" {} :: POST PostMethodAPIRequestComplaints RequestObj, Response : {}", loginId, response);
        } catch (UnsupportedOperationException e) {
        	commonException.getPrintStackTrace(e);
		} catch (IOException e) {
			commonException.getPrintStackTrace(e);
		} catch (Exception e) {
			commonException.getPrintStackTrace(e);
		} finally {
        	if(null!=httpResponse){httpResponse.close();}
        	if (httpClient != null) {httpClient.close(); }
        }
        return response;
    }
	
	/**
	 * Joins the stream's lines without separators, decoding with the platform default charset, and
	 * closes both the stream and the reader before returning.
	 */
	private static String convertStreamToString(final InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			commonException.getPrintStackTrace(e);
		} finally {
			try {
				if (is != null) {is.close();}
				if (reader != null) {reader.close();}
			} catch (IOException e) {
				commonException.getPrintStackTrace(e);
			}
		}
		// A read failure part-way returns whatever lines were appended before it.
		return String.valueOf(sb);
	}
	
	
	/**
	 * Produces the client-credentials form body as a string, or "" if any required property is
	 * blank or missing.
	 */
	public String getAuthTokenRequestParams() {
		StringBuilder sb = new StringBuilder();
		String queryStr = "";
		try {
			String clientId=prop.getProperty("AUTH_CLIENT_ID");
            String clientSecret=prop.getProperty("AUTH_CLIENT_SECRET");
            String grantType =prop.getProperty("AUTH_GRANT_TYPE");
            String authScope = prop.getProperty("AUTH_SCOPE");
            // Commas in AUTH_SCOPE become spaces, so "read,write" becomes "read write"; a null
            // AUTH_SCOPE throws here and the method returns "".
            String scope = authScope.replaceAll(",", " ");
            logger.debug("scope : {}",scope);
			// All four values must be non-blank; otherwise nothing is appended and the result is
			// "".
			if (StringUtils.isNotBlank(clientId) && StringUtils.isNotBlank(clientSecret)
					&& StringUtils.isNotBlank(grantType) && StringUtils.isNotBlank(scope)) {
				// Values are appended without URL encoding, so a scope such as "read write" keeps
				// its raw space.
				sb.append("client_id=" + clientId);
				sb.append("&");
				sb.append("client_secret=" + clientSecret);
				sb.append("&");
				sb.append("grant_type=" + grantType);
				sb.append("&");
				sb.append("scope=" + scope);
			}
			queryStr = sb.toString();
			// The params contain the client secret, so they are not logged.
			logger.debug("Auth, RequestParams built, length : {}", queryStr.length());
		} catch (Exception ex) {
			commonException.getPrintStackTrace(ex);
		}
		return queryStr;
	}
	
	/**
	 * Returns null if the SSL context cannot be built; callers then fail on execute and end up in
	 * their own catch blocks.
	 */
	public static CloseableHttpClient getCloseableHttpClient(RequestConfig requestConfig) {
		CloseableHttpClient httpClient = null;
		try {
			// Uses the default JVM trust store and hostname verification.
			httpClient = HttpClients.custom().setDefaultRequestConfig(requestConfig)
					.setSSLContext(
							new SSLContextBuilder().loadTrustMaterial((KeyStore) null, (TrustStrategy) null).build())
					.build();
		} catch (KeyManagementException e) {
			logger.error("KeyManagementException in creating http client instance", e);
		} catch (NoSuchAlgorithmException e) {
			logger.error("NoSuchAlgorithmException in creating http client instance", e);
		} catch (KeyStoreException e) {
			logger.error("KeyStoreException in creating http client instance", e);
		}
		return httpClient;
	}
}
