/*
 * Response-side message body with an operation id and a ResponseRS.
 */
package com.galvorix.upi.bean;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
@JsonPropertyOrder({"operationid","rs"})
public class ResponseMB {
    // Uses the same "operationid" key as MB.
    @JsonProperty("operationid")
    private String operationId;

    @JsonProperty("rs")
    private ResponseRS rs;
}
