/*
 * Jackson-mapped status block with status code, response, message and result data, all held as
 * strings.
 */
package com.galvorix.upi.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.springframework.stereotype.Component;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
@Component
public class RS {

    @JsonProperty("statuscode")
    private String statusCode;
    @JsonProperty("response")
    private String response;
    @JsonProperty("message")
    private String message;
    /**
     * The JSON key is "resdata", but Lombok accessors follow the field name, as getRespDataObj and
     * setRespDataObj.
     */
    @JsonProperty("resdata")
    private String respDataObj;

}
