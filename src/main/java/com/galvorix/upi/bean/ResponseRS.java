/*
 * Lombok data bean that Jackson reads and writes as four strings under the keys statuscode,
 * response, message and resdata.
 */
package com.galvorix.upi.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ResponseRS {
	
	@JsonProperty("statuscode")
	private String statusCode;
	
	@JsonProperty("response")
	private String response;
	
	@JsonProperty("message")
	private String message;
	
	@JsonProperty("resdata")
	private String respDataObj;

}
