/*
 * Jackson-mapped request block pairing app info with request data.
 */
package com.galvorix.upi.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class RQ {

    @JsonProperty("appinfo")
    private AppInfo appInfo;
    /**
     * Typed as Object so any JSON value binds here; Jackson reads a JSON object into a map.
     */
    @JsonProperty("reqdata")
    private Object reqData;

}
