/*
 * Jackson-mapped message body holding an operation id, a request token and nested RS and RQ
 * blocks; Lombok generates builder, accessors and both constructors.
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
@JsonPropertyOrder({"operationid","reqtoken","rs","rq"})
public class MB {

    @JsonProperty("operationid")
    private String operationId;
    @JsonProperty("reqtoken")
    private String reqToken;
    @JsonProperty("rs")
    private RS rs;
    @JsonProperty("rq")
    private RQ rq;
}
